/*
 * Carries one typed value on a stream as a four-byte type code, a four-byte length, and then the
 * value encoded according to the type. read rebuilds the value as a boxed object, a trimmed String
 * or a Date. write casts dataObject back to the class that dataType selects, so the two fields
 * must agree before writing. setDataObject sets all three fields at once and always marks the
 * value as a string.
 */
package comm.msg;

import doc.AppxToolkit;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MArgBlock extends Message {
    public static final String what_str =
		"@(#)Appx $Header: /src/cvs/joe/comm/msg/MArgBlock.java,v 1.1.2.3 2011/12/10 19:29:55 devuser Exp $";

    private int dataType;
    private int dataLength;
    private Object dataObject;

	public static final int BOOLEAN = 0x01;
	public static final int BYTE = 0x02;
	public static final int CHAR = 0x03;
	public static final int DOUBLE = 0x04;
	public static final int FLOAT = 0x05;
	public static final int INT = 0x06;
	public static final int LONG = 0x07;
	public static final int SHORT = 0x08;
	public static final int UNSIGNED_BYTE = 0x09;
	public static final int UNSIGNED_SHORT = 0x0A;
	public static final int STRING = 0x0B;
	public static final int DATE = 0x0C;

    public int getDataLength() {
		return dataLength;
	}

    public Object getDataObject() {
		return dataObject;
	}

    public int getDataType() {
		return dataType;
	}

    public int length () {
        return 33;
    }

    /**
     * Read this message from a DataInputStream
     */
    public void read (DataInputStream in) throws IOException {
        // The length is read for every type, but only the STRING and DATE cases use it to size
        // what they read.
        dataType = in.readInt();
        dataLength = in.readInt();

		// A type code with no case leaves dataObject unchanged and reads nothing after the two
		// ints.
		switch (dataType) {
			case BOOLEAN:
				dataObject = new Boolean(in.readBoolean());
				break;

			case BYTE:
				dataObject = new Byte(in.readByte());
				break;

			case CHAR:
				dataObject = new Character(in.readChar());
				break;

			case DOUBLE:
				dataObject = new Double(in.readDouble());
				break;

			case FLOAT:
				dataObject = new Float(in.readFloat());
				break;

			case INT:
				dataObject = new Integer(in.readInt());
				break;

			case LONG:
				dataObject = new Long(in.readLong());
				break;

			case SHORT:
				dataObject = new Short(in.readShort());
				break;

			case UNSIGNED_BYTE:
				// Unsigned kinds are widened into Integer so they keep their full range of 0 to
				// 255 or 0 to 65535.
				dataObject = new Integer(in.readUnsignedByte());
				break;

			case UNSIGNED_SHORT:
				dataObject = new Integer(in.readUnsignedShort());
				break;

			case STRING:
				int i;

				byte[] tmp = readBytes(in, dataLength);

				// remove trailing spaces
				for (i = dataLength; i > 0 && tmp[i-1] == ' '; i--);

				// Example: length 5 with bytes A, B and three spaces stops the trim at i = 2, so
				// only "AB" is converted. An all-space field gives an empty string.
				dataObject = AppxToolkit.byteToString(tmp, 0, i, 1);
				break;

		    case DATE:
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmssSS");

			    byte[] tmpDate = readBytes(in, dataLength);

			    String tmpString = AppxToolkit.byteToString(tmpDate, 1);

	   			// parse with a ParsePosition returns null instead of throwing when the text does
	   			// not match the pattern from its start.
	   			dataObject = formatter.parse (tmpString, new ParsePosition(0));
				break;
		}
    }


    public MArgBlock() {
	}

    /**
     * Reads exactly len bytes in chunks of at most 8192, so memory grows only as data arrives
     * rather than from the declared length. A negative length is rejected, and a short stream ends
     * in EOFException from readFully.
     */
    private static byte[] readBytes(DataInputStream in, int len) throws IOException {
        if (len < 0)
            throw new IOException("invalid data length: " + len);
        byte[] chunk = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    public void setDataLength(int len) {
		dataLength = len;
	}

    /**
     * Accepts only a String, since any other type fails the cast. It sets the type to STRING and
     * the length to the character count.
     */
    public void setDataObject(Object obj) {
		dataObject = obj;
		dataType = STRING;
		dataLength = ((String)obj).length();
	}

    public void setDataType(int type) {
		dataType = type;
	}

    public String toString () {
        return new StringBuilder().append("MApp[")
 		.append(getDataType()) // type
		 .append (",")
		 .append(getDataLength()) // length
		 .append (",")
		 .append (getDataObject()) // data
		 .append ("]").toString();
	}

    /**
     * Write this message onto a DataOutputStream
     */
    public void write (DataOutputStream out) throws IOException {
        out.writeInt (dataType);
        out.writeInt (dataLength);

		switch (dataType) {
			case BOOLEAN:
  			    out.writeBoolean (((Boolean)dataObject).booleanValue());
				break;

			case BYTE:
			    out.writeByte (((Byte)dataObject).byteValue());
				break;

			case CHAR:
			    out.writeChar (((Character)dataObject).charValue());
				break;

			case DOUBLE:
			    out.writeDouble (((Double)dataObject).doubleValue());
				break;

			case FLOAT:
			    out.writeFloat (((Float)dataObject).floatValue());
				break;

			case INT:
			    out.writeInt (((Integer)dataObject).intValue());
				break;

			case LONG:
			    out.writeLong (((Long)dataObject).longValue());
				break;

			case SHORT:
			    out.writeShort (((Short)dataObject).shortValue());
				break;

			case UNSIGNED_BYTE:
  			    out.writeInt (((Integer)dataObject).intValue());
				break;

			case UNSIGNED_SHORT:
  			    out.writeInt (((Integer)dataObject).intValue());
				break;

			case STRING:
				// writeBytes sends one byte per character, its low eight bits, so the byte count
				// equals the stored character count.
				out.writeBytes((String)dataObject);
				break;

			case DATE:
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmssSS");

				String tmpString = formatter.format ((Date) dataObject);

				// The date goes into a fixed sixteen-byte field with space as the fill byte. If
				// the text does not fit, the error is printed and the buffer is written anyway.
				byte[] tmpDate = new byte[16];

				try {	
					AppxToolkit.stringToByteCopy (tmpString, tmpDate, (byte)0x20);
				} catch (IndexOutOfBoundsException e) {
					System.err.println ("date string too long, exception="+e);
				}

				out.write(tmpDate);
				break;
		}
    }
}
