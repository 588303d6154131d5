package comm.msg;

import doc.AppxToolkit;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Item component of token message from daemon to client.
 * <P>
 * Tokens store 0 to "n" many tokens and associated data.
 */

public class MTokenItem extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MTokenItem.java,v 1.1.2.3 2011/12/10 19:29:55 devuser Exp $";

	private int id;
	private short group;
	private short valLen;
	private byte[] val;

	/**
	 * Java value of the Appx token group.
	 * 
	 * @return short group
	 */
	public short getGroup() {
		return group;
	}

	/**
	 * Java value of the Appx token id.
	 * 
	 * @return int id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Length of the Appx token value.
	 * 
	 * @return short valLen
	 */
	public short getValLen() {
		return valLen;
	}

	/**
	 * Returns a Java token value.
	 * 
	 * @return String value
	 */
	public String getVal() {
		return AppxToolkit.byteToString(val, 4);
	}

	/**
	 * Java value for the message length of a token message component.
	 */
	public int length() {
		// The 8 header bytes are a 4-byte id, a 2-byte group and a 2-byte valLen.
		return 8 + valLen;
	}

	/**
	 * Reads an item from the token message.
	 * 
	 * @param in
	 *            DataInputStream
	 * @throws IOException
	 */
	public void read(DataInputStream in) throws IOException {
		id = in.readInt();
		group = in.readShort();
		// valLen is a signed short; it decides how many value bytes follow.
		valLen = in.readShort();

		// When valLen is zero or negative, val is left untouched. It stays null on a fresh item
		// and keeps its old bytes on a reused one.
		if (valLen > 0) {
			val = new byte[valLen];
			in.readFully(val);
		}
	}

	/**
	 * Java value of the Appx token group.
	 * 
	 * @param newGroup
	 *            short
	 */
	public void setGroup(short newGroup) {
		group = newGroup;
	}

	/**
	 * Java value of the Appx token id.
	 * 
	 * @param newId
	 *            int
	 */
	public void setId(int newId) {
		id = newId;
	}

	/**
	 * Sets the length of the Appx token value.
	 * 
	 * @param newValLen
	 *            short
	 */
	public void setValLen(short newValLen) {
		// setValLen is independent of setVal, so the length must be set to match the value
		// separately.
		valLen = newValLen;
	}

	/**
	 * Transforms the java String value into a byte[] usable by Appx applications.
	 * 
	 * @param newVal
	 *            String
	 */
	public void setVal(String newVal) {
		// valLen is not updated here.
		val = AppxToolkit.stringToBytes(newVal, 4);
	}

	/**
	 * Returns the components of the message.
	 * 
	 * @return String
	 */
	public String toString() {
		return "MTokenItem[" + group + "," + id + ";" + getVal() + "," + valLen
				+ "]";
	}
}
