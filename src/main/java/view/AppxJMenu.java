/*
 * A menu that adds anti-alias control to painting and changes two Swing behaviours. Key events go
 * first to the shared MenuSelectionManager, and Tab handling follows the look-and-feel setting.
 * When a submenu opens near the right edge of the screen bounds, its popup flips to the left.
 */
package view;

import doc.Globals;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;

public class AppxJMenu extends JMenu implements AppxAntiAliasControl {
	private static final long serialVersionUID = 3641233187716698668L;

	AppxJMenu(String n,boolean b) {
		super(n,b);
	}

	private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();

	@Override
	public boolean isAntiAlias() {
		return antiAlias.isAntiAlias();
	}

	public void setActionCommand2(String s) {
	}

	@Override
	public void setAntiAlias(boolean b) {
		antiAlias.setAntiAlias(b);
	}

	@Override
	public void paintComponent(Graphics g) {
		antiAlias.adjustGraphics((Graphics2D) g);
		super.paintComponent(g);
		antiAlias.restoreGraphics((Graphics2D) g);
	}

	@Override
	protected void processKeyEvent(KeyEvent e) {
		// The shared manager gets the key first; if it consumes the event, nothing else here runs.
		MenuSelectionManager.defaultManager().processKeyEvent(e);
		if (e.isConsumed()) {
			return;
		}

		if (   isSelected()
		    && (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyChar() == '\t')
		   ) {

			// The value is compared by reference against Boolean.TRUE, so a missing property
			// (null) counts as false and clears the menu path.
			if ((Boolean) UIManager.get("Menu.consumesTabs") == Boolean.TRUE) {
				e.consume();
				return;
			}
			else {
				MenuSelectionManager.defaultManager().clearSelectedPath();
			}
		}

		// Letters and digits are consumed before the superclass sees them, so its own processing
		// receives an already consumed event.
		if (Character.isLetterOrDigit(e.getKeyChar())) e.consume();
		super.processKeyEvent(e);
	}

	@Override
	public void setPopupMenuVisible(boolean b) {
		// A disabled menu never opens or closes its popup here, and a request that matches the
		// current state does nothing.
		if (!isEnabled()) {
			return;
		}
		boolean isVisible = isPopupMenuVisible();
		if (b != isVisible) {
			JPopupMenu popupMenu = getPopupMenu();
	    	int x = 0;
	    	int y = 0;
            if ((b == true) && isShowing()) {
      	        Container parent = getParent();
	            Dimension s = getSize();
			    // A submenu inside a popup opens to its right at the top. It flips left when it
			    // would pass the screen bounds width: for example, screen x 1700, menu width 150
			    // and popup width 200 give 2050 > 1920, so x becomes -200.
			    if (parent instanceof JPopupMenu) {
			    	x = s.width;
			    	y = 0;
			    	Rectangle screenSize = Globals.getGraphicsConfiguration().getBounds();
			    	Point locationOnScreen = getLocationOnScreen();
			    	int rightEdge = locationOnScreen.x + x + popupMenu.getPreferredSize().width;
			    	if (rightEdge > screenSize.width) {
			    		x = 0 - popupMenu.getPreferredSize().width;
			    	}
		 	    }
	            else {
			    	// A top-level menu opens its popup directly below itself.
			    	x = 0;
			    	y = s.height;
			    }
			    popupMenu.show(this, x, y);
			}
			else {
				// Reached both when hiding and when showing is requested but the menu is not on
				// screen.
				popupMenu.setVisible(false);
	        }
		}

	}
}
