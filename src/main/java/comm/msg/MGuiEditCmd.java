/*
 * Builds an outgoing edit-command packet. The constructors or the public fields set the command,
 * positions, sizes and offsets. write() turns them into a text of "@tag=value" pairs and sends it
 * as a four-byte length followed by that text. The text is rebuilt by tokenizeData() on each
 * write() call, so fields changed after construction are picked up by the next write. initData()
 * sets every encoded field back to the defaults the field initializers give, so one instance can
 * be reused.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class provides the structure for outgoing edit commands.
 *
 * MGuiEditCmd represents a GUI edit packet being sent to the
 * server applications.
 */
public class MGuiEditCmd  extends Message {
   public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MGuiEditCmd.java,v 1.1.2.6 2013/05/09 21:43:47 devuser Exp $";

   public final static int PAINT_TYPE_INVALID = 0;
   public final static int PAINT_TYPE_IE = 1;
   public final static int PAINT_TYPE_SE = 2;

   /* Edit mode commands */
   public final static int IE_CMD_INVALID = 0;
   public final static int IE_CMD_GET_IE = 1;
   public final static int IE_CMD_ITM_INFO = 2;
   public final static int IE_CMD_NXT_AP = 3;
   public final static int IE_CMD_NXT_FI = 4;
   public final static int IE_CMD_NXT_FLD = 5;
   public final static int IE_CMD_MOVE = 6;
   public final static int IE_CMD_BOLD = 7;
   public final static int IE_CMD_ITALIC = 8;
   public final static int IE_CMD_INVERSE = 9;
   public final static int IE_CMD_COLOR = 10;
   public final static int IE_CMD_DEFER = 11;

   public final static int IE_CMD_DO_ULINE = 70;
   public final static int IE_CMD_DO_BOLD = 71;
   public final static int IE_CMD_DO_INVERSE = 73;
   public final static int IE_CMD_DO_COLOR = 74;
   public final static int IE_CMD_DO_CHR = 75;
   public final static int IE_CMD_DO_BUTTON = 76;
   public final static int IE_CMD_DO_LABEL = 77;
   public final static int IE_CMD_DO_IMAGE = 78;
   public final static int IE_CMD_DO_BOX = 79;
   public final static int IE_CMD_DO_LINE = 80;
   public final static int IE_CMD_DO_TABLE = 81;

   public final static int IE_CMD_DO_CUT = 60;
   public final static int IE_CMD_DO_COPY = 61;
   public final static int IE_CMD_DO_MOVE = 62;
   public final static int IE_CMD_DO_PASTE = 63;
   public final static int IE_CMD_DO_DEL = 64;


   public final static int IE_CMD_NULL = -1;

   public final static int IE_SUB_CMD_ULINE = 90;
   public final static int IE_SUB_CMD_BOLD = 91;
   public final static int IE_SUB_CMD_ITALIC  = 92;
   public final static int IE_SUB_CMD_INVERSE = 93;
   public final static int IE_SUB_CMD_COLOR = 94;
   public final static int IE_SUB_CMD_CHR = 95;
   public final static int IE_SUB_CMD_BTN = 96;
   public final static int IE_SUB_CMD_LABEL = 97;
   public final static int IE_SUB_CMD_PICTURE = 98;
   public final static int IE_SUB_CMD_BOX = 99;
   public final static int IE_SUB_CMD_COPY = 100;
   public final static int IE_SUB_CMD_CUT = 101;
   public final static int IE_SUB_CMD_MOVE = 102;
   public final static int IE_SUB_CMD_PASTE = 103;
   public final static int IE_SUB_CMD_SELECTION = 104;
   public final static int IE_SUB_CMD_DEL = 105;

   /**
    * Fields holding 0 (type, handle, cmd, subCmd) or -1 (the four positions) are left out of the
    * packet, so those values mean "not set"; sizes and offsets are sent whatever their value.
    */
   public int type = 0;
   public int handle = 0;
   public int cmd = 0;
   public int subCmd = 0;
   public int posOldRow = -1;
   public int posOldCol = -1;
   public int posNewRow = -1;
   public int posNewCol = -1;
   public int posNewRowOffset = 0;
   public int posNewColOffset = 0;
   public int sizeRows = -1;
   public int sizeCols = -1;
   public int sizeRowsOffset = 0;
   public int sizeColsOffset = 0;
   public String ap = null;
   public String fld = null;
   private String data = null;

   public MGuiEditCmd(int command, int subCommand, int pOldRow, int pOldCol, int pNewRow, int pNewCol, int sRows, int sCols,
         int pNewRowOff, int pNewColOff, int sRowsOff, int sColsOff, String app, String field) {
      // type is fixed at 1 here, so every instance built through a constructor carries tag 1;
      // handle stays 0 and is therefore never sent.
      this.type = 1;     // This is a GUI edit command
      this.handle = 0;   // The field a command acts on
      this.cmd = command;
      this.subCmd = subCommand;
      this.posOldRow = pOldRow;
      this.posOldCol = pOldCol;
      this.posNewRow = pNewRow;
      this.posNewCol = pNewCol;
      this.sizeRows = sRows;
      this.sizeCols = sCols;
      this.posNewRowOffset = pNewRowOff;
      this.posNewColOffset = pNewColOff;
      this.sizeRowsOffset = sRowsOff;
      this.sizeColsOffset = sColsOff;
      this.ap = app;
      this.fld = field;
   }

   public MGuiEditCmd(int command, int subCommand, int pOldRow, int pOldCol, int pNewRow, int pNewCol, int sRows, int sCols,
                      String app, String field) {
      this(command, subCommand, pOldRow, pOldCol, pNewRow, pNewCol, sRows, sCols, 0,0,0,0,app,field);
   }

   /**
    * Sizes are passed as 0 rather than -1, so tags 9 and 10 go out as "0"; the zero subCommand and
    * the null ap and fld drop tags 4, 11 and 12.
    */
   public MGuiEditCmd(int command, int pOldRow, int pOldCol, int pNewRow, int pNewCol) {
      this(command, 0, pOldRow, pOldCol, pNewRow, pNewCol, 0, 0, null, null);
   }

   public void initData(){
      // Setting type back to 0 also drops tag 1 from the next packet, unlike an instance built
      // through a constructor.
      this.type = 0;
      this.handle = 0;
      this.cmd = 0;
      this.subCmd = 0;
      this.posOldRow = -1;
      this.posOldCol = -1;
      this.posNewRow = -1;
      this.posNewCol = -1;
      this.sizeRows = -1;
      this.sizeCols = -1;
      this.posNewRowOffset = 0;
      this.posNewColOffset = 0;
      this.sizeRowsOffset = 0;
      this.sizeColsOffset = 0;
      this.ap = null;
      this.fld = null;
   }

    public int length() {
       return 2;
    }

   private String tokenizeData() {
      String data = "";

      if (this.type != 0)
         data += ("@" + "1" + "=" + this.type);
      if (this.handle != 0)
         data += ("@" + "2" + "=" + this.handle);
      if (this.cmd != 0)
         data += ("@" + "3" + "=" + this.cmd);
      if (this.subCmd != 0)
         data += ("@" + "4" + "=" + this.subCmd);
      if (this.posOldRow != -1)
         data += ("@" + "5" + "=" + (this.posOldRow + 1));
      if (this.posOldCol != -1)
         data += ("@" + "6" + "=" + (this.posOldCol + 1));
      if (this.posNewRow != -1)
         data += ("@" + "7" + "=" + (this.posNewRow + 1));
      if (this.posNewCol != -1)
         data += ("@" + "8" + "=" + (this.posNewCol + 1));
      data += ("@" + "9" + "=" + this.sizeRows);
      data += ("@" + "10" + "=" + this.sizeCols);
      if (this.ap != null)
         data += ("@" + "11" + "=" + this.ap);
      if (this.fld != null)
         data += ("@" + "12" + "=" + this.fld);

      data += ("@" + "13" + "=" + this.posNewRowOffset);
      data += ("@" + "14" + "=" + this.posNewColOffset);
      data += ("@" + "15" + "=" + this.sizeRowsOffset);
      data += ("@" + "16" + "=" + this.sizeColsOffset);

      return data;
   }

   public String toString() {
     return data;
   }

   public MGuiEditCmd() {
   }


   public void write(DataOutputStream out) throws IOException {
      String data = tokenizeData();

      // The length prefix counts characters, which matches the bytes sent because writeBytes()
      // writes one byte per character, keeping only its low eight bits.
      out.writeInt(data.length());
      out.writeBytes(data);
   }
}
