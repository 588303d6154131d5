package comm.msg;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Row/column component of a message.
 */

public class MRCBlock extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MRCBlock.java,v 1.1.2.1 2005/09/23 13:07:28 devuser Exp $";

	static final public byte type = 40;

	public int row;
	public int column;

	/**
	 * 
	 * @param tmpBlock
	 *            MRCBlock
	 * @return boolean
	 */
	public boolean equals(MRCBlock tmpBlock) {
		// This overload takes an MRCBlock, so Object-typed calls such as collection lookups still
		// use identity. A null argument throws.
		if (row == tmpBlock.row && column == tmpBlock.column) {
			return true;
		}
		return false;
	}

	/**
	 * Construct a message with the row/column values initialized.
	 * 
	 * @param row
	 *            int
	 * @param column
	 *            int
	 */
	public MRCBlock(int row, int column) {
		this.row = row;
		this.column = column;
	}

	/**
	 * Message length.
	 * 
	 * @return int
	 */
	public int length() {
		// 8 bytes: two 4-byte ints.
		return 8;
	}

	/**
	 * Construct a message from a size: the row is the height and the column
	 * is the width.
	 * 
	 * @param size
	 *            Dimension
	 */
	public MRCBlock(Dimension size) {
		// The size is stored as-is, but write still adds 1, so a height of 24 goes out as 25.
		row = size.height;
		column = size.width;
	}

	/**
	 * Reads the 1-based row and column and stores them 0-based.
	 * 
	 * @param in
	 *            DataInputStream
	 * @throws IOException
	 */
	public void read(DataInputStream in) throws IOException {
		// The wire is 1-based, so row 1 is stored as 0. write adds the 1 back.
		row = in.readInt() - 1;
		column = in.readInt() - 1;
	}

	/**
	 * Returns the components of the message suitable for diagnostic purposes.
	 * 
	 * @return String
	 */
	public String toString() {
		String result = "[";
		// The row is padded to width 2 and the column to width 3. For example, row 5, column 7
		// gives "[ 5,  7]".
		if (row < 10) {
			result += " ";
		}
		result += row + ",";
		if (column < 10) {
			result += "  ";
		} else if (column < 100) {
			result += " ";
		}
		result += column + "]";
		return result;
	}

	/**
	 * Empty row/column block.
	 */
	public MRCBlock() {
	}

	/**
	 * For sending row/column update.
	 * 
	 * @param out
	 *            DataOutputStream
	 * @throws IOException
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(row + 1);
		out.writeInt(column + 1);
	}
}
