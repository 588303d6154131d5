/*
 * Reads an object header naming which object handle the other end wants destroyed.
 */
package comm;

import comm.msg.MObjBlock;

import java.io.IOException;

public class TDestroyObject extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TDestroyObject.java,v 1.1.2.2 2003/09/25 21:03:03 devuser Exp $";

    public static final byte type = 66;

    private MObjBlock		header;

    /**
     * Valid only after start has read the header; before that header is null and this call throws.
     */
    public int getHandle() {
	return(header.getHandle());
    }

    /****************************************************************
     Constructors
    ****************************************************************/

    public TDestroyObject() {
    }

    public void start() throws IOException {
	header = new MObjBlock();
	header.read(in);
    }
}
