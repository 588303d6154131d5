package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message carrying the error code of an invoke request.
 */

public class MInvokeReturn extends Message {
   public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MInvokeReturn.java,v 1.1.2.1 2005/09/23 13:07:28 devuser Exp $";

   /**
    * Message type code 47 identifies this message kind among the other Message types.
    */
   public final static byte type = 47;

   /**
    * Error codes 0 to 4 are stored in error; ERROR_NONE (0) means the invoke succeeded.
    */
   public final static byte ERROR_NONE = 0;
   public final static byte ERROR_PROTOTYPE_NOT_SENT = 1;
   public final static byte ERROR_WRONG_NUMBER_OF_ARGUMENTS_SENT = 2;
   public final static byte ERROR_OBJECT_NOT_FOUND = 3;
   public final static byte ERROR_METHOD_NOT_FOUND = 4;

   private int error;

   public MInvokeReturn(int error_code) {
      this.error = error_code;
   }

   public int length() {
      return 8;
   }

   /**
    * The argument is ignored, so error keeps its field default of 0.
    */
   public MInvokeReturn(Object obj) {
   }

   /**
    * Reads nothing from the stream, so error keeps whatever value it already held.
    */
   public void read(DataInputStream in) {
   }

   public void setError(int error_code) {
      this.error = error_code;
   }

   public int getError() {
      return error;
   }

   public MInvokeReturn() {
      this.error = 0;
   }

   /**
    * Sends the code as one 4-byte big-endian int, e.g. ERROR_METHOD_NOT_FOUND becomes bytes 00 00
    * 00 04.
    */
   public void write(DataOutputStream out) throws IOException {
      out.writeInt(error);
   }
}
