/*
 * Holds a box: begin and end row/column blocks, an int flag mask, and optional widget data read
 * after the mask. Only begin, end and mask are written. The widget block is read only when the box
 * was built with new MBox(true), and its text can add flag bits. Regions added through addRegion,
 * the attribute value and the label stay in memory only.
 */
package comm.msg;

import doc.Document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MBox extends Message {
    public static final String what_str = 
        "@(#)Appx $Header: /src/cvs/joe/comm/msg/MBox.java,v 1.1.2.6 2010/07/21 13:35:05 devuser Exp $";

    public static final int BORD_REMOVED = 1;
    public static final int SCROLL = 65536;
    public static final int SCROLL_REG = 131072;
    public static final int SCROLL_ACT = 262144;
    public static final int SCAN = 524288;
    public static final int BORDER = 134217728;
    /**
     * AROUND is the sign bit, so a mask holding it prints and compares as a negative int.
     */
    public static final int AROUND = -2147483648;
    public static final long OBSCURE = 0x40000000;

    public MRCBlock begin;
    public MRCBlock end;
    public int mask;

    public int regionCount;
    public int currentRegion;
    public long attr;
    public String label;
    public short boxId; // box ID, taken from the widget data
    public MWidget widgetData = null;
    public Vector <MBox> regions = new Vector<MBox>();

    private boolean readBoxWidgets = false;

    public void addRegion(MBox region) {
    	regions.addElement(region);
	}

    public long getAttributes() {
		return attr;
	}

    public MBox(int beginR, int beginC, int endR, int endC, int mask, int regionCount, int currentRegion) {
        
        begin = new MRCBlock (beginR, beginC);
        end = new MRCBlock (endR, endC);

        this.mask = mask;
        
        this.regionCount = regionCount;
        this.currentRegion = currentRegion;
    }

    /**
	 * isBorderBox - check for the BORDER bit
	 */
	public boolean isBorderBox() {
		if ((this.mask & BORDER) == BORDER) {
			return true;
		}
		return false;
	}

    public int length () {
        return begin.length() + end.length() + 4;
    }

	public void mergeMask(int newMask) {
		mask |= newMask;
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

        regionCount = 0;
        currentRegion = 0;

		// A widget block with widgetLen zero is dropped. Otherwise boxId comes from wBoxNumber
		// when present, and text containing "SBN=" sets both BORDER and AROUND.
		if (readBoxWidgets) {
			widgetData = new MWidget();
        	widgetData.read (in);
        	if (widgetData.widgetLen == 0)
            	widgetData = null;
			else {
            	if (widgetData.wBoxNumber != null)
                	boxId = widgetData.wBoxNumber.shortValue();
	
	        	if (widgetData != null && widgetData.widgetData.indexOf ("SBN=") != -1) {
					mask |= BORDER;
					mask |= AROUND;
				}
			}
		}
    }

	public void removeMask(int newMask) {
		int filter = ~newMask; // invert the bits

		mask &= filter;
	}

	/**
	 * The compound &= narrows the long filter to int, so only the low 32 bits of the mask can be
	 * cleared, as with OBSCURE at bit 30.
	 */
	public void removeMask(long newMask) {
		long filter = ~newMask; // invert the bits

		mask &= filter;
	}

	public void setAttributes(long att) {
		attr = att;
	}

    public String toString () {
		String result = "MBox(";

		// Ids below 10 are padded with a space so one- and two-digit ids line up.
		if ( boxId < 10) {
				result += " ";
		}

		result += boxId;

		result += ")[b="+begin+",e="+end+";"+
			Integer.toHexString(mask)+", "+Document.decodeChrBitsBoxes(mask);

		result += ", widgetData="+widgetData;
		result += "]";
		return result;
	}

    /**
     * Write this message onto a DataOutputStream
     */
    public void write (DataOutputStream out) throws IOException {
        begin.write (out);
        end.write (out);
        out.writeInt (mask);
    }

    /**
     * This flag decides whether read takes a widget block after the mask, so it must match what
     * the sender writes.
     */
    public MBox(boolean boxWidgets) {
		readBoxWidgets = boxWidgets;
	}

}
