/*
 * Wraps a Swing scrollbar as a screen control placed by character cells. Bars created with a
 * Display use that parent, their orientation and the offset rectangle for placement. Bars created
 * from a bare rectangle are placed at the right edge of their cells, like AppxScrollNav. The text
 * interface reads and writes the value as a number string. A user change marks the bar touched and
 * updates the status line. Once the drag ends, it queues one ActionEvent carrying actionCommand to
 * the parent's view.
 */
package view;

import doc.Globals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * The class is its own AdjustmentListener, so value changes come back to adjustmentValueChanged.
 */
public class AppxScrollbar extends JScrollBar implements AppxControl, AppxControlItem, AdjustmentListener {
	private static final long serialVersionUID = 7050746743571225617L;
	public static final String what_str =
		"@(#)Appx $Header: /src/cvs/joe/view/AppxScrollbar.java,v 1.1.2.9 2013/10/30 01:16:13 devuser Exp $";

	private Display parent;
    private Rectangle bounds;
    private boolean active;
    private String actionCommand;
    private boolean spaceSaverMode;
    private boolean touched = false;
    private Rectangle offset = new Rectangle(0, 0, 0, 0);

    public Rectangle getCellBounds(){
        return bounds;
    }

    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
    }
    
    public void setFontSize(int size) {
    }
    
    /** returns the pixel location of the component
     * @return a Point object with the pixel location.
     */
    public Point getLocation() {
        // Used without a Display: right-aligned inside the cell rectangle and one pixel down, and
        // offset is ignored.
        if (parent==null) {
        	return new Point(bounds.x*CharView.charWidth + (bounds.width*CharView.charWidth
        			- super.getPreferredSize().width)+3, bounds.y*CharView.charHeight+1);
        } else {
        	// A horizontal bar sits on the bottom edge of its cell rows. A vertical bar sits at
        	// the right edge, 8 pixels further right. For example, with charWidth 8, x 10, width 2
        	// and a 15-pixel bar, that gives 80 + (16 - 15) + 8 = 89, plus offset.x.
        	if (getOrientation() == JScrollBar.HORIZONTAL)
        		return new Point(bounds.x*CharView.charWidth + offset.x,
        				bounds.y*CharView.charHeight+(bounds.height*CharView.charHeight
             			- super.getPreferredSize().height)+offset.y);            
        	else
        		return new Point(bounds.x*CharView.charWidth + (bounds.width*CharView.charWidth
             			- super.getPreferredSize().width)+8 + offset.x,
             			bounds.y*CharView.charHeight + offset.y);            
        }
    }

    /** returns the preferred size, in pixels, of the component
     * @return a Dimension object with the id's preferred size, in pixels, not cell size.
     */
    public Dimension getPreferredSize(){
        if (parent==null) {
            // Height spans the cell rows plus one pixel.
            return new Dimension(super.getPreferredSize().width, (bounds.height * CharView.charHeight) - 1 + 2);
        }
        // The long side comes from the cell count plus the matching offset extent; the short side
        // keeps the look-and-feel thickness.
        if (getOrientation() == JScrollBar.HORIZONTAL)
        	return new Dimension(bounds.width * CharView.charWidth + offset.width, super.getPreferredSize().height);            
        else
        	return new Dimension(super.getPreferredSize().width, bounds.height * CharView.charHeight + offset.height);            
    }
    
    /** AppxScrollbar constructor
     * @param len
     */
    public AppxScrollbar(Display disp, int len){
    	super();
        parent = disp;
        // parent is already assigned, so setCellBounds uses disp's insets instead of getParent().
        // The bar starts len cells long and one row high.
        setCellBounds(0,0,len,1);
        addAdjustmentListener(this); 
        setUnitIncrement(1);
   }

    public AppxScrollbar(Display disp, int x, int y, int width, int height){
        // The provisional bounds from the chained constructor are replaced here with the real cell
        // rectangle.
        this(disp, width);
        setCellBounds(x,y,width,height);
   }

    public AppxScrollbar(int x, int y, int w, int h){
        super(JScrollBar.VERTICAL);
        // The initial value is 3, the visible amount 4 and the range 0 to 10.
        setValues(3,4,0,10);
        bounds = new Rectangle(x, y, w, h);
        active = false;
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
        // Prefers the Display given at construction. Without one, the bar must already sit inside
        // a Display.
        Display parent = (this.parent==null) ? ((Display)(this.getParent())):this.parent;
        bounds = new Rectangle(x, y, width, height);
        setBounds(getLocation().x+parent.getInsets().left, 
        			getLocation().y+parent.getInsets().top,
        			getPreferredSize().width, getPreferredSize().height);
    }

    public void setSpaceSaverMode(boolean mode) {
	    spaceSaverMode = mode;
    }

    public AppxScrollbar(){
        this(0,0,0,0);
    }
    
    public boolean isFocusable() { return false; }

    public int getTabable() {return 0;}

    /**
     * Changes only the stored cell size. Pixel bounds stay as they are until setCellBounds runs
     * again.
     */
    public void setCellSize(int width, int height){
        if(bounds != null){
            bounds.width = width;
            bounds.height = height;
        }
    }

    public void setMaximum(int maximum) {
        super.setMaximum(maximum);
    }

    public void setMinimum(int minimum) {
        super.setMinimum(minimum);
    }

    // process majorTickSpacing (set_visible)
    public void setMajorTickSpacing(int size) {
        // The visible amount (thumb size) stands in for major tick spacing.
        setVisibleAmount(size);
    }

    // process minorTickSpacing (set_increment)
    public void setMinorTickSpacing(int size) {
        // The block increment (page step) stands in for minor tick spacing.
        setBlockIncrement(size);
    }

    public void setTabable(int pos) {}

    public void setTabable(boolean tabable) {}

    @Override
    public void addScanButton(boolean add) {}

    @Override
    public boolean containsCell(int x, int y) {
        if (bounds.contains(new Point(x,y))) return true;
        return false;
    }

    @Override
    public String getAppxText(){
        return getText();
    }

    @Override
    public Rectangle getOffset(){
        return offset;
    }

    @Override
    public boolean isTouched(){
        return touched;
    }

    @Override
    public void setAppxText(String txt){
        setText(txt);
    }

    @Override
    public void setOffset(Rectangle r){
        offset = r;
    }

    @Override
    public void setTouched(boolean t){
        touched = t;
    }

    @Override
    public void setMargin(java.awt.Insets insets) {
        AppxControlUtils.setMargin(this, insets);
    }

    @Override
    public boolean isMovable() {return false;}

    @Override
    public void setMovable(boolean b) {};

    @Override
    public void setOffsetLocation(int x, int y) {
        // Mutates the rectangle in place. After setOffset, that is the caller's own object, so the
        // caller sees the change too.
        offset.x = x;
        offset.y = y;
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public String getAppxValueAdjustedCommand() {
    	return getActionCommand();
    }

    public void setActionCommand(String cmd) {
        actionCommand = cmd;
    }

    public void setAppxValueAdjustedCommand(String cmd) {
    	setActionCommand(cmd);
    }

    public String getText(){
    	// Any value gives a plain integer string; 0 gives "0".
    	return ""+getValue();
    }

    /**
     * Set while setText calls setValue, so that the resulting adjustment event is not handled as a
     * user change.
     */
    boolean setTextCalled = false;
    public void setText(String str){
    	setTextCalled = true;
    	int vl;
    	// null or "" sets 0. Other text is parsed as a float and truncated toward zero, so "7.9"
    	// gives 7 and "-2.5" gives -2. setValue then clamps it to the current range.
    	if (str == null || str.length()==0) {
    		setValue(0);
    	} else {
    		Float fl = new Float(str);
    		vl = fl.intValue();
    		setValue(vl);
    	}
    	setTextCalled = false;

    }

    public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
    	if (setTextCalled) return;
    	if (parent.isScreenLocked()) return;
    	setTouched(true);
    	// While the thumb is being dragged, only the live value is shown and no event is queued.
    	if (getValueIsAdjusting()) {
    		parent.getView().setStatusText(""+getValue());
    	} else {
    		parent.getView().setStatusText("new value = "+getValue());
    		if (actionCommand !=null) {
    			// Removed before queuing, so later adjustments no longer reach this listener.
    			removeAdjustmentListener(this);
    			java.awt.event.ActionEvent e =
    				new java.awt.event.ActionEvent(
    						this,
    						java.awt.event.ActionEvent.ACTION_PERFORMED,
    						getActionCommand(),
    						0);
    			parent.getView().bufferAppxEvent(e);
    		}
    	}
    }

	private Color pushedBg;
	
	/**
	 * Only the first push saves the original colour. Further pushes before popBgColor leave the
	 * colour as it is.
	 */
	public void pushBgColor(Color c) {
		if (pushedBg == null) {
			pushedBg = super.getBackground();
			super.setBackground(c);
		}
	}
	public void popBgColor() { 
		if (pushedBg != null) super.setBackground(pushedBg);
		pushedBg = null; 	
	}

}
