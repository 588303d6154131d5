/*
 * Paints a two-pixel text field border in gray tones, switching to blue tones while the component
 * has focus. The outer and inner edge lines stop two pixels short of each corner, and the corners
 * are then filled pixel by pixel to give them a rounded shade. The main method shows one bordered
 * text field in a frame, and fillBackground paints nothing.
 */
package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class AppxAquaTextFieldBorder implements AppxBorder
{
	/**
	 * Each array holds the unfocused color at index 0 and the focused color at index 1;
	 * paintBorder picks the index through pall.
	 */
	protected static Color[] color_11 = { new Color (117, 117, 117), new Color ( 105, 144, 189) };
	protected static Color[] color_12 = { new Color (129, 129, 129), new Color ( 110, 146, 188) };
	protected static Color[] color_13 = { new Color (132, 132, 132), new Color ( 115, 145, 178) };
	
	protected static Color[] color_21 = { new Color (163, 163, 163), new Color ( 121, 157, 199) };
	protected static Color[] color_22 = { new Color (206, 206, 206), new Color ( 157, 183, 212) };
	protected static Color[] color_23 = { new Color (212, 212, 212), new Color ( 182, 197, 213) };
	
	protected static Color[] color_31 = { new Color (188, 188, 188), new Color ( 140, 170, 203) };
	protected static Color[] color_32 = { new Color (240, 240, 240), new Color ( 204, 218, 234) };
	protected static Color[] color_33 = { new Color (248, 248, 248), new Color ( 248, 248, 248) };
	
	protected static Color[] color_41 = { new Color (192, 192, 192), new Color ( 131, 168, 209) };
	protected static Color[] color_42 = { new Color (246, 246, 246), new Color ( 178, 204, 233) };
	protected static Color[] color_43 = { new Color (253, 253, 253), new Color ( 213, 227, 243) };
	
	protected static Color[] color_51 = { new Color (186, 186, 186), new Color ( 124, 163, 208) };
	protected static Color[] color_52 = { new Color (219, 219, 219), new Color ( 140, 177, 218) };
	protected static Color[] color_53 = { new Color (224, 224, 224), new Color ( 157, 187, 220) };
	
	/**
	 * Opens a frame with a single text field that uses this border, and exits when that frame is
	 * closed.
	 */
	public static void main(String[] args)
	{
		JFrame f = new JFrame("Test");
		JTextField tf = new JTextField();
		tf.setText("This si a test");
		tf.setBorder( new AppxAquaTextFieldBorder() );
		f.getContentPane().setLayout( new FlowLayout() );
		f.getContentPane().add(tf);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
	}
	
	public boolean isBorderOpaque()
	{
		return true;	
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		int pall = 0;
		
		// Shrinking by one makes x + w and y + h the last pixel column and row, e.g. w = 100 puts
		// the right edge at x + 99.
		w--;
		h--;
		
		// Focus selects index 1, the blue shade, of every color array.
		if ( c.hasFocus() ) 
			pall = 1;
			
		g.setColor( color_13[pall] );
		// The outer ring comes first: top, left, bottom and right edges, each stopping two pixels
		// short of the corners.
		g.drawLine(x + 2, y, x + w - 2, y);
		g.setColor( color_31[pall] );
		g.drawLine(x, y + 2, x, y + h - 2);
		g.setColor( color_53[pall] );
		g.drawLine( x + 2, y + h, x + w - 2, y + h);
		g.setColor( color_31[pall] );
		g.drawLine(x + w, y + 2, x + w, y + h - 2);
		g.setColor( color_23[pall] );
		// The inner ring is drawn one pixel inside the outer ring, again leaving the corners open.
		g.drawLine(x + 2, y + 1, x + w - 2, y + 1);
		g.setColor( color_32[pall] );
		g.drawLine(x + 1, y + 2, x + 1, y + h - 2);
		g.setColor( color_43[pall] );
		g.drawLine(x + 2, y + h - 1, x + w - 2, y + h - 1);
		g.setColor( color_32[pall] );
		g.drawLine(x + w - 1, y + 2, x + w - 1, y + h - 2);
		// Each remaining corner is filled with four one-pixel lines in graded shades, a two by two
		// patch per corner.
		g.setColor( color_11[pall] );
		g.drawLine(x, y, x, y);
		g.setColor( color_21[pall] );
		g.drawLine(x, y + 1, x, y + 1);
		g.setColor( color_22[pall] );
		g.drawLine(x + 1, y + 1, x + 1, y + 1);
		g.setColor( color_12[pall] );
		g.drawLine(x + 1, y, x + 1, y);
		g.setColor( color_41[pall] );
		g.drawLine(x, y + h - 1, x, y + h - 1);
		g.setColor( color_51[pall] );
		g.drawLine(x, y + h, x, y + h);
		g.setColor( color_52[pall] );
		g.drawLine(x + 1, y + h, x + 1, y + h);
		g.setColor( color_42[pall] );
		g.drawLine(x + 1, y + h - 1, x + 1, y + h - 1);
		g.setColor( color_42[pall] );
		g.drawLine(x + w - 1, y + h - 1, x + w - 1, y + h - 1);
		g.setColor( color_52[pall] );
		g.drawLine(x + w - 1, y + h, x + w - 1, y + h);
		g.setColor( color_51[pall] );
		g.drawLine(x + w, y + h, x + w, y + h);
		g.setColor( color_41[pall] );
		g.drawLine(x + w, y + h - 1, x + w, y + h - 1);
		g.setColor( color_12[pall] );
		g.drawLine(x + w - 1, y, x + w - 1, y);
		g.setColor( color_22[pall] );
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + 1);
		g.setColor( color_21[pall] );
		g.drawLine(x + w, y + 1, x + w, y + 1);
		g.setColor( color_11[pall] );
		g.drawLine(x + w, y, x + w, y);	
	}

	public Insets getBorderInsets(Component c)
	{
		// Two pixels on every side, matching the two rings that paintBorder draws.
		return new Insets(2,2,2,2);
	}

	/**
	 * Leaves the area untouched, so a container that delegates its background fill to this border
	 * gets no fill.
	 */
	public void fillBackground(Graphics g, int x, int y, int w, int h, Color bg)
	{}

 
}
