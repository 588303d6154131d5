/*
 * Holds a fixed 53-byte record: a 22-byte field name, a 30-byte description and one type byte.
 * read() and write() use the same order and sizes, so a record that is read and then written back
 * is unchanged. The text getters decode the raw arrays each time they are called.
 */
package comm.msg;

import doc.AppxToolkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MField extends Message {
   public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MField.java,v 1.1.2.3 2011/12/10 19:29:55 devuser Exp $";
   public byte[] fname = new byte[22];
   public byte[] desc = new byte[30];
   public byte type;

   public MField() {
   }

   public String getDesc() {
      // Decoding is repeated on every call, so changes to the public array show up in the next
      // result.
      return AppxToolkit.byteToString(desc, 1);
   }

   public String getFieldname() {
      return AppxToolkit.byteToString(fname, 1);
   }

   public int getType() {
      // The byte is sign-extended, so wire values above 127 come back negative.
      return type;
   }

   public int length() {
      return 53;
   }

   public void read(DataInputStream stream) throws IOException {
      stream.readFully(fname);
      stream.readFully(desc);
      type = stream.readByte();
   }

   public String toString() {
      return "MField[" + getFieldname() + "," + getDesc() + ", " + getType()
            + "]";
   }

   public void write(DataOutputStream stream) throws IOException {
      stream.write(fname);
      stream.write(desc);
      stream.write(type);
   }
}
