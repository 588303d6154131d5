/*
 * Draws one straight line as a transparent Swing component placed on a character grid. The cell
 * rectangle from setCellBounds, scaled by CharView.charWidth and charHeight and shifted by a pixel
 * offset, fixes the location and size; a negative cell width or height makes the line run back
 * from the far side. Weight, dash pattern and pattern offset are stored as raw settings and turned
 * into pixels against a unit base when read, with weight and pattern cached until their setter
 * clears them. The weight also sets equal insets on every side so the stroke fits inside the
 * component. initControl must run before getBegPoint or getEndPoint, which read the parent
 * Display's insets.
 */
package view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class AppxLine extends JComponent implements AppxControl, AppxControlCache
{
	private static final long serialVersionUID = 8009300950938386489L;
	private static final boolean DEBUG_BOUNDS = false;
	private Display parent;
	
	/**
	 * Resets every style setting to its default: a weight of -1 means 32% of the unit base, and an
	 * end cap of -1 falls through getEndcap to round. It then registers the shared CharView.view_2
	 * listeners.
	 */
	public void initControl(Display disp, int x, int y, int width, int height, boolean ucs)
	{
		this.parent = disp;
		setOpaque(false);
		setCellBounds(x, y, width, height);
		setOffset(0, 0, 0, 0);
		setUnitBase(null);
		setLineWeight(-1);
		setStrokePattern(null);
		setStrokePatternOffset(0);
		setEndcapType(-1);
		addMouseListener(CharView.view_2);
		addMouseMotionListener(CharView.view_2);
	}
	
	/**
	 * Copies the raw style settings from another AppxLine, so cached weight and pattern values are
	 * worked out again on the next read. Cell bounds are not copied. Passing any other
	 * AppxControlCache throws ClassCastException.
	 */
	public void updateOptions(AppxControlCache options)
	{
		AppxLine op = (AppxLine)options;
		setOpaque(op.isOpaque());
		setToolTipText(op.getToolTipText());
		setOffset(op.getOffset());
		setMovable(op.isMovable());
		setLineColor(op.getLineColor());
		setUnitBase(op.getUnitBaseString());
		setLineWeight(op.getLineWeightPercent());
		setStrokePattern(op.getStrokePatternPercent());
		setStrokePatternOffset(op.getStrokePatternOffsetPercent());
		setEndcapType(op.getEndcapType());
	}
	
	/**
	 * AppxControl operations that have no meaning for a line do nothing; getBorder returns null
	 * and isFocusable returns false.
	 */
	public void setText(String s) {}

	public void setAppxText(String txt) {}
	public String getAppxText() { return null; }

	public void setTouched(boolean t) {}
	public boolean isTouched() { return false; }
	public void setBorder(Border border) {}
	public Border getBorder() { return null; }
	public boolean isFocusable() { return false; }
	public void setFontSize(int i) {}
	public void setMargin(Insets i) {}
	public void setCellSize(int i1, int i2) {}
	public void addScanButton(boolean add) {}

	/**
	 * Reused by getBegPoint and getEndPoint, so a returned Point is overwritten by the next call.
	 */
	private Point lineBeg = new Point(0, 0);
	private Point lineEnd = new Point(0, 0);

	// Hit test: the point must lie within 5 pixels of the line, checked along both axes
	public boolean contains(Point p)
	{
		Point beg = getBegPoint();
		Point end = getEndPoint();
		// Works in parent coordinates, as returned by getBegPoint and getEndPoint, and widens the
		// line's bounding box by half the insets on each side.
		if (p.x >= Math.min(beg.x, end.x)-getInsets().left/2 && p.x <= Math.max(beg.x, end.x)+getInsets().right/2 &&
		    p.y >= Math.min(beg.y, end.y)-getInsets().top/2 && p.y <= Math.max(beg.y, end.y)+getInsets().bottom/2)
		{
			// Solves y from x. Example: beg (0,0), end (100,50), p (40,22) gives slope 0.5, b 0
			// and newY 20; the box 35..45 by 15..25 holds p. For a vertical line the float
			// division gives infinity and this test cannot match.
			float slope = (float)(end.y - beg.y) / (end.x - beg.x);
			float b = beg.y - (slope * beg.x);
			int newY = (int)(slope * p.x + b);
			int newX = p.x;
			Rectangle newRect = new Rectangle(newX-5, newY-5, 10, 10);
			if (newRect.contains(p))
				return true;
			// Solves x from y, which covers steep and vertical lines that the first test misses.
			slope = (float)(end.x - beg.x) / (end.y - beg.y);
			b = beg.x - (slope * beg.y);
			float nx = (slope * p.y + b);
			newY = p.y;
			newX = (int)nx;
			newRect = new Rectangle(newX-5, newY-5, 10, 10);
			if (newRect.contains(p))
				return true;
		}
		return false;
	}
	
	/**
	 * Shifts the component-local begin point by the cell-based getLocation and by the parent's
	 * insets to get parent coordinates.
	 */
	public Point getBegPoint()
	{
		Point loc = getLocation();
		computeLinePoints(lineBeg, null);
		lineBeg.x += loc.x + parent.getInsets().left;
		lineBeg.y += loc.y + parent.getInsets().top;
		return lineBeg;
	}

	public Point getEndPoint()
	{
		Point loc = getLocation();
		computeLinePoints(null, lineEnd);
		lineEnd.x += loc.x + parent.getInsets().left;
		lineEnd.y += loc.y + parent.getInsets().top;
		return lineEnd;
	}
	
	public void paintImmediately(int x, int y, int w, int h)
	{
		if (!(parent.isScreenLocked()))
			super.paintImmediately(x, y, w, h);
	}
	
	/**
	 * Either argument may be null to skip it. A positive cell width runs left inset to right edge,
	 * and a zero or negative width swaps the ends. Example: width 1, offset.width -20, insets 3
	 * gives a preferred width of 26, so beg.x is 23 and end.x is 3.
	 */
	public void computeLinePoints(Point beg, Point end) 
	{
		Insets insets = getInsets();
		Dimension dim = getPreferredSize();
		if (beg != null)
		{
			beg.x = ((bounds.width > 0) ? ((bounds.width == 1 && (offset.width < 0)) ? insets.left - offset.width:insets.left) : dim.width - insets.right);
			beg.y = ((bounds.height > 0) ? ((bounds.height == 1 && (offset.height < 0)) ? insets.top - offset.height:insets.top) : dim.height - insets.bottom);
		}
		if (end != null)
		{
			end.x = ((bounds.width > 0) ? ((bounds.width == 1 && (offset.width < 0)) ? insets.left:dim.width - insets.right) : insets.left);
			end.y = ((bounds.height > 0) ? ((bounds.height == 1 && (offset.height < 0)) ? insets.top:dim.height - insets.bottom) : insets.top);
		}
	}
	
	/**
	 * Uses fresh Points so that the shared lineBeg and lineEnd are left untouched.
	 */
	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;

		Point beg = new Point(0, 0);
		Point end = new Point(0, 0);
		computeLinePoints(beg, end);
		
		Line2D ln = new Line2D.Float(beg.x, beg.y, end.x, end.y);
		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, 
												RenderingHints.VALUE_ANTIALIAS_ON);
		rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		BasicStroke bs;
		if (getStrokePattern() == null)
			bs = new BasicStroke(getLineWeight(),
							   getEndcap(),
							   BasicStroke.JOIN_BEVEL);
		else
			bs = new BasicStroke(getLineWeight(),
							   getEndcap(),
							   BasicStroke.JOIN_BEVEL,
							   10f,
							   getStrokePattern(),
							   getStrokePatternOffset());
						     
		g2.setRenderingHints(rh);
		g2.setStroke(bs);
		g2.setColor(getLineColor());
		g2.draw(ln);
	}
	
	/**
	 * bounds is in character cells and may have a negative width or height; offset is in pixels;
	 * point is scratch space for containsCell.
	 */
	private Rectangle bounds = new Rectangle(0,0,0, 0);
	private Rectangle offset = new Rectangle(0, 0, 0, 0);
	private Point point = new Point(0, 0);

	/**
	 * Returns the live field itself, so changes to it move the line; getOffset does the same.
	 */
	public Rectangle getCellBounds()
		{ return bounds; }

	public Rectangle getOffset()
		{ return offset; }

	public void setCellBounds(int x, int y, int w, int h)
	{
		bounds.x = x;
		bounds.y = y;
		bounds.width = w;
		bounds.height = h;
	}
	
	public void setOffset(int x, int y, int w, int h)
	{
		offset.x = x;
		offset.y = y;
		offset.width = w;
		offset.height = h;
	}
	
	/**
	 * Copies the four values, so later changes to rect have no effect.
	 */
	public void setOffset(Rectangle rect)
		{ setOffset(rect.x, rect.y, rect.width, rect.height); }
	
	public void setOffsetLocation(int x, int y)
	{
		offset.x = x;
		offset.y = y;
	}

	/**
	 * Rectangle.contains is false whenever the width or height is zero or negative.
	 */
	public boolean containsCell(int x, int y)
	{
		point.x = x;
		point.y = y;
		if (bounds.contains(point))
			return true;
		else
			return false;
	}

	public Point getLocation()
	{
		Insets insets = getInsets();
		// For a negative width the span starts at the far cell. Example: x 10, width -3 gives 8,
		// covering cells 8 to 10.
		int x = (bounds.width > 0) ? bounds.x:bounds.x + bounds.width + 1;
		int y = (bounds.height > 0) ? bounds.y:bounds.y + bounds.height + 1;
		int ox = (bounds.width > 0) ? ((bounds.width == 1 && (offset.width < 0)) ? offset.x + offset.width:offset.x):offset.x - offset.width;
		int oy = (bounds.height > 0) ? ((bounds.height == 1 && (offset.height < 0)) ? offset.y + offset.height:offset.y):offset.y - offset.height;
		// Subtracting the insets puts the stroke's end points on the cell position, not the
		// component's corner.
		return new Point((x*CharView.charWidth) + ox - insets.left, (y*CharView.charHeight) + oy - insets.top);
	}
	
	public Dimension getPreferredSize()
	{
		Insets insets = getInsets();
		int ow = (bounds.width == 1 && (offset.width < 0)) ? offset.width * -1:offset.width;
		int oh = (bounds.height == 1 && (offset.height < 0)) ? offset.height * -1:offset.height;
		// One cell is subtracted because the line runs between cell origins. Example: width 5,
		// charWidth 8, no offset, insets 4 gives 40 + 8 - 8 = 40 pixels.
		return new Dimension(
				(Math.abs(bounds.width)*CharView.charWidth) + ow + insets.left + insets.right -
					 CharView.charWidth,
				(Math.abs(bounds.height)*CharView.charHeight) + oh + insets.top + insets.bottom -
					CharView.charHeight);
	}
	
	public Insets getInsets()
	{
		// Each side is the truncated weight plus one; a new Insets is built on every call.
		return new Insets(getLineWeightWhole() + 1, getLineWeightWhole() + 1,
						  getLineWeightWhole() + 1, getLineWeightWhole() + 1);
	}
	
	private boolean movable = false;
	public boolean isMovable() { return movable; }
	public void setMovable(boolean b) { movable = b; }

	private int unitBase = -1;
	private String unitBaseStr = null;
	public void setUnitBase(String s)
		{ unitBaseStr = s; unitBase = -1; }
	private String getUnitBaseString() { return unitBaseStr; }
	/**
	 * A null or empty setting gives charHeight without caching. Otherwise "w" or "h" picks a
	 * character dimension, any other text is parsed as an integer, and a parse failure throws
	 * NumberFormatException. A negative number is parsed again on every call and yields 1.
	 */
	private int getUnitBase()
	{
		if (unitBaseStr == null || unitBaseStr.length() == 0)
			return CharView.charHeight;
		if (unitBase < 0)
		{
			if (unitBaseStr.equalsIgnoreCase("w"))
				unitBase = CharView.charWidth;
			else if (unitBaseStr.equalsIgnoreCase("h"))
				unitBase = CharView.charHeight;
			else
			{
				unitBase = Integer.parseInt(unitBaseStr);
			}
		}
		return (unitBase < 0) ? 1:unitBase;
	}

	private float lineWeight = -1;
	private int lineWeightPct = -1;
	public void setLineWeight(int i)
		{ lineWeightPct = i; lineWeight = -1; }
	private int getLineWeightPercent()
		{ return lineWeightPct; }
	private int getLineWeightWhole()
		{ return (int)getLineWeight(); }
	/**
	 * The two halves split the whole weight, with the larger half second; for example 5 splits
	 * into 2 and 3.
	 */
	private int getLineWeightHalfOne()
		{ return getLineWeightWhole()/2; }
	private int getLineWeightHalfTwo()
		{ return getLineWeightWhole() - getLineWeightHalfOne(); }
	/**
	 * A negative percent gives 32% of the base, worked out again on each call. Example: 10% of 16
	 * is 1.6, truncated to 1 for insets and patterns. Any result under 1 is raised to 1.
	 */
	private float getLineWeight()
	{
		if (lineWeightPct < 0)
			lineWeight = 0.32f * getUnitBase();
		if (lineWeight < 0)
			lineWeight = (lineWeightPct/100f) * getUnitBase();
		if (lineWeight < 1)
			lineWeight = 1;
		return lineWeight;
	}

	private float[] pattern = null;
	private String patternStr = null;
	public void setStrokePattern(String s)
		{ patternStr = s; pattern = null; }
	private String getStrokePatternPercent()
		{ return patternStr; }
	private float[] getStrokePattern()
	{
		if (patternStr == null || patternStr.length() == 0)
			return null;
		if (pattern == null)
		{
			// Each comma-separated entry is a multiple of the whole weight. Example: "3,1" at
			// weight 2 gives dashes of 6 and 2 pixels.
			String[] values = patternStr.split(",");
			pattern = new float[values.length];
			for (int i = 0;i < values.length;i++)
				pattern[i] = Float.parseFloat(values[i]) * getLineWeightWhole();
		}
		return pattern;
	}

	private int patternOffsetPct = 0;
	public void setStrokePatternOffset(int i)
		{ patternOffsetPct = i; }
	private int getStrokePatternOffsetPercent()
		{ return patternOffsetPct; }
	/**
	 * Multiplies the stored value by the whole weight, for example 2 at weight 3 gives 6 pixels.
	 */
	private float getStrokePatternOffset()
		{ return patternOffsetPct * getLineWeightWhole(); }
		
	private int endcapType = BasicStroke.CAP_ROUND;
	public void setEndcapType(int cap)
		{ endcapType = cap; }
	private int getEndcapType()
		{ return endcapType; }
	private int getEndcap()
	{
		// Maps 0, 1 and 2 to butt, round and square caps; any other value, including the -1
		// default, gives round.
		switch(endcapType)
		{
			case 0:
				return BasicStroke.CAP_BUTT;
			case 1:
				return BasicStroke.CAP_ROUND;
			case 2:
				return BasicStroke.CAP_SQUARE;
		}
		return BasicStroke.CAP_ROUND;
	}
	
	private Color lineColor = Color.black;
	public void setLineColor(Color c)
		{ lineColor = c; }
	private Color getLineColor()
		{ return lineColor; }
}
