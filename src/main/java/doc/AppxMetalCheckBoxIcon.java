package doc;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.plaf.metal.MetalCheckBoxIcon;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Metal check box icon with a white field behind the check mark, so a check box
 * keeps a readable box on the coloured backgrounds APPX screens use.
 */
public class AppxMetalCheckBoxIcon extends MetalCheckBoxIcon {

	private static final long serialVersionUID = 1L;

	public void paintIcon(Component c, Graphics g, int x, int y) {
		AbstractButton b = (AbstractButton) c;
		if (b.getModel().isEnabled() && !(b.getModel().isPressed() && b.getModel().isArmed())) {
			int size = getControlSize();
			g.setColor(MetalLookAndFeel.getWindowBackground());
			g.fillRect(x + 1, y + 1, size - 2, size - 2);
		}
		super.paintIcon(c, g, x, y);
	}
}
