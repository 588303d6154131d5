package comm.msg;

import debug.AppxDebug;

import doc.AppxToolkit;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * This class provides for reading field definition and data elements.
 *
 * The field physical layout from Host Applications:
 *    Row                           1
 *    Column                        1
 *    Field Row Size                1
 *    Field Column Size             1
 *    Justification                 1
 *    Max Input Length High         1
 *    Max Input Length Low          1
 *    Nullfill OK                   1
 *    Field Type                    1   (see the ELEM_ constants)
 *    Special Flags                 1
 *    Field Data Length             2
 *    Field Data                    var
 */

public class MFld extends Message {
   public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MFld.java,v 1.2.2.13 2013/06/07 20:38:17 devuser Exp $";

   /**
    * JOE Field representation "type" Element types
    */
   /**
    * Invalid or no element type represented by the Field
    */
   public final static int ELEM_NONE = 0;

   /**
    * A continguous element of all alpha numeric characters
    */
   public final static int ELEM_ALP_CONTIG = 1;

   /**
    * A non-continguous element of all alpha numeric characters
    */
   public final static int ELEM_ALP_NON_CONTIG = 2;

   /**
    * A date element that is alpha numeric
    */
   public final static int ELEM_ALP_JUL_DATE = 3;
   public final static int ELEM_ALP_GREG_DATE = 4;

   /**
    * A binary integer element.
    */
   public final static int ELEM_BIN = 5;

   /**
    * A binary date element
    */
   public final static int ELEM_BIN_JUL_DATE = 6;
   public final static int ELEM_BIN_GREG_DATE = 7;

   /**
    * A packed decimal fixed point integer element.
    */
   public final static int ELEM_PD_FIX = 8;

   /**
    * A PD date element
    */
   public final static int ELEM_PD_JUL_DATE = 9;
   public final static int ELEM_PD_GREG_DATE = 10;

   /**
    * A logical field element.
    */
   public final static int ELEM_LOG = 11;

   /**
    * A packed decimal variable point.
    */
   public final static int ELEM_PD_VAR = 12;

   /**
    * A substr element, handled like the continguous alpha field.
    */
   public final static int ELEM_ALP_SUBSTR = 13;

   /**
    * A compressed enum element, handled like the continguous alpha field.
    */
   public final static int ELEM_ALP_CMPRS = 14;

   /**
    * A universal date element.
    */
   public final static int ELEM_UNIVERSAL_DATE = 15;

   /**
    * JOE Field "special" flags
    */
   public final static byte FLD_SPEC_NONE = 0x00;
   /**
    * Special flag bits. Bits 0x01, 0x02, 0x04, 0x08 and 0x40 are single flags. Bits 0x30 together
    * form a two-bit encoding field, so UCODE32 equals the FLD_SPEC_ENCODING mask itself.
    */
   public final static byte FLD_SPEC_PICTURE = 0x01;
   public final static byte FLD_SPEC_TOKEN = 0x02;
   public final static byte FLD_SPEC_REQ_VAL = 0x04;
   public final static byte FLD_SPEC_STAT_MSG = 0x08;
   public final static byte FLD_SPEC_ENCODING = 0x30;
   public final static byte FLD_SPEC_ENCODING_RAW = 0x10;
   public final static byte FLD_SPEC_ENCODING_NATIONAL = 0x20;
   public final static byte FLD_SPEC_ENCODING_UCODE32 = 0x30;
   public final static byte FLD_SPEC_DLU_TABOUT = 0x40;

   /**
    * Screen location of the field. The row and column are starting points
    * for the field. Widget size is rows X cols. (base 0)
    */
   private int row, col;

   /**
    * Field widget size in screen cells.
    */
   private int rows, cols;

   /**
    * Field data type definition (see above)
    */
   private byte type;

   /**
    * JOE field representation justification. Negative values read from the
    * stream are treated as 0.
    */
   private byte just;

   /**
    * FldHi and FldLo are used in conjunction as a short 2 byte unsigned value.
    * FldHi is the 8-15 bit and FldLo is the 0-7 bit.
    */
   private byte hi, lo;

   /**
    * Null fill flag of the field; non-zero means null fill is allowed.
    */
   private byte nullOk;

   /**
    * Special handling flags of the field data. Defined elsewhere in this
    * file, the special flags can identify a Picture or Token field, they can
    * indicate encodings of Raw, National, or UCODE32, and they contain an
    * indication of statistics handling.
    * 
    * For all purposes, the integral representation of "special" is used.
    */
   private byte special;

   /**
    * Paired with the field data member, this length value is moved from a host
    * field definition packet.
    */
   private short dataLen;

   /**
    * This buffer represents data as it is moved from the Host field definition
    * packet.
    */
   private byte[] data;

   /**
    * Extensions to the basic field page header information. The cache, widget
    * and encoding types provide additional descriptive information for a field
    * on a page.
    */
   private JComponent guiField;
   /**
    * Stays FIELD_TYPE_NONE when read() meets an element type that its switch does not list.
    */
   private int fieldType = 0;
   private long attr;
   private MWidget widgetData = null;
   private byte[] rawDate;
   private short maxLen = 0;
   /**
    * Starts true and is cleared only by read(), for alpha element types that carry
    * FLD_SPEC_REQ_VAL.
    */
   private boolean req_val = true;
   private int encoding = 0;
   /**
    * These array sizes (8, 8, 3, 2) match the byte counts read from a token field's cache block.
    * getCacheName() copies exactly these lengths.
    */
   private byte[] cacheId = new byte[8];
   private byte[] cacheSig = new byte[8];
   private short group = 0;
   private byte[] ap = new byte[3];
   private byte[] ver = new byte[2];
   private boolean readFldWidgets = false;
   private int originalRow = 0;
   /**
    * Holds a value of at least 1 when set through setOriginalCol().
    */
   public int originalCol = 0;

   /**
    * Magic numbers for justification
    */
   public static final int AFMT_JUST_NOT = 0x01;
   public static final int AFMT_JUST_L = 0x02;
   public static final int AFMT_JUST_RAGGED_L = 0x04;
   public static final int AFMT_JUST_R = 0x08;
   public static final int AFMT_JUST_CENTER = 0x10;
   public static final int AFMT_JUST_WRAP = 0x80;
   /**
    * Local type representation to be used by JOE clients to set types for
    * fields. It groups the element types into a single representation.
    */
   public static final int FIELD_TYPE_NONE = 0;
   public static final int FIELD_TYPE_ALPHA = 10;
   public static final int FIELD_TYPE_DATE = 20;
   public static final int FIELD_TYPE_NUMERIC = 30;
   public static final int FIELD_TYPE_LOGIC = 40;
   public static final int FIELD_TYPE_TEXT = 60;
   public static final int FIELD_TYPE_TOKEN = 70;

   /**
    * fldWidgets must match the host stream. When true, read() expects a widget block after the
    * field; a mismatch would misalign every later read.
    */
   public MFld(boolean fldWidgets) {
      readFldWidgets = fldWidgets;
   }

   /**
    * Returns the application program information from the field's cache
    * information.
    * 
    * @return The application id from the cache information.
    */
   public String getAp() {
      return AppxToolkit.byteToString(ap, 1);
   }

   /**
    * Returns the field's attributes.
    * 
    * @return The attributes of the field.
    */
   public long getAttributes() {
      return attr;
   }

   /**
    * Returns the string token used as a key in the text caching logic.
    * 
    * @return The cache token for a text cached field.
    */
   public String getCacheName() {
      // A zero group marks a field without cache information, so there is no cache name.
      if (group == 0) return null;

      // 13 bytes = ap (3) + ver (2) + cacheId (8), in that order.
      byte[] name = new byte[13];

      System.arraycopy(ap, 0, name, 0, 3);
      System.arraycopy(ver, 0, name, 3, 2);
      System.arraycopy(cacheId, 0, name, 5, 8);
      return AppxToolkit.byteToString(name, 1);
   }

   /**
    * Gets the dimensions of the field.
    * 
    * @return The widget dimension characteristics.
    */
   public Rectangle getCellBounds() {
      return new Rectangle(col, row, cols, rows);
   }

   /**
    * Gets the column value.
    * 
    * @return A zero based column.
    */
   public int getCol() {
      return col;
   }

   /**
    * Gets the column width of the field widget.
    * 
    * @return The column width of the field widget.
    */
   public int getCols() {
      return cols;
   }

   /**
    * Returns the length of the data field as defined by the source definition.
    * 
    * @return The defined length of the data field.
    */
   public int getDataLen() {
      return dataLen;
   }

   /**
    * Returns a string representing the data that was moved into the field.
    * 
    * @return A String object ready for use by Java
    */
   public String getData() {
      String dataString = null;

      // Returns null when no data was read. Date fields always end up here, because read() clears
      // their dataLen.
      if (dataLen > 0) {
         try {
            dataString = AppxToolkit.byteToString(data, 4);
         }
         catch (Exception e) {
            System.err.println("MFld.getData() exception=" + e);
            dataString = AppxToolkit.byteToString(data, 4);
         }
      }
      return dataString;
   }

   /**
    * Gets the high byte of the maximum input length.
    * 
    * @return The high part of the field length.
    */
   public int getDateHi() {
      // Returns the signed byte, so 0x80..0xFF come back as -128..-1. read() shows how the two
      // bytes combine.
      return hi;
   }

   /**
    * Gets the low byte of the maximum input length.
    * 
    * @return The low part of the field length.
    */
   public int getDateLow() {
      return lo;
   }

   /**
    * Returns the field type represented by this instance. The type is jsut an
    * internal polymorphism based on how and what data is represented by the
    * physical appx field.
    * 
    * @return The instance field type.
    */
   public int getFieldType() {
      return fieldType;
   }

   /**
    * Gets the <code>group</code> identifier from the cache field definition.
    * If the field is not cached this return value is zero.
    * 
    * @return The <code>group</code> identifier value.
    */
   public int getGroup() {
      return group;
   }

   /**
    * Gets the GUI component that displays this field.
    * 
    * @return An instance to a GUI component.
    */
   public JComponent getGuiField() {
      return guiField;
   }

   /**
    * Returns the subject/object identifer from the cache information.
    * 
    * @return The id value from the cache information.
    */
   public String getId() {
      return AppxToolkit.byteToString(cacheId, 1);
   }

   /**
    * Returns the justification type for the field in the form of an enumerated
    * definition.
    * 
    * @return THe fld instance justification value.
    */
   public int getJustification() {
      return just;
   }

   /**
    * Gets the <code>maxLen</code> value.
    * 
    * @return The maximum field length.
    */
   public int getMaxLen() {
      // Without an explicit maximum, the widget area is used. For example, 2 rows x 40 cols gives
      // 80.
      if (maxLen == 0) return rows * cols;
      return maxLen;
   }

   /**
    * Returns the original value of the col as read from the stream.
    * 
    * @return THe original col value before any alterations
    */
   public int getOriginalCol() {
      return originalCol;
   }

   /**
    * Returns the original value of the row as read from the stream.
    * 
    * @return THe original row value before any alterations
    */
   public int getOriginalRow() {
      return originalRow;
   }

   /**
    * Gets the value of the rawDate field.
    * 
    * @return The value of the rawDate field.
    */
   public byte[] getRawDate() {
      return rawDate;
   }

   /**
    * Gets the row value.
    * 
    * @return The row value based on zero.
    */
   public int getRow() {
      return row;
   }

   /**
    * Gets the row height of the field widget.
    * 
    * @return The row height of the field widget.
    */
   public int getRows() {
      return rows;
   }

   /**
    * Returns the signature value from the cache information.
    * 
    * @return The signature value from the cache information.
    */
   public String getSig() {
      return AppxToolkit.byteToString(cacheSig, 1);
   }

   /**
    * Returns the special flags value from the field description packet
    * received by the client.
    * 
    * @return An integral representation of the special flags parsed from a
    *         field description packet.
    */
   public int getSpecial() {
      return special;
   }

   /**
    * Returns the data type byte representation from the field description
    * packet.
    * 
    * @return The field data type value.
    */
   public int getType() {
      return type;
   }

   /**
    * Returns the version of a field from the cache information.
    * 
    * @return The value of the version <code>ver</code> field value
    */
   public String getVer() {
      return AppxToolkit.byteToString(ver, 1);
   }

   public MWidget getWidgetData() {
      return widgetData;
   }

   /**
    * Gets the widgetType field.
    * 
    * @return The widgetType field.
    */
   public int getWidgetType() {
      if (widgetData != null && widgetData.wWidgetType != null)
         return widgetData.wWidgetType;
      return 0;
   }

   /**
    * Returns an indication that the application has set the field null fill
    * flag.
    * 
    * @return Whether or not the <CODE>nullOk</CODE> field is set on a packet
    *         instance.
    */
   public boolean isNullOk() {
      if (nullOk == 0) return false;
      return true;
   }

   /**
    * Checks whether the scannable attribute bit (0x80000) of the field is
    * set.
    * 
    * @return An indication if the field is scannable
    */
   public boolean isScannable() {
      // Tests only bit 0x80000 of the attribute word.
      if ((attr & 0x80000L) == 0x80000L) return true;
      return false;
   }

   /**
    * Returns a flag indicating whether a table value is required for this
    * field. It is false when the FLD_SPEC_REQ_VAL flag was set on an alpha
    * field.
    * 
    * @return true - required, false - not needed
    */
   public boolean isTableValueRequired() {
      return req_val;
   }

   public int length() {
      return 8;
   }

   /**
    * Reads a field description field from the socket stream.
    * 
    * @param in The socket stream sent to the client.
    */
   public void read(DataInputStream in) throws IOException {
      // The reads must follow the packet layout byte for byte. Each read consumes input, and the
      // fixed header is 12 bytes.
      row = in.readUnsignedByte();
      col = in.readUnsignedByte();
      rows = in.readUnsignedByte(); // Height of the field.
      cols = in.readUnsignedByte(); // Width of the field
      just = in.readByte(); // JOE justification
      // Justification arrives as a signed byte. Any value with the top bit set, such as
      // AFMT_JUST_WRAP (0x80), reads as negative and is cleared to 0 here.
      if (just < 0) just = 0;
      hi = in.readByte(); // Length MSB
      lo = in.readByte(); // Length LSB
      nullOk = in.readByte(); // Null fill boolean
      type = in.readByte(); // JOE field type
      special = in.readByte(); // Special flags
      // This is a signed short, so lengths of 0x8000 and above come out negative and are handled
      // like zero below.
      dataLen = in.readShort(); // Data length
      // The positions are recorded before any setter can change row or col. The column is clamped
      // to at least 1.
      setOriginalRow(row);
      setOriginalCol(col);

      // No data bytes follow a zero length, so data is not allocated.
      if (dataLen > 0) {
         data = new byte[dataLen];
         in.readFully(data);
      }

      /*
       * Cache information for token fields.
       */
      if ((special & FLD_SPEC_TOKEN) == FLD_SPEC_TOKEN) {
         in.readFully(cacheId);
         in.readFully(cacheSig);
         group = in.readShort();
         in.readFully(ap);
         in.readFully(ver);
         in.readByte(); // Unused flags
      }

      /*
       * Widget block. Read and save the stuff.
       */
      if (readFldWidgets) {
         widgetData = new MWidget();
         widgetData.read(in);
         if (widgetData.widgetLen == 0) // If no widget data
         widgetData = null;
      }

      // This maps host element types onto the FIELD_TYPE_ groups. Types not listed leave fieldType
      // and maxLen unchanged.
      switch (type) {
         case ELEM_ALP_CONTIG:
         case ELEM_ALP_NON_CONTIG:
         case ELEM_ALP_SUBSTR:
         case ELEM_ALP_CMPRS:
            if ((special & FLD_SPEC_REQ_VAL) != 0) req_val = false;
            if ((special & FLD_SPEC_TOKEN) != 0)
               fieldType = FIELD_TYPE_TOKEN;
            else {
               // Alpha fields taller than one row are treated as text.
               if (rows > 1)
                  fieldType = FIELD_TYPE_TEXT;
               else
                  fieldType = FIELD_TYPE_ALPHA;
            }
            /*
             * Maximum input length from the unsigned hi/lo bytes
             */
            int loInt = lo;
            int hiInt = hi;

            // This undoes the sign extension of the byte reads. For example, hi 0x01 and lo 0xF4
            // (read as -12, corrected to 244) give 256 + 244 = 500. The short cast makes results
            // above 32767 negative.
            if (loInt < 0) loInt += 256;
            if (hiInt < 0) hiInt += 256;
            maxLen = (short) (hiInt * 256 + loInt);
            break;

         case ELEM_ALP_JUL_DATE: // Date fields
         case ELEM_ALP_GREG_DATE:
         case ELEM_BIN_JUL_DATE:
         case ELEM_BIN_GREG_DATE:
         case ELEM_PD_JUL_DATE:
         case ELEM_PD_GREG_DATE:
         case ELEM_UNIVERSAL_DATE:
            fieldType = FIELD_TYPE_DATE;
            // rawDate is filled only when exactly 16 data bytes arrived. With any other length it
            // is not assigned.
            if (dataLen == 16) {
               rawDate = new byte[16];
               System.arraycopy(data, 0, rawDate, 0, 16);
            }
            // The field content for date fields is kept only as the raw
            // date; the data itself is dropped.
            dataLen = 0;
            data = null;
            break;

         case ELEM_PD_FIX: // Numeric fields.
         case ELEM_PD_VAR:
         case ELEM_BIN:
            fieldType = FIELD_TYPE_NUMERIC;
            break;

         case ELEM_LOG: // Logical fields.
            fieldType = FIELD_TYPE_LOGIC;
            break;
      }

      // Only bits 0x30 select the encoding, giving 1=RAW, 2=National, 3=UCODE32 and 0 when neither
      // bit is set.
      switch (special & FLD_SPEC_ENCODING) {
         case FLD_SPEC_ENCODING_RAW:
            encoding = 1;
            break;

         case FLD_SPEC_ENCODING_NATIONAL:
            encoding = 2;
            break;

         case FLD_SPEC_ENCODING_UCODE32:
            encoding = 3;
            break;

         default:
            encoding = 0;
            break;

      }
   }

   /**
    * Sets the application information into the field.
    * 
    * @param newAp An encoded value of the ap.
    */
   public void setAp(byte[] newAp) {
      ap = newAp;
   }

   /**
    * Sets the fields attributes to the specified value. All fields used by the
    * client are stored in a long value.
    * 
    * @param att The new fields attributes to be used for the field.
    */
   public void setAttributes(long att) {
      attr = att;
   }

   /**
    * Sets the column value.
    * 
    * @param c A zero based column
    */
   public void setCol(int c) {
      col = c;
   }

   /**
    * Sets the width of the data field.
    * 
    * @param c The data field widget width.
    */
   public void setCols(int c) {
      cols = c;
   }

   /**
    * Moves the character array presented as a 2-d array into a string member of
    * the receiver for data operations.
    * 
    * @param charArray The source character data.
    */
   public void setData(byte[][] charArray) {
      String workData;
      int workRow;

      // row and col index the character grid directly, so negative positions are rejected before
      // any array access.
      if (row < 0 || col < 0) {
         AppxDebug.log("MFld.setData(byte[][]) " +
               "Field position out of range: " + "row=" + row + ", col=" + col,
               4);
         return;
      }

      // Token, numeric and logic fields take only their first row. Other types join every row, so
      // 3 rows x 20 cols yield 60 characters.
      switch (fieldType) {
         case FIELD_TYPE_TOKEN:
         case FIELD_TYPE_NUMERIC:
         case FIELD_TYPE_LOGIC:
            workData = AppxToolkit.byteToString(charArray[row], col, cols, 2);
            break;

         default:
            workData = AppxToolkit.byteToString(charArray[row], col, cols, 2);
            for (workRow = 1; workRow < rows; workRow++)
               workData += AppxToolkit.byteToString(charArray[row + workRow],
                     col, cols, 2);
            break;
      }
      setData(workData);
   }

   /**
    * Sets the data element of the field by converting the string to bytes.
    * 
    * @param str The data to be displayed in the field.
    */
   public void setData(String str) {
      data = AppxToolkit.stringToBytes(str, 4);
      // The byte count is stored as a short, so data longer than 32767 bytes gives a negative
      // length.
      dataLen = (short) data.length;
   }

   /**
    * Sets the <code>group</code> value.
    * 
    * @param newGroup The new group value to be used.
    */
   public void setGroup(short newGroup) {
      group = newGroup;
   }

   /**
    * Sets the pointer to the GUI's field object.
    * 
    * @param field A reference to a JComponent instantiation.
    */
   public void setGuiField(JComponent field) {
      guiField = field;
   }

   /**
    * Sets the maximum input length
    * 
    * @param len The maximum field length
    */
   public void setMaxLen(int len) {
      maxLen = (short) len;
   }

   /**
    * Sets the originalCol data member. Values below 1 are stored as 1. This
    * data member is set by read() before the col value is ever altered.
    * 
    * @param newOriginalCol The original col of the receiver before it was
    *        modified.
    */
   public void setOriginalCol(int newOriginalCol) {
      // Values of zero or below are stored as 1.
      originalCol = newOriginalCol > 0 ? newOriginalCol : 1;
   }

   /**
    * Sets the originalRow data member. This data member is set by read()
    * before the row value is ever altered.
    * 
    * @param newOriginalRow The original row of the receiver before it was
    *        modified.
    */
   public void setOriginalRow(int newOriginalRow) {
      originalRow = newOriginalRow;
   }

   /**
    * Sets the row value.
    * 
    * @param r A zero based row
    */
   public void setRow(int r) {
      row = r;
   }

   /**
    * Sets the height of the data field.
    * 
    * @param r The data field widget height.
    */
   public void setRows(int r) {
      // r passes through a signed byte, so only 0..127 survive unchanged. For example, 200 becomes
      // -56.
      rows = (byte) r;
   }

   /**
    * Sets the special flags value.
    * 
    * @param newSpecial The special byte.
    */
   public void setSpecial(byte newSpecial) {
      special = newSpecial;
      /*
       * Promote or demote the fieldtype based on the special field type
       */
      if (fieldType == FIELD_TYPE_TOKEN && (special & FLD_SPEC_TOKEN) == 0) {
         fieldType = FIELD_TYPE_ALPHA;
         maxLen = 0;
      }
      else if (fieldType == FIELD_TYPE_ALPHA && (special & FLD_SPEC_TOKEN) != 0)
         fieldType = FIELD_TYPE_TOKEN;
   }

   /**
    * Sets the special flags value.
    * 
    * @param newSpecial The special byte represented as an integer.
    */
   public void setSpecial(int newSpecial) {
      setSpecial((byte) newSpecial);
   }

   /**
    * Sets the version value for the field.
    * 
    * @param newVer The new version bytes.
    */
   public void setVer(byte[] newVer) {
      ver = newVer;
   }

   /**
    * "Stringifys" the object data members
    */
   public String toString() {
      return "MFld[pos/size=" + row + "," + col + "/" + rows + "," + cols
            + ", type=" + type + ", just=" + just + ", hi/lo=" + hi + "/" + lo
            + ", nullOk=" + nullOk + ", special=" + "0x" +
            Integer.toHexString(special) + ", dataLen=" + dataLen + ", data="
            + getData() + ", wdgt=" + widgetData + "]";
   }

   public void write(DataOutputStream out) {
   }

   /**
    * Returns encoding.
    * 
    * @return int - encoding (1=RAW, 2=National, 3=UCODE32) 0 is undefined.
    */
   public int getEncodingType() {
      return encoding;
   }

} // End class
