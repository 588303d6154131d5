/*
 * Works in one of two directions, chosen by whether both an application id and a file name were
 * given. With both, start writes them as fixed 3- and 8-byte fields filled out with spaces;
 * otherwise it reads field blocks into fieldBlocks.
 */
package comm;

import comm.msg.MField;

import doc.AppxToolkit;

import java.io.IOException;
import java.util.Vector;

public class TFieldList extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TFieldList.java,v 1.1.2.4 2008/10/22 15:52:14 devuser Exp $";

    public static final byte type = 49;

    public  Vector<MField> fieldBlocks;
    public  String ap;
    public  String file;

    public Vector<MField> getList() {
        return fieldBlocks;
    }

    public TFieldList() {
	this(null, null);
    }

    // constructors
    public TFieldList(String app, String filename) {
	ap = app;
	file = filename;
    }

    public void start() throws IOException {
	if ((ap == null) || (file == null)) {
	    fieldBlocks = new Vector<MField>();
	    MField field = new MField();
	    // Reading stops at a block whose name starts with a zero byte; that terminator block is
	    // not added to the list.
	    for (field.read(in);
		 field.fname[0] != 0;
		 field.read(in)) {
		fieldBlocks.addElement(field);
		field = new MField();
	    }
	}
	else {
	    byte[]	app = new byte[3];
	    byte[]	filename = new byte[8];

	    // A name longer than its field is reported on standard error, and the byte field is still
	    // written.
	    try {
		AppxToolkit.stringToByteCopy(ap, app, (byte)' ');
	    }
	    catch (IndexOutOfBoundsException e) {
		System.err.println("App id exceeded maxlength, exception=" + e);
	    }

	    try {
		AppxToolkit.stringToByteCopy(file, filename, (byte)' ');
	    }
	    catch (IndexOutOfBoundsException e) {
		System.err.println("Filename exceeded maxlength, exception=" + e);
	    }

	    out.write(app);
	    out.write(filename);
	}
    }
}
