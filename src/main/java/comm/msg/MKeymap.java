package comm.msg;

import doc.AppxToolkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Read a key map message from JOE.
 * 
 * Physical format of a Key Map Packet
 * 
 * LEN bytes 4 Total bytes for the packet, includes the type and length.
 * 
 * TYPE @19 bytes 1 Data type marker for a key map message
 * 
 * MAPID bytes 10 ID of the keymap.
 * 
 * BLKCOUNT short 2 Count of data blocks. BLKDATA bytes var Data
 * contained in the key map.
 */

public class MKeymap extends MDataBlock {
   public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MKeymap.java,v 1.1.2.3 2011/12/10 19:29:55 devuser Exp $";

   public final static byte type = 19;

   /**
    * ID of the key map
    */
   public String id;

   public MKeymap(int size) {
      super();
   }

   public int length() {
      // The base length plus the 10-byte map id and the 2-byte block count.
      return super.length() + 10 + /* id */
      2; /* block count */
   }

   public void read(DataInputStream in) throws IOException {
      /*
       * Read the id and block count
       */
      byte buf[] = new byte[10];

      // The id is always exactly 10 bytes. A short stream throws EOFException.
      in.readFully(buf); // Get the id
      id = AppxToolkit.byteToString(buf, 1);
      // Block data follows only for a positive count. With zero or a negative count nothing more
      // is read.
      short blkCount = in.readShort(); // Get block count;
      if (blkCount > 0) /* Is there data? */
      readBytes(in);
   }

   public MKeymap() {
   }

   public void write(DataOutputStream out) {
   }
} // End class
