package view;

import comm.msg.MDisplayMessage;

import doc.Globals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * JStatusBar is used to provide the JoeView status bar(s) for use with CharView.
 */
public
class JStatusBar extends JPanel {
private static final long serialVersionUID = -7432669217226165717L;
    /**
     * The version string for this class.
     */
    public static final String what_str =
        "@(#)Appx $Header: /src/cvs/joe/view/JStatusBar.java," +
        "v 1.2.2.15 2012/10/29 03:12:59 devuser Exp $";

    /**
     * Mask selecting the alignment flags of a style.
     */
    static final int         ALIGN_MASK = 4 + 8 + 16;
    /**
     * Mask selecting the border flags of a style.
     */
    static final int         BORDER_MASK = 1 + 2;
    /**
     * Center the text.
     */
    public static final int  CENTERED = 8;
    /**
     * Use an alternative border.
     */
    public static final int  IN = 2;
    /**
     * Position the text to the left.
     */
    public static final int  LEFT = 4;
    /**
     * Default flag setting.  Normal alignment and out border.
     */
    public static final int  NORMAL = 1;
    /**
     * Position the text to the right.
     */
    public static final int  RIGHT = 16;

    // bar height of -1 indicates an auto size
    int                      barHeight = -1;
    /**
     * Extra offset in pixels added above every pane by doLayout and added to the height by
     * getMinimumSize.
     */
    int                      fillHeight = 0;
    /**
     * Added to the tallest pane's minimum height only when barHeight is -1.
     */
    int                      gap = 3;

    /**
     * Only setCellBounds replaces this point; getLocation returns it instead of the component's
     * real position.
     */
    Point                    location = new Point(0, 0);
    /**
     * Pixels between adjacent panes, counted once per gap by getMinimumSize.
     */
    int                      paneSepWidth = 2;
    /**
     * Stays null until setCellBounds is called.
     */
    Dimension                siz;

    // a stretchIdx of -1 indicates no stretch
    int                      stretchIdx = -1;
    /**
     * Vector order is the pane index used by every setter and the left-to-right order in doLayout.
     */
    Vector<JStatusPane>         vPanes;

    /**
     * Holds a replaced label while a message combo box stands in its place; cleared when a text
     * setter for pane 0 puts it back.
     */
    private JFLabel3D		 compSave;

    /**
     * Create and initialize the JStatusBar.
     */
    public
    JStatusBar() {
        this (-1);
    }

    /**
     * Create and initialize the JStatusBar with a given pixel height.
     * @param barHeight   The height in pixels.  A value of -1 indicates that
     *                    the bar will automatically grow taller to fit its
     *                    contents.
     */
    public
    JStatusBar (int barHeight) {
        // don't let tab focus jump to status controls
        setFocusable(false);
        this.barHeight = barHeight;
        vPanes = new Vector<JStatusPane>();
        // This class's own setLayout ignores every call, so the superclass one is needed to drop
        // the layout manager; doLayout positions the panes by hand.
        super.setLayout((LayoutManager)null);
        
        // Text panes copy this font when created, so changing the bar font later leaves existing
        // panes unchanged.
        setFont(new Font("Helvetica", Font.PLAIN, 11));
        setBackground(java.awt.Color.lightGray);        
    }

    /**
     * Ignores the component; panes are added through addPane or addComponent.
     * @return Returns the given component.
     */
    public
    JComponent add (JComponent comp) {
        // A child added without a JStatusPane entry would never be positioned by doLayout, so
        // plain add calls are ignored.
        return comp;
    }

    /**
     * Ignores the component; panes are added through addPane or addComponent.
     * @return Returns the given component.
     */
    public synchronized
    JComponent add (JComponent comp, int pos) {
        return comp;
    }

    /**
     * Ignores the component; panes are added through addPane or addComponent.
     * @return Returns the given component.
     */
    public synchronized
    JComponent add (String name, JComponent comp) {
        return comp;
    }


    /**
     * Add a status pane to the bar.
     * @param component     The component to add to the status bar.
     */
    public
    void addComponent (JComponent component) {
        this.addComponent (component, -1);
    }

    /**
     * Add a status pane to the bar with a given pixel width.
     * @param component      The component to add to the status bar.
     * @param width          The fixed width of the pane in pixels.
     *                       A value of -1 indicates an auto size.
     */
    public
    void addComponent (JComponent component, int width) {
        // External panes are marked not internal, so the text, image, tooltip and color setters
        // leave them alone.
        JStatusPane jsp = new JStatusPane (LEFT, NORMAL, width,
                                           component, false);
        // Goes to the superclass because this class's add overloads discard the component; -1
        // appends it.
        super.add(component, -1);
        vPanes.addElement (jsp);             
    }

    /**
     * Add a status pane to the bar.
     * @param sText          The text to display in the pane.  A <CODE>null</CODE>
     *                       should not be used.
     * @param style          Bitwise combination of the bar flags.
     */
    public
    void addPane (String sText, int style) {
        this.addPane (sText, style, Color.black, -1);
    }

    /**
     * Add a status pane to the bar.
     * @param sText          The text to display in the pane.  A <CODE>null</CODE>
     *                       should not be used.
     * @param style          Bitwise combination of the bar flags.
     * @param textColor      The status (text) color.
     */
    public
    void addPane (String sText, int style, Color textColor) {
        this.addPane (sText, style, textColor, -1);
    }

    /**
     * Add a status pane to the bar with a given pixel width.
     * @param sText          The text to display in the pane.  A <CODE>null</CODE>
     *                       should not be used.
     * @param style          Bitwise combination of the bar flags.
     * @param textColor      The status (text) color.
     * @param width          The fixed width of the pane in pixels.
     *                       A value of -1 indicates an auto size.
     */
    public
    void addPane (String sText, int style, Color textColor, int width) {
        int align;
        int border;
        int style3d = 0;

        // Example: LEFT | IN is 6, giving align 4 and border 2. RIGHT | CENTERED is 24, matches
        // neither branch and falls back to left.
        align = style & ALIGN_MASK;
        if (align == RIGHT) {
            style3d = JFLabel3D.RIGHT;
        }
        else if (align == CENTERED) {
            style3d = JFLabel3D.CENTERED;
        }
        else {
            align = LEFT;  // any other alignment falls back to left
            style3d = JFLabel3D.LEFT;
        }
        // NORMAL | IN is 3, which is not IN, so it falls back to the unbordered normal style.
        border = style & BORDER_MASK;
        if (border == IN) {
            style3d += JFLabel3D.IN;
        }
        else {
            style3d += JFLabel3D.NOTBORDERED;
            border = NORMAL; // any other border falls back to normal
        }

        JFLabel3D l3d = new JFLabel3D (sText, style3d, textColor); 

         // CharView.view_2 is dereferenced here, so it must be initialized before any pane is
         // added.
         l3d.setBaseColor(CharView.view_2.getColor("control"));  

        JStatusPane jsp = new JStatusPane (align, border, width, l3d, true);
        jsp.component.setFont (getFont());
        super.add(l3d, -1);            
        vPanes.addElement (jsp);
    }

    /**
     * Add a status pane to the bar with a given pixel width.
     * @param image          The image to display in the pane.  A <CODE>null</CODE>
     *                       should not be used.
     * @param style          Bitwise combination of the bar flags.
     * @param textColor      The status (text) color.
     * @param width          The fixed width of the pane in pixels.
     *                       A value of -1 indicates an auto size.
     */
    public
    void addPane (Image image, int style, Color textColor, int width) {
        int align;
        int border;
        int style3d = 0;

        align = style & ALIGN_MASK;
        if (align == RIGHT) {
            style3d = JFLabel3D.RIGHT;
        }
        else if (align == CENTERED) {
            style3d = JFLabel3D.CENTERED;
        }
        else {
            align = LEFT;  // any other alignment falls back to left
            style3d = JFLabel3D.LEFT;
        }
        border = style & BORDER_MASK;
        if (border == IN) {
            style3d += JFLabel3D.IN;
        }
        else {
            style3d += JFLabel3D.NOTBORDERED;
            border = NORMAL; // any other border falls back to normal
        }

        // Empty text so only the image shows. Unlike the text overload, the bar font is not
        // applied here.
        JFLabel3D l3d = new JFLabel3D ("", style3d, textColor);
        l3d.setImage( image );

      l3d.setBaseColor(CharView.view_2.getColor("control")); 

        JStatusPane jsp = new JStatusPane (align, border, width, l3d, true);
        super.add(l3d, -1);            
        vPanes.addElement (jsp);
    }


    /**
     * Add a vertical separator line to the status bar.
     * @param width         The pixel width of the separator.
     */
    public
    void addSeparator (int width) {
        // A separator is an ordinary text pane, so it takes a pane index and shifts the indexes of
        // all later panes.
        this.addPane("", NORMAL, Color.black, width);
    }

    /**
     * Does a complete layout of this container, placing each pane at the
     * appropriate place.
     */
    public
    void doLayout() {
        // Panes before stretchIdx are packed from the left edge and panes after it from the right
        // edge; the stretch pane fills the space between. A pane is its minimum width unless a
        // fixed width was given.
        Dimension       dim = getSize();
        Dimension       min = null;
        JStatusPane        jsp = null;
        int             s;
        int             wid = 0;
        int             x;
        int             col = 0;
        int             ht;
        int             stretchCol = 0;

        s = vPanes.size();
        ht = dim.height;

        // pack the items from left to right up until the stretch item
        for (x = 0; (x < s) && (x != stretchIdx); x++) {
            jsp = vPanes.elementAt (x);
            min = jsp.component.getMinimumSize();
            if (min.height == 0) {
                min.height = ht;
            }
            if (jsp.width == -1) {
                wid = min.width;
            }
            else {
                wid = jsp.width;
            }
            // Every pane starts 2 + fillHeight pixels down and fills the rest of the height, e.g.
            // a 20-pixel bar with fillHeight 0 gives y 2 and height 18.
            jsp.component.setBounds (col, 2 + fillHeight, wid, ht - 2 - fillHeight);
            // Example: widths 50 and 30 with separation 2 place the panes at x 0 and 52 and leave
            // col at 84.
            col += wid + paneSepWidth;
        }
        stretchCol = col;
        // With stretchIdx -1 the right-hand loop also visits every pane, so its bounds replace
        // those of the first loop and all panes end up packed against the right edge.
        col = dim.width;

        // pack the items from right to left down until the stretch item
        for (int y = s - 1; (y >= 0) && (y != stretchIdx); y--) {
            jsp = vPanes.elementAt (y);
            min = jsp.component.getMinimumSize();
            if (min.height == 0) {
                min.height = ht;
            }
            if (jsp.width == -1) {
                wid = min.width;
            }
            else {
                wid = jsp.width;
            }
            // The pane's right edge sits at col; col then moves left past the pane and one
            // separator.
            jsp.component.setBounds (col - wid, 2 + fillHeight, wid, ht - 2 - fillHeight);
            col -= wid + paneSepWidth;
        }

        // finally set the bounds of the stretchable item
        if (x == stretchIdx) {
            // Reached only when stretchIdx is a valid index, since the first loop stops exactly
            // there.
            jsp = vPanes.elementAt (x);
            min = jsp.component.getMinimumSize();
            if (min.height == 0) {
                min.height = ht;
            }
            // The width is whatever remains between the two packed groups; it is zero or negative
            // when the other panes already fill the bar.
            jsp.component.setBounds (stretchCol, 2 + fillHeight, col - stretchCol, ht - 2 - fillHeight);
        }
    }

    /**
     * Returns the pixel height of the status components.
     * @return Returns the pixel height of the bar.
     */
    public
    int getBarHeight() {
        return barHeight;
    }

    /**
     * Returns the pixel height of the table fill area.
     * @return Returns the fill height.
     */
    public
    int getFillHeight() {
        return fillHeight;
    }

    /**
     * Returns the location stored by setCellBounds.
     * @return The X, Y location within this component's parent.
     */
    public
    Point getLocation() {
        return location;
    }

    /**
     * Returns the minimum size of this container.  The width is always zero.
     * @return Returns the minimum size to display all of the contents.
     */
    public
    Dimension getMinimumSize() {
        JStatusPane        jsp = null;
        int             s;
        int             wid = 0;
        int             x;
        int             ht = 0;
        Dimension       min = null;

        s = vPanes.size();

        for (x = 0; x < s; x++) {
            jsp = vPanes.elementAt (x);
            min = jsp.component.getMinimumSize();
            if (jsp.width == -1) {
                wid += min.width;
            }
            else {
                wid += jsp.width;
            }
            if (min.height > ht) {
                ht = min.height;
            }
            wid += paneSepWidth;
        }
        wid -= paneSepWidth;

        // Example: tallest pane 14 high with auto height gives 14 + 3 gap + fillHeight 0 + 2 = 19.
        // With barHeight 20 and fillHeight 4 the result is 26.
        if (barHeight == -1) {
            ht += gap;
        }
        else {
            ht = barHeight;
        }
        ht += fillHeight;

        // The extra 2 matches the top offset doLayout gives each pane. The width is 0, so the
        // parent decides it.
        return new Dimension (0, ht + 2);
    }

    /**
     * Returns the preferred size of this container, the larger of the size
     * stored by setCellBounds and the minimum size.
     * @return Returns the preferred size.
     */
    public
    Dimension getPreferredSize() {
        // Until setCellBounds runs, the result is just the minimum size.
        Dimension       s = siz;

        if (s == null) {
            s = new Dimension(0,0);
        }

        Dimension       m = getMinimumSize();

        return new Dimension (Math.max(s.width,  m.width),
                              Math.max(s.height, m.height));
    }

    /**
     * Removes the pane at the given index and rearranges the status area(s).
     * Do note that removing/adding any panes would force a reassignment of all
     * of the panes, i.e. the pane indexes.
     * @param paneIndex  The index (zero based) of the pane to remove.
     */
    public synchronized
    void removePane (int paneIndex) {
        JStatusPane        jsp = null;

        if ((paneIndex < 0) || (paneIndex >= vPanes.size())) {
            return;  // invalid index
        }
        jsp = vPanes.elementAt(paneIndex);
        // Removing shifts every later pane down by one index.
        vPanes.removeElementAt (paneIndex);
        remove(jsp.component);
        // Keeps stretchIdx on the same pane, e.g. stretch 3 with pane 1 removed becomes 2.
        if (stretchIdx == paneIndex) {
            stretchIdx = -1;  // cannot stretch a deleted pane
        }
        else if (stretchIdx > paneIndex) {
            stretchIdx--;
        }
        // Forces doLayout to run now so the remaining panes close the gap.
        invalidate();
        validate();
        repaint();
    }

    /**
     * Sets the pixel height of the bar.
     * Set barHeight to -1 for the bar height to be determined automatically.
     * @param barHeight The new height in pixels.
     */
    public
    void setBarHeight (int barHeight) {
        // No relayout here; the new height takes effect at the next validation.
        this.barHeight = barHeight;
    }

    /**
     * Stores the location and size reported by getLocation and used by
     * getPreferredSize.
     * @param x      The new x-coordinate that the bar will start at.
     * @param y      The new y-coordinate that the bar will start at.
     * @param width  The new width for the bar.
     * @param height The new height for the bar.
     */
    public
    void setCellBounds (int x, int y, int width, int height) {
        // Only records the values; the bar is not moved or resized here.
        location = new Point(x, y);
        siz = new Dimension(width, height);
    }

    /**
     * Sets the default separation between adjacent panes.
     * @param width   The new separation distance in pixels.
     */
    public
    void setDefaultSeparation (int width) {
        paneSepWidth = width;
        invalidate();
        validate();
        repaint();
    }

    /**
     * Sets the pixel height of the table fill area.
     * @param fillHeight  The new fill height.
     */
    public
    void setFillHeight (int fillHeight) {
        // No relayout here; the new fill height takes effect at the next validation.
        this.fillHeight = fillHeight;
    }

    /**
     * Sets a status pane image display.
     * @param index  Index of the status pane whose image is to be set.
     *               Indexes start at zero.
     * @param image  The image to display.
     */
    public
    void setImage (int index, Image image) {
        JStatusPane sp;

        // Only the upper bound is checked; a negative index throws from elementAt.
        if (index >= vPanes.size()) {
            return;     // automatic rejection of bad indexes
        }
        sp = vPanes.elementAt (index);
        if (sp.bInternal) {        // a no op if called with external pane.
            ((JFLabel3D) sp.component).setImage (image);
        }
    }

    /**
     * Sets a JFLabel3D tool tip when appropriate.
     * @param index     Index of the status pane whose tool tip is to be set.
     *                  Indexes start at zero.
     * @param toolText  The tooltip text.
     */
    public
    void setToolTip (int index, String toolText) {
        JStatusPane sp;

        // Same upper-bound-only check as setImage.
        if (index >= vPanes.size()) {
            return;     // automatic rejection of bad indexes
        }
        sp = vPanes.elementAt (index);
        if (sp.bInternal) {        // a no op if called with external pane.
	    ( (JFLabel3D) sp.component).setToolTipText(toolText);
        }
    }
 /* Overrides the setLayout method for an instance of the Container
     * class by not allowing the layout manager to be set.
     * @param mgr The specified layout manager.
     */

    public
    void setLayout(LayoutManager mgr) {
    }


    /**
     * Sets a pane's background, shadow and highlight colors.
     * @param paneIndex      Index of target pane starting at zero.
     * @param sColorBack     Background color or <CODE>null</CODE> for none.
     * @param sColorShadow   Shadow color or <CODE>null</CODE> for none.
     * @param sColorHilite   Highlight color or <CODE>null</CODE> for none.
     */
    public synchronized
    void setPaneBackground (int paneIndex, Color sColorBack,
                    Color sColorShadow, Color sColorHilite) {
        JStatusPane        jsp;

        if ((paneIndex < 0) || (paneIndex >= vPanes.size())) {
            return;  // invalid index
        }
        jsp = vPanes.elementAt (paneIndex);
        if (jsp.bInternal && jsp.component instanceof JFLabel3D) {        // a no op if called with external pane.
            // A null color argument leaves that color unchanged.
            if (sColorBack != null) {
                ( (JFLabel3D) jsp.component).setBackground (sColorBack);
            }
            if (sColorShadow != null) {
                ( (JFLabel3D) jsp.component).setShadowColor (sColorShadow);
            }
            if (sColorHilite != null) {
                ( (JFLabel3D) jsp.component).setHighlightColor (sColorHilite);
            }
            jsp.repaint();
        }
    }

    /**
     * Sets a pane's font.
     * @param paneIndex      Index of target pane starting at zero.
     * @param f              The new text font.  Can't be <CODE>null</CODE>.
     */
    public synchronized
    void setPaneFont (int paneIndex, Font f) {
        JStatusPane        jsp;

        if ((paneIndex < 0) || (paneIndex >= vPanes.size())) {
            return;  // invalid index
        }
        jsp = vPanes.elementAt (paneIndex);
        jsp.component.setFont (f);
        // Relayout because auto-width panes take their width from the minimum size, which depends
        // on the font. External panes are changed too.
        invalidate();
        validate();
        repaint();
    }

    /**
     * Sets a status pane's text.  No changes are permitted to an external panel.
     * @param paneIndex  Index of the status pane whose text is to be set.
     *                   Indexes start at zero.
     * @param sText      The new text for the target status pane.  Can't be
     *                   <CODE>null</CODE>.
     */
    public synchronized
    void setPaneText (int paneIndex, String sText) {
        JStatusPane    jsp;

        if ((paneIndex < 0) || (paneIndex >= vPanes.size())) {
            return;  // invalid index
        }
        jsp = vPanes.elementAt (paneIndex);
        if (jsp.bInternal) {        // a no op if called with external pane.

	    // put back the label replaced by a message combo box
	    if (paneIndex == 0 && compSave != null) {
		    // The combo box is swapped out for the saved label before the text is set.
		    super.remove(jsp.component);
		    jsp.component = compSave;
		    super.add(jsp.component, -1);
		    compSave = null;
		}
            // The pane may still hold a combo box, so the text is set only on a label.
            if (jsp.component instanceof JFLabel3D)
		((JFLabel3D) jsp.component).setText (sText);

            jsp.repaint();
        }
    }
    
    /**
     * Replaces a status pane's label with a combo box listing the messages.
     * @param paneIndex  Index of the status pane starting at zero.
     * @param msgs       The messages to list.
     */
    public synchronized
    void setPaneText (int paneIndex, Vector<MDisplayMessage> msgs) {
        JStatusPane    jsp;

        if ((paneIndex < 0) || (paneIndex >= vPanes.size())) {
            return;  // invalid index
        }
        jsp = vPanes.elementAt (paneIndex);
        if (jsp.bInternal) {        // a no op if called with external pane.
            if (jsp.component instanceof JFLabel3D) {
                // Kept so a later text call can restore the label. If the pane already shows a
                // combo box, the else branch drops it and the first saved label stays.
                compSave =  (JFLabel3D) jsp.component;
                super.remove(compSave);
            }
            else {
                super.remove(jsp.component);
            }
            // Not focusable, like the bar itself, so tab focus skips it.
            JComboBox cb = new JComboBox(msgs) {
				public boolean isFocusable() {return false;}
            };
            // A positive option value sets how many rows the popup shows; otherwise the JComboBox
            // default applies.
            if (Globals.getOptionValueInteger("messageComboRows") > 0)
                cb.setMaximumRowCount(Globals.getOptionValueInteger("messageComboRows"));
            CustomListCellRenderer cr = new CustomListCellRenderer();
            cr.setOpaque(true);
            cb.setRenderer(cr);
            // doLayout positions jsp.component, so the combo box takes over the pane's place.
            jsp.component = cb;
            super.add(cb, -1);
            cb.repaint();
            jsp.repaint();
        }
    }
 
    private class CustomListCellRenderer extends DefaultListCellRenderer {
        private Color fg = Color.black;
        private Color bg = Color.lightGray;
        private int idx = -1;

        public CustomListCellRenderer(){
        	super();
            setOpaque(true);
        }

        /**
         * Returns the severity color rather than the value set by the superclass, so selected rows
         * keep their severity colors instead of the selection colors.
         */
        public Color getForeground(){
            return fg;
        }

        public Color getBackground(){
        	return bg;
        }
        
        /**
         * Always opaque so the severity background is painted.
         */
        public boolean isOpaque() {
            return true;
        }
        
        /**
         * Relies on idx from the latest getListCellRendererComponent call. The combo display (-1)
         * and the first row get no line; later rows get a 1-pixel top line.
         */
        public Border getBorder() {
            if (idx == -1 || idx == 0)
                return BorderFactory.createMatteBorder(0, 0, 0, 0, Color.black);
            else
                return BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black);
        }

        public Component getListCellRendererComponent( JList list, Object value,
                int index, boolean isSelected,
                boolean cellHasFocus)
        {
            // Called first so the text and colors set below override what the superclass chose.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Every item in the list must be an MDisplayMessage.
            MDisplayMessage dm = (MDisplayMessage) value;
            idx = index;
            if (index == -1)
                // the combo box's own display area
                setText(dm.txt + " --more--");
            else
                setText(dm.txt);
            // colors by message severity
            switch (dm.severity) {
            // Severity 0 is green, 1 yellow, 2 and 3 red with white text; any other value is gray.
            case 0:
                fg = Color.black;
                bg = Color.green;
                break;
            case 1:
                fg = Color.black;
                bg = Color.yellow;
                break;
            case 2:
                fg = Color.white;
                bg = Color.red;
                break;
            case 3:
                fg = Color.white;
                bg = Color.red;
                break;
            default:
                fg = Color.black;
                bg = Color.lightGray;
                break;
            }
            return this;
        }
    }

    /**
     * Sets a status pane's text and color.  No changes are permitted to an
     * external panel.
	 * @param paneIndex Index of the status pane whose text is to be set.
	 *                   Indexes start at zero.
	 * @param sText      The new text for the target status pane.  Can't be
	 *                   <CODE>null</CODE>.
	 * @param fg         foreground color.
	 * @param bg 	     background color.
     */
    public synchronized
    void setPaneText (int paneIndex, String sText, Color fg, Color bg) {
        // A percent of 0 is passed to the slider.
        setPaneText (paneIndex, sText, fg, bg, 0);
    }

    /**
     * Paints an internal pane immediately.  Does nothing in presentation mode.
     * @param paneIndex Index of the status pane starting at zero.
     */
    public
    void repaintPane (int paneIndex) {
        JStatusPane    jsp;

        // In presentation mode nothing is drawn. Otherwise the label paints at once through its
        // own Graphics rather than through a scheduled repaint.
        if (Globals.getOptionValueBoolean("presentationMode")) {
            return;
        }
        if ((paneIndex < 0) || (paneIndex >= vPanes.size())) {
            return;  // invalid index
        }
        jsp = vPanes.elementAt (paneIndex);
        if (jsp.bInternal && jsp.component instanceof JFLabel3D) {        // a no op if called with external pane.
            ( (JFLabel3D) jsp.component).paint(jsp.component.getGraphics());
        }
    }

    /**
     * Sets a status pane's text and color.  No changes are permitted to an
     * external panel.
	 * @param paneIndex Index of the status pane whose text is to be set.
	 *                   Indexes start at zero.
	 * @param sText      The new text for the target status pane.  Can't be
	 *                   <CODE>null</CODE>.
	 * @param fg         foreground color.
	 * @param bg 	     background color.
	 * @param pct        the percent display
     */
    public synchronized
    void setPaneText (int paneIndex, String sText, Color fg, Color bg, int pct) {
        JStatusPane    jsp;

        // An invalid index falls through to the two-argument overload, which rejects it too, so
        // nothing changes.
        if ((paneIndex < 0) || (paneIndex >= vPanes.size())) {
            setPaneText (paneIndex, sText);
            return;  // invalid index
        }
        jsp = vPanes.elementAt (paneIndex);
	    // The label goes back first so the colors below land on it and not on the combo box.
	    if (paneIndex == 0 && compSave != null) {
		    super.remove(jsp.component);
		    jsp.component = compSave;
		    super.add(jsp.component, -1);
		    compSave = null;
	    }
        if (jsp.bInternal && jsp.component instanceof JFLabel3D) {
            ( (JFLabel3D) jsp.component).setForeground(fg);
            ( (JFLabel3D) jsp.component).setBaseColor(bg);
            ( (JFLabel3D) jsp.component).setTextColor(fg);
            ( (JFLabel3D) jsp.component).setSliderPct(pct);
		}
	    // The text goes last through the two-argument overload, which also repaints the pane.
	    setPaneText (paneIndex, sText);
    }

    /**
     * Sets the stretchable status pane.  Only one pane can be stretchable
     * at a time.
     * @param paneIndex   The index of the stretchable pane starting at zero
     *                    or -1 to indicate no stretch.
     */
    public 
    void setStretchedPane (int paneIndex) {
        // Accepts -1 up to the last index; any other value is ignored and the old stretch pane is
        // kept. No relayout is triggered.
        if ((paneIndex > -2) && (paneIndex < vPanes.size())) {
            stretchIdx = paneIndex;
        }
    }

    /**
     * Sets the status pane's text.
     * @param sText   The new text for the target status pane.  Can't be
     *                <CODE>null</CODE>.
     */
    public synchronized
    void setText (String sText) {
        // Always pane 0, so this also replaces a message combo box shown there.
        setPaneText (0, sText);
    }

    /**
     * Shows or hides a pane's image.
     * @param index   The index of the pane starting at zero.
     * @param show    Show the image.
     */
    public
    void showImage (int index, boolean show) {
        JStatusPane    jsp;

        // No index check; an index outside 0 to pane count minus 1 throws from elementAt.
        jsp = vPanes.elementAt (index);
        if (jsp.bInternal && jsp.component instanceof JFLabel3D)
            ((JFLabel3D)jsp.component).showImage(show);            
    }
    
}
