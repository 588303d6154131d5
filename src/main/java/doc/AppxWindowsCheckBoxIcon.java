package doc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * Check box icon in the Windows classic style (13x13 sunken box with a check mark),
 * painted without the Windows look and feel classes.
 */
public class AppxWindowsCheckBoxIcon implements Icon, UIResource, Serializable {

	private static final long serialVersionUID = 1L;
	private static final int SIZE = 13;

	public int getIconWidth() {
		return SIZE;
	}

	public int getIconHeight() {
		return SIZE;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		ButtonModel model = ((AbstractButton) c).getModel();
		boolean enabled = model.isEnabled();

		// field: white, or the control colour when pressed or disabled
		g.setColor((model.isPressed() && model.isArmed()) || !enabled ? color("control", Color.lightGray) : Color.white);
		g.fillRect(x + 2, y + 2, SIZE - 4, SIZE - 4);

		// sunken 3D border: outer shadow/highlight, inner dark shadow/light
		g.setColor(color("controlShadow", Color.gray));
		g.drawLine(x, y, x + SIZE - 2, y);
		g.drawLine(x, y + 1, x, y + SIZE - 2);
		g.setColor(color("controlLtHighlight", Color.white));
		g.drawLine(x + SIZE - 1, y, x + SIZE - 1, y + SIZE - 1);
		g.drawLine(x, y + SIZE - 1, x + SIZE - 2, y + SIZE - 1);
		g.setColor(color("controlDkShadow", Color.darkGray));
		g.drawLine(x + 1, y + 1, x + SIZE - 3, y + 1);
		g.drawLine(x + 1, y + 2, x + 1, y + SIZE - 3);
		g.setColor(color("control", Color.lightGray));
		g.drawLine(x + SIZE - 2, y + 1, x + SIZE - 2, y + SIZE - 2);
		g.drawLine(x + 1, y + SIZE - 2, x + SIZE - 3, y + SIZE - 2);

		// check mark: 7 pixels wide, 3 pixels thick
		if (model.isSelected()) {
			g.setColor(enabled ? color("controlText", Color.black) : color("controlShadow", Color.gray));
			for (int i = 0; i < 3; i++) {
				g.drawLine(x + 3, y + 5 + i, x + 5, y + 7 + i);
				g.drawLine(x + 6, y + 6 + i, x + 9, y + 3 + i);
			}
		}
	}

	private static Color color(String key, Color dflt) {
		Color c = UIManager.getColor(key);
		return c == null ? dflt : c;
	}
}
