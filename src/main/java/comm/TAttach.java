/*
 * Sends the client's current, minimum and maximum screen sizes to the other end as six ints, each
 * size as height then width. Any size not supplied falls back to 80 columns by 24 rows when start
 * runs.
 */
package comm;

import java.awt.Dimension;
import java.io.IOException;

public class TAttach extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TAttach.java,v 1.1.2.2 2003/09/25 21:03:03 devuser Exp $";

    public static final byte type = 17;

    private Dimension size;
    private Dimension minSize;
    private Dimension maxSize;

    // constructors
    public TAttach() {
    }

    public TAttach(Dimension size, Dimension minSize, Dimension maxSize) {
	this.size = size;
	this.minSize = minSize;
	this.maxSize = maxSize;
    }


    /**
     * All three limits share this one Dimension object, so the size is reported as fixed.
     */
    public TAttach(Dimension size) {
	this.size = size;
	this.minSize = this.size;
	this.maxSize = this.size;
    }

    public void start() throws IOException {
	if (size == null) {
	    size = new Dimension(80, 24);
	}
	if (minSize == null) {
	    minSize = new Dimension(80, 24);
	}
	if (maxSize == null) {
	    maxSize = new Dimension(80, 24);
	}
        out.writeInt(size.height);
        out.writeInt(size.width);
        out.writeInt(minSize.height);
        out.writeInt(minSize.width);
        out.writeInt(maxSize.height);
        out.writeInt(maxSize.width);
    }
}
