/*
 * A menu item whose painting applies the shared UI fill and is bracketed by anti-alias adjust and
 * restore calls.
 */
package view;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JMenuItem;

/**
 * This is a wrapper class around JMenuItem that adds anti-alias control.
 */
public class AppxJMenuItem extends JMenuItem implements AppxAntiAliasControl {
	private static final long serialVersionUID = 144968635759838298L;

	public AppxJMenuItem(String lbl) {
		super(lbl);
	}

	public void setActionCommand2(String s) {
	}

	private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();

	@Override
	public void paintComponent(Graphics g) {
		antiAlias.adjustGraphics((Graphics2D) g);
		// The fill depends on isContentAreaFilled and runs before the Swing painting, so the
		// item's text draws on top.
		AppxControlUtils.paintUiComponent(this, g, isContentAreaFilled());
		super.paintComponent(g);
		antiAlias.restoreGraphics((Graphics2D) g);
	}

	@Override
	public boolean isAntiAlias() {
		return antiAlias.isAntiAlias();
	}

	@Override
	public void setAntiAlias(boolean b) {
		antiAlias.setAntiAlias(b);
	}


}
