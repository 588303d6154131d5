/*
 * Collects long data values, each tied to a row and column, and sends them as an int count
 * followed by each block in the order added; with none added, only a zero count is written.
 */
package comm;

import comm.msg.MLongData;

import java.io.IOException;
import java.util.Vector;

public class TLongData extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TLongData.java,v 1.1.2.2 2007/08/02 15:10:23 devuser Exp $";

    public static final byte type = 86;

    private Vector<MLongData> data = new Vector<MLongData>();

    public void add(int row, int col, byte[] value) {
	data.addElement(new MLongData(row, col, value));
    }

    public void add(int row, int col, String value) {
	data.addElement(new MLongData(row, col, value));
    }

    public void start() throws IOException {
	int count = data.size();
	out.writeInt(count);
	if (count > 0) {
	    MLongData longData = null;
	    for (int i = 0; i < count; i++) {
		longData = data.elementAt(i);
		longData.write(out);
	    }
	}
    }
}
