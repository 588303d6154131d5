package comm;

/**
 * This transaction has no payload; it is identified by its type code alone.
 */
public class TFinish extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TFinish.java,v 1.1.2.1 2003/09/25 21:03:03 devuser Exp $";

    public static final byte type = 14;
    
    // constructors
    public TFinish() {
    }

    // Nothing is exchanged for this transaction.
    public void start() {
    }
}
