/*
 * Writes the clip rectangle of each paint and paintComponent call to standard error before doing
 * the normal Swing painting, and keeps a CharView reference passed in through setView.
 */
package view;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class JoeContentPane extends JPanel {
	private static final long serialVersionUID = -7247343183457747248L;
	public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/view/JoeContentPane.java," +
    "v 1.1.2.2 2005/09/23 13:07:27 devuser Exp $";
	Image save;
	CharView view;
	Rectangle last;
	int count = 0;
	public JoeContentPane(){
		super();
	}

    public Graphics getSaveGraphics(){
    	return save.getGraphics();
    }

	/**
	 * Swing's paint calls paintComponent, so one repaint prints both a "paint" line and a
	 * "paintComponent" line.
	 */
	public void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		System.err.println("paintComponent clip="+clip);
		super.paintComponent(g);
	}
	public void paint(Graphics g) {
		Rectangle clip = g.getClipBounds();
		System.err.println("paint clip="+clip);
		super.paint(g);
	}
	
	public void setView(CharView v){
		view=v;
	}
}
