package comm.msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class that returns success and daemon version.
 */

public class MStatus extends Message {

	static public final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MStatus.java,v 1.1.2.1 2005/09/23 13:07:28 devuser Exp $";

	static public final byte type = 3;

	/** An undefined source. */
	static public final byte NONE = 0x00;

	/** The daemon. */
	static public final byte DAEMON = 0x01;

	/** The Server. */
	static public final byte SERVER = 0x02;

	/** The Client. */
	static public final byte CLIENT = 0x03;

	/** Source of message: client, server or daemon. */
	public byte source;

	/** True if the status reports success. */
	public boolean success;

	/** Version sent with the status. */
	public byte version;

	/**
	 * Empty message.
	 */
	public MStatus() {
		// By default the status is a successful status from the client.
		source = CLIENT;
		success = true;
		version = 0;
	}

	/**
	 * Initializes source and version.
	 * 
	 * @param source
	 *            byte
	 * @param vers
	 *            byte
	 */
	public MStatus(byte source, byte vers) {
		this.source = source;
		version = vers;
		success = true;
	}

	/**
	 * Initializes source and success; the version is zero.
	 * 
	 * @param source
	 *            byte
	 * @param success
	 *            boolean
	 */
	public MStatus(byte source, boolean success) {
		this.source = source;
		this.success = success;
		version = 0;
	}

	/**
	 * Message length.
	 * 
	 * @return int
	 */
	public int length() {
		// Two bytes: source and version.
		return 2;
	}

	/**
	 * Creates a message from the InputStream.
	 * 
	 * @param in
	 *            InputStream
	 * @throws IOException
	 */
	public void read(InputStream in) throws IOException {
		// At end of stream read returns -1, which is stored as (byte)0xFF.
		source = (byte) in.read();
		version = (byte) in.read();
		// A version of zero means failure; any other value means success.
		if (version == 0) {
			success = false;
		} else {
			success = true;
		}
	}

	/**
	 * Writes the source and version of the message.
	 * 
	 * @param out
	 *            OutputStream
	 * @throws IOException
	 */
	public void write(OutputStream out) throws IOException {
		// Success is encoded through the version byte, and only when the version is zero. A
		// successful status sets the field to 1 here. A nonzero version is sent unchanged whatever
		// success holds.
		if (version == 0) {
			if (success) {
				version = 1;
			} else {
				version = 0;
			}
		}
		out.write(source);
		out.write(version);
	}
}
