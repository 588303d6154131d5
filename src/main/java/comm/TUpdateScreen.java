/*
 * Moves a block of screen-update bytes: with no data set, start() reads one from the input into
 * data; with data given to a constructor, it writes that data out through MDataBlock.
 */
package comm;

import comm.msg.MDataBlock;

import java.io.IOException;

public class TUpdateScreen extends Transaction {
	public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TUpdateScreen.java,v 1.1.2.2 2006/06/14 18:56:35 jdoe Exp $";

	public final static byte type = 0x15;

	public byte[] data = null;

	private boolean nullArray;

	public void start() throws IOException {
		if (data == null) {
			MDataBlock block = new MDataBlock();
			data = block.readBytes(in);
		} else {
			MDataBlock block;
			// nullArray, set only by the two-argument constructor, selects the MDataBlock
			// constructor that also takes that flag.
			if (nullArray)
				block = new MDataBlock(data, nullArray);
			else
				block = new MDataBlock(data);
			block.write(out);
		}
	}

	public TUpdateScreen(byte[] data) {
		this();
		nullArray = false;
		this.data = data;
	}

	public TUpdateScreen(byte[] data, boolean noData) {
		this();
		nullArray = noData;
		this.data = data;
	}

	public TUpdateScreen() {
		super();
	}

}
