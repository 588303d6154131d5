/*
 * Performs the login handshake: it writes the login block, then reads a status reply. On success
 * it asks the current IOHandler to secure the connection, switches to that handler's streams, and
 * reads a second status that tells whether the server started and gives its version. A positive
 * reconnect id then runs a reconnect exchange that restores the screen size options. On failure it
 * reads a length-prefixed message for getFailureMessage.
 */
package comm;

import comm.msg.MLogin;
import comm.msg.MStatus;

import doc.Globals;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import view.UserDialog;

/*******************************************************************
	LOG-IN JAVA (COMMJAVA) TRANSACTION

	This is sent by the client when first starting up.  On a
	successful login the connection is secured and the streams
	of the current handler are used from then on.
*******************************************************************/

public class TLogin extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TLogin.java,v 1.1.2.7 2013/08/12 15:42:24 devuser Exp $";

    public boolean loginOK = false;
    public boolean serverOK = false;
    public byte    remote_version = 0;

    private String msgString;
    private int    msgSize;
    private byte   msgData[];
    private final static byte type = 2;

    private MLogin login;

    private UserDialog ud; 
    private int     reconnectid = 0;


    public TLogin(String user, String password, String startAP,
		  String startDB, String startTY, String startPR, boolean remap,
		  int vers, UserDialog userDialog, int reconnectid) {
	this.reconnectid=reconnectid;

	ud = userDialog;
	login = new MLogin(user, password, startAP, startDB, startTY, startPR, remap, vers, reconnectid);
    }

    public static byte type() {
	return(type);
    }

    public void start() throws IOException {
	MStatus status = new MStatus();

	if (ud != null) {
	    ud.updateStat("Sending Login transaction");
	}

	login.write(out);


	if (ud != null) {
	    ud.updateStat("Login sent, waiting for reply");
	}

	status.read(in);

	loginOK = status.success;

	if (loginOK == true) {



	    // Even when securing fails, the streams are switched and the second status is still read;
	    // loginOK alone reports the failure.
	    if (!IOHandler.currentHandler.secureConnection2()) {
		loginOK = false;
		if (ud != null) {
		    ud.updateStat("Login failed to secure SSL connection");
		}
	    }
	    else
		if (ud != null) {
		    ud.updateStat("Login OK, starting server");
		}

	    in =  IOHandler.currentHandler.inStr;
	    out = IOHandler.currentHandler.outStr;


	    status.read(in);
	    serverOK = status.success;

	    if (serverOK == true) {
                remote_version = status.version;

                // Runs on the same streams right after the server status, so the reconnect data
                // must follow that status directly.
                if ( reconnectid>0) {
                    TReconnect reconnectOp = new TReconnect ();

                    reconnectOp.setStreams(in,out,socket);
                    reconnectOp.start();
                    Globals.setOptionValue("screenRows",reconnectOp.getRows());
                    Globals.setOptionValue("screenColumns",reconnectOp.getCols());
                }

	    }
	}
	else {
	    // A missing or broken message, including an EOFException from readBytes, falls back to the
	    // fixed text below; a size of 0 or less leaves the message null.
	    try {
		msgSize = in.readInt();
		if (msgSize > 0) {
		    msgData = readBytes(msgSize);
		    msgString = new String(msgData);
		}
	    }
	    catch(Exception e) {
		msgString = "Login failed.  Probably incorrect or expired password";
	    }
	}
    }

    public String getFailureMessage() {
	return(msgString);
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, since read may return fewer than
     * asked; it throws EOFException if the stream ends first.
     */
    private byte[] readBytes(int length) throws IOException {
	byte[] chunk = new byte[Math.min(length, 8192)];
	ByteArrayOutputStream data = new ByteArrayOutputStream(chunk.length);
	int remaining = length;
	while (remaining > 0) {
	    int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
	    if (count < 0) {
		throw new EOFException();
	    }
	    data.write(chunk, 0, count);
	    remaining -= count;
	}
	return data.toByteArray();
    }
}
