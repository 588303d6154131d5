/*
 * Wraps one array of bytes, shorts or ints as a block that is compressed when written and read
 * back and uncompressed on the receiving side. The wire form is a signed 16-bit byte count
 * followed by the compressed payload. A block is built from one kind of array for sending; an
 * instance built with no data is used only to call one of the read methods, whose choice must
 * match the element type the peer wrote. Each read method stores the count it consumed so that
 * length() can report it afterwards.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MDataBlock extends Message {
   public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MDataBlock.java,v 1.1.2.2 2006/07/21 17:05:36 devuser Exp $";
   private byte[] byteData;
   private short[] shortData;
   private int[] intData;

   /**
    * Holds the byte count from the most recent read, or from the last write of byte data; writing
    * short or int data leaves it unchanged.
    */
   private int compressedLength;
   private boolean isAlreadyCompressed = false;

   public MDataBlock(byte[] data) {
      this.byteData = data;
   }

   public MDataBlock(byte[] data, boolean alreadyCompressed) {
      this.isAlreadyCompressed = alreadyCompressed;
      this.byteData = data;
   }

   public MDataBlock(int[] data) {
      this.intData = data;
   }

   public int length() {
      return compressedLength;
   }

   public byte[] readBytes(DataInputStream stream) throws IOException {
      // The count is in bytes whatever the element type, so the read methods divide it by the
      // element size.
      compressedLength = stream.readShort();
      byte[] b = new byte[compressedLength];
      stream.readFully(b);
      b = Compressor.uncompress(b);
      return b;
   }

   public int[] readInts(DataInputStream stream) throws IOException {
      compressedLength = stream.readShort();
      // Converts the byte count to a number of ints, e.g. a header of 40 gives 10 readInt calls;
      // any remainder bytes are not consumed.
      int[] b = new int[compressedLength / 4];
      for (int i = 0; i < (compressedLength / 4); i++)
         b[i] = stream.readInt();
      b = Compressor.uncompress(b);
      return b;
   }

   public short[] readShorts(DataInputStream stream) throws IOException {
      compressedLength = stream.readShort();
      short[] b = new short[compressedLength / 2];
      for (int i = 0; i < (compressedLength / 2); i++)
         b[i] = stream.readShort();
      b = Compressor.uncompress(b);
      return b;
   }

   public int[] readShortsToInts(DataInputStream stream) throws IOException {
      compressedLength = stream.readShort();
      // Each 16-bit value read is sign-extended into an int before the int array is uncompressed.
      int[] b = new int[compressedLength / 2];
      for (int i = 0; i < (compressedLength / 2); i++)
         b[i] = stream.readShort();
      b = Compressor.uncompress(b);
      return b;
   }

   public MDataBlock(short[] data) {
      this.shortData = data;
   }

   public MDataBlock() {
   }

   public void write(DataOutputStream stream) throws IOException {
      if (byteData != null) {
         byte[] b;
         if (isAlreadyCompressed) {
            b = byteData;
         } else {
            b = Compressor.compress(byteData);
         }
         // Records the compressed size as both the header and the value length() will return.
         stream.writeShort(compressedLength = b.length);
         stream.write(b);
      } else if (shortData != null) {
         short[] b = Compressor.compress(shortData);
         // Header is the source element count times 2, and exactly that many shorts from the
         // compressed array are sent.
         stream.writeShort(shortData.length * 2);
         for (int i = 0; i < shortData.length; i++)
            stream.writeShort(b[i]);
      } else if (intData != null) {
         int[] b = Compressor.compress(intData);
         stream.writeShort(intData.length * 4);
         for (int i = 0; i < intData.length; i++)
            stream.writeInt(b[i]);
      } else
         stream.writeShort(0);
   }
}
