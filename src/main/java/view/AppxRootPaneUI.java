package view;

import java.awt.KeyEventPostProcessor;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.basic.BasicRootPaneUI;

/**
 * The root pane UI of AppxLookAndFeel, with the Windows behaviour of the Alt key:
 * pressing and releasing Alt alone selects the first menu of the menu bar, and
 * pressing it while a menu is open closes the menu. AltGr (Alt with Ctrl, as
 * Windows reports it) and Alt combinations (mnemonics, APPX option keys) leave
 * the menus alone. AppxLookAndFeel.initialize() installs altProcessor.
 */
public class AppxRootPaneUI extends BasicRootPaneUI {

	private static final AppxRootPaneUI rootPaneUI = new AppxRootPaneUI();

	/** Handles the Alt key after the focused component had it */
	public static final KeyEventPostProcessor altProcessor = new AltProcessor();

	public static ComponentUI createUI(JComponent c) {
		return rootPaneUI;
	}

	static class AltProcessor implements KeyEventPostProcessor {
		private boolean altKeyPressed = false;
		private boolean menuCanceledOnPress = false;

		public boolean postProcessKeyEvent(KeyEvent ev) {
			if (ev.getKeyCode() != KeyEvent.VK_ALT || ev.isControlDown()) {
				altKeyPressed = false;	// another key with Alt down, or AltGr: no menu
				return false;
			}
			JRootPane root = SwingUtilities.getRootPane(ev.getComponent());
			Window win = root == null ? null : SwingUtilities.getWindowAncestor(root);
			if (ev.getID() == KeyEvent.KEY_PRESSED) {
				if (!altKeyPressed) altPressed(ev);
				altKeyPressed = true;
				return true;
			}
			if (ev.getID() == KeyEvent.KEY_RELEASED) {
				if (altKeyPressed) altReleased(root, win);
				altKeyPressed = false;
			}
			return false;
		}

		/** Alt pressed: an open menu (not a combo box popup) is closed */
		private void altPressed(KeyEvent ev) {
			MenuSelectionManager msm = MenuSelectionManager.defaultManager();
			MenuElement[] path = msm.getSelectedPath();
			menuCanceledOnPress = path.length > 0 && !(path[0] instanceof ComboPopup);
			if (menuCanceledOnPress) {
				msm.clearSelectedPath();
				ev.consume();
			}
		}

		/** Alt released alone: with no menu open, the first menu of the bar is selected */
		private void altReleased(JRootPane root, Window win) {
			if (menuCanceledOnPress) return;
			MenuSelectionManager msm = MenuSelectionManager.defaultManager();
			if (msm.getSelectedPath().length > 0) return;
			JMenuBar mbar = root == null ? null : root.getJMenuBar();
			if (mbar == null && win instanceof JFrame) mbar = ((JFrame) win).getJMenuBar();
			JMenu menu = mbar == null || mbar.getMenuCount() == 0 ? null : mbar.getMenu(0);
			if (menu != null && menu.isEnabled())
				msm.setSelectedPath(new MenuElement[] {mbar, menu});
		}
	}
}
