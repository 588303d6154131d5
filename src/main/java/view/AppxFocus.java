package view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;

/**
 * The focus catcher of a Display: an invisible component that takes the keyboard
 * focus when no control of the Display can, so that keys still reach CharView (its
 * key listener). The IOHandler also posts a COMPONENT_MOVED event on it to report a
 * server timeout to CharView, its component listener; so it keeps still at the top
 * left corner of the Display (0, 0) and never moves by itself.
 */
public class AppxFocus extends JComponent {
	private static final long serialVersionUID = 1L;

	private Display parent;

	public AppxFocus(Display disp) {
		parent = disp;
		setOpaque(false);
		setFocusable(true);
		setRequestFocusEnabled(true);
		setFocusTraversalKeysEnabled(false);	// Tab goes to CharView like any other key
	}

	/** relative to the Display's insets, like every other component of the Display: (0, 0) of the Display */
	public Point getLocation() {
		Insets in = parent == null ? new Insets(0, 0, 0, 0) : parent.getInsets();
		return new Point(-in.left, -in.top);
	}

	/** one pixel: a component needs a size to be able to take the focus */
	public Dimension getPreferredSize() {
		return new Dimension(1, 1);
	}
}
