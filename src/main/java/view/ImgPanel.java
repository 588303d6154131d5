package view;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

import javax.swing.JComponent;

/**
 * A picture field: shows the image found at a URL, scaled to the cells it covers.
 * Relative URLs are resolved against the applet's document base when there is an
 * applet, otherwise they are file names. The image loads in the background and is
 * painted as it arrives.
 */
public class ImgPanel extends JComponent {
	private static final long serialVersionUID = 1L;

	private Rectangle bounds;
	private String url;
	private Image image;
	private boolean underline;

	/**
	 * @param applet the applet used to resolve relative URLs, or null
	 * @param url the image URL
	 * @param x column of the picture in char cells
	 * @param y line of the picture in char cells
	 * @param width width in char cells
	 * @param height height in char cells
	 * @param underline the field has the underline attribute: draw a line under the picture
	 */
	public ImgPanel(Applet applet, String url, int x, int y, int width, int height, boolean underline) {
		bounds = new Rectangle(x, y, width, height);
		setOpaque(false);
		setURL(applet, url, underline);
	}

	public Rectangle getCellBounds() {
		return bounds;
	}

	/** returns the pixel location of the component */
	public Point getLocation() {
		return new Point(bounds.x * CharView.charWidth, bounds.y * CharView.charHeight);
	}

	/** returns the size, in pixels, of the cells covered by the picture */
	public Dimension getPreferredSize() {
		return new Dimension(bounds.width * CharView.charWidth, bounds.height * CharView.charHeight);
	}

	/** Shows the image at url; the image is only reloaded when the URL changes. */
	public void setURL(Applet applet, String url, boolean underline) {
		this.underline = underline;
		String u = url == null ? "" : url.trim();
		if (!u.equals(this.url)) {
			this.url = u;
			URL imageUrl = toURL(applet, u);
			image = imageUrl == null ? null : Toolkit.getDefaultToolkit().createImage(imageUrl);
		}
		repaint();
	}

	private static URL toURL(Applet applet, String url) {
		if (url.length() == 0) return null;
		try {
			return new URL(url);
		} catch (Exception e) {
		}
		try {
			if (applet != null && applet.getDocumentBase() != null) return new URL(applet.getDocumentBase(), url);
		} catch (Exception e) {
		}
		try {
			return new File(url).toURI().toURL();
		} catch (Exception e) {
			System.err.println("ImgPanel: bad image URL " + url + " " + e);
			return null;
		}
	}

	protected void paintComponent(Graphics g) {
		if (image != null) g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		if (underline) {
			g.setColor(getForeground());
			g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
		}
	}
}
