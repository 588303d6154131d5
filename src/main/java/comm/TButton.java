/*
 * Reads one button message from the input stream unless a button was already assigned, in which
 * case start exchanges nothing.
 */
package comm;

import comm.msg.MButton;

import java.io.IOException;

public  class TButton extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TButton.java,v 1.1.2.1 2003/09/25 21:03:04 devuser Exp $";
    public static final byte type = 75;
    public MButton button;


    public TButton() {
    }

    public void start() throws IOException {
        if (button == null) {
            button = new MButton();
            button.read(in);
        }
    }
}
