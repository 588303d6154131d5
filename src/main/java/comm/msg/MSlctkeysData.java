package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Slctkeys message from client to daemon.
 */

public class MSlctkeysData extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/Attic/MSlctkeysData.java,v 1.1.2.1 2012/04/26 20:21:55 devuser Exp $";

	static final public byte type = 'Z';

	private int prntType;
	private int row;
	private int col;
	private int sno;
	private String value;

	/**
	 * Stores the fields of the message.
	 * 
	 * @param t
	 *            int
	 * @param r
	 *            int
	 * @param c
	 *            int
	 * @param no
	 *            int
	 * @param val
	 *            String
	 */
	public MSlctkeysData(int t, int r, int c, int no, String val) {
		prntType = t;
		row = r;
		col = c;
		sno = no;
		value = val;
	}

	/**
	 * Message length.
	 * 
	 * @return int
	 */
	public int length() {
		return 14;
	}

	/**
	 * Writes slctkeys data; the value is a hex string sent as bytes.
	 * 
	 * @param out
	 *            DataOutputStream
	 * @throws IOException
	 */
	public void write(DataOutputStream out) throws IOException {
		byte[] bytes = new byte[value.length() / 2];
		for (int i = 0; i < value.length(); i += 2) {
			bytes[i / 2] = (byte) ((Character.digit(value.charAt(i), 16) << 4) + Character
					.digit(value.charAt(i + 1), 16));
		}
		out.writeInt(row);
		out.writeInt(col);
		out.writeInt(sno);
		out.writeByte((byte) prntType);
		out.writeByte((byte) (bytes.length));
		if (value.length() > 0) {
			out.write(bytes);
		}
	}
}
