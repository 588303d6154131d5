/*
 * Decodes a screen-display message: a fixed header, then a list of boxes that read() clips to the
 * screen and folds into a smaller set of frames in boxBlock. While reading, each box is matched to
 * pending widget data held by the MButton given at construction, and is then merged into the
 * previous box, attached to it as a scroll region, or appended. Appended boxes go through
 * heuristics that join boxes sharing columns into one bordered frame, fold a debugger footer and
 * mark scrollable areas, using state carried from box to box. write() sends the header fields
 * back, plus an alternate cursor and option when the table-widget feature is active.
 */
package comm.msg;

import comm.IOHandler;

import doc.Document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MDisplay extends Message {
   public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MDisplay.java,v 1.1.2.11 2013/06/20 00:14:58 devuser Exp $";
   public final static byte type = 36;
   public byte[] terminal = new byte[4];
   public byte mode;
   public byte[] keymap = new byte[4];
   public MRCBlock cursor, cursorAlt;
   public int timeout, timeout_opt;
   public byte[] charId = new byte[4];
   public int option, optionAlt;
   public int status;
   public int boxCount;
   public byte[] boxPtr = new byte[4];
   public int[] boxAdjRow;
   public int[] boxAdjCol;
   public Vector<MBox> boxBlock;
   private MButton button = null;
   private boolean readBoxWidgets = false;
   private boolean foundIlfDebugger = false;

   public int length() {
      // Fixed 44 plus 20 per box, e.g. 3 boxes give 104.
      return 44 + boxCount * 20;
   }

   public void read(DataInputStream stream) throws IOException {
      short boxId = 0;
      MBox box = null;
      MBox boxLast = null;
      MBox scrollBox = null;
      MBox lastGuiBox = null;

      // Defaults for the alternate cursor and option, which are sent back only by write() and
      // never read from the stream.
      cursorAlt = new MRCBlock(-1, -1);
      optionAlt = 0;

      stream.readFully(terminal);
      mode = stream.readByte();
      // These three skipped bytes match the three zero pad bytes that write() emits.
      stream.read(); // skip 1 byte
      stream.read(); // skip 1 byte
      stream.read(); // skip 1 byte
      stream.readFully(keymap);

      cursor = new MRCBlock();
      cursor.read(stream);
      timeout = stream.readInt();
      stream.readFully(charId);
      option = stream.readInt();
      status = stream.readInt();

      boxCount = stream.readInt();
      stream.readFully(boxPtr);
      // timeout_opt copies option only when a nonzero timeout was received, otherwise it is 0.
      if (timeout == 0) {
         timeout_opt = 0;
      } else {
         timeout_opt = option;
      }
      boxAdjRow = new int[boxCount];
      boxAdjCol = new int[boxCount];
      boxBlock = new Vector<MBox>(boxCount);
      for (int i = 0; i < boxCount; i++) {
         boxLast = box;
         // Ids are assigned 0, 1, 2 in wire order and stay tied to the box even if it is later
         // merged or dropped.
         box = new MBox(readBoxWidgets);
         box.boxId = boxId++;
         box.read(stream);

         // A BORDER box becomes the current frame; a later non-border box flagged SCROLL_ACT
         // passes that flag on to it.
         if ((box.mask & MBox.BORDER) == MBox.BORDER) {
            lastGuiBox = box;
         } else if ((box.mask & MBox.SCROLL_ACT) == MBox.SCROLL_ACT) {
            if (lastGuiBox != null
                  && (lastGuiBox.mask & MBox.SCROLL_ACT) != MBox.SCROLL_ACT) {
               lastGuiBox.mask |= MBox.SCROLL_ACT;
            }
         }

         // Entries are scanned from the end so that removing one does not shift those still to be
         // visited; every entry for this box is consumed, and if several match, the lowest-indexed
         // one wins because it is assigned last.
         if (button != null && button.crazyBlocks != null
               && button.crazyBlocks.size() > 0) {
            MBtn btn;
            for (int idx = button.crazyBlocks.size() - 1; idx >= 0; idx--) {
               btn = button.crazyBlocks.elementAt(idx);
               if (btn.box == box.boxId) {
                  box.widgetData = btn.widgetData;
                  button.crazyBlocks.removeElementAt(idx);
               }
            }
         }

         // The unclipped start position is recorded for every box, including those dropped just
         // below.
         boxAdjRow[i] = box.begin.row;
         boxAdjCol[i] = box.begin.column;

         // Boxes starting below height minus 4 are not kept at all, e.g. with a height of 28 only
         // boxes starting at row 24 or above survive and their ends are clipped to row 24.
         if (box.begin.row <= (Document.sizMax.height - 4)) {

            // truncate boxes to terminal screen size
            if (box.end.column > (Document.sizMax.width - 1)) {
               box.end.column = (Document.sizMax.width - 1);
            }

            if (box.end.row > (Document.sizMax.height - 4))
               box.end.row = (Document.sizMax.height - 4);

            // The comparison target is the last kept box, not the previously read one.
            if (boxBlock.size() > 0) {
               boxLast = boxBlock.lastElement();
            } else {
               boxLast = null;
            }

            // Scroll-region boxes are attached to the previous kept box instead of becoming
            // entries of their own.
            if (((box.mask & MBox.SCROLL_REG) == MBox.SCROLL_REG) && (boxLast != null)) {
               boxLast.addRegion(box);
            } else if (boxLast != null && box.begin.equals(boxLast.begin)
                  && box.end.equals(boxLast.end) && !box.isBorderBox()) {
               // A non-border box with exactly the same corners only adds its mask bits and widget
               // data to the kept box.
               boxLast.mergeMask(box.mask);
               if (box.widgetData != null) {
                  if (boxLast.widgetData == null) {
                     boxLast.widgetData = box.widgetData;
                  } else {
                     if ((boxLast.boxId + 1) < box.boxId) {
                        // if ids not sequential, don't merge widgets
                        boxLast.widgetData = box.widgetData;
                     } else {
                        // After merging, an image-editor-frame widget type is cleared from the
                        // combined widget.
                        boxLast.widgetData.merge(box.widgetData);
                        if (boxLast.widgetData.wWidgetType != null
                              && boxLast.widgetData.wWidgetType == MWidget.WIDGET_TYPE_IMG_EDITOR_FRAME) {
                           boxLast.widgetData.wWidgetType = null;
                        }
                     }
                  }
               }
            } else {
               // Fold the ILF debugger footer box into its main box
               boxBlock.addElement(box);
               // The flag was set while handling the previous appended box and is checked on this
               // one only, then reset.
               if (foundIlfDebugger) {
                  if (boxBlock.size() == 4) {
                     MBox ilfMainBox = boxBlock.elementAt(0);
                     MBox ilfDataBox = boxBlock.elementAt(2);
                     MBox ilfFootBox = box;
                     // Example: main box at 0,0 ending on row 18, data box ending on row 18,
                     // footer ending on row 20; the main box is stretched to row 20 and the footer
                     // loses OBSCURE.
                     if (ilfMainBox.begin.row == 0 &&
                         ilfMainBox.begin.column == 0 &&
                         ilfMainBox.end.row == ilfDataBox.end.row &&
                         ilfFootBox.end.row - ilfDataBox.end.row == 2) {
                        ilfMainBox.end.row = ilfFootBox.end.row;
                        ilfFootBox.removeMask(MBox.OBSCURE);
                     }
                  }
                  foundIlfDebugger = false;
               }
               
               // Combine border boxes sharing the same columns into one frame
               if (boxBlock.size() > 1 && ((box.mask & MBox.SCROLL) != 0)) {
                  // The current box is already appended, so the box before it is at size minus 2.
                  MBox lastBox = boxBlock.elementAt(boxBlock.size() - 2);
                  // Are current and last in the same columns?
                  if (box.begin.column == lastBox.begin.column &&
                      box.end.column == lastBox.end.column) {
                     // Inside and side-by-side, maybe this is the frame for lastBox
                     if (lastBox.begin.row <= box.begin.row &&
                         lastBox.end.row   >= box.end.row) {
                        // When the current box lies within the previous box's rows, the previous
                        // box becomes the frame and the current box gives up its frame flags,
                        // noting BORD_REMOVED if it had a border.
                        lastBox.mergeMask(MBox.AROUND | MBox.BORDER);
                        if ((box.mask & MBox.BORDER) != 0) {
                           box.mergeMask(MBox.BORD_REMOVED);
                        }
                        box.removeMask(MBox.AROUND | MBox.BORDER);
                     }
                     // Does the last box have two boxes at the same columns?
                     else if (boxBlock.size() > 2) {
                        // With three boxes in the same columns, the oldest becomes the frame
                        // covering the rows of all three, and the other two lose their frame
                        // flags.
                        MBox workBox = boxBlock.elementAt(boxBlock.size() - 3);
                        if (workBox.begin.column == box.begin.column &&
                            workBox.end.column == box.end.column) {
                           // Make the next to last box the keybox
                           workBox.begin.row = Math.min(workBox.begin.row, lastBox.begin.row);
                           workBox.end.row   = Math.max(workBox.end.row,   Math.max(box.end.row, lastBox.end.row));
                           workBox.mergeMask(MBox.AROUND | MBox.BORDER);
                           lastBox.removeMask(MBox.AROUND | MBox.BORDER);
                           lastBox.mergeMask(MBox.BORD_REMOVED);
                           box.removeMask(MBox.AROUND | MBox.BORDER);
                           box.mergeMask(MBox.BORD_REMOVED);
                           // If the middle box was also scrollable, the current box stops being
                           // scrollable or obscuring, and the next appended box is checked for the
                           // debugger footer fold.
                           if ((lastBox.mask & MBox.SCROLL) != 0) {
                              box.removeMask(MBox.SCROLL);
                              box.removeMask(MBox.OBSCURE);
                              foundIlfDebugger = true;
                           }
                        }
                     }
                     // Current box is the same size as last and last is first, stack 'em
                     else if (boxBlock.size() > 1) {
                        // Reached only when boxBlock holds exactly two boxes; the earlier box
                        // grows to span both, e.g. rows 2–10 and 12–15 become 2–15.
                        MBox workBox = lastBox;
                        if (workBox.begin.column == box.begin.column &&
                            workBox.end.column == box.end.column) {
                           // Stack the boxes
                           workBox.begin.row = Math.min(workBox.begin.row, box.begin.row);
                           workBox.end.row   = Math.max(workBox.end.row, box.end.row);
                           workBox.mergeMask(MBox.AROUND | MBox.BORDER);
                           box.removeMask(MBox.AROUND | MBox.BORDER);
                           box.mergeMask(MBox.BORD_REMOVED);
                        }
                     }
                  }
               }
               
               // mark scrollable
               if ((box.mask & MBox.BORDER) != 0) {
                     // A bordered box ends tracking of the previous scrollable box.
                     scrollBox = null;
               }
               if ((box.mask & MBox.SCROLL) != 0) {
                  // The scroll flag is later removed if a following box fully encloses this one.
                  scrollBox = box;
               } else if (scrollBox != null
                     && box.begin.row <= scrollBox.begin.row
                     && box.begin.column <= scrollBox.begin.column
                     && box.end.row >= scrollBox.end.row
                     && box.end.column >= scrollBox.end.column) {
                  // no longer scrollable
                  scrollBox.removeMask(MBox.SCROLL);
                  scrollBox = null;
               // Keybox support
               } else if (boxBlock.size() > 2 && scrollBox != null &&
                          box.begin.row - 1    == scrollBox.end.row &&
                          box.begin.column     == scrollBox.begin.column &&
                          box.end.row          == (Document.sizMax.height - 4) &&
                          box.end.column       == scrollBox.end.column) {
                  // Make the 3rd to last box the keybox
                  MBox workBox = boxBlock.elementAt(boxBlock.size() - 3);
                  // Applies when the box sits on the row right below the scroll box, in the same
                  // columns, and reaches the bottom limit of height minus 4; the third-to-last box
                  // is stretched over it.
                  workBox.begin.row = Math.min(workBox.begin.row, box.begin.row);
                  workBox.end.row   = Math.max(workBox.end.row, box.end.row);
                  workBox.mergeMask(MBox.AROUND | MBox.BORDER);
                  box.removeMask(MBox.AROUND | MBox.BORDER);
                  box.mergeMask(MBox.BORD_REMOVED);
               }
            }
         }
      }
   }

   public void write(DataOutputStream stream) throws IOException {
      // Negative cursor coordinates are raised to 0 before sending, while the alternate cursor is
      // allowed down to -1.
      if (cursor.row < 0)
         cursor.row = 0;
      if (cursor.column < 0)
         cursor.column = 0;
      stream.write(terminal);
      stream.write(mode);
      stream.write(0); // pad
      stream.write(0); // pad
      stream.write(0); // pad
      stream.write(keymap);
      cursor.write(stream);
      stream.writeInt(timeout);
      stream.write(charId);
      stream.writeInt(option);
      stream.writeInt(status);
      stream.writeInt(boxCount);
      stream.write(boxPtr);
      // The trailer is sent only when the current handler reports the table-widget feature.
      if (IOHandler.currentHandler.checkForFeature(IOHandler.FEATURE_TABLE_WIDGETS)) {
         if (cursorAlt.row < -1)
            cursorAlt.row = -1;
         if (cursorAlt.column < -1)
            cursorAlt.column = -1;
         cursorAlt.write(stream);
         stream.writeInt(optionAlt);
      }
   }

   /**
    * Widget reading is passed to every MBox created by read(), and button supplies the pending
    * widget data matched by box id.
    */
   public MDisplay(boolean boxWidgets, MButton button) {
      readBoxWidgets = boxWidgets;
      this.button = button;
   }
}
