/*
 * Paints a 10x10 icon with a gray frame and red, green and blue stripes, using grays for the
 * stripes when the component is disabled.
 */
package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JComponent;

public class AppxColorBoxIcon implements Icon, Serializable {

	private static final long serialVersionUID = 3392766289539243255L;

	public AppxColorBoxIcon() {
	}

	public int getIconHeight() {		
		return 10;
	}

	public int getIconWidth() {
		return 10;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The cast requires c to be a JComponent.
		JComponent component = (JComponent)c;
		
		// The translation is undone at the end so later painting is not shifted.
		g.translate(x, y);		
		
		g.setColor(Color.gray);
		g.drawRect(0, 0, 10, 10);
		
		if (component.isEnabled()) 
			g.setColor(Color.red);
		else
			g.setColor(Color.gray);
		g.fillRect(1, 1, 3, 9);
		
		if (component.isEnabled()) 
			g.setColor(Color.green);
		else
			g.setColor(Color.lightGray);
		g.fillRect(4, 1, 3, 9);
		
		if (component.isEnabled()) 
			g.setColor(Color.blue);
		else
			g.setColor(Color.darkGray);
		g.fillRect(7, 1, 3, 9);
		
		g.translate(-x, -y);

	}
	
}
