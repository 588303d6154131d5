/*
 * Builds a narrow vertical column of scroll navigation buttons for a cell-based screen. A top grid
 * holds first/previous/down and a bottom grid holds up/next/last, and a search button fills the
 * centre. Each button sends its numeric option code as its action command to CharView.view_2.
 * Position and size come from the cell rectangle in bounds, right-aligned inside it, so bounds
 * must be set before either is asked for. setCellBounds also needs the panel to be inside a
 * Display already, because it casts getParent() to read its insets.
 */
package view;

import doc.AppxResource;
import doc.Document;
import doc.Globals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/** AppxScrollNav contains navigation buttons for jScrollBar
 */
public class AppxScrollNav extends JPanel{
	private static final long serialVersionUID = 73967256171218123L;
	public static final String what_str =
		"@(#)Appx $Header: /src/cvs/joe/view/Attic/AppxScrollNav.java,v 1.1.2.8 2007/12/11 19:31:31 devuser Exp $";

	private Rectangle bounds;
    private boolean active;
    private boolean spaceSaverMode;

    public Rectangle getCellBounds(){
        return bounds;
    }
    
    /** returns the pixel location of the component
     * @return a Point object with the pixel location.
     */
    public Point getLocation(){
        // The panel is pushed to the right edge of its cell area. For example, with charWidth 8,
        // bounds.x 10, bounds.width 2 and a panel 20 pixels wide, x = 80 + (16 - 20) + 3 = 79.
        return new Point(
        		bounds.x*CharView.charWidth + (bounds.width*CharView.charWidth
        				- super.getPreferredSize().width)+3, bounds.y*CharView.charHeight+1);
    }

    /** returns the preferred size, in pixels, of the component
     * @return a Dimension object with the id's preferred size, in pixels, not cell size.
     */
    public Dimension getPreferredSize(){
        // Height spans the cell rows plus one pixel; width is whatever the button layout needs.
        return new Dimension(super.getPreferredSize().width, (bounds.height * CharView.charHeight) - 1 + 2);
    }
    
    /** AppxScrollNav constructor
     */
    public AppxScrollNav(int x, int y, int w, int h){
        this();
        // The no-arg constructor leaves bounds unset, so this is where the cell rectangle first
        // appears.
        bounds = new Rectangle(x, y, w, h);
        active = false;
    }

    /**
     * lockSize fixes a 16x16 square; otherwise only the width is fixed at 16 and the height
     * follows the button's normal preferred height.
     */
    private JButton genButton(Icon img, int action, boolean lockSize) {
    	// Copied into a final local so the anonymous subclass can read it.
    	final boolean lock = lockSize;
		JButton btn = new javax.swing.JButton(img){
			private static final long serialVersionUID = -79635865757945709L;
			private boolean lockSz = lock;
        	public Dimension getPreferredSize() {
        		int sizeFactor = 16;
        		if (lockSz)
        			return new Dimension(sizeFactor, sizeFactor);
        		else 
        			return new Dimension(sizeFactor, super.getPreferredSize().height);
        	}
    	};
        // The option code goes out as a decimal string, which the shared listener reads back from
        // getActionCommand.
        btn.setActionCommand(""+action);
	    btn.addActionListener(CharView.view_2);
	    btn.setIconTextGap(0);
	    btn.setMargin(Globals.zeroInsets);
	    return btn;
	    
    }
    
    public AppxScrollNav(){
    	JPanel topPanel = new JPanel();
    	topPanel.setLayout(new GridLayout(3, 1));
    	topPanel.add(genButton(AppxResource.Gfx.SCROLL_FIRST_ICON.icon(), Document.OPT_SCROLL_FIRST, true));
    	
        topPanel.add(genButton(AppxResource.Gfx.SCROLL_PREV_ICON.icon(), Document.OPT_SCROLL_PREV, true));
        
        topPanel.add(genButton(AppxResource.Gfx.SCROLL_DOWN_ICON.icon(), Document.OPT_SCROLL_DOWN, true));

    	JPanel botPanel = new JPanel();
    	botPanel.setLayout(new GridLayout(3, 1));

        botPanel.add(genButton(AppxResource.Gfx.SCROLL_UP_ICON.icon(), Document.OPT_SCROLL_UP, true));

        botPanel.add(genButton(AppxResource.Gfx.SCROLL_NEXT_ICON.icon(), Document.OPT_SCROLL_NXT, true));
        	
        botPanel.add(genButton(AppxResource.Gfx.SCROLL_LAST_ICON.icon(), Document.OPT_SCROLL_LAST, true));
        
    	setLayout(new BorderLayout());
    	add(topPanel, BorderLayout.NORTH);
    	add(botPanel, BorderLayout.SOUTH);
    	// Placed in CENTER, this button takes whatever height is left between the two fixed grids.
    	add(genButton(AppxResource.Gfx.SEARCH_ICON.icon(), 21003, false), BorderLayout.CENTER);
    }

    
    /** isActive
     */
    public boolean isActive(){
        return active;
    }
    
    public boolean isManagingFocus() {
        return true;
    }

    public boolean isSpaceSaverMode() {
        // The stored flag is ignored while the dockingScrollbar option is off.
        if (!Globals.getOptionValueBoolean("dockingScrollbar")) {
            return false;
        }
    	return spaceSaverMode;
    }

    public void setActive(boolean act){
        active = act;
    }

    /** setCellBounds
     */
    public void setCellBounds(int x, int y, int width, int height){
        // Throws ClassCastException unless the panel's container is a Display.
        Display parent = ((Display)(this.getParent()));
        bounds = new Rectangle(x, y, width, height);
        // Offsets by the parent's insets so that cell (0,0) lines up with the parent's content
        // area.
        setBounds(getLocation().x+parent.getInsets().left,
        		getLocation().y+parent.getInsets().top,
        		getPreferredSize().width, getPreferredSize().height);
    }

    public void setSpaceSaverMode(boolean mode) {
	    spaceSaverMode = mode;
    }
    
    public boolean isFocusable() { return false; }
}
