package view;

import comm.IOHandler;
import doc.Globals;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

public class AppxHtmlArea extends JScrollPane implements AppxControl,
		AppxControlItem, FocusListener, AppxAntiAliasControl,
		KeyListener {
	private static final long serialVersionUID = -2192216651117625497L;
	/**
	 * Only the five-argument constructor sets this. The cell-based methods read it without a null
	 * check, so setCellBounds must run before them when the three-argument constructor is used.
	 */
	private Rectangle bounds; // Cell layout info
	Display parent;
	private JEditorPane text = null;
	private boolean touched = false;
	private static Hashtable<String, Object> imageCache;
	protected AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();
	/**
	 * Pixel adjustment: x and y are added to the location, and width and height are added to the
	 * preferred size.
	 */
	private Rectangle offset = new Rectangle(0, 0, 0, 0);

	public void actionPerformed(ActionEvent evt) {
	}

	public void addScanButton(boolean add) {
	}

	public boolean containsCell(int x, int y) {
		if (bounds.contains(new Point(x, y))) {
			return true;
		}
		return false;
	}

	public JEditorPane getEditorPane() {
		return text;
	}

	public void focusGained(FocusEvent e) {
		AppxControlUtils.focusGained(parent);
	}

	public void focusLost(FocusEvent e) {
	}

	public String getAppxText() {
		return getText();
	}

	public Rectangle getCellBounds() {
		return bounds;
	}

	/**
	 * With cell (3, 2), an 8x16 character and a zero offset, the location is (24, 32).
	 */
	public Point getLocation() {
		return new Point(bounds.x * CharView.charWidth + offset.x, bounds.y
				* CharView.charHeight + offset.y);
	}

	public Rectangle getOffset() {
		return offset;
	}

	/**
	 * With 10x2 cells, an 8x16 character and a zero offset, the preferred size is 85x32, because 5
	 * pixels are added to the width.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(bounds.width * CharView.charWidth + 5
				+ offset.width, bounds.height * CharView.charHeight
				+ offset.height);
	}

	public int getTabable() {
		return appxControlItemObj.getTabable(parent);
	}

	public void setActionCommand2(String s) {
	}

	public String getText() {
		if (text == null)
			return null;
		// When the feature is absent, newlines are returned as pilcrows, the mapping that setText
		// undoes.
		if (parent.getView().checkForFeature(IOHandler.FEATURE_NO_END_PARAG))
			return text.getText();
		return text.getText().replace('\n', '\u00b6');
	}

	/**
	 * The scroll pane reports itself unfocusable. Keys reach the inner editor pane, which has this
	 * object as its key listener.
	 */
	public boolean isFocusable() {
		return false;
	}

	public boolean isTouched() {
		return touched;
	}

	public void keyPressed(KeyEvent evt) {
		AppxControlUtils.keyPressed(evt, parent);
	}

	public void keyReleased(KeyEvent evt) {
		AppxControlUtils.keyReleased(evt, parent);
	}

	public void keyTyped(KeyEvent evt) {
		AppxControlUtils.keyTyped(evt, parent);
	}

	public AppxHtmlArea(Display disp, int x, int y, int width, int height) {
		// Height is passed as rows and width as cols, but the other constructor reads neither of
		// them.
		this(disp, height, width);
		this.setCellBounds(x, y, width, height);
	}

	public AppxHtmlArea(Display disp, int rows, int cols) {
		text = new JEditorPane("text/html","") {
			private static final long serialVersionUID = -1557700225276842340L;
			public void paintComponent(Graphics g) {
				antiAlias.adjustGraphics((Graphics2D)g);
				super.paintComponent(g);
				antiAlias.restoreGraphics((Graphics2D)g);
			}
			// This matches the scroll pane's own override further down, so neither component
			// repaints while the screen is locked.
			public void paintImmediately(int x, int y, int w, int h) {
				if (!parent.isScreenLocked())
					super.paintImmediately(x, y, w, h);
			}
		};
		// The cache is created once and then attached to the document of every later instance.
		if (Globals.getOptionValueBoolean("cacheHtmlImages")) {
			HTMLDocument doc = (HTMLDocument) text.getDocument();
			if (imageCache == null)
				imageCache = new Hashtable<String, Object>() {
					private static final long serialVersionUID = -7223551054102034273L;

					// Keys arrive as URLs, and entries are stored under their string form. On a
					// miss, the image is created through the Toolkit and stored before it is
					// returned.
					public synchronized Object get(Object key) {
						String urlString = key.toString();
						Image newImage = (Image) super.get(urlString);
						if (newImage == null) {
							newImage = Toolkit.getDefaultToolkit().createImage(
									(URL) key);
							if (newImage != null) {
								ImageIcon ii = new ImageIcon();
								ii.setImage(newImage);
							}
							put(urlString, newImage);
							return newImage;
						} else
							return newImage;
					}
				};
			// Swing's HTML image view looks up the document property "imageCache" for cached
			// images.
			doc.putProperty("imageCache", imageCache);
		}

		text.setBorder(null);
		text.setEditable(false);
		setViewportView(text);
		setViewportBorder(null);
		setBorder(UIManager.getBorder("TextField.border"));
		this.parent = disp;
		this.text.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				CharView.view_2.mousePressed(e);
			}

			public void mouseExited(MouseEvent e) {
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		// The hand cursor is shown over the pane, and mouseExited resets the parent's cursor to
		// the default.
		this.text.setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				CharView.view_2.mousePressed(e);
			}

			public void mouseExited(MouseEvent e) {
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		this.addMouseMotionListener(CharView.view_2);
		this.text.addKeyListener(this);
	}

	public void requestFocus() {
	}

	public void setAppxText(String str) {
		setText(str);
		// The caret moves back to the start, so the view shows the top of the new content.
		text.setCaretPosition(0);
	}

	/**
	 * The field is still null while the superclass constructor runs, so colors set then go to the
	 * scroll pane itself, and later colors go to the editor pane.
	 */
	public void setBackground(Color color) {
		if (text != null)
			text.setBackground(color);
		else
			super.setBackground(color);
	}

	public void setCellBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x, y, width, height);
	}

	public void setCellSize(int w, int h) {
		bounds.width = w;
		bounds.height = h;
	}

	public void setFont(Font f) {
	}

	public void setFontSize(int s) {
	}

	public void setForeground(Color color) {
		if (text != null)
			text.setForeground(color);
		else
			super.setForeground(color);
	}

	public void setMaxLen(int max) {
	}

	public void setOffset(Rectangle r) {
		offset = r;
	}

	public void setTabable(int tab) {
		appxControlItemObj.setTabable(tab);
	}

	public void setTabable(boolean tab) {
		appxControlItemObj.setTabable(tab);
	}

	public void setText(String txt) {
		if (txt != null) {
			// URL text is loaded with setPage, and a failure is only printed to stderr, leaving
			// the old content. Null text is ignored.
			if (txt.startsWith("http://") || (txt.startsWith("file://")))
				try {
					text.setPage(txt);
				} catch (Exception e) {
					System.err.println("HTML Exception = " + e);
				}
			else if (parent.getView().checkForFeature(IOHandler.FEATURE_NO_END_PARAG))
				text.setText(txt);
			else
				text.setText(txt.replace('\u00b6', '\n'));
		}
	}

	public void setTouched(boolean newTouched) {
		// AppxControlUtils is told only when the flag actually changes.
		if (touched != newTouched)
			AppxControlUtils.setTouched(newTouched);
		touched = newTouched;
	}

	public void updateOptions(AppxControl options) {
		// The cast needs another AppxHtmlArea. The text round-trips through getText and setText,
		// so the pilcrow mapping cancels out, and the font is not copied because setFont does
		// nothing.
		AppxHtmlArea op = (AppxHtmlArea) options;
		setToolTipText(op.getToolTipText());
		setBackground(op.getBackground());
		setForeground(op.getForeground());
		setFont(op.getFont());
		setText(op.getText());
		setBorder(op.getBorder());
		setEnabled(op.isEnabled());
	}

	public void setMargin(Insets insets) {
		AppxControlUtils.setMargin(this, insets);
	}

	public void paintImmediately(int x, int y, int w, int h) {
		if (!parent.isScreenLocked())
			super.paintImmediately(x, y, w, h);
	}

	private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();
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

	public boolean isAntiAlias() {
		return antiAlias.isAntiAlias();
	}

	public void setAntiAlias(boolean b) {
		antiAlias.setAntiAlias(b);
	}

	private Color pushedBg;

	/**
	 * Only the first push saves the scroll pane's own background. A second push before a pop
	 * changes nothing, including the color.
	 */
	public void pushBgColor(Color c) {
		if (pushedBg == null) {
			pushedBg = super.getBackground();
			super.setBackground(c);
		}
	}

	public void popBgColor() {
		// This restores the saved color and clears the slot, so the next push can save again.
		if (pushedBg != null)
			super.setBackground(pushedBg);
		pushedBg = null;
	}

}
