/*
 * Sends a drop event at a screen position: the 1-based position, a parent type, four
 * length-prefixed strings describing the dropped item, its size and a counted list of key/value
 * properties. Every string goes through streamBytes, which cuts it to a per-field character limit
 * before encoding.
 */
package comm.msg;

import doc.AppxToolkit;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MDragAndDrop extends Message {
   public final static byte type = (byte) 92;
   private int row, col;
   private int parentType;
   private String path;
   private String name;
   private String ext;
   private String mtype;
   private int size;
   /**
    * Limits are in characters and are applied before encoding, so the encoded byte count can
    * differ.
    */
   private static final int PATH_MAX = 512;
   private static final int NAME_MAX = 256;
   private static final int EXT_MAX = 16;
   private static final int TYPE_MAX = 64;
   private static final int PROP_KEY_LEN = 32;
   private static final int PROP_VAL_LEN = 256;
   private HashMap<String,String> props = new HashMap<String,String>();

   public MDragAndDrop( int row, int col, int prntType, String path, String name, String ext, String mtype, int size, HashMap<String,String> props ) {
      this.row = row;
      this.col = col;
      this.path = path;
      this.name = name;
      this.ext = ext;
      this.mtype = mtype;
      this.size = size;
      this.props = props;
      parentType = prntType;
   }

   public int length() {
      return 8;
   }

   public void write(DataOutputStream stream) throws IOException {
      // Position goes out 1-based, e.g. column 0 is sent as 1.
      stream.writeInt(row+1);
      stream.writeInt(col+1);
      stream.writeInt(parentType);
      streamBytes( stream, path, PATH_MAX );
      streamBytes( stream, name, NAME_MAX );
      streamBytes( stream, ext, EXT_MAX );
      streamBytes( stream, mtype, TYPE_MAX );
      stream.writeInt(size);
      // Pairs follow the count in HashMap iteration order, which is unspecified; a null map sends
      // a count of 0.
      if ( props != null ) {
         stream.writeShort((short)props.size());
         Iterator iter = props.entrySet().iterator();
         while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            streamBytes( stream, entry.getKey().toString(), PROP_KEY_LEN );
            streamBytes( stream, entry.getValue().toString(), PROP_VAL_LEN );
         }
      } else {
         stream.writeShort(0);
      }
   }

   private void streamBytes(DataOutputStream stream, String value, int max) throws IOException {
      // Example: a 300-character name is cut to its first 256 characters.
      value = value.substring(0,Math.min(value.length(),max));
      byte[] bytes = AppxToolkit.stringToBytes(value,4);
      // The short prefix always carries the encoded length, but the bytes themselves are written
      // only for a non-empty string.
      stream.writeShort((short)bytes.length);
      if ( value.length() > 0 ) {
         stream.write(bytes);
      }
   }

}
