/*
 * Holds a three-byte application identifier and a thirty-byte description. They are read and
 * written as raw bytes in that order, with string getters over them.
 */
package comm.msg;

import doc.AppxToolkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MApp extends Message {
    public static final String what_str =
        "@(#)Appx $Header: /src/cvs/joe/comm/msg/MApp.java,v 1.1.2.2 2011/12/10 19:29:55 devuser Exp $";
    public byte[] ap = new byte[3];
    public byte[] desc = new byte[30];

    public String getAp() {
        return AppxToolkit.byteToString(ap, 1);
    }

    public String getDesc() {
        return AppxToolkit.byteToString(desc, 1);
    }

    public int length () {
        // Three identifier bytes plus thirty description bytes.
        return 33;
    }

    /**
     * Read this message from a DataInputStream
     */
    public void read (DataInputStream in) throws IOException {
        // readFully fills each array completely and throws EOFException if the stream ends first.
        in.readFully (ap);
        in.readFully (desc);
    }

    public String toString () {
        return new StringBuilder().append("MApp[")
 		.append (getAp())
		 .append (",")
		 .append (getDesc())
		 .append ("]").toString();
	}

    /**
     * Write this message onto a DataOutputStream
     */
    public void write (DataOutputStream out) throws IOException {
        out.write (ap);
        out.write (desc);
    }

}
