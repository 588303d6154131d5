/*
 * Builds an outgoing message naming an application and a field at a screen position. It is written
 * as 27 bytes: 3 for the application, 22 for the field, then one byte each for row and column.
 */
package comm.msg;

import doc.AppxToolkit;

import java.io.IOException;
import java.io.OutputStream;

//------------------------------------------------------------------------------
// Message to send when creating a new item for use in tran
//------------------------------------------------------------------------------
public class MAddItem extends Message {
    public static final String what_str = 
        "@(#)Appx $Header: /src/cvs/joe/comm/msg/MAddItem.java,v 1.1.2.5 2008/10/22 15:54:01 devuser Exp $";
    public final static byte type = 51;
    private byte[] app = new byte[3]; // application name
    private byte[] field = new byte[22];  // field name
    private int row; // row number
    private int col; // column number
    
    public MAddItem (String ap, String fld, int r, int c) {
        try {
            // Names are copied into fixed-size arrays with space as the fill byte. If a name is
            // too long for its array, the error goes to stderr and the message is still built.
            AppxToolkit.stringToByteCopy (ap, app, (byte)0x20);
        } catch (IndexOutOfBoundsException e) {
            System.err.println ("ap id exceeds field length, exception="+e);
        }
        
        try {	
            AppxToolkit.stringToByteCopy (fld, field, (byte)0x20);
        } catch (IndexOutOfBoundsException e) {
            System.err.println ("field name exceeds field length, exception="+e);
        }

        // Positions are stored one higher than given, so row 0 is sent as 1.
        row = r + 1;
        col = c + 1;
    }
    
    public int length () {
        return 27;
    }

    /**
     * Write this message onto an OutputStream
     */
    public void write (OutputStream out) throws IOException {
        out.write (app);
        out.write (field);
        // OutputStream.write(int) sends only the low eight bits, so values above 255 wrap.
        out.write (row);
        out.write (col);
    }
}
