package view;

import doc.AppxResource;
import doc.AppxToolkit;
import doc.Document;
import doc.Globals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.plaf.ButtonUI;

/**
 * Class to represent AppxButtons.
 */
public final class AppxButton extends JButton implements AppxControl {

	private static final long serialVersionUID = -2692010082351057179L;
	public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/AppxButton.java,v 1.2.2.14 2007/12/11 19:31:31 builder Exp $";

    /**
     * Only these four values get a location, an action command and a drawn glyph.
     */
    public static final int SCAN = 2;   // SEE ALSO getPreferredSize()
    public static final int DATE = 4;   // SEE ALSO getPreferredSize()
    public static final int COLOR = 6;  // SEE ALSO getPreferredSize()
    public static final int FILE = 8;

    private Point position;  //form position -- NOT SCREEN position
    private int buttonType;   //type of button -- fixed at construction
    private Display parent;      //display the button is on
    //Note: the next field is only used for scan buttons
    private AppxControl field;   //where the scan button is used

    //
    // Begin AppxControl Methods
    //

    @Override
    public void addScanButton(boolean scan) { }
      //nothing *should* call this method
    @Override
    public boolean containsCell(int x, int y) { return false; }
      //a hint to the editor
      //a button cannot be edited, so it can't contain a cell
    @Override
    public String getAppxText() { return getText(); }
      //used when a display is saved using the script writer
    @Override
    public Rectangle getCellBounds() { return null; }
      //used by our repainting code to find the components to paint
      //for cell-based-painting;
      //a button is not cell-based, so the return is irrelevant
    public Point getCellLocation() { return position; }
      //use by our repainting code
    public AppxControl getField() { return field; }
    /**
     * Grid position to pixels, for example position (10,3) with 8x16 cells gives (81,51) in the
     * web look and (82,51) otherwise.
     */
    @Override
    public Point getLocation() {
      //This returns the location of the corner of the *button*
      switch(buttonType) {
        case SCAN:
        case COLOR:
        case DATE:
        case FILE:
          // Any of the four types with a field set is placed at the field's right edge on the same
          // row. The field's location is read on each call, so it may be positioned after
          // setField.
          if (field == null) {
            //All other buttons located relative to the form
            if (AppxToolkit.isWebLook()) {
              return new Point(position.x*CharView.charWidth+1,
                               position.y*CharView.charHeight+3);
            }
            else {
              return new Point(position.x*CharView.charWidth+2,
                               position.y*CharView.charHeight+3);
            }
          }
          else {
            //Scan button is located relative to the field it is associated with
            return new Point(field.getLocation().x + field.getPreferredSize().width,
              field.getLocation().y);
          }
        default:
          // Other type values get no location, action command or glyph.
          return new Point(0, 0);
      }

    }

    /**
     * Starts out as the shared default and must not be changed in place; setOffsetLocation copies
     * it first, and setOffset may put in any rectangle.
     */
    private Rectangle offset = AppxControlUtils.nullOffset;

    @Override
    public Rectangle getOffset() { return offset; }
      //used by repainting code to get a default offset (0,0,0,0)

    @Override
    public Dimension getPreferredSize() {
      // SEE ALSO SCAN/DATE/COLOR CONSTANTS
      if (Globals.getOptionValueBoolean("newScanButton") && buttonType == SCAN) {
        // The scan button then takes the minimum size of its icon, zero margin and 1-pixel empty
        // border, not the fixed width.
        return super.getMinimumSize();
      }
      else {
        // For example, 8x16 cells give (int)22.0 = 22 by 16; 7-pixel cells give (int)19.25 = 19.
        return new Dimension((int)(CharView.charWidth*2.75),CharView.charHeight);
      }
    }

    /**
     * Never focusable, so the button cannot take keyboard focus.
     */
    @Override
    public boolean isFocusable() { return false; }
    @Override
    public boolean isManagingFocus() {
      //behavior for our focus traversal code
      if (parent != null && parent.isIlfEditor()) {
        // This control manages focus only on a display that is in the ILF editor.
        return true;
      }
      else {
        return false;
      }
    }
    @Override
    public boolean isTouched() { return false; }
      //AppxButtons are never touched by the user.

    //
    // End AppxControl Methods
    //

    public AppxButton(Display disp, int newX, int newY, int newType) {

      setFocusPainted(false);
      parent = disp;
         setOpaque(true);

      buttonType = newType;
      position = new Point(newX, newY);
      // updateUI goes through the setUI override, so the UI is installed before the web-look
      // border and colours below are set on top of it.
      updateUI();  //in appx world, all components must be updated individually
        if (AppxToolkit.isWebLook()) {
            setBorder(BorderFactory.createLineBorder(Color.darkGray));
            if (buttonType == SCAN || buttonType == DATE ||
                buttonType == COLOR || buttonType == FILE) {
                setBackground(Color.white);
            }
            else {
                // Buttons of any other type get pale yellow in the web look. The four tool types
                // get white.
                setBackground(new Color(255, 255, 204));
            }
        }
      switch(buttonType) {
        //note: we do not set an accessible name here,
        //we set it on the server side.
        case SCAN:
          // The action command is the document option code as a decimal string.
          setActionCommand(Integer.toString(Document.OPT_SCAN));
          setToolTipText(Globals.getOptionValueString("scanTooltip"));
          if (Globals.getOptionValueBoolean("newScanButton")) {
            setIcon(AppxResource.Gfx.SCAN_ICON.icon());
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            setMargin(Globals.zeroInsets);
            // With the icon in place, the button stays transparent behind it.
            setOpaque(false);
          }
          break;
        case DATE:
          setActionCommand(Integer.toString(Document.OPT_DATE_CHOOSER));
          break;
        case COLOR:
          setActionCommand(Integer.toString(Document.OPT_COLOR_CHOOSER));
          break;
        case FILE:
          setActionCommand(Integer.toString(Document.OPT_FILE_CHOOSER));
          break;
        default:
          break;
      }

    }

     /**
      * While "newScanButton" is on, every button type reports itself transparent, whatever
      * setOpaque was given, including the setOpaque(true) in the constructor.
      */
     @Override
     public boolean isOpaque() {
       if (Globals.getOptionValueBoolean("newScanButton")) {
         return false;
       }
       return super.isOpaque();
     }
    public AppxButton(Display newParent, int newType) {
      // Starts at form position (0,0), which getLocation uses only while no field is set.
      this(newParent, 0, 0, newType);
    }

    @Override
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      // The icon has already been painted by super.paintComponent, so the hand-drawn glyph would
      // paint over it.
      if (getIcon() != null) {
        return;
      }

      if (buttonType == SCAN) {
        // Glyphs are centred on the preferred size, not the actual bounds; a 22x16 size gives
        // center (11,8) and ulcorner (6,3), the top left of a box about 10 pixels square.
        Dimension buttonSize = getPreferredSize();
        Point center = new Point(buttonSize.width/2, buttonSize.height/2);
        Point ulcorner = new Point(center.x - 5, center.y - 5);

        if (isEnabled()) { g.setColor(Color.black); }
        else { g.setColor(Color.gray); }
        g.drawLine(ulcorner.x+0, ulcorner.y+3, ulcorner.x+0, ulcorner.y+3+6);
        g.drawLine(ulcorner.x+1, ulcorner.y+2, ulcorner.x+1, ulcorner.y+3);
        g.drawLine(ulcorner.x+2, ulcorner.y+0, ulcorner.x+2, ulcorner.y+9);
        g.drawLine(ulcorner.x+3, ulcorner.y+0, ulcorner.x+3, ulcorner.y+9);
        g.drawLine(ulcorner.x+5, ulcorner.y+4, ulcorner.x+5, ulcorner.y+6);
        g.drawLine(ulcorner.x+6, ulcorner.y+0, ulcorner.x+6, ulcorner.y+9);
        g.drawLine(ulcorner.x+7, ulcorner.y+0, ulcorner.x+7, ulcorner.y+9);
        g.drawLine(ulcorner.x+8, ulcorner.y+2, ulcorner.x+8, ulcorner.y+9);
        g.drawLine(ulcorner.x+9, ulcorner.y+3, ulcorner.x+9, ulcorner.y+9);

        g.drawLine(ulcorner.x+4, ulcorner.y+4, ulcorner.x+5, ulcorner.y+4);
        g.drawLine(ulcorner.x+1, ulcorner.y+6, ulcorner.x+5, ulcorner.y+6);
        g.drawLine(ulcorner.x+1, ulcorner.y+9, ulcorner.x+1+1, ulcorner.y+9);
      }

      if (buttonType == FILE) {
        Dimension buttonSize = getPreferredSize();
        // The +1 moves the folder one pixel to the right of the scan glyph's center.
        Point center = new Point(buttonSize.width/2+1, buttonSize.height/2);
        Point ulcorner = new Point(center.x - 5, center.y - 5);

        //folder outline, drawn in the current color
        g.drawLine(ulcorner.x+5, ulcorner.y+0, ulcorner.x+6, ulcorner.y+0);

        g.drawLine(ulcorner.x+7, ulcorner.y+1, ulcorner.x+9, ulcorner.y+3);
        g.drawLine(ulcorner.x+7, ulcorner.y+3, ulcorner.x+8, ulcorner.y+3);
        g.drawLine(ulcorner.x+9, ulcorner.y+1, ulcorner.x+9, ulcorner.y+2);

        g.drawLine(ulcorner.x-2, ulcorner.y+2, ulcorner.x+0, ulcorner.y+2);
        g.drawLine(ulcorner.x-3, ulcorner.y+3, ulcorner.x-3, ulcorner.y+10);
        g.drawLine(ulcorner.x+1, ulcorner.y+3, ulcorner.x+5, ulcorner.y+3);
        g.drawLine(ulcorner.x+5, ulcorner.y+3, ulcorner.x+5, ulcorner.y+4);

        g.drawLine(ulcorner.x-2, ulcorner.y+10, ulcorner.x+5, ulcorner.y+10);
        g.drawLine(ulcorner.x+6, ulcorner.y+9, ulcorner.x+9, ulcorner.y+6);
        g.drawLine(ulcorner.x+2, ulcorner.y+5, ulcorner.x+9, ulcorner.y+5);

        //folder fill
        if (isEnabled()) { g.setColor(Color.yellow); }
        else { g.setColor(Color.lightGray); }
        g.drawLine(ulcorner.x-2, ulcorner.y+3, ulcorner.x+0, ulcorner.y+3);
        g.drawLine(ulcorner.x-2, ulcorner.y+4, ulcorner.x+4, ulcorner.y+4);
        g.drawLine(ulcorner.x-2, ulcorner.y+5, ulcorner.x+1, ulcorner.y+5);
        g.drawLine(ulcorner.x-2, ulcorner.y+6, ulcorner.x+8, ulcorner.y+6);
        g.drawLine(ulcorner.x-2, ulcorner.y+7, ulcorner.x+7, ulcorner.y+7);
        g.drawLine(ulcorner.x-2, ulcorner.y+8, ulcorner.x+6, ulcorner.y+8);
        g.drawLine(ulcorner.x-2, ulcorner.y+9, ulcorner.x+5, ulcorner.y+9);

        if (isEnabled()) { g.setColor(Color.black); }
        else { g.setColor(Color.gray); }
        g.drawLine(ulcorner.x-2, ulcorner.y+9, ulcorner.x+1, ulcorner.y+6);
      }

      if (buttonType == DATE) {
        Dimension buttonSize = getPreferredSize();
        // The +1 moves the calendar one pixel to the right as well.
        Point center = new Point(buttonSize.width/2+1, buttonSize.height/2);
        Point ulcorner = new Point(center.x - 5, center.y - 5);
      //calendar pixel art:  (11x10)

        if (isEnabled()) { g.setColor(Color.blue); }
        else { g.setColor(Color.gray); }
         g.drawLine(ulcorner.x-2, ulcorner.y+0, ulcorner.x-2, ulcorner.y+0);
         g.drawLine(ulcorner.x+0, ulcorner.y+0, ulcorner.x+0, ulcorner.y+0);
         g.drawLine(ulcorner.x+2, ulcorner.y+0, ulcorner.x+2, ulcorner.y+0);
         g.drawLine(ulcorner.x+4, ulcorner.y+0, ulcorner.x+4, ulcorner.y+0);
         g.drawLine(ulcorner.x+6, ulcorner.y+0, ulcorner.x+6, ulcorner.y+0);
         g.drawLine(ulcorner.x+8, ulcorner.y+0, ulcorner.x+8, ulcorner.y+0);

        if (isEnabled()) { g.setColor(Color.red); }
        else { g.setColor(Color.gray); }
         g.drawLine(ulcorner.x-2, ulcorner.y+2, ulcorner.x+8, ulcorner.y+2);

        if (isEnabled()) { g.setColor(Color.black); }
        else { g.setColor(Color.gray); }
         g.drawLine(ulcorner.x+0, ulcorner.y+4, ulcorner.x+0, ulcorner.y+4);
         g.drawLine(ulcorner.x+2, ulcorner.y+4, ulcorner.x+2, ulcorner.y+4);
         g.drawLine(ulcorner.x+4, ulcorner.y+4, ulcorner.x+4, ulcorner.y+4);
         g.drawLine(ulcorner.x+6, ulcorner.y+4, ulcorner.x+6, ulcorner.y+4);
         g.drawLine(ulcorner.x+8, ulcorner.y+4, ulcorner.x+8, ulcorner.y+4);

         g.drawLine(ulcorner.x-2, ulcorner.y+6, ulcorner.x-2, ulcorner.y+6);
         g.drawLine(ulcorner.x+0, ulcorner.y+6, ulcorner.x+0, ulcorner.y+6);
         g.drawLine(ulcorner.x+2, ulcorner.y+6, ulcorner.x+2, ulcorner.y+6);
         g.drawLine(ulcorner.x+4, ulcorner.y+6, ulcorner.x+4, ulcorner.y+6);
         g.drawLine(ulcorner.x+6, ulcorner.y+6, ulcorner.x+6, ulcorner.y+6);
         g.drawLine(ulcorner.x+8, ulcorner.y+6, ulcorner.x+8, ulcorner.y+6);

         g.drawLine(ulcorner.x-2, ulcorner.y+8, ulcorner.x-2, ulcorner.y+8);
         g.drawLine(ulcorner.x+0, ulcorner.y+8, ulcorner.x+0, ulcorner.y+8);
         g.drawLine(ulcorner.x+2, ulcorner.y+8, ulcorner.x+2, ulcorner.y+8);
         g.drawLine(ulcorner.x+4, ulcorner.y+8, ulcorner.x+4, ulcorner.y+8);
         g.drawLine(ulcorner.x+6, ulcorner.y+8, ulcorner.x+6, ulcorner.y+8);
         g.drawLine(ulcorner.x+8, ulcorner.y+8, ulcorner.x+8, ulcorner.y+8);

         g.drawLine(ulcorner.x-2, ulcorner.y+10, ulcorner.x-2, ulcorner.y+10);
         g.drawLine(ulcorner.x+0, ulcorner.y+10, ulcorner.x+0, ulcorner.y+10);
         g.drawLine(ulcorner.x+2, ulcorner.y+10, ulcorner.x+2, ulcorner.y+10);
         g.drawLine(ulcorner.x+4, ulcorner.y+10, ulcorner.x+4, ulcorner.y+10);
         g.drawLine(ulcorner.x+6, ulcorner.y+10, ulcorner.x+6, ulcorner.y+10);
      }

      if (buttonType == COLOR) {
        Dimension buttonSize = getPreferredSize();
        Point center = new Point(buttonSize.width/2, buttonSize.height/2);
        Point ulcorner = new Point(center.x - 5, center.y - 5);
        g.setColor(Color.gray);
        // drawRect covers width+1 by height+1 pixels, so this frames the 9x10 strips with one
        // pixel to spare on each side. It stays gray when enabled.
        g.drawRect(ulcorner.x-1, ulcorner.y-1, 9+1, 9+1+1);  //border, color shade
        if (isEnabled()) { g.setColor(Color.red); }
        else { g.setColor(Color.gray); }
        // Three 3-pixel strips at x+0, x+3 and x+6 fill the 9-pixel width with no gaps.
        g.fillRect(ulcorner.x+0, ulcorner.y+0, 2+1, 9+1);
        if (isEnabled()) { g.setColor(Color.green); }
        else { g.setColor(Color.gray); }
        g.fillRect(ulcorner.x+3, ulcorner.y+0, 2+1, 9+1);
        if (isEnabled()) { g.setColor(Color.blue); }
        else { g.setColor(Color.gray); }
        g.fillRect(ulcorner.x+6, ulcorner.y+0, 2+1, 9+1);
      }

    }

    @Override
    public void setAppxText(String newTxt) { setText(newTxt); }
      //here, for the use of our script writer -- not useful

    @Override
    public void setCellBounds(int x, int y, int w, int h) { }
      //used by repainting code, irrelevant..."veto" layer

    public void setField(AppxControl newField) { field = newField; }
      //have this button refer to a particular field
      //warning:  the field might not be positioned by the time
      //the constructor is called.

    @Override
    public void setOffset(Rectangle r) { offset = r; }
      //used by repainting code

    @Override
    public void setTouched(boolean t) { }
      //called by appx listeners when the user touches the component
      //since an AppxButton cannot be touched by the user, we ignore.

    /**
     * Paints immediately unless the parent display's screen is locked.
     */
    @Override
    public void paintImmediately(int x, int y, int w, int h) {
       // While the parent display's screen is locked, immediate paint requests are dropped and
       // nothing is queued in their place.
       if (!parent.isScreenLocked()) {
         super.paintImmediately(x, y, w, h);
       }
    }


      //Next three methods are functionality needed for the ILF Editor

    private boolean movable = false;

    @Override
    public boolean isMovable() { return movable; }
      //used to discriminate the component at a point
    @Override
      public void setMovable(boolean b) { movable = b; }
    @Override
    public void setOffsetLocation(int x, int y) {
      // The default offset is the shared AppxControlUtils.nullOffset, so it is replaced by a
      // private copy before the first write; writing x and y straight into it would move every
      // control that still uses the default.
      if (offset == AppxControlUtils.nullOffset) { offset = new Rectangle(offset); }
      offset.x = x; offset.y = y; }

    @Override
    public void setUI(ButtonUI ui) {
      // The "newScanButton" option swaps in AppxBasicButtonUI for every button type, not only scan
      // buttons, and ignores the UI passed in.
      if (Globals.getOptionValueBoolean("newScanButton")) {
        super.setUI(AppxBasicButtonUI.getInstance());
      }
      else {
        super.setUI(ui);
      }
    }

}
