/*
 * Transaction for type '_' whose start() neither reads nor writes the streams, so handling it
 * consumes no payload.
 */
package comm;

import java.io.IOException;

public class TServerInterrupt extends Transaction {
	public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/Attic/TServerInterrupt.java,v 1.1.2.1 2013/08/16 18:49:50 jdoe Exp $";
	public final static byte type = '_';

	public void start() throws IOException {
	}

}
