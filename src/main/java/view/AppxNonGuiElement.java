package view;

import doc.AppxToolkit;
import doc.Globals;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A field of a Display that has no GUI component: its characters are painted
 * by the Display itself. This object stands for those cells wherever a control is
 * expected (the selectable objects of the image editor, hit tests).
 */
public class AppxNonGuiElement implements AppxControl {

	private Display parent;
	private Rectangle bounds;
	private Rectangle offset = new Rectangle(0, 0, 0, 0);
	private boolean touched = false;
	private boolean movable = false;

	/**
	 * @param disp the Display showing the field
	 * @param x column of the field in char cells
	 * @param y line of the field in char cells
	 * @param w width in char cells
	 * @param h height in char cells
	 */
	public AppxNonGuiElement(Display disp, int x, int y, int w, int h) {
		parent = disp;
		setCellBounds(x, y, w, h);
	}

	public void addScanButton(boolean scan) {
	}

	public boolean containsCell(int x, int y) {
		return bounds.contains(x, y);
	}

	/** The characters of the cells, line after line */
	public String getAppxText() {
		StringBuilder sb = new StringBuilder();
		byte[] line = new byte[Math.max(bounds.width, 0)];
		for (int l = bounds.y; l < bounds.y + bounds.height; l++) {
			try {
				for (int c = 0; c < line.length; c++) line[c] = parent.getChar(bounds.x + c, l);
				sb.append(AppxToolkit.byteToString(line, Globals.ENCODING_NATIONAL));
			} catch (RuntimeException e) {
				break;	// outside the Display
			}
		}
		return sb.toString();
	}

	public Rectangle getCellBounds() {
		return bounds;
	}

	public Point getLocation() {
		return new Point(bounds.x * CharView.charWidth + offset.x, bounds.y * CharView.charHeight + offset.y);
	}

	public Rectangle getOffset() {
		return offset;
	}

	public Dimension getPreferredSize() {
		return new Dimension(bounds.width * CharView.charWidth + offset.width,
				bounds.height * CharView.charHeight + offset.height);
	}

	public boolean isMovable() {
		return movable;
	}

	public boolean isTouched() {
		return touched;
	}

	/** The cells are visible as long as the Display is */
	public boolean isVisible() {
		return parent == null || parent.isVisible();
	}

	/** A character field gets the focus by putting the text cursor on its first cell */
	public void requestFocus() {
		if (parent != null && !parent.isScreenLocked()) {
			parent.putCursor(bounds.x, bounds.y);
			parent.redraw(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	/** Writes str into the cells, padded with blanks */
	public void setAppxText(String str) {
		byte[] b = AppxToolkit.stringToBytes(str == null ? "" : str, Globals.ENCODING_NATIONAL);
		int i = 0;
		for (int l = bounds.y; l < bounds.y + bounds.height; l++)
			for (int c = bounds.x; c < bounds.x + bounds.width; c++)
				parent.putChar(c, l, i < b.length ? b[i++] : (byte) ' ');
		parent.redraw(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public void setCellBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x, y, width, height);
	}

	/** The cells have no margin */
	public void setMargin(Insets margin) {
	}

	public void setMovable(boolean b) {
		movable = b;
	}

	public void setOffset(Rectangle rect) {
		offset = rect == null ? new Rectangle(0, 0, 0, 0) : new Rectangle(rect);
	}

	public void setOffsetLocation(int x, int y) {
		offset.x = x;
		offset.y = y;
	}

	public void setTouched(boolean b) {
		touched = b;
	}
}
