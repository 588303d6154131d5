package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.UIManager;

public class AppxRtfArea extends javax.swing.JScrollPane implements AppxControl, AppxControlItem, java.awt.event.FocusListener {
	private static final long serialVersionUID = -865905726632016602L;
	Rectangle bounds;
    Display parent;
    int maxSize;
    javax.swing.JEditorPane text;
    private boolean touched;
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public void actionPerformed(java.awt.event.ActionEvent evt) {}

    public void addScanButton(boolean add) {
    }

    public boolean containsCell(int x, int y) {
        if (bounds.contains(new Point(x,y))) return true;
        return false;
    }

    public void focusGained(java.awt.event.FocusEvent e) {
    	AppxControlUtils.focusGained(parent);
	}

	public void focusLost(java.awt.event.FocusEvent e) {
	}

	/** getAppxText
     */
    public String getAppxText(){
        return getText();
    }

    public Rectangle getCellBounds() {
        return bounds;
    }

    /** returns the pixel location of the component
     * @return a Point object with the pixel location.
     */
    public Point getLocation() {
        return new Point(bounds.x*CharView.charWidth, bounds.y*CharView.charHeight);
    }

    public Rectangle getOffset(){
        return offset;
    }

    /** returns the preferred size, in pixels, of the component
     * @return a Dimension object with the id's preferred size, in pixels, not cell size.
     */
    public Dimension getPreferredSize(){
        return new Dimension(bounds.width*CharView.charWidth+5, bounds.height*CharView.charHeight);
    }

    public int getTabable() {
    	return appxControlItemObj.getTabable(parent);
    }

    public String getText(){
    	if (text==null) return null;
        // Newlines come back as the pilcrow U+00B6 and setText turns pilcrows back into newlines,
        // so "a\nb" reads as "a¶b" and round-trips unchanged.
        return text.getText().replace('\n', '\u00b6');
    }

    public boolean isFocusable() { return false; }

    public boolean isTouched(){
        return touched;
    }

    public void keyPressed(java.awt.event.KeyEvent evt) {
    }

    public void keyReleased(java.awt.event.KeyEvent evt) {
    }

    public void keyTyped(java.awt.event.KeyEvent evt) {
    }

    /** constructor
     * @param disp the parent Display
     * @param x the x position of the cell in cell coordinates
     * @param y the y position of the cell in cell coordinates
     * @param maxLen the maximum number of characters to accept for input
     */
    public AppxRtfArea(Display disp, int x, int y, int maxLen, int wrapSize){
        // The rows/cols arguments are (wrapSize, maxLen), so maxLen 40 and wrapSize 5 give maxSize
        // 200 and cell bounds 40 wide by 5 high.
        this(disp, wrapSize, maxLen);
        setCellBounds(x,y, maxLen, wrapSize);
    }

    /**
     * This constructor leaves bounds null; setCellBounds must run before containsCell, getLocation
     * or getPreferredSize is called.
     */
    public AppxRtfArea(Display disp, int rows, int cols){
        setTouched(false);
        // Shares the common nullOffset instance; setOffsetLocation copies it before writing so the
        // shared rectangle is never changed.
        offset = AppxControlUtils.nullOffset;
        text = new javax.swing.JEditorPane( "text/rtf", "");
        text.setEditable(false);
        setViewportView(text);
        setViewportBorder(null);
        setBorder(UIManager.getBorder("TextField.border"));
        parent = disp;
        maxSize = rows * cols;
        addMouseListener(new MouseAdapter() {
		    public void mousePressed(MouseEvent e) {
		    	CharView.view_2.mousePressed(e);
		    }
        });
        addMouseMotionListener(CharView.view_2);
    }

    /**  requestFocus
     */
    public void requestFocus(){
    }

    public void setAppxText(String txt){
        setText(txt);
        // Puts the caret at the start so the view shows the top of the new content.
        text.setCaretPosition(0);
    }
    
	public void setBackground(java.awt.Color c) {
		// text is null until the constructor assigns it, so earlier calls fall through to the
		// scroll pane.
		if (text!=null) text.setBackground(c);
		else super.setBackground(c);
	}

    /** setCellBounds
     * @param x the x position of the component in cell coordinates
     * @param y the y position of the component in cell coordinates
     * @param width the width of the component in cell coordinates
     * @param height the height of the component in cell coordinates
     */
    public void setCellBounds(int x, int y, int width, int height){
        bounds = new Rectangle(x, y, width, height);
    }

    public void setFont(Font font) {
	}


	public void setForeground(java.awt.Color c) {
		if (text!=null) text.setForeground(c);
		else super.setForeground(c);
	}

    /** setMaxLen
     * defines the maximum number of characters to accept for input
     * @param maxLen .max no of characters to accept for input
     */
    public void setMaxLen(int maxLen){
        maxSize = maxLen;
    }

	public void setOffset(Rectangle r) {
        offset = r;
    }

    public void setTabable(int pos) {
    	appxControlItemObj.setTabable(pos);
    }

    public void setTabable(boolean tabable) {
    	appxControlItemObj.setTabable(tabable);
    }

    /** setText
     * @param str the text, or a URL of the page, to show in the area
     */
    public void setText(String str){
    	// A null string leaves the current content unchanged.
    	if (str!=null) {
    		// Any "://" after the first character makes the string a page address; a load failure
    		// is only logged and the old content stays.
    		if (str.indexOf("://")>0) {
    			try {
    				text.setPage(str);
    			} catch (Exception ex) {
    				System.err.println("RTF Exception = "+ex);
    			}
    			return;
    		};
    		text.setText(str.replace('\u00b6','\n'));
    	}
    }

    public void setTouched(boolean newTouched){
        // AppxControlUtils is told only when the state actually changes.
        if (touched != newTouched) {
        	AppxControlUtils.setTouched(newTouched);
        }
        touched = newTouched;
    }

    public void updateOptions(AppxControl addCtrl) {        
        // addCtrl must be an AppxRtfArea, or the cast throws ClassCastException.
        AppxRtfArea instance = (AppxRtfArea)addCtrl;
        setToolTipText(instance.getToolTipText());
        setBackground(instance.text.getBackground());
        setForeground(instance.text.getForeground());
        setFont(instance.getFont());
        setText(instance.getText());
        setBorder(instance.getBorder());
        setEnabled(instance.isEnabled());
    }

	public void setMargin(java.awt.Insets insets) {
		AppxControlUtils.setMargin(this, insets);
	}
	
	public void paintImmediately(int X, int Y, int W, int H) {
		// While the parent screen is locked, immediate repaints are skipped.
		if (parent.isScreenLocked()) return;
		super.paintImmediately(X,Y,W,H);
	}

	private boolean movable = false;
	public boolean isMovable() {return movable;}
	public void setMovable(boolean b) {movable = b;};

	public void setOffsetLocation(int x, int y) {
		if (offset == AppxControlUtils.nullOffset)
			offset = new Rectangle(offset);
		offset.x = x;
		offset.y = y;
	}
	
	private Color pushedBg;
	
	public void pushBgColor(Color c) {
		// Only the first push saves a color; later pushes are ignored until popBgColor restores
		// it. This acts on the scroll pane, not on the editor pane that setBackground targets.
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
