package view;

import doc.AppxToolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AppxSlider extends JSlider implements AppxControl,
		AppxControlItem, FocusListener, KeyListener, ChangeListener {
	private static final long serialVersionUID = 3470835427813675916L;
	Rectangle bounds; // x, y, w & h in char width & height
	Display parent;
	private boolean touched = false;
	private String actionCommand;
	private Rectangle offset = new Rectangle(0, 0, 0, 0);
	private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

	/**
	 * Font size has no effect on a slider.
	 */
	public void setFontSize(int fontSize) {

	}

	public void addScanButton(boolean ctl) {
	}

	/**
	 * Does this AppxControl include grid cell(s) of given location on Character
	 * View screen?
	 * 
	 * @param x
	 *            column of location on screen
	 * @param y
	 *            row of location on screen
	 * @return true if AppxControl contains (x,y) grid location
	 */
	public boolean containsCell(int x, int y) {
		// Right and bottom edges are exclusive. Bounds (4,2,3,1) hold cells 4 to 6 of row 2 only.
		if (bounds.contains(new Point(x, y))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent evt) {
		AppxControlUtils.focusGained(parent);
		parent.getView().currentComponent = this;
		// The focus border is drawn only for an enabled slider whose top-left cell lies in the
		// scroller.
		if (parent.scrollerContains(bounds.x, bounds.y) && this.isEnabled()) {
			setBorder(BorderFactory.createLineBorder(Color.black));
			repaint();
		}
		// The cursor is moved to the top-left cell only while the screen is unlocked.
		if (!parent.isScreenLocked()) {
			parent.getView().putCursor(this.getCellBounds().x,
					this.getCellBounds().y);
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent evt) {
		parent.getView().currentComponent = null;
		if (parent.scrollerContains(bounds.x, bounds.y) && this.isEnabled()) {
			setBorder(BorderFactory.createLineBorder(Color.lightGray));
			repaint();
		}

	}

	/**
	 * Gets the command sent when the value has been adjusted.
	 * 
	 * @return action command, or null if none.
	 */
	public String getActionCommand() {
		return actionCommand;
	}

	/**
	 * Gets text of this AppxControl.
	 * 
	 * @return text of this AppxControl.
	 */
	public String getAppxText() {
		return this.getText();
	}

	/**
	 * Get Character View grid cell or cells occupied by this AppxControl.
	 * 
	 * @return grid cell(s) occupied by this AppxControl. If AppxControl
	 *         occupies more than one cell (i.e. it's got a width & height each
	 *         greater than 1), this is the top left cell.
	 */
	public Rectangle getCellBounds() {
		// This returns the live rectangle, so changing it moves or resizes the slider's cells.
		return bounds;
	}

	/**
	 * Gets this AppxControl's location in pixels.
	 * 
	 * @return this AppxControl's location in pixels.
	 */
	public Point getLocation() {
		// Inside a scroller or in the web look the slider is nudged left 2 and down 3 pixels. For
		// example, with bounds.x 10 and charWidth 8 the x is 78 plus offset.x.
		if (AppxToolkit.isWebLook()
				|| parent.scrollerContains(bounds.x, bounds.y))
			return (new Point((bounds.x * CharView.charWidth) - 2 + offset.x,
					(bounds.y * CharView.charHeight) + 3 + offset.y));
		else
			return (new Point(bounds.x * CharView.charWidth + offset.x,
					bounds.y * CharView.charHeight + offset.y));
	}

	public Rectangle getOffset() {
		return this.offset;
	}

	/**
	 * Gets this AppxControl's preferred size in pixels.
	 * 
	 * @return this AppxControl's preferred size in pixels.
	 */
	public Dimension getPreferredSize() {
		// Width gets 4 extra pixels in a scroller or the web look, otherwise 5 in either
		// orientation. Height is the cell rows alone plus offset.height.
		if (AppxToolkit.isWebLook()
				|| parent.scrollerContains(bounds.x, bounds.y))
			return (new Dimension((bounds.width * CharView.charWidth) + 4
					+ offset.width, (bounds.height * CharView.charHeight)
					+ offset.height));
		else if (this.getOrientation() == SwingConstants.VERTICAL)
			return (new Dimension((bounds.width * CharView.charWidth) + 5
					+ offset.width, (bounds.height * CharView.charHeight)
					+ offset.height));
		else
			return (new Dimension((bounds.width * CharView.charWidth) + 5
					+ offset.width, (bounds.height * CharView.charHeight)
					+ offset.height));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see AppxControlItem#getTabable()
	 */
	public int getTabable() {
		return appxControlItemObj.getTabable(parent);
	}

	/**
	 * Gets text of this AppxControl.
	 * 
	 * @return text of this AppxControl.
	 */
	public String getText() {
		// The value is a plain integer string, which setText reads back unchanged.
		return "" + this.getValue();
	}

	/**
	 * Gets the command sent when the value has been adjusted.
	 * 
	 * @return action command, or null if none.
	 */
	public String getAppxValueAdjustedCommand() {
		return getActionCommand();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.awt.Component#isFocusable()
	 */
	public boolean isFocusable() {
		// A disabled slider is never focusable. Otherwise appxControlItemObj decides from the
		// Swing setting.
		return appxControlItemObj.isFocusable(this.isEnabled() ? super
				.isFocusable() : false);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.awt.Container#isManagingFocus()
	 */
	public boolean isManagingFocus() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see AppxControl#isTouched()
	 */
	public boolean isTouched() {
		return touched;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent evt) {
		AppxControlUtils.keyPressed(evt, parent);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent evt) {
		AppxControlUtils.keyReleased(evt, parent);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent evt) {
		AppxControlUtils.keyTyped(evt, parent);
	}

	/**
	 * Constructs a slider and sets bounds.
	 * 
	 * @param disp
	 *            Display screen where this AppxControl lives.
	 * @param x
	 *            grid x location of upper left of this AppxControl.
	 * @param y
	 *            grid y location of upper left of this AppxControl.
	 * @param width
	 *            grid width of this AppxControl.
	 * @param height
	 *            grid height of this AppxControl.
	 */
	public AppxSlider(Display disp, int x, int y, int width, int height) {
		this(disp, width);
		setCellBounds(x, y, width, height);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.swing.JSlider#setMaximum(int)
	 */
	public void setMaximum(int i) {
		super.setMaximum(i);
	}

	/**
	 * Constructs a slider without setting bounds and adds listeners. Bounds may
	 * be set later by caller.
	 * 
	 * @param disp
	 *            Display screen where this AppxControl lives.
	 * @param len
	 *            grid len of this AppxSlider.
	 */
	public AppxSlider(Display disp, int len) {
		parent = disp;
		// The default is one row of len cells at (0,0), until the caller sets real cell bounds.
		this.setCellBounds(0, 0, len, 1);
		this.addFocusListener(this);
		this.addKeyListener(this);
		this.addChangeListener(this);
		// Mouse presses and motion go to CharView.view_2 as well as the slider.
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				CharView.view_2.mousePressed(e);
			}
		});
		this.addMouseMotionListener(CharView.view_2);
	}

	/**
	 * Sets the command sent when the value has been adjusted.
	 * 
	 * @param cmd
	 *            action command.
	 */
	public void setActionCommand(String cmd) {
		actionCommand = cmd;
	}

	public void setAppxText(String str) {
		this.setText(str);
	}

	/**
	 * Sets bounds of this AppxControl, which is used to determine grid space(s)
	 * occupied by this AppxControl.
	 * 
	 * @param x
	 *            "upper left" column of this AppxSlider
	 * @param y
	 *            "upper left" row of this AppxSlider
	 * @param width
	 *            width of this AppxSlider
	 * @param height
	 *            height of this AppxSlider
	 */
	public void setCellBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x, y, width, height);
	}

	/**
	 * Sets this AppxComponent location, in grid cells, relative to the
	 * enclosing panel or scroller.
	 * 
	 * @param x
	 *            relative column.
	 * @param y
	 *            relative row.
	 */
	public void setCellLocation(int x, int y) {
		if (bounds != null) {
			// Input is relative to the parent, so a parent at cell (5,2) with x 3 and y 1 puts the
			// slider at (8,3).
			bounds.x = x + parent.getCellBounds().x;
			bounds.y = y + parent.getCellBounds().y;
		}
	}

	/**
	 * Sets this AppxComponent size, in grid cells.
	 * 
	 * @param width
	 *            width in cells
	 * @param height
	 *            height in cells
	 */
	public void setCellSize(int width, int height) {
		if (bounds != null) {
			bounds.width = width;
			bounds.height = height;
		}
	}

	public void setOffset(Rectangle r) {
		// The rectangle is kept, not copied, so setOffsetLocation also changes the caller's
		// object.
		offset = r;
	}

	/**
	 * Specify AppxControlItem as focus traversable or not.
	 * 
	 * @param tab
	 *            tab setting.
	 */
	public void setTabable(int tab) {
		appxControlItemObj.setTabable(tab);
	}

	/**
	 * Specify AppxControlItem as focus traversable or not.
	 * 
	 * @param tf
	 *            tab setting.
	 */
	public void setTabable(boolean tf) {
		appxControlItemObj.setTabable(tf);
	}

	/**
	 * Set the text of this AppxControl.
	 * 
	 * @param str
	 *            text of this AppxControl.
	 */
	public void setText(String str) {
		Float fl;
		int vl;
		// Null or empty text sets the value to 0. Any other text must parse as a float or new
		// Float throws NumberFormatException. The fraction is truncated toward zero, so "12.7"
		// gives 12 and "-3.9" gives -3, and JSlider then holds the result within its minimum and
		// maximum.
		if (str == null || str.length() == 0) {
			this.setValue(0);
		} else {
			fl = new Float(str);
			vl = fl.intValue();
			this.setValue(vl);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see AppxControl#setTouched(boolean)
	 */
	public void setTouched(boolean newTouched) {
		// AppxControlUtils is told only when the touched state actually changes.
		if (touched != newTouched)
			AppxControlUtils.setTouched(newTouched);
		touched = newTouched;
	}

	/**
	 * Sets the command sent when the value has been adjusted.
	 * 
	 * @param cmd
	 *            action command.
	 */
	public void setAppxValueAdjustedCommand(String cmd) {
		setActionCommand(cmd);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent evt) {
		// While the screen is locked, value changes neither mark the slider touched nor queue an
		// event.
		if (!parent.isScreenLocked()) {
			this.setTouched(true);
			// During a drag only the running value is shown in the status line. The action event
			// is buffered once, when adjusting ends, and only if a command has been set.
			if (getValueIsAdjusting()) {
				parent.getView().setStatusText("" + this.getValue());
			} else {
				parent.getView()
						.setStatusText("new value = " + this.getValue());
				if (actionCommand != null) {
					ActionEvent e = new ActionEvent(this,
							ActionEvent.ACTION_PERFORMED,
							getActionCommand(), 0);
					parent.getView().bufferAppxEvent(e);
				}

			}
		}

	}

	/**
	 * Sets margin of this AppxComponent.
	 * 
	 * @param insets
	 *            margin of this AppxComponent.
	 */
	public void setMargin(Insets insets) {
		AppxControlUtils.setMargin(this, insets);
	}

	public void paintImmediately(int x, int y, int w, int h) {
		// Painting is skipped entirely while the screen is locked.
		if (!parent.isScreenLocked()) {
			super.paintImmediately(x, y, w, h);
		}
	}

	private boolean movable = false;

	public boolean isMovable() {
		return movable;
	}

	public void setMovable(boolean b) {
		movable = b;
	}

	public void setOffsetLocation(int x, int y) {
		offset.x = x;
		offset.y = y;
	}

	private Color pushedBg;

	public void pushBgColor(Color c) {

		// NOTE: only super method avoids recursion
		if (pushedBg == null) {
			pushedBg = super.getBackground();
			super.setBackground(c);
		}

	}

	public void popBgColor() {

		if (pushedBg != null) {
			super.setBackground(pushedBg);
		}

		// Cleared even when nothing was pushed, so the next push always saves the current
		// background.
		pushedBg = null;

	}

}
