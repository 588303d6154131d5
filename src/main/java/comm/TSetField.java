package comm;

import doc.AppxToolkit;

import java.io.IOException;

/**
 * <p>
 *
 * Used by Joe to set the field value to the passed value. It is sent from the
 * server to the client
 *
 */
public class TSetField
    extends Transaction {

  public final static String what_str =
      "@(#)Appx $Header: /src/cvs/joe/comm/TSetField.java,v 1.1.2.4 2011/12/10 19:29:55 jdoe Exp $";
  public final static byte type = 'U';
  /**
   * Row of the field
   */
  private byte row = 0;
  /**
   * Column of the field
   */
  private byte col = 0;
  /**
   * Length of the field being passed
   */
  private short len = 0;
  /**
   * Data containing the value to be used
   */
  private byte[] data = null;

  /**
   *
   * @return int Column of the field
   */
  public int getCol() {
    // Row and column are signed bytes, so values above 127 come back negative.
    return col;
  }

  /**
   *
   * @return int Row of the field
   */
  public int getRow() {
    return row;
  }

  /**
   *
   * @return String value of the field
   */
  public String getValue() {
    if (data == null) {
      return null;
    }
    return AppxToolkit.byteToString(data, 4);
  }

  /**
   *
   * @return int Value for the length of the data from the field
   */
  public int length() {
    return len;
  }

// BEGIN start()
  /**
   * Executes this Transaction
   *
   * @throws java.io.IOException - Stream input read error
   */
  public void start() throws IOException {
    // Wire layout: a row byte, a column byte, a signed short length, then that many value bytes.
    row = in.readByte();
    col = in.readByte();
    len = in.readShort();
    // A zero length leaves data null, so getValue() returns null rather than an empty string.
    if (len == 0) {
      data = null;
    }
    else {
      data = new byte[len];
      in.readFully(data);
    }
  } // END start()

} // END TSetField class
