package view;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class AppxScroller extends JPanel implements AppxControl, ActionListener, java.awt.event.FocusListener,
		java.awt.event.KeyListener {
	private static final long serialVersionUID = 6476340095277648349L;
	Rectangle bounds;
	Display parent;
	private boolean touched = false;
	/**
	 * Shares the common nullOffset instance; setOffsetLocation copies it before writing.
	 */
	private Rectangle offset = AppxControlUtils.nullOffset;
	private Vector columnnames;
	private Vector vectordata = null;
	private JTable jtable;
	private JScrollPane jscrollpane;
	private DefaultTableModel tablemodel;

	public void actionPerformed(java.awt.event.ActionEvent evt) {
	}

	public void addScanButton(boolean add) {
	}

	public boolean containsCell(int x, int y) {
		if (bounds.contains(new Point(x, y)))
			return true;
		return false;
	}

	public void focusGained(java.awt.event.FocusEvent evt) {
		System.err.println("focusGained=" + evt);
	}

	public void focusLost(java.awt.event.FocusEvent evt) {
		System.err.println("focusLost=" + evt);
	}

	/**
	 * getAppxText
	 */
	public String getAppxText() {
		return getText();
	}

	public Rectangle getCellBounds() {
		return bounds;
	}

	/**
	 * returns the pixel location of the component
	 * 
	 * @return a Point object with the pixel location.
	 */
	public Point getLocation() {
		// The panel starts 3 px left and 2 px down of its cell, and getPreferredSize adds 6 px, so
		// it overhangs 3 px on each side.
		return new Point(bounds.x * CharView.charWidth - 3, bounds.y * CharView.charHeight + 2);
	}

	public Rectangle getOffset() {
		return offset;
	}

	/**
	 * returns the preferred size, in pixels, of the component
	 * 
	 * @return a Dimension object with the id's preferred size, in pixels, not cell size.
	 */
	public Dimension getPreferredSize() {
		// 20 cells at charWidth 8 give 166 px.
		return new Dimension((bounds.width * CharView.charWidth) + 6, bounds.height * CharView.charHeight);
	}

	/**
	 * This control carries no text: getText is always null and setText ignores its input.
	 */
	public String getText() {
		return null;
	}

	public boolean isFocusTransversable() {
		return true;
	}

	public boolean isManagingFocus() {
		return false;
	}

	@Override
	public boolean isTouched() {
		return touched;
	}

	public void keyPressed(java.awt.event.KeyEvent evt) {
		// Plain Enter goes to the view's event buffer and is consumed; Ctrl+Enter passes through
		// to the table.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER && !evt.isControlDown()) {
			parent.getView().bufferAppxEvent(evt);
			evt.consume();
		}
	}

	public void keyReleased(java.awt.event.KeyEvent evt) {
	}

	public void keyTyped(java.awt.event.KeyEvent evt) {
		// A backquote is always buffered. Digits are buffered only while seqIdx is above 0, and
		// any other key clears the option buffer.
		if (evt.getKeyChar() == '`') {
			parent.getView().bufferAppxEvent(evt);
			evt.consume();
		} else if (parent.getView().seqIdx > 0 && evt.getKeyChar() >= '0' && evt.getKeyChar() <= '9') {
			parent.getView().bufferAppxEvent(evt);
			evt.consume();
		} else {
			parent.getView().clearOptionBuffer();
		}
	}

	/**
	 * AppxScroller constructor
	 * 
	 * @param disp
	 *            - parent Display
	 * @param x
	 *            - column coordinate in char cell
	 * @param y
	 *            - line coordinate in char cell
	 * @param width
	 *            - width in char cell
	 * @param height
	 *            - number of lines in window
	 */
	public AppxScroller(Display disp, int x, int y, int width, int height) {
		parent = disp;
		setCellBounds(x, y, width, height);

		columnnames = new Vector();
		columnnames.addElement(new String("column"));
		vectordata = new Vector();
		Vector rowdata = new Vector();
		// The table starts with one column titled "column" and no rows.
		tablemodel = new DefaultTableModel(vectordata, columnnames);
		jtable = new JTable(tablemodel);
		// Cells of type AppxScrollerPanel are drawn by AppxScrollerEditor.
		jtable.setDefaultRenderer(AppxScrollerPanel.class, new AppxScrollerEditor());

		jtable.setDefaultRenderer(AppxScrollerPanel.class, new AppxScrollerEditor());
		jscrollpane = new JScrollPane(jtable);
		add(jscrollpane);
		setOpaque(true);
		addFocusListener(this);
		addKeyListener(this);

	}

	public void setAppxText(String str) {
		setText(str);
	}

	/**
	 * setCellBounds
	 * 
	 * @param x
	 *            - the x position of the component in cell coordinates
	 * @param y
	 *            - the y position of the component in cell coordinates
	 * @param width
	 *            - the width of the component in cell coordinates
	 * @param height
	 *            - the height of the component in cell coordinates
	 */
	public void setCellBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x, y, width, height);
	}

	public void setOffset(Rectangle r) {
		offset = r;
	}

	public void setText(String s) {
	}

	public void setTouched(boolean newTouched) {
		if (touched != newTouched) {
			AppxControlUtils.setTouched(newTouched);
		}
		touched = newTouched;
	}

	public void setMargin(java.awt.Insets insets) {
		AppxControlUtils.setMargin(this, insets);
	}

	private boolean movable = false;

	public boolean isMovable() {
		return movable;
	}

	public void setMovable(boolean b) {
		movable = b;
	};

	public void setOffsetLocation(int x, int y) {
		if (offset == AppxControlUtils.nullOffset)
			offset = new Rectangle(offset);
		offset.x = x;
		offset.y = y;
	}

}
