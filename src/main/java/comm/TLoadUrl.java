package comm;

import doc.AppxToolkit;
import doc.Globals;

import java.io.IOException;

/**   TLoadUrl - Transaction corresponding to the 'load_url' Appx function.
 *  Reads a url sent by the server and expands it.
 *
 *  Usage:
 *  String address = load_url.url();
 */

public class TLoadUrl extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/joe/comm/TLoadUrl.java,v 1.1.2.5 2011/12/10 19:29:55 devuser Exp $";

    public static final byte type = 26;

    private String url;

    public void start() throws IOException {

        // The length is a signed short, so a value above 32767 reads as negative and the array
        // allocation throws.
        int length = in.readShort();

        byte[] data = new byte[length];

        // Blocks until all bytes arrive, or throws EOFException.
        in.readFully(data);

        url = Globals.expandAppxString(AppxToolkit.byteToString(data, 1), true);
    }

    /**
     * Null until start has run.
     */
    public String url() {
        return url;
    }
}
