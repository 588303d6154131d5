/*
 * A label placed on a Display's character-cell grid. Its pixel location and size are the cell
 * bounds multiplied by CharView's character size, plus an extra pixel offset. Style can be copied
 * from another label through updateOptions. A movable label forwards mouse events to
 * CharView.view_2 through shared listeners. Painting is skipped while the parent screen is locked,
 * and an oval 3D border keeps the fill state apart from Swing opacity.
 */
package view;

import doc.AppxToolkit;
import doc.Globals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class AppxLabel extends JLabel implements AppxControl, AppxControlCache, AppxScaledResource, AppxAntiAliasControl {

	private static final long serialVersionUID = 1011117147069001950L;

	/**
	 * Measured in character cells, not pixels.
	 */
	private Rectangle bounds; // x and y location in grid

	/**
	 * Pixel adjustments added to the location and size computed from the cells.
	 */
	private Rectangle offset;

	private Display parent;

	/**
	 * Whether the UI fill is painted. It can differ from Swing opacity once an oval border has
	 * turned opacity off.
	 */
	private boolean contentAreaFilled = false;

	private int tilingMode;

	private int imageScale = -1;

	/**
	 * Type 1 bases image scaling on the font's metrics; any other value uses the preferred height.
	 */
	private int scaleType = 1;

	/**
	 * Guards against registering the shared listeners more than once.
	 */
	private int mouseListenerCount = 0;

	private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();

	@Override
	public boolean isAntiAlias() {
		return antiAlias.isAntiAlias();
	}

	@Override
	public void setAntiAlias(boolean b) {
		antiAlias.setAntiAlias(b);
	}


	private static class AppxLabelMouseListener extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			CharView.view_2.mousePressed(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			CharView.view_2.mouseReleased(e);
		}

	}

	/**
	 * One static instance is shared by every movable label.
	 */
	private static AppxLabelMouseListener alml = new AppxLabelMouseListener();

	@Override
	public void addScanButton(boolean add) {
	}

	@Override
	public boolean containsCell(int x, int y) {
		// Rectangle containment is half-open: bounds (5,2,10,1) contain cell (14,2) but not
		// (15,2).
		if (bounds.contains(new Point(x,y))) {
			return true;
		}
		return false;
	}

	@Override
	public String getAppxText() {
		return getText();
	}

	@Override
	public Rectangle getCellBounds() {
		return bounds;
	}

	@Override
	public Point getLocation() {
		// In web look, or inside a scroller, the position shifts 2 pixels left and 3 down. For
		// example, cell x 10 with charWidth 8 gives 78 instead of 80.
		if (AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y)) {
			return new Point( (bounds.x * CharView.charWidth) - 2 + offset.x
						, (bounds.y * CharView.charHeight) + 3 + offset.y
					);
		}
		return new Point( (bounds.x * CharView.charWidth) + offset.x
				        , (bounds.y * CharView.charHeight) + offset.y
				        );
	}

	@Override
	public Rectangle getOffset() {
		return offset;
	}

	@Override
	public Dimension getPreferredSize() {

		if (AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y)) {
			// In the same case the width grows by 4 and the height shrinks by 2. For example, 10x1
			// cells of 8x16 give 84x14.
			int w = (bounds.width * CharView.charWidth) + 4 + offset.width;
			int h = (bounds.height * CharView.charHeight) - 2 + offset.height;
			return new Dimension(w,h);
		}
		else {
			// An image editor with editorForceSize never shrinks below the Swing preferred size;
			// each dimension takes the larger of the two.
			if (parent.isImageEditor() && Globals.getOptionValueBoolean("editorForceSize")) {
				Dimension prefSize = super.getPreferredSize();
				Dimension appxSize = new Dimension( bounds.width * CharView.charWidth  + offset.width
				                                  , bounds.height * CharView.charHeight  + offset.height
				                                  );
				Dimension realSize = new Dimension( Math.max(prefSize.width, appxSize.width)
				                                  , Math.max(prefSize.height, appxSize.height)
				                                  );
				return realSize;
			}
			else {
				return new Dimension(bounds.width * CharView.charWidth  + offset.width, bounds.height * CharView.charHeight  + offset.height);
			}
		}
	}

	public int getTilingMode() {
		return tilingMode;
	}

	@Override
	public void initControl(Display disp, int x, int y, int width, int height, boolean ucs) {
		parent = disp;
		setCellBounds(x,y,width,height);
		offset = new Rectangle(0,0,0,0);
		tilingMode = 0;
		imageScale = -1;
		scaleType = 1;
		// Turning movable off removes any listeners left over from earlier use.
		setAntiAlias(false);
		setMovable(false);
	}

	public boolean isResizable() {
		return true;
	}

	@Override
	public boolean isTouched() {
		return false;
	}

	public AppxLabel(Display disp) {
		// The Display constructor creates the offset, which setOffset(int,int,int,int) needs. The
		// no-arg constructor leaves it null until initControl.
		this();
		parent = disp;
		offset = new Rectangle(0,0,0,0);
		setFocusable(false);
	}

	@Override
	public void setAppxText(String str) {
		setText(str);
	}

	@Override
	public void setCellBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x,y,width,height);
	}

	public void setCellLocation(int x, int y) {
		if (bounds != null) {
			// Coordinates are relative to the parent's cell origin. Nothing happens until bounds
			// exist.
			bounds.x = x + parent.getCellBounds().x;
			bounds.y = y + parent.getCellBounds().y;
		}
	}

	public void setCellSize(int width, int height) {
		if (bounds != null) {
			bounds.width = width;
			bounds.height = height;
		}

	}

	@Override
	public void setDisabledIcon(Icon icon) {
		// The disabled icon replaces the normal icon.
		setIcon(icon);
	}

	@Override
	public void setEnabled(boolean b) {
	}

	/**
	 * Replace the current font with one of the same name and style
	 * but with the given point size.
	 * @param s The new font size.
	 *
	 */
	public void setFontSize(int s) {
		Font f = getFont();
		setFont(new Font(f.getName(),f.getStyle(),s));
	}

	public void setOffset(int x, int y, int width, int height) {
		// The existing offset rectangle is changed in place, so it must already exist.
		offset.x = x;
		offset.y = y;
		offset.width = width;
		offset.height = height;

	}

	@Override
	public void setOffset(Rectangle rect) {
		if (rect == null) {
			// A null rectangle resets the offset to zero.
			setOffset(0,0,0,0);
		}
		else {
			setOffset(rect.x,rect.y,rect.width,rect.height);
		}
	}

	public void setResizable(boolean b) {
	}

	public void setTilingMode(int tileMode) {
		tilingMode = tileMode;
	}

	@Override
	public void setTouched(boolean newTouched) {
	}

	public void setWallpaperImage(Image i) {
		setIcon(new ImageIcon(i));
	}


	@Override
	public void updateOptions(AppxControlCache options) {
		// The argument must be an AppxLabel, or the cast fails.
		AppxLabel op = (AppxLabel) options;
		setOpaque(op.isOpaque());
		setToolTipText(op.getToolTipText());
		setBackground(op.getBackground());
		setForeground(op.getForeground());
		setFont(op.getFont());
		// setDisabledIcon sets the icon, so the setIcon call after it decides the final icon.
		setDisabledIcon(op.getDisabledIcon());
		setIcon(op.getIcon());
		setText(op.getText());
		// The border is set after opacity, because an oval border reads the opacity that was just
		// copied.
		setBorder(op.getBorder());
		setEnabled(op.isEnabled());
		setHorizontalAlignment(op.getHorizontalAlignment());
		setVerticalAlignment(op.getVerticalAlignment());
		setHorizontalTextPosition(op.getHorizontalTextPosition());
		setVerticalTextPosition(op.getVerticalTextPosition());
		setOffset(op.getOffset());
		setMovable(op.isMovable());
	}

	public void updateOptions(AppxControl options) {
		AppxLabel op = (AppxLabel) options;
		setOpaque(op.isOpaque());
		setToolTipText(op.getToolTipText());
		setBackground(op.getBackground());
		setForeground(op.getForeground());
		setFont(op.getFont());
		setDisabledIcon(op.getDisabledIcon());
		setIcon(op.getIcon());
		setText(op.getText());
		setBorder(op.getBorder());
		setEnabled(op.isEnabled());
		setHorizontalAlignment(op.getHorizontalAlignment());
		setVerticalAlignment(op.getVerticalAlignment());
		setHorizontalTextPosition(op.getHorizontalTextPosition());
		setVerticalTextPosition(op.getVerticalTextPosition());
		setOffset(op.getOffset());
		// Unlike the cache overload, this one also copies image scale and scale type.
		setImageScale(op.getImageScale());
		setScaleType(op.getScaleType());
		setMovable(op.isMovable());
	}

	public AppxLabel() {
		super();
	}

	@Override
	public int getImageScale() {
		return imageScale;
	}

	@Override
	public int getScaleBaseHeight() {
		if (getScaleType() == 1) {
			FontMetrics fm = getFontMetrics(this.getFont());
			if (fm != null) {
				// With no font metrics, the character height is used instead.
				return fm.getAscent() - fm.getDescent();
			}
			else {
				return CharView.charHeight;
			}
		}
		return getPreferredSize().height;
	}

	@Override
	public int getScaleType() {
		return scaleType;
	}

	@Override
	public void setScaleType(int type) {
		scaleType = type;
	}

	@Override
	public void setImageScale(int scale) {
		imageScale = scale;
	}

	@Override
	public void setMargin(Insets insets) {
		AppxControlUtils.setMargin(this, insets);
	}
	@Override
	public boolean isFocusable() {
		return false;
	}

	@Override
	public void paintImmediately(int x, int y, int w, int h) {
		// While the parent screen is locked, immediate repaints are dropped.
		if (!parent.isScreenLocked()) {
			super.paintImmediately(x, y, w, h);
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		antiAlias.adjustGraphics((Graphics2D) g);
		// Uses the saved fill flag rather than isOpaque, which an oval border forces to false.
		AppxControlUtils.paintUiComponent(this, g, contentAreaFilled);
		super.paintComponent(g);
		antiAlias.restoreGraphics((Graphics2D) g);
	}

	@Override
	public void setBorder(Border b) {
		super.setBorder(b);
		// Saves the current opacity as the fill flag, then clears Swing opacity through super so
		// the flag is not overwritten.
		if (b instanceof AppxOval3DBorder) {
			contentAreaFilled = isOpaque();
			super.setOpaque(false);
		}
	}

	public void setContentAreaFilled(boolean filled) {
		if (isOpaque() != filled) {
			// Changes only Swing opacity, leaving the fill flag as it was.
			super.setOpaque(filled);
		}
	}

	@Override
	public void setOpaque(boolean b) {
		super.setOpaque(b);
		contentAreaFilled = b;
	}

	private boolean movable = false;

	@Override
	public boolean isMovable() {
		return movable;
	}

	@Override
	public void setMovable(boolean b) {
		// Listeners are attached only when moving from not movable to movable, and removed on the
		// reverse change.
		if (b && !movable) {
			if (mouseListenerCount == 0) {
				addMouseListener(alml);
				addMouseMotionListener(CharView.view_2);
				mouseListenerCount++;
			}
		}
		else if (!b && movable) {
			if (mouseListenerCount > 0) {
				removeMouseListener(alml);
				removeMouseMotionListener(CharView.view_2);
				mouseListenerCount--;
			}
		}
		movable = b;
	}

	@Override
	public void setOffsetLocation(int x, int y) {
		offset.x = x;
		offset.y = y;
	}

	public void setActionCommand2(String s) {
	}

	public void setActionCommand(String action) {
	}



	public void setDisabledBackground(Color c) {
	}

	public void setDisabledForeground(Color c) {
	}
}
