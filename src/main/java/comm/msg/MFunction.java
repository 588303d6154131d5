package comm.msg;

import doc.Globals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * This class provides the structure for sending and receiving
 * functions to/from the server applications.
 *
 * MFunction represents a "function" packet being sent or received by the
 * socket.
 * 
 * Len                      4   Overall length of data
 * Fun                      1   Function code
 * Filler                   3   Just for padding to be word aligned.
 */
public class MFunction extends Message {
   public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MFunction.java,v 1.1.2.5 2013/08/16 18:49:49 devuser Exp $";

   /**
    * Packet type code for a function message.
    */
   public final static byte type = 4;
   public int len;
   public byte command;

   public MFunction(int len, byte command) {
      this.len = len;
      this.command = command;
   }

   public int length() {
      return 5;
   }

   boolean ready = false;

   public void read(DataInputStream in, Socket socket) throws IOException {
      // The wait for the length word is limited by the busyRepaintTimer option. A timeout returns
      // command -1 with ready still false, so the next call reads the length again.
      socket.setSoTimeout(Globals.getOptionValueInteger("busyRepaintTimer"));

      /*
       * A read timeout leaves the socket valid; it is reported to the caller
       * as command -1.
       */
      while (!ready) {
         try {
            len = in.readInt();
            ready = true;
         }
         catch (Exception ex) {
            if (ex instanceof SocketTimeoutException) {
               command = -1;
               return;
            }

            System.err.println("MFunction.read() Exception: ex=" + ex);
            // Any failure other than a timeout ends the process.
            System.exit(0); // Try to stop
         }
      }

      // The timeout is cleared before the rest of the header, so the command and filler bytes are
      // read with no time limit.
      socket.setSoTimeout(0);
      command = in.readByte(); // Read the command
      // These are three filler bytes. Their values are ignored and they are not checked for end of
      // stream.
      in.read(); // Read the unused words as bytes.
      in.read();
      in.read();
   }

   public MFunction() {
      this.len = 0;
      this.command = 0;
   }

   public void write(DataOutputStream out) throws IOException {
      // Writes the 8-byte header: 4-byte length, 1-byte command, then three zero bytes of padding.
      out.writeInt(len);
      out.writeByte(command);
      out.write(0);
      out.write(0);
      out.write(0);
   }
} // End class
