/*
 * Displays one status message in a Swing panel with its own colored background, bevelled border
 * and text; setText stores the message and requests a repaint, and paint picks colors from how the
 * message begins.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class StatusBarItem extends JPanel 
{
	private static final long serialVersionUID = 7068819541826792267L;
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appclient/view/StatusBarItem.java,v 1.1.2.3 2005/09/23 13:07:28 devuser Exp $";

	/**
	 * Null means no message, so paint uses the default blue-on-light-gray colors and draws no
	 * text.
	 */
	private String text;
	@Override
	public void paint(Graphics g) 
	{
		Dimension dim = getSize();
		Color fg = java.awt.Color.blue;
   		Color bg  = java.awt.Color.lightGray;

		// Colors depend on the kind of message, told by its prefix
		if (text != null)
		{
			if (text.startsWith("Warning"))
			{
   				fg  = java.awt.Color.black;
   				bg  = java.awt.Color.yellow;
			}
			else if (text.startsWith("Error"))
			{
				fg  = java.awt.Color.white;
   				bg  = java.awt.Color.red;
			}
			else if (text.startsWith(" "))
			{
   				fg  = java.awt.Color.blue;
   				bg  = java.awt.Color.lightGray;
			}
			else
			{
				fg  = java.awt.Color.black;
   				bg  = java.awt.Color.green;
			}
		}

		g.setColor(bg);
		// Inset 3 pixels per side so the fill stays inside the border lines.
		g.fillRect(3, 3, dim.width - 6, dim.height - 6);
		g.setColor(java.awt.Color.gray);
		g.drawLine(0,0,0,dim.height-1);		// vert 1
		g.drawLine(0,0,dim.width-1,0);			// horiz 1
		g.setColor(java.awt.Color.white);
		g.drawLine(dim.width-1,0,dim.width-1,dim.height-1); // vert 2
		g.drawLine(0,dim.height-1,dim.width-1,dim.height-1);	// horiz 2
		
		if (text != null)
		{
			g.setColor(fg);
			// Baseline sits at 70% of the height, e.g. 14 for a 20-pixel-high bar.
			g.drawString(text, 6, (int)(dim.height * 0.7));
		}
	}
	public void setText(String msg)
	{
		// Two leading spaces clear the text, while one leading space keeps it with default colors.
		if (msg.startsWith("  ")) // Reset to default
			text = null;
		else
			text = msg;
		repaint();
	}

}
