package comm;

import java.io.IOException;

/*****************************************************
  This is sent down due to a date format operation.
 ******************************************************/

public class TFormatDate extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TFormatDate.java,v 1.1.2.1 2003/09/25 21:03:03 devuser Exp $";

    public static final byte type = 84;

    private byte row;
    private byte col;
    private byte[] rawDate;


    /**
     * Row and column are narrowed to one byte each, so 300 goes out as 44.
     */
    public TFormatDate(int r, int c, byte raw[]) {
	row = (byte)r;
	col = (byte)c;
	rawDate = raw;
    }

    public void start() throws IOException {
	// Row, column, and raw date
	out.write(row);
	out.write(col);
	// Throws NullPointerException if rawDate is null. The array is written as given.
	out.write(rawDate);
    }

}
