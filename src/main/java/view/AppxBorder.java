package view;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.Border;

/**
 * A border with a shape of its own (rounded, oval): a component that is not
 * opaque lets the border fill its background inside that shape.
 */
public interface AppxBorder extends Border {

	/** Fills the area inside the border, for a component at (x, y) of size w x h, with bg */
	public void fillBackground(Graphics g, int x, int y, int w, int h, Color bg);
}
