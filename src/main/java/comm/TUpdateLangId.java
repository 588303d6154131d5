package comm;

import doc.AppxToolkit;

import java.io.IOException;

/**
 * <p>
 *
 * Carries the language id and the yes and no characters in upper and lower
 * case.
 *
 */
public class TUpdateLangId
    extends Transaction {
  public final static String what_str =
      "@(#)Appx $Header: /src/cvs/joe/comm/TUpdateLangId.java,v 1.1.2.5 2011/12/10 19:29:55 jdoe Exp $";
  public final static byte type = 'J';
  /**
   * Instance Variables
   */
  public String langId;
  public byte lcsYes;
  public byte lcsNo;
  public byte ucsYes;
  public byte ucsNo;

// BEGIN TUpdateLangId() ---Constructor
  /**
   * Support for a yes and no value based on upper and lower case
   *
   * @param id String for the language identification
   * @param uYes - upper case char for yes
   * @param lYes - lower case char for yes
   * @param uNo - upper case char for no
   * @param lNo - lower case char for no
   */
  public TUpdateLangId(String id, char uYes, char lYes, char uNo,
                       char lNo) {
    this();
    langId = id;
    // Only the low 8 bits of each char are kept, so chars above 0xFF lose their high bits.
    lcsYes = (byte) lYes;
    lcsNo = (byte) lNo;
    ucsYes = (byte) uYes;
    ucsNo = (byte) uNo;
  } // END TUpdateLangId

// BEGIN start()
  /**
   * Executes this Transaction
   *
   * @throws java.io.IOException for connections error
   */
  public void start()
      throws IOException {
    // Wire layout: a 3-byte language id, then lower yes, lower no, upper yes, upper no. This
    // differs from the constructor's parameter order.
    byte[] lang = new byte[3];
    in.readFully(lang);
    lcsYes = in.readByte();
    lcsNo = in.readByte();
    ucsYes = in.readByte();
    ucsNo = in.readByte();
    langId = AppxToolkit.byteToString(lang, 1);
    // An id that trims to empty becomes null, so callers only need to test for null.
    if (langId != null) {
      langId = langId.trim();
      if ( (langId != null) && (langId.length() == 0)) {
        langId = null;
      }
    }
  } // END start()

// BEGIN toString()
  /**
   * Overrides the standard toString()
   *
   * @return simple String of this object
   */
  public String toString() {
    return "LlangID=" + langId + ", " + "yes=" + (char) ucsYes + "," +
        (char) lcsYes + ", " + "No=" + (char) ucsNo + "," +
        (char) lcsNo;
  } // END toString()

// BEGIN TUpdateLangId() ---Constructor
  public TUpdateLangId() {
    super();
  } // END TUpdateLangId

}
