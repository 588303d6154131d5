/*
 * Exchanges a feature bit mask: when no client mask has been set, start reads the server's mask as
 * one int; otherwise it writes the client mask as one int.
 */
package comm;

import java.io.IOException;

public class TFeatureExch extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TFeatureExch.java,v 1.1.2.4 2013/08/12 15:42:24 devuser Exp $";

    public static final byte type = 68;

    private Integer cliMask;
    private Integer srvMask;

    /**
     * An unset mask reads as 0, so no features are assumed until a value is set or received.
     */
    public int getCliMask() {
	if (cliMask == null) {
	    return(0);
	}
	return(cliMask.intValue());
    }

    public int getSrvMask() {
	if (srvMask == null) {
	    return(0);
	}
	return(srvMask.intValue());
    }

    public void setCliMask(int newValue) {
	cliMask = new Integer(newValue);
    }

    public void setSrvMask(int newValue) {
	srvMask = new Integer(newValue);
    }

    /****************************************************************
     Constructors
    ****************************************************************/
    public TFeatureExch() {
    }

    public void start() throws IOException {
	if (cliMask == null) {
	    srvMask = new Integer(in.readInt());
	}
	else {
	    if (cliMask != null) {
		out.writeInt(cliMask.intValue());
	    }
	}
    }
}
