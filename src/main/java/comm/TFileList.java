/*
 * With no application id, start reads file blocks into fileBlocks until one whose name begins with
 * a zero byte; given an id, it writes it as a 3-byte field filled out with spaces.
 */
package comm;

import comm.msg.MFile;

import doc.AppxToolkit;

import java.io.IOException;
import java.util.Vector;

public class TFileList extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TFileList.java,v 1.1.2.4 2008/10/22 15:52:38 devuser Exp $";

    public static final byte type = 29;

    public  Vector<MFile> fileBlocks;
    public  String ap;

    public Vector<MFile> getList() {
        return fileBlocks;
    }

    public TFileList() {
	this(null);
    }

    public TFileList(String app) {
	ap = app;
    }

    public void start() throws IOException {
        if (ap == null) {
	    fileBlocks = new Vector<MFile>();
	    MFile file = new MFile();
	    for (file.read(in);
	         file.fname[0] != 0;
		 file.read(in)) {
		fileBlocks.addElement(file);
		file = new MFile();
	    }
	}
	else {
	    byte[]	app = new byte[3];

	    // An id longer than 3 bytes is only reported on standard error; the 3-byte field is still
	    // sent.
	    try {
		AppxToolkit.stringToByteCopy(ap, app, (byte)' ');
	    }
	    catch (IndexOutOfBoundsException e) {
		System.err.println("app id length too long, exception=" + e);
	    }
	    out.write(app);
	}
    }    
}
