package view;

/**
 * Holds a control's tab setting and turns it into the values its control reports for tabbing and
 * focus.
 */
public final class AppxControlItemObj {

	private int tabable = 0;                    // 0 is default, 1 is true, 2 is false
	
	
	/**
	 * Outside a focus box it reports 0 (default), whatever was set.
	 */
	public int getTabable(Display parent) {
		if (parent == null || parent.isFocusBox())
			return tabable;
		else
			return 0;
	}
	
	
	/**
	 * 0 returns dflt, 1 returns true, and anything else returns false.
	 */
	public boolean isFocusable(boolean dflt) {
			if (tabable == 0)
				return dflt;
			else if (tabable == 1)
				return true;
			else
				return false;
	}
	
	public void setTabable(int b) { tabable = b; }
	public void setTabable(boolean b) { 
			if (b)
				tabable = 1;
			else
				tabable = 2;
	}
	
}
