/*
 * Sends a fixed five-byte request describing a rectangle, as row, column, height, width and an
 * operation code, one byte each.
 */
package comm.msg;

import java.io.IOException;
import java.io.OutputStream;

public class MDeferEdit extends Message {
   public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MDeferEdit.java,v 1.1.2.1 2003/02/21 18:43:53 devuser Exp $";
   public final static byte type = 54;
   private byte row, col, height, width, op;

   public MDeferEdit(int row, int col, int height, int width, int op) {
      // Row and column are converted to 1-based on the wire, e.g. row 0 goes out as 1; each value
      // keeps only its low 8 bits.
      this.row = (byte) (row + 1);
      this.col = (byte) (col + 1);
      this.height = (byte) (height);
      this.width = (byte) (width);
      this.op = (byte) (op);
   }

   public int length() {
      return 5;
   }

   public void write(OutputStream stream) throws IOException {
      stream.write(row);
      stream.write(col);
      stream.write(height);
      stream.write(width);
      stream.write(op);
   }

}
