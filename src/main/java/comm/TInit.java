/*
 * Answers the initial handshake: it reads one flag byte, where any nonzero value sets disable,
 * then replies with a function header for command 3, sized to a status block that carries the
 * client version.
 */
package comm;

import comm.msg.MFunction;
import comm.msg.MStatus;

import java.io.IOException;

public class TInit extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TInit.java,v 1.1.2.2 2003/09/25 21:03:04 devuser Exp $";

    public static final byte type = 10;
    public boolean disable = false;

    public TInit() {
    }

    /*  start
     * Send status block signifying that client exists.
     */

    public void start() throws IOException {



	disable = (in.read() != 0) ? true : false;



        MStatus status = new MStatus((byte)0, (byte)IOHandler.vers);

	MFunction head = new MFunction(status.length(), (byte)3);
        head.write(out);
	status.write(out);
    }
}
