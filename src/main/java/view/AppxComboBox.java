package view;

import doc.AppxToolkit;
import doc.Document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The drop down list of a token field (field type 70): the values come from the
 * token cache of the field (setTokenKey) or from a local list of the widget
 * (setAppxLocalList). The list is only loaded when the user opens it, so that
 * building a screen does not ask the server for tokens; until then the box holds
 * just the field's value. A field whose table value is not required is editable.
 */
public class AppxComboBox extends JComboBox<Object>
	implements AppxControl, AppxControlItem, ActionListener, FocusListener, KeyListener, PopupMenuListener {
	private static final long serialVersionUID = 1L;

	/** the Display the box is on */
	protected Display parent;
	private Rectangle bounds;
	private Rectangle offset = new Rectangle(0, 0, 0, 0);
	private int pad;
	private boolean upperCase;
	private boolean nullOk = true;
	private boolean touched = false;
	private boolean movable = false;
	private boolean loaded = false;
	private boolean settingText = false;
	private String tokenAp, tokenVer, tokenId, tokenSig;
	private int tokenGroup;
	private String[] localList;
	private String value = "";
	private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();
	private Color pushedBg;

	/**
	 * @param disp the Display of the field
	 * @param x column of the field in char cells
	 * @param y line of the field in char cells
	 * @param width width of the field's data in char cells
	 * @param height height in char cells
	 * @param ucs the field is upper case
	 * @param pad extra cells for the arrow button
	 */
	public AppxComboBox(Display disp, int x, int y, int width, int height, boolean ucs, int pad) {
		parent = disp;
		upperCase = ucs;
		this.pad = pad;
		setCellBounds(x, y, width, height);
		setFont(parent.getStdFont());
		setMaximumRowCount(12);
		addItem("");
		addActionListener(this);
		addFocusListener(this);
		addKeyListener(this);
		addPopupMenuListener(this);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				CharView.view_2.mousePressed(e);
			}
		});
		addMouseMotionListener(CharView.view_2);
	}

	/** An empty entry is offered when a null value is allowed */
	public void setNullOk(boolean ok) {
		nullOk = ok;
		if (loaded) buildList();
	}

	/** The token cache key of the field: the values are the tokens of this group */
	public void setTokenKey(String ap, String ver, String id, String sig, int group) {
		tokenAp = ap;
		tokenVer = ver;
		tokenId = id;
		tokenSig = sig;
		tokenGroup = group;
		loaded = false;
	}

	/**
	 * A list of values given by the widget, used instead of the tokens: separated by
	 * line breaks (\u00b6 or \n) if there are any, otherwise by commas.
	 */
	public void setAppxLocalList(String list) {
		String delim = list.indexOf('\u00b6') >= 0 || list.indexOf('\n') >= 0 ? "\u00b6\n\r" : ",";
		StringTokenizer st = new StringTokenizer(list, delim);
		localList = new String[st.countTokens()];
		for (int i = 0; i < localList.length; i++) localList[i] = st.nextToken().trim();
		loaded = false;
	}

	/** Fills the list with the values (local list or tokens) and selects the field's value */
	public void buildList() {
		Object[] items = localList;
		if (items == null && tokenGroup != 0 && CharView.document != null) {
			try {
				items = CharView.document.getTokenElementsArray(tokenAp, tokenVer, tokenId, tokenSig, tokenGroup);
			} catch (RuntimeException e) {
				System.err.println("AppxComboBox.buildList() exception=" + e);
			}
		}
		settingText = true;
		removeAllItems();
		if (nullOk) addItem("");
		if (items != null)
			for (Object o : items)
				if (o != null && o.toString().trim().length() > 0) addItem(o.toString().trim());
		loaded = true;
		selectValue(value);
		settingText = false;
	}

	/** Selects v; before the list is loaded the box holds just v (and the empty entry) */
	private void selectValue(String v) {
		if (!loaded) {
			removeAllItems();
			if (nullOk || v.length() == 0) addItem("");
			if (v.length() > 0) addItem(v);
		}
		for (int i = 0; i < getItemCount(); i++) {
			if (v.equals(getItemAt(i).toString())) {
				setSelectedIndex(i);
				return;
			}
		}
		if (!isEditable()) addItem(v);	// a value not in the list is still shown
		setSelectedItem(v);
	}

	//
	// AppxControl
	//

	public void addScanButton(boolean scan) {
	}

	public boolean containsCell(int x, int y) {
		return bounds.contains(x, y);
	}

	/** The selected or typed value, in upper case for an upper case field */
	public String getAppxText() {
		Object o = isEditable() ? getEditor().getItem() : getSelectedItem();
		String s = o == null ? "" : o.toString();
		return upperCase ? s.toUpperCase() : s;
	}

	public Rectangle getCellBounds() {
		return bounds;
	}

	public Point getLocation() {
		if (AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
			return new Point(-2 + bounds.x * CharView.charWidth + offset.x, 3 + bounds.y * CharView.charHeight + offset.y);
		return new Point(bounds.x * CharView.charWidth + offset.x, bounds.y * CharView.charHeight + offset.y);
	}

	public Rectangle getOffset() {
		return offset;
	}

	/** The field's cells plus pad cells for the arrow button */
	public Dimension getPreferredSize() {
		return new Dimension((bounds.width + pad) * CharView.charWidth + 5 + offset.width,
				bounds.height * CharView.charHeight + offset.height);
	}

	public boolean isMovable() {
		return movable;
	}

	public boolean isTouched() {
		return touched;
	}

	/** Shows str; setting the value does not count as a change by the user */
	public void setAppxText(String str) {
		value = str == null ? "" : str.trim();
		settingText = true;
		selectValue(value);
		if (isEditable()) getEditor().setItem(value);
		settingText = false;
		setTouched(false);
	}

	public void setCellBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x, y, width, height);
	}

	public void setMargin(Insets margin) {
		AppxControlUtils.setMargin(this, margin);
	}

	public void setMovable(boolean on) {
		movable = on;
	}

	public void setOffset(Rectangle rect) {
		offset = rect == null ? new Rectangle(0, 0, 0, 0) : new Rectangle(rect);
	}

	public void setOffsetLocation(int x, int y) {
		offset.x = x;
		offset.y = y;
	}

	public void setTouched(boolean newTouched) {
		if (touched != newTouched) AppxControlUtils.setTouched(newTouched);
		touched = newTouched;
	}

	//
	// AppxControlItem
	//

	public int getTabable() {
		return appxControlItemObj.getTabable(parent);
	}

	public boolean isFocusable() {
		// JComboBox's constructor asks before the fields of this class are set
		if (appxControlItemObj == null) return super.isFocusable();
		return appxControlItemObj.isFocusable(isEnabled() ? super.isFocusable() : false);
	}

	public void setTabable(int tab) {
		appxControlItemObj.setTabable(tab);
	}

	public void setTabable(boolean tab) {
		appxControlItemObj.setTabable(tab);
	}

	public void pushBgColor(Color c) {
		if (pushedBg == null) {
			pushedBg = super.getBackground();
			super.setBackground(c);
		}
	}

	public void popBgColor() {
		if (pushedBg != null) super.setBackground(pushedBg);
		pushedBg = null;
	}

	//
	// listeners
	//

	/** A value picked or typed by the user touches the field */
	public void actionPerformed(ActionEvent e) {
		if (!settingText && e.getSource() == this) setTouched(true);
	}

	public void focusGained(FocusEvent e) {
		AppxControlUtils.focusGained(parent, this);
		if (!parent.isScreenLocked()) parent.getView().putCursor(bounds.x, bounds.y);
	}

	public void focusLost(FocusEvent e) {
		AppxControlUtils.focusLost(parent, this);
	}

	/** The editor of an editable box takes the keys: they reach the view through the box */
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		getEditor().getEditorComponent().removeKeyListener(this);
		if (editable) getEditor().getEditorComponent().addKeyListener(this);
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER && isPopupVisible()) return;	// Enter picks from the open list
		AppxControlUtils.keyPressed(e, parent);

		// Enter answers the screen, as in the other controls
		if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isConsumed()) {
			JButton jb = parent.getView().getDefaultButton();
			if (jb != null)
				jb.doClick();
			else
				parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(Document.OPT_ENTER)));
			e.consume();
		}
	}

	public void keyReleased(KeyEvent e) {
		AppxControlUtils.keyReleased(e, parent);
	}

	public void keyTyped(KeyEvent e) {
		AppxControlUtils.keyTyped(e, parent);
	}

	/** The values are loaded when the list is opened for the first time */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		if (!loaded) {
			Object current = getSelectedItem();
			if (current != null) value = current.toString();
			buildList();
		}
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
