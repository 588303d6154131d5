package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This object represents the message coming from Restart that 
 * defines the buttons to display
 * 
 */
public class MButton extends Message
{
    public static final String what_str = 
        "@(#)Appx $Header: /src/cvs/joe/comm/msg/MButton.java,v 1.1.2.3 2007/08/02 15:10:23 devuser Exp $";

    /**
     * Button list message, read only. length() counts just the int button count.
     */
    public static final byte type = 0x4B;
    public int btnCount;
    public Vector <MBtn> btnBlock;
    public Vector <MBtn> crazyBlocks;
    
    public int length()
    {
        return 4;
    }
    
    /**
     * Read the button count and each button from a DataInputStream
     * Parse all of the button data
     */
    public void read( DataInputStream in)  throws IOException{
        MBtn btn = null;
        // A count of zero or less leaves both lists empty. Each read replaces the previous lists.
        btnCount = in.readInt();
        btnBlock = new Vector<MBtn>(); // create an empty vector
        crazyBlocks = new Vector<MBtn>();
        for ( int i = 0; i < btnCount; i++) {
            btn = new MBtn();
            btn.read(in);
            // buttons positioned beyond row 1000 are kept apart
            if (btn.pos.row > 1000) { 
                crazyBlocks.addElement(btn);
            }
            else {
                btnBlock.addElement(btn);	
            }
        }
    }

    /**
     * Write this message onto a DataOutputStream
     */
    public void write( DataOutputStream out) {
        // don't write anything as we are just reading buttons
    }

}
