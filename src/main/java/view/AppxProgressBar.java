package view;

import doc.AppxToolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;

/**
 * This provides a progress bar which fits an AppxControl. Its text is the
 * integer value of the bar.
 */
public class AppxProgressBar extends JProgressBar implements AppxControl,AppxControlItem,FocusListener,KeyListener
{
  private static final long serialVersionUID = -273995604410013596L;
  Rectangle bounds;
  Display parent;

  /**
   * Have we been touched by the user or the AppxText. This is to mimimize
   * change events.
   */
  private boolean touched = false;

  
  /** this is the offset from the upper left corner. Default to 0. */
  private Rectangle offset = new Rectangle(0, 0, 0, 0);

  private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();
  
  
  public void addScanButton( boolean scan )
  {
    
  }
  
  /**
   * This method should be in the control interface.
   *
   * @param x
   * @param y
   * @return boolean - true if the cell is contained by the bar area.
   */
  public boolean containsCell(int x, int y)
  {
    if (bounds.contains(new Point(x, y)))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * This method is automatically called when the progress bar has focus.
   *
   * @param evt
   *          focus event
   */
  public void focusGained(FocusEvent evt)
  {
    parent.getView().currentComponent = this;
  	
    if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
    {
    	setBorder(BorderFactory.createLineBorder(Color.black));
		this.repaint();
    }
	
    // Unlike AppxPassword, the cursor always goes to the bar's first cell unless the screen is
    // locked.
    if (!parent.isScreenLocked())
        parent.getView().putCursor(this.getCellBounds().x, this.getCellBounds().y);
  }

  /**
   * This method is automatically called when the progress bar loses focus.
   *
   * @param evt
   *          focus event
   */
  public void focusLost(FocusEvent evt)
  {
    parent.getView().currentComponent = null;
    
    if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
    {
	    setBorder(BorderFactory.createLineBorder(Color.lightGray));
		this.repaint();
    }
  }

  /**
   * This method is used to get the text of the progress bar.
   *
   * @return String - the value as text
   */
  public String getAppxText()
  {
    return getText();
  }

  /**
   * This retrieves the bounds of the progress bar.
   *
   * @return Rectangle - the bounds in character cells
   */
  public Rectangle getCellBounds()
  {
    return bounds;
  }

  /**
   * This gets the pixel location of the progress bar.
   *
   * @return Point - the pixel coordinates
   */
  public java.awt.Point getLocation()
  {
	  // In the web look or inside a scroller the box shifts 2 px left and 3 px down from the cell
	  // position.
	  if (AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
			return new Point(bounds.x * CharView.charWidth - 2 + offset.x,
					bounds.y * CharView.charHeight + 3 + offset.y);
        else
            return new Point(bounds.x * CharView.charWidth + offset.x,
                    bounds.y * CharView.charHeight + offset.y);
  }

  /**
   * This allows for defining an offset rectangle.
   *
   * @return Rectangle
   */
  public Rectangle getOffset()
  {
    return offset;
  }

  /**
   * This gets the preferred size for laying out the progress bar.
   *
   * @return Dimension - the progress bar preferred size
   */
  public java.awt.Dimension getPreferredSize()
  {
	// In the web look or scroller case a 10 by 1 bar with 8 by 16 cells is 84 by 14; otherwise 85
	// by 16.
	if (AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
		return new Dimension(bounds.width * CharView.charWidth + 4
			+ offset.width, bounds.height * CharView.charHeight - 2
			+ offset.height);
    else
        return new Dimension(bounds.width * CharView.charWidth + 5 + offset.width,
                bounds.height * CharView.charHeight + 0 + offset.height);
  }

  public int getTabable() { return appxControlItemObj.getTabable(parent); }
  
  /**
   * This obtains the integer value of the object as text.
   */
  public String getText()
  {
    // The text is always the current integer value, never the bar's display string.
    return this.getValue()+"";
  }

  public boolean isFocusable() 
  { 
    return appxControlItemObj.isFocusable( isEnabled() ? super.isFocusable() : false );
  }
  
  public boolean isManagingFocus() { return false; }
  
  public boolean isTouched() { return touched; }
  
  /**
   * This method is used to process an input key.
   *
   * @param evt
   *          key event
   */
  public void keyPressed(KeyEvent evt)
  {
    AppxControlUtils.keyPressed( evt, parent);
  }

  /**
   * This calls the parent key release method.
   *
   * @param evt
   *          key event
   */
  public void keyReleased(KeyEvent evt)
  {
    AppxControlUtils.keyReleased( evt, parent);
  }

  /**
   * This calls the parent key type method.
   *
   * @param evt
   *          key event
   */
  public void keyTyped(KeyEvent evt)
  {
    AppxControlUtils.keyTyped( evt, parent);
  }

  /**
   * This allows for directly setting up the bounds of the object and having
   * a reference to the parent.
   *
   * @param disp
   *          display
   * @param i
   *          integer x (col) value
   * @param j
   *          integer y (row) value
   * @param h
   *          integer width value
   * @param v
   *          integer height value
   */
  public AppxProgressBar(Display disp, int i, int j, int h, int v)
  {
    // The delegated constructor sets one-row bounds at 0, 0, which are replaced here.
    this(disp,h);
    setCellBounds(i,j,h,v);
  }
  
  public AppxProgressBar(Display disp, int len)
  {
    parent = disp;
    // Without explicit bounds the bar is one row high and len cells wide, at column 0, row 0.
    setCellBounds(0,0,len,1);
    addFocusListener(this);
    addKeyListener(this);
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        CharView.view.mousePressed(e);
      }
    });
    addMouseMotionListener(CharView.view);
  }

  
  /**
   * This method is used to set the value from text.
   *
   * @param str
   *          new text
   */
  public void setAppxText(String str)
  {
    setText(str);
  }

  /**
   * This method is used to set up the bounds for the progress bar.
   *
   * @param x
   * @param y
   * @param h
   * @param v
   */
  public void setCellBounds(int x, int y, int h, int v)
  {
    bounds = new Rectangle(x, y, h, v);
  }

  /**
   * This sets the location of the progress bar in character cells, relative
   * to the parent.
   *
   * @param x
   *          new delta x value
   * @param y
   *          new delta y value
   */
  public void setCellLocation(int x, int y)
  {
    if (bounds != null)
    {
      // Coordinates are relative to the parent's cell bounds: with the parent at column 5, row 2,
      // a call with 3, 1 puts the bar at column 8, row 3.
      bounds.x = x + parent.getCellBounds().x;
      bounds.y = y + parent.getCellBounds().y;
    }
  }

  /**
   * This sets the size of the progress bar in character cells.
   *
   * @param w
   *          new width value
   * @param h
   *          new height value
   */
  public void setCellSize(int w, int h)
  {
    if (bounds != null)
    {
      bounds.width = w;
      bounds.height = h;
    }
  }

  
  public void setFontSize(int s) {
  }

  /**
   * This allows for an offset box to modify the position of the bar.
   *
   * @param rect new offset
   */
  public void setOffset(Rectangle rect)
  {
    // The rectangle is kept, not copied, so setOffsetLocation also changes the caller's rectangle.
    // The offset must not be null, since getLocation and getPreferredSize read it.
    offset = rect;
  }

  /**
   * @param tabable The tabable to set.
   */
  public void setTabable(int tabable) { appxControlItemObj.setTabable(tabable); }
  
  public void setTabable(boolean tabable) { appxControlItemObj.setTabable(tabable); }
  
  public void setText(String newText)
  {
    // The text is parsed as a float and truncated toward zero, so "42.9" gives 42 and "-1.5" gives
    // -1. Null or empty gives 0, and non-numeric text throws NumberFormatException. setValue then
    // clamps to the bar's range, 0 to 100 by default, so "150" shows 100.
    if (newText!=null && newText.length() != 0)
        setValue(new Float(newText).intValue());
    else
        setValue(0);
  }
  
  /**
   * This method is used to set the touched information.
   *
   * @param newTouched
   *          - has the progress bar been touched
   */
  public void setTouched(boolean newTouched)
  {
    // AppxControlUtils is told only when the flag actually flips.
    if( touched != newTouched ) AppxControlUtils.setTouched( newTouched );
    touched = newTouched;
  }

  public void setMargin(Insets insets) { AppxControlUtils.setMargin( this, insets ); }
  
  public void paintImmediately(int x , int y,int w, int h ) {
	    // Painting is skipped while the screen is locked.
	    if ( !parent.isScreenLocked() )
	      super.paintImmediately(x,y,w,h);
	  }
  
  private boolean movable = false;
	
	/* (non-Javadoc)
	 * @see view.AppxControl#isMovable()
	 */
	
	public boolean isMovable() {	    
		return movable; 
		 }

	/* (non-Javadoc)
	 * @see view.AppxControl#setMovable(boolean)
	 */
	
	public void setMovable(boolean b) { 	    
		movable = b; 
		}

	/* (non-Javadoc)
	 * @see view.AppxControl#setOffsetLocation(int, int)
	 */
	
	public void setOffsetLocation(int x, int y) {
		
		offset.x = x;
		offset.y = y;
	}
	
	
	  private Color pushedBg;

	  /* (non-Javadoc)
	   * @see view.AppxControl#pushBgColor(Color)
	   */
	  
	  public void pushBgColor(Color c) {

	    // Only the first push saves and changes the color; a pop restores and clears it, and
	    // without a push it does nothing.
	    if (pushedBg == null) {
	      pushedBg = super.getBackground();
	      super.setBackground( c );
	    }

	  }
	  
	  /* (non-Javadoc)
	   * @see view.AppxControl#popBgColor()
	   */
	  
	  public void popBgColor() {

	    if (pushedBg != null) {
	      super.setBackground( pushedBg );
	    }
	    pushedBg = null;

	  }

}
