/*
 * Wraps another Border, painting it unchanged but reporting its insets enlarged by 10 pixels on
 * the right and bottom. It declares itself non-opaque.
 */
package view;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class DropShadowBorder implements Border {

	/**
	 * Must be set through setBorder before the border is painted or measured.
	 */
	private Border pBorder;

	@Override
	public void paintBorder(final Component c, final Graphics g,
			final int x, final int y, final int width, final int height) {
		pBorder.paintBorder(c, g, x, y, width, height);
	} // end paintBorder()

	@Override
	public Insets getBorderInsets(final Component c) {
		final Insets ins = pBorder.getBorderInsets(c);
		ins.right += 10;
		ins.bottom += 10;
		return ins;
	} // end getBorderInsets()

	@Override
	public boolean isBorderOpaque() {
		return false;
	}

	public final Border getBorder() {
		return pBorder;
	}

	public final void setBorder(final Border border) {
		pBorder = border;
	}

} // end class DropShadowBorder
