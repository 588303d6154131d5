package comm;

import comm.msg.MDisplayMessage;

import java.io.IOException;
import java.util.Vector;

/*******************************************************************
	DISPLAY MESSAGES JAVA (COMMJAVA) TRANSACTION

	The engine sends a series of message blocks for the client
	to show to the user.  The series ends with a block whose
	group, severity and text length are all zero.
*******************************************************************/

public class TDisplayMessages extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/joe/comm/Attic/TDisplayMessages.java,v 1.1.2.1 2012/05/14 20:27:44 devuser Exp $";

    public static final byte type = 91;

    public Vector<MDisplayMessage> msgBlocks;


    /**
     * Null until start has run.
     */
    public Vector<MDisplayMessage> getMessages() {
	return(msgBlocks);
    }

    public void start() throws IOException {
	msgBlocks = new Vector<MDisplayMessage>();
	MDisplayMessage msg = new MDisplayMessage();

	// The all-zero terminating block is read but not stored. A fresh block is allocated after each
	// stored one, so entries never share an instance.
	for (msg.read(in);
	     (msg.group != 0) ||
		(msg.severity != 0) ||
		(msg.txt_len != 0);
	     msg.read(in)) {
	    msgBlocks.addElement(msg);
	    msg = new MDisplayMessage();
	}
    }
}
