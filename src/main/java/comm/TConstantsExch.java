/*
 * Exchanges keyword/value string tables: start first reads the server's table from the input, then
 * writes the client's table set through setClientList. On the wire each entry is an int length
 * plus bytes for the keyword, then the same for the value.
 */
package comm;

import doc.AppxToolkit;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/************************************************************
 *  Transaction to exchange keyword/value constant lists
 *  between the server and the client.
 *
 **************************************************************/
public class TConstantsExch extends Transaction {
    public static final String what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TConstantsExch.java,v 1.4.2.1 2001/11/26 15:33:08 devuser Exp $";

    public static final byte type = 89;

    private Hashtable<String, String> clientList;    // From the client
    private Hashtable<String, String> serverList;

    public TConstantsExch() {
    }

    public Hashtable<String, String> getServerList() {
        return serverList;
    }

    public void setClientList(Hashtable<String, String> list) {
	clientList = list;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, since read may return fewer than
     * asked; for 20000 bytes the reads ask for 8192, 8192 and 3616. If the stream ends before
     * that, it throws EOFException.
     */
    private byte[] readBytes(int length) throws IOException {
	byte[] chunk = new byte[Math.min(length, 8192)];
	ByteArrayOutputStream data = new ByteArrayOutputStream(chunk.length);
	int remaining = length;
	while (remaining > 0) {
	    int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
	    if (count < 0) {
		throw new EOFException();
	    }
	    data.write(chunk, 0, count);
	    remaining -= count;
	}
	return data.toByteArray();
    }

    public void start() throws IOException {
	byte[] valueBytes = null;

	//  Read constant list sent from server
	int count = in.readInt();
        // A count of zero or less leaves serverList null, so getServerList can return null.
        if (count > 0) {
            serverList = new Hashtable<String, String>();

	    for (int loop = 0; loop < count; loop++) {
                String keyword = null;
                String value = null;

		int stringLength = in.readInt();
		if (stringLength > 0) {
		    valueBytes = readBytes(stringLength);
                    keyword = AppxToolkit.byteToString(valueBytes, 0, stringLength, 1);
		}

		stringLength = in.readInt();
		if (stringLength > 0) {
		    valueBytes = readBytes(stringLength);
                    value = AppxToolkit.byteToString(valueBytes, 0, stringLength, 1);
		}

                // An entry with an empty keyword or an empty value is read but left out of the
                // table.
                if (keyword != null && value != null) {
                    serverList.put(keyword, value);
		}
	    }
	}

	//  Send client list to server
        if (clientList != null && clientList.size() > 0) {
	    out.writeInt(clientList.size());

            Enumeration<String> listEnum = clientList.keys();

            while (listEnum.hasMoreElements()) {
                String keyword = listEnum.nextElement();
                String value = clientList.get(keyword);

		// The length is the char count and writeBytes sends one byte per char, so the length and
		// the byte count agree.
		out.writeInt(keyword.length());
                if (keyword.length() > 0) {
                    out.writeBytes(keyword);
		}

		out.writeInt(value.length());
                if (value.length() > 0) {
                    out.writeBytes(value);
		}
        	}
	}
    }
}
