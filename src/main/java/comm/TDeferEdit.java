/*
 * Sends a deferred-edit block describing a screen rectangle and an operation code; only an
 * instance built with the five-argument constructor writes anything, and the no-argument one makes
 * start a no-op.
 */
package comm;

import comm.msg.MDeferEdit;

import java.io.IOException;

public class TDeferEdit extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TDeferEdit.java,v 1.1.2.1 2003/09/25 21:03:03 devuser Exp $";

    public static final byte type = 78;

    public boolean success = true;
    private MDeferEdit deferEdit;

    
    // constructors
    public TDeferEdit() {
    }

    public TDeferEdit(int row, int col, int height, int width, int op) {
	this();
	deferEdit = new MDeferEdit(row, col, height, width, op);
    }

    public void start() throws IOException {
	if (deferEdit != null) {
	    deferEdit.write(out);
	}
    }
}
