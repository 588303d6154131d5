package view;
import comm.msg.MFld;
import comm.msg.MWidget;

import debug.AppxDebug;

import doc.AppxToolkit;
import doc.Globals;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A character mode display panel of a CharView. It holds the screen's
 * characters and attributes together with fields, separators, pictures,
 * buttons and an optional scroller.
 */
public final class Display extends JPanel implements AppxControl, AppxScaledResource, MouseListener, AppxAntiAliasControl {

    /** When True no paint operation takes place */
    private boolean screenLocked = false;

    /** When True, the screen has been painted once */
    private boolean screenPainted = false;

    /** Controller for anti aliasing */
    private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();
    
    /** The scrollbar */
    protected AppxScrollbar scrollB = null;

    /** The scroll navigation bar */
    protected AppxScrollNav scrollN = null;

    /** First data field */
    private MFld firstField = null;

    /** Parent */
    private CharView parent = null;

    /** Content Pane within parent for containment of components */
    private JPanel cPane = null;

    /** Component that catches the focus when no control takes it */
    private AppxFocus catchFocus = null;

    /** Preset component to receive focus */
    private AppxControl defaultFocus = null;

    /** Default OK button */
    public JButton defaultButton = null;

    /** The MWidget associated with <i>this</i> Display frame */
    private MWidget frameWidget = null;

    /** The title bar */
    private AppxTitlebar titlebar = null;

    /** The scroller's active line. Note, the active region is different
     * from the selected list items which are reverse video items. */
    private Rectangle activeRegion = null;

    /** The size of the screen in character specs */
    private Dimension getSize = new Dimension(0, 0);

    /** The bounds of the screen in character specs */
    private Rectangle bound = new Rectangle(0, 0, 0, 0);

    /** The root bounds of the screen in character specs */
    private Rectangle rootBound = new Rectangle(0, 0, 0, 0);

    /** The scroller's bounds, or <b>null</b> if no scroller */
    protected Rectangle scroller = null;

    /** A pre-created image used for the UI's background */
    private Image tileImage = null;

    /** MFields used by this Display */
    private Vector<MFld> fields = new Vector<>();

    /** Separators */
    private Vector<Rectangle> seps = new Vector<>();

    /** Pictures */
    private Vector<ImgPanel> pictures = new Vector<>();

    /** Icon buttons */
    private Vector<AppxControl> iconButtons = new Vector<>();

    /** Swap in array for pictures */
    private Vector<ImgPanel> tempPic = new Vector<>();

    /** Swap in array for buttons */
    private Vector<AppxControl> tempBtn = new Vector<>();

    /** An array for holding pictures and buttons for z-ordering */
    private Vector<SortComp> sortWdgts = new Vector<>();

    /** Is this field a focus box? */
    private boolean isFocusBox = false;

    /** Cursor is visible? */
    private boolean cursor = false;

    /** Print preview is active */
    private boolean printOnScreen = false;

    /** Ilf editor is active */
    private boolean ilfEditor = false;
    
    /** Wallpaper set to a specific color */
    private boolean wpColorSet = false;

    /** Using custom wallpaper */
    private boolean customTileSet = false;

    /** Are we editing Appx images? */
    private boolean imageEditor = false; 

    /** Set when the cursor was drawn by the last paint */
    private boolean cursorInitVis = false;

    /** Does the current scroller have seperators? */
    private boolean scrollerSeps = false;

    /** Widget focus flag, reset after each paint */
    private boolean setWdgtFocus = false;

    /** The box id */
    private short boxId = -1;

    /** Cursor location x axis (column) */
    private int cursorX = 0;

    /** Cursor location y axis (row) */
    private int cursorY = 0;

    /** The last depth of the heading layout */
    private int headingDepth = 0;

    /** Process type (-1 for undefined) */
    private int processType = -1;

    /** Forms frame class (-1 for undefined) */
    private int frameClass = -1;
 
    /** Array of character attributes */
    public long charAttributes[][];

    /** Array of characters */
    private byte charArray[][];

    /** The sort Container */
    class SortComp {
        
        /** The actual component */
        JComponent comp = null;
        /** The quasi-z-order layer for sorting */
        int layer = 0;
        /** Constructor for SortComp */
        public SortComp(JComponent c, int l) {
            comp = c;
            layer = l;
        }
        /** The component getter */
        public JComponent getComponent() { return comp; }
        /** The layer sort getter */
        public int getLayer() { return layer; }
    }

    /** Redraw the screen */
    @Override public void paintComponent(Graphics g) {
        antiAlias.adjustGraphics((Graphics2D)g);

        AppxControlUtils.paintUiComponent(this, g, isOpaque());
        super.paintComponent(g);
        parent.paintComponents = true;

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
        Rectangle saveClip = g.getClipBounds();             // Working copy of clip rect
        Insets workInsets = getInsets();

        // Convert the bounding rect to character coordinates
        clip.x -= workInsets.left;                          // Subtract screen offset from rect
        clip.y -= workInsets.top;
        clip.x /= CharView.charWidth;                       // Convert to character spec
        clip.y /= CharView.charHeight;                      // Convert to character spec
        clip.height /= CharView.charHeight;                 // Convert to character spec
        clip.width /= CharView.charWidth;                   // Convert to character spec
        clip.y = AppxToolkit.adjBounds(clip.y, 0, bound.height);
        clip.x = AppxToolkit.adjBounds(clip.x, 0, bound.width - 1);
        clip.height = AppxToolkit.adjBounds(clip.height, 0, bound.height - clip.y + 1);
        clip.width = AppxToolkit.adjBounds(clip.width, 0, bound.width - clip.x);
        // If the clip isn't cell aligned, redraw the whole text
        if (clip.width * CharView.charWidth != saveClip.width ||
            clip.height * CharView.charHeight != saveClip.height) {
            clip.x = 0;
            clip.y = 0;
            clip.width = bound.width;
            clip.height = bound.height + 1;
        }

        boolean guiInterface = Globals.getOptionValueBoolean("guiInterface");

        // If there is a titlebar, then subtract a row to avoid painting
        // over the titlebar
        if (guiInterface) {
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

                if (CharView.view_2.lastOption != 332 ||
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
        for (int r = 0; r < scroller.height; r++) {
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
}
