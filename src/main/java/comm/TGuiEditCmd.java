/*
 * Sends one GUI edit command, given either as a ready message or as its fields: the command and
 * subcommand, old and new positions, sizes, application id and field name. Without a command,
 * start writes nothing.
 */
package comm;

import comm.msg.MGuiEditCmd;

import java.io.IOException;

public class TGuiEditCmd extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TGuiEditCmd.java,v 1.1.2.1 2003/09/25 21:03:04 devuser Exp $";

    public static final byte type = 82;

    public boolean success = true;
    private MGuiEditCmd editCmd;

    
    // constructors
    public TGuiEditCmd() {
    }

    public TGuiEditCmd(MGuiEditCmd cmd) {
	this();
	editCmd = cmd;
    }

    public TGuiEditCmd(int cmd, int subCmd,
		       int pOldRow, int pOldCol,
		       int pNewRow, int pNewCol,
		       int sRows, int sCols,
		       String ap, String fld) {
	this();
	editCmd = new MGuiEditCmd(cmd, subCmd,
				  pOldRow, pOldCol,
				  pNewRow, pNewCol,
				  sRows, sCols,
				  ap, fld);
    }


    public void start() throws IOException {
	if (editCmd != null) {
	    editCmd.write(out);
	}
    }
}
