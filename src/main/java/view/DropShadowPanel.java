package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A transparent panel around one control (the child) that paints a drop shadow
 * under it: the child's outline, blurred by the shadow size, in the shadow color
 * and opacity, shifted by distance pixels in the direction angle (degrees,
 * clockwise from the right, screen y pointing down: 45 = down right).
 * For the Display the panel is the control: it reports the child's place grown by
 * the room the shadow needs, and passes the AppxControl calls on to the child.
 */
public class DropShadowPanel extends JPanel implements AppxControl {
	private static final long serialVersionUID = 1L;

	private JComponent comp;
	private AppxControl child;
	private int distance = 5;
	private float angle = 45;
	private int dx, dy;
	private ShadowFactory factory = new ShadowFactory();

	/** Makes the shadow image: size (blur radius in pixels), opacity (0..1) and color */
	public class ShadowFactory {
		private int size = 5;
		private float opacity = 0.5f;
		private Color color = Color.black;

		public int getSize() { return size; }
		public float getOpacity() { return opacity; }
		public Color getColor() { return color; }

		public void setSize(int size) {
			this.size = Math.max(size, 0);
			relayout();
		}

		public void setOpacity(float opacity) {
			this.opacity = Math.min(Math.max(opacity, 0f), 1f);
			repaint();
		}

		public void setColor(Color color) {
			if (color != null) this.color = color;
			repaint();
		}

		/**
		 * The shadow of image: size pixels larger on every side, its alpha the alpha of
		 * image blurred (a box blur of radius size, across and then down) times opacity.
		 */
		public BufferedImage createShadow(BufferedImage image) {
			int iw = image.getWidth(), ih = image.getHeight();
			int w = iw + 2 * size, h = ih + 2 * size;
			int[] src = image.getRGB(0, 0, iw, ih, null, 0, iw);
			int[] a = new int[w * h];
			for (int y = 0; y < ih; y++)
				for (int x = 0; x < iw; x++)
					a[(y + size) * w + x + size] = src[y * iw + x] >>> 24;
			if (size > 0) {
				a = blur(a, w, h, 1, w);	// across
				a = blur(a, h, w, w, 1);	// down
			}
			int rgb = color.getRGB() & 0xffffff;
			float f = opacity * color.getAlpha() / 255f;
			for (int i = 0; i < a.length; i++)
				a[i] = ((int) (a[i] * f) << 24) | rgb;
			BufferedImage shadow = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			shadow.setRGB(0, 0, w, h, a, 0, w);
			return shadow;
		}

		/** Box blur of the lines of length len (step apart in src), count lines (next apart) */
		private int[] blur(int[] src, int len, int count, int step, int next) {
			int[] dst = new int[src.length];
			int div = 2 * size + 1;
			for (int line = 0; line < count; line++) {
				int base = line * next, sum = 0;
				for (int i = 0; i <= size && i < len; i++) sum += src[base + i * step];
				for (int i = 0; i < len; i++) {
					dst[base + i * step] = sum / div;
					if (i + size + 1 < len) sum += src[base + (i + size + 1) * step];
					if (i - size >= 0) sum -= src[base + (i - size) * step];
				}
			}
			return dst;
		}
	}

	public DropShadowPanel() {
		super(null);
		setOpaque(false);
		computeShadowPosition();
	}

	public ShadowFactory getShadowFactory() {
		return factory;
	}

	/** The shadow falls distance pixels away from the child */
	public void setDistance(int distance) {
		this.distance = distance;
		computeShadowPosition();
	}

	/** The direction of the shadow in degrees: 0 = right, 90 = down */
	public void setAngle(float angle) {
		this.angle = angle;
		computeShadowPosition();
	}

	public AppxControl getChild() {
		return child;
	}

	public void setChild(JComponent c) {
		removeAll();
		comp = c;
		child = c instanceof AppxControl ? (AppxControl) c : null;
		if (c != null) add(c);
		relayout();
	}

	public void setChild(AppxControl c) {
		setChild((JComponent) c);
	}

	private void computeShadowPosition() {
		double rad = Math.toRadians(angle);
		dx = (int) Math.round(Math.cos(rad) * distance);
		dy = (int) Math.round(Math.sin(rad) * distance);
		relayout();
	}

	/** The room the shadow needs around the child */
	private Insets margins() {
		int s = factory.size;
		return new Insets(Math.max(0, s - dy), Math.max(0, s - dx), Math.max(0, s + dy), Math.max(0, s + dx));
	}

	private void relayout() {
		if (comp == null) return;
		Insets m = margins();
		Dimension d = comp.getPreferredSize();
		comp.setBounds(m.left, m.top, d.width, d.height);
		repaint();
	}

	public void doLayout() {
		relayout();
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		relayout();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (comp == null || !comp.isVisible() || comp.getWidth() <= 0 || comp.getHeight() <= 0) return;
		BufferedImage img = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D ig = img.createGraphics();
		if (comp.isOpaque()) {
			ig.setColor(Color.black);
			ig.fillRect(0, 0, img.getWidth(), img.getHeight());
		} else {
			comp.printAll(ig);	// the outline of what the child paints
		}
		ig.dispose();
		int s = factory.size;
		g.drawImage(factory.createShadow(img), comp.getX() - s + dx, comp.getY() - s + dy, null);
	}

	//
	// AppxControl: the place of the panel, everything else is the child's
	//

	public Point getLocation() {
		if (child == null) return super.getLocation();
		Point p = child.getLocation();
		Insets m = margins();
		return new Point(p.x - m.left, p.y - m.top);
	}

	public Dimension getPreferredSize() {
		if (comp == null) return super.getPreferredSize();
		Dimension d = comp.getPreferredSize();
		Insets m = margins();
		return new Dimension(d.width + m.left + m.right, d.height + m.top + m.bottom);
	}

	public void addScanButton(boolean scan) {
		if (child != null) child.addScanButton(scan);
	}

	public boolean containsCell(int x, int y) {
		return child != null && child.containsCell(x, y);
	}

	public String getAppxText() {
		return child == null ? "" : child.getAppxText();
	}

	public Rectangle getCellBounds() {
		return child == null ? null : child.getCellBounds();
	}

	public Rectangle getOffset() {
		return child == null ? AppxControlUtils.nullOffset : child.getOffset();
	}

	public boolean isMovable() {
		return child != null && child.isMovable();
	}

	public boolean isTouched() {
		return child != null && child.isTouched();
	}

	public void requestFocus() {
		if (comp != null) comp.requestFocus();
	}

	public void setAppxText(String str) {
		if (child != null) child.setAppxText(str);
	}

	public void setCellBounds(int x, int y, int width, int height) {
		if (child != null) child.setCellBounds(x, y, width, height);
		relayout();
	}

	public void setMargin(Insets margin) {
		if (child != null) child.setMargin(margin);
	}

	public void setMovable(boolean movable) {
		if (child != null) child.setMovable(movable);
	}

	public void setOffset(Rectangle offset) {
		if (child != null) child.setOffset(offset);
		relayout();
	}

	public void setOffsetLocation(int x, int y) {
		if (child != null) child.setOffsetLocation(x, y);
	}

	public void setTouched(boolean touched) {
		if (child != null) child.setTouched(touched);
	}
}
