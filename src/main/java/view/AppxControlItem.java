/*
 * Tab and focus settings, plus a one-level background color override, for grid controls.
 */
package view;

import java.awt.Color;

public interface AppxControlItem {
	
	public int getTabable();                       
	public boolean isFocusable();                  
	public void setTabable(int b); 
	public void setTabable(boolean b);             
	
	public void pushBgColor(Color c);
	public void popBgColor();
	
}
