package comm.msg;

import doc.AppxToolkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Object block: a prototype string with its argument count and handle.
 */

public class MObjBlock extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MObjBlock.java,v 1.1.2.3 2011/12/10 19:29:55 devuser Exp $";

	static final public byte type = 44;

	private short protoLen;
	private byte argCount;
	private byte handle;
	private byte[] proto;

	/**
	 * Returns number of arguments in prototype.
	 * 
	 * @return int
	 */
	public int getArgCount() {
		return argCount;
	}

	/**
	 * Parse the class name from the prototype: the text before the first '('.
	 * 
	 * @return String
	 */
	public String getClassName() {
		if (proto == null) {
			return null;
		}
		// Array.getLength gives the same value as proto.length.
		int length = Array.getLength(proto);
		int len = 0;
		// If there is no '(', the scan runs to the end and the whole prototype is returned.
		while (len < length && proto[len] != '(') {
			len++;
		}
		return AppxToolkit.byteToString(proto, 0, len, 1);
	}

	/**
	 * Returns the object handle.
	 * 
	 * @return int
	 */
	public int getHandle() {
		return handle;
	}

	/**
	 * Parse the method name from the prototype: the text between the first
	 * space and the first '('.
	 * 
	 * @return String
	 */
	public String getMethodName() {
		if (proto == null) {
			return null;
		}
		int length = Array.getLength(proto);
		int start = 0;
		int end = 0;
		// For the prototype "Foo bar(x)", start stops at 3 (the space) and end stops at 7 (the
		// '('). That yields 3 bytes from offset 4, "bar". The same prototype gives "Foo" as the
		// return class and "Foo bar" as the class name.
		while (start < length && proto[start] != ' ') {
			start++;
		}
		while (end < length && proto[end] != '(') {
			end++;
		}
		return AppxToolkit.byteToString(proto, start + 1, end - start - 1, 1);
	}

	/**
	 * Parse the return class name from the prototype: the text before the
	 * first space.
	 * 
	 * @return String
	 */
	public String getReturnClassName() {
		if (proto == null) {
			return null;
		}
		int length = Array.getLength(proto);
		int len = 0;
		while (len < length && proto[len] != ' ') {
			len++;
		}
		return AppxToolkit.byteToString(proto, 0, len, 1);
	}

	/**
	 * Empty object block.
	 */
	public MObjBlock() {
	}

	/**
	 * Sets handle but leaves the prototype null and the lengths zero.
	 * 
	 * @param index
	 *            int
	 */
	public MObjBlock(int index) {
		// The handle is narrowed to one byte, and proto stays null until read.
		handle = (byte) index;
		protoLen = 0;
		argCount = 0;
	}

	/**
	 * Message length.
	 * 
	 * @return int
	 */
	public int length() {
		// The 4 header bytes are a 2-byte length, a 1-byte argument count and a 1-byte handle.
		return 4 + protoLen;
	}

	/**
	 * Reads the object prototype, arguments and object count.
	 * 
	 * @param in
	 *            DataInputStream
	 * @throws IOException
	 */
	public void read(DataInputStream in) throws IOException {
		// The length is a signed short; a negative value makes the array allocation throw.
		protoLen = in.readShort();
		argCount = in.readByte();
		handle = in.readByte();
		proto = new byte[protoLen];
		in.readFully(proto);
	}

	/**
	 * Returns object set suitable for diagnostic use.
	 * 
	 * @return String
	 */
	public String toString() {
		return new String("MObjBlock protoLen=" + protoLen + ", Prototype="
				+ AppxToolkit.byteToString(proto, 1) + ", argCount=" + argCount
				+ ", handle=" + handle);
	}

	/**
	 * Writes the object prototype, arguments and object count.
	 * 
	 * @param out
	 *            DataOutputStream
	 * @throws IOException
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeShort(protoLen);
		out.writeByte(argCount);
		out.writeByte(handle);
		// The guard keeps a block built with MObjBlock(int), whose proto is null and protoLen 0,
		// from writing a null array.
		if (protoLen > 0) {
			out.write(proto);
		}
	}
}
