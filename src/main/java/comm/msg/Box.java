/*
 * Holds a rectangle given by two row/column blocks and an int flag mask, and moves it to and from
 * a data stream. On the wire it is the begin block, then the end block, then the mask as a
 * four-byte int. The region count and current region live only in memory and are never sent.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Box extends Message {
    public static final String what_str =
        "@(#)Appx $Header: /src/cvs/joe/comm/msg/Box.java,v 1.1.2.1 2003/02/21 18:43:53 devuser Exp $";

    /**
     * Flag bits for mask are bits 16 to 19, bit 27 and bit 31 (the sign bit), so they can be
     * combined with OR.
     */
    public static final int SCROLL = 65536;
    public static final int SCROLL_REG = 131072;
    public static final int SCROLL_ACT = 262144;
    public static final int SCAN = 524288;
    public static final int BORDER = 134217728;
    public static final int AROUND = -2147483648;
    public MRCBlock begin; // defines begin location of box
    public MRCBlock end; // defines end location of box
    public int mask;

    public int regionCount; // number of regions in a box
    public int currentRegion; // number of current region in the box

    public Box (int beginR, int beginC, int endR, int endC, int mask,
                int regionCount, int currentRegion) {
        
        begin = new MRCBlock (beginR, beginC);
        end = new MRCBlock (endR, endC);

        this.mask = mask;
        
        this.regionCount = regionCount;
        this.currentRegion = currentRegion;
    }
    
    /**
     * Byte size on the wire: both blocks plus four bytes for the mask, which matches what write
     * emits.
     */
    public int length () {
        return begin.length() + end.length() + 4;
    }

    /**
     * Read this message from a DataInputStream
     */
    public void read (DataInputStream in) throws IOException {
        begin = new MRCBlock();
        begin.read (in);
        end = new MRCBlock();
        end.read (in);
        mask = in.readInt();

        // The stream carries no region data, so every read resets both counts to zero.
        regionCount = 0;
        currentRegion = 0;
    }


    public Box () {

    }

    public String toString () {
        return new StringBuilder()
        .append("Box[")
        .append(begin)
        .append(",")
        .append(end)
        .append(";")
        .append(mask)
        .append(",")
        .append(regionCount)
        .append(",")
        .append(currentRegion)
        .append ("]").toString();
	}

    /**
     * Write this message onto a DataOutputStream
     */
    public void write (DataOutputStream out) throws IOException {
        begin.write (out);
        end.write (out);
        out.writeInt (mask);
    }

}
