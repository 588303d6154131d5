package view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * The border the image editor gives to controls that would have no visible
 * border (boxes without border, text areas in a scroll region): a thin dashed
 * gray line, so that the control can be seen and picked.
 */
public class ImageEditorBorder extends AbstractBorder {
	private static final long serialVersionUID = 1L;

	private static final BasicStroke DASHED = new BasicStroke(1f, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER, 10f, new float[] {3f, 3f}, 0f);

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setStroke(DASHED);
		g2.setColor(Color.gray);
		g2.drawRect(x, y, w - 1, h - 1);
		g2.dispose();
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(1, 1, 1, 1);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(1, 1, 1, 1);
		return insets;
	}
}
