package comm;

import comm.msg.MKeymap;

import java.io.IOException;

/**
 *  TKeymap reads the keyboard map configuration sent by the server
 *  and acknowledges it.
 */

public class TKeymap extends Transaction {
        public static final String what_str =
                "@(#)Appx $Header: /src/cvs/joe/comm/TKeymap.java,v 1.1.2.2 2003/09/25 21:03:04 devuser Exp $";

        public static final byte type = 19;

        public MKeymap map;

        /**
         * The acknowledgement of 1 is written only after the whole map has been read.
         */
        public void start() throws IOException {
            map = new MKeymap ();
            map.read(in);
                /* acknowledge that the map was received */
            out.writeInt(1);
        }
}
