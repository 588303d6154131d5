package view;

import doc.AppxToolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The box is drawn entirely by a TitledBorder. Its text, font, foreground and alignment are all
 * title properties. Position and size are in character cells.
 */
public final class AppxBox extends JComponent 
	implements AppxControl, AppxControlCache, AppxAntiAliasControl
{
	private static final long serialVersionUID = -5353127655478939860L;

	/**
	 * Cell coordinates, not pixels. Null until setCellBounds runs.
	 */
	private Rectangle bounds;
	private Display parent;
	
	// Offset from position, from controlx, controly commands
	private Rectangle offset = new Rectangle(0, 0, 0, 0);
	
	private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();
	
	public boolean isAntiAlias() { return this.antiAlias.isAntiAlias(); }
	
	/** Used to limit how large the background of components can be. */
	public void setScroller(boolean b)
	{
		// The argument is ignored; the cell bounds are always passed to the parent.
		parent.setScroller(bounds);
	}

	/**
	 * Set the filtering hint.
	 *  @param antiAlias filtering hint
	 */
	public void setAntiAlias(boolean antiAlias)
	{
		this.antiAlias.setAntiAlias(antiAlias);
	}
	
	/**
	 * No scan button for this control.
	 *  @param add  ignored
	 */
	public void addScanButton(boolean add) {}

	/**
	 * Checks if the point is contained within the control
	 * @param x x location of cell
	 * @param y y location of cell
	 * @return true if specified cell is inside the control
	 */
	public boolean containsCell(int x, int y)
	{
		// Requires bounds to be set.
		if (bounds.contains(new Point (x,y)))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the text associated with the control
	 * @return the text associated with the control
	 */
	public String getAppxText()
	{
		return this.getText();
	}

	/**
	 * Returns the bounds of the control
	 * @return the bounds.
	 */
	public Rectangle getCellBounds()
	{
		return bounds;
	}
	
	/**
	 * Returns the control's font
	 * @return the font.
	 */
	public Font getFont()
	{
		// setBorder always wraps in a TitledBorder, so this cast holds. Null is returned only when
		// there is no border and no parent.
		TitledBorder b = (TitledBorder)this.getBorder();
		if (b != null)
		{
			if (b.getTitleFont() == null)
				return UIManager.getFont("TitledBorder.font");
			else
				return b.getTitleFont();
		}
		else if (parent != null)
			return parent.getView().footerFont;
		
		return null;
	}
	
	/**
	 * Returns the location of the control
	 * @return the location.
	 */
	public Point getLocation()
	{
		// Web look and scroller contents are shifted by a few pixels.
		if (AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y))	
			return new Point (bounds.x*CharView.charWidth-2 + this.offset.x, bounds.y*CharView.charHeight+3 + this.offset.y);
		else
			return new Point (bounds.x*CharView.charWidth + this.offset.x, bounds.y*CharView.charHeight + this.offset.y);	
	}
	
	/**
	 * Returns the offset pixel rectangle (optional display rectangle relative to the
	 * txGetPainted rectangle. (eg. does a move)).
	 *  @return the offset pixel rectangle
	 */
	public Rectangle getOffset() 
	{
		return this.offset;
	}

	/**
	 * Returns the preferred size of the control
	 * @return the preferred size.
	 */
	public Dimension getPreferredSize()
	{
		// For example, 10×3 cells with 8×16-pixel characters give 80×48. When shifted they give
		// 84×46, paired with the -2/+3 shift in getLocation. The offset size is added in both
		// cases.
		if (AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y))	
			return new Dimension(bounds.width*CharView.charWidth+4 + this.offset.width, bounds.height*CharView.charHeight-2 + this.offset.height);
		else
			return new Dimension(bounds.width*CharView.charWidth + this.offset.width, bounds.height*CharView.charHeight + this.offset.height);
	}
	
	/**
	 * Returns the text associated with the control
	 * @return the text associated with the control
	 */
	public String getText()
	{
		// Null until a text or border has been set.
		TitledBorder brdr = (TitledBorder)this.getBorder();
		
		if(brdr == null)
			return null;
		else
			return (brdr.getTitle());
	}
		
	/**
	 * Initialize the control
	 * @param disp parent Display Panel
	 * @param x location on screen, x coordinate of cell
	 * @param y location on screen, y coordinate of cell
	 * @param width number of cells for width of control
	 * @param height number of cells for height of control
	 * @param tabTerm false.
	 */
	public void initControl(Display disp, int x, int y, int width, int height, boolean tabTerm )
	{
		parent = disp;

		// Stays transparent until a non-null background is given.
		this.setOpaque( false );

	    this.setCellBounds(x, y, width, height);
		
	    this.setAntiAlias(false);
	}
	
	/** APPX only. Is it touched? */
	public boolean isTouched()
	{
		return false;
	}
	
	/**
	 * Default Constructor
	 * @param disp parent Display Panel
	 * @param x location on screen, x coordinate of cell
	 * @param y location on screen, y coordinate of cell
	 * @param width number of cells for width of control
	 * @param height number of cells for height of control
	 */
	public AppxBox(Display disp, int x, int y, int width, int height)
	{
		// The chained constructors install the mouse listeners before the parent and bounds are
		// set.
		this(disp);
	    this.setCellBounds(x, y, width, height);
	}
	
	/**
	 * Default Constructor
	 */
	public AppxBox(Display disp)
	{
		this();
		parent = disp;
	}
	
	/**
	 * Sets the text associated with the control
     * @param str
     */
	public void setAppxText(String str)
	{
		this.setText(str);        
	}

	public void setBackground(Color c)
	{
		super.setBackground(c);
		
		// A null background makes the box transparent; paintComponent fills only when opaque.
		this.setOpaque( c != null );
	}
	
    public void paint( Graphics g )
	{
    	// Hints wrap the whole paint, including the border and title.
    	this.antiAlias.adjustGraphics((Graphics2D)g);
    	
    	super.paint(g);
    	
    	this.antiAlias.restoreGraphics((Graphics2D)g);
	}
	
	public void paintComponent(Graphics g)
	{
		if ( this.isOpaque() )
		{
		
		    Border b = this.getBorder();
		    
		    // This does some communication between messy nested
		    // borders made using this class and the ones made using AppxBorder's.
		    
		    // But... this only does basic TitledBorders, any more complicated border
		    // will need to be added.
		    
		    int x1, y1, x2, y2;
		    
		    if ( b instanceof TitledBorder && 
		    	 ((TitledBorder) b).getTitle() != null &&
		    	 ((TitledBorder) b).getTitle().length() > 0 )
		    {
		    
		    	// The fill starts at half the border insets, so it sits behind the border line
		    	// rather than around the title. For example, left 4 and top 22 give x1 = 2 and y1
		    	// = 10. x2 and y2 are widths and heights for fillRect: a width of 100 with right
		    	// inset 4 gives 100 - 2 - 2 = 96.
		    	x1 = (b.getBorderInsets(this).left)/2;
		    	y1 = (int)(b.getBorderInsets(this).top/2.2);
		    	x2 = getPreferredSize().width - (b.getBorderInsets(this).right)/2 - x1;
		    	y2 = getPreferredSize().height - (b.getBorderInsets(this).bottom)/2 - y1;
				    	
		    	// An AppxBorder inside gets one more pixel of fill on each side.
		    	if ( ((TitledBorder) b).getBorder() instanceof AppxBorder )
		    	{
		    		x1--;
		    		y1--;
		    		x2+=2;
		    		y2+=2;
		    	}
		    
		    }
		    else
		    {
		    	x1 = 0;
		    	y1 = 0;
		    	x2 = getPreferredSize().width;
		    	y2 = getPreferredSize().height;
		    }
		    
		    if ( b instanceof TitledBorder && 
		    	 ((TitledBorder) b).getBorder() instanceof AppxBorder )
		    {
		    	AppxBorder ab = (AppxBorder)((TitledBorder)b).getBorder();
		    	
		    	// Gets origin plus size, as fillRect does below.
		    	ab.fillBackground(g, x1, y1, x2, y2, this.getBackground());
			}
			else
			{
			    g.setColor(this.getBackground());
			    g.fillRect(x1, y1,  x2, y2);
			}
		}
	}
	
	/*
     * Sets the border, force it to be a TitledBorder (but keep all the
     * functionality of the old border.)
     * 
     * This leaves things a little wonky, but lets other code go merrily along
     * it's way making floating point containers with titles.
     */
	public void setBorder(Border b)
	{
		// Every border is wrapped, so getBorder returns a TitledBorder or null, and the casts
		// elsewhere rely on that. A TitledBorder passed in is wrapped again, which is why
		// updateOptions unwraps first. The title and its settings are lost here.
		super.setBorder( new TitledBorder(b) );
	}
	
	/**
	 * Sets the bounds of the control
	 * @param x location of cell
	 * @param y location of cell
	 * @param width number of cells for the width
	 * @param height number of cells for the height
	 */
	public void setCellBounds(int x, int y, int width, int height)
	{
		// getCellBounds returns this same rectangle, so changes by a caller alter the box.
		bounds = new Rectangle(x, y, width, height);
	}
	
	/**
	 * Sets the cell location of the control using the parent display panel 
	 * as the frame of reference 
	 * @param x location of cell
	 * @param y location of cell
	 */
	public void setCellLocation(int x, int y)
	{
		if (bounds != null)
		{
			// Relative to the parent's cell origin; parent must be set.
			bounds.x = x + parent.getCellBounds().x;
			bounds.y = y + parent.getCellBounds().y;
		}
	}
	
    /**
     * Sets the cell size of the control
     * @param width number of cells for the width
     * @param height number of cells for the height
     */
    public void setCellSize (int width, int height)
    {
    	if (bounds != null)
    	{
    	    bounds.width = width;
    	    bounds.height = height;
    	}
    }	

	/**
	 * Sets the control's font
	 * @param f Font
	 */
	public void setFont(Font f)
	{
		TitledBorder b = (TitledBorder)this.getBorder();
		
		if (b != null)
		{
			b.setTitleFont(f);
		}
	}
	
	/**
	 * Calls the setFont method and sets the font size
	 * @param s size
	 */
	public void setFontSize(int s)
	{
	    Font f = this.getFont();
		// Uses 86% of the requested size, so 14 gives 12. Fails when getFont returns null, i.e.
		// with no border and no parent.
		this.setFont( new Font( f.getName(), f.getStyle(), (int) (s * .86) ) );
	}
	
	/**
	 * Sets the Foreground Color
	 * @param c Color
	 */
	public void setForeground(Color c)
	{
		TitledBorder b = (TitledBorder)this.getBorder();
		
		if (b != null)
			b.setTitleColor(c);
	}
	
    /**
     * Set the horizontal alignment of this control's "Title"
     *
     * @param alignment - the current alignment type
     * @see javax.swing.border.TitledBorder
     */
    public void setHorizontalAlignment(int align)
    {
		TitledBorder b = (TitledBorder)this.getBorder();
		
		if (b != null)
		{
			int justification;
			
		    switch (align)
			{
			case JLabel.CENTER:
			    justification = TitledBorder.CENTER;
			    break;
			case JLabel.RIGHT:
			    justification = TitledBorder.RIGHT;
			    break;
			case JLabel.LEFT:
			    justification = TitledBorder.LEFT;
			    break;
			default:
			    justification = TitledBorder.DEFAULT_JUSTIFICATION;
			    break;
			}
			b.setTitleJustification(justification);
		}
    }
    
	/**
	 * Sets the offset rectangle for this control.
	 * @param newValue  the new offset rectangle
	 */
	public void setOffset(Rectangle newValue)
	{
		this.offset = newValue;
		return;
	}

	/**
	 * Sets the opacity of the control
	 * @param boolean b
	 */
	public void setOpaque(boolean b)
	{
		super.setOpaque(b);
	}

	/**
     * Sets the text associated with the control
     * @param str
     */
    public void setText (String str)
    {
		TitledBorder brdr = (TitledBorder)this.getBorder();
		
		if (brdr == null)
		{
			// setBorder wraps this etched border in a TitledBorder, so the cast below holds.
			this.setBorder(BorderFactory.createEtchedBorder());
	        brdr = (TitledBorder)this.getBorder();
		}
			
		brdr.setTitle(str);
	}
	
	/** APPX only */
	public void setTouched(boolean newTouched)
	{
		return;
	}

	/**
	 * Sets the vertical alignment of this control's "Title"
	 * 
	 * @param alignment - the current alignment type
	 * @see javax.swing.border.TitledBorder
	 */
	public void setVerticalAlignment(int align)
	{
		TitledBorder b = (TitledBorder)this.getBorder();
		
		if (b != null)
		{
			int position;
			
			switch (align)
			{
			case JLabel.TOP:
			    position = TitledBorder.TOP;
			    break;
			case JLabel.BOTTOM:
			    position = TitledBorder.BOTTOM;
			    break;
			default:
			    position = TitledBorder.DEFAULT_POSITION;
			    break;
			}
			b.setTitlePosition(position);
		}
	}
	
	/**
	 * Set the vertical position of the text relative to the border. 
	 * Possible values: 
	 * 		javax.swing.SwingConstants.TOP
	 * 		javax.swing.SwingConstants.CENTER
	 * 		javax.swing.SwingConstants.BOTTOM
	 *      
	 * @param align
	 */
	public void setVerticalTextPosition(int align)
	{
		TitledBorder b = (TitledBorder)this.getBorder();
		
		if (b != null)
		{
			// Combines with the current position, so call setVerticalAlignment first. TOP turns
			// BOTTOM into ABOVE_BOTTOM and anything else into ABOVE_TOP. A second call with TOP
			// then gives ABOVE_TOP, because BOTTOM is gone.
			int position = b.getTitlePosition();
			
			switch (align)
			{
			case JLabel.TOP:
			    if (position == TitledBorder.BOTTOM)
					position = TitledBorder.ABOVE_BOTTOM;
				else
					position = TitledBorder.ABOVE_TOP;
			    break;
			case JLabel.BOTTOM:
				if (position == TitledBorder.BOTTOM)
				{
					position = TitledBorder.BELOW_BOTTOM;
				}
				else
				{
					position = TitledBorder.BELOW_TOP;
				}
			    break;
			case JLabel.CENTER:
			// CENTER keeps the current position.
			default:
			    break;
			}
			
			b.setTitlePosition(position);
		}
	}
    
    /** 
     * Check this componant for any option changes
     */
    public void updateOptions(AppxControlCache options)
    {
        // The options must be an AppxBox, or the cast throws.
        AppxBox op = (AppxBox)options;
        this.setToolTipText(op.getToolTipText());
        this.setBackground(op.getBackground());
		Border ob = op.getBorder();
		// Unwrapped so the border is not wrapped twice.
		this.setBorder(ob instanceof TitledBorder ? ((TitledBorder)ob).getBorder() : ob);
		// Text, foreground and font must follow setBorder, which replaces the title border and
		// drops them.
		this.setText(op.getText());
		this.setForeground(op.getForeground());
		this.setFont(op.getFont());
		this.setOffset(op.getOffset());
		// Opacity comes after setBackground, which sets it from the color.
		this.setOpaque(op.isOpaque());
		this.setMovable(op.isMovable());
    }



	public AppxBox()
	{
		this.setBackground( null );
		
		this.setOpaque( false );
		
		// Mouse events go to CharView.view_2 rather than being handled by the box.
		this.addMouseListener( new MouseAdapter()
		{
			public void mousePressed(MouseEvent e){ CharView.view_2.mousePressed(e); }
			public void mouseReleased(MouseEvent e){ CharView.view_2.mouseReleased(e); }
			
		});
		
		this.addMouseMotionListener( CharView.view_2 );

	}
		
	public void setMargin(Insets insets)
	{
		AppxControlUtils.setMargin(this, insets);	
	}
	
	/**
	 * The box never takes keyboard focus.
	 */
	public boolean isFocusable()
	{
		return false;
	}
	
	/**
	 * Requires parent to be set.
	 */
	public void paintImmediately(int x, int y, int w, int h)
	{
		// Skip painting while the screen is locked
		if (!parent.isScreenLocked())
			super.paintImmediately(x, y, w, h);	    
	}


	private boolean movable = false;
	
	/**
	 * Returns the movable.
	 * @return the movable
	 */
	public boolean isMovable() {
		return movable;
	}
	
	/**
	 * Sets the movable.
	 * @param movable the movable to set
	 */
	public void setMovable(boolean movable) {
		this.movable = movable;
	}
	
	/** 
	 * Sets the x, y offset for the control from its drawing location.
	 */
	public void setOffsetLocation(int x, int y)
	{
		// setOffset stores the rectangle it is given. This also changes it for anyone else holding
		// it, such as the box it was copied from in updateOptions.
		this.offset.x = x;
		this.offset.y = y;
	}

	/** Not used by this control. */
	public void setDisabledForeground(Color c) {}
	/** Not used by this control. */
	public void setFileChooserMode(int mode) {}

}
