package comm.msg;

import doc.AppxToolkit;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Long data message from client to daemon.
 */

public class MLongData extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MLongData.java,v 1.1.2.6 2012/05/14 20:25:12 devuser Exp $";

	static final public byte type = (byte) 'V';

	private int row;
	private int col;
	private byte[] value;

	/**
	 * 
	 * @param r
	 *            int
	 * @param c
	 *            int
	 * @param val
	 *            byte[]
	 */
	public MLongData(int r, int c, byte[] val) {
		row = r;
		col = c;
		// The array is kept as passed, so later changes by the caller show up in what write sends.
		value = val;
	}

	/**
	 * 
	 * @param r
	 *            int
	 * @param c
	 *            int
	 * @param val
	 *            String
	 */
	public MLongData(int r, int c, String val) {
		row = r;
		col = c;
		value = AppxToolkit.stringToBytes(val, 4);
	}

	/**
	 * Message length.
	 * 
	 * @return int
	 */
	public int length() {
		return 4;
	}

	/**
	 * Writes long data.
	 * 
	 * @param out
	 *            DataOutputStream
	 * @throws IOException
	 */
	public void write(DataOutputStream out) throws IOException {
		// Row and column are narrowed to one byte each.
		out.writeByte((byte) row);
		out.writeByte((byte) col);
		// writeShort(-1) puts 0xFFFF on the wire, the same bytes as a length of 65535. Longer
		// values send only their first 65535 bytes.
		if (value.length > 65535) {
			out.writeShort(-1);
			out.write(value, 0, 65535);
		} else {
			out.writeShort((short) value.length);
			if (value.length > 0) {
				out.write(value);
			}
		}
	}
}
