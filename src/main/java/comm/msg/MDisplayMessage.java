/*
 * Decodes a message carrying a group number, a severity and optional text; it is only received, so
 * writing sends nothing.
 */
package comm.msg;

import doc.AppxToolkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MDisplayMessage extends Message {
   public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/Attic/MDisplayMessage.java,v 1.1.2.1 2012/05/14 20:39:10 devuser Exp $";
   public int group;
   public short severity, txt_len;
   public String txt;
   
   public MDisplayMessage() {
   }
   
   /**
    * Counts only the header: 4 bytes of group plus 2 of severity plus 2 of text length.
    */
   public int length()   { return 8; }
   
   public void read(DataInputStream stream) throws IOException {
      group = stream.readInt();
      severity = stream.readShort();
      txt_len = stream.readShort();
      // A zero or negative length leaves txt null and reads no text bytes.
      if(txt_len > 0) {
         byte[] data = new byte[txt_len];
         stream.readFully(data);
         txt = AppxToolkit.byteToString(data, 1);
      } else {
         txt = null;
      }
   }

   public String toString() {
      return "MDisplayMessage[ group=" + group + ", severity=" + severity + ", txt_len=" + txt_len + ", text=" + txt + "]";
   }

   public void write(DataOutputStream stream) throws IOException {}

}
