package comm.msg;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Move item message.
 */

public class MMoveItem extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MMoveItem.java,v 1.1.2.1 2003/02/21 18:43:53 devuser Exp $";

	static final public byte type = 52;

	private byte oldRow;
	private byte oldCol;
	private byte newRow;
	private byte newCol;

	/**
	 * Constructor for MMoveItem; positions are stored 1-based.
	 * 
	 * @param oRow
	 *            ...
	 * @param oCol
	 *            ...
	 * @param nRow
	 *            ...
	 * @param nCol
	 *            ...
	 */
	public MMoveItem(int oRow, int oCol, int nRow, int nCol) {
		// Positions are sent 1-based, one byte each. For example, row 0 goes out as 1, and values
		// above 126 wrap when narrowed.
		oldRow = (byte) (oRow + 1);
		oldCol = (byte) (oCol + 1);
		newRow = (byte) (nRow + 1);
		newCol = (byte) (nCol + 1);
	}

	/**
	 * Message length.
	 * 
	 * @return int
	 */
	public int length() {
		// Four one-byte fields.
		return 4;
	}

	/**
	 * Returns MMoveItem suitable for diagnostic use.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return "MMoveItem().write() oldRow=" + oldRow + ", oldCol=" + oldCol
				+ ", newRow=" + newRow + ", newCOl=" + newCol;
	}

	/**
	 * Sends a message to the daemon with the block coordinates of the
	 * original location and the final location of the item.
	 * 
	 * @param out
	 *            OutputStream
	 * @throws IOException
	 */
	public void write(OutputStream out) throws IOException {
		// OutputStream.write(int) sends only the low 8 bits. The order (old row, old column, new
		// row, new column) is the wire order.
		out.write(oldRow);
		out.write(oldCol);
		out.write(newRow);
		out.write(newCol);
	}
}
