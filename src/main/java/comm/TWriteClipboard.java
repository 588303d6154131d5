/*
 * Reads a clipboard type and byte count, then that many payload bytes; only type 1 is acted on, by
 * passing the bytes as a string to ClipboardHandler.
 */
package comm;

import doc.AppxToolkit;
import doc.ClipboardHandler;

import java.io.IOException;

public class TWriteClipboard extends Transaction {
	public final static String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TWriteClipboard.java,v 1.4.2.4 2002/01/10 20:42:19 jdoe Exp $";
	public final static byte type = 'W';
	// Instance Variables
	private int cliptype = 0;
	private int clipSize = 0;
    private byte[] data;

	public void start() throws IOException {
		cliptype = in.readInt();
		clipSize = in.readInt();
		// A size of zero or less reads no payload and leaves the clipboard untouched.
		if ( clipSize > 0 ){
			data =  new byte[clipSize];
			in.readFully(data);
			switch ( cliptype ){
		    case 1:
		    	ClipboardHandler.setClipboardContents(AppxToolkit.byteToString(data,4));
		        break;
		    default:
			}
		}
	} // END start()
} // END TWriteClipboard class
