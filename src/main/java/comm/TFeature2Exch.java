/*
 * Runs the same feature-mask exchange as its parent but declares its own type constant, 94, hiding
 * the inherited 68.
 */
package comm;

public class TFeature2Exch extends TFeatureExch {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/Attic/TFeature2Exch.java,v 1.1.2.1 2013/08/12 15:42:24 devuser Exp $";

    public static final byte type = 94;

    /****************************************************************
     Constructors
    ****************************************************************/
    public TFeature2Exch() {
	super();
    }
}
