package comm.msg;

import java.io.IOException;
import java.io.OutputStream;

/**
 * For resizing Items.
 */

public class MResizeItem extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MResizeItem.java,v 1.1.2.1 2003/02/21 18:43:53 devuser Exp $";

	static final public byte type = 53;

	private byte oldRow;
	private byte oldCol;
	private byte newRow;
	private byte newCol;
	private byte newSizeRow;
	private byte newSizeCol;

	/**
	 * Constructor for MResizeItem.
	 * 
	 * @param oRow
	 *            ...
	 * @param oCol
	 *            ...
	 * @param nRow
	 *            ...
	 * @param nCol
	 *            ...
	 * @param nSizeRow
	 *            ...
	 * @param nSizeCol
	 *            ...
	 */
	public MResizeItem(int oRow, int oCol, int nRow, int nCol, int nSizeRow,
			int nSizeCol) {
		// Positions are shifted to 1-based, while the sizes are sent unchanged. Every field is
		// narrowed to one byte.
		oldRow = (byte) (oRow + 1);
		oldCol = (byte) (oCol + 1);
		newRow = (byte) (nRow + 1);
		newCol = (byte) (nCol + 1);
		newSizeRow = (byte) nSizeRow;
		newSizeCol = (byte) nSizeCol;
	}

	/**
	 * Message length.
	 * 
	 * @return int
	 */
	public int length() {
		// Six one-byte fields.
		return 6;
	}

	/**
	 * Notifies the daemon of an item being resized.
	 * 
	 * @param out
	 *            OutputStream
	 * @throws IOException
	 */
	public void write(OutputStream out) throws IOException {
		// Only the low 8 bits of each field are written, in wire order.
		out.write(oldRow);
		out.write(oldCol);
		out.write(newRow);
		out.write(newCol);
		out.write(newSizeRow);
		out.write(newSizeCol);
	}
}
