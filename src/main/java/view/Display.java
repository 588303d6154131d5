/*
 * Renders one box of a character screen as a Swing panel. A byte grid (charArray) and per-cell
 * attribute words (charAttributes) are painted as colored text runs, and fields and token strings
 * in the grid are replaced by widgets laid over it. A screen is built in order: fillBox, putString
 * and putChar fill the grid; updater clears old widgets and parses modes, separators, headings and
 * title; addField and addTokenizedButton stage new widgets; postUpdater makes buttons from text,
 * swaps staged widgets in by layer and sets the focus. paintComponent draws the grid, scroller and
 * cursor, and lockScreen and unlockScreen gate repaints.
 */
package view;
import comm.IOHandler;
import comm.msg.MBox;
import comm.msg.MFld;
import comm.msg.MWidget;
import debug.AppxDebug;
import doc.AppxToolkit;
import doc.Document;
import doc.Globals;
import doc.IlfStatement;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;
import sun.swing.SwingUtilities2;

/**
 * Coordinates come in three spaces: box-relative cells, which index charArray and charAttributes;
 * cells in the parent view, where bound.x and bound.y place the box's top-left corner; and pixels,
 * where a cell is CharView.charWidth by CharView.charHeight and getInsets() adds the margin. With
 * 8 by 16 cells and a left inset of 4, column 10 starts at pixel x 84. Most methods take
 * box-relative cells. stringDrop, lookupFieldExtents, clearRegion and setScroller convert from the
 * other spaces themselves.
 */
public final class Display
extends JPanel
implements AppxControl, AppxScaledResource, MouseListener, AppxAntiAliasControl
{
  private static final long serialVersionUID = -7892028354877460773L;

  /** A convenient holder for a pair of Colors. */
  static class ColorPair
  {
    /**
     * A null fg makes paintRowtext fall back to getForeground(). A null bg makes it skip the
     * background fill for that run.
     */
    public Color fg;
    public Color bg;
    //-----------------------------------------------------------------------
    public ColorPair()
    { fg = null;
      bg = null;
    }
  }

  /** RCS id. */
  public final static String
  what_str = "@(#)Appx $Header: /src/cvs/joe/view/Display.java,v 1.3.2.113 2013/11/28 05:49:48 devuser Exp $",
  version = "$Revision: 1.3.2.113 $ $Date: 2013/11/28 05:49:48 $";

  /**
   * lockScreen sets screenLocked, and the constructor calls it; unlockScreen clears it. While it
   * is set, both repaint overrides do nothing. lockScreen also resets screenPainted, which is set
   * on the event thread after the next real paint. paintImmediately runs only when the screen is
   * unlocked and painted. isGuiField uses a false screenPainted to pass a focus offset to an
   * AppxField.
   */
  @SuppressWarnings("unused")
  private boolean
    screenLocked = false,
    screenPainted = false;

  /** AppxAntiAlias aliasing. */
  private AppxAntiAliasHelper
    antiAlias = new AppxAntiAliasHelper();

  /** Scrollbars. */
  protected AppxScrollbar
    scrollB = null;
  /**
   * Navigation bar used in place of scrollB when the useScrollNavBar option is on. Every place
   * that shows, hides or times a bar reads that option again to choose between the two.
   */
  protected AppxScrollNav
    scrollN = null;
  /**
   * One-shot 750 ms timers, one per bar. Swing's Timer.start does nothing while the timer is
   * already running, so repeated starts from mouse motion do not postpone the hide. The bar goes
   * 750 ms after the first start unless stop() is called in between.
   */
  protected Timer
    scrollBT = null,
    scrollNT = null;
  /**
   * Last pointer position in this panel's pixels. ScrollbarMotionHider records it only while
   * showScrollbar is on, and ScrollbarTimer reads it to decide whether the pointer is still near
   * the bar.
   */
  protected Point
    mouseLastPosition = null;
  /**
   * Pixel area around the active bar that keeps the bar shown. updateScroller sets it to the bar's
   * bounds grown by the bar's preferred width on every side, and it is null when no bar is active.
   */
  protected Rectangle
    scrollBReg = null;

  /**
   * First field, in addField order, whose widget was enabled and focusable when created. updater
   * resets it, and postUpdater focuses that widget when no widget covers the cursor cell.
   */
  private MFld
    firstField = null;
  /**
   * Owning CharView. It supplies colors, fonts, the widget cache used through allocWidget and
   * freeWidget, and the action and key listeners that widgets created here are wired to.
   */
  private CharView
    parent = null;
  /**
   * Container that receives child components. The constructor sets it to this panel, so cPane.add
   * and this.add reach the same container.
   */
  private JPanel
    cPane = null;
  /**
   * Focus catcher. postUpdater enables it and gives it the focus when this is the focus box and no
   * widget can take the focus; stringDrop also returns the focus to it.
   */
  private AppxFocus
    catchFocus = null;
  /**
   * Print-on-screen panel, created only for the main box and placed on row 21 across 80 columns.
   * updater shows it only while the first row marks the screen as print-on-screen, and keeps its
   * print flag in step with isPrintSelected.
   */
  private PrintOnScreenPanel
    posPanel = null;
  /**
   * Widget that gets the focus after postUpdater. addField sets it to a focusable widget covering
   * the cursor cell; postUpdater falls back to firstField's widget, unwrapped from any drop shadow
   * panel.
   */
  private AppxControl
    defaultFocus = null;
  /**
   * Button handed to the parent as the default. addTokenizedButton picks an enabled MenuButton
   * whose command is OPT_ENTER or that is marked default. postUpdater falls back to the titlebar
   * OK button and clears it in both editor modes, and cleanup resets it.
   */
  public JButton
    defaultButton = null;

  /**
   * Frame settings for the next updater pass, set through setFrameWidget. hasTitle and
   * isPrinterAspect read it; updater applies it to this panel and then sets it to null. After
   * updater, those two methods depend only on the grid and on values applied earlier.
   */
  private MWidget
    frameWidget = null;
  /**
   * Internal title bar child. Most titlebar-related setters (font, colors, alignment, closeable,
   * OK) forward to it instead of to this panel.
   */
  private AppxTitlebar
    titlebar = null;
  /**
   * Single MWidget that addTokenizedButton(String, ...) reuses for every token string. Each call
   * refills it with setData instead of allocating a new one.
   */
  private MWidget
    workWidget = null;
  /**
   * Scroller region drawn as active, in box-relative cells. It is set by setScrollActive or by
   * regions flagged active in setScroller. When it is still null, getActiveRegion derives it from
   * the cursor and sets regionFudged, and drawVerticalSeparators then does not treat it as a real
   * region.
   */
  private Rectangle
    activeRegion = null;
  /**
   * Hidden label placed at cell -1,-1 with a blank text. drawRowtext2 borrows its font metrics,
   * insets, alignment and mnemonic index to lay out and draw each run of grid text.
   */
  private AppxLabel
    fontHelper = null;
  /**
   * getSize returns this object itself, not a copy. getSize refills it on every call and
   * getPreferredSize adds insets to the same object, so a caller that keeps the result sees it
   * change on the next call.
   */
  private Dimension
    sizeCache = new Dimension(0,0);
  /**
   * bound is the grid's current cell rectangle: x and y place the box in the parent's cells, and
   * width and height size the grid. rootBound keeps the constructor's rectangle, and addField
   * subtracts it to turn field positions into grid indexes. offset is a pixel shift for
   * getLocation and an extra pixel size for getPreferredSize.
   */
  private Rectangle
    offset = new Rectangle(0,0,0,0),
    bound = new Rectangle(0,0,0,0),
    rootBound = new Rectangle(0,0,0,0);
  /**
   * Scroller rectangle in box-relative cells, or null when there is none or the GUI interface is
   * off. setScroller clips it to the grid and rejects it when it is narrower than 3 columns or
   * starts on row 0.
   */
  protected Rectangle
    scroller = null;
  /**
   * Scroller seen by the last updateScroller call, kept so its cell flags can be cleared when the
   * scroller moves or goes away.
   */
  private Rectangle
    scrollerSave = null;

  /**
   * Wallpaper drawn by paintWallpaper. It is painted only while no plain wallpaper color is set or
   * the image was marked custom.
   */
  private Image
    tileImage = null;

  // Pointers to other displayed components, such as verbs, fields,
  // radio buttons, icon buttons, and horizontal separator lines.
  private Vector<MFld>
      fields = new Vector<MFld>();
  /**
   * Scan buttons beside fields, created by addField and by the chooser cases of
   * addTokenizedButton. updater hides and removes all of them before a new layout.
   */
  private Vector<AppxButton>
    scans = new Vector<AppxButton>();
  /**
   * Separator bars found by updater, in box-relative cells. paintComponent draws each one with
   * drawSep.
   */
  private Vector<Rectangle>
    seps = new Vector<Rectangle>();
  /**
   * Image panels currently shown. New panels are staged in tempPic while a screen is built;
   * postUpdater removes these and replaces this vector with tempPic.
   */
  private Vector<ImgPanel>
    pictures = new Vector<ImgPanel>();
  /**
   * Widgets from addTokenizedButton that are currently shown. New ones are staged in tempBtn, and
   * postUpdater swaps them in after removing and releasing the old ones.
   */
  private Vector<AppxControl>
    iconButtons = new Vector<AppxControl>();
  /**
   * Staging vector for image panels. updater replaces it with an empty vector, postUpdater moves
   * its contents into pictures and sets it to null, and addField recreates it if it is still null.
   */
  private Vector<ImgPanel>
    tempPic = new Vector<ImgPanel>();
  /**
   * Staging vector for widgets with the same life cycle as tempPic. addTokenizedButton recreates
   * it when postUpdater has already set it to null.
   */
  private Vector<AppxControl>
    tempBtn = new Vector<AppxControl>();
  /**
   * Scrolling regions in box-relative cells. getScrollingRegion searches them newest first;
   * setScroller and cleanup empty the vector.
   */
  private Vector<Rectangle>
    scrollReg = new Vector<Rectangle>();
  /**
   * Components waiting to be added to the panel, each with its layer. postUpdater empties it,
   * adding lower layers first.
   */
  private Vector<SortComp>
    sortWdgts = new Vector<SortComp>();

  /** Pointers to all defined accelerators. */
  private String
    accelUsed = null;
  /**
   * Characters that may serve as button mnemonics. accelUsed collects those already taken: updater
   * resets it to an empty string and appendAccelUsed adds to it. create_button chooses the first
   * label character that is in this list and not yet in accelUsed.
   */
  private String
    accelList = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  // These are Display specific options.
  private boolean
    isMainBox = false,
    isTopBox = false,
    isFocusBox = false,
    cursor = false,
    printOnScreen = false,
    ilfEditor = false,
    wpColorSet = false,
    customTileSet = false,
    imageEditor = false,
    regionFudged = false,
    cursorInitVis = false,
    scrollerSeps = false,
    setWdgtFocus = false,
    forceNoAspect = false,
    movable = false;
  /**
   * Rows and columns per inch for the printer aspect grid. They are read from options at creation
   * and replaced by setFormSize; getPrintRows and getPrintCols fall back to the options when a
   * value is 0.
   */
  private float
    printRows = Globals.getOptionValueFloat("printRowsPerInch"),
    printCols = Globals.getOptionValueFloat("printColsPerInch");
  /**
   * Set through setBoxId; -1 until then.
   */
  private short
    boxId = -1;
  /**
   * cursorX and cursorY are box-relative cells set by putCursor. headingDepth is 0 to 2 rows of
   * scroller heading, found by updater or postUpdater. tilingMode chooses a placement in
   * paintWallpaper. processType and frameClass are -1 until set and feed isPrinterAspect.
   */
  private int
    cursorX = 0,
    cursorY = 0,
    headingDepth = 0,
    tilingMode = 0,
    processType = -1,
    frameClass = -1;

  /** Character attributes per screen position. */
  public long
    charAttributes[][];

  /** Characters per screen position. */
  private byte
    charArray[][];

  /** A component paired with its layer, for sorting widgets. */
  class SortComp
  {
    JComponent comp = null;
    int layer = 0;
    //---------------------------------------------------------------------
    public SortComp(JComponent c, int l) {
      comp = c;
      layer = l;
    }
    //---------------------------------------------------------------------
    public JComponent getComponent() {
      return comp;
    }
    //---------------------------------------------------------------------
    public int getLayer() {
      return layer;
    }
  }

  /** Provides a Display callable delay of scrollbar operations. */
  class ScrollbarTimer
  implements ActionListener
  {
    /** This method is called by the AWT Event thread.  Don't yield() ! */
    public void actionPerformed(ActionEvent evt) {
      // Runs on the event thread when a hide timer fires. The bar is hidden only if it is still
      // visible, in space saver mode, and the last recorded pointer position lies outside
      // scrollBReg; otherwise the tick does nothing. The option picks which bar to check, so it
      // should not change between starting the timer and this tick.
      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (scrollN.isVisible() && scrollN.isSpaceSaverMode() &&
            !scrollBReg.contains(mouseLastPosition)) {
          scrollN.setVisible(false);
          // Repaint so the grid under the hidden bar is redrawn.
          repaint();
        }
      } else {
        if (scrollB.isVisible() && scrollB.isSpaceSaverMode() &&
            !scrollBReg.contains(mouseLastPosition)) {
          scrollB.setVisible(false);
          repaint();
        }
      }
    }
  }

  /** Starts the scrollbar hiding timer when the mouse leaves. */
  class ScrollbarHider
  extends MouseAdapter
  {
    //---------------------------------------------------------------------
    public void mouseExited(MouseEvent evt) {
      // Leaving the panel starts the hide timer of the active bar, but only in space saver mode. A
      // bar in normal mode stays until updateScroller hides it.
      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (scrollN.isActive() && scrollN.isSpaceSaverMode())
          scrollNT.start();
      } else {
        if (scrollB.isActive() && scrollB.isSpaceSaverMode()) scrollBT.start();
      }
    }
  }

  /**
   * When the mouse enters while the scrollbar is in space saver mode,
   * this listener stops the scrollbar hiding timer.
   */
  class ScrollbarMouseListener
  extends MouseAdapter
  {
    //---------------------------------------------------------------------
    public void mouseEntered(MouseEvent evt) {
      // Registered on each bar itself: entering the bar stops its hide timer, so the bar stays
      // while the pointer is on it.
      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (scrollN.isActive() && scrollN.isSpaceSaverMode()) scrollNT.stop();
      } else {
        if (scrollB.isActive() && scrollB.isSpaceSaverMode()) scrollBT.stop();
      }
    }
  }

  /** This inner class implements the MouseMotionListener.  */
  class ScrollbarMotionHider
  extends MouseMotionAdapter
  {
    //---------------------------------------------------------------------
    /** This method is called by the AWT event thread.  Don't yield() ! */
    public void mouseMoved(MouseEvent evt) {
      // With showScrollbar off nothing is tracked, and mouseLastPosition keeps its last value.
      if (!Globals.getOptionValueBoolean("showScrollbar")) return;
      mouseLastPosition = evt.getPoint();

      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (scrollN.isActive() && scrollN.isSpaceSaverMode()) {

          // If scrollbar is hidden and mouse is on it, unhide it.
          if (!scrollN.isVisible() && scrollBReg.contains(evt.getPoint())) {
            // The pointer is back inside the bar's active area, so the hidden bar is shown again.
            scrollN.setVisible(true);
            repaint();
          }

          // Inside the area the pending hide is cancelled. Outside it the timer is started, which
          // does nothing if the timer is already running, so the bar hides 750 ms after the
          // pointer first left rather than after the last move.
          if (scrollBReg != null && scrollBReg.contains(evt.getPoint()))
            scrollNT.stop();
          else
            scrollNT.start();
        }
      } else {
        if (scrollB.isActive() && scrollB.isSpaceSaverMode()) {

          // If scrollbar is hidden and mouse is on it, unhide it.
          if (!scrollB.isVisible() && scrollBReg.contains(evt.getPoint())) {
            scrollB.setVisible(true);
            repaint();
          }

          if (scrollBReg != null && scrollBReg.contains(evt.getPoint()))
            scrollBT.stop();
          else
            scrollBT.start();
        }
      }
    }
  }

/**
 * Places the field on the character grid, creating its widget or image panel,
 * and marks the grid cells that it covers.
 *
 * @param fld The field to add
 */
public void addField(MFld fld) {
   // The whole body runs inside one try block. An exception anywhere is printed, and the field may
   // be left half added, for example with a widget staged but no type bits written.
   try {
      int  l = fld.getRow();
      int  c = fld.getCol();

      int  rows = fld.getRows();
      int  cols = fld.getCols();

      int  fType = fld.getType();
      boolean isNullOk = fld.isNullOk();
      String  fData    = fld.getData();
      int  wType   = fld.getWidgetType();
      MWidget wdgtData = fld.getWidgetData();
      
      DropShadowPanel dp = null;
      // In image editor mode the field only flags its start cell with bit 4, using the position as
      // received, and no widget is built.
      if (imageEditor) charAttributes[l][c] |= 0x00000004;
      if (isImageEditor()) return;
      
      // Field positions arrive 1-based in the root box's frame. Subtracting 1 and rootBound gives
      // grid indexes: a field at row 5, column 10 in a box whose rootBound is at x 2, y 3 lands at
      // row 1, column 7.
      fld.setRow(l - 1 - rootBound.y);
      l = fld.getRow();
      
      fld.setCol(c - 1 - rootBound.x);
      c = fld.getCol();
      
      // The next checks clamp the start into the grid and shorten the field so it ends inside it.
      // For a grid 80 wide, c 75 and 10 columns, cols becomes 5.
      if (l < 0) {
         l = 0;
         fld.setRow(0);
      }
      
      if (l >= bound.height) {
         fld.setRow(bound.height - 1);
         l = fld.getRow();
      }
      
      if ((l + rows) >= bound.height) fld.setRows(bound.height - l);
      
      if (c < 0) {
         fld.setCol(0);
         c = 0;
      }
      
      if (c >= bound.width) {
         fld.setCol(bound.width - 1);
         c = fld.getCol();
      }
      
      if ((c + cols) >= bound.width) {
         fld.setCols(bound.width - fld.getCol());
         cols = fld.getCols();
      }
      
      // Keeps the field's column count. c + addr is the first column after the field, where scan
      // buttons and image panels are anchored.
      int   addr = cols;
      long  currAttr = charAttributes[l][c];
      
      // The default layer is 1 with the oldLayerNumbers option and 10 otherwise, and a layer set
      // on the widget wins. postUpdater adds components in ascending layer order.
      int   layer = (Globals.getOptionValueBoolean("oldLayerNumbers")) ? 1 : 10;

      if ((wdgtData != null) && (wdgtData.wLayer != null)) {
         layer = wdgtData.wLayer.intValue();
      }
      
      // Scan the field's cells for the first one whose two low attribute bits are both set, and
      // use its attributes for the whole field; if none has them, the last cell's attributes are
      // used. For cells c to c+3 with low bits 0, 0, 3, 0, currAttr ends as the attributes of c+2.
      int   p = 0;
      while ((p < cols) && ((currAttr & 3L) != 0x3L)) {
         currAttr = charAttributes[l][c + p];
         ++p;
      }

      // Any separator request on a widget while a scroller exists sets scrollerSeps, which makes
      // postUpdater look for a heading above the scroller.
      if ((scroller != null) && ((wdgtData != null) && ((wdgtData.wSepBefore != null && wdgtData.wSepBefore) || 
          (wdgtData.wSepAfter != null && wdgtData.wSepAfter)))) scrollerSeps = true; 
          
          
      // For fields inside the scroller, separators are recorded as bit 0x10000000 on the row just
      // above the scroller, in the column before the field or the one after it (one further for
      // check boxes). drawVerticalSeparators reads that row. A separator before is skipped at the
      // scroller's left edge, and one after at its right edge.
      if ((scroller != null) && scroller.contains(c, l)) {
         if ((wdgtData != null)) {
            if ((wdgtData.wSepBefore != null && wdgtData.wSepBefore) && ((c-1) > scroller.x)) charAttributes[scroller.y-1][c-1] |= 0x10000000L;
            if ((wdgtData.wSepAfter  != null && wdgtData.wSepAfter)  && (c+cols) < (scroller.x + scroller.width - 1)) {
               if (wdgtData.wWidgetType != null && wdgtData.wWidgetType.intValue() == MWidget.WIDGET_TYPE_CHECK_BOX) charAttributes[scroller.y-1][c + cols + 1] |= 0x10000000L;
               else charAttributes[scroller.y-1][c + cols] |= 0x10000000L;
            }
         }
      }

      // Widgets are built only with the GUI interface on, and in the ILF editor only when the
      // widget data forces one. Otherwise the field just gets cell flags below.
      if ((Globals.getOptionValueBoolean("guiInterface")) && (!ilfEditor || ((wdgtData != null) && (wdgtData.wForceWidget != null) && (wdgtData.wForceWidget)))) {
         AppxControl gFld = null;
         // The field takes the attributes chosen by the scan above, so the later checks on
         // fld.getAttributes() see currAttr.
         fld.setAttributes(currAttr);

         // With no data supplied and outside image cells (bit 0x00100000), the field reads its
         // text from the grid.
         if ((fData == null) && ((currAttr & 0x00100000) == 0)) {
             fld.setData(charArray);
             fData = fld.getData();
         }

         // Widgets are considered only when bits 0x10 and 0x20 are both clear and the cell is not
         // an image cell. Other fields skip to the flagging code.
         if (((fld.getAttributes() & 0x30L)  == 0) && ((currAttr & 0x00100000) == 0)) {
            // pad counts blank cells after the field: up to two, plus a third when field and pad
            // together are under 5 columns. For a 2-column field with blanks at c+2, c+3 and c+4,
            // pad ends at 3. If that third cell is taken, a scannable token field has special bit
            // 0x02 flipped instead. Color boxes and combo boxes receive pad.
            int pad = 0;
            
            System.err.print("");

            if (isCellEmpty(l, c + cols + 0))  {
                pad = 1; 
                if (isCellEmpty(l, c + cols + 1)) {
                    pad = 2;
                }
            }

            if ((cols + pad) < 5) {
               if (isCellEmpty(l, c + cols + pad)) ++pad;
               else if (fld.isScannable() && fld.getFieldType() == MFld.FIELD_TYPE_TOKEN) fld.setSpecial(fld.getSpecial() ^ 0x02);
            }
            
            // The outer switch picks by field type and the inner one by widget type. Any case that
            // leaves gFld null is handled by the catchall further down, which builds a label,
            // button, formatted field or plain field.
            switch (fld.getFieldType()) {
               case MFld.FIELD_TYPE_ALPHA:
                  switch (wType) {
                     case MWidget.WIDGET_TYPE_PICTURE:
                        // Picture fields show no text, so the data is blanked and the later
                        // setAppxText call receives an empty string.
                        gFld = createPicture();
                                                                                                   
                        ((AppxLabel)gFld).setCellBounds(c, l, cols, rows);
                        fld.setData("");
                        fData="";
                        break; // picture
                     case MWidget.WIDGET_TYPE_SCROLL_BAR:
                        gFld = new AppxScrollbar(this, c, l, cols, rows);
                        break; // scroller
                     case MWidget.WIDGET_TYPE_PASSWORD:
                        // Password, file-chooser field, check box and toggle button widgets come
                        // from the parent's widget cache through allocWidget, and cleanup and
                        // updater hand them back with freeWidget. The last argument is true when
                        // attribute bit 0x400 is set.
                        gFld = (AppxControl) parent.allocWidget("view.AppxPassword", this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                        ((AppxPassword)gFld).setMaxLen(fld.getMaxLen());
                        ((AppxPassword)gFld).setFld(fld);
                        break; // password
                     case MWidget.WIDGET_TYPE_FILE_CHOOSER:
                        gFld = (AppxControl) parent.allocWidget("view.AppxField", this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                        ((AppxField)gFld).setMaxLen(fld.getMaxLen());
                        ((AppxField)gFld).setFld(fld);
                        gFld.addScanButton(true);
                        
                        // The chooser button sits in the first column after the field and is
                        // staged like the other widgets. It is disabled unless this is a focus
                        // box.
                        AppxButton m = new AppxButton(this, c + addr, l, 8);
                        m.setField(gFld);
                        scans.addElement(m);
                        m.addActionListener(parent);
                        m.addKeyListener(parent);
                        if (!isFocusBox()) m.setEnabled(false);
                        sortWdgts.addElement(new SortComp(m, layer));
                        break; // text field
                     case MWidget.WIDGET_TYPE_COLOR_CHOOSER:
                        // Inside the scroller a color chooser is built only on a cell with both
                        // low bits set; otherwise gFld stays null and the catchall builds a field.
                        if ( scroller != null && scroller.contains(c,l) && (fld.getAttributes() & 3L ) != 3L) break;
                        gFld = new AppxColorBox(this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0, pad);
                        // The field text becomes the widget's background color value. A
                        // 9-character value is cut to its first 7 characters.
                        if (fData != null) {
                           wdgtData.wColorBg = fData.trim();
                           if (wdgtData.wColorBg.length() == 9) wdgtData.wColorBg = fData.trim().substring(0, 7);
                        }
                        break; // color box
                     case MWidget.WIDGET_TYPE_HTML_VIEWER:
                        // Without a viewer type the field gets a plain HTML area whose links go to
                        // the parent view. With a type it gets an AppxHtmlControl configured by
                        // the type and the editor settings.
                        if (wdgtData.wHtmlViewerType == null) {
                           gFld = new AppxHtmlArea( this, c, l, cols, rows);
                           ((AppxHtmlArea)gFld).setMaxLen(fld.getMaxLen());
                           ((AppxHtmlArea)gFld).getEditorPane().addHyperlinkListener(getView());
                        }
                        else gFld = new AppxHtmlControl(this, c, l, cols, rows, wdgtData.wHtmlViewerType, wdgtData.wEditorConfig);
                        break; //html text
                     
                     case MWidget.WIDGET_TYPE_TABLE:
                        // Tables are keyed so the same table can be reused across screens. Without
                        // a widget id, the key combines pcb id, frame image key, signature and the
                        // table's rectangle, which starts one row below the field and is one row
                        // shorter. For pcb 7, frame key A:B, signature 3, l 4, c 10, rows 6 and
                        // cols 20 the key is pcb7fikA:Bsig3r5c10h5w20.
                        String hashKey = wdgtData.wWidgetId;
                        if (hashKey == null) hashKey = new StringBuilder()
                        .append("pcb").append(wdgtData.wPcbId == null ? 0 : wdgtData.wPcbId.intValue())
                        .append("fik").append(wdgtData.wPcbId == null ? "0:0" : wdgtData.wFrameImageKey)
                        .append("sig").append(wdgtData.wHashSig == null ? "0" : wdgtData.wHashSig)
                        .append("r").append(l + 1).append("c").append(c)
                        .append("h").append(rows - 1).append("w").append(cols).toString();
                        
                        // A table kept from the previous screen under the same key is reused,
                        // re-enabled and taken out of widgetPersist. Every table used here,
                        // whether reused or new, is recorded in widgetPersistNew.
                        if (CharView.view.widgetPersist.containsKey(hashKey)) {
                             gFld = (AppxControl)CharView.view.widgetPersist.get(hashKey);
                             ((AppxTable)gFld).setEnabled(true);
                             CharView.view.widgetPersist.remove(hashKey);
                        }
                        else {
                             gFld =  new AppxTable( this, c,l + 1, cols, rows - 1);
                        }
                        
                        CharView.view.widgetPersistNew.put(hashKey, (AppxTable)gFld);
                        // When the widget carries no extra data, the table is filled with
                        // AppxTable's test data.
                        if (fld.getWidgetData().widgetExtraLen == 0) ((AppxTable)gFld).setExtraData(AppxTable.getTestData());
                               
                        break;   //table
                  }
               break;
               case MFld.FIELD_TYPE_DATE:
                  // A date chooser is built only outside the scroller or on a cell with both low
                  // bits set. Its input mask comes from getMaskForFormatterOld and its value from
                  // the raw date.
                  if (wType == MWidget.WIDGET_TYPE_DATE_CHOOSER && (scroller == null || (!scroller.contains(c, l) || (fld.getAttributes() & 3L) == 3L))) {
                     gFld = new AppxFormatField( this, c, l, cols, rows, (fld.getAttributes() & 0x400L) != 0);
                     ((AppxFormatField) gFld).setMask( getMaskForFormatterOld(l, c, cols) );
                     ((AppxFormatField) gFld).setRawDate(fld.getRawDate());
                     ((AppxFormatField) gFld).setFld(fld);

                     // The date button is added only when getDateHi() exceeds 5 and the server
                     // reports the date chooser feature. The field keeps a reference to it through
                     // setScanButton.
                     if ((fld.getDateHi() > 5) && (parent.checkForFeature(IOHandler.FEATURE_DATE_CHOOSER))) {
                        gFld.addScanButton(true);
                        AppxButton m = new AppxButton(this, c + addr, l, 4);
                        m.setField(gFld);
                        scans.addElement(m);
                        m.addActionListener(parent);
                        m.addKeyListener(parent);
                        ((AppxFormatField)gFld).setScanButton(m);
                        if (!isFocusBox()) m.setEnabled(false);
                        sortWdgts.addElement(new SortComp(m, layer));
                   }
                }
               break;
               case MFld.FIELD_TYPE_NUMERIC:
                  switch (wType) {
                     case MWidget.WIDGET_TYPE_SLIDER:
                        gFld = new AppxSlider(this, c, l, cols, rows);
                        break; // slider
                     case MWidget.WIDGET_TYPE_PROGRESS_BAR:
                        gFld = new AppxProgressBar(this, c, l, cols, rows);
                        break; // progress bar
                        
                     case MWidget.WIDGET_TYPE_SCROLL_BAR:
                        gFld = new AppxScrollbar(this, c, l, cols, rows);
                        break; // scrollbar
                  }
               break;
               case MFld.FIELD_TYPE_LOGIC:
                  switch (wType) {
                     // Raw text leaves gFld null, so the catchall builds a plain field.
                     case MWidget.WIDGET_TYPE_RAW_TEXT:
                        break;
                     case MWidget.WIDGET_TYPE_TOGGLE_BUTTON:
                        gFld = (AppxControl) parent.allocWidget("view.AppxToggleButton", this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                        break;   // toggle button
                     default:
                       // Any other logic widget type becomes a check box that allows an empty
                       // value exactly when the field does.
                       gFld = (AppxControl) parent.allocWidget("view.AppxCheckBox", this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                        if (!isNullOk) ((AppxCheckBox) gFld).setNullOk(false);
                        else  ((AppxCheckBox) gFld).setNullOk(true);
                        break;
                  }
               break;
                                       
               case MFld.FIELD_TYPE_TEXT:
                  switch (wType) {
                     // A label widget type leaves gFld null, and the catchall then builds a label.
                     case MWidget.WIDGET_TYPE_LABEL:
                        break;
                     case MWidget.WIDGET_TYPE_PICTURE:                                     
                        gFld = createPicture();
                        ((AppxLabel)gFld).setCellBounds(c, l, cols, rows);
                        fld.setData("");
                        fData="";
                        break; // picture
                     case MWidget.WIDGET_TYPE_HTML_VIEWER:
                        if (wdgtData.wHtmlViewerType == null) {
                           gFld = new AppxHtmlArea( this, c, l, cols, rows);
                           ((AppxHtmlArea)gFld).setMaxLen(fld.getMaxLen());
                           ((AppxHtmlArea)gFld).getEditorPane().addHyperlinkListener(getView());
                        }
                        else gFld = new AppxHtmlControl(this, c, l, cols, rows, wdgtData.wHtmlViewerType, wdgtData.wEditorConfig);
                        break; //html selector

                     case MWidget.WIDGET_TYPE_RTF_VIEWER:
                        gFld = new AppxRtfArea( this, c, l,  cols, rows);
                        ((AppxRtfArea)gFld).setMaxLen(fld.getMaxLen());
                        break;   // rtf
                        
                     case MWidget.WIDGET_TYPE_TABLE:
                        String hashKey = wdgtData.wWidgetId;
                        if (hashKey == null) hashKey = new StringBuilder()
                        .append("pcb").append(wdgtData.wPcbId == null ? 0 : wdgtData.wPcbId.intValue())
                        .append("fik").append(wdgtData.wPcbId == null ? "0:0" : wdgtData.wFrameImageKey)
                        .append("sig").append(wdgtData.wHashSig == null ? "0" : wdgtData.wHashSig)
                        .append("r").append(l + 1).append("c").append(c)
                        .append("h").append(rows - 1).append("w").append(cols).toString();
                        
                        if (CharView.view.widgetPersist.containsKey(hashKey)) {
                             gFld = (AppxControl)CharView.view.widgetPersist.get(hashKey);
                             ((AppxTable)gFld).setEnabled(true);
                             CharView.view.widgetPersist.remove(hashKey);
                        }
                        else {
                             gFld =  new AppxTable( this, c,l + 1, cols, rows - 1);
                        }
                        
                        CharView.view.widgetPersistNew.put(hashKey, (AppxTable)gFld);
                        if (fld.getWidgetData().widgetExtraLen == 0) ((AppxTable)gFld).setExtraData(AppxTable.getTestData());
                               
                        break;   //table
                        
                     default:
                        // Any other text widget type becomes a text area limited to the field's
                        // maximum length.
                        gFld = new AppxTextArea( this, c, l ,cols, rows, (fld.getAttributes() & 0x400L) != 0);
                        ((AppxTextArea)gFld).setMaxLen(fld.getMaxLen());
                        ((AppxTextArea)gFld).setFld(fld);
                     break;
                  }
                  
               break;
               case MFld.FIELD_TYPE_TOKEN:
                  // Token fields get a drop-down only outside the scroller (or on a cell with both
                  // low bits set), for widget types other than label and raw text, and when field
                  // plus pad spans more than 4 columns. So 3 columns with pad 2 gives a combo box,
                  // while 2 columns with pad 2 does not.
                  if (wType != MWidget.WIDGET_TYPE_LABEL && wType != MWidget.WIDGET_TYPE_RAW_TEXT && (scroller == null || (!scroller.contains(c, l) || (fld.getAttributes() & 3L) == 3L))) {
                     if ((cols + pad) > 4) {
                        gFld = new AppxComboBox( this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0, pad);
                        if (!isNullOk) ((AppxComboBox)gFld).setNullOk(false);
                        else ((AppxComboBox)gFld).setNullOk(true);
                        ((AppxComboBox)gFld).setTokenKey(fld.getAp(), fld.getVer(), fld.getId(), fld.getSig(), fld.getGroup());
                        // The combo box accepts typed values only when the field requires a table
                        // value and the server supports long data.
                        if ((fld.isTableValueRequired()) && (parent.checkForFeature(IOHandler.FEATURE_LONG_DATA))) {
                           ((AppxComboBox)gFld).setEditable(true);
                        }
                        else ((AppxComboBox)gFld).setEditable(false);
                        break;
                     }
                  }
                  // Reached only when no combo box was made, because the break above skips this
                  // line. The maximum length is zeroed and the catchall builds the field.
                  fld.setMaxLen(0);
              break; // drop down
              default:
              break;
            }

            // Catchall for fields no case handled. addrCount counts cells lacking either of bits
            // 0x1000 and 0x2000, and realCount counts cells with both low bits set. A field with
            // both kinds of cell becomes a formatted field whose mask keeps the fixed cells;
            // otherwise it becomes a plain field.
            if (gFld == null) { // Catchall for link field or other
               int addrCount = 0;
               int realCount = 0; 
               
               for (int i=0;i<cols;i++) {
                  if ((charAttributes[l][c+i] & 0x3000L) != 0x3000L) ++addrCount;
                  if ((charAttributes[l][c+i] & 3L) == 3L) ++realCount;
               }

               // A field with no widget type and no cell with both low bits set gets no widget.
               // Label and button widget types get a label or menu button sized to the field's
               // cells.
               if ((wType == MWidget.WIDGET_TYPE_NONE) && ((currAttr & 3L) != 0x3L)) ;
               else if (wType == MWidget.WIDGET_TYPE_LABEL) {
                  gFld = createLabel();
                  ((AppxLabel)gFld).setCellBounds(c, l, cols, rows);
               }
               else if (wType == MWidget.WIDGET_TYPE_BUTTON) {
                  gFld = createButton();
                  ((MenuButton)gFld).setCellBounds(c, l, cols, rows);
               }
               else if ((addrCount > 0) && (realCount > 0)) {
                  gFld = new AppxFormatField( this, c, l,  cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                  ((AppxFormatField) gFld).setFld(fld);
                  ((AppxFormatField) gFld).setMask( getMaskForFormatterOld(l, c, cols) );
               }
               else {
                  gFld = (AppxControl) parent.allocWidget("view.AppxField", this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                  ((AppxField)gFld).setMaxLen(fld.getMaxLen());
                  ((AppxField)gFld).setFld(fld);
               }
            }
            if (gFld != null) {
               // A drop shadow wraps the widget in a DropShadowPanel, and that panel becomes the
               // field's GUI component. Distance and size are percentages of the mean cell size:
               // with 8 by 16 pixel cells (mean 12), a distance of 50 gives 6 pixels. Drag and
               // drop targets are registered only for widgets without a shadow.
               if (wdgtData != null && wdgtData.wSetDropShadow != null && wdgtData.wSetDropShadow) {
                  dp = new DropShadowPanel();
                  if (wdgtData.wSetDropShadowDistance != null) dp.setDistance((int) (wdgtData.wSetDropShadowDistance * 0.01 * ((CharView.charHeight + CharView.charWidth)/2)));
                  if (wdgtData.wSetDropShadowAngle != null) dp.setAngle(wdgtData.wSetDropShadowAngle);
                  if (wdgtData.wSetDropShadowSize != null) dp.getShadowFactory().setSize((int) (wdgtData.wSetDropShadowSize * 0.01 * ((CharView.charHeight + CharView.charWidth)/2)));
                  if (wdgtData.wSetDropShadowOpacity != null) dp.getShadowFactory().setOpacity(wdgtData.wSetDropShadowOpacity);
                  if (wdgtData.wSetDropShadowColor != null) dp.getShadowFactory().setColor(CharView.xlateColor(wdgtData.wSetDropShadowColor));
                  dp.setChild((JComponent) gFld);
                  
                  fld.setGuiField(dp);
               }
               else {
                  fld.setGuiField((JComponent) gFld);
                 if (wdgtData != null && wdgtData.wDragAndDrop != null) {
                     CharView.view.vDnD.add(new AppxDropTarget(this, c, l, 5, (JComponent) gFld, wdgtData.wDragAndDrop, wdgtData.wCommandValueAdjusted));
                  }
               }
               
               // Bits 36 to 39 hold a foreground color number and bits 32 to 35 a background
               // number, each 1-based into CharView.colorTable and 0 for none; a 3 selects
               // colorTable[2]. Without a background number, sliders, scrollbars, progress bars
               // and labels keep their own background, and other widgets get the edit background.
               if ((currAttr & 0x000000f000000000L) != 0) ((JComponent) gFld).setForeground(CharView.colorTable[(int) (((currAttr & 0x000000f000000000L) >> 36)) - 1]);
               if ((currAttr & 0x0000000f00000000L) != 0) {
                  ((JComponent) gFld).setBackground(CharView.colorTable[(int) (((currAttr & 0x0000000f00000000L) >> 32)) - 1]);
               }
               else if (((gFld instanceof AppxSlider) || (gFld instanceof AppxScrollbar) || (gFld instanceof AppxProgressBar) || (gFld instanceof AppxLabel)) );
               else {
                  ((JComponent) gFld).setBackground(parent.editBgColor);
               }

               // Right and ragged-left justification both align right. The alignment is set by
               // reflection through MWidget.setProp, so any widget class with
               // setHorizontalAlignment(int) takes it.
               switch (fld.getJustification()) {
                  case MFld.AFMT_JUST_RAGGED_L:
                  case MFld.AFMT_JUST_R:
                     MWidget.setProp(gFld, "setHorizontalAlignment", new Class[]{Integer.TYPE}, new Object[]{ new Integer(SwingConstants.RIGHT)});
                  break;
                  case MFld.AFMT_JUST_CENTER:
                       MWidget.setProp(gFld, "setHorizontalAlignment", new Class[]{Integer.TYPE}, new Object[]{ new Integer(SwingConstants.CENTER)});
                  break;
               }
                                                           
               // Cell bit 4 on an AppxControlItem marks the widget data as tabable before that
               // data is applied.
               if ((gFld instanceof AppxControlItem) && wdgtData != null && ((currAttr & 0x4) != 0)) wdgtData.wTabable = new Boolean(true);
       
               if (gFld instanceof JTextComponent) {
                  ((JTextComponent) gFld).setMargin( Globals.getDefaultEditInsets());
                  ((JTextComponent) gFld).setCaretColor(CharView.xlateColor(Globals.getOptionValueString("caretColor")));
               }
               
               // Widget data is applied after the defaults above, so its colors and settings
               // override them.
               if (wdgtData != null) wdgtData.updateComponent(parent, gFld);
               
               // Fields whose attributes lack both low bits are disabled unless they are labels or
               // menu buttons. Every widget is disabled when this is not a focus box.
               if ((fld.getAttributes() & 3L ) == 3L) ;
               else if (gFld instanceof AppxLabel) ;
               else if (gFld instanceof MenuButton) ;
               else ((JComponent) gFld).setEnabled(false);
               
               if (!isFocusBox()) ((JComponent) gFld).setEnabled(false);
               // Widgets start visible unless the widget data explicitly sets wVisible to false.
               if ((wdgtData == null) || (wdgtData.wVisible == null) || (wdgtData.wVisible == true)) ((JComponent) gFld).setVisible(true);

               // A scan button goes in column c + addr when all of these hold: the field is
               // scannable; its first cell has both low bits set or the widget is a formatted
               // field; token scans are allowed if special bit 2 is set; that column exists and is
               // blank or inhibited; the next column is past the edge or blank or inhibited and
               // not input; and showScanButtons is on. A field at column 10 with 8 columns gets
               // its button at column 18.
               if (fld.isScannable() &&
                   (((charAttributes[l][c] & 3L) == 3L) || (gFld instanceof AppxFormatField)) &&
                   (((fld.getSpecial() & 2) == 0) || (parent.checkForFeature(IOHandler.FEATURE_TOKEN_SCANS))) &&
                   (addr + c) < bound.width &&
                   ((charArray[l][addr + c] == 32) || ((charAttributes[l][addr + c] & 0x30L) != 0)) &&
                   ((addr + c + 1) >= bound.width ||
                    (((charArray[l][addr + c + 1] == 32) || ((charAttributes[l][addr + c + 1] & 0x30L) != 0)) &&
                    (charAttributes[l][addr + c + 1] & 3L) != 3L)) &&
                   Globals.getOptionValueBoolean("showScanButtons")) {
                  ((AppxControl) fld.getGuiField()).addScanButton(true);

                  AppxButton m = new AppxButton(this, c + addr, l, 2);
                  scans.addElement(m);
                  m.addActionListener(parent);
                  m.addKeyListener(parent);
                  m.setField(gFld);
                  if (!isFocusBox()) m.setEnabled(false);
                  sortWdgts.addElement(new SortComp(m, layer));
               }

               gFld.setTouched(false);
               
               // The staged component is the shadow panel when there is one, so layer ordering and
               // later removal act on the wrapper.
               if (dp == null) sortWdgts.addElement(new SortComp((JComponent)gFld, layer));
               else sortWdgts.addElement(new SortComp(dp, layer));
               
               // Each focusable widget covering the cursor cell replaces the previous choice, so
               // the last such field added wins.
               if (gFld.containsCell(cursorX, cursorY)) {
                  if (((JComponent) gFld).isFocusable()) {
                     defaultFocus = gFld;
                  }
               }

               // Inside the scroller, widgets on cells without both low bits take the scroller
               // background (the active color inside activeRegion) and a border of the same color.
               // Input widgets there get a light gray border.
               if (scroller != null && scroller.contains(c,l)) {
                  if (fld.getGuiField() instanceof AppxControlItem) {
                     if ((fld.getAttributes() & 3L) != 3L) {
                       if (activeRegion != null && activeRegion.contains(c,l)) ((JComponent) gFld).setBackground(CharView.xlateColor(Globals.getOptionValueString("colorScrollBgActive")));
                       else ((JComponent) gFld).setBackground(CharView.xlateColor(Globals.getOptionValueString("colorScrollBg")));
                       fld.getGuiField().setBorder(BorderFactory.createLineBorder(((JComponent) gFld).getBackground()));
                     }
                     else fld.getGuiField().setBorder(BorderFactory.createLineBorder(Color.lightGray));
                  }
               }
               
               // Explicit cell colors are applied again because the scroller branch above may have
               // replaced the background.
               if (((currAttr & 0x000000f000000000L)) != 0) ((JComponent) gFld).setForeground(CharView.colorTable[(int) (((currAttr & 0x000000f000000000L) >> 36)) - 1]);
               if (((currAttr & 0x0000000f00000000L)) != 0) ((JComponent) gFld).setBackground(CharView.colorTable[(int) (((currAttr & 0x0000000f00000000L) >> 32)) - 1]);

               // When the text starts with whitespace, trailing blanks are trimmed but leading
               // blanks are kept: "  abc  " becomes "  abc". Tables are skipped.
               if (fData != null && !(gFld instanceof AppxTable)) {
                  String fieldData = fData;
                  if (fieldData.length() > 0 && Character.isWhitespace(fieldData.charAt(0))) {
                     String content = fieldData.trim();
                     int leading = fieldData.indexOf(content);
                     gFld.setAppxText(fieldData.substring(0, leading + content.length()));
                  } else {
                     gFld.setAppxText(fData.trim());
                  }
               }

               // Clearing bit 0x1000 and blanking the characters under the widget keeps
               // paintRowtext from drawing text or field borders beneath it.
               long mask = 0xFFFFFFFFFFFFEFFFL;

               // Clear the covered cells so the widget is drawn over blank grid space
               for  (int l1 = l;(l1 < (l + rows)) && (l1 < bound.height); l1++) {
                  for (int c1 = c; (c1 < (c + cols)) && (c1 < bound.width); c1++) {
                     charAttributes[l1][c1] = charAttributes[l1][c1] & mask;
                     charArray[l1][c1] = 32;
                  }
               }
               
               // Removing before adding keeps CharView.view registered only once when a cached or
               // reused widget already had it.
               if (gFld instanceof AppxControlItem) {
                  ((JComponent) gFld).removeMouseListener(CharView.view);
                  ((JComponent) gFld).addMouseListener(CharView.view);
               }
               
               // firstField takes the first field whose widget is enabled and focusable at this
               // point.
               if (firstField == null && ((JComponent) gFld).isEnabled() && ((JComponent) gFld).isFocusable()) firstField = fld;
            }         
         }

      }

      // Fields whose chosen cell has bit 0x10 or 0x20 and is not an image cell stop here. They get
      // no type bits and are not added to fields.
      if (((currAttr & 0x30L ) != 0) && (currAttr & 0x00100000) == 0) return;

      // Every covered cell gets a type in its top four bits, 0xB for field type 11 and 0x1
      // otherwise, plus bit 0x0800000000000000 when empty values are allowed; drawCursor,
      // isCellEmpty and paintRowtext read these bits. An index past the grid ends the marking
      // silently.
      try {
         for (int j=0;j<rows;j++)  {
            for (int k=0;k<cols;k++) {
               if (fType == 11)  charAttributes[l+j][c+k] |= 0xb000000000000000L;
               else charAttributes[l+j][c+k] |= 0x1000000000000000L;
               if (isNullOk) charAttributes[l+j][c+k]  |= 0x0800000000000000L;
            }
         }
      }
      catch (ArrayIndexOutOfBoundsException ex) {
      }

       // Image cells: the text under the field, row by row, is the source. A leading @ makes it a
       // token string for addTokenizedButton, a leading $ names a wallpaper image loaded by the
       // parent, and anything else becomes an image panel.
       if (((currAttr & 0x00100000) != 0) && (rows > 0) && (cols > 0)) { // Image
           if (fData == null) {
                // Rows are joined without separators and then trimmed, so a 2-row, 10-column field
                // yields up to 20 characters.
                String workData = AppxToolkit.byteToString(charArray[l], c, cols, 2);
                for (int workRow = 1; workRow < rows; workRow++) {
                    workData = workData + AppxToolkit.byteToString(charArray[l + workRow], c, cols, 2);
                }
                fld.setData(workData.trim());
                fData = fld.getData();
           }
     
            String url = fData;
            
            if (url != null && url.startsWith("@")) addTokenizedButton(url, l, c, rows, addr);
            else if (url != null && url.startsWith("$")) setTileImage(parent.loadImage(url.substring(1), true), true);
            else {
                // An existing panel at the same cell, searched newest first, is taken out of
                // pictures and reused with the new source; otherwise a new panel is staged. Either
                // way it goes into tempPic, so postUpdater keeps it on the panel and removes the
                // rest.
                ImgPanel tmpImg = null;
                for (int i = (pictures.size() - 1); i>=0 && tmpImg == null; i--) {
                    tmpImg =  pictures.elementAt(i);
                    Rectangle cb = tmpImg.getCellBounds();
                    if ((c == cb.x && l == cb.y)) {
                        pictures.removeElementAt(i);
                    }
                    else tmpImg = null;
                }
                try {
                    Applet ap = parent.getMainApplet();
                    // tempPic is null between postUpdater and the next updater, so it is recreated
                    // here.
                    if (tempPic == null) tempPic = new Vector<>();
                    if (tmpImg == null) {
                        // Bit 0x100 of the chosen cell is passed to the panel as a flag.
                        ImgPanel ip = new ImgPanel( ap, url, c, l,  addr, rows, (currAttr & 0x00000100) != 0);
                        sortWdgts.addElement(new SortComp(ip, layer));
                        tempPic.addElement(ip);
                    }
                    else {
                         tempPic.addElement(tmpImg);
                        tmpImg.setURL(ap, url, (currAttr & 0x00000100) != 0);
                    }
                }
           catch (Exception e) {
               System.err.println("Display.addField() ImagePanel creation failed - Null Pointer");
               e.printStackTrace();
           }
        }

      }   
      else {
         // Fields that reach here without an image are kept in fields for painting, hit testing
         // and cleanup. In GUI mode a type 11 field also sets bit 0x10 on its first cell.
         fields.addElement(fld);
         if (fType == 11 && Globals.getOptionValueBoolean("guiInterface")) charAttributes[l][c]   |= 0x10L;
      }
   }
   catch (Exception e) {
      System.err.println("Display.addField() Exception="+e);
      e.printStackTrace();
   }
}

    /**
     * Builds a mask for the field cells on row l from column c. A cell with both low bits set
     * becomes *, and any other cell is copied, with the characters A, H, U, L, #, ?, quote and *
     * first escaped by a quote. The first loop counts those escapes to size the array, so cells
     * holding A, - and then one input cell give 'A-*.
     */
    private String getMaskForFormatterNew(int l,int c,int cols){
        String      result = null;
        int         len    = 0;
        int         ptr    = 0;
        byte[]      mask;
        byte        ch;
        int         i;

        //- find out how many escapes
        for (i=0; i<cols; i++) {
            if ((charAttributes[l][c + i] & 3L) != 3L){
                ch = charArray[l][c + i];
                switch (ch){
                    case 'A':
                    case 'H':
                    case 'U':
                    case 'L':
                    case '#':
                    case '?':
                    case '\'':
                    case '*':
                        len++;
                    default:
                }
            }
        }

        //- create mask array
        mask = new byte[cols + len];
        ptr = 0;
        for (i=0; i<cols; i++) {
            if ((charAttributes[l][c + i] & 3L) != 3L){
                ch = charArray[l][c + i];
                switch (ch){
                case 'A':
                case 'H':
                case 'U':
                case 'L':
                case '#':
                case '?':
                case '\'':
                case '*':
                    mask[ptr++] = '\'';
                    break;
                default:
                }
                mask[ptr++] = charArray[l][c + i];
            }
            else{
                mask[ptr++] = '*';
            }
        }

        //- convert into a string
        result = AppxToolkit.byteToString(mask,1);
        return result;
    }
//---------------------------------------------------------------------------

    private String getMaskForFormatterOld(int l,int c,int cols){
        String      result = null;
        int         len    = 0;
        int         ptr    = 0;
        byte[]      mask;
        byte        ch;
        int         i;

        //- find out how many escapes are needed
        for (i=0; i<cols; i++) {
            if ((charAttributes[l][c + i] & 0x3000L) != 0x3000L){
                len++;
            }
        }

        //- create mask array
        mask = new byte[cols + len];
        ptr = 0;
        for (i=0; i<cols; i++) {
            if ((charAttributes[l][c + i] & 0x3000L) != 0x3000L){
                mask[ptr++] = '\\';
                mask[ptr++] = charArray[l][c + i];
            }
            else{
                mask[ptr++] = 'C';
            }
        }

        //- convert into a string
        result = AppxToolkit.byteToString(mask,1);
        return result;
    }

//---------------------------------------------------------------------------

    public void addScrollingRegion(Rectangle reg)
    {
        // Regions are box-relative cell rectangles. Later ones win in getScrollingRegion because
        // it searches from the end.
        scrollReg.addElement(reg);
    }

//---------------------------------------------------------------------------
    public void addTokenizedButton(MWidget widget,int l,int c,int rows,int cols)
    {
        // persist becomes true only for a table reused from widgetPersist and is passed on to
        // updateComponent.
        AppxControl wdgt  = null;
        boolean     persist = false;
        int layer = (Globals.getOptionValueBoolean("oldLayerNumbers"))?1:10;
        if(widget != null && widget.wLayer != null){
            layer = widget.wLayer.intValue();
        }

        // c1 and l1 keep the unclamped position for setCellBounds. c is clamped to the last
        // column, and l to bound.height, the spare row at the bottom of the arrays.
        int c1 = c;
        int l1 = l;
        int i;

        c = AppxToolkit.adjBounds(c, 0, bound.width-1);
        l = AppxToolkit.adjBounds(l, 0, bound.height);

        //- IMPORTANT: when widget type is 90,objects are
        //- only added once to the current display object.
        if(
            widget != null && widget.wWidgetType != null &&
            widget.wWidgetType.intValue() == MWidget.WIDGET_TYPE_TABLE
        ){
            //- if a table at the same position has been added
            //- earlier to the display object, reuse it instead
            //- of creating it again
            for(i=iconButtons.size()-1; i>=0; i--)
            {
                // A table already shown at the same clamped cell is taken out of iconButtons and
                // staged again. The method then returns without rebuilding the table or reapplying
                // the widget data, and the table is not added to tempBtn.
                Object obj = iconButtons.get(i);
                if(obj instanceof AppxTable && widget.wWidgetType.intValue() == MWidget.WIDGET_TYPE_TABLE)
                {
                    if(
                        ((AppxTable)obj).getCellBounds().getX() == c &&
                        ((AppxTable)obj).getCellBounds().getY() == l
                    ){
                        iconButtons.remove(i);
                        sortWdgts.addElement(new SortComp((JComponent)obj,layer));
                        return;
                    }
                }
            }
        }

        // In image editor mode the start cell is flagged with bit 4, both here and again at the
        // end of the method.
        if (imageEditor) {
            charAttributes[l][c] |= 4;
        }

        //- image editor separators
        if (
            (imageEditor||scroller != null) && widget != null && (
            (widget.wSepBefore != null && widget.wSepBefore == true)||
            (widget.wSepAfter  != null && widget.wSepAfter  == true)
        ))scrollerSeps = true;

        // In the image editor, separators are marked on row 0 just before and just after the
        // widget. The mark before is skipped when c is 0 or 1, and the mark after when it would
        // fall past the grid.
        if (imageEditor && widget != null) {
            if (widget.wSepBefore != null && widget.wSepBefore == true && c-1 > 0)         charAttributes[0][c-1] |= 0x10000000;
            if (widget.wSepAfter  != null && widget.wSepAfter  == true && c+cols < bound.width)  charAttributes[0][c+cols] |= 0x10000000;
        }

        // Without a widget type the default is type 1, or type 20 in the image editor when option
        // numbers are hidden. A type given by the widget always wins.
        int widgetType = 1;
        if (isImageEditor() && !Globals.getOptionValueBoolean("showOptionNumbers")) {
            widgetType = 20;
        }
        if (widget != null && widget.wWidgetType != null) {
            widgetType = widget.wWidgetType.intValue();
        }

        switch (widgetType)
        {
          case MWidget.WIDGET_TYPE_BUTTON:       //- basic button
              wdgt = createButton();
              // In the image editor with its controls shown, border style 5 is swapped for 90 and
              // marked painted. The same swap is repeated for fields, boxes, pictures and text
              // areas, and labels also get 90 when they have no border.
              if(imageEditor && parent.showImgEditorControls && widget.wBorder != null && widget.wBorder.intValue() == 5)
              {
                  widget.wBorder = new Integer(90);
                  widget.wBorderPainted   = new Boolean(true);
              }
            break;
          case MWidget.WIDGET_TYPE_RAW_TEXT:      //- basic field
              wdgt = (AppxControl) parent.allocWidget(
                	"view.AppxField", this, c, l, cols, rows, true);

              if (imageEditor && parent.showImgEditorControls && widget.wBorder != null && widget.wBorder.intValue() == 5) {
                  widget.wBorder = new Integer(90);
                  widget.wBorderPainted = new Boolean(true);
              }
            break;
          case MWidget.WIDGET_TYPE_DATE_CHOOSER:      //- field with attached button
              {
                  wdgt = (AppxControl) parent.allocWidget(
                			"view.AppxField", this, c, l, cols, rows, true);

                  // Chooser widgets are a field plus an AppxButton in the column right after it:
                  // kind 4 here, 8 for files, 6 for colors. The button is staged in scans and
                  // sortWdgts.
                  AppxButton m = new AppxButton(this, c+cols, l, 4);
                  m.setField(wdgt);
                  scans.addElement(m);
                  sortWdgts.addElement(new SortComp(m,layer));
              }
            break;
          case MWidget.WIDGET_TYPE_FILE_CHOOSER:      //- field with attached button
              {
                  wdgt = (AppxControl) parent.allocWidget(
                			"view.AppxField", this, c, l, cols, rows, true);

                  AppxButton m = new AppxButton(this, c+cols, l, 8);
                  m.setField(wdgt);
                  scans.addElement(m);
                  sortWdgts.addElement(new SortComp(m,layer));
              }
            break;
          case MWidget.WIDGET_TYPE_COLOR_CHOOSER:      //- field with attached button
              {
                  wdgt = (AppxControl) parent.allocWidget(
                		"view.AppxField", this, c, l, cols, rows, true);

                  AppxButton m = new AppxButton(this, c+cols, l, 6);
                  m.setField(wdgt);
                  scans.addElement(m);
                  sortWdgts.addElement(new SortComp(m,layer));
              }
            break;
          case MWidget.WIDGET_TYPE_PASSWORD:      //- password field
              wdgt = (AppxControl) parent.allocWidget(
                		"view.AppxPassword", this, c, l, cols, rows, true);
            break;
          case MWidget.WIDGET_TYPE_SLIDER:      //- slider
              // Slider, progress bar and scrollbar start at the midpoint of their range, with the
              // widget's minimum and maximum overriding the control's own. For 10 and 21 the text
              // is 15, because (21-10)/2 truncates to 5.
              wdgt = new AppxSlider(this, l, c, rows, cols);
              int low = ((AppxSlider)wdgt).getMinimum();
              int high = ((AppxSlider)wdgt).getMaximum();
              if(widget != null){
                  if(widget.wMinValue != null){
                      low = widget.wMinValue.intValue();
                  }
                  if(widget.wMaxValue != null){
                      high = widget.wMaxValue.intValue();
                  }
              }
              wdgt.setAppxText(""+(low + ((high-low)/2)));
            break;
          case MWidget.WIDGET_TYPE_PROGRESS_BAR:      //- progressbar
              wdgt = new AppxProgressBar(this, l, c, rows, cols);
              low = ((AppxProgressBar)wdgt).getMinimum();
              high = ((AppxProgressBar)wdgt).getMaximum();
              if(widget != null){
                  if(widget.wMinValue != null){
                      low = widget.wMinValue.intValue();
                  }
                  if(widget.wMaxValue != null){
                      high = widget.wMaxValue.intValue();
                  }
              }
              wdgt.setAppxText(""+(low + ((high-low)/2)));
            break;
          case MWidget.WIDGET_TYPE_SCROLL_BAR:      //- scrollbar
              wdgt = new AppxScrollbar(this, l, c, rows, cols);
              low = ((AppxScrollbar)wdgt).getMinimum();
              high = ((AppxScrollbar)wdgt).getMaximum();
              if(widget != null){
                  if(widget.wMinValue != null){
                      low = widget.wMinValue.intValue();
                  }
                  if(widget.wMaxValue != null){
                      high = widget.wMaxValue.intValue();
                  }
              }
              wdgt.setAppxText(""+(low + ((high-low)/2)));
            break;
          case MWidget.WIDGET_TYPE_TABLE:      //- table
              // Same persistence scheme as in addField, but the key uses the clamped position and
              // the full height, matching a table that fills the whole rectangle.
              String hashKey = widget.wWidgetId;
              if(hashKey == null){
                hashKey =
                    "pcb"+(widget.wPcbId==null?0:widget.wPcbId.intValue())+
                    "fik"+(widget.wPcbId==null?"0:0":widget.wFrameImageKey)+
                    "sig"+(widget.wHashSig==null?"0":widget.wHashSig.intValue())+
                    "r"  +l+"c"+c+"h"+rows+"w"+cols;
              }

              if(CharView.view.widgetPersist.containsKey(hashKey)){
                  wdgt = (AppxTable)CharView.view.widgetPersist.get(hashKey);
                  ((AppxTable)wdgt).setEnabled(true);

                  CharView.view.widgetPersist.remove(hashKey);
                  persist = true;
              }
              else{
                  wdgt = new AppxTable(this, c, l,cols,rows);
              }
              CharView.view.widgetPersistNew.put(hashKey,(AppxTable)wdgt);

              //- set default table data
              if(widget.widgetExtraLen == 0)
              {
                  ((AppxTable)wdgt).setExtraData(AppxTable.getTestData());
              }

            break;
          case MWidget.WIDGET_TYPE_BOX:       //- box
              wdgt = (AppxControl) parent.allocWidget(
                	"view.AppxBox", this, c, l, cols, rows, true);
              if(imageEditor && parent.showImgEditorControls && widget.wBorder != null && widget.wBorder.intValue() == 5){
                  widget.wBorder = new Integer(90);
                  widget.wBorderPainted   = new Boolean(true);
              }
            break;
          case MWidget.WIDGET_TYPE_CHECK_BOX:      //- checkbox
              wdgt = (AppxControl) parent.allocWidget(
                  	"view.AppxCheckBox", this, c, l, cols, rows, true);
            break;
          case MWidget.WIDGET_TYPE_TOGGLE_BUTTON:      //- togglebutton
              wdgt = (AppxControl) parent.allocWidget(
                	"view.AppxToggleButton", this, c, l, cols, rows, true);
            break;
          case MWidget.WIDGET_TYPE_LISTBOX:      //- combo box
              wdgt = new AppxComboBox(this,l, c, rows, cols, false, 2);
            break;
          case MWidget.WIDGET_TYPE_LINE:       //- line
              wdgt = (AppxControl) parent.allocWidget(
                	"view.AppxLine", this, c, l, cols, rows, true);
            break;
          case MWidget.WIDGET_TYPE_PICTURE:       //- picture
              wdgt = createPicture();
              // Pictures without a disabled icon get a placeholder look: a black line border, an
              // opaque white background, the parent's alpha icon shown while disabled, and
              // centered content.
              if(widget.wIconDisabled == null){
                  ((AppxLabel)wdgt).setBorder(BorderFactory.createLineBorder(Color.black));
                  ((AppxLabel)wdgt).setBackground(Color.white);
                  ((AppxLabel)wdgt).setOpaque(true);
                  ((AppxLabel)wdgt).setDisabledIcon(parent.alphaIcon);
                  ((AppxLabel)wdgt).setHorizontalAlignment(0);
              }
              if(imageEditor && parent.showImgEditorControls && widget.wBorder != null && widget.wBorder.intValue() == 5){
                  widget.wBorder = new Integer(90);
                  widget.wBorderPainted   = new Boolean(true);
              }
            break;
          case MWidget.WIDGET_TYPE_LABEL:       //- basic label
              wdgt = createLabel();
              if(imageEditor && parent.showImgEditorControls && ((widget.wBorder == null) || widget.wBorder.intValue() == 5)){
                  widget.wBorder = new Integer(90);
              }
            break;
          // In this path, RTF and HTML viewer types become plain text areas.
          case MWidget.WIDGET_TYPE_RTF_VIEWER:      //- textarea
          case MWidget.WIDGET_TYPE_HTML_VIEWER:      //- textarea
          case MWidget.WIDGET_TYPE_TEXT_AREA:      //- textarea
              wdgt = new AppxTextArea(this, c, l, cols, rows, true);
              if(imageEditor && parent.showImgEditorControls && widget.wBorder != null && widget.wBorder.intValue() == 5){
                  widget.wBorder = new Integer(90);
                  widget.wBorderPainted   = new Boolean(true);
              }
              break;
          default:
        }

        if(wdgt != null)
        {
            // Cell bounds use the unclamped position kept in c1 and l1.
            wdgt.setCellBounds(c1,l1,cols,rows);

            if(widget != null)
            {
                // persist is true only for a table reused from widgetPersist.
                widget.updateComponent (parent, wdgt, persist);
                if(widget.wDragAndDrop != null){
                    CharView.view.vDnD.add(new AppxDropTarget(this, c, l, 6,
                                                              (JComponent)wdgt,
                                                              widget.wDragAndDrop,
                                                              widget.wCommandValueAdjusted));
                }
            }

            // blast away the characters under the control unless it's a box
            if(widgetType != 4)
            {
                // Only bit 0x1000 is removed, and only where it is set, so the other attributes
                // under the widget survive.
                for (int zapRow = l; zapRow < l + rows && zapRow < bound.height; zapRow++)
                {
                    for (int zapCol = c; zapCol < c + cols && zapCol < bound.width; zapCol++)
                    {
                        charArray[zapRow][zapCol] = ' ';

                        if ((charAttributes[zapRow][zapCol] & 0x1000L) != 0)
                        {
                            charAttributes[zapRow][zapCol] ^= 0x1000L;
                        }
                    }
                }
            }//if
            try{
                // tempBtn is null after postUpdater until the next updater, so it is recreated
                // here.
                if(tempBtn == null){
                	tempBtn = new Vector<AppxControl>();
                }

                try{
                    // An enabled menu button becomes the default button when its numeric command
                    // equals OPT_ENTER or it is marked default. A non-numeric command throws
                    // NumberFormatException, which is ignored. The last qualifying button wins.
                    if(wdgt instanceof MenuButton && ((MenuButton)wdgt).isEnabled()) {
                        String opt = ((MenuButton)wdgt).getActionCommand();
                        if(opt !=null && opt.length() > 0 && Integer.parseInt(opt) == Document.OPT_ENTER){
                            defaultButton = (JButton) wdgt;
                        }
                        else if(((MenuButton)wdgt).isDefaultButton()){
                            defaultButton = (JButton) wdgt;
                        }
                    }
                }
                catch(NumberFormatException e){}

                if(widget != null && widget.wSetDropShadow != null && widget.wSetDropShadow.booleanValue() == true)
                {
                    // With a drop shadow, the shadow panel is staged and recorded in tempBtn
                    // instead of the widget, so postUpdater and cleanup handle the wrapper.
                    DropShadowPanel dp = new DropShadowPanel();

                    if(widget.wSetDropShadowDistance != null){
                        dp.setDistance((int)(widget.wSetDropShadowDistance.floatValue() * 0.01 * ((CharView.charHeight+CharView.charWidth)/2)));
                    }
                    if(widget.wSetDropShadowAngle != null){
                        dp.setAngle(widget.wSetDropShadowAngle.intValue());
                    }
                    if(widget.wSetDropShadowSize != null){
                        dp.getShadowFactory().setSize((int)(widget.wSetDropShadowSize.floatValue() * 0.01 * ((CharView.charHeight+CharView.charWidth)/2)));
                    }
                    if(widget.wSetDropShadowOpacity != null){
                        dp.getShadowFactory().setOpacity(widget.wSetDropShadowOpacity.floatValue());
                    }
                    if(widget.wSetDropShadowColor != null){
                        dp.getShadowFactory().setColor(CharView.xlateColor(widget.wSetDropShadowColor));
                    }

                    ((Component)wdgt).setVisible(true);
                    dp.setChild(wdgt);
                    sortWdgts.addElement(new SortComp(dp,layer));
                    tempBtn.addElement(dp);
                    dp.setVisible(true);
                }
                else
                {
                    sortWdgts.addElement(new SortComp((JComponent)wdgt,layer));
                	tempBtn.addElement(wdgt);
                }

                ((Component)wdgt).setVisible(true);

                // The button's mnemonic is recorded so create_button avoids it. A mnemonic outside
                // accelList, including 0 for none, is ignored.
                if (wdgt instanceof AbstractButton) {
                    this.appendAccelUsed((char)((AbstractButton)wdgt).getMnemonic());
                }
                if(!isFocusBox()){
                    ((Component)wdgt).setEnabled(false);
                }

            }
            catch(Exception e){
                System.err.println("Display.addWidget() e="+e);
            }
        }

        if (imageEditor) {
            charAttributes[l][c] |= 4;
        }
    }
//---------------------------------------------------------------------------

    public void addTokenizedButton(
    		    String url, int l, int c, int rows, int cols)
    {
        // The token string is parsed into the shared workWidget, which is then handled like any
        // other widget.
        workWidget.setData(url);
        this.addTokenizedButton(workWidget, l, c, rows, cols);
    }
//---------------------------------------------------------------------------

    public void appendAccelUsed(char c)
    {
        // Only characters in accelList are recorded, and the same character can be appended more
        // than once.
        if (accelList.indexOf(c) >= 0) {
            accelUsed += c;
        }
    }
//---------------------------------------------------------------------------

    public final int adjCellColumn(int value)
    {
        // Bounds a column to 0 through width-1 using AppxToolkit.adjBounds.
        return AppxToolkit.adjBounds(value, 0, bound.width-1);
    }
//---------------------------------------------------------------------------

    public final int adjCellRow(int value)
    {
        return AppxToolkit.adjBounds(value, 0, bound.height-1);
    }
//---------------------------------------------------------------------------

    public void cleanup()
    {
        AppxControl tmpBtn = null;
        AppxControl tmpFld = null;

        // Resets per-screen state and takes every icon button, staged button and field widget off
        // this panel, returning cached widgets to the parent. Scan buttons and pictures are left
        // to updater and postUpdater.
        defaultButton = null;
        setOffset(new Rectangle(0,0,0,0));
        scrollReg.removeAllElements();
        activeRegion = null;
        regionFudged  = false;
        if (titlebar != null) {
            titlebar.cleanup();
        }
        // The wallpaper mode returns to the parent's base mode, and the plain-color flag is
        // cleared.
        tilingMode = parent.basemode;
        wpColorSet = false;

        // Remove all iconButtons
        if (iconButtons != null)
        {
            tmpBtn = null;
            // Removing from the end keeps the remaining indexes valid.
            for (int i = iconButtons.size()-1; i >= 0; i--)
            {
                try
                {
                    tmpBtn = iconButtons.elementAt(i);
                    if(tmpBtn != null){
                        this.remove((Component)tmpBtn);
                    }
                    iconButtons.removeElementAt(i);
                    // releaseButton detaches the parent's listeners from menu buttons and returns
                    // cached widgets.
                    releaseButton(tmpBtn);
                }
                catch (ClassCastException e)
                {
                    System.err.println("Display.cleanup() iconButtons ClassCastException obj="+tmpBtn);
                }
            }
        }

        // Remove all tempButtons
        if (tempBtn != null)
        {
            for (int i = tempBtn.size()-1; i >= 0; i--)
            {
                try
                {
                    tmpBtn = tempBtn.elementAt(i);
                    if(tmpBtn != null){
                        this.remove((Component)tmpBtn);
                    }
                    tempBtn.removeElementAt(i);
                    releaseButton(tmpBtn);
                }
                catch (ClassCastException e)
                {
                    System.err.println("Display.cleanup() tempBtn ClassCastException");
                }
            }
        }

        // Remove all fields
        if (fields != null)
        {
            for (int i = fields.size()-1; i >= 0; i--)
            {
                try {
                    // A field without a widget is simply dropped from fields.
                    tmpFld = (AppxControl)fields.elementAt(i).getGuiField();
                    if (tmpFld != null) {
                        this.remove((Component)tmpFld);
                    }
                    fields.removeElementAt(i);

                    // A shadow panel is removed from this panel, but the cached widget inside it
                    // is what gets freed.
                    if(tmpFld instanceof DropShadowPanel){
                        tmpFld = ((DropShadowPanel)tmpFld).getChild();
                    }
                    if (tmpFld instanceof AppxControlCache) {
                        // Menu buttons go through releaseButton so their parent listeners are
                        // removed before they return to the cache.
                        if (tmpFld instanceof MenuButton) {
                            releaseButton(tmpFld);
                        }
                        else {
                            parent.freeWidget((AppxControlCache)tmpFld);
                        }
                    }
                }
                catch (ClassCastException e)
                {
                    System.err.println("Display.cleanup() fields ClassCastException obj="+fields.elementAt(i));
                }
            }
        }

    }
//---------------------------------------------------------------------------

    public void clearRegion(int x, int y, int width, int height)
    {
        // x and y are 1-based in the parent's cells. The cleared area runs from x-1 to x+width
        // inclusive, and likewise for rows; it is clipped to the box (including its spare bottom
        // row) and shifted to grid indexes. With bound at 0,0, a call of (5, 3, 10, 2) blanks
        // columns 4 to 15 of rows 2 to 5 and zeroes their attributes.
        Point start = new Point(x-1, y-1);
        Point end   = new Point(x + width, y + height);
        Point bStart = new Point(bound.x,           bound.y);
        Point bEnd   = new Point(bound.x + bound.width -1, bound.y + bound.height);

        // Nothing is cleared when the area misses the box.
        if (end.x < bStart.x || end.y < bStart.y || start.x > bEnd.x || start.y > bEnd.y) {
            return;
        }
        if (start.x < bStart.x) {
            start.x = bStart.x;
        }
        if (start.y < bStart.y) {
            start.y = bStart.y;
        }
        if (end.x   > bEnd.x) {
            end.x = bEnd.x;
        }
        if (end.y   > bEnd.y) {
            end.y = bEnd.y;
        }

        start.x -= bound.x;
        start.y -= bound.y;
        end.x   -= bound.x;
        end.y   -= bound.y;

        for (int r=start.y; r<=end.y; r++) {
            for (int c=start.x; c<=end.x; c++) {
                charArray  [r][c] = ' ';
                charAttributes[r][c] = 0L;
            }
        }

    }
//---------------------------------------------------------------------------

    public void clearRegionAbsolute(int x, int y, int width, int height)
    {
        // Same clipping, shifting and clearing as clearRegion.
        Point start = new Point(x-1, y-1);
        Point end   = new Point(x + width, y + height);
        Point bStart = new Point(bound.x,           bound.y);
        Point bEnd   = new Point(bound.x + bound.width -1, bound.y + bound.height);


        if (end.x < bStart.x || end.y < bStart.y || start.x > bEnd.x || start.y > bEnd.y) {
            return;
        }
        if (start.x < bStart.x) {
            start.x = bStart.x;
        }
        if (start.y < bStart.y) {
            start.y = bStart.y;
        }
        if (end.x   > bEnd.x) {
            end.x = bEnd.x;
        }
        if (end.y   > bEnd.y) {
            end.y = bEnd.y;
        }

        start.x -= bound.x;
        start.y -= bound.y;
        end.x   -= bound.x;
        end.y   -= bound.y;

        for (int r=start.y; r<=end.y; r++) {
            for (int c=start.x; c<=end.x; c++) {
                charArray    [r][c] = ' ';
                charAttributes[r][c] = 0L;
            }
        }

    }
//---------------------------------------------------------------------------

    /**
    * Builds plain text from a drop string according to its type digit.
    *
    * @param  drop String
    * @return String
    */
    private String convertDropToPlainText(String drop){
        // The drop string carries its kind at index 1, an application code in characters 2 to 4, a
        // file in 5 to 12 and a field in 13 to 34. Kind 2 gives the application, kind 3
        // application:file, kind 4 application:field, and anything else an empty string. A string
        // too short for its kind throws StringIndexOutOfBoundsException.
        String combined = null;

        if(drop.charAt(1) == '2'){
            combined = new String(drop.substring(2,5));
        }
        else if(drop.charAt(1) == '3'){
            combined = new String(
                    drop.substring(2,5) + ":" +
                    drop.substring(5,13));
        }
        else if(drop.charAt(1) == '4'){
            combined = new String(
                    drop.substring(2,5) + ":" +
                    drop.substring(13,35));
        }
        else{
            combined = new String("");
        }
        return combined.trim();
    }

    /**
     * Create a tokenized button over the prescribed row, col, height and width of the display.
     * @param row the row of the label
     * @param col the col of the label
     * @param height the number of rows the label encompasses
     * @param width the length of the label
     * @param option the option code assigned to the button
     * @param label the label text
     */
    private void create_button(int row, int col, int height, int width, int option, String label) {
        int i,r,c;
        String tokens;
        boolean bright;
        String labelUpper;
        char mn;
        int len;
        
        // Builds a token string of concatenated @KEY=value pairs and hands it to
        // addTokenizedButton. The button is bright when any covered cell has bit 0x40, which adds
        // a background color that depends on the web look.
        if (label == null || label.length() == 0) {
            return;
        }
        
        tokens = new String("@SWT=1");
        
        bright = false;
        for (c = 0; !bright && c < width; c++) {
            for (r = 0; !bright && r < height; r++) {
                if ((charAttributes[row + r][col + c] & 0x40L) != 0) {
                    bright = true;
                }
            }
        }
        
        tokens += "@ST=" + label;
        tokens += "@SAC=" + option;
        tokens += "@STTT=User Option " + option;
        
        if (isFocusBox())
            tokens += "@SE=T";
        else
            tokens += "@SE=F";
        
        if (bright) {
            if (AppxToolkit.isWebLook())
                tokens += "@SBC=#007F10";
            else
                tokens += "@SBC=#9BFF9E";
        }
        
        if (isFocusBox())
            tokens += "@SE=T";
        else
            tokens += "@SE=F";
        
        // The mnemonic is the first character of the upper-cased label that is in accelList and
        // not yet in accelUsed. For the label Save with S already used, A is chosen; when no
        // character is free the mnemonic stays a blank.
        labelUpper = label.toUpperCase();
        
        /* get mnemonic char */
        mn = ' ';
        len = labelUpper.length();
        for (i = 0; i < len && mn == ' '; i++)
            if (accelList.indexOf(labelUpper.charAt(i)) >= 0 && accelUsed.indexOf(labelUpper.charAt(i)) < 0)
                mn = labelUpper.charAt(i);
        tokens += "@SMN=" + mn;
        
        addTokenizedButton(tokens, row, col, height, width);
    }
    
    /**
     * Create a clickable button control.
     * @return the new button
     */
    private MenuButton createButton() {
        MenuButton btn;

        // Cached buttons are wired to the parent's action and key listeners here, and
        // releaseButton removes them again.
        btn = (MenuButton) parent.allocWidget("view.MenuButton", this);
        btn.addActionListener(parent);
        btn.addKeyListener(parent);
        return btn;
    }
    
    /**
     * Allocates a transparent, left-aligned label widget.
     */
    private AppxLabel createLabel() {
        AppxLabel lbl;
        
        // Labels use the printer font in printer aspect and the footer font otherwise.
        lbl = (AppxLabel) getView().allocWidget("view.AppxLabel", this);
        lbl.setOpaque(false);
        lbl.setHorizontalTextPosition(SwingConstants.LEFT);
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        if (isPrinterAspect())
            lbl.setFont(parent.printerFont);
        else
            lbl.setFont(parent.footerFont);

        lbl.setEnabled(true);
        return lbl;
    }
    
    /**
     * Allocates a transparent, disabled label widget used to show a picture.
     * @return the generated image container
     */
    private AppxLabel createPicture() {
        AppxLabel pic;
        
        pic = (AppxLabel) getView().allocWidget("view.AppxLabel", this);
        // Scale type 2 is passed to the label. The picture is disabled, so its disabled icon, when
        // set, is what shows.
        pic.setScaleType(2);

        pic.setVerticalTextPosition(SwingConstants.BOTTOM);
        pic.setOpaque(false);
        pic.setEnabled(false);
        return pic;
    }
    
    @Override
    public void doLayout() {
        super.doLayout();
    }
    
    /**
     * Text-mode frame: a black rectangle sized to the component plus its insets. It starts half
     * the top inset down and is shortened by the top inset.
     */
    private void drawBorder(Graphics g) {
        int x1 = 0;
        int y1 = 0;
        int x2 = getInsets().left + getSize().width + getInsets().right - 1;
        int y2 = getInsets().top + getSize().height + getInsets().bottom - 1;
        y1 = getInsets().top / 2;
        y2 -= getInsets().top;
        g.setColor(Color.black);
        g.drawRect(x1, y1, x2, y2);
    }
    
    /**
     * Same as drawCursor, except that it first sets setWdgtFocus, so the isGuiField checks also
     * move the focus to a widget under the cursor.
     */
    public void drawCursor2(Graphics g, boolean rootAdjust) {
        int sx1,sy1;
        setWdgtFocus = true;

        if (!isFocusBox) {
            return;
        }

        if (!cursorInitVis) {
            cursorInitVis = true;
            return;
        }
        
        if (Globals.getOptionValueBoolean("guiInterface")
            && scroller != null && scroller.contains(cursorX, cursorY)
            && isTopBox && !ilfEditor && parent.checkForFeature(IOHandler.FEATURE_ADD_FIELD)) {
            
            isGuiField(cursorX, cursorY, setWdgtFocus);
            drawSlider(g, rootAdjust);
            
        } else if (Globals.getOptionValueBoolean("drawBlockCursor")
            || (ilfEditor || imageEditor)) {

            if (cursor && (parent.splashImage == null) && !isGuiField(cursorX, cursorY, setWdgtFocus)) {
                sx1 = 0;
                sy1 = 0;
                if (rootAdjust) {
                    sx1 += getLocation().x;
                    sy1 += getLocation().y;
                    if (!isMainBox) {
                        sx1 += CharView.charWidth;
                        sy1 += CharView.charHeight;
                    }
                }
                g.setColor(Color.black);
                if ((charAttributes[cursorY][cursorX] & 0xcL) != 0)
                    g.setXORMode(Color.white);
                else
                    g.setXORMode(getBackground());
                if (Globals.getOptionValueBoolean("guiInterface")
                    && (charAttributes[cursorY][cursorX] & 0xf000000000000000L) == -5764607523034234880L)
                    g.drawRect(cursorX * CharView.charWidth + getInsets().left - 1 + sx1,
                               cursorY * CharView.charHeight + getInsets().top + 2 + 4 + sy1,
                               CharView.charWidth + 1,
                               CharView.charHeight - 2 - 9);
                else if( ilfEditor ) 
                    g.fillRect(cursorX * CharView.charWidth + getInsets().left + sx1,
                     cursorY * CharView.charHeight + getInsets().top + 1 + sy1,
                     CharView.charWidth,
                     CharView.charHeight - 1);
                else
                    g.fillRect(cursorX * CharView.charWidth + getInsets().left + sx1,
                               cursorY * CharView.charHeight + getInsets().top + sy1,
                               CharView.charWidth,
                               CharView.charHeight);
                g.setPaintMode();
            }
        }
    }
    
    /**
     * Only the focus box draws a cursor. The first call after cursorInitVis was cleared only sets
     * the flag and draws nothing. In GUI mode, when the cursor is inside the top box's scroller,
     * outside the ILF editor and with the server's add-field feature, the row outline from
     * drawSlider replaces the block cursor.
     */
    public void drawCursor(Graphics g, boolean rootAdjust) {
        int sx1,sy1;
        
        if (!isFocusBox) {
            return;
        }
        if (!cursorInitVis) {
            cursorInitVis = true;
            return;
        }
        if (Globals.getOptionValueBoolean("guiInterface")
            && scroller != null && scroller.contains(cursorX, cursorY)
            && isTopBox && !ilfEditor && parent.checkForFeature(IOHandler.FEATURE_ADD_FIELD)) {
            
            isGuiField(cursorX, cursorY, setWdgtFocus);
            drawSlider(g, rootAdjust);
            
        } else if (Globals.getOptionValueBoolean("drawBlockCursor")
            || ilfEditor || imageEditor) {
            
            // The block cursor is drawn only while the cursor is visible, no splash image is up
            // and no widget covers the cursor cell. It is painted in XOR mode, so drawing it a
            // second time at the same place restores the cell.
            if (cursor && (parent.splashImage == null) && !isGuiField(cursorX, cursorY, setWdgtFocus)) {
                sx1 = 0;
                sy1 = 0;
                // rootAdjust moves the cursor into the parent's pixels. Boxes other than the main
                // box add one cell in each direction.
                if (rootAdjust) {
                    sx1 += getLocation().x;
                    sy1 += getLocation().y;
                    if (!isMainBox) {
                        sx1 += CharView.charWidth;
                        sy1 += CharView.charHeight;
                    }
                }
                
                g.setColor(Color.black);
                if ((charAttributes[cursorY][cursorX] & 0xcL) != 0)
                    g.setXORMode(Color.white);
                else
                    g.setXORMode(getBackground());
                
                // Cells whose top four bits are 0xB, which addField sets for field type 11, get a
                // thin outline: with 16-pixel rows it starts 6 pixels below the row top and is 5
                // pixels high. The ILF editor fills a block one pixel shorter than the cell;
                // otherwise the whole cell is filled.
                if (Globals.getOptionValueBoolean("guiInterface")
                    && (charAttributes[cursorY][cursorX] & 0xf000000000000000L) == -5764607523034234880L)
                    g.drawRect(cursorX * CharView.charWidth + getInsets().left - 1 + sx1,
                               cursorY * CharView.charHeight + getInsets().top + 2 + 4 + sy1,
                               CharView.charWidth + 1,
                               CharView.charHeight - 2 - 9);
                else if (ilfEditor) {
                    g.fillRect(cursorX * CharView.charWidth + getInsets().left + sx1,
                               cursorY * CharView.charHeight + getInsets().top + 1 + sy1,
                               CharView.charWidth,
                               CharView.charHeight - 1);
                } else {
                    g.fillRect(cursorX * CharView.charWidth + getInsets().left + sx1,
                               cursorY * CharView.charHeight + getInsets().top + sy1,
                               CharView.charWidth,
                               CharView.charHeight);
                }
                
                g.setPaintMode();
            }
        }
    }
    
    /**
     * Draw GUI border around multi-line GUI fields (mostly used to draw
     * text border around multi-line plain entry fields
     * @param g graphics context
     * @param c border column location
     * @param l border row location
     * @param w border width in columns
     * @param h border height in rows
     */
    private void drawField(Graphics g, int c, int l, int w, int h) {
        // Pixel corners of the w by h cell area. In GUI mode, outside the scroller (bit 0x10000
        // clear), a sunken border is drawn: white and light gray on the bottom and right, gray and
        // black on the top and left, each pass one pixel inside the last.
        int x1,y1,x2,y2;
        x1 = c * CharView.charWidth + getInsets().left;
        y1 = l * CharView.charHeight + getInsets().top;
        x2 = c * CharView.charWidth + getInsets().left + w * CharView.charWidth;
        y2 = (l + h) * CharView.charHeight + getInsets().top;
        if ((charAttributes[l][c] & 0x10000L) == 0
            && Globals.getOptionValueBoolean("guiInterface")) {
            g.setColor(Color.white);
            g.drawLine(x1, y2, x2, y2);
            g.drawLine(x2, y1, x2, y2);
            x2--;
            y2--;
            g.setColor(Color.gray);
            g.drawLine(x1, y1, x1, y2);
            g.drawLine(x1, y1, x2, y1);
            x1++;
            y1++;
            g.setColor(Color.lightGray);
            g.drawLine(x1, y2, x2, y2);
            g.drawLine(x2, y1, x2, y2);
            x2--;
            y2--;
            g.setColor(Color.black);
            g.drawLine(x1, y1, x1, y2);
            g.drawLine(x1, y1, x2, y1);
        } else if( ilfEditor && l < bound.height - 2 ) {
            // ILF editor rows above the last two get a white top line and a gray box. Every other
            // case gets a plain gray rectangle inside the field's cells.
            g.setColor(Color.white);
            g.fillRect(x1,y1,x2-x1,1);
            g.setColor(Color.gray);
            g.drawRect(x1-1,y1+1,x2-x1+1,y2-y1-2);
        } else {
            g.setColor(Color.gray);
            g.drawRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
        }
        g.setColor(Color.black);
    }
    
    /**
     * Check if a field is a multi-line field to borders will be displayed around the field
     * to indicate the boundaries of the field.
     * @param g the graphics context used for drawing the borders
     * @param fld the field
     */
    private void drawField(Graphics g, MFld fld) {
        // Only fields whose first cell still has bit 0x1000 get a border. addField clears that bit
        // under widgets, so fields with widgets are skipped.
        if ((charAttributes[fld.getRow()][fld.getCol()] & 0x1000L) != 0)
            drawField(g, fld.getCol(), fld.getRow(), fld.getCols(), fld.getRows());
    }
    
    private void drawScroller(Graphics g, int c, int l, int addr, int h) {
        int x1,x2,y1,y2,y3;
        
        // The frame spans from headingDepth rows above the scroller to 3 pixels past its bottom,
        // and 5 pixels beyond each side; y3 is the top of the first body row. It is a sunken bevel
        // with background-filled heading side strips. Outside the ILF editor it adds handle
        // highlights, vertical separators, a light outline per scrolling region and finally the
        // active region outline.
        x1 = c * CharView.charWidth + getInsets().left - 5;
        y1 = (l - headingDepth) * CharView.charHeight + getInsets().top + 2 - 3;
        x2 = c * CharView.charWidth + getInsets().left + addr * CharView.charWidth + 4;
        y2 = (l + h) * CharView.charHeight + getInsets().top + 3;
        y3 = l * CharView.charHeight + getInsets().top + 2 - 1;
        
        g.setColor(Color.white);
        g.drawLine(x1, y2, x2, y2);
        g.drawLine(x2, y1, x2, y2);
        g.setColor(Color.gray);
        g.drawLine(x1, y1, x1, y2 - 1);
        g.drawLine(x1, y1, x2 - 1, y1);
        g.setColor(Color.lightGray);
        g.drawLine(x1 + 1, y2 - 1, x2 - 1, y2 - 1);
        g.drawLine(x2 - 1, y1 + 1, x2 - 1, y2 - 1);
        g.setColor(Color.black);
        g.drawLine(x1 + 1, y1 + 1, x1 + 1, y2 - 2);
        g.drawLine(x1 + 1, y1 + 1, x2 - 2, y1 + 1);
        
        g.setColor(Color.white);
        g.setColor(getBackground());
        g.fillRect(x1 + 2, y1 + 2, 3, y3 - y1 - 2);
        g.fillRect(x2 - 4, y1 + 2, 2, y3 - y1 - 2);
        
        if (ilfEditor) return;
        
        //draw left handle
        g.setColor(Color.white);
        g.drawLine(x1 + 2, y1 + 2, x1 + 2, y3);
        g.drawLine(x1 + 2, y1 + 2, x2 - 3, y1 + 2);
        
        //draw right handle
        g.setColor(Color.gray);
        g.drawLine(x2 - 2, y1 + 2, x2 - 2, y3);
        g.drawLine(x1 + 2, y3 - 1, x2 - 2, y3 - 1);
        
        // drawVerticalSeparators receives the scroller's own row and decrements it itself, so it
        // reads the marks addField left on the row above.
        drawVerticalSeparators(g, l, c, addr, y1, y2, y3, headingDepth);
        
        if (scrollReg != null && !ilfEditor) {
            Enumeration regs = scrollReg.elements();
            if (regs != null) {
                Rectangle region;
                
                while (regs.hasMoreElements()) {
                    region = (Rectangle) regs.nextElement();
                    // Regions are stored in box cells. Subtracting the scroller origin gives the
                    // offsets drawSlider expects.
                    drawSlider(g, false, false, region.y - scroller.y, region.x - scroller.x,region.height,region.width);
                }
            }
        }
        
        if (activeRegion != null && !ilfEditor)
            drawSlider(g, false, false, activeRegion.y - scroller.y, activeRegion.x - scroller.x,activeRegion.height,activeRegion.width);
    }
    
    private void drawSep(Graphics g, int c, int l, int addr, int h) {
        Color cl = g.getColor();
        int x1,y1,x2,y2;
        
        // The bar covers the separator cells, inset by 15% of a cell at the top and 35% at the
        // bottom: with 20-pixel cells, y1 moves down 3 and y2 up 7. It is light gray with a gray
        // bottom and right edge and a white top and left edge.
        x1 = c * CharView.charWidth + getInsets().left - 2;
        y1 = l * CharView.charHeight + getInsets().top + 2;
        x2 = c * CharView.charWidth + getInsets().left + addr * CharView.charWidth + 1;
        y2 = (l + h) * CharView.charHeight + getInsets().top;
        y1 += CharView.charHeight * 0.5 * 0.3;
        y2 -= CharView.charHeight * 0.5 * 0.7;
        
        g.setColor(Color.lightGray);
        g.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
        g.setColor(Color.gray);
        g.drawLine(x1, y2, x2, y2);
        g.drawLine(x2, y1, x2, y2);
        x2--;
        y2--;
        g.setColor(Color.white);
        g.drawLine(x1, y1, x1, y2);
        g.drawLine(x1, y1, x2, y1);
        g.setColor(cl);
    }
    
    /**
     * Draws the active slider outline for the scrolling region under the cursor.
     * @param g graphics context
     * @param rootAdjust true if we are to account for display borders with rootAdjust
     */
    public void drawSlider(Graphics g, boolean rootAdjust) {
        Rectangle region;
        
        // Outlines the region under the cursor. getScrollingRegion falls back to the full scroller
        // width on the cursor row when no region contains the cursor.
        region = getScrollingRegion(cursorX, cursorY, false);
        if (region != null)
            drawSlider(g, rootAdjust, true, region.y - scroller.y, region.x - scroller.x,region.height,region.width);
    }
    
    /* repaint once, the first time an active slider is drawn */
    static boolean firstActiveSlider = true;
    
    /**
     * Draws the outline of a slider region within the scroller.
     * @param g graphics context
     * @param rootAdjust true if we are to account for display borders with rootAdjust
     * @param active true to draw the outline of the active slider
     * @param rowOff the slider row within the rectangle to draw
     * @param colOff rhe relative column offset within the parent slider pane
     * @param rowSize the size of the rectangle in rows
     * @param colSize the size of the rectangle in columns
     */
    public void drawSlider(Graphics g, boolean rootAdjust, boolean active,  int rowOff, int colOff, int rowSize, int colSize) {
        int sx1,sy1,sw,sh;
        
        // In the ILF editor nothing is drawn when cell 0 or cell 15 of row 1 has both low bits
        // set.
        if (ilfEditor && ((charAttributes[1][0] & 3L) == 3L
          || (charAttributes[1][15] & 3L) == 3L)) {
            return;
          }
        
        // The outline starts 3 pixels left of the region and is 7 wider. It is trimmed back to the
        // cell width when the region stops before the scroller's right edge, and widened 2 pixels
        // to the left when the region does not start at the left edge. With 8-pixel cells, left
        // inset 4, scroller x 2, and a 10-column region at offset 0 in a 20-column scroller, sx1
        // is 17 and sw is 80.
        if( scroller != null && colOff < scroller.width && rowOff < scroller.height ) {
            sx1 = (scroller.x + colOff) * CharView.charWidth + getInsets().left - 3;
            sy1 = (scroller.y + rowOff) * CharView.charHeight + getInsets().top + 1;
            sw = colSize * CharView.charWidth + 7;
            sh = rowSize * CharView.charHeight + 2;
            if (colOff + colSize < scroller.width)
                sw -= 7;
            if (colOff > 0) {
                sx1 -= 2;
                sw += 2;
            }
            // Inactive outlines start one pixel higher and are one pixel taller.
            if (!active) {
                sy1--;
                sh++;
            }
            if (rootAdjust) {
                sx1 += getLocation().x;
                sy1 += getLocation().y;
                if (!isMainBox) {
                    sx1 += CharView.charWidth;
                    sy1 += CharView.charHeight;
                }
            }
            
            // A region reaching the scroller's right edge is narrowed by any visible bar, so the
            // outline stops at the bar.
            if (scrollB.isVisible() && colOff+colSize == scroller.width)
                sw -= scrollB.getPreferredSize().width;
            
            if (scrollN.isVisible() && colOff+colSize == scroller.width)
                sw -= scrollN.getPreferredSize().width;
            
            // The active outline is an XOR rectangle in the select-other color. It is drawn when
            // there is no active region, or when the cursor region is not the active region and
            // drawScrollActive is on. The first time this happens in any Display, a repaint is
            // requested; the flag is static and shared.
            if (active) {
                if (activeRegion == null
                    || (!activeRegion.contains(colOff + scroller.x, rowOff + scroller.y)
                    && Globals.getOptionValueBoolean("drawScrollActive"))) {
                    g.setColor(Color.white);
                    g.setXORMode(CharView.xlateColor(Globals.getOptionValueString("colorScrollSelectOther")));
                    g.drawRect(sx1 + 1, sy1 + 1, sw - 4, sh - 4);
                    g.setPaintMode();
                    if( firstActiveSlider ) {
                        repaint();
                        firstActiveSlider = false;
                    }
                }
            } else {
                // Inactive regions get a light gray outline. The active region's outline is drawn
                // again in the select-active color when drawScrollActive is on.
                if (activeRegion != null
                    && activeRegion.contains(colOff + scroller.x, rowOff + scroller.y)) {
                    g.setColor(CharView.xlateColor(Globals.getOptionValueString("colorScrollSelectOther")));
                    g.drawRect(sx1 + 0, sy1 + 1, sw - 2, sh - 3);
                }
                g.setColor(Color.lightGray);
                g.drawRect(sx1 + 0, sy1 + 1, sw - 2, sh - 3);
                
                if (activeRegion != null
                    && activeRegion.contains(colOff + scroller.x, rowOff + scroller.y)
                    && Globals.getOptionValueBoolean("drawScrollActive")) {
                    g.setColor(CharView.xlateColor(Globals.getOptionValueString("colorScrollSelectActive")));
                    g.drawRect(sx1 + 0, sy1 + 1, sw - 2, sh - 3);
                }
            }
        }
    }

    /**
     * Draw vertical separator lines on a scrolling display.
     * @param g graphics context
     * @param searchRow row to search for charAttributes with vertical separator flags
     * @param searchCol column to begin search starting with charAttributes with vertical separator flags
     * @param searchWidth the number of characters to search for attribute markers
     * @param upperY upper line buffer near the group label
     * @param lowerY lower line buffer near the bottom of the current selectable region
     */
    private void drawVerticalSeparators(Graphics g, int searchRow, int searchCol, int searchWidth, 
        int upperY, int lowerY, int middleY, int headingDepth) {
        // Draws one pair of vertical lines for each column of searchRow, from searchCol across
        // searchWidth columns, that carries bit 0x10000000. With a scroller, the row above
        // searchRow is searched. The active region is computed first if missing, which may mark it
        // as fudged.
        Rectangle bottom;
        int i,x3,y4,y5;
        
        if( scroller != null )
            searchRow--;
        
        if( scroller != null && activeRegion == null )
            activeRegion = getActiveRegion();
        
        for (i = 0; i < searchWidth; i++) {
            if ((charAttributes[searchRow][searchCol + i] & 0x10000000L) == 0x10000000L) {
                // x3 lies 4 pixels left of the right edge of the marked cell, so the line falls
                // between that cell and the next.
                x3 = (searchCol + i + 1) * CharView.charWidth + getInsets().left - 4;
                y4 = upperY + 2;
                y5 = lowerY;
                
                // When real regions are known, the gray line stops at the bottom of the lowest
                // region in that column, or at middleY when no region is found there. Otherwise it
                // runs down to lowerY.
                if (!regionFudged && activeRegion != null && scrollReg != null && scrollReg.size() > 0) {
                    bottom = getLowestRegion(searchCol + i);
                    if (bottom != null && searchCol + i <= bottom.x + bottom.width)
                        y5 = (bottom.y + bottom.height) * CharView.charHeight + getInsets().top + 3;
                    else
                        y5 = middleY;
                }
                
                // With a two-row heading, a non-blank character above the marked cell moves the
                // line start down one row.
                if (headingDepth > 1 && charArray[searchRow - 1][searchCol + i] != (char) 0x20)
                    y4 += CharView.charHeight;
                g.setColor(Color.gray);
                g.drawLine(x3 - 1, y4, x3 - 1, y5 - 2);
                // The white highlight beside the gray line always stops at middleY.
                g.setColor(Color.white);
                g.drawLine(x3, y4, x3, middleY - 2);
            }
        }
    }

    /**
     * Writes a dropped reference into an ILF editor row at cellC. The layout has a 3-cell
     * application slot at cellC, a 22-cell slot at cellC+4 and a 3-cell slot at cellC+27, each
     * blanked first. Kind 2 fills the application, kind 3 the application and file, kind 4 the
     * application and field. The returned column is where the caller continues.
     */
    private int dropAppFieldOcc(int dropCol, int cellC, int cellR, char type, String app, String file, String field, boolean isSpecialField) {
        int adjDropCol = dropCol - cellC;
        
        if (type == '2') {
            parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
            parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 18 + 4);
            parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
            
            parent.putString(cellC, cellR, app);
            cellC += 4;
            parent.putCursor(cellC, cellR);
        } else if (type == '3') {
            parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
            parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 18 + 4);
            parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
            
            parent.putString(cellC, cellR, app);
            cellC += 4;
            // putString's return value moves cellC past the file text, and then one more column.
            cellC += parent.putString(cellC, cellR, file);
            cellC++;
            parent.putCursor(cellC, cellR);
        } else if (type == '4') {
            
            // A special field dropped on the last slot, 27 to 29 columns past cellC, fills only
            // that slot and leaves the rest of the row and the cursor alone.
            if (adjDropCol > 26 && adjDropCol < 30 && isSpecialField) {
                cellC += 27;
                parent.putString(cellC, cellR, field);
            } else {
                parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
                parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 18 + 4);
                parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
                
                parent.putString(cellC, cellR, app);
                cellC += 4;
                parent.putString(cellC, cellR, field);
                cellC += 23;
                parent.putCursor(cellC, cellR);
            }
        }
        
        return cellC;
    }
    
    /**
     * Blanks a 3-cell application slot and an 8-cell file slot at cellC+4, then writes the
     * application and, for kinds 3 and 4, the file. The cursor goes to column cellC+4, which is
     * returned. For other kinds nothing is written and cellC comes back unchanged.
     */
    private int dropAppFile(int dropCol, int cellC, int cellR, char type, String app, String file) {
        parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
        parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 8);
        
        if (type == '2') {
            parent.putString(cellC, cellR, app);
            cellC += 4;
            parent.putCursor(cellC, cellR);
        } else if (type == '3' || type == '4') {
            parent.putString(cellC, cellR, app);
            cellC += 4;
            parent.putString(cellC, cellR, file);
            parent.putCursor(cellC, cellR);
        }
        
        return cellC;
    }
    
    public void setForceNoAspect(boolean b) {
        this.forceNoAspect = b;
    }
    
    public boolean isForceNoAspect() {
        return forceNoAspect;
    }

	// ========================================================================
	// Public Methods
	// ========================================================================

	/**
	 * <b>fillBox</b><br/>
	 * This method takes a screen array, attribute array and rectangle, and fills in the
	 * box's char and attr array. The copied area is clipped to the screen and box sizes.
	 */
	public void fillBox (byte[][] screen, long[][] attr, int row, int col, int rows, int cols) {
		// Filling a box clears the forced no-aspect flag and scrollerSeps, and at the end the
		// wallpaper color flag, so each screen starts from its own settings.
		setForceNoAspect(false);
		scrollerSeps = false;
		int r = row;
		int c = col;
		int rs = rows;
		int cs = cols;
		int tr = 0;
		int tc = 0;

		/* If the starting coordinates are negative (which means we're a sub-box), then
		 * set the params to start from 0 for the screen copy and instead copy offset
		 * from the corresponding target array location. */
		if (r < 0) { rs += r; tr -= r; r = 0; }
		// A negative start means the box begins above or left of the screen. For row -2 and 10
		// rows, screen rows 0 to 7 are copied into grid rows 2 to 9.
		if (c < 0) { cs += c; tc -= c; c = 0; }

		/* Don't exceed the box's array size. */
		if (r+rs-1 >= Document.sizMax.height-3) { rs = Document.sizMax.height-3-r; }
		// Rows stop three short of Document.sizMax.height and columns at its width, and both stop
		// at the grid's size.
		if (c+cs-1 >= Document.sizMax.width) { cs = Document.sizMax.width-c; }
		if (tr+rs-1 >= bound.height) { rs = bound.height-tr; }
		if (tc+cs-1 >= bound.width) { cs = bound.width-tc; }

		for (int p=0; p<rs; p++) {
			// A count clipped to zero or below copies nothing.
			if (cs > 0) {
				System.arraycopy (screen[r+p], c, charArray[tr+p], tc, cs);
				System.arraycopy (attr[r+p], c, charAttributes[tr+p], tc, cs);
			}
		}
		wpColorSet = false;
	}

	// ========================================================================
	// Public Methods
	// ========================================================================

	/**
	 * <b>finalize</b><br/>
	 * Invoked on garbage collection.
	 */
	public void finalize () {
		// Hands any remaining icon buttons back through releaseButton.
		removeButtons();
	}

	/**
	 * <b>fillScroller</b><br/>
	 * Fill the scroller area with the scroll background color and shade the heading
	 * area above it light gray. Note, you pass the coordinates.
	 */
	private void fillScroller (Graphics g, int c, int l, int addr, int h) {
		// addr is the width and h the height in cells. The body, from the first scroller row to 3
		// pixels below its bottom, gets the scroll background, and the heading rows above get
		// light gray. Both are 5 pixels wider on the left and 4 on the right, matching
		// drawScroller's frame.
		int x1 = (c*CharView.charWidth) + getInsets().left - 5;
		int y1 = ((l-headingDepth)*CharView.charHeight) + getInsets().top + 2 - 3;
		int x2 = (c*CharView.charWidth) + getInsets().left + addr*CharView.charWidth + 4;
		int y2 = ((l+h)*CharView.charHeight) + getInsets().top + 3;
		int y3 = (l*CharView.charHeight) + getInsets().top;
		g.setColor(CharView.xlateColor(Globals.getOptionValueString("colorScrollBg")));
		g.fillRect (x1, y3, x2-x1, y2-y3);
		g.setColor(Color.lightGray);
		g.fillRect (x1, y1, x2-x1, y3-y1);
	}

	/**
	 * <b>genButtons</b><br/>
	 * Parse the screen looking for things that may be buttons, and if found, create them.
	 */
	public void genButtons () {
		// Works only with the GUI interface and autoGuiParser on, and never on print-on-screen
		// screens.
		if (!Globals.getOptionValueBoolean("guiInterface") || isPrintOnScreen() || !Globals.getOptionValueBoolean("autoGuiParser")) { return; }

		// 384 is 0x180, so this is bits 0x80 and 0x100 taken together.
		long buttonAttr = 384L;

		// Row 0 is skipped under a title. In the ILF editor with a scroller, scanning starts below
		// the scroller.
		int start = 0;
		if (hasTitle()) { start = 1; }
		if (isIlfEditor() && scroller != null) { start = scroller.y+scroller.height; }

		// Scanning goes column by column, so stacked buttons in one column are met top to bottom.
		// A candidate is a ) followed by a blank and preceded by a digit or one of R, D, L and N.
		for (int c=1; c<bound.width-1; c++) {
			for (int r=start; r<bound.height; r++) {

				if (charArray[r][c] == ')' && charArray[r][c+1] == ' ' &&
					(Character.isDigit ((char) charArray[r][c-1]) || charArray[r][c-1] == 'R' ||
					 charArray[r][c-1] == 'D' || charArray[r][c-1] == 'L' || charArray[r][c-1] == 'N')) {

					int bOption = -1;
					int strt = c-1;

					// A keyword before the ), at the row start or after a blank, fixes the option:
					// ENTER and RETURN give OPT_ENTER, CANCEL OPT_CAN, END OPT_END and SCAN
					// OPT_SCAN. Otherwise strt moves back over a blank or digit so that one or two
					// digits can be read below.
					if ((c==5 && AppxToolkit.byteToString (charArray[r], c-5, 5, 2).startsWith("ENTER")) ||
						(c >5 && AppxToolkit.byteToString (charArray[r], c-6, 6, 2).startsWith(" ENTER"))) {
						bOption = Document.OPT_ENTER;
					} else if ((c==6 && AppxToolkit.byteToString (charArray[r], c-6, 6, 2).startsWith("RETURN")) ||
					           (c >6 && AppxToolkit.byteToString (charArray[r], c-7, 7, 2).startsWith(" RETURN"))) {
						bOption = Document.OPT_ENTER;
					} else if ((c==6 && AppxToolkit.byteToString (charArray[r], c-6, 6, 2).startsWith("CANCEL")) ||
					           (c >6 && AppxToolkit.byteToString (charArray[r], c-7, 7, 2).startsWith(" CANCEL"))) {
						bOption = Document.OPT_CAN;
					} else if ((c==3 && AppxToolkit.byteToString (charArray[r], c-3, 3, 2).startsWith("END")) ||
							   (c >3 && AppxToolkit.byteToString (charArray[r], c-4, 4, 2).startsWith(" END"))) {
						bOption = Document.OPT_END;
					} else if ((c==4 && AppxToolkit.byteToString (charArray[r], c-4, 4, 2).startsWith("SCAN")) ||
							   (c >4 && AppxToolkit.byteToString (charArray[r], c-5, 5, 2).startsWith(" SCAN"))) {
						bOption = Document.OPT_SCAN;
					} else if (strt > 0 && Character.isSpaceChar ((char) charArray[r][c-2])) {
						strt = strt-2;
					} else if (strt > 0 && Character.isDigit ((char) charArray[r][c-2])) {
						strt = strt-3;
					}

					// The digits before the ) give the option. With " 5)" or "12)" at the start of
					// a row, the ) is at column 2, strt is clamped to 0, and the option is 5 or
					// 12.
					if (bOption == -1) {
						if (strt < 0) { strt = 0; }
						String optString = AppxToolkit.byteToString(charArray[r], strt, c-strt, 2).trim();
						if ((optString.length() == 1 && Character.isDigit(optString.charAt(0))) ||
							(optString.length() == 2 && (Character.isDigit(optString.charAt(0)) ||
							Character.isSpaceChar(optString.charAt(0))) && Character.isDigit(optString.charAt(1)))) {
							try {
								bOption = Integer.parseInt (AppxToolkit.byteToString(charArray[r], strt, c-strt, 2).trim());
							} catch (Exception e) { System.err.println ("view.Display.genButtons() Integer.parseInt() failed "+
																		   AppxToolkit.byteToString(charArray[r], strt, c-strt, 2).trim()); }
						}
					}

					/* Determine the boundaries of the button from the button attributes. */
					if ((charAttributes[r][c] & buttonAttr) > 0 && (charAttributes[r][c-1] & buttonAttr) == (charAttributes[r][c] & buttonAttr)) {

						// Attribute path: when the ) and the cell before it share nonzero button
						// bits, the button spans the run with those bits. bStart walks left past
						// the run. bEnd walks right up to the next ) of a following button and
						// then back to the blank before it. row1 and row2 extend over blank rows
						// above and below that carry the same bits.
						int bStart = c, bEnd = c;
						while (bStart > 0 && (charAttributes[r][bStart] & buttonAttr) == (charAttributes[r][c] & buttonAttr)) { bStart--; }
						while (bEnd < bound.width-1 && ((charAttributes[r][bEnd] & buttonAttr) == (charAttributes[r][c] & buttonAttr)) &&
							  ((bEnd == c) ? true : (charArray[r][bEnd] != ')'))) { bEnd++; }
						if (charArray[r][bEnd] == ')') {
							while (charArray[r][bEnd] != ' ') { bEnd--; }
						}

						int row1 = r, row2 = r;
						while (row1 > 0 && (charAttributes[row1][c] & buttonAttr) == (charAttributes[row1-1][c] & buttonAttr) &&
							   charArray[row1-1][c] == ' ') { row1--; }
						while (row2 < bound.height-2 && (charAttributes[row2][c] & buttonAttr) == (charAttributes[row2+1][c] & buttonAttr) &&
							   charArray[row2+1][c] == ' ') { row2++; }

						// The label is the text after the ). create_button gets the area strictly
						// between bStart and bEnd, and the whole area is then blanked so the text
						// is not drawn under the button.
						if (bOption != -1) {
							String bLabel = AppxToolkit.byteToString (charArray[r], c+1, bEnd-c, 2).trim();
							create_button (row1, bStart+1, row2-row1+1, bEnd-bStart-1, bOption, bLabel.trim());

							while (bStart <= bEnd) {
								for (int i=row1; i<=row2; i++) {
									charArray[i][bStart] = ' ';
									charAttributes[i][bStart] = 0;
								}
								bStart++;
							}
						}

					} else if (bOption != -1) {

						/* Try to isolate a button from a single character system. The parens
						 * must belong in the same column and they must be in series. The group
						 * must be terminated by a blank row, or the end of the form. */

						int r1 = r;
						// Plain-text path: parse_but_len is measured on consecutive rows at this
						// column until a row without a button is followed by another such row or
						// the grid ends. maxLen is the longest length, and r advances to the last
						// row checked, so the outer scan resumes below the group.
						int maxLen = parse_but_len (r, c);
						while (r < bound.height) {
							int len = parse_but_len (r, c);
							if (len > maxLen) { maxLen = len; }
							if (len == 0 && (r == bound.height-1 || parse_but_len (r+1, c) == 0)) { break; }
							r++;
						}

						for (int i=r1; i<=r; i++) {
							if (charArray[i][c] == ')' && maxLen > 0) {
								int offset = 0, option = -1;
								String str="";
								int cAdj=0;

								// cAdj is how far the option text starts left of the ): two
								// columns, or one at column 1, later replaced by the keyword
								// length when a keyword is found.
								if (c > 1) { cAdj = 2; }
								else { cAdj = 1; }

								// Two characters are read when the cell two left of the ) is not
								// blank, otherwise one. Text that is not a number is checked
								// against the keywords, and anything else is reported and skipped.
								if (c > 1 && charArray[i][c-2] != ' ') {
									str = AppxToolkit.byteToString (charArray[i], c-2, 2, 2);
								} else {
									str = AppxToolkit.byteToString (charArray[i], c-1, 1, 2);
								}
								try {
									Integer strInt = new Integer(str);
									option = strInt.intValue();
								} catch (java.lang.NumberFormatException e) {
									if (c > 4 && AppxToolkit.byteToString (charArray[i], c-5, 5, 2).startsWith("ENTER")) {
										option=Document.OPT_ENTER; cAdj=5;
									} else if (c > 5 && AppxToolkit.byteToString (charArray[i], c-6, 6, 2).startsWith("CANCEL")) {
										option=Document.OPT_CAN; cAdj=6;
									} else if (c > 5 && AppxToolkit.byteToString (charArray[i], c-6, 6, 2).startsWith("RETURN")) {
										option=Document.OPT_ENTER; cAdj=6;
									} else if (c > 2 && AppxToolkit.byteToString (charArray[i], c-3, 3, 2).startsWith("END")) {
										option=Document.OPT_END; cAdj=3;
									} else if (c > 3 && AppxToolkit.byteToString (charArray[i], c-4, 4, 2).startsWith("SCAN")) {
										option=Document.OPT_SCAN; cAdj=4;
									} else {
										System.err.println ("Parsing Screen for possible buttons and found '"+str+
															AppxToolkit.byteToString (charArray[i], c, maxLen, 2)+
															"' where '"+str+"' can't be converted to a valid numeric option.");
										option = -1;
									}
								}

								// offset counts blanks from two columns after the ) onward. The
								// button's start column and its label both shift right by that
								// amount.
								for (int z=2; i<maxLen && c+z<bound.width; z++) {
									if (charArray[i][c+z] == ' ') { offset++; }
									else { break; }
								}

								// len drops trailing blanks from the maxLen-wide area starting at
								// the option's start column, then adds one.
								int len = maxLen;
								while (len > 0 && charArray[i][c-cAdj+len] == ' ') { len--; }
								len++;

								try {
									if (option != -1) {
										create_button (i, (c-cAdj)+offset, 1, maxLen-offset+1, option,
															AppxToolkit.byteToString (charArray[i], c+2+offset, len-(cAdj+2)-offset, 2));
									}
									for (len=0; len<offset; len++) {
										charArray[i][(c-cAdj)+len]=' ';
									}
								} catch (Exception e) {
									System.err.println ("Display.genButtons() exception e="+e);
								}
							}
						}

					} // else if (bOption != -1)

				}
			}
		}
	}

	// ========================================================================
	// Public Methods
	// ========================================================================

	/**
	 * <b>getActiveRegion</b><br/>
	 * Get the active region of the box.
	 */
	public Rectangle getActiveRegion () {
		// When no region was set, the region under the cursor (or the full-width cursor row)
		// becomes the active one, and regionFudged marks it as derived. It is also added to
		// scrollReg if that vector is empty.
		if (activeRegion == null) {
			regionFudged = true;
			activeRegion = getScrollingRegion (cursorX, cursorY, false);
			if (scrollReg.size() == 0) {
				scrollReg.addElement (activeRegion);
			}
		}
		return activeRegion;
	}

	/**
	 * <b>getAllSelectableObjects</b><br/>
	 * This method returns a vector of all of the user selectable objects (fields, GuiFields,
	 * Buttons, etc.) for this box.
	 */
	public Vector getAllSelectableObjects () {
		// Fields come first, each as its widget or, without one, as a new AppxNonGuiElement over
		// its cells. Icon buttons follow. Scan buttons and pictures are not included.
		Vector<AppxControl> result = new Vector<AppxControl>();
		for (MFld field : fields) {
			AppxControl ctl = (AppxControl) field.getGuiField();
			if (ctl == null) {
				Rectangle cellBounds = field.getCellBounds();
				ctl = new AppxNonGuiElement (this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
			}
			result.addElement(ctl);
		}
		for (AppxControl control : iconButtons) {
			result.addElement(control);
		}
		return (result);
	}

	/**
	 * <b>getAttributes</b><br/>
	 * Returns the attributes of a specific character cell in the box.
	 */
	public long getAttributes (int c, int l) {

		// Out-of-range coordinates are logged and retried with the row bounded to 0 through
		// bound.height, the spare row, and the column to 0 through bound.width.
		try {

			return charAttributes[l][c];

		} catch (Exception e) {
			System.err.println ("Display.getAttributes() exception="+e);
			System.err.println ("--> c="+c);
			System.err.println ("--> l="+l);
			System.err.println ("--> w="+bound.width);
			System.err.println ("--> h="+bound.height);
			System.err.println ("--> Adjusting values to be within range and continuing...");

			return charAttributes[AppxToolkit.adjBounds(l,0,bound.height)][AppxToolkit.adjBounds(c,0,bound.width)];
		}
	}

	/**
	 * <b>getBoxId</b><br/>
	 * Get the ID of this box.
	 */
	public short getBoxId () {
		return boxId;
	}

	/**
	 * <b>getCellBounds</b><br/>
	 * Implementation of interface method.
	 */
	public Rectangle getCellBounds () {
		// Returns the live rootBound object, not a copy.
		return rootBound;
	}

	/**
	 * <b>getCellLocation</b><br/>
	 * Get the top/left cell coordinate of the box as a Point.
	 */
	public Point getCellLocation () {
		return new Point (bound.x, bound.y);
	}

	/**
	 * <b>getCurrentCellBounds</b><br/>
	 * Get the cell boundaries of the box.
	 */
	public Rectangle getCurrentCellBounds () {
		// Returns the live bound object, so changing it moves or resizes the box's cell rectangle.
		return bound;
	}

	/**
	 * <b>getChar</b><br/>
	 * Returns the character at a specific place in the box.
	 */
	public byte getChar (int c, int l) {
		return charArray[l][c];
	}

	/**
	 * <b>getColumns</b><br/>
	 * Return the number of columns in this box.
	 */
	public int getColumns () {
		return bound.width;
	}

	/**
	 * <b>getCursorPos</b><br/>
	 * Return the cursor position. The default is 0,0.
	 */
	public Point getCursorPos () {
		return new Point (cursorX, cursorY);
	}

	/**
	 * <b>getDefaultButton</b><br/>
	 * Get the default button.
	 */
	public JButton getDefaultButton () {
		return defaultButton;
	}

	/**
	 * <b>getInsets</b><br/>
	 * Override the getInsets method. We're going to return the box insets if the option
	 * for margins is set or return the super insets if not.
	 */
	public Insets getInsets () {
		// Both branches return an existing Insets object. With autoGuiWindowMargins it is the
		// parent's shared boxInsets, so callers must not modify it.
		if (Globals.getOptionValueBoolean("autoGuiWindowMargins")) {
			return parent.boxInsets;
		} else {
			return super.getInsets();
		}
	}

	/**
	 * <b>getLocation</b><br/>
	 * Overrriden getLocation method - this will help us use screen-coordinates everywhere we need.
	 */
	public Point getLocation () {
		// Pixel location in the parent, from the cell position plus offset. The main box in
		// presentationMode is centered horizontally and moved down one pixel: a 1000-pixel pane
		// with an 800-pixel preferred width moves it right by 100. Other boxes using window
		// margins sit one cell up and left of their cell position.
		if (isMainBox) {
			if (!Globals.getOptionValueBoolean("presentationMode")) {
				return new Point (bound.x*CharView.charWidth+offset.x, bound.y*CharView.charHeight+offset.y);
			} else {
				Dimension paneSize = getParent().getSize();
				Dimension dispSize = getPreferredSize();
				int heightAdjust = 1;
				int widthAdjust = (paneSize.width-dispSize.width)/2;
				return new Point (bound.x*CharView.charWidth+widthAdjust+offset.x, bound.y*CharView.charHeight+heightAdjust+offset.y);
			}
		}
		if (!Globals.getOptionValueBoolean("autoGuiWindowMargins")) {
			return new Point (bound.x*CharView.charWidth+offset.x, bound.y*CharView.charHeight+offset.y);
		} else {
			return new Point ((bound.x-1)*CharView.charWidth+offset.x, (bound.y-1)*CharView.charHeight+offset.y);
		}
	}

	/**
	 * <b>getLowestRegion</b><br/>
	 * For a given bundle of regions that are part of the same column, find the lowest
	 * one on the screen.
	 */
	private Rectangle getLowestRegion (int x) {
		// Walks rows from the bottom of the scroller upward and returns the first real region
		// containing column x, or null. Passing nullOk true keeps the full-row fallback out.
		int y = scroller.y+scroller.height-1;
		Rectangle reg = null;
		while (reg == null && y >= scroller.y) {
			reg = getScrollingRegion (x, y, true);
			y--;
		}
		return reg;
	}

	/**
	 * <b>getMinimumSize</b><br/>
	 * Overrriden getMinimumSize method. Results in the same size as preferred size.
	 */
	public Dimension getMinimumSize () {
		return getPreferredSize();
	}

	/**
	 * <b>getPreferredSize</b><br/>
	 * Overrriden getPreferredSize method - used to tell the window manager how big
	 * we want to be, including the insets and offset.
	 */
	public Dimension getPreferredSize () {
		// Adds the insets and the offset size to the cell size. s is sizeCache itself, so the
		// result is overwritten by the next getSize call. With 80 by 24 cells of 8 by 16 pixels,
		// insets of 4 and no offset, the result is 648 by 392.
		Dimension s = getSize();
		s.width += getInsets().left+getInsets().right+offset.width;
		s.height+= getInsets().top+getInsets().bottom+offset.height;
		return s;
	}

	/**
	 * <b>getRows</b><br/>
	 * Return the number of rows in this box.
	 */
	public int getRows () {
		return bound.height;
	}

	/**
	 * <b>getScrollingRegion</b><br/>
	 * Given a coordinate, determine if it is part of a scrolling region, and if so, return
	 * the rectangle that bounds that region. Use nullOK if you only want a legit region (not
	 * to include the scroller).
	 */
	private Rectangle getScrollingRegion (int x, int y, boolean nullOk) {
		// Lookup order: the active region, then scrollReg from newest to oldest, then, unless
		// nullOk, a one-row rectangle across the scroller at row y. The result is null when there
		// is no scroller.
		if (activeRegion != null && activeRegion.contains(x,y)) { return activeRegion; }
		Rectangle reg = null;
		if (scrollReg != null) {
			for (int loop=scrollReg.size(); loop>0; ) {
				reg = scrollReg.elementAt(--loop);
				if (reg != null && reg.contains(x,y)) { return reg; }
			}
		}
		if (nullOk) { return null; }
		if (scroller != null) {
			reg = new Rectangle (scroller.x,y,scroller.width,1);
		}
		return reg;
	}

	/**
	 * <b>getSelectableObject</b><br/>
	 * This method looks for a selectable object (field, GuiField, button, etc) at the coordinates
	 * passed.
	 */
	public AppxControl getSelectableObject (Point p) {

		// Converts the pixel point to a cell; points outside the grid hit nothing.
		int cellR = (p.y-getInsets().top)/CharView.charHeight;
		int cellC = (p.x-getInsets().left)/CharView.charWidth;

		if (cellR < 0 || cellC < 0 || cellR >= bound.height || cellC >= bound.width) {
			return null;
		}

		// Cells with bit 0x1000 are plain text field cells, and the hit is a new AppxNonGuiElement
		// spanning the unbroken run of such cells on that row. With cells 10 to 17 flagged, a
		// click in column 13 gives x 10 and width 8.
		if ((charAttributes[cellR][cellC] & 0x1000L) != 0) {

			Rectangle cellBounds = new Rectangle();
			cellBounds.y = cellR;
			cellBounds.height = 1;

			int col = cellC;
			while (col >= 0) {
				if ((charAttributes[cellR][col] & 0x1000L) == 0) {
					cellBounds.x = col+1;
					break;
				}
				col--;
			}

			col = cellBounds.x;
			while (col < bound.width && (charAttributes[cellR][col] & 0x1000L) != 0) {
				cellBounds.width++;
				col++;
			}

			AppxControl ctrl = new AppxNonGuiElement (this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);

			return ctrl;

		} else {

			// Otherwise fields are tested by their widget's pixel bounds, using the child of a
			// shadow panel. Then icon buttons other than boxes and lines are hit anywhere in their
			// bounds.
			for (MFld field : fields) {

				AppxControl ctl = (AppxControl) field.getGuiField();
				if (ctl == null) {
					Rectangle cellBounds = field.getCellBounds();
					ctl = new AppxNonGuiElement (this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
				}
				Rectangle cBounds = new Rectangle (ctl.getLocation().x+getInsets().left, ctl.getLocation().y+getInsets().top,
												   ctl.getPreferredSize().width, ctl.getPreferredSize().height);
				if (ctl instanceof DropShadowPanel) {
					cBounds = new Rectangle (((DropShadowPanel) ctl).getChild().getLocation().x+getInsets().left,
											 ((DropShadowPanel) ctl).getChild().getLocation().y+getInsets().top,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().width,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().height);
				}
				if (cBounds.contains(p)) { return ctl; }
			}

			/* Icon buttons other than boxes and lines are hit anywhere inside their bounds. */
			for (AppxControl control : iconButtons) {
				AppxControl ctl = control;
				Rectangle cBounds = new Rectangle (ctl.getLocation().x+getInsets().left, ctl.getLocation().y+getInsets().top,
				   								   ctl.getPreferredSize().width, ctl.getPreferredSize().height);
				if (ctl instanceof DropShadowPanel) {
					cBounds = new Rectangle (((DropShadowPanel) ctl).getChild().getLocation().x+getInsets().left,
											 ((DropShadowPanel) ctl).getChild().getLocation().y+getInsets().top,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().width,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().height);
					ctl = ((DropShadowPanel) control).getChild();
				}
				if (ctl instanceof AppxBox) { continue; }
				if (control instanceof AppxLine) { continue; }
				if (cBounds.contains(p)) { return control; }
			}

			/* Boxes are hit only near their edges, lines only on the line itself. */
			for (AppxControl control : iconButtons) {
				AppxControl ctl = control;
				Rectangle cBounds = new Rectangle (ctl.getLocation().x+getInsets().left-5, ctl.getLocation().y+getInsets().top-5,
												   ctl.getPreferredSize().width+10, ctl.getPreferredSize().height+10);
				if (ctl instanceof DropShadowPanel) {
					cBounds = new Rectangle (((DropShadowPanel) ctl).getChild().getLocation().x+getInsets().left,
											 ((DropShadowPanel) ctl).getChild().getLocation().y+getInsets().top,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().width,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().height);
					ctl = ((DropShadowPanel) control).getChild();
				}
				if (ctl instanceof AppxBox) {
					// The inner rectangle leaves a band from 5 pixels outside to 5 inside
					// horizontally, and from 5 outside to 10 inside vertically. A shadow-wrapped
					// box uses its child's unexpanded bounds.
					Rectangle iBounds = new Rectangle (cBounds.x+10, cBounds.y+15, cBounds.width-20, cBounds.height-30);
					if (cBounds.contains(p) && !iBounds.contains(p)) { return control; }
				}
				if (ctl instanceof AppxLine) {
					if (((AppxLine) ctl).contains(p)) { return control; }
				}
			}
		}

		return null;
	}

    public AppxControl getSelectableObjectRC(Point prc) {
        // Same search as getSelectableObject(Point), but the input is a cell with x as column and
        // y as row, converted to that cell's top-left pixel.
        int cellR = prc.y;
        int cellC = prc.x;
        int cellY = cellR * CharView.charHeight + this.getInsets().top;
        int cellX = cellC * CharView.charWidth + this.getInsets().left;
        Point p = new Point(cellX, cellY);

        AppxControl ctrl;
        AppxControl ctl = null;
        AppxControl control = null;
        AppxControl ctl1 = null;
        AppxControl ctl2 = null;
        Rectangle cBounds = null;
        Rectangle cBounds1 = null;
        if (cellR < 0 || cellC < 0 || cellR >= bound.height || cellC >= bound.width) {
            return null;
        }
        if ((charAttributes[cellR][cellC] & 0x00001000) != 0L) {
            Rectangle cellBounds = new Rectangle();
            cellBounds.y = cellR;
            cellBounds.height = 1;
            for (int col = cellC; col >= 0; col--) {
                if ((charAttributes[cellR][col] & 0x00001000) == 0L) {
                    cellBounds.x = col + 1;
                    break;
                }
            }
            for (int col = cellBounds.x; col < bound.width; col++) {
                if ((charAttributes[cellR][col] & 0x00001000) == 0L) {
                    break;
                }
                cellBounds.width++;
            }
            ctrl = new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
            return ctrl;
        } else {
            Iterator<MFld> iterator = fields.iterator();
            while (iterator.hasNext()) {
                MFld field = iterator.next();

                ctl = (AppxControl) field.getGuiField();
                if (ctl == null) {
                    Rectangle cellBounds = field.getCellBounds();
                    ctl = new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
                }

                cBounds = new Rectangle(ctl.getLocation().x + this.getInsets().left, ctl.getLocation().y + this.getInsets().top, ctl.getPreferredSize().width, ctl.getPreferredSize().height);
                if (ctl instanceof DropShadowPanel) {
                    cBounds = new Rectangle(((DropShadowPanel) ctl).getChild().getLocation().x + this.getInsets().left, ((DropShadowPanel) ctl).getChild().getLocation().y + this.getInsets().top, ((DropShadowPanel) ctl).getChild().getPreferredSize().width, ((DropShadowPanel) ctl).getChild().getPreferredSize().height);
                }
                if (cBounds.contains(p)) {
                    return ctl;
                }
            }

            Iterator<AppxControl> iterator1 = iconButtons.iterator();
            while (iterator1.hasNext()) {
                control = iterator1.next();

                cBounds1 = new Rectangle(control.getLocation().x + this.getInsets().left, control.getLocation().y + this.getInsets().top, control.getPreferredSize().width, control.getPreferredSize().height);
                ctl1 = control;
                if (control instanceof DropShadowPanel) {
                    cBounds1 = new Rectangle(((DropShadowPanel) control).getChild().getLocation().x + this.getInsets().left, ((DropShadowPanel) control).getChild().getLocation().y + this.getInsets().top, ((DropShadowPanel) control).getChild().getPreferredSize().width, ((DropShadowPanel) control).getChild().getPreferredSize().height);
                    ctl1 = ((DropShadowPanel) control).getChild();
                }

                if (!(ctl1 instanceof AppxBox) && !(control instanceof AppxLine)) {
                    if (cBounds1.contains(p)) {
                        return control;
                    }
                }
            }

            // Boxes are hit on their border only, lines on their own shape
            Iterator<AppxControl> iterator2 = iconButtons.iterator();
            while (iterator2.hasNext()) {
                AppxControl control1 = iterator2.next();

                Rectangle cBounds2 = new Rectangle(control1.getLocation().x + this.getInsets().left - 5, control1.getLocation().y + this.getInsets().top - 5, control1.getPreferredSize().width + 10, control1.getPreferredSize().height + 10);
                ctl2 = control1;
                if (control1 instanceof DropShadowPanel) {
                    cBounds2 = new Rectangle(((DropShadowPanel) control1).getChild().getLocation().x + this.getInsets().left, ((DropShadowPanel) control1).getChild().getLocation().y + this.getInsets().top, ((DropShadowPanel) control1).getChild().getPreferredSize().width, ((DropShadowPanel) control1).getChild().getPreferredSize().height);
                    ctl2 = ((DropShadowPanel) control1).getChild();
                }
                if (ctl2 instanceof AppxBox) {
                    Rectangle iBounds = new Rectangle(cBounds2.x + 10, cBounds2.y + 15, cBounds2.width - 20, cBounds2.height - 30);
                    if (cBounds2.contains(p) && !iBounds.contains(p)) {
                        return control1;
                    }
                }
                if (ctl2 instanceof AppxLine) {
                    if (((AppxLine) ctl2).contains(p)) {
                        return control1;
                    }
                }
            }
        }
        return null;
    }

    public void setDisabledForeground(Color c) {
    }

    /**
     * Finds the control whose pixel bounds equal rect exactly. Fields compare a shadow panel's own
     * bounds, while icon buttons compare the child's.
     */
    public AppxControl getSelectableObject(Rectangle rect) {
        AppxControl ctl = null;
        AppxControl control = null;
        Rectangle cBounds = null;
        Rectangle cBounds1 = null;

        Iterator<MFld> iterator = fields.iterator();
        while (iterator.hasNext()) {
            MFld field = iterator.next();
            ctl = (AppxControl) field.getGuiField();
            if (ctl == null) {
                Rectangle cellBounds = field.getCellBounds();
                ctl = new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
            }

            cBounds = new Rectangle(ctl.getLocation().x + this.getInsets().left, ctl.getLocation().y + this.getInsets().top, ctl.getPreferredSize().width, ctl.getPreferredSize().height);
            if (rect.equals(cBounds)) {
                return ctl;
            }
        }

        Iterator<AppxControl> iterator1 = iconButtons.iterator();
        while (iterator1.hasNext()) {
            control = iterator1.next();

            cBounds1 = new Rectangle(control.getLocation().x + this.getInsets().left, control.getLocation().y + this.getInsets().top, control.getPreferredSize().width, control.getPreferredSize().height);
            if (control instanceof DropShadowPanel) {
                cBounds1 = new Rectangle(((DropShadowPanel) control).getChild().getLocation().x + this.getInsets().left, ((DropShadowPanel) control).getChild().getLocation().y + this.getInsets().top, ((DropShadowPanel) control).getChild().getPreferredSize().width, ((DropShadowPanel) control).getChild().getPreferredSize().height);
            }
            if (rect.equals(cBounds1)) {
                return control;
            }
        }
        return null;
    }

    /**
     * Collects fields, then icon buttons, each searched from last to first, whose pixel bounds
     * meet the lasso: any overlap when greedy, full containment otherwise, tested as the
     * intersection equalling the bounds. Shadow panels are tested by their own bounds here.
     */
    public Vector getSelectableObjects(Rectangle lasso, boolean greedy) {
        AppxControl ctl = null;
        AppxControl control = null;
        Rectangle cBounds = null;
        Vector<AppxControl> result = new Vector<AppxControl>();
        for (int fi = fields.size() - 1; fi >= 0; fi--) {
            MFld field = fields.elementAt(fi);
            ctl = (AppxControl) field.getGuiField();
            if (ctl == null) {
                Rectangle cellBounds = field.getCellBounds();
                ctl = new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
            }

            cBounds = new Rectangle(ctl.getLocation().x + this.getInsets().left,
                    ctl.getLocation().y + this.getInsets().top,
                    ctl.getPreferredSize().width, ctl.getPreferredSize().height);
            if (greedy && lasso.intersects(cBounds)) {
                result.addElement(ctl);
            } else if (lasso.intersection(cBounds).equals(cBounds)) {
                result.addElement(ctl);
            }
        }

        for (int bi = iconButtons.size() - 1; bi >= 0; bi--) {
            control = iconButtons.elementAt(bi);
            cBounds = new Rectangle(control.getLocation().x + this.getInsets().left, control.getLocation().y + this.getInsets().top, control.getPreferredSize().width, control.getPreferredSize().height);
            if (greedy && lasso.intersects(cBounds)) {
                result.addElement(control);
            } else if (lasso.intersection(cBounds).equals(cBounds)) {
                result.addElement(control);
            }
        }
        return result;
    }

    /**
     * Returns the component size in pixels, computed from the cell bounds
     */
    @Override
    public Dimension getSize() {
        // With 8 by 16 pixel cells, an 80 by 24 grid reports 640 by 384.
        if (bound == null) {
            sizeCache.width = 0;
            sizeCache.height = 0;
        } else {
            sizeCache.width = (bound.width * CharView.charWidth);
            sizeCache.height = (bound.height * CharView.charHeight);
        }

        return sizeCache;
    }

    public Font getStdFont() {
        return CharView.normalFont;
    }

    public String getString(int c, int l, int width) {
        return AppxToolkit.byteToString(charArray[l], c, width, 2);
    }

    /**
     * Fixed -3 pixel offset that paintRowtext adds to text baselines and underlines.
     */
    public int getVertAdj() {
        return -3;
    }

    /**
     * Returns a reference to the view associated with this Display
     * object
     */
    public CharView getView() {
        return parent;
    }

    /**
     * Returns true if this display should show a title bar
     */
    public boolean hasTitle() {

        // Printer aspect frames never have a title. Otherwise any label, icon, close, OK, dockable
        // or color setting in frameWidget gives one. Failing that, attribute 0x80 on either top
        // corner cell gives one, unless the top-left cell has 0x100000.
        if (isPrinterAspect()) {
            return false;
        } else if (frameWidget != null) {
            if (frameWidget.wLabel != null) {
                return true;
            } else if (frameWidget.wIconEnabled != null) {
                return true;
            } else if (frameWidget.wShowClose != null) {
                return true;
            } else if (frameWidget.wShowOk != null) {
                return true;
            } else if (frameWidget.wDockable != null) {
                return true;
            } else if (frameWidget.wColorBg != null) {
                return true;
            } else if (frameWidget.wColorFg != null) {
                return true;
            }
        }

        // A title is shown when either top corner cell has the 0x80 attribute,
        // unless the first cell also has the 0x100000 attribute
        if ((((getAttributes(0, 0) & 0x00000080) != 0) || ((getAttributes(bound.width - 1, 0) & 0x00000080) != 0L)) && (getAttributes(0, 0) & 0x00100000) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the cell at this row/column holds a space with no
     * attributes that would make it visible
     */
    private boolean isCellEmpty(int cellRow, int cellCol) {
        // Cells outside the grid count as not empty, so padding in addField stops at the edge. A
        // cell is empty when it holds a blank, is not input (unless both 0x30 bits are set), has
        // no type in its top four bits, and, inside the scroller, has no separator mark above its
        // column.
        if (cellRow < 0 || cellCol < 0 || cellRow >= bound.height || cellCol >= bound.width) {
            return false;
        }

        // Check if the char. is any character other than a space
        if (charArray[cellRow][cellCol] != 0x20) {
            return false;
        }

        if (((charAttributes[cellRow][cellCol] & 0x0000000000000003) == 3) && ((charAttributes[cellRow][cellCol] & 0x0000000000000030) != 0x0000000000000030)) {
            return false;
        }

        if ((charAttributes[cellRow][cellCol] & 0xF000000000000000L) != 0) {
            return false;
        }

        // Inside the scroll region, check the attribute of the row above the region
        if (scroller != null && scroller.contains(cellCol, cellRow)) {
            if ((charAttributes[scroller.y - 1][cellCol] & 0x10000000) == 0x10000000) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if this display is the focus box or the current focus box
     * is an image editor
     */
    public boolean isFocusBox() {
        // While any image editor box has the focus, every Display behaves as a focus box.
        if (isFocusBox || (CharView.focusBox != null && CharView.focusBox.isImageEditor())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This panel itself never takes the focus.
     */
    @Override
    public boolean isFocusable() {
        return false;
    }

    /**
     * Returns 'true' if a field with a GUI component covers the given cell,
     * optionally moving the focus to that component.
     */
    private boolean isGuiField(int x, int y, boolean setFocus) {
        // The first field whose cells contain x, y decides: without a widget the answer is false,
        // and with one it is true. When asked to, with no menu open and no user objects, the
        // widget (or a text area's inner text widget) gets the focus if it is enabled and
        // focusable. Before the first paint, an AppxField is also told how far the cursor is past
        // its first column.
        if (!isFocusBox) {
            return false;
        }

        boolean result = false;
        Iterator<MFld> iter = fields.iterator();
        while (iter.hasNext()) {
            try {
                MFld field = iter.next();
                if (!field.getCellBounds().contains(x, y)) {
                    continue;
                } else if (field.getGuiField() == null) {
                    break;
                } else {
                    result = true;
                    MenuElement mn[] = MenuSelectionManager.defaultManager().getSelectedPath();
                    if (mn.length == 0) {
                        if (setFocus == true) {
                            if (CharView.document.userObjects.size() == 0) {
                                Component comp = field.getGuiField();
                                if (comp instanceof AppxTextArea) {
                                    comp = ((AppxTextArea) comp).getTextWidget();
                                }

                                if ((comp.isEnabled()) && (comp.isFocusable())) {
                                    if (screenPainted == false && (comp instanceof AppxField && x > field.getCellBounds().x)) {
                                        ((AppxField) comp).setFocusOffset(x - field.getCellBounds().x);
                                    }

                                    // Do not take the focus when the last option was a tab out and a menu button had the focus
                                    if (CharView.view_2.lastOption != Document.OPT_TAB_OUT
                                            || !(CharView.view_2.lastFocus instanceof MenuButton)) {
                                        comp.requestFocus();
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index error from one field skips that field.
                continue;
            }
        }
        return result;
    }

    public boolean isIlfEditor() {
        return ilfEditor;
    }

    public boolean isImageEditor() {
        return imageEditor;
    }

    @Override
    public boolean isManagingFocus() {
        if (isIlfEditor()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        // Returning false tells Swing that children may overlap, so it does not assume they tile
        // when painting.
        return false;
    }

    public boolean isPrintOnScreen() {
        return printOnScreen;
    }

    /**
     * Indicates whether the user has selected to print on the current screen or
     * not
     */
    public boolean isPrintSelected() {
    // The print choice is read from the first row, six columns from the right edge, through the
    // parent's isLogYes.
    if (printOnScreen == true) { /* If the current screen doesn't have a print on screen option - don't bother checking the character */
        if (parent.isLogYes(charArray[0][bound.width - 6])) {
            return true;
        } else {
            return false;
        }
    }

    return false;
}
    /**
     * Locks the screen and resets the variable that indicates that the current
     * screen has been painted since the last call to lockScreen
     */
    public void lockScreen() {
        screenPainted = false;
        screenLocked = true;
    }

    /**
     * Returns the cell bounds of the field covering a row/column specified
     * cell
     */
    public Rectangle lookupFieldExtents(int row, int col) {
        // row and col are in the parent's cells, and subtracting bound makes them box-relative.
        // The last field containing the cell wins, and its own cell rectangle is returned.
        Rectangle rect = null;

        int x = col - bound.x;
        int y = row - bound.y;

        Iterator<MFld> iterator = fields.iterator();
        while (iterator.hasNext()) {
            MFld field = iterator.next();
            if (field.getCellBounds().contains(x, y)) {
                rect = field.getCellBounds();
            }
        }
        return rect;
    }

    public void loseFocus() {
        // Moving the focus to the internal titlebar takes it away from this box's widgets.
        titlebar.requestFocus();
    }

    public Display(CharView v, int x, int y, int width, int height, boolean mainBox) {
        // super(true) asks JPanel for double buffering.
        super(true);
        cPane = this;
        // The screen starts locked, so repaints are ignored until unlockScreen.
        lockScreen();
        this.parent = v;
        setDoubleBuffered(true);
        tilingMode = parent.basemode;

        if (mainBox) {
            isMainBox = mainBox;
        }

        addMouseListener(parent);
        addKeyListener(parent);
        cPane.setLayout(new ViewLayout(parent));
        setOpaque(true);

        // Create and add the print on screen panel - invisible until required
        if (isMainBox) {
            posPanel = new PrintOnScreenPanel(parent, this);
            posPanel.setVisible(false);
            cPane.add(posPanel);
            posPanel.setCellBounds(0, 21, 80, 1);
        }

        // Create and add the titlebar, invisible until required
        titlebar = new AppxTitlebar(this);
        titlebar.setVisible(false);
        this.add(titlebar);
        titlebar.initTitlebar();

        scrollB = new AppxScrollbar(); /* The vertical scrollbar */
        scrollB.addAdjustmentListener(parent); /* The view follows the scrollbar adjustments */
        scrollB.addMouseListener(new ScrollbarMouseListener());
        scrollB.setOpaque(true);
        scrollB.setVisible(false); /* Set it to be invisible until scrolling is needed */
        cPane.add(scrollB);
        scrollBT = new Timer(750, new ScrollbarTimer()); /* Hides the scrollbar 750 ms after it is started */
        scrollBT.setRepeats(false);

        scrollN = new AppxScrollNav(); /* The scroll navigation bar */
        scrollN.addMouseListener(new ScrollbarMouseListener());
        scrollN.setOpaque(true);
        scrollN.setVisible(false); /* Set it to be invisible until scrolling is needed */
        cPane.add(scrollN);
        scrollNT = new Timer(750, new ScrollbarTimer()); /* Hides the scroll navigation bar 750 ms after it is started */
        scrollNT.setRepeats(false);

        // catchFocus forwards keys to the parent and reports component events to CharView.view_2.
        catchFocus = new AppxFocus(this);
        cPane.add(catchFocus);
        catchFocus.addKeyListener(parent);
        catchFocus.addComponentListener(CharView.view_2);
        // Bounds must be set before the arrays are created, since their sizes come from bound.
        setCellBounds(x, y, width, height);
        setRootCellBounds(x, y, width, height);

        // Create a character storage buffer
        charArray = new byte[bound.height + 1][bound.width];
        // The arrays have one spare row below the grid, which putCursor, putChar and
        // paintComponent may reach. They are only allocated here, so later setCellBounds or
        // setSize calls must not grow the grid beyond these sizes.
        charAttributes = new long[bound.height + 1][bound.width];

        workWidget = new MWidget();

        // Hide timers are started when the pointer leaves this panel and are driven by motion over
        // it.
        addMouseMotionListener(new ScrollbarMotionHider());
        addMouseListener(new ScrollbarHider());

        // fontHelper sits off the grid at -1,-1 and only lends its font metrics and layout to
        // drawRowtext2.
        fontHelper = new AppxLabel(this);
        cPane.add(fontHelper);
        fontHelper.setCellBounds(-1, -1, 1, 1);
        fontHelper.setAppxText(" ");
    }

    public Dimension maximumSize() {
        // The maximum size is the preferred size
        return getPreferredSize();
    }

    /**
     * Implements the MouseListener event and does nothing
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
    }

    /**
     * Implements the MouseListener event and does nothing
     */
    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    /**
     * Implements the MouseListener event and does nothing
     */
    @Override
    public void mouseExited(MouseEvent evt) {
    }

    /**
     * Implements the MouseListener event and does nothing
     */
    @Override
    public void mousePressed(MouseEvent evt) {
    }

    /**
     * Implements the MouseListener event and does nothing
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Paints the wallpaper image tiled, stretched or placed according to the
     * tiling mode
     */
    private void paintWallpaper(Graphics g, Image tileImage) {
        // Places tileImage according to tilingMode. Mode 1 tiles, 2 stretches to the frame and 3
        // centers; modes 4 to 11 pin the image to an edge midpoint or a corner, with 9 at the top
        // left. When the parent is not connected, its base mode is used instead. For a 640 by 400
        // frame and a 100 by 50 image, mode 3 draws at left 270, top 175.
        int left = 0, top = 0;
        int iw = tileImage.getWidth(null);
        int ih = tileImage.getHeight(null);
        // The frame size includes the parent's box insets, so the placement covers the margins
        // too.
        int fw = getSize().width + parent.boxInsets.left + parent.boxInsets.right;
        int fh = getSize().height + parent.boxInsets.top + parent.boxInsets.bottom;
        int tilemode = tilingMode;

        if (!parent.isConnected()) {
            tilemode = parent.basemode;
        }

        switch (tilemode) {
            case 1: {
                top = 0;
                left = 0;
                break;
            }
            case 2: {
                top = 0;
                left = 0;
                iw = fw;
                ih = fh;
                break;
            }
            case 3: {
                top = (fh - ih) / 2;
                left = (fw - iw) / 2;
                break;
            }
            case 4: {
                top = 0;
                left = (fw - iw) / 2;
                break;
            }
            case 5: {
                top = (fh - ih) / 2;
                left = fw - iw;
                break;
            }
            case 6: {
                top = fh - ih;
                left = (fw - iw) / 2;
                break;
            }
            case 7: {
                top = (fh - ih) / 2;
                left = 0;
                break;
            }
            case 8: {
                top = 0;
                left = fw - iw;
                break;
            }
            case 9: {
                top = 0;
                left = 0;
                break;
            }
            case 10: {
                top = fh - ih;
                left = fw - iw;
                break;
            }
            case 11: {
                top = fh - ih;
                left = 0;
                break;
            }
        }

        // Tiles are drawn from the top-left corner until the frame is covered in both directions.
        if (tilemode == 1) { /* Tiled */

            int tw = tileImage.getWidth(null);
            int th = tileImage.getHeight(null);

            for (int tr = 0; tr * th < getSize().height + parent.boxInsets.top + parent.boxInsets.bottom; tr++) {
                for (int tc = 0; tc * tw < getSize().width + parent.boxInsets.left + parent.boxInsets.right; tc++) {
                    g.drawImage(tileImage, tc * tw, tr * th, this);
                }
            }

            return;
        }

        if (parent.isConnected()) {
            g.drawImage(tileImage, left, top, iw, ih, this);
        } else {

            g.drawImage(tileImage, left, top, iw, ih, this);
        }
    }

	// used to track fg and bg colors in selectColors()
	private static ColorPair color = new ColorPair();	
	
	/**
	 * These fields are static and shared by all Display instances. ilfVerb and ilfFlags hold
	 * columns 6 to 13 and 0 to 4 of the ILF row last classified, and lastLine and the three flags
	 * cache that classification until selectColors sees a different row number.
	 */
	private static StringBuilder ilfVerb = new StringBuilder(8).append("        ");
	private static StringBuilder ilfFlags = new StringBuilder(5).append("     ");
	private static int lastLine = 0;
	private static boolean isComment = false;
	private static boolean isLabel = false;
	private static boolean isReturn = false;
	
	/*
	 * Given attributes for a pt in the DisplayArea, text drawn at that point will have attributes
	 * based on this data.  The attributes of the first char in a run are used to render the
	 * remainder of the chars.
	 */
	private ColorPair selectColors(long currAttr, int l, int c, int addr) {
		
		// reset the shared fg and bg values
		color.fg = null;
		// The returned pair is the static color object shared by every Display and reused on every
		// call, so callers must use it before the next call.
		color.bg = null;
		
		// check if highlighting and in that case what color to select
		// 0xf is the mask and 36 (or 32) shifts the color number down;
		// subtract one to get the index into colorTable
		{
			if ((currAttr & 0xf000000000L) != 0)
				color.fg = CharView.colorTable[(int)((currAttr & 0xf000000000L) >> 36) - 1];
			
			if ((currAttr & 0xf00000000L) != 0)
				color.bg = CharView.colorTable[(int)((currAttr & 0xf00000000L) >> 32) - 1];
		}

		// ILF editor syntax coloring for rows below the first. A row is classified once when the
		// row number changes, and each run is then colored by its start column.
		if (ilfEditor && l > 0) {
			
			if (lastLine != l) {
				lastLine = l;
				isComment = false;
				isLabel = false;
				isReturn = false;
				// load char array into two string buffers for comparisons
				ilfFlags.setCharAt(0, (char)charArray[l][0]);
				ilfFlags.setCharAt(1, (char)charArray[l][1]);
				ilfFlags.setCharAt(2, (char)charArray[l][2]);
				ilfFlags.setCharAt(3, (char)charArray[l][3]);
				ilfFlags.setCharAt(4, (char)charArray[l][4]);

				ilfVerb.setCharAt(0, (char)charArray[l][6]);
				ilfVerb.setCharAt(1, (char)charArray[l][7]);
				ilfVerb.setCharAt(2, (char)charArray[l][8]);
				ilfVerb.setCharAt(3, (char)charArray[l][9]);
				ilfVerb.setCharAt(4, (char)charArray[l][10]);
				ilfVerb.setCharAt(5, (char)charArray[l][11]);
				ilfVerb.setCharAt(6, (char)charArray[l][12]);
				ilfVerb.setCharAt(7, (char)charArray[l][13]);
				
				// rudimentary syntax highlighting
				// a C or * flag, or a verb starting with *, marks a comment
				if (ilfFlags.indexOf("C") >= 0 || ilfFlags.indexOf("*") >= 0 || ilfVerb.charAt(0) == '*') {
					isComment = true;
				} else if (ilfVerb.indexOf(             "GOSUB") == 0 ||							
				           ilfVerb.indexOf(             "GOTO") == 0 || 
				           ilfVerb.indexOf(            "LABEL") == 0) {
					isLabel = true;
				} else if (ilfVerb.indexOf(           "RETURN") == 0 ||
				           ilfVerb.indexOf(              "END") == 0) {
					isReturn = true;		// the exit colour goes to the verb (c == 6) below; c is where the row's paint starts here
				}
			}
	
			// Priority: comments; labels at column 15 or 19, or on rows whose verb starts with L;
			// exit verbs at column 6; literals at column 53 with column 50 blank, or at 19 with 15
			// blank; verbs at 6 to 13; then input or 0x200 cells.
			if (isComment) {
				color.fg = parent.ilfCommColor;
			} else if (isLabel && (c == 15 || c == 19 || charArray[l][6] == 'L')){
				color.fg = parent.ilfLabelColor;
			} else if (isReturn && c == 6) {
				color.fg = parent.ilfExitColor;
			} else if ((c == 53 && charArray[l][50] == 32) || (c == 19 && charArray[l][15] == 32)) {
				// literal with no variable specified
				color.fg = parent.ilfLitColor;
			} else if (c >= 6 && c <= 13) {
				// color commands and modifiers
				color.fg = parent.ilfVerbColor;
			} else if ((currAttr & 3L) != 0 || 
				  (currAttr & 0x200L) != 0) {
				color.fg = parent.ilfModColor;
			}
			
			// this attribute is shown as a background color in the editor
			if (((currAttr & 0x40L) != 0)) { color.bg = parent.scanBgColor; }
		}

		// no highlight color selected
		if ((currAttr & 0xf000000000L) == 0L) {
			// Without a highlight foreground, bit 0x40 gives the bold color outside the editor,
			// and 0x200 gives colorTable[5], which wins when both are set.
			if (((currAttr & 0x40L) != 0) && !ilfEditor)
				color.fg = parent.boldFgColor;
			if ((currAttr & 0x200L) != 0) {
				color.fg = CharView.colorTable[5];
			}
		}

		// Field cells: non-input ones use the component foreground, and input ones with 0x200 get
		// colorTable[7] on colorTable[5].
		if ((currAttr & 0x1000L) == 0x1000L) {
			if  ((currAttr & 3L) != 3L) {				
				color.fg = getForeground();  
			} else {
				if ((currAttr & 0x200L) != 0) {
					color.fg = CharView.colorTable[7];
					color.bg = CharView.colorTable[5];
				}
			}
		}

		// only set background if no highlight background and no background selected yet
		if (color.bg == null && (currAttr & 0xf00000000L) == 0L) {
			// Field cells without a background yet get the scan, second edit or plain edit
			// background, chosen by bits 0x80000 and 0x10000 in that order. updateScroller sets
			// 0x10000 on scroller cells.
			if ((currAttr & 0x1000L) == 0x1000L && (currAttr & 0x100000L) == 0L) {
				if ((currAttr & 0x80000L) != 0L) {
					color.bg = parent.scanBgColor;
				} else if ((currAttr & 0x10000L) != 0L) {
					color.bg = parent.editBgColor2;
				} else {
					color.bg = parent.editBgColor;
				}
			}
		}

		// if chr_inhibit bits are set, we must draw over any text with the background color
		if ((currAttr & 0x30L) != 0 || (currAttr & 0x100000L) != 0) {
			color.fg = color.bg;
		}

		// if reverse field bit is set, reverse fg and bg colors
		if ((currAttr & 0x80L) != 0  && (currAttr & 0x100000L) == 0) {
			// Missing colors are filled with the component defaults before the swap, so reverse
			// text always has both colors.
			if (color.fg == null) color.fg = getForeground();
			if (color.bg == null) color.bg = getBackground();
			Color colorTemp = color.fg;
			color.fg = color.bg;
			color.bg = colorTemp;
		}
		
		// scroller heading region
		if (scroller != null && c >= scroller.x && c+addr >= scroller.x && c < scroller.x + scroller.width 
				&& l >= scroller.y - headingDepth && l < scroller.y ) {
			// Scroller heading rows use button colors in the web look, and otherwise the bold
			// color on the panel background, overriding everything above.
			if (AppxToolkit.isWebLook()) {
				color.bg = parent.buttonBgColor;
				color.fg = parent.buttonFgColor;				
			} else {
				color.bg = getBackground();
				color.fg = parent.boldFgColor;
			}
		}				

		if (!ilfEditor && activeRegion != null && c >= activeRegion.x && c+addr >= activeRegion.x && c < (activeRegion.x + activeRegion.width)
			&& l >= activeRegion.y && l < (activeRegion.y + activeRegion.height) ) {
			// Outside the ILF editor, cells in the active region get the active scroll background
			// last.
			color.bg = CharView.xlateColor(Globals.getOptionValueString("colorScrollBgActive"));
		}
		
		return color;
	}
	
	/**
	 * Draws text at cell column x. cy is one more than the grid row (callers pass l + 1) and
	 * becomes the pixel y directly, with only the left inset added. The hidden fontHelper label
	 * supplies metrics, alignment and mnemonic, and layoutCompoundLabel gives the text's vertical
	 * position.
	 */
	private void drawRowtext2(Graphics g, String utext, int x, int cy, Insets workInsets, int vertAdj) {
		JLabel label = fontHelper;
		String text = utext;
		Icon icon = null;
		Rectangle paintViewR = new Rectangle();
		Rectangle paintIconR = new Rectangle();
		Rectangle paintTextR = new Rectangle();
		int width = text.length();
		int height = 1;
		int cx = 0 + x;						// horizontal position
		// In presentationMode without a title, text moves up one row.
		if (!hasTitle() && Globals.getOptionValueBoolean("presentationMode")) { cy = cy - 1; }
		Insets paintViewInsets = new Insets(0, 0, 0, 0);

		// web look and scroller text is shifted slightly
		Point loc;
		// Web look and scroller text is moved 2 pixels left and 3 down, and its layout area is
		// widened by 4 pixels.
		if (AppxToolkit.isWebLook() || scrollerContains(cx,cy-1)) {
			loc = new Point(cx * CharView.charWidth - 2 + (int)offset.getX(), 
					(cy) * CharView.charHeight + 3 + (int)offset.getY());
		} else {
			loc = new Point(cx * CharView.charWidth + (int)offset.getX(), (cy) * CharView.charHeight + (int)offset.getY());
		}

		Dimension dim;
		if (AppxToolkit.isWebLook() || scrollerContains(cx-1, cy-1)) {
			
		   dim = new Dimension(width * CharView.charWidth + 4 + (int)offset.getWidth(), height * CharView.charHeight - 2 + (int)offset.getHeight());
		
		}
		
		else {
			// In the image editor with editorForceSize, the layout width is at least the panel's
			// own preferred width.
			if (isImageEditor() && Globals.getOptionValueBoolean("editorForceSize")) {
				Dimension prefSize = super.getPreferredSize();
				Dimension textSize = new Dimension(width * CharView.charWidth + (int)offset.getWidth(), height * CharView.charHeight + (int)offset.getHeight());
				
				Dimension realSize = new Dimension(Math.max(prefSize.width, textSize.width),
						Math.max(prefSize.height, textSize.height));
				
				dim = realSize;
			} else {
			
				// size taken from the text length
				dim = new Dimension(width * CharView.charWidth + (int)offset.getWidth(), height * CharView.charHeight + (int)offset.getHeight());
			}
		}		
		
		if (icon == null && text == null) {
            return;
        }

        FontMetrics fm = SwingUtilities2.getFontMetrics(label, g);
        Insets insets = label.getInsets(paintViewInsets);

        paintViewR.x = insets.left;
        paintViewR.y = insets.top;
        paintViewR.width = dim.width - (insets.left + insets.right);
        // Only the width comes from dim; the height is the helper label's own height.
        paintViewR.height = label.getHeight() - (insets.top + insets.bottom);

        paintIconR.height = 0;
        paintIconR.width = 0;
        paintIconR.y = 0;
        paintIconR.x = 0;

        paintTextR.height = 0;
        paintTextR.width = 0;
        paintTextR.y = 0;
        paintTextR.x = 0;

        SwingUtilities.layoutCompoundLabel(label, fm, text, icon, 
                label.getVerticalAlignment(), label.getHorizontalAlignment(),
                label.getVerticalTextPosition(), label.getHorizontalTextPosition(),
                paintViewR, paintIconR, paintTextR, label.getIconTextGap());

        if (text != null) {
        	int textX = (int)loc.getX() + workInsets.left;
        	int textY = (int)loc.getY() + (int)paintTextR.getY() + fm.getAscent();
        	// ILF editor text sits 2 pixels right and 2 pixels up.
        	if (ilfEditor) { textX += 2; textY -= 2; }
        	paintEnabledText(label, g, text, textX, textY);        	
        }      	
	}
	
	protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
		
		// Draws with the helper label's displayed mnemonic index, so the character at that index
		// is underlined.
		int mnemIndex = l.getDisplayedMnemonicIndex();
		
	  SwingUtilities2.drawStringUnderlineCharAt(l, g, s, mnemIndex,	textX, textY);
	}	
	
	/*
	 * Paints the backgrounds, text, fields and underlines of the rows inside clip.
	 */
	private void paintRowtext(Graphics g, Insets workInsets, Rectangle clip, boolean guiInterface) {
		
 		int vertAdj = 0;	
		 
		// Grid bytes are decoded with the encoding Globals returns for 2.
		String unc = Globals.getEncodingFor(2);
		
		for (int l = clip.y; l < clip.height + clip.y; l++) { // iterate thru all visible rows
			long[] currAttrLine = charAttributes[l];
			int addr;
			for (int c = clip.x; c < clip.width + clip.x; c += addr) { // same for cols, one run of equal attributes at a time
				
				long currAttr = 0L;
				addr = 0;

				// OR-ing bits 0xc, the top four bits and 0x0800000000000000 into every value makes
				// cells that differ only in those bits compare equal, so field type marks do not
				// split runs.
				currAttr = currAttrLine[c] | 0xcL | 0xf000000000000000L | 0x800000000000000L;
				
				// this will grab and combine the value of all chars in a run
				while (c + addr < bound.width 
					   && (currAttrLine[c + addr] | 0xcL | 0xf000000000000000L | 0x800000000000000L) == currAttr
					   // a run must not cross the edge of the scroller heading
					   && (scroller == null || l < (scroller.y - headingDepth) || l >= scroller.y || ((c >= scroller.x && c < scroller.x + scroller.width) == (c+addr >= scroller.x && c+addr < scroller.x + scroller.width)))) {	
					
					// if char less than space, force it to a printable
					if (charArray[l][c+addr] < 32 && charArray[l][c+addr] >= 0) charArray[l][c+addr] = 32;
					addr++;
				}
				
				if (l == 0) {
					vertAdj = getVertAdj();
				} else {
					vertAdj = 0;
				}
				
				vertAdj = getVertAdj();
				
				// select what foreground and background colors to use for the 
				// current run of chars
				ColorPair color = selectColors(currAttr,l,c,addr);

				// Backgrounds are filled only when a color was chosen and, in GUI mode, the run's
				// first cell has no type, or type 1, in its top four bits.
				if (color.bg != null) {
					if ((guiInterface &&
							(((currAttrLine[c]) & 0xf000000000000000L) == 0 
							|| ((currAttrLine[c]) & 0xf000000000000000L) == 0x1000000000000000L)) || !guiInterface) {

						g.setColor(color.bg);

						// Field runs are filled one pixel lower. Row 1 under a title gets an extra
						// fill just below the title area. Outside the editor, the last row gets a
						// taller fill into the bottom margin when the scroller ends above it.
						if ((currAttr & 0x1000L) == 0x1000L && 
													(currAttr & 0x100000L) == 0) {
							g.fillRect(c * CharView.charWidth + workInsets.left, l * CharView.charHeight + workInsets.top + 1, addr * CharView.charWidth, CharView.charHeight);
						} else {

							// special case for the line below the title
							if (l == 1 && guiInterface && (parent.windowsTitleBar || hasTitle()) && (scroller == null || scroller.y > 1)) {                            
									g.fillRect(c * CharView.charWidth + workInsets.left, workInsets.top + getVertAdj() - 1 + CharView.charHeight + 2, addr * CharView.charWidth, CharView.charHeight);                           	                                
							}
							
							// the last line gets a taller fill outside the editor
							if (!ilfEditor && guiInterface && l == bound.height - 1 && (scroller == null || scroller.y + scroller.height < bound.height)) {
									g.fillRect(c * CharView.charWidth + workInsets.left, l * CharView.charHeight + workInsets.top, addr * CharView.charWidth, CharView.charHeight + CharView.charHeight /2 + 2);
							} else {
								g.fillRect(c * CharView.charWidth + workInsets.left, l * CharView.charHeight + workInsets.top, addr * CharView.charWidth, CharView.charHeight);							
							}
						}
					}
				}
				
				if (!(((currAttr & 0x30L) != 0) || ((currAttr & 0x100000L) != 0))) {
					
					if (color.fg == null) color.fg = getForeground();

					g.setColor(color.fg);
					
					// GUI reverse runs outside the scroller: leading blanks are skipped, and the
					// text starts one column right of the run unless the cell before the run is
					// also reversed. For a run at column 10 starting with two blanks, the text
					// from column 12 is drawn at column 11.
					if (guiInterface && (currAttr & 0x80L) != 0 && (scroller == null || !scroller.contains(c,l))) {
						// skip leading blanks
						int cTmp = c;
						while (charArray[l][cTmp] == 32 && (cTmp - c) < addr - 1) { cTmp++; };
						if (c != 0 && (currAttrLine[c-1] & 0x80L) != 0) {
							try {
								drawRowtext2(g, new String(charArray[l], cTmp, addr - (cTmp - c), unc), c, l + 1, workInsets, vertAdj);
							} catch (Exception e) { /* do nothing */ };
						} else {
							try {
								drawRowtext2(g, new String(charArray[l], cTmp, addr - (cTmp - c), unc), c + 1, l + 1, workInsets, vertAdj);
							} catch (Exception e) { /* do nothing */ };
						}
					} else if (guiInterface && !printOnScreen && (!ilfEditor || (ilfEditor && l > bound.height - 3)) && (currAttr & 0x1000L) == 0) {	
						// draw the words of the run apart, centering a lone centered text on a full line
						int offLeft = 0, offRight = 0;
						// GUI text outside fields is split into word groups at double blanks (a
						// blank pair after a period does not split), and each group is drawn at
						// its own grid column.
						if (addr > 1) {
							for (int pt = c; pt < c + addr;) {
								// skip blanks
								int cSave = pt;   // to find out if first time thru loop
								while (pt < c + addr && charArray[l][pt] == 32) {offLeft++; pt++;}				
								int cStart = pt;
								if (cStart <= c + addr) {
									// skip text up to a double blank
									while (pt < c + addr && pt < bound.width && 
												!(charArray[l][pt] == 32 && pt+1 < bound.width && charArray[l][pt+1] == 32 && pt > 0 && charArray[l][pt-1] != '.')) { pt++; }
										while (pt < c + addr && charArray[l][pt] == 32) {offRight++;pt++;}
										int cEnd = pt - 1;
										if ((cEnd - cStart + 1) > 0) {
										
											// A full-width run starting at column 0 whose single
											// text has nearly equal blanks on both sides (a
											// difference under 2) is drawn at a computed centered
											// column instead of its own. This does not apply in
											// the image editor.
											int trigger = offLeft - offRight;
											if (cSave == 0 && addr == bound.width && trigger < 2 && trigger > -2 
												&& offLeft > 0 && offRight > 0 && !isImageEditor()) {
												int dLen = cEnd - cStart - offRight;
												int max = cEnd - (cStart - offLeft);
												try {												
												    drawRowtext2(g, new String(charArray[l], cStart,cEnd-cStart+1,unc), (max-dLen)/2, l+1, workInsets, vertAdj);
												} catch (Exception e) { /* do nothing */ };
											} else {
												// normal text
												try {
													drawRowtext2(g, new String(charArray[l], cStart,cEnd-cStart+1,unc), cStart, l+1, workInsets, vertAdj);
												} catch (Exception e) { /* do nothing */ };
											}
										}
										
								}
							}
						} else {
							// Single-cell runs are drawn only when they are not blank.
							if (addr == 1 && (charArray[l][c] != 32 )) {
							   try {
							    	drawRowtext2(g, new String(charArray[l], c, addr,unc), c, l + 1, workInsets, vertAdj);
							   } catch (Exception e) { /* do nothing */ };
							}
						}
	
					}
					else {
						// draw the whole run at once
						try {
							drawRowtext2(g, new String(charArray[l], c, addr, unc), c, l + 1, workInsets, vertAdj);
						} catch (Exception e) { /* do nothing */ };
					}
				} // if not chr inhibit text drawing
				
				// draw fields
				if (((currAttrLine[c] & 0x1000L) != 0) && (currAttr & 0x100000L) == 0 
				    && (currAttrLine[c] & 0xf000000000000000L) == 0) {
					// Borders are drawn here only for field cells with no type bits, that is,
					// cells addField did not mark. Marked fields without widgets get their border
					// from drawField(g, fld) in paintComponent.
					drawField(g, c, l, addr, 1);
				}
				
				// draw underlines
				if ((currAttr & 0x100L) != 0 && (scroller == null || l+1 != scroller.y || c < scroller.x || c > scroller.x + scroller.width )) {											
					// Underlines (bit 0x100) sit half the descent above the next row's top. They
					// are skipped on the row just above the scroller within its columns.
					g.drawLine(c * CharView.charWidth + workInsets.left, (l + 1) * CharView.charHeight - parent.charDescent / 2 + workInsets.top + vertAdj, 
					           c * CharView.charWidth + addr * CharView.charWidth - 1 + workInsets.left, (l + 1) * CharView.charHeight - parent.charDescent / 2 + workInsets.top + vertAdj);
				}

				if ((currAttr & 0x80L) != 0L) {								
					g.setColor(color.fg);			
				}
			} // char loop		
		}
	}

    /** Redraw the screen */
    @Override public void paintComponent(Graphics g) {
        // Anti-aliasing is applied to g for this paint and restored at the end.
        antiAlias.adjustGraphics((Graphics2D)g);

        AppxControlUtils.paintUiComponent(this, g, isOpaque());
        super.paintComponent(g);
        parent.paintComponents = true;

        // After the first real paint following lockScreen, the menu selection is cleared and
        // screenPainted is set on the event thread, which also unblocks paintImmediately.
        if (!parent.isRepaintLevelZeroUpdate()) {
            // Clear out the menu selection manager once the screen is first painted
            if (!screenPainted && !parent.accessingServer) {
                Runnable updateAComponent = new Runnable() {
                    @Override
                    public void run() {
                        MenuSelectionManager.defaultManager().clearSelectedPath();
                        screenPainted = true;
                    }
                };
                SwingUtilities.invokeLater(updateAComponent);
            }
        }

        g.setFont(CharView.normalFont);
        // Draw the character array with the appropriate color and highlighting
        Rectangle clip = g.getClipBounds();                 // The area needs repainting
        // saveClip keeps the pixel clip, because clip is converted to cells in place.
        Rectangle saveClip = g.getClipBounds();             // Working copy of clip rect
        Insets workInsets = getInsets();

        // Convert the bounding rect to character coordinates
        clip.x -= workInsets.left;                          // Subtract screen offset from rect
        clip.y -= workInsets.top;
        clip.x /= CharView.charWidth;                       // Convert to character spec
        clip.y /= CharView.charHeight;                      // Convert to character spec
        clip.height /= CharView.charHeight;                 // Convert to character spec
        clip.width /= CharView.charWidth;                   // Convert to character spec
        // With 8 by 16 cells and insets of 4, a pixel clip at 36,52 sized 80 by 32 becomes cells
        // 4,3 sized 10 by 2. Since 10 times 8 and 2 times 16 give back 80 and 32, only those cells
        // are redrawn.
        clip.y = AppxToolkit.adjBounds(clip.y, 0, bound.height);
        clip.x = AppxToolkit.adjBounds(clip.x, 0, bound.width - 1);
        clip.height = AppxToolkit.adjBounds(clip.height, 0, bound.height - clip.y + 1);
        clip.width = AppxToolkit.adjBounds(clip.width, 0, bound.width - clip.x);
        // If the clip isn't cell aligned, redraw the whole text
        if (clip.width * CharView.charWidth != saveClip.width ||
            clip.height * CharView.charHeight != saveClip.height) {
            // A clip that is not whole cells, such as 81 pixels wide, redraws every row, including
            // the spare one.
            clip.x = 0;
            clip.y = 0;
            clip.width = bound.width;
            clip.height = bound.height + 1;
        }

        boolean guiInterface = Globals.getOptionValueBoolean("guiInterface");

        // If there is a titlebar, then subtract a row to avoid painting
        // over the titlebar
        if (guiInterface) {
            // The title row is skipped so text does not paint over the titlebar.
            if (parent.windowsTitleBar || hasTitle()) {
                clip.y++;
                clip.height--;
            }
        }
    
        if (AppxToolkit.isWebLook()) {
            g.setColor(parent.windowColor);
        } else {
            g.setColor(getBackground());
        }
        
        if (!getView().getLook().endsWith("zip")) {
            g.fillRect(saveClip.x, saveClip.y, saveClip.width, saveClip.height);
        }


        if (tileImage != null && (wpColorSet == false || customTileSet)) {
            paintWallpaper(g, tileImage);
        }
        
        if (scroller != null) {
            g.fillRect(scroller.x * CharView.charWidth + workInsets.left,
                       scroller.y * CharView.charHeight + workInsets.top,
                       scroller.width * CharView.charWidth,
                       scroller.height * CharView.charHeight);
            if (AppxToolkit.isWebLook()) {
                g.setColor(parent.buttonBgColor);
                g.fillRect(scroller.x * CharView.charWidth + workInsets.left - 5,
                    (scroller.y - headingDepth) * CharView.charHeight + workInsets.top,
                    scroller.width * CharView.charWidth + 9,
                    headingDepth * CharView.charHeight);
            }
        }

        //
        // If in print preview always clear out the interior of the view so that
        // there appears to be a page to draw on
        //
        if (printOnScreen) {
            Rectangle intersect = saveClip.intersection(new Rectangle(workInsets.left, workInsets.top,
                                                        getSize().width,
                                                        getSize().height));
            g.setColor(Color.white);
            g.fillRect(intersect.x,
                       intersect.y,
                       intersect.width,
                       intersect.height);
        }

        if (imageEditor && Globals.getOptionValueBoolean("showGridlines")) {
            drawGrid(g);
        }

        if (scroller != null) {
            fillScroller(g, scroller.x, scroller.y, scroller.width, scroller.height);

            // The active line is <i>not</i> the line that is
            // selected (reverse video).
            if (!ilfEditor && activeRegion != null) {
                // Draw the highlight around the active (highlight) scroller line
                g.setColor(CharView.xlateColor(Globals.getOptionValueString("colorScrollBgActive")));

                g.fillRect(activeRegion.x * CharView.charWidth + workInsets.left - 2,
                           activeRegion.y * CharView.charHeight + workInsets.top + 1,
                           activeRegion.width * CharView.charWidth + 4,
                           activeRegion.height * CharView.charHeight);
            }
        }

        paintRowtext(g, workInsets, clip, guiInterface);

        if (!guiInterface) {
            drawBorder(g);
        }

        for (MFld field : fields) {
            if (field.getGuiField() == null) {
                drawField(g, field);
            }
        }

        for (Rectangle sep : seps) {
            drawSep(g, sep.x, sep.y, sep.width, sep.height);
        }

        if (scroller != null) {
            drawScroller(g, scroller.x, scroller.y, scroller.width, scroller.height);
        } else if (imageEditor) {
            drawVerticalSeparators(g, 0, 0, bound.width, 0, getPreferredSize().height, 0, 0);
        }

        // Draw cursor, must be over scroller
        if (!imageEditor) {
            cursorInitVis = true;
            drawCursor(g, false);
        } else {
            cursorInitVis = false;
        }

        g.setColor(getBackground());
        setWdgtFocus = false;
        antiAlias.restoreGraphics((Graphics2D)g);
    }
    
    /** Draw grid on screen */
    private void drawGrid(Graphics g) {

        // Grid gets draw <i>before</i> any layover
        g.setColor(CharView.xlateColor(Globals.getOptionValueString("editorCellGridColor")));

        for (int gridRow = 0; gridRow <= bound.height; gridRow++) {
            g.drawLine(getInsets().left,
                       getInsets().top + gridRow * CharView.charHeight,
                       getInsets().left + bound.width * CharView.charWidth,
                       getInsets().top + gridRow * CharView.charHeight);
        }

        for (int gridCol = 0; gridCol <= bound.width; gridCol++) {
            g.drawLine(getInsets().left + gridCol * CharView.charWidth,
                       getInsets().top,
                       getInsets().left + gridCol * CharView.charWidth,
                       getInsets().top + bound.height * CharView.charHeight);
        }

        if (isPrinterAspect()) {
            g.setColor(CharView.xlateColor(Globals.getOptionValueString("editorInchGridColor")));
            int startRow  = getInsets().top;
            int startCol = getInsets().left;
            int maxRow = startRow + bound.height * CharView.charHeight;
            int maxCol = startCol + bound.width * CharView.charWidth;
            int stepRow = (int)(getPrintRows() * (float)(CharView.charHeight));
            int stepCol = (int)(getPrintCols() * (float)(CharView.charWidth));

            for (int gridRow = startRow; gridRow <= maxRow; gridRow += stepRow) {
                g.drawLine(startCol - 4, gridRow, maxCol + 4, gridRow);
            }
            for (int gridCol = startCol; gridCol <= maxCol; gridCol += stepCol) {
                g.drawLine(gridCol, startRow - 4, gridCol, maxRow + 4);
            }
        }
    }

    /*
     * Try to calculate the length of a button whose closing parenthesis
     * is at the given offset. Returns 0 if there is no button there.
     */
    private int parse_but_len(int row, int col) {
        int begCol = 0;
        int colSave = col;

        if (row >= bound.height) {
            return(0);
        }
        if (col >= bound.width -2) {
            return(0);
        }
        if (charArray[row][col] != ')') {                       // (')' is the button terminator)
            return(0);
        }

        if (col > 4 && 
            AppxToolkit.byteToString(charArray[row],col-5,5,2).startsWith("ENTER")) {
            begCol = col - 5;
            col -= 5;
        }
        if (col > 5 &&
            AppxToolkit.byteToString(charArray[row],col-6,6,2).startsWith("CANCEL")) {
            begCol = col - 6;
            col -= 6;
        } else if (col > 5 &&
            AppxToolkit.byteToString(charArray[row],col-6,6,2).startsWith("RETURN")) {
            begCol = col - 6;
            col -= 6;
        } else if (col > 2 &&
            AppxToolkit.byteToString(charArray[row],col-3,3,2).startsWith("END")) {
            begCol = col - 3;
            col -= 3;
        } else if (col > 3 &&
            AppxToolkit.byteToString(charArray[row],col-4,4,2).startsWith("SCAN")) {
            begCol = col - 4;
            col -= 4;
        } else if (col > 0 &&
            Character.isDigit((char)charArray[row][col-1]) &&
            charArray[row][col+1] == ' ') {

            begCol = col - 1;
            col--;
            if (col > 1) {
                if (Character.isDigit((char)charArray[row][col-1]) || charArray[row][col-1] == ' ') {
                    begCol--;
                    col--;
                }
            }
        }

        if (col > 0) {
            // Make sure that the character before is a space
            if (charArray[row][col-1] != ' ') {
                return(0);
            }
        }
        col = colSave;

        // Skip past spaces
        do {
            col++;
        } while (col < bound.width - 1 && charArray[row][col] == ' ');
        if (col == bound.width - 1) {
            return(0);
        }

        // Now get the length of the button
        do {
            col++;
        } while (col < bound.width - 1 && !(charArray[row][col] == ' ' && charArray[row][col + 1] == ' '));

        return(col - begCol);
    }

    /*
     * Perform the GUI updates to the interface once the screen contents
     * have been placed on the Display.
     */
    public void postUpdater() {

        // Make buttons out of button text
        if (Globals.getOptionValueBoolean("guiInterface")) {
            genButtons();
        }

        // Make temporary button widgets active, destroy the old, and introduce the new
        if (tempBtn != null) {
            // Note, good practice to count backwards
            for (int i = iconButtons.size() - 1; i >= 0; i--) {
                AppxControl tmpBtn = iconButtons.elementAt(i);
                if (tmpBtn instanceof AppxHtmlControl) {
                    ((AppxHtmlControl)tmpBtn).runFinalize();
                }
                remove((Component)tmpBtn);
                iconButtons.removeElementAt(i);
                if (tmpBtn instanceof MenuButton) {
                    releaseButton(tmpBtn);
                }
            }
            iconButtons = tempBtn;
            tempBtn = null;
        }

        // Make temporary picture widgets active, destroy the old, and introduce the new
        if (tempPic != null) {
            // Note, good practice to count backwards
            for (int i = pictures.size() - 1; i >= 0; i--) {
                ImgPanel tmpImg = pictures.elementAt(i);
                tmpImg.setVisible(false);
                cPane.remove(tmpImg);
                pictures.removeElementAt(i);
            }
            pictures = tempPic;
            tempPic = null;
        }

        //
        // Add the staged pictures and controls to the content pane
        // in layer order, lowest layer first.
        //

        if (sortWdgts.size() > 0) {
            int currLevel = 0;
            int nextLevel = 99999;
            boolean added = false;

            while (sortWdgts.size() > 0) {
                Enumeration wdgts = sortWdgts.elements();
                added = false;
                while (wdgts.hasMoreElements()) {
                    SortComp sc = (SortComp)wdgts.nextElement();
                    if (sc.getLayer() <= currLevel) {
                        cPane.add(sc.getComponent());
                        sortWdgts.removeElement(sc);
                        added = true;
                        break;
                    }
                    if (sc.getLayer() < nextLevel) {
                        nextLevel = sc.getLayer();
                    }
                }
                if (!added) {
                    // If none got added, loop level needs to enlarge
                    currLevel = nextLevel;
                    nextLevel = 99999;
                }
            }
        }

        if (isFocusBox) {
            if (defaultFocus == null && firstField != null && firstField.getGuiField() != null) {
                defaultFocus = (AppxControl)firstField.getGuiField();
                // We grabbed a component from a drop shadow, so dig down to the core component
                if (defaultFocus instanceof DropShadowPanel) {
                    defaultFocus = ((DropShadowPanel)defaultFocus).getChild();
                }
            }

            if (defaultButton == null ||
                (defaultButton instanceof MenuButton && ((MenuButton)defaultButton).parent != this)) {
                JButton okB = titlebar.getOkButton();
                if (okB != null && okB.isEnabled()) {
                    defaultButton = okB;
                }
            }

            // There is no default OK if we are editing!
            if (isImageEditor() || isIlfEditor()) {
                defaultButton = null;
            }

            if (defaultButton != null) {
                parent.setDefaultButton(defaultButton);
            }

            if (defaultFocus != null && defaultFocus.isVisible() &&
                defaultFocus instanceof AppxControlItem &&
                defaultFocus instanceof JComponent &&
                ((JComponent)defaultFocus).isDisplayable() &&
                ((JComponent)defaultFocus).isFocusable() &&
                ((JComponent)defaultFocus).isEnabled()) {

                catchFocus.setEnabled(false);

                // Let the focus manager wait for the component
                FocusManager fmgr = FocusManager.getCurrentManager();
                if (fmgr instanceof AppxFocusManager) {
                    if (Globals.getOptionValueBoolean("showTypeaheadLog")) {
                        AppxDebug.log("Display.postUpdater() WaitForComponent() called");
                    }
                    ((AppxFocusManager)fmgr).waitForComponent((Component)defaultFocus);
                }

                if (CharView.view_2.lastOption != Document.OPT_TAB_OUT ||
                    !(CharView.view_2.lastFocus instanceof MenuButton)) {
                    defaultFocus.requestFocus();
                }
                parent.currentComponent = (Component)defaultFocus;
            } else {
                // No focusable control, so the focus catcher takes the focus
                catchFocus.setEnabled(true);
                catchFocus.requestFocus();
                parent.currentComponent = catchFocus;
            }

        } else {
            catchFocus.setEnabled(false);
        }

        //
        // We need to know if we are dealing with a heading appearing (probably)
        // just on top of the screen scroller. If so, go back and make a region
        // check on it and add it to the scroller's heading size.
        //
        if (scroller != null && headingDepth == 0 && scrollerSeps && scroller.y > 0) {
            int xRoot = scroller.x * CharView.charWidth + getInsets().left;
            int yRoot = scroller.y * CharView.charHeight + getInsets().top;

            Rectangle newRect = new Rectangle(xRoot, yRoot - CharView.charHeight,
                                              (scroller.width * CharView.charWidth),
                                              1 * CharView.charHeight);
            Vector objs = getSelectableObjects(newRect, false);
            if (objs.size() > 0) {
                headingDepth = 1;
                if (scroller.y > 1) {
                    newRect.y -= CharView.charHeight;
                    objs = getSelectableObjects(newRect, false);
                    if (objs.size() > 0) {
                        headingDepth = 2;
                    }
                }
            }
        }

        if (Globals.getOptionValueBoolean("showTypeaheadLog")) {
            AppxDebug.log("Display.postUpdater() Done!");
        }
    }

    /** Place a character on the Display */
    public void putChar(int c, int l, byte ch) {
        try {
            charArray[AppxToolkit.adjBounds(l, 0, bound.height)][c] = ch;
        } catch (Exception e) {
            System.err.println("Display.putChar(c=" + c + ", l=" + l + ", ch=" + ch + ", bounds=" +
                        getCellBounds() + ") Exception=" + e);
            Thread.dumpStack();
        }
    }

    /** Place the cursor on the screen */
    public void putCursor(int c, int l) {
        c = AppxToolkit.adjBounds(c, 0, bound.width - 1);
        l = AppxToolkit.adjBounds(l, 0, bound.height);

        cursorX = c;
        cursorY = l;
    }

    /** Show or hide the cursor */
    public void putCursor(boolean visible) {
        cursor = visible;
    }

    /** Place a string on the Display */
    public void putString(int c, int l, byte[] s, int offset, int len, long[] a) {
        if (l > bound.height) {
            l = bound.height;
        }
        System.arraycopy(s, offset, charArray[l], c, len);
        System.arraycopy(a, offset, charAttributes[l], c, len);
    }

    /** Draw a portion of this Display */
    public void redraw(int x, int y, int width, int height) {
        repaint(0, x * CharView.charWidth + getInsets().left - 1,
                y * CharView.charHeight + getInsets().top,
                width * CharView.charWidth + 2,
                height * CharView.charHeight);
    }

    /** Draw the whole display */
    public void redraw() {
        repaint();
    }

    /** Update the appearance of the whole display */
    public void refresh() {
        parent.refresh();
    }

    /** Release old buttons back to cache */
    private void releaseButton(AppxControl btn) {
        if (btn instanceof MenuButton) {
            MenuButton mb = (MenuButton)btn;
            mb.removeActionListener(parent);
            mb.removeKeyListener(parent);
        }

        if (btn instanceof AppxControlCache) {
            parent.freeWidget((AppxControlCache)btn);
        }
    }

    /** Remove buttons belonging to this Display */
    private void removeButtons() {
        for (int i = iconButtons.size() - 1; i >= 0; i--) {
            AppxControl tmpBtn = iconButtons.elementAt(i);

            remove((Component)tmpBtn);
            iconButtons.removeElementAt(i);
            releaseButton(tmpBtn);
        }
    }

    /** Repaint an area unless the screen is locked */
    @Override
    public void repaint(int x, int y, int width, int height) {
        if (!screenLocked) {
            super.repaint(x, y, width, height);
        }
    }

    /** Repaint unless the screen is locked */
    @Override
    public void repaint() {
        if (!screenLocked) {
            super.repaint();
        }
    }

    /** Test to see if a location is within the scroller bounds */
    public boolean scrollerContains(int x, int y) {
        if (scroller == null) {
            return(false);
        }
        return(scroller.contains(x, y));
    }

    /** Set the component's background color */
    @Override
    public void setBackground(Color c) {
        if (titlebar != null) {
            titlebar.setBackground(c);
        }
    }

    /** For setting the border */
    @Override
    public void setBorder(Border b) {
        super.setBorder(b);
    }

    /** Set the component bounds */
    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y,
                        getInsets().left + getSize().width + getInsets().right,
                        getInsets().top + getSize().height + getInsets().bottom);
    }

    public void setBoxId(short id) {
        boxId = id;
    }

    /** Set the cell size and location */
    @Override
    public void setCellBounds(int x, int y, int width, int height) {
        bound.x = x;
        bound.y = y;
        bound.width = width;
        bound.height = height;
    }

    /** Set the root cell size and location */
    public void setRootCellBounds(int x, int y, int width, int height) {
        rootBound.x = x;
        rootBound.y = y;
        rootBound.width = width;
        rootBound.height = height;
    }

    /** Set the cell size */
    public void setCellSize(int width, int height) {
        bound.width = width;
        bound.height = height;
    }

    /** Set the cell location */
    public void setCellLocation(int x, int y) {
        bound.x = x;
        bound.y = y;
    }

    /** Set the cell size and location */
    public void setCellBounds(Rectangle rect) {
        setCellBounds(rect.x, rect.y, rect.width, rect.height);
    }

    /** Set the Display is closeable state */
    public void setCloseable(boolean b) {
        if (titlebar != null) {
            titlebar.setCloseable(b);
        }
    }

    /** Designate <i>this</i> Display as a focus box */
    public void setFocusBox() {
        isFocusBox = true;
    }

    /** Set the font of the Display */
    @Override
    public void setFont(Font f) {
        if (titlebar != null) {
            titlebar.setFont(f);
        }
    }

    /** Set the font size for an ilf screen */
    public void setFontSize(int s) {
    }

    /** Set the component's foreground color */
    @Override
    public void setForeground(Color c) {
        if (titlebar != null) {
            titlebar.setForeground(c);
        }
    }

    /** Set the MWidget for a Display */
    public void setFrameWidget(MWidget widget) {
        frameWidget = widget;
    }

    /** Set the help language availability */
    public void setHelpable(boolean b) {
        if (titlebar != null) {
            titlebar.setHelpable(b);
        }
    }

    /** Set the title alignment horizontally */
    public void setHorizontalAlignment(int a) {
        if (titlebar != null) {
            titlebar.setHorizontalAlignment(a);
        }
    }

    /** Set the title text alignment horizontally */
    public void setHorizontalTextPosition(int a) {
        if (titlebar != null) {
            titlebar.setHorizontalTextPosition(a);
        }
    }

    /** Set the window's iconic image */
    public void setIcon(Icon icon) {
        titlebar.setIcon(icon);
    }

    public void setImageEditor(boolean b) {
        imageEditor = b;
        if (!b) {
            processType = -1;
            frameClass = -1;
        } else {
            if (isPrinterAspect()) {
                setWallpaperBackground(Color.white);
            }
        }
    }

    public void setOKable(boolean b) {
        if (titlebar != null) {
            titlebar.setOKable(b);
        }
    }

    /** Set where the selected scroller item was activated */
    public void setScrollActive(Rectangle active) {
        activeRegion = active;
    }

    /** Show or hide the scrollbar */
    public void setScrollbarVisible(boolean b) {
        if (Globals.getOptionValueBoolean("useScrollNavBar")) {
            if (scrollN != null && scrollN.isActive()) {
                scrollN.setVisible(b);
            }
        } else {
            if (scrollB != null && scrollB.isActive()) {
                scrollB.setVisible(b);
            }
        }
    }

    /** Designate a rectangular area for scrolling */
    public void setScroller(Rectangle scroll) {
        setScroller(scroll, null);

        // Flag the scroller cells in the attribute array
        for (int r = 0; scroller != null && r < scroller.height; r++) {
            for (int c = 0; c < scroller.width; c++) {
                try {
                    charAttributes[scroller.y + r][scroller.x + c] |= 0x10000L;
                } catch (Exception e) {
                    // Ignore out of bounds
                }
            }
        }

        updateScroller();
    }

public void setScroller(Rectangle scroll, MBox box)
{
	regionFudged = false; // start with new region - clear region fudge
	activeRegion = null; // clear any region on scroller option change
	scrollReg.removeAllElements();
	
	if (! Globals.getOptionValueBoolean("guiInterface")) {
		scroller = null;
		return;
	}
	
	Rectangle sc = null;
	if (scroll != null) {
		sc = new Rectangle(scroll.x, scroll.y, scroll.width, scroll.height);
		sc.x -= bound.x;
		sc.y -= bound.y;
		if (sc.x < 0) sc.x = 0;
		if (sc.y < 0) sc.y = 0;
		if (sc.x + sc.width > bound.width) sc.width = bound.width - sc.x;
		if (sc.y + sc.height > bound.height) sc.height = bound.height - sc.y;
		if (sc.width < 3 || sc.y < 1) sc = null; // make sure there is enough space to draw the scrollers
	}
	scroller = sc;
	
	// add the box's scrolling regions, activating the pre-activated ones
	if (box != null && box.regions != null) {
		Enumeration regions = box.regions.elements();
		while (regions.hasMoreElements()) {
			MBox regBox = (MBox)regions.nextElement();
			Rectangle currRect = new Rectangle(
					regBox.begin.column - bound.x, regBox.begin.row - bound.y,
					(regBox.end.column - regBox.begin.column) + 1, (regBox.end.row - regBox.begin.row) + 1);
			addScrollingRegion(currRect);
			if ((regBox.mask & MBox.SCROLL_ACT) == MBox.SCROLL_ACT) {
				setScrollActive(currRect);
			}
		}
	}

}

@Override
public void setSize(int width, int height)
{
	bound.width = width;
	bound.height = height;

}

public void setTextFont(Font f)
{
	super.setFont(f);
}


public void setText(String text)
{
	titlebar.setText(text);
}

public void setTileImage(Image img, boolean custom)
{
	tileImage = img;
	customTileSet = custom;

}
public void setTilingMode(int mode)
{
	tilingMode = mode;

}

public void setTitleVisible(boolean v)
{
	if (titlebar != null) {
		if (Globals.getOptionValueBoolean("useMainTitlebar") && isMainBox) {	
			// main box only - use main window titlebar
			CharView.view_2.setTitle(titlebar.getText());
			CharView.view_2.setIconImage(AppxToolkit.iconToImage(titlebar.getIcon()));
		} else {
			titlebar.setVisible(v);
		}
	}

}

public void setTopBox()
{
	isTopBox = true;

}

public void setVerticalAlignment(int a)
{
	if (titlebar != null) {
		titlebar.setVerticalAlignment(a);
	}

}


public void setVerticalTextPosition(int a)
{
	if (titlebar != null) {
		titlebar.setVerticalTextPosition(a);
	}

}


public void setWallpaperBackground(Color c)
{
	super.setBackground(c);
	wpColorSet = true;
}


public void setWallpaperImage(Image img)
{
	setTileImage(img, true);

}

/**
  * merge dropped data with the row being edited 
  */

public void stringDrop(Point loc, String drop)
{
	int cellR = (loc.y - getInsets().top) / CharView.charHeight - 2;
	int cellC = (loc.x - getInsets().left) / CharView.charWidth;
	int dropCol = cellC;
	
	char type = drop.charAt(1);
	String app = null;
	String file = null;
	String field = null;
	try {
		app = drop.substring(2, 5);
		file = drop.substring(5, 13);
		field = drop.substring(13, 35);
	} catch (Exception e) {} // drop may be shorter than a full field reference
	
	if (ilfEditor) {
		String ilfVerb = AppxToolkit.byteToString(charArray[cellR], 6, 8, 2).trim();
		IlfStatement stmt = new IlfStatement(ilfVerb);
		int opCode = stmt.getOpCode();
		
		boolean isSpecialField = false;
		if (type == '4' && app.equals("0LA") && file.trim().length() == 0 && field.trim().length() < 3) {
			isSpecialField = true;
		}
		
		// place the dropped data according to the statement's opcode
		switch (opCode) {
		case 0 :
		case 1 :
		case 37 :
		case 42 :
		case 54 :
			cellC += parent.putString(cellC, cellR, convertDropToPlainText(drop) + " ");
			parent.putCursor(cellC, cellR);
			break;
		case 2 :
		case 40 :
		case 44 :
		case 53 :
		case 58 :
		case 76 :
		case 87 :
		case 88 :
		case 89 :
		case 90 :
		case 91 :
			if (type == '2') {
				cellC = 15;
				parent.putString(cellC, cellR, app);
				cellC = 19;
				parent.putCursor(cellC, cellR);
			}
			break;
		case 3 :
		case 4 :
		case 20 :
		case 23 :
		case 24 :
		case 38 :
		case 52 :
		case 71 :
		case 72 :
		case 78 :
			if (cellC > 46) cellC = 49; else cellC = 15;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			if (type == '4') { // move cursor to the first blank slot
				if (charArray[cellR][15] == 32) cellC = 15;
				else if (charArray[cellR][19] == 32) cellC = 19;
				else if (charArray[cellR][46] == 32) cellC = 46;
				else if (charArray[cellR][49] == 32) cellC = 49;
				else cellC = 53;
				parent.putCursor(cellC, cellR);
			}
			break;
		case 5 :
		case 9 :
		case 10 :
		case 11 :
		case 25 :
		case 27 :
		case 28 :
		case 41 :
		case 46 :
		case 48 :
		case 49 :
		case 50 :
		case 56 :
		case 81 :
		case 82 :
		case 92 :
		case 93 :
		case 94 :
		case 95 :
			parent.putCharRepeat(63, cellR, (byte) 32, 3);
			if (cellC > 46 && isSpecialField) {
				cellC = 63;
				parent.putString(cellC, cellR, field);
				parent.putCursor(cellC, cellR);
				break;
			} else {
				cellC = 15;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			}
			break;
		case 6 :
		case 30 :
			if (charArray[cellR][28] == 32 && ! isSpecialField) parent.putString(28, cellR, "IN");
			if (! isSpecialField) { 
				cellC = 15;
				cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			}
			if (type == '2') {
				dropAppFieldOcc(dropCol, 31, cellR, type, app, file, field, isSpecialField);
			} else if (type == '3' || type == '4') {
				cellC = 31;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
				if (type == '4') cellC = 28;
			}
			parent.putCursor(cellC, cellR);
			break;
		case 7 :
			if (! isSpecialField) break;
			if (cellC < 19) {
				cellC = 15;
			} else if (cellC < 25) {
				cellC = 20;
			} else if (cellC < 33) {
				cellC = 27;
			} else cellC = 37;
			parent.putString(cellC, cellR, field);
			if (cellC < 20) {
				cellC = 20;
			} else if (cellC < 27) {
				cellC = 27;
			} else cellC = 37;
			parent.putCursor(cellC, cellR);
			break;
		case 8 :
		case 59 :
		case 60 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3') {
				cellC = 57;
				parent.putCharRepeat(cellC, cellR, (byte) 32, 22);
				cellC += parent.putString(cellC, cellR, file);
				cellC++;
			} else if (type == '4') {
				cellC = 57;
				parent.putCharRepeat(cellC, cellR, (byte) 32, 22);
				parent.putString(cellC, cellR, field);
				cellC = 34;
			}
			parent.putCursor(cellC, cellR);
			break;
		case 12 :
			if (! isSpecialField) break;
			if (cellC < 19) {
				cellC = 15;
				parent.putString(cellC, cellR, field);
				cellC = 20;
			} else {
				cellC += parent.putString(cellC, cellR, field);
			}
			parent.putCursor(cellC, cellR);
			break;
		case 13 :
			cellC = 15;
			dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			cellC = 56;
			parent.putCursor(cellC, cellR);
			break;
		case 14 :
		case 34 :
		case 45 :
		case 83 :
		case 104 :
			if (type == '4' && app.equals("0LA") && field.startsWith("TEMP ")) {
				cellC = 15;
				parent.putString(cellC, cellR, field);
			} else {
				cellC += parent.putString(cellC, cellR, convertDropToPlainText(drop));
				cellC++;
			}
			parent.putCursor(cellC, cellR);
			break;
		case 15 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3' || type == '4') cellC = 44;
			parent.putCursor(cellC, cellR);
			break;
		case 16 :
		case 18 :
		case 66 :
		case 69 :
		case 74 :
			if (cellC > 46) cellC = 49; else cellC = 15;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			if (type == '4' && cellC < 46) {
				cellC = 49;
				parent.putCursor(cellC, cellR);
			}
			break;
		case 21 :
		case 36 :
			parent.putCharRepeat(63, cellR, (byte) 32, 3);
			cellC = 15;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, "", "", isSpecialField);
			break;
		case 22 :
		case 51 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3' || type == '4') cellC = 36;
			parent.putCursor(cellC, cellR);
			break;
		case 26 :
		case 33 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			parent.putCursor(cellC, cellR);
			break;
		case 31 :
			if (isSpecialField) {
				cellC = 15;
				parent.putString(cellC, cellR, field);
				parent.putCursor(cellC, cellR);
			}
			break;
		case 39 :
		case 64 :
		case 67 :
		case 84 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3' || type == '4') cellC = 44;
			parent.putCursor(cellC, cellR);
			break;
		case 55 :
		case 61 :
		case 62 :
		case 75 :
			cellC = 15;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			if (type == '4') {
				cellC = 46;
				parent.putCursor(cellC, cellR);
			}
			break;
		case 57 :
			if (cellC > 46 && isSpecialField) {
				if (cellC > 64) {
					cellC = 70;
				} else if (cellC > 54) {
					cellC = 58;
				} else cellC = 49;
				parent.putString(cellC, cellR, field);
				parent.putCursor(cellC, cellR);
			} else {
				cellC = 15;
				dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
				cellC = 49;
			}
			parent.putCursor(cellC, cellR);
			break;
		case 63 :
		case 70 :
			cellC = 15;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			break;
		case 65 :
			cellC = 15;
			dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			cellC = 64;
			parent.putCursor(cellC, cellR);
			break;
		case 68 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3') {
				cellC = 57;
				parent.putCharRepeat(cellC, cellR, (byte) 32, 22);
				cellC += parent.putString(cellC, cellR, file);
				cellC++;
			} else if (type == '4') {
				cellC = 57;
				parent.putCharRepeat(cellC, cellR, (byte) 32, 22);
				parent.putString(cellC, cellR, field);
			}
			parent.putCursor(cellC, cellR);
			break;
		case 73 :
			int newLoc = 0;
			if (cellC < 46 && type == '4' && app.equals("0LA") && field.startsWith("TEMP ")) {
				cellC = 15;
				parent.putCharRepeat(cellC, cellR, (byte) 32, 5);
				parent.putString(cellC, cellR, field.substring(5));
				newLoc = 24;
			} else if (isSpecialField && cellC < 30) {
				cellC = 24;
				newLoc = 32;
			} else if (isSpecialField && cellC < 38) {
				cellC = 32;
				newLoc = 36;
			} else if (isSpecialField && cellC < 46) {
				cellC = 41;
				newLoc = 49;
			} else {
				cellC = 49;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
				newLoc = cellC;
			}
			if (isSpecialField && cellC < 46) {
				parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
				parent.putString(cellC, cellR, field);
			}
			cellC = newLoc;
			parent.putCursor(cellC, cellR);
			break;
		case 77 :
			cellC = 49;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			break;
		case 96 :
			cellC = 15;
			dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			cellC = 51;
			parent.putCursor(cellC, cellR);
			break;
		case 97 :
			if (cellC > 46) {
				cellC = 49;
				cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
				if (charArray[cellR][15] == 32) cellC = 15;
				else if (charArray[cellR][19] == 32) cellC = 19;
				else cellC = 62;
			} else {
				cellC = 15;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			}
			parent.putCursor(cellC, cellR);
			break;
		case 98 :
			if (cellC < 46) {
				cellC = 15;
				cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
				if (charArray[cellR][28] == 32) cellC = 28;
				else if (charArray[cellR][49] == 32) cellC = 49;
				else cellC = 53;
			} else {
				cellC = 49;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			}
			parent.putCursor(cellC, cellR);
			break;
		case 99 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3' || type == '4') cellC = 28;
			parent.putCursor(cellC, cellR);
			break;
		case 100 :
			if (cellC < 46) {
				cellC = 15;
				cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
				if (type == '3' || type == '4') cellC = 49;
				else cellC = 19;
				parent.putCursor(cellC, cellR);
			} else {
				cellC = 49;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
				parent.putCursor(cellC, cellR);
			}
			break;
		case 101 :
		case 102 :
		case 103 :
			if (cellC > 46) cellC = 49; else cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if ((type == '3' || type == '4') && cellC < 46) {
				cellC = 49;
				parent.putCursor(cellC, cellR);
			}
			break;
		default:
			break;
		}
		
		redraw();
	
	} else if (isImageEditor()) {
		parent.addImageItem(cellC, cellR, new String(
				new StringBuilder(drop.substring(2, 5)).append(drop.substring(13)).toString()));
	}
	parent.requestFocus();
	catchFocus.requestFocus();

}

public void unlockScreen()
{
	screenLocked = false;

}
public void unsetFocusBox()
{
	isFocusBox = false;
}

public void unsetTopBox()
{
	isTopBox = false;

}

	/**
	 * Rebuild the frame's decorations, separators and headings from the
	 * character buffer.
	 */
	public void updater()
	{
		seps.removeAllElements();

		ilfEditor = false;
		setTextFont(parent.footerFont);
		setWdgtFocus = true;
        
		// Border depends on whether a title is shown
		if ((!isMainBox)||(!Globals.getOptionValueBoolean("useMainTitlebar"))) {
			if (hasTitle()) 	{ setBorder(BorderFactory.createRaisedBevelBorder());	}
			else				{ setBorder(BorderFactory.createEtchedBorder(Color.white, Color.gray));  }
		}
		titlebar.setIcon(null);
		firstField 			= null;
		defaultFocus		= null;
		
		// Delete any old objects
		if(fields != null)
		{
			for(int i = fields.size()-1; i >= 0; i--)
			{
				AppxControl gFld = (AppxControl) fields.elementAt(i).getGuiField();
				if(gFld != null)
				{
					((JComponent) gFld).setVisible(false);
					cPane.remove((JComponent) gFld);
					if (gFld instanceof DropShadowPanel) {	gFld = ((DropShadowPanel)gFld).getChild(); }
					if(gFld instanceof AppxControlCache)
						parent.freeWidget((AppxControlCache)gFld);
				}
				fields.removeElementAt(i);
			}
		}
            
		// Initialize fields
		accelUsed			= "";
		tempBtn				= new Vector<AppxControl>();
		tempPic				= new Vector<ImgPanel>();
		fields.removeAllElements();
		//Determine if this is a Layout Map frame
		if (charArray[0][bound.width-1]==41) {
			int c1, c2, c3;
			for (c1=bound.width-1; ((c1>=0)&&(charArray[0][c1]!=40)); c1--);	// just look for left paren
			for (c2=c1-1;		((c2>=0)&&(charArray[0][c2]==32)); c2--);	// extra spaces handling
			for (c3=c2;			((c3>=0)&&(charArray[0][c3]!=32)); c3--);	
			if ((c1-c2)==3) {
				String procType = AppxToolkit.byteToString(charArray[0], c3+1, c2-c3, 2 );
				if ((procType.equals("Menu"))||(procType.equals("Job"))||(procType.equals("Input"))||(procType.equals("Output"))||
				    (procType.equals("Update"))||(procType.equals("Query"))||(procType.equals("Inquiry"))||(procType.equals("Status"))||
					(procType.equals("Subroutine"))||(procType.equals("Action"))||(procType.equals("File"))||(procType.equals("Table_Src"))) {
					ilfEditor = true;
					for (int c=0; c<bound.width; c++) { charAttributes[bound.height-2][c] &= (~0x100L); }

				}
			  }
		}

		printOnScreen = false;
		
		if(Globals.getOptionValueBoolean("guiInterface")&&(bound.width>8))
		{	
			if((charArray[0][1] == 32)&&
					(charArray[0][2] == 80)&&
					(charArray[0][3] == 97)&&
					(charArray[0][4] == 103)&&
					(charArray[0][5] == 101)&&
					(charArray[0][6] == 32))
			{
				printOnScreen = true;
				if(posPanel == null) {}
				else if(isPrintSelected() && !(posPanel.getPrintFlag()))
				{
					posPanel.setPrintFlag(true);
				}
				else if(!isPrintSelected() && (posPanel.getPrintFlag()))
				{
					posPanel.setPrintFlag(false);
				}				
			}			
		}
		if(posPanel != null)
		{
			if(printOnScreen)
			{
				posPanel.setVisible(true);
			}
			else
			{
				posPanel.setVisible(false);
			}
		}		
		
		// Remove old buttons
		for(int i = scans.size(); i > 0; i--)
		{
			try
			{
				AppxButton oldScan = scans.elementAt(i-1);
				oldScan.setVisible(false);
				this.remove(oldScan);
				scans.removeElementAt(i-1);
			}
			catch(Exception e) { System.err.println("scan remove failed "+i) ; }
		}
		
		/* Determine if this is an Editor example display by looking for dots at positions 44 and 48.
		 * This logic will not work for all screens, so the process type keyword check above
		 * also detects the editor.
		 */
		if(charArray[0].length > 48)
		{
			if((charArray[0][44] == 46)&&(charArray[0][48] == 46))
			{
				ilfEditor = true;
			}
		}
		if (this.isIlfEditor()) {}

		// Refresh the scroller attributes
		updateScroller();

		// Store position and properties for headings (zero indicates none found)
		headingDepth = 0;

		// Should we change our appearance in GUI mode?
		boolean uline = false;
		if(Globals.getOptionValueBoolean("guiInterface"))
		{
			//Parse for fields and control widgets
			for(int l = 0; l < bound.height; l++)
			{
				for (int c = 0, off=0; c < bound.width; c += off-1, c++) {
					long currAttr	= 0;
					off				= 0;

					//Find segment length
					currAttr		= charAttributes[l][c]|0xcL|0x100L;
					while ((c+off<bound.width)&&(((charAttributes[l][c+off]|0xcL)|0x100L)==currAttr)) { off++; };

					// Replace control characters with spaces
					for (int i=c; i<c+off; i++) { if (((charArray[l][i]<32)&&(charArray[l][i]>=0))) { charArray[l][i] = 32; }}
					
					// Find separators and headings
					if ( (!printOnScreen) && (!ilfEditor) && (!isPrinterAspect()) )
					{
						for (int j = c; j < c+off-1; j++) {
							if ( (((charArray[l][j]==61)&&(charArray[l][j+1]==61))||((charAttributes[l][j]&0x100L)==0x100L)) &&
								 (((charAttributes[l][j]&3L)==0x00)||
								  (isImageEditor()) ))
							{
								int l2	= l-1;
								// Detect logic underline separator (leave in place)
								if ( (charAttributes[l][j]&0x100L)==0x100L) { uline = true; l2++; }
								int offS;
								// Find tail of line
								for (offS=j; ((j<c+off-1)&&( (charArray[l][j+1]==61)||((charAttributes[l][j+1]&0x100L)==0x100L) )); j++) {};
								boolean scrollerFound = true;
								// Is there a scroller below it?
								if ( (!uline) && ((l==bound.height-1)||((charAttributes[l+1][offS]&0x10000L)==0)) ) { 
									// No, collect it as a separator
									if ( (Globals.getOptionValueBoolean("guiInterface"))&&(((charAttributes[l][c]&3L)!=3L)||
										 (isImageEditor() )) )
									{seps.addElement(new Rectangle(offS, l, j-offS+1, 1)); }
									scrollerFound = false;
								}
								// Blank out the separator unless it is a logic underline
								if (Globals.getOptionValueBoolean("guiInterface")&&(!uline)) {for (int i=j-offS; i>=0; i--) { charArray[l][offS+i] = 32; }}
								// Look for non-space character
								if ((l>0)&&((offS==0)||(charArray[l2][offS-1]==32))) {
									String heading = AppxToolkit.byteToString(charArray[l2], c, offS-c, 2);
									// Set heading property bits
									if (!((offS<=0)||(heading.trim().length()<=0))) {
										try { charAttributes[l2][offS-1] |= 0x10000000L; }
										catch (Exception e) { System.err.println("Exception="+e); }
									}
									if ((scrollerFound)&&(headingDepth<1)) { headingDepth=1; }
									if ((l>1)&&(charArray[l2-1][offS]!=32)&&((offS==0)||(charArray[l2-1][offS-1]==32))) {
										if (offS>0) { charAttributes[l2-1][offS-1] |= 0x10000000L; }
										if ((scrollerFound)&&(headingDepth<2)) { headingDepth=2; }
									}
								}
							}
						}
					}
				}
			}

			//Look for multi-line headings that have been misinterpreted as scroll arrows
			if ((headingDepth==1)&&(scroller!=null)) {
				if ((uline)&&(scroller.y>2)&&
					(AppxToolkit.byteToString(charArray[scroller.y-2], scroller.x, scroller.width, 2).trim().length()>0)) {
					headingDepth=2;
				} else if ((!uline)&&(scroller.y>3)&&
						   (AppxToolkit.byteToString(charArray[scroller.y-3], scroller.x, scroller.width, 2).trim().length()>0)) {
					headingDepth=2;
				}
			}

			//Fix the scroll arrows if detected
			if ((!uline)&&(scroller!=null)&&(headingDepth>0)) {
				for (int i=scroller.width-1; i>=0; i--) {
					charArray[scroller.y-1][scroller.x+i] = charArray[scroller.y-2][scroller.x+i];
					charAttributes[scroller.y-1][scroller.x+i] = charAttributes[scroller.y-2][scroller.x+i];
					if (headingDepth>1) {
						charArray[scroller.y-2][scroller.x+i] = charArray[scroller.y-3][scroller.x+i];
						charAttributes[scroller.y-2][scroller.x+i] = charAttributes[scroller.y-3][scroller.x+i];
						charArray[scroller.y-3][scroller.x+i] = 32;
						charAttributes[scroller.y-3][scroller.x+i] = 0x00;
					} else {
						charArray[scroller.y-2][scroller.x+i] = 32;
						charAttributes[scroller.y-2][scroller.x+i] = 0x00;
					}
				}
			}

			if(hasTitle())
			{
				if(charAttributes[0][bound.width-1] == 0x00)
				{
					for (int c = bound.width-1; ((c>=0)&&(charAttributes[0][c]==0x00)); c--) {
						charAttributes[0][c] = charAttributes[0][0];
					}
				}
			}

			//Light weight frame look and feel updates
			if(Globals.getOptionValueBoolean("guiInterface")&&hasTitle())
			{
				if (AppxToolkit.isWebLook()) {
					titlebar.setBackground(parent.frameBgColor);
					titlebar.setForeground(parent.frameFgColor);
					titlebar.setButtonBorder(BorderFactory.createLineBorder(Color.gray, 2));
					titlebar.setButtonBackground(parent.windowColor);
					setBorder(BorderFactory.createLineBorder(parent.frameBgColor, 4));
				} else if (isFocusBox()) {
					titlebar.setBackground(parent.getColor("activeCaption"));
					titlebar.setForeground(parent.getColor("activeCaptionText"));
				} else { // Inactive
					titlebar.setBackground(parent.getColor("inactiveCaption"));
					titlebar.setForeground(parent.getColor("inactiveCaptionText"));
				}
				
				// Make the titlebar active (not grayed out)
				if (isFocusBox())	{ titlebar.setEnabled(true);  } 
				else				{ titlebar.setEnabled(false); }
				//Use the first line of the frame as title
				titlebar.setText(AppxToolkit.byteToString(charArray[0], 2).trim());
				titlebar.setFont(parent.decodeFont("Helvetica-bold-" + (CharView.normalFont.getSize()-2)));
				// Update the widget buttons
				if (frameWidget!=null) { frameWidget.updateComponent(parent, this); }
				setTitleVisible(true);
			} 
			else
			{
				// Update the widget buttons
				if (frameWidget!=null) { frameWidget.updateComponent(parent, this); }
				setTitleVisible(false);
			}

		} else {
			// Text mode look and feel
			setTitleVisible(false);
			setBorder(null);
		}
		frameWidget = null;
	}
    
	/**
	 * Update the scroller and scroller navbar if active
	 */
	private void updateScroller() {

		// Clean up any previous scroller and nav bar
		if ((scrollerSave!=null)&&((scroller==null)||((scroller!=null)&&(!scrollerSave.equals(scroller))))) {
			for (int r=0; r<scrollerSave.height; r++) {
				for (int c=0; c<scrollerSave.width; c++) {
					try { charAttributes[scrollerSave.y+r][scrollerSave.x+c] &= ~0x70000L; }
					catch (Exception e) { }
				}
			}
		}
		scrollerSave = scroller;

		if(scroller!=null) {

			if(Globals.getOptionValueBoolean("showScrollbar")) {
				// Show the scroller nav bar on the top frame
				if(Globals.getOptionValueBoolean("useScrollNavBar"))
				{		
					if (isTopBox) {
						scrollN.setActive(true);
						scrollN.setCellBounds(scroller.x + (scroller.width - 2), scroller.y, 2, scroller.height);

						// Set the scroll bar active region
						int expand = scrollN.getPreferredSize().width;
						scrollBReg = new Rectangle(scrollN.getLocation().x - expand, 
								scrollN.getLocation().y - expand, 
								scrollN.getPreferredSize().width + (expand * 2), 
								scrollN.getPreferredSize().height + (expand * 2)
								);
						scrollN.setSpaceSaverMode(true);
						scrollN.doLayout();
						if (scrollN.isSpaceSaverMode()) { scrollNT.start(); } else { scrollN.setVisible(true); }
					} else { scrollN.setActive(false); scrollN.setVisible(false); scrollBReg = null; }
				} else {
					// Use scroller bar instead of scroller nav bar
					if (isTopBox) {
						scrollB.setActive(true);
						scrollB.setCellBounds(scroller.x + (scroller.width - 2), scroller.y, 2, scroller.height);
						
						// Set the scroll bar active region
						int expand = scrollB.getPreferredSize().width;
						scrollBReg = new Rectangle(scrollB.getLocation().x - expand, 
								scrollB.getLocation().y - expand, 
								scrollB.getPreferredSize().width + (expand * 2), 
								scrollB.getPreferredSize().height + (expand * 2)
								);
						scrollB.setSpaceSaverMode(true);
						scrollB.doLayout();
						if (scrollB.isSpaceSaverMode()) { scrollBT.start(); } else { scrollB.setVisible(true); }
					} else { scrollB.setActive(false); scrollB.setVisible(false); scrollBReg = null; }
				}
			}

			// Mark the area enclosing the scroller
			for (int r=0; r<scroller.height; r++) {
				for (int c=0; c<scroller.width; c++) {
					try { charAttributes[scroller.y+r][scroller.x+c] |= 0x10000L; }
					catch (Exception e) { }
				}
			}

		} else {
			if(Globals.getOptionValueBoolean("useScrollNavBar")) { scrollN.setActive(false); scrollN.setVisible(false); scrollBReg = null; }
			else { scrollB.setActive(false); scrollB.setVisible(false); scrollBReg = null; }
		}
	}
	
	/**
	 * Translate a row,col pair into pixel coordinates.
	 * 
	 * @param row row index
	 * @param col column index
	 * @param bottom_right if true then be inclusive and return bottom right
	 * @return window coordinates for row,col
	 */
	public Point xlate_rc(int row, int col, boolean bottom_right){
		Point p = new Point();

		if (bottom_right) {
			p.x = col*CharView.charWidth + getInsets().left;
			p.y = row*CharView.charHeight + getInsets().top + 2;
			p.x += CharView.charWidth + 3;
			p.y += CharView.charHeight;
		} else {
			p.x = col*CharView.charWidth + getInsets().left - 3;
			p.y = row*CharView.charHeight + getInsets().top + 2 - 1;
		}		
		return p;
	}

	public void setFormSize(String formSizeString) {
		StringTokenizer st = new StringTokenizer(formSizeString, "x");
		if (st.hasMoreTokens()) { printRows = Float.parseFloat(st.nextToken());	}
		if (st.hasMoreTokens()) { printCols = Float.parseFloat(st.nextToken()); }
	}
	
	public void setProcessType(int i){
		processType = i;
	}
	
	public int getFrameClass() { return frameClass; }
	public int getProcessType() { return processType; } 
	public void setFrameClass(int i) { frameClass = i; }
	public boolean isPrinterAspect() {
		
		if (isForceNoAspect()) { return false; }
		// Apply any settings carried by the frame widget
		if (frameWidget!=null) {
			if (frameWidget.wSetProcessType!=null) { setProcessType(frameWidget.wSetProcessType);   }
			if (frameWidget.wSetFrameClass!=null ) { setFrameClass(frameWidget.wSetFrameClass);     }
			if (frameWidget.wSetFormSize!=null   ) { setFormSize(frameWidget.wSetFormSize);         }
		}
		if ((imageEditor)&&((processType==3)||((processType==9)&&(frameClass!=14)))) { return true; }
		return false;
	}
	
	public float getFormPrintRows(){
		return printRows;
	}
	
	public float getFormPrintCols(){
		return printCols;
	}
	
	public float getPrintRows(){
		return (printRows==0f)?Globals.getOptionValueFloat("printRowsPerInch"):printRows;
	}
	
	public float getPrintCols(){
		return (printCols==0f)?Globals.getOptionValueFloat("printColsPerInch"):printCols;		
	}
	
	public float getPrinterAspectRatio(){
		return getPrintCols()/getPrintRows();
	}

	/**
	 * Override paintImmediately() method to prevent unwanted paint events from
	 * occurring until painting is complete
	 * 
	 * @see javax.swing.JComponent#paintImmediately(int, int, int, int)
	 */
	public void paintImmediately(int x, int y, int w, int h) {
		if ((!screenLocked)&&(screenPainted)) {	super.paintImmediately(x, y, w, h); }
	}
	public boolean isScreenLocked() { if((!screenLocked)&&(screenPainted)) { return false; } return true; }
	public void setMargin(Insets insets) { AppxControlUtils.setMargin(this, insets); }
	public Rectangle getOffset() { return offset; }
	public void setOffset(Rectangle rectangle) { offset = rectangle; }
	public void setOffsetLocation(int x, int y) { offset.x=x; offset.y=y; }
	public boolean isMovable() { return movable; }
	public void setMovable(boolean b) { movable = b; }
	public void addScanButton(boolean add) { return; }  // dummy for AppxControl
	public boolean containsCell(int x, int y) { return false;  } // dummy for AppxControl
	public String     getAppxText() {                    
		// Returns the title bar text
		if (titlebar!=null) { return titlebar.getText(); }
		return null;
	} 
	public boolean    isTouched() { return false;     } // dummy for AppxControl
	public void       setAppxText(String text) { }      // dummy for AppxControl
	public void       setTouched(boolean value) { }     // dummy for AppxControl
	public int        getImageScale() {
		if (titlebar!=null) { return titlebar.getImageScale(); } return 0;
	}
	public int        getScaleBaseHeight() {
		if (titlebar!=null) { return titlebar.getScaleBaseHeight(); } return 0;
	}
	public int        getScaleType() {
		if (titlebar!=null) { return titlebar.getScaleType(); } return 0;
	}
	public void       setScaleType(int type) {
		if (titlebar!=null) { titlebar.setScaleType(type); }
	}
	public void       setImageScale(int scale) {
		if (titlebar!=null) { titlebar.setImageScale(scale); }
	}
	
	public boolean    isAntiAlias() { return antiAlias.isAntiAlias(); }
	public void       setAntiAlias(boolean b) { antiAlias.setAntiAlias(b); } 

	public void setLocation(int x, int y) {
		System.err.println("setLocation() x="+x+", y="+y);
		Thread.dumpStack();
		super.setLocation(x,y);
	}

	public void setLocation(Point p) {
		System.err.println("setLocation() p="+p);
		Thread.dumpStack();
		super.setLocation(p);
	}

	// STUBBED
	public Graphics getDbGraphics() { return getGraphics(); }
	public void     releaseDbGraphics(Graphics g) { }
	public void     setActionCommand2(String actionCommand2)  { }
	public AppxFocus getCatchFocus() { return catchFocus; }

}
