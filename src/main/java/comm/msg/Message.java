package comm.msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract parent class used to construct a message component of a comm packet.
 * <P>
 * Contains read and write methods that subclasses may override.
 */
public abstract class Message {

	/**
	 * The empty read and write bodies let a message type override only one direction. A subclass
	 * method taking DataInputStream or DataOutputStream is an overload, so a call through a
	 * Message reference with an InputStream or OutputStream argument reaches these empty bodies.
	 */
	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/Message.java,v 1.1.2.1 2005/09/23 13:07:28 devuser Exp $";

	/**
	 * Each subclass returns its own byte count, either fixed or dependent on its data.
	 */
	public abstract int length();

	/**
	 * Reads message data when constructing messages.
	 * 
	 * @param in
	 *            InputStream
	 * @throws IOException
	 */
	public void read(InputStream in) throws IOException {
	}

	/**
	 * Writes message data when constructing messages.
	 * 
	 * @param out
	 *            OutputStream
	 * @throws IOException
	 */
	public void write(OutputStream out) throws IOException {
	}
}
