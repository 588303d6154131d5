/*
 * Shows a pop-up pick list over a screen field and reports the chosen entry back to the document
 * as an object event. setDocument reads the scan field's position and its current on-screen text.
 * addListItem fills the model and preselects the entry that matches that text. showTheList builds
 * the scrolling list inside the parent display at the field's character position. A mouse click, a
 * completion key or a loss of focus sends the 1-based selected index through
 * document.fireObjectEvent with this object's handle, and cleanup takes the list down again.
 */
package view;

import doc.AppxExtension;
import doc.Document;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class AppxTokenScan implements AppxExtension, FocusListener, KeyListener {

	// SCCS info
	public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/AppxTokenScan.java,v 1.1.2.11 2011/12/12 23:15:56 devuser Exp $";

	/**
	 * Refers to this object so the anonymous scroll pane in showTheList can call this object's
	 * getLocation rather than its own.
	 */
	protected AppxTokenScan tscan = null;

	int myHandle;
	/**
	 * Zero-based model index of the entry matching the screen text, or -1 while none has matched.
	 */
	private int selectedIndex = -1;
	private DefaultListModel model;
	private Display parent;
	Document document;
	JList list;
	private JScrollPane pane;
	/**
	 * Kept in character cells, not pixels; getLocation and getPreferredSize scale it by the
	 * CharView character size.
	 */
	private Rectangle appxBounds;
	private Rectangle field;
	private String originalValue = "";
	private Vector<String> items;

	public AppxTokenScan() {

		tscan = this;
		model = new DefaultListModel();

		items = new Vector<String>();
	}

	public void addListItem(String item) {

		items.addElement(item);
		model.addElement(item);
		// Preselect the item matching the value currently on screen
		if (originalValue.equals(item.trim())) {
			// Items are trimmed before they are compared, so padded entries still match. With
			// duplicates the last match wins, because each match overwrites the index.
			selectedIndex = model.getSize() - 1;
		}
	}

	/**
	 * @inheritDoc
	 * @see doc.AppxExtension#cleanup()
	 */
	public void cleanup() {

		// When showTheList never ran, list is null and only the focus flag is cleared; otherwise
		// the list's focus listener is detached before the pane is hidden and removed.
		if (list != null) {
			list.removeFocusListener(this);
			pane.setVisible(false);
			parent.remove(pane);
		}
		document.setUserObjectHasFocus(false);
	}

	public void finalize() {
	}

	public void focusGained(FocusEvent evt) {
	}

	public void focusLost(FocusEvent evt) {
		// JList reports -1 when nothing is selected, so leaving the list with no selection sends
		// 0.
		document.fireObjectEvent(myHandle, list.getSelectedIndex() + 1);
	}

	public Rectangle getCellBounds() {
		return appxBounds;
	}

	/**
	 * @inheritDoc
	 * @see doc.AppxExtension#getHandle()
	 */
	public int getHandle() {
		return myHandle;
	}

	public Point getLocation() {
		// Converts cells to pixels with a small offset, e.g. cell (10,5) with 8x16 characters
		// gives (78,82).
		return new Point((appxBounds.x * CharView.charWidth) - 2, (appxBounds.y * CharView.charHeight) + 2);
	}

	public Dimension getPreferredSize() {
		Dimension dim = (list == null) ? new Dimension(0, 0) : list.getPreferredSize();

		// Widens to the field when needed, e.g. width 20 at 8 pixels gives 164, which beats a
		// 120-pixel list, so the width becomes 162.
		if (((appxBounds.width) * CharView.charWidth) + 4 > dim.width) {
			dim.width = ((appxBounds.width) * CharView.charWidth) + 2;
		}
		// Height always follows the cell rows, whatever the list prefers.
		dim.height = CharView.charHeight * appxBounds.height;
		return dim;
	}

	/**
	 * @inheritDoc
	 * @see doc.AppxExtension#getSelectedIndex()
	 */
	public int getSelectedIndex() {
		// 1-based, so 0 means no entry matched the screen text.
		return selectedIndex + 1;
	}

	public boolean isManagingFocus() {
		return true;
	}

	public void itemStateChanged(ItemEvent evt) {
	}

	/**
	 * KeyListener interface. Consumes the <enter> key press.
	 */
	public void keyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter is consumed on press so it is not handled further; the completion is reported
			// on release instead.
			evt.consume();
		}
	}

	/**
	 * KeyListener interface. Tells the Display if the <enter> or other
	 * completion key has been pressed.
	 */
	public void keyReleased(KeyEvent evt) {
		// Escape, F8 and the view's end key all report the current selection just like Enter; none
		// of them cancels it.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_ESCAPE || evt.getKeyCode() == CharView.view.getEndSpecialKeyId() || evt.getKeyCode() == KeyEvent.VK_F8) {
			document.fireObjectEvent(myHandle, list.getSelectedIndex() + 1);
		}
	}

	/**
	 * KeyListener interface. Empty interface implementation.
	 */
	public void keyTyped(KeyEvent evt) {
	}

	public void setCellBounds(int x, int y, int width, int height) {
		appxBounds = new Rectangle(x, y, width, height);
	}

	/**
	 * Sets the document with all our custom information
	 */
	public void setDocument(Document doc) {

		document = doc;
		Point cursor = document.lookupScanCursor();

		// Record the AppxDisplay object
		parent = document.lookupDisplay(cursor);
		field = document.lookupScanField();
		if (field != null) {
			// The cells start one row below the field and are 8 rows high until showTheList
			// resizes them.
			setCellBounds(field.x, field.y + 1, field.width, 8);
			// Reads field.width - 2 characters at offsets one past the field's y and x. For
			// example, a field at x=4, y=2, width 12 is read at 3, 5 for 10 characters.
			originalValue = document.lookupScreenText(field.y + 1, field.x + 1, field.width - 2).trim();
		}
	}

	/**
	 * Stores the handle assigned to this object.
	 */
	public void setHandle(int handle) {
		myHandle = handle;
	}

	/**
	 * Makes the selectable list and shows it on the parent display. Selecting
	 * an entry fires an object event with the chosen index.
	 */
	public void showTheList() {

		// Marks this object as holding the user focus before the list exists.
		document.setUserObjectHasFocus(this, true);
		list = new JList(model) {
			private static final long serialVersionUID = 8987362998838819633L;

			public Font getFont() {
				return CharView.view.footerFont;
			}
		};
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The preselection is applied only when addListItem found a match.
		if (selectedIndex != -1) {
			list.setSelectedIndex(selectedIndex);
		}
		pane = new JScrollPane(list) {
			private static final long serialVersionUID = 8787650694475221549L;

			public Point getLocation() {
				// The pane's position is recomputed from the cell bounds each time it is asked
				// for.
				return tscan.getLocation();
			}
		};
		pane.setBorder(BorderFactory.createLineBorder(Color.black));
		// Index 0 puts the pane first in the parent's child order.
		parent.add(pane, 0);
		// Sizes the list to the items, with at least 3 rows, then clamps it to the parent. For
		// example, a parent 24 high with y=20 and 10 items gives 24 - 20 + 1 = 5 rows.
		appxBounds.height = items.size();
		if (appxBounds.height < 3) {
			appxBounds.height = 3;
		}
		Rectangle parBounds = parent.getCellBounds();
		if (appxBounds.y + appxBounds.height > parBounds.height) {
			appxBounds.height = (parBounds.height - appxBounds.y) + 1;
		}
		list.setFixedCellWidth(getPreferredSize().width);
		list.setVisibleRowCount(appxBounds.height);
		MouseListener mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				// locationToIndex returns -1 on an empty list, so such a click sends 0.
				document.fireObjectEvent(myHandle, index + 1);
			}
		};

		list.addMouseListener(mouseListener);
		// Both the list and the pane listen, so keys and focus loss are reported whichever one
		// holds focus.
		list.addKeyListener(this);
		pane.addKeyListener(this);
		pane.addFocusListener(this);
		list.addFocusListener(this);

		document.setStatusText("");
		parent.getView().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		parent.refresh();
		// Focus is requested last, after the pane has been added and the parent refreshed.
		list.requestFocus();
	}
}
