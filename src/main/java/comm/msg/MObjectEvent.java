package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * For returning error codes for declares and operations.
 */

public class MObjectEvent extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MObjectEvent.java,v 1.1.2.1 2005/09/23 13:07:28 devuser Exp $";

	static final public byte type = 48;

	/**
	 * These codes are sent in the error field; ERROR_NONE is the default.
	 */
	static final public byte ERROR_NONE = 0x00;

	static final public byte ERROR_PROTOTYPE_NOT_SENT = 0x01;

	static final public byte ERROR_WRONG_NUMBER_OF_ARGUMENTS_SENT = 0x02;

	static final public byte ERROR_CLASS_NOT_FOUND = 0x03;

	static final public byte ERROR_CONSTRUCTOR_NOT_FOUND = 0x04;

	/**
	 * Returns length of message.
	 * 
	 * @return int
	 */
	public int length() {
		// 8 bytes: two 4-byte ints.
		return 8;
	}

	/**
	 * Nothing is read for this message.
	 * 
	 * @param in
	 *            DataInputStream
	 */
	public void read(DataInputStream in) {
	}

	/**
	 * Sets the error data field.
	 * 
	 * @param error_code
	 *            int
	 */
	public void setError(int error_code) {
		error = error_code;
	}

	/**
	 * Sets the handle associated with the object.
	 * 
	 * @param return_handle
	 *            int
	 */
	public void setHandle(int return_handle) {
		handle = return_handle;
	}

	/**
	 * Both fields start at zero, so an event that was never set reports handle 0 with ERROR_NONE.
	 */
	private int error = 0;

	private int handle = 0;

	/**
	 * Writes the handle and error data fields.
	 * 
	 * @param out
	 *            DataOutputStream
	 * @throws IOException
	 */
	public void write(DataOutputStream out) throws IOException {
		// The handle is written before the error code.
		out.writeInt(handle);
		out.writeInt(error);
	}
}
