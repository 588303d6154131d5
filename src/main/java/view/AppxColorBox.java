/*
 * An editable combo box whose popup opens the view's color chooser on the editor's text field
 * instead of showing a list. Its arrow button shows a color-stripe icon, and disabling greys the
 * editor.
 */
package view;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class AppxColorBox extends AppxComboBox {

	private static final long serialVersionUID = -2627059673545464108L;
	
	/**
	 * Lets the anonymous UI classes reach this combo box.
	 */
	AppxColorBox me;
	
	/**
	 * Field initializers run after the superclass constructor, so this takes whatever parent holds
	 * once that returns.
	 */
	Display meDisp = parent;
	public void buildList() {
	}
	
	public AppxColorBox(Display disp, int x, int y, int width, int height, boolean ucs, int pad) {
		super(disp, x, y, width, height, ucs, pad);
		
		me = this;
		
		this.setEditable(true);
				
		LookAndFeel.installBorder(this, "TextField.border");		
		
		
	}
	
	public void setAppxUI() {
		
		// The popup opens the color chooser instead of a list, and the arrow button shows a color icon.
		
		setUI(new BasicComboBoxUI(){					

			protected ComboPopup createPopup() {         
				BasicComboPopup popup = new BasicComboPopup(comboBox){
					private static final long serialVersionUID = -3269717861640225728L;

					// Opens the chooser and hides right away, so no list is ever shown.
					public void show()
					{
						JTextField jtf = (JTextField)me.getEditor().getEditorComponent();
						meDisp.getView().launchColorChooser(jtf);
						hide();
					}
				};			
				popup.getAccessibleContext().setAccessibleParent(comboBox);
				return popup;
			}

			protected JButton createArrowButton(){
				JButton button = new BasicArrowButton(BasicArrowButton.NORTH){
					private static final long serialVersionUID = 8949150687734750235L;

					public void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled) 										
					{
						// Centres the icon in the area meant for the triangle.
						getIcon().paintIcon(me, g, x + size/2 - getIcon().getIconWidth()/2, y + size/2 - getIcon().getIconHeight()/2);
					}
				};
				button.setIcon(new AppxColorBoxIcon());
				return button;
			}			
		});
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// Enabling again does not restore the editor's colors.
		if (!b) {
			JTextField jtf = (JTextField)this.getEditor().getEditorComponent();
			jtf.setBackground(Color.lightGray);
			jtf.setForeground(Color.gray);					
		}
	}

}
