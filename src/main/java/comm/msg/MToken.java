package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Token message from daemon to client.
 * <P>
 * Tokens store 0 to "n" many tokens and associated data.
 */

public class MToken extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MToken.java,v 1.1.2.3 2010/05/14 18:58:07 devuser Exp $";

	static final public byte type = (byte) 'O';

	private int tokenCount;
	private Vector<MTokenItem> tokenBlock;

	private int group;
	private int start;
	private int max;
	private int listSize;
	private int itemsReturned;

	/**
	 * 
	 * @return int
	 */
	public int getGroup() {
		return group;
	}

	/**
	 * 
	 * @return int
	 */
	public int getItemsReturned() {
		return itemsReturned;
	}

	/**
	 * Size of the token list.
	 * 
	 * @return int
	 */
	public int getListSize() {
		return listSize;
	}

	/**
	 * 
	 * @return int
	 */
	public int getMax() {
		return max;
	}

	/**
	 * 
	 * @return int
	 */
	public int getStart() {
		return start;
	}

	/**
	 * 
	 * @return Vector
	 */
	public Vector<MTokenItem> getTokenBlock() {
		return tokenBlock;
	}

	/**
	 * 
	 * @return int
	 */
	public int getTokenCount() {
		return tokenCount;
	}

	/**
	 * Constructs a token message from 3 values.
	 * 
	 * @param group
	 *            ...
	 * @param start
	 *            ...
	 * @param max
	 *            ...
	 */
	public MToken(int group, int start, int max) {
		// This constructor builds the request that write sends.
		setGroup(group);
		setStart(start);
		setMax(max);
	}

	/**
	 * Message length.
	 * 
	 * @return int
	 */
	public int length() {
		// tokenCount comes from read or setTokenCount; for example, 3 tokens give 32.
		return 8 + (tokenCount * 8);
	}

	/**
	 * Reads tokens, tokens values and token lengths from the daemon.
	 * 
	 * @param in
	 *            DataInputStream
	 * @throws IOException
	 */
	public void read(DataInputStream in) throws IOException {
		MTokenItem tokenItem = null;

		// The reply is five ints followed by itemsReturned items. itemsReturned, not listSize,
		// decides how many items are read.
		group = in.readInt();
		start = in.readInt();
		max = in.readInt();
		listSize = in.readInt();
		itemsReturned = in.readInt();
		// tokenCount is recounted from zero, so after read it always equals the size of
		// tokenBlock.
		tokenCount = 0;

		// Each read replaces the vector instead of appending to it.
		tokenBlock = new Vector<MTokenItem>();
		for (int i = 0; i < itemsReturned; i++) {
			tokenItem = new MTokenItem();
			tokenItem.read(in);
			tokenBlock.addElement(tokenItem);
			tokenCount++;
		}
	}

	/**
	 * 
	 * @param newGroup
	 *            int
	 */
	public void setGroup(int newGroup) {
		group = newGroup;
	}

	/**
	 * 
	 * @param newItemsReturned
	 *            int
	 */
	public void setItemsReturned(int newItemsReturned) {
		itemsReturned = newItemsReturned;
	}

	/**
	 * 
	 * @param newListSize
	 *            int
	 */
	public void setListSize(int newListSize) {
		listSize = newListSize;
	}

	/**
	 * 
	 * @param newMax
	 *            int
	 */
	public void setMax(int newMax) {
		max = newMax;
	}

	/**
	 * 
	 * @param newStart
	 *            int
	 */
	public void setStart(int newStart) {
		start = newStart;
	}

	/**
	 * 
	 * @param newTokenBlock
	 *            Vector
	 */
	public void setTokenBlock(Vector<MTokenItem> newTokenBlock) {
		tokenBlock = newTokenBlock;
	}

	/**
	 * 
	 * @param newTokenCount
	 *            int
	 */
	public void setTokenCount(int newTokenCount) {
		tokenCount = newTokenCount;
	}

	/**
	 * Empty MToken.
	 */
	public MToken() {
	}

	/**
	 * Writes the token request: group, start and max.
	 * 
	 * @param out
	 *            DataOutputStream
	 * @throws IOException
	 */
	public void write(DataOutputStream out) throws IOException {
		// Only group, start and max are sent; listSize, itemsReturned and the tokens never go out.
		out.writeInt(group);
		out.writeInt(start);
		out.writeInt(max);
	}
}
