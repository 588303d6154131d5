package view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

/**
 * The layout of a Display: every component knows its own place, computed from its
 * character cells by getLocation() (relative to the container's insets) and
 * getPreferredSize(), and is simply put there. The image editor's pane works in the box's
 * own coordinates: it lies over the whole box, insets included.
 */
public class ViewLayout implements LayoutManager {

	/** the view whose character grid the components are placed on */
	final CharView view;

	public ViewLayout(CharView v) {
		view = v;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		for (Component c : parent.getComponents()) {
			try {
				Point p = c.getLocation();
				Dimension d = c.getPreferredSize();
				if (c instanceof ImgEditorPane) {
					c.setBounds(0, 0, d.width, d.height);
					continue;
				}
				c.setBounds(p.x + in.left, p.y + in.top, d.width, d.height);
			} catch (RuntimeException e) {
				// a control not placed yet (no cell bounds): leave it where it is
			}
		}
	}

	/** The area covered by all components, plus the insets */
	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int w = 0, h = 0;
		for (Component c : parent.getComponents()) {
			try {
				Point p = c.getLocation();
				Dimension d = c.getPreferredSize();
				w = Math.max(w, p.x + d.width);
				h = Math.max(h, p.y + d.height);
			} catch (RuntimeException e) {
				// not placed yet
			}
		}
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
}
