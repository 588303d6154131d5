package view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A control placed on a Display. Controls are positioned in character cells
 * (getCellBounds) plus a pixel offset (getOffset); getLocation and getPreferredSize
 * give the resulting pixel bounds inside the Display's insets.
 */
public interface AppxControl {

	/** A scan button is attached to (true) or removed from (false) the control */
	public void addScanButton(boolean scan);
	/** True if the cell (x, y) of the Display belongs to the control */
	public boolean containsCell(int x, int y);
	/** The text of the control, as the server sees it */
	public String getAppxText();
	public Rectangle getCellBounds();
	/** Pixel location relative to the Display's insets */
	public Point getLocation();
	/** Pixel adjustment of the cell bounds: x, y move the control, width, height resize it */
	public Rectangle getOffset();
	public Dimension getPreferredSize();
	public boolean isMovable();
	/** True if the user changed the control since its text was last set */
	public boolean isTouched();
	public boolean isVisible();
	public void requestFocus();
	public void setAppxText(String str);
	public void setCellBounds(int x, int y, int width, int height);
	public void setMargin(Insets margin);
	public void setMovable(boolean movable);
	public void setOffset(Rectangle offset);
	public void setOffsetLocation(int x, int y);
	public void setTouched(boolean touched);
}
