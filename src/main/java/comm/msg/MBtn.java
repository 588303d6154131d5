package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This object represents the structure of each button in restart
 * 
 */
public class MBtn extends Message
{
    public static final String what_str = 
        "@(#)Appx $Header: /src/cvs/joe/comm/msg/MBtn.java,v 1.1.2.2 2005/09/23 13:07:28 devuser Exp $";

    public static final int TYPE_BUTTON = 1;
    public byte type; // button type
    public byte filler;
    public short box;
    public MRCBlock pos;
    public MRCBlock size;

    public MWidget widgetData = null;
    
    public int length()
    {
        return 24;
    }

    /**
     * Read the button block from a DataInputStream
     * Pass to MWidget to read widget
     */
    public void read( DataInputStream in)  throws IOException {
        type = in.readByte();
        filler = in.readByte();
        // The fields must be read in stream order: type, filler, box, pos, size, then widget.
        box = in.readShort();
        pos = new MRCBlock();
        pos.read(in);
        size = new MRCBlock();
        size.read(in);

        widgetData = new MWidget(4);	// bypass widget label field
        widgetData.read (in);
        if (widgetData.widgetLen == 0) { // empty widget string - get rid of it
            widgetData = null;
        }
        
        // the size arrives off by 1
        size.row++;
        size.column++;
    }

    // write bytes not needed...we just read buttons
    /**
     * Write this message onto a DataOutputStream
     */
    public void write( DataOutputStream out) {
    }

    public String toString() {
        return "MBtn[" + "type=" + type + ", box=" + box + ", pos=" + pos +
        ", size=" + size + 
        ", widget=" + widgetData + "]";
    }

}
