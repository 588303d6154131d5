package view;

import javax.swing.JComponent;

/**
 * One pane of a JStatusBar: the component shown in it, its width and how it is
 * drawn. Internal panes hold a JFLabel3D created by the bar itself (addPane);
 * external ones hold a component given to addComponent, which the bar only places.
 */
class JStatusPane {

	/** JStatusBar.LEFT, CENTERED or RIGHT */
	int align;
	/** JStatusBar.NORMAL or IN */
	int border;
	/** pane width in pixels, -1 to size the pane to its component */
	int width;
	JComponent component;
	/** true if the bar created the component (a JFLabel3D) */
	boolean bInternal;

	JStatusPane(int align, int border, int width, JComponent component, boolean bInternal) {
		this.align = align;
		this.border = border;
		this.width = width;
		this.component = component;
		this.bInternal = bInternal;
	}

	void repaint() {
		if (component != null) component.repaint();
	}
}
