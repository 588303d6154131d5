package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;

/**
 * A raised 3D border with round ends (a rounded rectangle whose corners have the
 * diameter arc; an arc as large as the height gives an oval). Lit from the top
 * left, shaded at the bottom right, in tones of the component's background. A
 * component using it is made transparent and lets fillBackground fill the inside
 * of the border (AppxControlUtils.paintUiComponent).
 */
public class AppxOval3DBorder implements AppxBorder {

	private int arc;

	public AppxOval3DBorder() {
		this(16);
	}

	/** @param arc diameter of the rounded corners in pixels */
	public AppxOval3DBorder(int arc) {
		this.arc = arc;
	}

	/** The corner diameter; the widget option "border arc" sets it (MWidget) */
	public void setArc(int arc) {
		this.arc = Math.max(arc, 0);
	}

	private int arc(int w, int h) {
		return Math.min(arc, Math.min(w, h));
	}

	public void fillBackground(Graphics g, int x, int y, int w, int h, Color bg) {
		if (bg == null) return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(bg);
		g2.fillRoundRect(x + 1, y + 1, w - 2, h - 2, arc(w, h), arc(w, h));
		g2.dispose();
	}

	public Insets getBorderInsets(Component c) {
		int side = 2 + arc / 4;	// keep the content out of the round ends
		return new Insets(2, side, 2, side);
	}

	public boolean isBorderOpaque() {
		return false;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Color base = c.getBackground() == null ? Color.lightGray : c.getBackground();
		Color light = base.brighter().brighter(), dark = base.darker().darker();
		int a = arc(w, h);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Shape clip = g2.getClip();
		// the top left half is lit, the bottom right half is in the shade
		Polygon topLeft = new Polygon(new int[] {x, x + w, x}, new int[] {y, y, y + h}, 3);
		g2.clip(topLeft);
		g2.setColor(light);
		g2.drawRoundRect(x, y, w - 1, h - 1, a, a);
		g2.setColor(base.brighter());
		g2.drawRoundRect(x + 1, y + 1, w - 3, h - 3, a, a);
		g2.setClip(clip);
		Polygon bottomRight = new Polygon(new int[] {x + w, x + w, x}, new int[] {y, y + h, y + h}, 3);
		g2.clip(bottomRight);
		g2.setColor(dark);
		g2.drawRoundRect(x, y, w - 1, h - 1, a, a);
		g2.setColor(base.darker());
		g2.drawRoundRect(x + 1, y + 1, w - 3, h - 3, a, a);
		g2.dispose();
	}
}
