package view;
import comm.msg.MFld;
import comm.msg.MWidget;

import doc.AppxToolkit;
import doc.Globals;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

/**
 * Displays and lays out the contents of a screen. A display can be the
 * main screen, but Display is also used for dialog boxes, popup help,
 * etc.
 */
public final class Display extends JPanel implements AppxControl, AppxScaledResource, MouseListener,
        AppxAntiAliasControl {

    private boolean screenLocked = false; /* True once lockScreen has been called */
    private boolean screenPainted = false; /* True if a screen has been painted since being locked */

    protected AppxScrollbar scrollB = null; /* Vertical scrollbar, hidden until needed */
    protected AppxScrollNav scrollN = null; /* Scroll navigation bar, hidden until needed */
    protected Timer scrollBT = null; /* The timer that hides the scrollbar again after a delay */
    protected Timer scrollNT = null; /* The timer that hides the scroll navigation bar again after a delay */
    private CharView parent = null; /* A reference to the owning view */
    private JPanel cPane = null; /* The main content panel */
    private AppxFocus catchFocus = null; /* Component that receives the focus and forwards key events to the view */
    private PrintOnScreenPanel posPanel = null; /* The Print On Screen panel, only created for the main box */
    private MWidget frameWidget = null; /* Widget holding the frame's title bar properties */
    private AppxTitlebar titlebar = null; /* The titlebar for dialog boxes */
    private MWidget workWidget = null; /* Scratch widget */
    private AppxLabel fontHelper = null; /* A hidden label placed at cell -1,-1 used as a font reference */
    private Dimension getSize = new Dimension(0, 0); /* Reused result of getSize() */
    private Rectangle bound = new Rectangle(0, 0, 0, 0); /* The cell bounds of this display */
    protected Rectangle scroller = null; /* The scroll region, in cells */
    private Vector<MFld> fields = new Vector<MFld>(); /* The fields shown on this display */
    private Vector<AppxControl> iconButtons = new Vector<AppxControl>(); /* Other controls such as buttons, boxes and lines */
    private boolean isMainBox = false;
    private boolean isFocusBox = false;
    private boolean printOnScreen = false;
    private boolean ilfEditor = false;
    /* Boolean that indicates this is being used in the image editor */
    private boolean imageEditor = false;
    private int tilingMode = 0; /* Wallpaper tiling mode */
    public long[][] charAttributes;
    private byte[][] charArray;

    static class ColorPair {

        public Color fg = null;
        public Color bg = null;
    }

    class ScrollbarHider extends MouseAdapter {

        @Override
        public void mouseExited(MouseEvent evt) {
            if (Globals.getOptionValueBoolean("useScrollNavBar")) {
                if (scrollN.isActive() && scrollN.isSpaceSaverMode()) {
                    scrollNT.start();
                }
            } else {
                if (scrollB.isActive() && scrollB.isSpaceSaverMode()) {
                    scrollBT.start();
                }
            }
        }
    }

    class ScrollbarMouseListener extends MouseAdapter {

        @Override
        public void mouseEntered(MouseEvent evt) {
            if (Globals.getOptionValueBoolean("useScrollNavBar")) {
                if (scrollN.isActive() && scrollN.isSpaceSaverMode()) {
                    scrollNT.stop();
                }
            } else {
                if (scrollB.isActive() && scrollB.isSpaceSaverMode()) {
                    scrollBT.stop();
                }
            }
        }
    }

    class ScrollbarTimer implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (Globals.getOptionValueBoolean("useScrollNavBar")) {
                if (scrollN.isVisible() && scrollN.isSpaceSaverMode()) {
                    if (!scrollBReg.contains(mouseLastPosition)) {
                        scrollN.setVisible(false);
                        Display.this.repaint();
                    }
                }
            } else {
                if (scrollB.isVisible() && scrollB.isSpaceSaverMode()) {
                    if (!scrollBReg.contains(mouseLastPosition)) {
                        scrollB.setVisible(false);
                        Display.this.repaint();
                    }
                }
            }
        }
    }

    public AppxControl getSelectableObjectRC(Point prc) {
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
        if (bound == null) {
            getSize.width = 0;
            getSize.height = 0;
        } else {
            getSize.width = (bound.width * CharView.charWidth);
            getSize.height = (bound.height * CharView.charHeight);
        }

        return getSize;
    }

    public Font getStdFont() {
        return CharView.normalFont;
    }

    public String getString(int c, int l, int width) {
        return AppxToolkit.byteToString(charArray[l], c, width, 2);
    }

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

                                    // Do not take the focus when the last option was 332 and a menu button had the focus
                                    if (CharView.view_2.lastOption != 332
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
        titlebar.requestFocus();
    }

    public Display(CharView v, int x, int y, int width, int height, boolean mainBox) {
        super(true);
        cPane = this;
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

        catchFocus = new AppxFocus(this);
        cPane.add(catchFocus);
        catchFocus.addKeyListener(parent);
        catchFocus.addComponentListener(CharView.view_2);
        setCellBounds(x, y, width, height);
        setRootCellBounds(x, y, width, height);

        // Create a character storage buffer
        charArray = new byte[bound.height + 1][bound.width];
        charAttributes = new long[bound.height + 1][bound.width];

        workWidget = new MWidget();

        addMouseMotionListener(new ScrollbarMotionHider());
        addMouseListener(new ScrollbarHider());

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
        int left = 0, top = 0;
        int iw = tileImage.getWidth(null);
        int ih = tileImage.getHeight(null);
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

    private static ColorPair color = new ColorPair();
    private static StringBuilder ilfVerb = new StringBuilder(8).append("        ");
    private static StringBuilder ilfFlags = new StringBuilder(5).append("     ");
    private static int lastLine;
    private static boolean isComment;
    private static boolean isLabel;
    private static boolean isReturn;

}
