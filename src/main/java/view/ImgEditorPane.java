/*
 * Transparent overlay that lets the user select, move, resize, align and create controls of a
 * Display laid out on a character grid, and reports each change as an MGuiEditCmd message through
 * the CharView. Mouse and key listeners feed SelectState, whose SelectItem entries turn pixel
 * deltas into whole cells plus pixel offsets on each control, while GuideBarGroup keeps draggable
 * guide lines. All selection marks, lassos and guides are drawn in XOR mode, so each is painted
 * once to erase it and once to redraw it. When a gesture or action ends, applyChanges walks the
 * selection with getNextMod, sends one message per changed item, snapshots the selection and then
 * sends a summary option to the server. showPane must run before any input is handled, because the
 * listeners and coordinate helpers use parent; the fields mouseDown, dragMode, lastDragHandle,
 * currentTool and retainSelections carry state from one event to the next.
 */
package view;

import comm.IOHandler;
import comm.msg.MGuiEditCmd;

import doc.AppxResource;
import doc.Document;
import doc.Globals;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class ImgEditorPane extends JPanel implements ActionListener {

	private static final long serialVersionUID = -6759542878874417149L;	
	
	/**
	 * Set to this in the constructor; used where the outer instance is needed from inner code,
	 * such as the popup's invoker and the coordinate conversions in applyTool.
	 */
	protected ImgEditorPane self;
	/**
	 * The Display being edited; null while the pane is hidden, which isHidden and getPreferredSize
	 * test. The mouse listeners, performAction and the coordinate helpers dereference it without a
	 * check, so they rely on showPane having set it.
	 */
	protected Display parent;
	protected CharView view;
	/**
	 * Press point of the current gesture. mouseDragged advances it by each delta it applies, so it
	 * follows where the selection has actually got to rather than the original press;
	 * actionPerformed passes it to performAction as the point for paste, properties and new
	 * guides.
	 */
	protected Point mouseDown;

	/**
	 * Holds the current selection list, the saved list used across a server round trip, and the
	 * rubber-band lasso. Drawing is XOR, so every item is painted before a change to erase it and
	 * after the change to draw it again; breaking that pairing leaves stale outlines on screen.
	 */
	protected class SelectState {
		
		/**
		 * Filled by releaseControls and emptied by reaquireControls or clearControls; carries
		 * bounds and colour states of the selection across the redraw that follows an edit.
		 */
		protected Vector<SaveItem> saveItems = new Vector<SaveItem>();
		/**
		 * When appending, addRect keeps this ordered by row and then column of the pixel bounds;
		 * sortForMove may reverse it.
		 */
		protected Vector<SelectItem> selectItems = new Vector<SelectItem>();
		protected Rectangle bounds = new Rectangle(); // editpane bounds in pixels
		
		/**
		 * Rectangle actually drawn and handed to getSelectableObjects or applyTool. For box tools
		 * it is normalised to a non-negative width and height; for the line tool it keeps the
		 * signed extent so drawLine runs from the start point.
		 */
		protected Rectangle lasso = new Rectangle();
		/**
		 * Raw drag extent measured from the start point; its width and height go negative when the
		 * drag runs left or up.
		 */
		protected Rectangle track = new Rectangle();
		protected boolean lassoHidden = true;
		/**
		 * Set when the lasso was dragged left or upward with a non-line tool; passed to
		 * getSelectableObjects and shown by painting the lasso blue instead of magenta.
		 */
		protected boolean greedySelect = false;
		
		public SelectState() {}
		
		public int getItemCount() {
			return selectItems.size();
		}
		
		/**
		 * Erases the lasso, then appends every control the Display reports inside it, so an
		 * existing selection is kept and extended rather than replaced.
		 */
		public void selectLasso(Graphics g) {
			
			hideLasso(g);
			
			Vector<AppxControl>controls = parent.getSelectableObjects(lasso, greedySelect);

			Enumeration<AppxControl>ci = controls.elements();
			
			while (ci.hasMoreElements()) {
				addRect(ci.nextElement(), true, g, null);
			}
		}

		public Rectangle getLasso() { return lasso; }
		
		/**
		 * Painting the XOR outline a second time erases it; the flag stops a repeated call from
		 * drawing it back.
		 */
		public void hideLasso(Graphics g) {
			if (!lassoHidden) paintLasso(g);
			lassoHidden = true;
		}
		
		/**
		 * Starts a zero-size lasso at the point without painting it; resizeLasso draws it on the
		 * first non-zero delta.
		 */
		public void showLasso(int x, int y) {
			lasso.setLocation(x, y);
			lasso.setSize(0,0);
			
			track.setLocation(x, y);
			track.setSize(0,0);
			
			lassoHidden = false;
			greedySelect = false;
		}
		
		public boolean isLassoHidden() {
			return lassoHidden;
		}
		
		/**
		 * Because of XOR mode one call draws the outline and an identical second call erases it,
		 * so greedySelect, currentTool and lasso must not change between the pair. The Graphics is
		 * left in XOR mode.
		 */
		public void paintLasso(Graphics g) {
			g.setXORMode(Color.lightGray);
			
			if (greedySelect)
				g.setColor(Color.blue);
			else
				g.setColor(Color.magenta);
			
			// With the line tool the lasso is drawn as its diagonal, previewing the line that
			// applyTool will create.
			if (currentTool == lineTool) {
				g.drawLine(lasso.x, lasso.y, (lasso.x + lasso.width), (lasso.y + lasso.height));
			} else {
				g.drawRect(lasso.x, lasso.y, lasso.width, lasso.height);
			}
		}
		
		/**
		 * Adds the delta to track and derives lasso from it, erasing the old outline first and
		 * drawing the new one after. Example with the box tool: start at x 100 and a track width
		 * of -30 after the deltas gives lasso.x 70, width 30, and greedySelect true.
		 */
		public void resizeLasso(Point delta, Graphics g) {
			
			// A zero delta skips both XOR paints, so the outline already on screen stays correct.
			if (delta.x == 0 && delta.y == 0) return;
			
			paintLasso(g);

			greedySelect = false;
			
			track.width += delta.x;
			track.height += delta.y;
			
			// The line tool keeps a negative size so the line can point in any direction from its
			// start.
			if (track.width < 0 && currentTool != lineTool) {
				greedySelect = true;
				lasso.x = track.x + track.width;
				lasso.width = track.width * -1;
			} else {
				lasso.x = track.x;
				lasso.width = track.width;
			}
			
			if (track.height < 0 && currentTool != lineTool) {
				greedySelect = true;
				lasso.y = track.y + track.height;
				lasso.height = track.height * -1;
			} else {
				lasso.y = track.y;
				lasso.height = track.height;
			}
			
			paintLasso(g);
		}
		
		/**
		 * With a null Graphics the list is emptied without erasing outlines, which callers use
		 * when the pane is being hidden or redrawn anyway.
		 */
		public void clearAllSelections(Graphics g) {
			if (g != null) {
				for (SelectItem deadItem : selectItems)
					deadItem.paint(g);
			}
			selectItems.removeAllElements();
			
			updateToolbar();
		}

		/**
		 * Records each item's colour state at the start of a drag; move and resize switch every
		 * item to MOVING, and restoreItemStates puts the saved state back on release.
		 */
		public void saveItemStates() {
			for (SelectItem deadItem : selectItems)
				deadItem.saveState();
		}
		
		public void restoreItemStates(Graphics g) {
			for (SelectItem deadItem : selectItems)
				deadItem.restoreState(g);
		}
		
		public void clearControls() { saveItems.removeAllElements(); }
		
		/**
		 * Snapshots original bounds, current bounds and state of every selected item, then drops
		 * the selection without painting. reaquireControls later finds the controls again by those
		 * bounds.
		 */
		public void releaseControls() {
			
			for (SelectItem deadItem : selectItems) {
				saveItems.addElement(
						new SaveItem(
								deadItem.getOrigBounds(), 
								deadItem.getCurrentBounds(), 
								deadItem.getState()));
						
			}
			clearAllSelections(null);
		}
		
		/**
		 * Looks each saved item up by its current pixel bounds first and falls back to its
		 * original bounds, re-adding any match in its saved state; items with no match are
		 * dropped, and the saved list is emptied either way.
		 */
		public void reaquireControls(Graphics g) {

			for (SaveItem sa : saveItems) {
				AppxControl ctl = parent.getSelectableObject(sa.getCurrentBounds());
				if (ctl == null) ctl = parent.getSelectableObject(sa.getOrigBounds());
				
				if (ctl != null)
					addRect(ctl, true, g, sa.getState());
			}

			saveItems.removeAllElements();
		}

		protected class SaveItem {
			
			protected Rectangle originalBounds = null;
			protected Rectangle currentBounds = null;
			protected SelectionState selectState = null;
						
			public SaveItem(Rectangle __origBounds, Rectangle __currentBounds, SelectionState state )
			{
				originalBounds = __origBounds;
				currentBounds = __currentBounds;
				selectState = state;
			}
				
			public Rectangle getOrigBounds() { return originalBounds; }
			public Rectangle getCurrentBounds() { return currentBounds; }
			
			public SelectionState getState() { return selectState; }

			@Override
			public String toString() {
				return "saveItem[ orig=" + originalBounds + 
				"," + " curr=" + currentBounds + 
				", state=" + selectState + "]";
			}		
		}
		
		/**
		 * With append false the selection is replaced by the new control. With append true a
		 * control whose current bounds equal a selected item's is ignored, every existing item is
		 * demoted to SELECTED unless a state is forced, and the new item is inserted before the
		 * first item at or after it in row-then-column order. A new item gets LAST unless
		 * forceState is given, which makes it the prototype for align and same-size.
		 */
		public void addRect(AppxControl newCtrl, boolean append, Graphics g, SelectionState forceState) {
			
			SelectionState workState = (forceState == null ? SelectionState.LAST : forceState);

			SelectItem item = new SelectItem(newCtrl, workState, parent);
			
			int insertIndex = -1;
			
			if (append) {
				for (SelectItem oldItem : selectItems) {
					// Duplicates are detected by equal pixel bounds, not by control identity.
					if (oldItem.getCurrentBounds().equals((item.getCurrentBounds()))) {
						return;
					}
				}
				for (int elem = 0; elem < selectItems.size(); elem++) {
					SelectItem oldItem = selectItems.elementAt(elem);
					// A demoted item is painted before and after the state change so its XOR
					// outline switches colour instead of leaving the old one behind.
					if (forceState == null && oldItem.getState() != SelectionState.SELECTED) {
						if (g != null) oldItem.paint(g);
						oldItem.setState(SelectionState.SELECTED);
						if (g != null) oldItem.paint(g);
					}
					// keep a sorted list of origin coords
					if (insertIndex != -1) continue;
					// Example: list holds items at (y 40, x 30) and (y 60, x 0); a new item at y
					// 40, x 10 has an equal y and x 10 is not past 30, so insertIndex becomes 0
					// and later items are no longer compared.
					if (
							item.getCurrentBounds().y < oldItem.getCurrentBounds().y ||
							(item.getCurrentBounds().y == oldItem.getCurrentBounds().y &&
							item.getCurrentBounds().x <= oldItem.getCurrentBounds().x)) 
							insertIndex = elem;						
				}
				
			} else 
				clearAllSelections(g);
			
			// No later item was found, so the new one goes at the end.
			if (insertIndex == -1) insertIndex = selectItems.size();
			
			selectItems.insertElementAt(item, insertIndex);
			
			if (g != null) item.paint(g);
			
			updateToolbar();
		}
		
		/**
		 * Builds a pixel delta rectangle from the handle: handles on the left or top shift the
		 * origin by the drag and shrink the size by the same amount, so the opposite edge stays
		 * put. Example for NW with delta (8, -12): r is (8, -12, -8, 12). Every selected item gets
		 * the same delta; an unknown handle leaves r all zero.
		 */
		public void resize(Point delta, int handle, Graphics g) {
			Rectangle r = new Rectangle(0,0,0,0);
			
			switch (handle) {
			case Cursor.SW_RESIZE_CURSOR:
				r.x += delta.x;
				r.width -= delta.x;
				r.height += delta.y;
				break;
			case Cursor.SE_RESIZE_CURSOR:
				r.width += delta.x;
				r.height += delta.y;
				break;
			case Cursor.NW_RESIZE_CURSOR:
				r.y += delta.y;
				r.x += delta.x;
				r.height -= delta.y;
				r.width -= delta.x;
				break;
			case Cursor.NE_RESIZE_CURSOR:
				r.width += delta.x;
				r.y += delta.y;
				r.height -= delta.y;
				break;
			case Cursor.N_RESIZE_CURSOR:
				r.y += delta.y;
				r.height -= delta.y;
				break;
			case Cursor.S_RESIZE_CURSOR:
				r.height += delta.y;
				break;
			case Cursor.W_RESIZE_CURSOR:
				r.x += delta.x;
				r.width -= delta.x;
				break;
			case Cursor.E_RESIZE_CURSOR:
				r.width += delta.x;
				break;
			}
			
			for (SelectItem item : selectItems) {
								
				item.paint(g);
				item.setState(SelectionState.MOVING);
				item.resize(r);
				item.paint(g);
			}
		}
		
		/**
		 * Every selected item is marked MOVING and shifted by the same pixel delta; refresh splits
		 * the delta into whole cells and a pixel offset.
		 */
		public void move(Point delta, Graphics g) {
			for (SelectItem item : selectItems) {
				
				item.paint(g);
				item.setState(SelectionState.MOVING);
				item.move(delta);
				item.paint(g);
			}
		}
		
		/**
		 * Gives every item the prototype's size along one axis: dimension 1 changes height, any
		 * other value width. Each item is passed its difference from the prototype, so the
		 * prototype itself gets zero and refresh leaves it unchanged.
		 */
		public void sizeAll(int dimension, Graphics g) {
			SelectItem proto = getProtoItem();
			if (proto == null) return;
			
			Dimension dim = new Dimension(proto.getCurrentBounds().getSize());

			for (SelectItem item : selectItems) {				
				Dimension ndim = item.getCurrentBounds().getSize();
				ndim.width = dim.width - ndim.width;
				ndim.height = dim.height - ndim.height;
				
				item.paint(g);
				item.resize(ndim, dimension);
				item.paint(g);
			}
			
		}
		
		/**
		 * Only sets a flag on each item; nothing is sent until applyChanges walks the list with
		 * getNextMod.
		 */
		public void cut(Graphics g) {
			for (SelectItem item : selectItems) {
				item.paint(g);
				item.cut(true);
				item.paint(g);
			}
		}
		
		/**
		 * Flags the items for deletion in the same way; the message is built later by getNextMod.
		 */
		public void del(Graphics g) {
			for (SelectItem item : selectItems) {
				item.paint(g);
				item.del(true);
				item.paint(g);
			}
		}
		
		public void copy(Graphics g) {
			for (SelectItem item : selectItems) {
				item.paint(g);
				item.copy(true);
				item.paint(g);
			}
		}
		
		/**
		 * Scans from the end for an item in LAST state and returns null when none has it; align
		 * and sizeAll then do nothing.
		 */
		public SelectItem getProtoItem() {
			SelectItem proto = null;
			SelectItem tempItem = null;
			 
			for (int idx = selectItems.size() - 1; proto == null && idx >= 0; idx--) {
				tempItem = selectItems.elementAt(idx);
				if (tempItem.getState() == SelectionState.LAST)
					proto = tempItem;
			}
			return proto;
		}
		
		/**
		 * border 1 aligns tops, 2 lefts, 3 bottoms and 4 rights, matching moveTo and canMoveTo.
		 * Only the matching coordinate of target is set; the other stays -1 and is not read. The
		 * move is all or nothing: if any item would leave the pane bounds, no item moves.
		 */
		public void align(int border, Graphics g) {
			SelectItem proto = getProtoItem();
			if (proto == null) return;
			
			Rectangle targetRect = proto.getCurrentBounds();
			Point target = new Point(-1, -1);
			
			boolean canMove = true;
						
			// Example: prototype at y 48 with height 24 and border 3 gives target.y 72, and moveTo
			// then shifts each item so its bottom lands on 72.
			switch (border) {
			case 1:
				target.y = targetRect.y;
				break;
			case 2:
				target.x = targetRect.x;
				break;
			case 3:
				target.y = targetRect.y + targetRect.height;
				break;
			case 4:
				target.x = targetRect.x + targetRect.width;
				break;
			}
			
			for (SelectItem item : selectItems) {
				if (!item.canMoveTo(target, border, bounds))
					canMove = false;
			}
			
			if (!canMove) return;
			
			for (SelectItem item : selectItems) {
				item.paint(g);
				item.moveTo(target, border);
				item.paint(g);
			}
		}
		
		/**
		 * border 0 spaces items horizontally, any other value vertically. The leftmost (or
		 * topmost) and rightmost items stay fixed and the rest are placed in coordinate order with
		 * equal gaps. Example: three items of width 20 at x 0, 50 and 100 give total space 120,
		 * used 60 and a gap of (120 - 60) / 2 = 30, so the middle item goes to 0 + 20 + 30 = 50.
		 */
		public void spread(int border, Graphics g) {
			SelectItem firstItem = null;
			SelectItem lastItem = null;
			SelectItem workItem = null;

			int totalUsed = 0;
			int totalSpace = 0;
			int itemCount = 0;

			// get first & last items & calculate space in between used
			for (int elem = 0; elem < selectItems.size(); elem++) {
				workItem = selectItems.elementAt(elem);
				itemCount++;
				if (border == 0) {
					totalUsed += workItem.getCurrentBounds().getSize().width;
					if (firstItem == null || firstItem.getCurrentBounds().getX() > workItem.getCurrentBounds().getX())
						firstItem = workItem;
					if (lastItem == null || lastItem.getCurrentBounds().getX() < workItem.getCurrentBounds().getX())
						lastItem = workItem;
				} else {
					totalUsed += workItem.getCurrentBounds().getSize().height;
					if (firstItem == null || firstItem.getCurrentBounds().getY() > workItem.getCurrentBounds().getY())
						firstItem = workItem;
					if (lastItem == null || lastItem.getCurrentBounds().getY() < workItem.getCurrentBounds().getY())
						lastItem = workItem;
				}
			}

			// Both are null only for an empty selection; the menu and toolbar enable spreading
			// only for three or more items.
			if (firstItem == null || lastItem == null) return;

			// spread the items between the first and the last one
			int adjustAmount = -1;
			if (border == 0) {
				totalSpace = (int) (lastItem.getCurrentBounds().getX() + lastItem.getCurrentBounds().getSize().width - firstItem.getCurrentBounds().getX());
				adjustAmount = (totalSpace - totalUsed) / (itemCount - 1);
			} else {
				totalSpace = (int) (lastItem.getCurrentBounds().getY() + lastItem.getCurrentBounds().getSize().height - firstItem.getCurrentBounds().getY());
				adjustAmount = (totalSpace - totalUsed) / (itemCount - 1);
			}
			workItem = firstItem;
			Point delta = new Point(0, 0);
			// A sorted copy is walked so each item is placed after the previous one's new
			// position, while selectItems keeps its own order.
			Vector<SelectItem> ordered = new Vector<SelectItem>(selectItems);
			final boolean horiz = (border == 0);
			Collections.sort(ordered, new Comparator<SelectItem>() {
				public int compare(SelectItem a, SelectItem b) {
					return horiz ? a.getCurrentBounds().x - b.getCurrentBounds().x : a.getCurrentBounds().y - b.getCurrentBounds().y;
				}
			});
			for (SelectItem item : ordered) {
				// The end items keep their places; workItem starts at the first item, so the first
				// gap is measured from its right or bottom edge.
				if (item == firstItem || item == lastItem) continue;
				item.paint(g);
				delta = item.getCurrentBounds().getLocation();
				if (border == 0) {
					// moveTo with border 2 or 1 puts the item's left or top edge on this
					// coordinate; the other coordinate of delta is not used.
					delta.x = (int)(workItem.getCurrentBounds().getLocation().x + workItem.getCurrentBounds().getWidth() + adjustAmount);
					item.moveTo(delta, 2);
				} else {
					delta.y = (int)(workItem.getCurrentBounds().getLocation().y + workItem.getCurrentBounds().getHeight() + adjustAmount);
					item.moveTo(delta, 1);
				}
				item.paint(g);
				workItem = item;
			}
		}
		
		public void paint(Graphics g) {
			for (SelectItem item : selectItems)
				item.paint(g);
		}
		
		public void setBounds(Rectangle newBounds) {
			bounds = newBounds;
		}
		
		/**
		 * True when the point hits a handle or the body of any selected item, as reported by
		 * getDragHandle.
		 */
		public boolean contains(Point p) {
			if (getDragHandle(p) == Cursor.DEFAULT_CURSOR)
				return false;
			
			return true;
		}
		
		/**
		 * With more than one item selected any hit reports MOVE, so a handle resizes only when
		 * exactly one item is selected.
		 */
		public int getDragHandle(Point p) {
			int handle = 0;
			int elemCount = selectItems.size();
						
			for (SelectItem item : selectItems)
				if ((handle = item.getDragHandle(p)) != Cursor.DEFAULT_CURSOR)
					return (elemCount == 1) ?
						handle : Cursor.MOVE_CURSOR;
				
			return Cursor.DEFAULT_CURSOR;
		}
		
		/**
		 * Removes the first item hit and stops at once, so the for-each iterator is never advanced
		 * after the Vector has changed. Painting after removal erases the item's XOR outline.
		 */
		public void removeItem(Point p, Graphics g) {
			
			for (SelectItem item : selectItems) {
				if (item.getDragHandle(p) == Cursor.DEFAULT_CURSOR)
					continue;
				selectItems.removeElement(item);
				item.paint(g);
				updateToolbar();
				break;
			}
		}
		
		/**
		 * Sends one sub-command 104 message per selected item with its current cell bounds and
		 * pixel offsets, the same layout applyTool uses; offsets are converted by adjustOffsets
		 * before sending.
		 */
		public void sendSelections(MGuiEditCmd cmd, CharView view) {
			
			for (SelectItem item : selectItems) {
				Rectangle cur = item.getCurrentCellBounds();
				Rectangle off = item.getOffset();

				// initData is called for every item because the same command object is reused for
				// each message.
				cmd.initData();
				cmd.cmd = 11;
				cmd.subCmd = 104;
				cmd.posNewRow = cur.y;
				cmd.posNewCol = cur.x;
				cmd.sizeRows = cur.height;
				cmd.sizeCols = cur.width;
				cmd.posNewRowOffset = off.y;
				cmd.posNewColOffset = off.x;
				cmd.sizeRowsOffset = off.height;
				cmd.sizeColsOffset = off.width;
		
				adjustOffsets(cmd);
		
				view.sendGuiEditCmd(cmd);
			}
		}
		
		/**
		 * Returns the option for the first item that has any change, checked in the order cut 60,
		 * delete 64, copy 61, moved or resized 62, or -1 when no item changed. applyChanges reads
		 * it before sending, since getNextMod clears the cut, delete and copy flags.
		 */
		public int getModType() {
			int cmd = -1;
			for (SelectItem item : selectItems) {
				if (item.getCut())
					cmd = 60;
				else if (item.getDel())
					cmd = 64;
				else if (item.getCopied())
					cmd = 61;
				else if (! item.getOrigBounds().equals(item.getCurrentBounds()))
					cmd = 62;

				if (cmd != -1) break;
			}
			return cmd;
		}
		
		/**
		 * If any changed item moved down, or right on the same or a lower row, the whole list is
		 * reversed so it runs from bottom-right to top-left; otherwise the order is kept.
		 */
		public void sortForMove() {
			
			int max = selectItems.size();
			
			// reverse the list when an item was moved down or to the right
			boolean invertList = false;

			for (SelectItem item : selectItems) {
				if (! item.getOrigCellBounds().equals(item.getCurrentCellBounds())) {
					if (item.getCurrentCellBounds().y > item.getOrigCellBounds().y ||
					(item.getCurrentCellBounds().y >= item.getOrigCellBounds().y && item.getCurrentCellBounds().x > item.getOrigCellBounds().x)) {
						invertList = true;
						break;
					}
				}
			}
			
			if (invertList) {
				Vector<SelectItem> sorted = new Vector<SelectItem>(selectItems.size());
				
				for (int i = max-1; i >= 0; i--)
					sorted.addElement(selectItems.elementAt(i));
				
				selectItems = sorted;
			}

		}
		
		/**
		 * Resumable iterator for applyChanges: starting at index context, it fills cmd for the
		 * first item with a change and returns the index after it, or -1 when no later item has
		 * one. Cut, delete and copy flags are cleared as they are reported so they are not sent
		 * twice; moved items keep their state and are passed by index alone.
		 */
		public int getNextMod(int context, MGuiEditCmd cmd, ImgEditorPane parent) {

			if (context >= selectItems.size()) return -1;
			
			for (int elem = context; elem < selectItems.size(); elem++) {
				SelectItem item = selectItems.elementAt(elem);

				Rectangle orig = item.getOrigCellBounds();
				Rectangle cur =  item.getCurrentCellBounds();
				Rectangle offset = item.getOffset();

				// Cut, delete and copy messages carry the original cell position and the pixel
				// offsets only; just the move case fills old and new positions and the current
				// cell size.
				if (item.getCut()) {
					cmd.initData();
					cmd.cmd = 11;
					cmd.subCmd = 101;
					cmd.posNewRow = orig.y;
					cmd.posNewCol = orig.x;
					cmd.posNewRowOffset = offset.y;
					cmd.posNewColOffset = offset.x;
					cmd.sizeRowsOffset = offset.height;
					cmd.sizeColsOffset = offset.width;
					
					adjustOffsets(cmd);
					item.cut(false);
					return elem + 1;
				} else if (item.getDel()) {
					cmd.initData();
					cmd.cmd = 11;
					cmd.subCmd = 105;
					cmd.posNewRow = orig.y;
					cmd.posNewCol = orig.x;
					cmd.posNewRowOffset = offset.y;
					cmd.posNewColOffset = offset.x;
					cmd.sizeRowsOffset = offset.height;
					cmd.sizeColsOffset = offset.width;

					adjustOffsets(cmd);
					item.del(false);
					return elem + 1;
				} else if (item.getCopied()) {
					cmd.initData();
					cmd.cmd = 11;
					cmd.subCmd = 100;
					cmd.posNewRow = orig.y;
					cmd.posNewCol = orig.x;
					cmd.posNewRowOffset = offset.y;
					cmd.posNewColOffset = offset.x;
					cmd.sizeRowsOffset = offset.height;
					cmd.sizeColsOffset = offset.width;

					adjustOffsets(cmd);
					item.copy(false);
					return elem + 1;
				} else if (! item.getOrigBounds().equals(item.getCurrentBounds())) {
					cmd.initData();
					cmd.cmd = 11;
					cmd.subCmd = 102;
					cmd.posOldRow = orig.y;
					cmd.posOldCol = orig.x;
					cmd.posNewRow = cur.y;
					cmd.posNewCol = cur.x;
					cmd.sizeRows = cur.height;
					cmd.sizeCols = cur.width;
					cmd.posNewRowOffset = offset.y;
					cmd.posNewColOffset = offset.x;
					cmd.sizeRowsOffset = offset.height;
					cmd.sizeColsOffset = offset.width;

					adjustOffsets(cmd);
					return elem + 1;
				}
			}
			return -1;
		}
		
		/**
		 * Wraps one selected control. Its position is kept three ways: whole character cells, the
		 * pixel remainder inside a cell, and absolute pixel bounds shifted by the Display's
		 * insets. The orig copies are taken once at creation, the curr ones after every refresh.
		 */
		protected class SelectItem {

			protected Rectangle origCellBounds = null;
			protected Rectangle origOffs = null;
			protected Rectangle origBounds = null;
			
			protected Rectangle currCellBounds = null;
			protected Rectangle currOffs = null;
			protected Rectangle currBounds = null;
			
			protected SelectionState selectState = null;
			protected SelectionState saveState = null;
			
			protected boolean cut = false;
			protected boolean del = false;
			protected boolean copied = false;
			
			/**
			 * Side handles are this size in pixels; corner handles are one pixel larger each way.
			 */
			protected Dimension handleSize = new Dimension(6,6);
			protected AppxControl control = null;
			
			/**
			 * Shadows the pane's own parent field; inside SelectItem this is the Display passed to
			 * the constructor.
			 */
			protected Display parent = null;
			
			/**
			 * refresh with an all-zero delta leaves the control's cells and offsets as they are
			 * but fills the curr rectangles, which are then copied as the originals.
			 */
			public SelectItem(AppxControl newControl, SelectionState state, Display display) {

				control = newControl;
				selectState = state;
				parent = display;
				
				if (state == null)
					System.err.println("null state");
				
				refresh(new Rectangle(0, 0, 0, 0));
				
				origCellBounds = new Rectangle(currCellBounds);
				origOffs = new Rectangle(currOffs);
				origBounds = new Rectangle(currBounds);
			}

			/**
			 * Delta routine like refresh whose width step normalises the offset in two passes
			 * around the point where the cell width reaches zero; it writes each step to standard
			 * error.
			 */
			protected void refresh_works_with_negative(Rectangle delta) {
				
				Rectangle offsets = new Rectangle(control.getOffset());
				Rectangle bounds = new Rectangle(control.getCellBounds());
				
				if (delta.x % CharView.charWidth == 0)
					bounds.x += (delta.x / CharView.charWidth);
				else {
					offsets.x += delta.x;
					if (Math.abs(offsets.x) > CharView.charWidth)
						if (delta.x > 0)
							while (offsets.x >= CharView.charWidth && bounds.x < parent.getCellBounds().width - 1)
							{
								offsets.x -= CharView.charWidth;
								bounds.x++;
							}
						else if (delta.x < 0)
							while (offsets.x < 0 && bounds.x > 0) {
								offsets.x += CharView.charWidth;
								bounds.x--;
							}
				}
				
				if (delta.y % CharView.charHeight == 0)
					bounds.y += (delta.y / CharView.charHeight);
				else {
					offsets.y += delta.y;
					if (Math.abs(offsets.y) > CharView.charHeight)
						if (delta.y > 0)
							while (offsets.y >= CharView.charHeight)
							{
								offsets.y -= CharView.charHeight;
								bounds.y++;
							}
						else if (delta.y < 0)
							while (offsets.y < 0 && bounds.y > 0) {
								offsets.y += CharView.charHeight;
								bounds.y--;
							}
				}
				
				// width
				if (delta.width != 0) {
					System.err.println("1 offsets.width=" + offsets.width + ", bounds.width=" + bounds.width + ", delta.width=" + delta.width );
					offsets.width += (bounds.width >= 0 ? delta.width : (delta.width * -1));
					System.err.println("2 offsets.width=" + offsets.width + ", bounds.width=" + bounds.width + ", delta.width=" + delta.width );
					
					while (bounds.width != 0 && offsets.width < 0) {
						
						bounds.width -= (bounds.width >= 0 ? 1 : -1);
						offsets.width +=  CharView.charWidth;
						System.err.println("3 offsets.width=" + offsets.width + ", bounds.width=" + bounds.width + ", delta.width=" + delta.width );
					}
					while (bounds.width != 0 && offsets.width >= CharView.charWidth) {
					
						bounds.width += (bounds.width >= 0 ? 1 : -1);
						offsets.width -= CharView.charWidth;
						System.err.println("4 offsets.width=" + offsets.width + ", bounds.width=" + bounds.width + ", delta.width=" + delta.width );
					}
					if (bounds.width == 0) {
						bounds.width += delta.width >= 0 ? 1 : -1;
						offsets.width -= CharView.charWidth;
						
						offsets.width *= -1;
						System.err.println("5 offsets.width=" + offsets.width + ", bounds.width=" + bounds.width + ", delta.width=" + delta.width );
					}
					while (bounds.width != 0 && offsets.width < 0) {
					
						bounds.width -= (bounds.width >= 0 ? 1 : -1);
						offsets.width +=  CharView.charWidth;
						System.err.println("6 offsets.width=" + offsets.width + ", bounds.width=" + bounds.width + ", delta.width=" + delta.width );
					}
					while (bounds.width != 0 && offsets.width >= CharView.charWidth) {
						
						bounds.width += (bounds.width >= 0 ? 1 : -1);
						offsets.width -= CharView.charWidth;
						System.err.println("7 offsets.width=" + offsets.width + ", bounds.width=" + bounds.width + ", delta.width=" + delta.width );
					}
					if (bounds.width == -1 && offsets.width > 0 &&  offsets.width < CharView.charWidth) {
						bounds.width = 1;
						offsets.width *= -1;
						System.err.println("8 offsets.width=" + offsets.width + ", bounds.width=" + bounds.width + ", delta.width=" + delta.width );
					}
				}
						
				// height
				if (delta.height != 0) {
					offsets.height += (bounds.height >= 0 ? delta.height : (delta.height * -1));
						
					while (bounds.height != 0 && offsets.height < 0) {
						bounds.height -= (bounds.height >= 0 ? 1 : -1);
						offsets.height +=  CharView.charHeight;
					}
					while (bounds.height != 0 && offsets.height >= CharView.charHeight) {
					
						bounds.height += (bounds.height >= 0 ? 1 : -1);
						offsets.height -= CharView.charHeight;
					}
					if (bounds.height == 0) {
						bounds.height += delta.height >= 0 ? 1 : -1;
						offsets.height -= CharView.charHeight;
						
						offsets.height *= -1;
					}
					while (bounds.height != 0 && offsets.height < 0) {
					
						bounds.height -= (bounds.height >= 0 ? 1 : -1);
						offsets.height +=  CharView.charHeight;
					}
					while (bounds.height != 0 && offsets.height >= CharView.charHeight) {
					
						bounds.height += (bounds.height >= 0 ? 1 : -1);
						offsets.height -= CharView.charHeight;
					}
				}
				
				control.setCellBounds(bounds.x, bounds.y, bounds.width, bounds.height);
				control.setOffset(new Rectangle(offsets.x, offsets.y, offsets.width, offsets.height));
				
				currCellBounds = new Rectangle(control.getCellBounds());
				currOffs = new Rectangle(control.getOffset());
				if (control instanceof DropShadowPanel) {
					currBounds = new Rectangle(
						((DropShadowPanel) control).getChild().getLocation(),
						((DropShadowPanel) control).getChild().getPreferredSize());
				} else {
					currBounds = new Rectangle(control.getLocation(), control.getPreferredSize());
				}

				currBounds.x += parent.getInsets().left;
				currBounds.y += parent.getInsets().top;
				
				((JComponent) control).setBounds(
						control.getLocation().x + parent.getInsets().left,
						control.getLocation().y + parent.getInsets().top,
						control.getPreferredSize().width,
						control.getPreferredSize().height);
				
				((JComponent) control).repaint();							
			}
			/**
			 * Applies a pixel delta to the control. For x and y, a whole number of cells moves the
			 * cell position directly; otherwise the delta goes into the pixel offset and is
			 * carried into the cell position once the offset exceeds one cell. For width and
			 * height the delta goes into the size offset, and whole cells are borrowed or carried
			 * so the offset stays between zero and one cell. The control is updated, then the curr
			 * rectangles and the component's bounds are recomputed from it.
			 */
			protected void refresh(Rectangle delta) {

				Rectangle offsets = new Rectangle(control.getOffset());
				Rectangle bounds = new Rectangle(control.getCellBounds());

				// Example with 8-pixel cells: delta.x 16 moves bounds.x by two cells; delta.x 3 on
				// an offset of 6 gives 9, which exceeds 8, so the loop makes the offset 1 and
				// moves bounds.x one column right.
				if (delta.x % CharView.charWidth == 0)
					bounds.x += (delta.x / CharView.charWidth);
				else {
					offsets.x += delta.x;
					// A carry happens only when the offset's magnitude is strictly larger than one
					// cell, so an offset of exactly one cell stays as it is. Rightward carries
					// stop at the Display's last column and leftward ones at column 0.
					if (Math.abs(offsets.x) > CharView.charWidth)
						if (delta.x > 0)
							while (offsets.x >= CharView.charWidth && bounds.x < parent.getCellBounds().width - 1)
							{
								offsets.x -= CharView.charWidth;
								bounds.x++;
							}
						else if (delta.x < 0)
							while (offsets.x < 0 && bounds.x > 0) {
								offsets.x += CharView.charWidth;
								bounds.x--;
							}
				}
				
				if (delta.y % CharView.charHeight == 0)
					bounds.y += (delta.y / CharView.charHeight);
				else {
					offsets.y += delta.y;
					// Downward carries have no row limit; upward ones stop at row 0.
					if (Math.abs(offsets.y) > CharView.charHeight)
						if (delta.y > 0)
							while (offsets.y >= CharView.charHeight)
							{
								offsets.y -= CharView.charHeight;
								bounds.y++;
							}
						else if (delta.y < 0)
							while (offsets.y < 0 && bounds.y > 0) {
								offsets.y += CharView.charHeight;
								bounds.y--;
							}
				}
				
				if (delta.width !=0) {
					// With a negative cell width the control extends leftward, so the pixel delta
					// is negated before it is added. Example with 8-pixel cells: width 3, offset 2
					// and delta -5 give offset -3, then one cell is borrowed, leaving width 2 and
					// offset 5, which is 21 pixels.
					offsets.width += (bounds.width >= 0 ? delta.width : (delta.width * -1));
					while (bounds.width != 0 && offsets.width < 0) {
						
						bounds.width -= (bounds.width >= 0 ? 1 : -1);
						// crossed zero: flip the direction instead of borrowing a cell
						if (bounds.width == 0) {
							// Example with 8-pixel cells: width 1, offset 2 and delta -6 give
							// offset -4; the width falls to 0, becomes -1, and the offset turns to
							// 4, so the control now extends leftward.
							bounds.width += delta.width >= 0 ? 1 : -1;
							offsets.width *= -1;
							continue;
						}
						offsets.width +=  CharView.charWidth;
					}
					// A full cell of offset is carried into the width, away from zero for both
					// signs.
					while (bounds.width != 0 && offsets.width >= CharView.charWidth) {
					
						bounds.width += (bounds.width >= 0 ? 1 : -1);
						offsets.width -= CharView.charWidth;
					}
					// A width of -1 with no pixel remainder is stored as 1.
					if (bounds.width == -1 && offsets.width == 0)
						bounds.width = 1;
				}

				// Same steps as the width, using the cell height.
				if (delta.height !=0) {
					offsets.height += (bounds.height >= 0 ? delta.height : (delta.height * -1));
						
					while (bounds.height != 0 && offsets.height < 0) {
						bounds.height -= (bounds.height >= 0 ? 1 : -1);
						// crossed zero: flip the direction instead of borrowing a cell
						if (bounds.height == 0) {
							bounds.height += delta.height >= 0 ? 1 : -1;
							offsets.height *= -1;
							continue;
						}
						offsets.height +=  CharView.charHeight;
					}
					while (bounds.height != 0 && offsets.height >= CharView.charHeight) {
					
						bounds.height += (bounds.height >= 0 ? 1 : -1);
						offsets.height -= CharView.charHeight;
					}
					if (bounds.height == -1 && offsets.height == 0)
						bounds.height = 1;
				}
				
				// The control is updated first, and currCellBounds and currOffs are then read back
				// from it rather than taken from the local values.
				control.setCellBounds(bounds.x, bounds.y, bounds.width, bounds.height);
				control.setOffset(new Rectangle(offsets.x, offsets.y, offsets.width, offsets.height));
				
				currCellBounds = new Rectangle(control.getCellBounds());
				currOffs = new Rectangle(control.getOffset());
				// For a DropShadowPanel the outline follows the child component, not the panel
				// around it.
				if (control instanceof DropShadowPanel) {
					currBounds = new Rectangle(
						((DropShadowPanel) control).getChild().getLocation(),
						((DropShadowPanel) control).getChild().getPreferredSize());
				} else {
					currBounds = new Rectangle(control.getLocation(), control.getPreferredSize());
				}

				// Insets are added so currBounds is in the same coordinates as the mouse points
				// and painting of this pane.
				currBounds.x += parent.getInsets().left;
				currBounds.y += parent.getInsets().top;
				
				((JComponent) control).setBounds(
						control.getLocation().x + parent.getInsets().left,
						control.getLocation().y + parent.getInsets().top,
						control.getPreferredSize().width,
						control.getPreferredSize().height);
				
				((JComponent) control).repaint();							
			
			}
			
			/**
			 * Delta routine that treats whole-cell width and height deltas as cell counts, forces
			 * a cell size left at zero to 1 or -1 by the delta's sign, and writes the delta to the
			 * status line and standard error.
			 */
			protected void refresh_save(Rectangle delta) {
				
				Rectangle offsets = new Rectangle(control.getOffset());
				Rectangle bounds = new Rectangle(control.getCellBounds());

				CharView.view.setStatusText("delta=" + delta);
				
				System.err.println("");
				System.err.println(" delta=" + delta + ", bounds=" + bounds + ", offset=" + offsets);
				
				if (delta.x % CharView.charWidth == 0)
					bounds.x += (delta.x / CharView.charWidth);
				else {
					offsets.x += delta.x;
					if (Math.abs(offsets.x) > CharView.charWidth)
						if (delta.x > 0)
							while (offsets.x >= CharView.charWidth && bounds.x < parent.getCellBounds().width - 1)
							{
								offsets.x -= CharView.charWidth;
								bounds.x++;
							}
						else if (delta.x < 0)
							while (offsets.x < 0 && bounds.x > 0) {
								offsets.x += CharView.charWidth;
								bounds.x--;
							}
				}
				
				if (delta.y % CharView.charHeight == 0)
					bounds.y += (delta.y / CharView.charHeight);
				else {
					offsets.y += delta.y;
					if (Math.abs(offsets.y) > CharView.charHeight)
						if (delta.y > 0)
							while (offsets.y >= CharView.charHeight)
							{
								offsets.y -= CharView.charHeight;
								bounds.y++;
							}
						else if (delta.y < 0)
							while (offsets.y < 0 && bounds.y > 0) {
								offsets.y += CharView.charHeight;
								bounds.y--;
							}
				}
				
				if (delta.width % CharView.charWidth == 0)
					bounds.width += (delta.width / CharView.charWidth);
				else {
					offsets.width += (bounds.width >= 0 ? delta.width : (delta.width * -1));
					
					if (Math.abs(offsets.width) >= CharView.charWidth) {
						while (bounds.width != 0 && offsets.width < 0) {
							bounds.width -= bounds.width >= 0 ? 1 : -1;
							offsets.width += CharView.charWidth;
						}
						if (bounds.width == 0 && offsets.width <= CharView.charWidth * -1) {
							bounds.width -= 1;
							offsets.width += CharView.charWidth;
							offsets.width *= -1;
						}
						while (bounds.width != 0 && offsets.width < 0) {
							bounds.width -= bounds.width >= 0 ? 1 : -1;
							offsets.width += CharView.charWidth;
						}
					}
					if (bounds.width == 0 && offsets.width <= CharView.charWidth * -1) {
						bounds.width -= 1;
						offsets.width += CharView.charWidth;
					}
				}

				if (delta.height % CharView.charHeight == 0)
					bounds.height += (delta.height / CharView.charHeight);
				else {
					offsets.height += bounds.height >= 0 ? delta.height : (delta.height * -1);
					if (Math.abs(offsets.height) >= CharView.charHeight) {
						while (offsets.height >= CharView.charHeight) {
							bounds.height += bounds.height > 0 ? 1 : -1;
							offsets.height -= CharView.charHeight;
						}
						while (offsets.height <= CharView.charHeight * -1) {
							bounds.height -= bounds.height > 0 ? 1 : -1;
							offsets.height += CharView.charHeight;
						}
					} 
					if (offsets.height < 0) {
						bounds.height -= bounds.height >= 0 ? 1 : -1;
						offsets.height += CharView.charHeight;
					}
				}
				
				if (bounds.width == 0) {
					bounds.width = delta.width < 0 ? -1 : 1;
				}
				if (bounds.height == 0) {
					bounds.height = delta.height < 0 ? -1 : 1;
				}
				
				System.err.println("-delta=" + delta + ", bounds=" + bounds + ", offset=" + offsets);
				
				control.setCellBounds(bounds.x, bounds.y, bounds.width, bounds.height);
				control.setOffset(new Rectangle(offsets.x, offsets.y, offsets.width, offsets.height));

				currCellBounds = new Rectangle(control.getCellBounds());
				currOffs = new Rectangle(control.getOffset());
				if (control instanceof DropShadowPanel) {
					currBounds = new Rectangle(
							((DropShadowPanel) control).getChild().getLocation(),
							((DropShadowPanel) control).getChild().getPreferredSize());
				} else {
					currBounds = new Rectangle(control.getLocation(), control.getPreferredSize());
				}

				currBounds.x += parent.getInsets().left;
				currBounds.y += parent.getInsets().top;

				((JComponent) control).setBounds(
						control.getLocation().x + parent.getInsets().left,
						control.getLocation().y + parent.getInsets().top,
						control.getPreferredSize().width,
						control.getPreferredSize().height);

				((JComponent) control).repaint();
			}
			
			public Rectangle getCurrentBounds() { return currBounds; }
			public Rectangle getOrigBounds() { return origBounds; }
			
			public Rectangle getOffset() { return currOffs; }
			public Rectangle getCurrentCellBounds() { return currCellBounds; }
			public Rectangle getOrigCellBounds() { return origCellBounds; }
			
			public void cut(boolean value) { cut = value; }
			public void del(boolean value) { del = value; }
			public void copy(boolean value) { copied = value; }
			
			public boolean getCopied() { return copied; }
			public boolean getCut() { return cut; }
			public boolean getDel() { return del; }

			/**
			 * Only the position changes; the zero width and height skip the size steps in refresh.
			 */
			public void move(Point delta) {
				refresh(new Rectangle(delta.x, delta.y, 0, 0));
				
			}
			
			public void resize(Rectangle delta) {
				refresh(delta);
			}
			
			/**
			 * dimension 1 applies only the height difference, any other value only the width
			 * difference.
			 */
			public void resize(Dimension newDim, int dimension) {
				if (dimension == 1)
					refresh(new Rectangle(0, 0, 0, newDim.height));
				else
					refresh(new Rectangle(0, 0, newDim.width, 0));
			}
			
			/**
			 * Turns an absolute edge coordinate into a pixel delta from currBounds: border 1 top,
			 * 2 left, 3 bottom, 4 right. Example: y 40, height 20, border 3 and p.y 72 give a
			 * delta of 72 - 60 = 12.
			 */
			public void moveTo(Point p, int border) {
				switch (border) {
				case 1:
					refresh(new Rectangle(0, p.y - currBounds.y, 0, 0));
					break;
				case 2:
					refresh(new Rectangle(p.x - currBounds.x, 0, 0, 0));
					break;
				case 3:
					refresh(new Rectangle(0, p.y - (currBounds.y + currBounds.height), 0, 0));
					break;
				case 4:
					refresh(new Rectangle(p.x - (currBounds.x + currBounds.width), 0, 0, 0));
					break;
				}
			}
	
			/**
			 * Tries the same move as moveTo on a copy of currBounds and rejects it if any edge
			 * would fall below 0 or past the given width or height.
			 */
			public boolean canMoveTo(Point p, int border, Rectangle bounds) {
				Rectangle testRect = new Rectangle(currBounds);
				
				switch (border) {
				case 1:
					testRect.y = p.y;
					break;
				case 2:
					testRect.x = p.x;
					break;
				case 3:
					testRect.y += (p.y - (testRect.y + testRect.height));
					break;
				case 4:
					testRect.x += (p.x - (testRect.x + testRect.width));
					break;
				}
				
				if (testRect.x < 0) return false;
				if (testRect.y < 0) return false;
				if (testRect.x + testRect.width > bounds.width) return false;
				if (testRect.y + testRect.height > bounds.height) return false;
				
				return true;
			}
			
			public void saveState() {
				saveState = selectState;
			}
			
			/**
			 * Erase, switch state, redraw: the outline changes colour without the old XOR mark
			 * staying behind.
			 */
			public void restoreState(Graphics g) {
				paint(g);
				selectState = saveState;
				paint(g);
			}
		
			public void setState(SelectionState state) {
				selectState = state;
			}
			
			public SelectionState getState() {
				return selectState;
			}
			
			public void paint(Graphics g) {
				paint(g, currBounds, currCellBounds.x, currCellBounds.y);
			}
			
			/**
			 * Draws the marks in XOR mode, so a second identical call erases them; the state must
			 * not change between such a pair or the erase uses the wrong colour. A 3 by 3 black
			 * square marks the anchor cell's corner, and the outline is red for SELECTED, green
			 * for MOVING and blue for LAST. Handles appear only when the pane is editable and the
			 * control is not a non-resizable AppxField.
			 */
			public void paint(Graphics g, Rectangle rect, int anchorX, int anchorY) {
			
				AppxControl ctl = control instanceof DropShadowPanel ? ((DropShadowPanel)control).getChild() : control;

				if (rect != null) {
				
					g.setXORMode(Color.lightGray);
					
					g.setColor(Color.black);
					
					g.fillRect(
						(anchorX * CharView.charWidth) + parent.getInsets().left, 
						(anchorY * CharView.charHeight) + parent.getInsets().top, 3, 3);
					
					if (selectState != null) {
						switch (selectState) {
						case SELECTED:
							g.setColor(Color.red);
							break;
						case MOVING:
							g.setColor(Color.green);
							break;
						case LAST:
							g.setColor(Color.blue);
							break;
						}				
					}
					// Lines get no rectangle outline, only their two end handles.
					if ( ! (ctl instanceof AppxLine))
						g.drawRect(rect.x - 1, rect.y - 1, rect.width + 2, rect.height + 2);
					
					// draw handles 
					if ((ctl == null || ! (ctl instanceof AppxField) || ((AppxField)ctl).isResizable()) && view.isImageEditorEditable()) {
						if (ctl instanceof AppxLine) {
							Point p1 = ((AppxLine)ctl).getBegPoint();
							Point p2 = ((AppxLine)ctl).getEndPoint();
							g.fillRect(p1.x - 2, p1.y - 3, 7, 7);
							g.fillRect(p2.x - 2, p2.y - 3, 7, 7);
						} else {
							// Handle placement follows the sign of the control's cell size: with a
							// negative height the top handles sit below the outline and the bottom
							// ones above, mirroring the shape.
							Rectangle r = ctl == null ? new Rectangle(0, 0, 0, 0) : ctl.getCellBounds();

							// compute handle positions						
							int x = rect.x + rect.width / 2 - handleSize.width / 2;
							int y = rect.y + rect.height / 2 - handleSize.height / 2;
							
							// Example with a positive size and rect (100, 50, 40, 20): side
							// handles centre at x 117 and y 57, with top 44, bottom 69, left 94
							// and right 140.
							int top = r.height > 0 ? rect.y - handleSize.height : rect.y + rect.height;
							int bottom = r.height > 0 ? rect.y + rect.height - 1 : rect.y - handleSize.height;
							int left = r.width > 0 ? rect.x - handleSize.width : rect.x + rect.width;
							int right = r.width > 0 ? rect.x + rect.width : rect.x - handleSize.width;

							// paint north, south, east, west	
							g.fillRect(x, top, handleSize.width, handleSize.height);
							g.fillRect(x, bottom, handleSize.width, handleSize.height);
							g.fillRect(left, y, handleSize.width, handleSize.height);
							g.fillRect(right, y, handleSize.width, handleSize.height);
								
							// paint corners
							top -= 1;
							left -= 1;
							g.fillRect(left, top, handleSize.width + 1, handleSize.height + 1);
							g.fillRect(right, bottom, handleSize.width + 1, handleSize.height + 1);
							g.fillRect(left, bottom, handleSize.width + 1, handleSize.height + 1);
							g.fillRect(right, top, handleSize.width + 1, handleSize.height + 1);
						}
					}
					// Restores normal painting so later drawing on the same Graphics is not XORed.
					g.setPaintMode();
				}
			}
			
			/**
			 * Uses the handle geometry of paint to report the cursor type under the point: corner
			 * handles are tested before side handles, then the body. Returns DEFAULT when nothing
			 * is hit.
			 */
			public int getDragHandle(Point p) {
				
				Rectangle selectRect = currBounds;
				
				int x = p.x;
				int y = p.y;
				
				if ((control == null || ! (control instanceof AppxField) || ((AppxField)control).isResizable()) && view.isImageEditorEditable()) {
					// A line has two handles: its start maps to NW resize and its end to SE
					// resize.
					if (control instanceof AppxLine) {
						Point p1 = ((AppxLine)control).getBegPoint();
						Point p2 = ((AppxLine)control).getEndPoint();
						
						Rectangle hBox = new Rectangle(p1.x - 2, p1.y - 3, 7, 7);
						if (hBox.contains(x,y))
							return Cursor.NW_RESIZE_CURSOR;
						hBox.x = p2.x - 2;
						hBox.y = p2.y - 3;
						if (hBox.contains(x,y))
							return Cursor.SE_RESIZE_CURSOR;
						
					} else {
						Rectangle rect = new Rectangle();
						Rectangle r = control==null ? new Rectangle(0, 0, 0, 0) : control.getCellBounds();
						// compute handle positions						
						int center_x = selectRect.x + selectRect.width / 2 - handleSize.width / 2;
						int center_y = selectRect.y + selectRect.height / 2 - handleSize.height / 2;
						
						int top = r.height > 0 ? selectRect.y - handleSize.height : selectRect.y + selectRect.height;
						int bottom = r.height > 0 ? selectRect.y + selectRect.height : selectRect.y - handleSize.height;
						int left = r.width > 0 ? selectRect.x - handleSize.width : selectRect.x + selectRect.width;
						int right = r.width > 0 ? selectRect.x + selectRect.width : selectRect.x - handleSize.width;
								
						// check corners
						top -= 1;
						left -= 1;
						
						rect.x = left;
						rect.y = top;
						rect.height = handleSize.height + 1;
						rect.width = handleSize.width + 1;
						if (rect.contains(x, y))
							return Cursor.NW_RESIZE_CURSOR;
						
						rect.x = right;
						if (rect.contains(x,y))
							return Cursor.NE_RESIZE_CURSOR;
						
						rect.y = bottom;
						if (rect.contains(x,y))
							return Cursor.SE_RESIZE_CURSOR;
						
						rect.x = left;
						if (rect.contains(x,y))
							return Cursor.SW_RESIZE_CURSOR;
												
						// check n, s, w, e							
						top += 1;
						left += 1;
						rect.height = handleSize.height;
						rect.width = handleSize.width;
						
						rect.x = center_x;
						rect.y = top;
						if (rect.contains(x,y))
							return Cursor.N_RESIZE_CURSOR;
						
						rect.x = right;
						rect.y = center_y;
						if (rect.contains(x,y))
							return Cursor.E_RESIZE_CURSOR;
						
						rect.x = center_x;
						rect.y = bottom;
						if (rect.contains(x,y))
							return Cursor.S_RESIZE_CURSOR;
						
						rect.x = left;
						rect.y = center_y;
						if (rect.contains(x,y))
							return Cursor.W_RESIZE_CURSOR;
					}
				}

				// The body counts only when the pane is editable. For an AppxBox only a border
				// band counts, 10 pixels at the sides and 15 at top and bottom, so its interior
				// returns DEFAULT; a line must contain the point itself.
				if (selectRect.contains(x, y) && view.isImageEditorEditable()) {

					if (control instanceof AppxBox) {
						Rectangle innerRect = new Rectangle(
								selectRect.x + 10,
								selectRect.y + 15, 
								selectRect.width - 20, 
								selectRect.height - 30);
						if (! innerRect.contains(x, y))
							return Cursor.MOVE_CURSOR;
					} else if (control instanceof AppxLine) {
							if (((AppxLine)control).contains(p)) 
								return Cursor.MOVE_CURSOR;
					} else
						return Cursor.MOVE_CURSOR;
				}
				
				return Cursor.DEFAULT_CURSOR;
			}
		}
	}
	
	/**
	 * The Vector is created on the first addBar, so each method allows it to be null.
	 */
	protected class GuideBarGroup {
		
		protected Vector<GuideBar> guideBars;
		
		protected ImgEditorPane parent;
		
		public GuideBarGroup(ImgEditorPane p) {
			parent = p;
		}

		/**
		 * Called after a guide drag: bars dragged outside the pane's width or height are erased
		 * and removed. The walk runs backwards so removing by index does not skip the next bar.
		 */
		public void dropOldBars(Graphics g) {
			if (guideBars == null) return;
			
			int max = guideBars.size();
			
			for (int i = max-1; i >= 0; i--) {
				GuideBar bar = guideBars.elementAt(i);
				if (! bar.inBounds(parent.getBounds())) {
					bar.paint(g);
					guideBars.removeElementAt(i);
				}
			}						
		}

		public void addBar(Graphics g, int x1, int y1, int x2, int y2) {
			if (guideBars == null)
				guideBars = new Vector<GuideBar>();
			
			guideBars.addElement(new GuideBar(g, x1, y1, x2, y2));						
		}
		
		public void paint(Graphics g) {
			if (guideBars == null) return;
			
			for (GuideBar bar : guideBars)
				bar.paint(g);
		}

		/**
		 * Bars are tested in the order they were added, so where bars overlap the earliest one
		 * wins.
		 */
		public int getDragHandle(Point p) {
			if (guideBars == null) return Cursor.DEFAULT_CURSOR;
			
			int handle = 0;
			for (GuideBar bar : guideBars) {
				if ((handle = bar.getDragHandle(p)) != Cursor.DEFAULT_CURSOR)
					return handle;					
			}

			return Cursor.DEFAULT_CURSOR;
		}
		
		public GuideBar getGuideBar(Point p) {
			if (guideBars == null) return null;
			
			for (GuideBar bar : guideBars) {
				if (bar.getDragHandle(p) != Cursor.DEFAULT_CURSOR)
					return bar;					
			}
			return null;
		}
	}
	
	/**
	 * A guide line drawn in XOR; the constructor paints it at once, so it needs a live Graphics.
	 */
	protected class GuideBar {
		
		protected Point p1;  // left or top point
		protected Point p2;  // right or bottom point
		protected boolean vert;
		protected Color color = Color.blue;
		
		/**
		 * Hit tolerance in pixels on either side of the line: 2 for horizontal bars, 3 for
		 * vertical ones.
		 */
		protected int verticalFudge = 2;
		protected int horizontalFudge = 3;
		
		public GuideBar(Graphics g, int x1, int y1, int x2, int y2) {
			p1 = new Point(x1, y1);
			p2 = new Point(x2, y2);
			
			// Orientation is fixed here: equal x at both ends means vertical, any other bar is
			// horizontal.
			if (x1 == x2) // vertical guide
				vert = true;
			else
				vert = false;
			
			paint(g);
		}
		
		public int getOrient() {
			if (vert)
				return 1;
			else
				return 0;
		}
		
		/**
		 * getY and getX return -1 for the axis the bar does not lie on.
		 */
		public int getY() {
			if (vert)
				return -1;
			
			return p1.y;
		}
		
		public int getX() {
			if (vert)
				return p1.x;
			
			return -1;
		}
		
		public GuideBar(Graphics g, Point start, Point end) {
			this(g, start.x, start.y, end.x, end.y);
		}
		
		public void paint(Graphics g) {
			g.setXORMode(Color.lightGray);
			g.setColor(color);
			g.drawLine(p1.x, p1.y, p2.x, p2.y);
			g.setPaintMode();
		}
		
		/**
		 * Moves only across the bar: vertical bars ignore delta.y and horizontal ones delta.x,
		 * erasing before and redrawing after.
		 */
		public void deltaPos(Point delta, Graphics g) {
			paint(g);
			if (vert) {
				p1.x += delta.x;
				p2.x += delta.x;
			} else {
				p1.y += delta.y;
				p2.y += delta.y;
			}			
			paint(g);
		}
		
		/**
		 * Only the coordinate across the bar is tested, so a point anywhere along its line counts;
		 * vertical bars report E resize, horizontal ones N resize.
		 */
		public int getDragHandle(Point p) {
			if (vert)  {
				if (p.x >= (p1.x - horizontalFudge) && p.x <= (p1.x + horizontalFudge)) {
					return Cursor.E_RESIZE_CURSOR;
				} 
			} else { // horiz
				if (p.y >= (p1.y - verticalFudge) && p.y <= (p1.y + verticalFudge)) {
					return Cursor.N_RESIZE_CURSOR;
				} 
			}

			return Cursor.DEFAULT_CURSOR;
		}
		
		/**
		 * Only the coordinate across the bar is checked, and a bar lying exactly on the right or
		 * bottom edge counts as inside.
		 */
		public boolean inBounds(Rectangle bounds) {
			if (vert) {
				if (p1.x < 0 || p1.x > bounds.width) return false;
			} else {
				if (p1.y < 0 || p1.y > bounds.height) return false;
			}
			return true;			
		}
	}
		
	/**
	 * Cursor type last set on the pane; mouseDragged uses it to choose between moving and resizing
	 * the selection.
	 */
	protected int lastDragHandle = 0;

	private enum DragMode { SELECTIONS, GUIDEBARS, LASSO };
	/**
	 * Chosen on the first drag event after a press and cleared on release; null means no drag has
	 * started.
	 */
	protected DragMode dragMode;
	
	private enum SelectionState {SELECTED, MOVING, LAST}
	
	protected GuideBarGroup guideBarGroup;
	protected SelectState selectState;
	/**
	 * One command object reused for every message this pane sends.
	 */
	protected MGuiEditCmd guiEditCmd;
	protected JPopupMenu popupMenu;

	protected JMenuItem popupDel;
	protected JMenuItem popupCut;
	protected JMenuItem popupCopy;
	protected JMenuItem popupPaste;
	
	protected JMenuItem popupObjProps;
	protected JMenuItem popupWinProps;
	
	protected JMenuItem popupAlignTop;
	protected JMenuItem popupAlignBottom;
	protected JMenuItem popupAlignLeft;
	protected JMenuItem popupAlignRight;
	protected JMenuItem popupSameSizeVert;
	protected JMenuItem popupSameSizeHorz;
	protected JMenuItem popupSpreadVert;
	protected JMenuItem popupSpreadHorz;
	
	protected JMenuItem popupNewGuideVert;
	protected JMenuItem popupNewGuideHorz;
	
	protected JMenuItem popupOptionNumbers;

	protected ButtonGroup toggleGroup;

	protected JToolBar cmdToolbar = null;
	protected JToolBar modeToolbar = null;
	protected JToolBar editToolbar = null;

	protected JToggleButton lassoTool;
	protected JToggleButton buttonTool;
	protected JToggleButton labelTool;
	protected JToggleButton imageTool;
	protected JToggleButton boxTool;
	protected JToggleButton lineTool;
	protected JToggleButton tableTool;
	
	protected JToggleButton showCtlBtn;
	protected JToggleButton showGridBtn;
	protected JToggleButton showGuiBtn;
	
	protected JButton cutBtn;
	protected JButton copyBtn;
	protected JButton pasteBtn;
	
	protected JButton winPropBtn;
	protected JButton propBtn;
	
	protected JButton alignTopBtn;
	protected JButton alignBotBtn;
	protected JButton alignLeftBtn;
	protected JButton alignRightBtn;
	protected JButton sameVertBtn;
	protected JButton sameHorizBtn;
	protected JButton spreadVertBtn;
	protected JButton spreadHorizBtn;
	
	/**
	 * Active mode button, compared by identity with lassoTool, lineTool and the others; set only
	 * through selectTool.
	 */
	protected JToggleButton currentTool;
	protected Hashtable actionNames;
	
	/**
	 * Set by applyChanges after sending edits; the next showPane then reacquires the saved
	 * selections instead of clearing them, and resets the flag.
	 */
	protected boolean retainSelections = false;
	
	/**
	 * Pane position and size in character cells; setCellBounds derives the pixel bounds from it.
	 */
	private Rectangle cellBounds;
	
	/**
	 * Starts hidden with zero bounds and no Display; the listeners are attached here but only work
	 * once showPane has set parent.
	 */
	public ImgEditorPane(CharView v) {
		parent = null;
		self = this;
		 		
		selectState = new SelectState();
		guiEditCmd = new MGuiEditCmd();
		
		view = v;
		cellBounds = new Rectangle(0,0,0,0);
		setBounds(cellBounds);
		setOpaque(false);
		setVisible(true);
		
	    addMouseListener(new MouseAdapter() {
	       public void mouseClicked(MouseEvent e) {
	    	   // A double click does the same as the object properties action: it moves the
	    	   // character cursor to the control's top-left cell and sends option 268.
	    	   if (e.getClickCount() == 2) {
					
					AppxControl ctrl = parent.getSelectableObject(e.getPoint());
					if (ctrl != null) {
						Rectangle rect = ctrl.getCellBounds();
						if (rect != null) {
							view.putCursor(rect.x, rect.y);
							accessServer(268);
						}
						e.consume();
					}
					
				} else {
					// Single clicks reach the character view only while nothing is selected.
					if (selectState.getItemCount() == 0)
						view.mouseClicked(e);
				}
	       }
	       
	       public void mousePressed(MouseEvent e) {
	    	   // A press outside the selection selects the control under the pointer, adding it
	    	   // with Ctrl held; a press on empty space clears the selection unless Ctrl is held.
	    	   // Ctrl with a press on a selected item deselects it. A press on a guide bar changes
	    	   // nothing here; the drag picks the bar up.
	    	   if (! selectState.contains(e.getPoint())) {
					
					AppxControl ctrl = parent.getSelectableObject(e.getPoint());
					
					if (guideBarGroup != null && guideBarGroup.getGuideBar(e.getPoint()) != null) {
						// do nothing, we'll find a guidebar when mouseDragged is called
					} else if (ctrl != null) {
						selectState.addRect(ctrl, e.isControlDown(), getGraphics(), null);
						// Forces the move cursor so the drag that follows moves the new selection
						// instead of resizing it.
						lastDragHandle = Cursor.MOVE_CURSOR;
						setCursor(new Cursor(lastDragHandle));
					} else if (! e.isControlDown())
						selectState.clearAllSelections(getGraphics());
				} else if (e.isControlDown())
					selectState.removeItem(e.getPoint(), getGraphics());
	    	   
	    	   mouseDown = e.getPoint();
	       }
	       
	       public void mouseReleased(MouseEvent e) { 
				// A release that is neither a popup trigger nor the third button ends the drag:
				// selections get their saved colours back and changes are sent, guide bars outside
				// the pane are dropped, and a lasso either selects or, with a drawing tool,
				// creates an object. Otherwise the context menu is shown.
				if ( ! e.isPopupTrigger() && (e.getModifiers() & MouseEvent.BUTTON3_MASK) != MouseEvent.BUTTON3_MASK) {
					
					if (dragMode == DragMode.SELECTIONS) {
						selectState.restoreItemStates(getGraphics());
						applyChanges();
					} else if (dragMode == DragMode.GUIDEBARS) {
						guideBarGroup.dropOldBars(getGraphics());
					} else if (dragMode == DragMode.LASSO) {
						if (currentTool == lassoTool)
							selectState.selectLasso(getGraphics());
						else 
							applyTool(selectState.getLasso(), guiEditCmd);
					}
					
				} else {
					JPopupMenu popup = makePopup(e.getPoint());
					add(popup);
					popup.show(self, e.getX(), e.getY());
				}
				// Clearing the mode makes the next drag decide again from its own press point.
				dragMode = null;
			}
	    });
	    
		addMouseMotionListener(new MouseMotionAdapter() {
	        // Shows the cell under the pointer in the status line, with the control's tooltip when
	        // it has one, or for printer-aspect displays the print density and where it comes
	        // from; the cursor is changed only when the handle type differs from the last one.
	        public void mouseMoved(MouseEvent e) {
	        	String msg = null;
				
				AppxControl ctrl = parent.getSelectableObject(e.getPoint());			
				if (ctrl != null && ctrl instanceof AppxLine) {
					Graphics g = getGraphics();
					g.setColor(Color.black);
					
				}
				if (ctrl != null && ((JComponent)ctrl).getToolTipText() != null) {
					msg = "x=" + (e.getX() / CharView.charWidth) + ", y=" + (e.getY() / CharView.charHeight) + ", " + ((JComponent)ctrl).getToolTipText();  
					
				} else {
					
					msg = "x=" + (e.getX() / CharView.charWidth) + ", y=" + (e.getY() / CharView.charHeight);
				
					if (parent.isPrinterAspect()) {
						msg += ", [Lpi=" + parent.getPrintRows() + " Cpi=" + parent.getPrintCols();
						if (parent.getFormPrintRows() == 0 && parent.getFormPrintCols() == 0) {
							msg += " from Preferences]"; 
						} else {
							msg += " from Server Form]";
						}
					}
				}
				
				parent.getView().setStatusText(msg);
				
				int handle = getDragHandle(e.getPoint()); 
				if (handle != lastDragHandle) {
					lastDragHandle = handle;
					setCursor(new Cursor(handle));
				}
	        }
	        
	        public void mouseDragged(MouseEvent e) {
	        	if ( ! e.isPopupTrigger() || (e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
					
					parent.getView().setStatusText("x=" + (e.getX() / CharView.charWidth) + ", y=" + (e.getY() / CharView.charHeight));
					
					Point delta = new Point();
					Point p = e.getPoint();
					
					// The mode is chosen once per drag from the press point: on a selection it
					// becomes SELECTIONS and item states are saved, on a guide bar GUIDEBARS,
					// otherwise LASSO. If the pane is not editable, a press on a selection or bar
					// leaves the mode null and the drag only updates the status line and
					// mouseDown.
					if (dragMode == null) {
						
						if  (selectState.contains(mouseDown)) {
							if (view.isImageEditorEditable()) {
								dragMode = DragMode.SELECTIONS;					
								selectState.saveItemStates();
							}
						} else if (guideBarGroup != null && guideBarGroup.getGuideBar(mouseDown) != null) {
							if (view.isImageEditorEditable())
								dragMode = DragMode.GUIDEBARS;
						} else
							dragMode = DragMode.LASSO;					
					}
						
					delta.x = p.x - mouseDown.x;
					delta.y = p.y - mouseDown.y;
					
					// Without Shift the delta is truncated toward zero to whole cells, except for
					// a lasso with the lasso tool. Example with 8-pixel cells: a 13-pixel drag
					// applies 8, and the other 5 pixels carry over because mouseDown advances only
					// by the applied delta.
					if ( ! e.isShiftDown()) {
						if (! (dragMode == DragMode.LASSO && currentTool == lassoTool)) {
							delta.x -= (delta.x % CharView.charWidth);
							delta.y -= (delta.y % CharView.charHeight);
						}
					}
					
					if (dragMode == DragMode.LASSO) {
						if (selectState.isLassoHidden()) {
							if (currentTool == lassoTool) {
								selectState.showLasso(mouseDown.x, mouseDown.y);
							} else {
								// Drawing tools snap the start point to the cell grid, so the
								// lasso for a new object begins on a cell corner.
								int x = mouseDown.x - (mouseDown.x % CharView.charWidth);
								int y = mouseDown.y - (mouseDown.y % CharView.charHeight);
								selectState.showLasso(x, y);
							}
						}					
						selectState.resizeLasso(delta, getGraphics());
						
					} else if (dragMode == DragMode.GUIDEBARS) {
						GuideBar bar = guideBarGroup.getGuideBar(mouseDown);
						
						if (bar != null)
							bar.deltaPos(delta, getGraphics());
					
					} else if (dragMode == DragMode.SELECTIONS) {
						
						if (lastDragHandle == Cursor.MOVE_CURSOR) {
							selectState.setBounds(getBounds());
							selectState.move(delta, getGraphics());
						} else
							selectState.resize(delta, lastDragHandle, getGraphics());
					}
					mouseDown.x += delta.x; 
					mouseDown.y += delta.y; 
				}
	        }
	    });
		
		addKeyListener(new KeyAdapter() {
			// Enter always goes to the server; other keys act only while something is selected.
			// Escape, F8 or the view's end key clear the selection, Alt with an arrow aligns and
			// Alt with = or \ makes sizes equal, plain arrows move by one cell or by one pixel
			// with Shift, and F10 or Delete delete.
			public void keyPressed(KeyEvent e) {

				if (e.getKeyChar() == '\n' || e.getKeyChar() == '\r') {
					accessServer(Document.OPT_ENTER);
					e.consume();
					return;
				}
				
				if (selectState.getItemCount() == 0) {
					return;
				}

				if (e.getKeyCode() == KeyEvent.VK_ESCAPE || 
						e.getKeyCode() == KeyEvent.VK_F8 ||
						e.getKeyCode() == CharView.view.getEndSpecialKeyId()) {
					selectState.clearAllSelections(getGraphics());
					e.consume();
					return;
				}
				
				Point delta = new Point(0,0);

				selectState.setBounds(getBounds());
				
				if (e.isAltDown()) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_UP:
						performAction(Document.OPT_ALIGN_TOP, null);
						e.consume();
						break;
					case KeyEvent.VK_RIGHT:
						performAction(Document.OPT_ALIGN_RIGHT, null);
						e.consume();
						break;
					case KeyEvent.VK_LEFT:
						performAction(Document.OPT_ALIGN_LEFT, null);
						e.consume();
						break;
					case KeyEvent.VK_DOWN:
						performAction(Document.OPT_ALIGN_BOTTOM, null);
						e.consume();
						break;
					case KeyEvent.VK_EQUALS:
						performAction(Document.OPT_SAME_SIZE_VERT, null);
						e.consume();
						break;
						
					case KeyEvent.VK_BACK_SLASH:
						performAction(Document.OPT_SAME_SIZE_HORIZ, null);
						e.consume();
						break;
					}
					// Every Alt combination returns here, so Alt with an arrow never moves the
					// selection.
					return;
				}
				
				switch (e.getKeyCode()) {
				case KeyEvent.VK_LEFT:
					delta.x = -1;
					e.consume();
					break;
				case KeyEvent.VK_RIGHT:
					delta.x = 1;
					e.consume();
					break;
				case KeyEvent.VK_UP:
					delta.y = -1;
					e.consume();
					break;
				case KeyEvent.VK_DOWN:
					delta.y = 1;
					e.consume();
					break;
					
				case KeyEvent.VK_F10:
				case KeyEvent.VK_DELETE:
					performAction(Document.OPT_DELETE, null);
					e.consume();
					return;
				}
				
				// Arrow steps are single units; without Shift they are scaled to one cell.
				if ( ! e.isShiftDown()) {
					delta.x *= CharView.charWidth;
					delta.y *= CharView.charHeight;
				}

				if (delta.x != 0 || delta.y != 0) {
					selectState.move(delta, getGraphics());
					e.consume();
				}
				
				e.consume();
			}
			
			// Each key release with a selection sends any pending changes, so an arrow move
			// reaches the server when the key goes up.
			public void keyReleased(KeyEvent e) {
				if (selectState.getItemCount() != 0) {
					applyChanges();
					e.consume();
				}
			}

			// Typed characters are consumed while something is selected.
			public void keyTyped(KeyEvent e) {
				if (selectState.getItemCount() != 0) {
					e.consume();
				}
			}
	    });
	}
	
	/**
	 * The menu is built on first use and then reused; each call only updates enabled states.
	 * Delete, cut and copy need at least one selection, object properties exactly one, align and
	 * same-size two or more, spread three or more. When the pane is not editable the editing items
	 * are disabled at the end, whatever the count.
	 */
	protected JPopupMenu makePopup(Point p) {

		int selectCount = selectState.getItemCount();
		
		if (popupMenu == null) {
			popupMenu = new JPopupMenu("Options...");							

			popupMenu.add(popupDel = createMenuItem("Delete", 'd', this, null, Document.OPT_DELETE));
			popupMenu.add(popupCut = createMenuItem("Cut", 'x', this, null, Document.OPT_CUT));
			popupMenu.add(popupCopy = createMenuItem("Copy", 'C', this, null, Document.OPT_COPY));
			popupMenu.add(popupPaste = createMenuItem("Paste", 'P', this, null, Document.OPT_PASTE));

			popupMenu.addSeparator();

			popupMenu.add(popupObjProps = createMenuItem("Object Properties", 'r', this, null, Document.OPT_OBJECT_PROPS));
			popupMenu.add(popupWinProps = createMenuItem("Window Properties", 'r', this, null, Document.OPT_WINDOW_PROPS));				

			popupMenu.addSeparator();

			popupMenu.add(popupAlignTop = createMenuItem("Align Tops", 'T', this, null, Document.OPT_ALIGN_TOP));
			popupMenu.add(popupAlignBottom = createMenuItem("Align Bottoms", 'B', this, null, Document.OPT_ALIGN_BOTTOM));
			popupMenu.add(popupAlignLeft = createMenuItem("Align Left sides", 'L', this, null, Document.OPT_ALIGN_LEFT));
			popupMenu.add(popupAlignRight = createMenuItem("Align Right sides", 'R', this, null, Document.OPT_ALIGN_RIGHT));

			popupMenu.addSeparator();			

			popupMenu.add(popupSameSizeVert = createMenuItem("Make same size (vertical)", 'v', this, null, Document.OPT_SAME_SIZE_VERT));
			popupMenu.add(popupSameSizeHorz = createMenuItem("Make same size (horizontal)", 'h', this, null, Document.OPT_SAME_SIZE_HORIZ));

			if (Globals.getOptionValueBoolean("newImageEditorTools")) {
				popupMenu.add(popupSpreadVert = createMenuItem("Spread vertical space", 'e', this, null, Document.OPT_SPREAD_VERT));
				popupMenu.add(popupSpreadHorz = createMenuItem("Spread horizontal space", 'o', this, null, Document.OPT_SPREAD_HORIZ));
			}
							
			popupMenu.addSeparator();			

			popupMenu.add(popupNewGuideVert = createMenuItem("New Vertical Guide", 'v', this, null, Document.OPT_NEW_GUIDE_VERT));
			popupMenu.add(popupNewGuideHorz = createMenuItem("New Horizontal Guide", 'h', this, null, Document.OPT_NEW_GUIDE_HORIZ));
			
			popupMenu.addSeparator();
			
			// This item's action goes to the character view, not to this pane.
			popupMenu.add(popupOptionNumbers = createMenuItem("Toggle Option Numbers", 'N', CharView.view, null, Document.OPT_SHOW_OPT_NUMS));
		}

		if (view.isImageEditorEditable()) {
			popupDel.setEnabled(true);
			popupCut.setEnabled(true);
			popupPaste.setEnabled(true);
			popupAlignTop.setEnabled(true);
			popupAlignBottom.setEnabled(true);
			popupAlignLeft.setEnabled(true);
			popupAlignRight.setEnabled(true);
			popupSameSizeVert.setEnabled(true);
			popupSameSizeHorz.setEnabled(true);
			popupWinProps.setEnabled(true);

			if (Globals.getOptionValueBoolean("newImageEditorTools")) {
				popupSpreadVert.setEnabled(true);
				popupSpreadHorz.setEnabled(true);
			}
		}
		
		boolean state = selectCount == 0 ? false : true;
		
		popupDel.setEnabled(state);
		popupCut.setEnabled(state);
		popupCopy.setEnabled(state);
		
		popupObjProps.setEnabled(selectCount == 1);
		
		state = selectCount < 2 ? false : true;
		popupAlignTop.setEnabled(state);
		popupAlignBottom.setEnabled(state);
		popupAlignLeft.setEnabled(state);
		popupAlignRight.setEnabled(state);
		popupSameSizeVert.setEnabled(state);
		popupSameSizeHorz.setEnabled(state);

		state = selectCount > 2 ? true : false;
		if (Globals.getOptionValueBoolean("newImageEditorTools")) {
			popupSpreadVert.setEnabled(state);
			popupSpreadHorz.setEnabled(state);
		}

		if (! view.isImageEditorEditable()) {
			popupDel.setEnabled(false);
			popupCut.setEnabled(false);
			popupPaste.setEnabled(false);
			popupAlignTop.setEnabled(false);
			popupAlignBottom.setEnabled(false);
			popupAlignLeft.setEnabled(false);
			popupAlignRight.setEnabled(false);
			popupSameSizeVert.setEnabled(false);
			popupSameSizeHorz.setEnabled(false);
			popupCopy.setEnabled(false);
			popupObjProps.setEnabled(false);
			popupWinProps.setEnabled(false);
		}

		return popupMenu;
	}
	
	/**
	 * Detaches from the Display, shrinks to zero size, drops the selection without painting and
	 * swaps the editor toolbars back for the default one.
	 */
	public void hidePane() {
		parent = null;
		setCellBounds(0, 0, 0, 0);
		selectState.clearAllSelections(null);
		
		if (cmdToolbar != null) {
			view.toolBar.remove(cmdToolbar);
			view.toolBar.remove(modeToolbar);
			view.toolBar.remove(editToolbar);

			if (view.defaultToolBar != null)
				view.toolBar.add(view.defaultToolBar);

			cmdToolbar.setVisible(false);
			modeToolbar.setVisible(false);
			editToolbar.setVisible(false);
			
		}
	}
	
	public boolean isHidden() {
		return parent == null;
	}
		
	/**
	 * Sets parent, so it must run before the pane handles input. Builds the toolbars on first use,
	 * keeps or clears selections according to retainSelections, swaps in the editor toolbars and
	 * selects the lasso tool.
	 */
	public void showPane(Display d, Rectangle bounds, Rectangle cellBounds) {
		
		if (cmdToolbar == null)
	         buildToolbar();
		
		parent = d;

		setCellBounds(cellBounds);
		
		// Selections saved by applyChanges are found again by their bounds on the Display now
		// shown.
		if ( ! (retainSelections)) {
			selectState.clearAllSelections(null);
		} else {
			selectState.reaquireControls(null);
			retainSelections = false;
		}
		
		if (view.defaultToolBar != null)
			view.toolBar.remove(view.defaultToolBar);

		view.toolBar.add(cmdToolbar);
		view.toolBar.add(modeToolbar);
		view.toolBar.add(editToolbar);
		
		cmdToolbar.setVisible(true);
		modeToolbar.setVisible(true);
		editToolbar.setVisible(true);
		
		selectTool(lassoTool);
		
		requestFocus();
	}
	
	/**
	 * Matches the Display so the overlay covers it; zero while hidden.
	 */
	public Dimension getPreferredSize() {
		if (parent == null)
			return new Dimension(0,0);
		
		return parent.getPreferredSize();
	}
	
	/**
	 * Always reports the origin, whatever setBounds placed the pane at.
	 */
	public Point getLocation() { return new Point(0,0); }
	
	public void setCellBounds(Rectangle b) {
		setCellBounds(b.x, b.y, b.width, b.height);
	}
	
	/**
	 * Example with 8 by 16 pixel cells: cells (2, 3, 10, 4) give pixel bounds (16, 48, 80, 80).
	 */
	public void setCellBounds(int x, int y, int width, int height) {		
		cellBounds.x = x;
		cellBounds.y = y;
		cellBounds.width = width;
		cellBounds.height = height;
		
		// the pane is one row taller than the given cell height
		if (width == 0 && height == 0) 
			setBounds(new Rectangle(0,0,0,0));
		else
			setBounds(new Rectangle(
				x * CharView.charWidth, y * CharView.charHeight, 
				width * CharView.charWidth, (height + 1) * CharView.charHeight));
	}
	
	public Rectangle getCellBounds() { 
		if (cellBounds == null)
			cellBounds = new Rectangle(0,0,0,0);
		
		return cellBounds; 
	}
	
	public void clearSavedSelections() {
		selectState.clearControls();
	}
	
	/**
	 * Calls getNextMod until it returns -1, sending one message per changed item; if anything was
	 * sent, it snapshots the selection for showPane to reacquire and sends the summary option. The
	 * option is read before the loop because getNextMod clears the cut, delete and copy flags.
	 */
	protected void applyChanges() {
		int context = 0;
		int count = 0;
	
		int cmd = selectState.getModType();
		
		while ((context = selectState.getNextMod(context, guiEditCmd, this)) != -1) {
			view.sendGuiEditCmd(guiEditCmd);
			count++;
		}
	
		if (count != 0) {
			retainSelections = true;
			selectState.releaseControls();
			accessServer(cmd);
		}
	}
	
	/**
	 * Creates an object from the lasso: the pixel rectangle becomes a cell position and size plus
	 * pixel remainders, sent as sub-command 104, followed by the option for the current tool. The
	 * position goes through x2col and y2row, the size through plain division.
	 */
	protected void applyTool(Rectangle rect, MGuiEditCmd cmd) {
	
		selectState.hideLasso(getGraphics());
		
		cmd.initData();
		cmd.cmd = 11;
		cmd.subCmd = 104;
		
		cmd.posNewRow = self.y2row(rect.y);
		cmd.posNewCol = self.x2col(rect.x);
		cmd.sizeRows = self.h2row(rect.height);
		cmd.sizeCols = self.w2col(rect.width);

		cmd.posNewRowOffset = rect.y - (cmd.posNewRow * CharView.charHeight);
		cmd.posNewColOffset = rect.x - (cmd.posNewCol * CharView.charWidth);
		// Example with 16-pixel rows: a height of 40 gives 2 rows and a remainder of 8 pixels.
		cmd.sizeRowsOffset = rect.height - (cmd.sizeRows * CharView.charHeight);
		cmd.sizeColsOffset = rect.width - (cmd.sizeCols * CharView.charWidth);
		
		adjustOffsets(cmd);
		
		// Line sizes are pushed one further from zero, so a line drawn within one row or column
		// still spans a cell.
		if (currentTool == lineTool) {
			cmd.sizeRows = cmd.sizeRows + (cmd.sizeRows >= 0 ? 1 : -1);
			cmd.sizeCols = cmd.sizeCols + (cmd.sizeCols >= 0 ? 1 : -1);
		}
		
		// guiEditCmd is sent rather than cmd, so callers must pass guiEditCmd for the fields set
		// above to be the ones sent.
		view.sendGuiEditCmd(guiEditCmd);
		
		if (currentTool == buttonTool)
			accessServer(76);
		else if (currentTool == labelTool)
			accessServer(77);
		else if (currentTool == imageTool)
			accessServer(78);
		else if (currentTool == boxTool)
			accessServer(79);
		else if (currentTool == lineTool)
			accessServer(80);
		else if (currentTool == tableTool)
			accessServer(81);
	}
	
	/**
	 * Creates the three toolbars once; lineTool and tableTool can stay null, so code that touches
	 * them checks for null.
	 */
	protected void buildToolbar() {
		
		toggleGroup = new ButtonGroup();

		cmdToolbar = view.createToolbar("Exit Options");
		modeToolbar = view.createToolbar("Modes");
		editToolbar = view.createToolbar("Edit Tools");
		
		cmdToolbar.setMargin(null);
		modeToolbar.setMargin(null);
		editToolbar.setMargin(null);
		
        view.addSeparator(cmdToolbar, false);
        
        view.addToToolBar(cmdToolbar, "Save & Exit (ESC)", AppxResource.Gfx.SAVE_EXIT.icon(), Document.OPT_END);
        view.addToToolBar(cmdToolbar, "Cancel (Ctrl+F8)", AppxResource.Gfx.CANCEL.icon(), Document.OPT_CAN);
        
        view.addSeparator(modeToolbar, true);
        
        lassoTool = view.addToggleToToolBar(modeToolbar, toggleGroup, "Select a region", 
        		AppxResource.Gfx.SELECT_REGION.icon(), Document.OPT_ARROW_TOOL, this);
        buttonTool = view.addToggleToToolBar(modeToolbar, toggleGroup, "Paint a button", 
        		AppxResource.Gfx.PAINT_BUTTON.icon(), Document.OPT_BUTTON_TOOL, this);
        labelTool = view.addToggleToToolBar(modeToolbar, toggleGroup, "Paint a label", 
        		AppxResource.Gfx.PAINT_LABEL.icon(), Document.OPT_LABEL_TOOL, this);
        imageTool = view.addToggleToToolBar(modeToolbar, toggleGroup, "Paint a picture", 
        		AppxResource.Gfx.PAINT_IMAGE.icon(), Document.OPT_PICTURE_TOOL, this);
        boxTool = view.addToggleToToolBar(modeToolbar, toggleGroup, "Paint a box", 
        		AppxResource.Gfx.PAINT_BOX.icon(), Document.OPT_BOX_TOOL, this);
        
		if ((Float.parseFloat("050300.15")) >= 50100.0) {
			lineTool = view.addToggleToToolBar(modeToolbar, toggleGroup, "Paint a line", 
        		AppxResource.Gfx.PAINT_LINE.icon(), Document.OPT_LINE_TOOL, this);
		}
		
		// The table tool is added only when the current handler reports table widget support.
		if (IOHandler.currentHandler.checkForFeature(IOHandler.FEATURE_TABLE_WIDGETS)) {
			tableTool = view.addToggleToToolBar(modeToolbar, toggleGroup, "Paint a table", 
	    		AppxResource.Gfx.PAINT_TABLE.icon(), Document.OPT_TABLE_TOOL, this);
		}
		
		view.addSeparator(editToolbar, true);
		
        showCtlBtn = view.addToggleToToolBar(editToolbar, null, "Show Object Bounds", 
        		AppxResource.Gfx.SHOW_BOUNDS.icon(), Document.OPT_SHOW_BOUNDS, this);
        showGridBtn = view.addToggleToToolBar(editToolbar, null, "Show Grid", 
        		AppxResource.Gfx.SHOW_GRID.icon(), Document.OPT_SHOW_GRIDLINES, this);
        showGuiBtn = view.addToggleToToolBar(editToolbar, null, "Show Character Interface", 
        		AppxResource.Gfx.SHOW_CHAR_UI.icon(), Document.OPT_GUI_INTERFACE, this);
        
	    view.addToToolBar(editToolbar, "Data Palette", AppxResource.Gfx.DATA_PALETTE.icon(), Document.OPT_DATA_PALETTE);

	    cutBtn = view.addToToolBar(editToolbar, "Cut selection", 
        	AppxResource.Gfx.CUT.icon(), Document.OPT_CUT, this);
        copyBtn = view.addToToolBar(editToolbar, "Copy selection", 
        	AppxResource.Gfx.COPY.icon(), Document.OPT_COPY, this);
        pasteBtn = view.addToToolBar(editToolbar, "Paste selection", 
        	AppxResource.Gfx.PASTE.icon(), Document.OPT_PASTE, this);
        
        winPropBtn = view.addToToolBar(editToolbar, "Edit Window Properties", 
        	AppxResource.Gfx.WINDOW_PROPERTIES.icon(), Document.OPT_WINDOW_PROPS, this);
        propBtn = view.addToToolBar(editToolbar, "Edit Object Properties", 
        	AppxResource.Gfx.OBJECT_PROPERTIES.icon(), Document.OPT_OBJECT_PROPS, this);
        
        alignTopBtn = view.addToToolBar(editToolbar, "Align Tops", 
        	AppxResource.Gfx.ALIGN_TOP.icon(),	Document.OPT_ALIGN_TOP, this);
        alignBotBtn = view.addToToolBar(editToolbar, "Align Bottoms", 
        	AppxResource.Gfx.ALIGN_BOTTOM.icon(), Document.OPT_ALIGN_BOTTOM, this);
        alignLeftBtn = view.addToToolBar(editToolbar, "Align Left Sides", 
        	AppxResource.Gfx.ALIGN_LEFT.icon(), Document.OPT_ALIGN_LEFT, this);
        alignRightBtn = view.addToToolBar(editToolbar, "Align Right Sides", 
        	AppxResource.Gfx.ALIGN_RIGHT.icon(), Document.OPT_ALIGN_RIGHT, this);

        sameVertBtn = view.addToToolBar(editToolbar, "Make same vertical size", 
        	AppxResource.Gfx.SAME_SIZE_VERT.icon(), Document.OPT_SAME_SIZE_VERT, this);
        sameHorizBtn = view.addToToolBar(editToolbar, "Make same horizontal size", 
        	AppxResource.Gfx.SAME_SIZE_HORIZ.icon(), Document.OPT_SAME_SIZE_HORIZ, this);
        
        if (Globals.getOptionValueBoolean("newImageEditorTools")) {
        	spreadVertBtn = view.addToToolBar(editToolbar, "Spread vertical space", 
        		AppxResource.Gfx.SPREAD_VERT.icon(), Document.OPT_SPREAD_VERT, this);
        	spreadHorizBtn = view.addToToolBar(editToolbar, "Spread horizontal space", 
        		AppxResource.Gfx.SPREAD_HORIZ.icon(), Document.OPT_SPREAD_HORIZ, this);
        }
        
        showCtlBtn.setSelected(false);
        showGridBtn.setSelected(Globals.getOptionValueBoolean("showGridlines"));
        // The Show Character Interface button is selected when the guiInterface option is off;
        // actionPerformed stores the inverse back.
        showGuiBtn.setSelected( ! Globals.getOptionValueBoolean("guiInterface"));
        
        selectTool(lassoTool);
        updateToolbar();
	}
	
	/**
	 * Sets each mode button directly and skips the line and table buttons when they do not exist.
	 */
	protected void selectTool(JToggleButton tool) {

		lassoTool.setSelected(tool == lassoTool);
		buttonTool.setSelected(tool == buttonTool);
		labelTool.setSelected(tool == labelTool);
		imageTool.setSelected(tool == imageTool);
		boxTool.setSelected(tool == boxTool);
		if (lineTool != null)
			lineTool.setSelected(tool == lineTool);
		if (tableTool != null)
			tableTool.setSelected(tool == tableTool);
		
		currentTool = tool;
	}
	
	/**
	 * Enables buttons by selection count: none allows paste, one allows cut, copy and properties,
	 * two adds align and same-size, three or more adds spread. Editable checks at the start and
	 * end frame this, so a read-only pane ends with the creation and editing buttons disabled.
	 * Does nothing before buildToolbar.
	 */
	protected void updateToolbar() {
		
		if (cmdToolbar == null) return;
		
		if (view.isImageEditorEditable()) {
			buttonTool.setEnabled(true);
			labelTool.setEnabled(true);
			imageTool.setEnabled(true);
			boxTool.setEnabled(true);
			if (lineTool != null)
				lineTool.setEnabled(true);
			if (tableTool != null)
				tableTool.setEnabled(true);
			cutBtn.setEnabled(true);
			pasteBtn.setEnabled(true);
			winPropBtn.setEnabled(true);
			alignTopBtn.setEnabled(true);
			alignBotBtn.setEnabled(true);
			alignLeftBtn.setEnabled(true);
			alignRightBtn.setEnabled(true);
			sameVertBtn.setEnabled(true);
			sameHorizBtn.setEnabled(true);
			
			if (Globals.getOptionValueBoolean("newImageEditorTools")) {
				spreadVertBtn.setEnabled(true);
				spreadHorizBtn.setEnabled(true);
			}
		}
		if (selectState.getItemCount() == 0) {
			pasteBtn.setEnabled(true);

			cutBtn.setEnabled(false);
			copyBtn.setEnabled(false);
			propBtn.setEnabled(false);
			alignTopBtn.setEnabled(false);
			alignBotBtn.setEnabled(false);
			alignLeftBtn.setEnabled(false);
			alignRightBtn.setEnabled(false);
			sameVertBtn.setEnabled(false);
			sameHorizBtn.setEnabled(false);
			if (Globals.getOptionValueBoolean("newImageEditorTools")) {
				spreadVertBtn.setEnabled(false);
				spreadHorizBtn.setEnabled(false);
			}
			
		} else if (selectState.getItemCount() == 1){
			cutBtn.setEnabled(true);
			copyBtn.setEnabled(true);
			propBtn.setEnabled(true);

			pasteBtn.setEnabled(false);
			alignTopBtn.setEnabled(false);
			alignBotBtn.setEnabled(false);
			alignLeftBtn.setEnabled(false);
			alignRightBtn.setEnabled(false);
			sameVertBtn.setEnabled(false);
			sameHorizBtn.setEnabled(false);
			if (Globals.getOptionValueBoolean("newImageEditorTools")) {
				spreadVertBtn.setEnabled(false);
				spreadHorizBtn.setEnabled(false);
			}

		} else if (selectState.getItemCount() == 2) {
			alignTopBtn.setEnabled(true);
			alignBotBtn.setEnabled(true);
			alignLeftBtn.setEnabled(true);
			alignRightBtn.setEnabled(true);
			sameVertBtn.setEnabled(true);
			sameHorizBtn.setEnabled(true);
			if (Globals.getOptionValueBoolean("newImageEditorTools")) {
				spreadVertBtn.setEnabled(false);
				spreadHorizBtn.setEnabled(false);
			}
			
			cutBtn.setEnabled(true);
			copyBtn.setEnabled(true);
			
			pasteBtn.setEnabled(false);
			propBtn.setEnabled(false);

		} else {
			alignTopBtn.setEnabled(true);
			alignBotBtn.setEnabled(true);
			alignLeftBtn.setEnabled(true);
			alignRightBtn.setEnabled(true);
			sameVertBtn.setEnabled(true);
			sameHorizBtn.setEnabled(true);
			if (Globals.getOptionValueBoolean("newImageEditorTools")) {
				spreadVertBtn.setEnabled(true);
				spreadHorizBtn.setEnabled(true);
			}
			
			cutBtn.setEnabled(true);
			copyBtn.setEnabled(true);
			
			pasteBtn.setEnabled(false);
			propBtn.setEnabled(false);
		}
		
		if (! view.isImageEditorEditable()) {
			buttonTool.setEnabled(false);
			labelTool.setEnabled(false);
			imageTool.setEnabled(false);
			boxTool.setEnabled(false);
			if (lineTool != null)
				lineTool.setEnabled(false);
			if (tableTool != null)
				tableTool.setEnabled(false);
			cutBtn.setEnabled(false);
			pasteBtn.setEnabled(false);
			winPropBtn.setEnabled(false);
			alignTopBtn.setEnabled(false);
			alignBotBtn.setEnabled(false);
			alignLeftBtn.setEnabled(false);
			alignRightBtn.setEnabled(false);
			sameVertBtn.setEnabled(false);
			sameHorizBtn.setEnabled(false);
			if (Globals.getOptionValueBoolean("newImageEditorTools")) {
				spreadVertBtn.setEnabled(false);
				spreadHorizBtn.setEnabled(false);
			}
		}
	}

	/**
	 * The int command is stored as its decimal string; actionPerformed parses it back.
	 */
	protected JMenuItem createMenuItem(String lbl, char mn, ActionListener act, KeyListener key, int cmd) {
		return createMenuItem( lbl,  mn,  act,  key, Integer.toString(cmd));		
	}



	protected JMenuItem createMenuItem(String lbl, char mn, ActionListener act, KeyListener key, String cmd) {
		JMenuItem jmi = new JMenuItem(lbl);
		jmi.addActionListener(act);
		jmi.setActionCommand(cmd);
		// A space means no mnemonic.
		if (mn != ' ') jmi.setMnemonic(mn);
		if (key != null)
			jmi.addKeyListener(key);
		return jmi;
	}
	
	/**
	 * Toggle buttons for bounds, grid and character interface change a setting and ask the server
	 * to redraw; any other toggle is a mode tool. Everything else with a numeric command goes to
	 * performAction with the last press point, and a non-numeric command leaves option at -1 and
	 * is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		int option = -1;
		try {
			if (e.getActionCommand() != null)
				option = Integer.parseInt(e.getActionCommand());
		} catch (Exception ex) {
		}
		
		if (e.getSource() instanceof JToggleButton) {
			JToggleButton c = (JToggleButton) e.getSource();
		
			if (option == Document.OPT_SHOW_BOUNDS) {
				// Without a Display the bounds toggle changes nothing.
				if (parent != null) {
					parent.getView().showImgEditorControls = c.isSelected();
					accessServer(Document.OPT_REDRAW_SCR);
				}
			} else if (option == Document.OPT_SHOW_GRIDLINES) {
				Globals.setOptionValue("showGridlines", c.isSelected());
				accessServer(Document.OPT_REDRAW_SCR);
			} else if (option == Document.OPT_GUI_INTERFACE) {
				Globals.setOptionValue("guiInterface", ! c.isSelected());
				accessServer(Document.OPT_REDRAW_SCR);
			} else
				selectTool(c);
			
		} else if (option != -1)
			performAction(option, mouseDown);
	}
	
	/**
	 * Runs the action, then always calls applyChanges, so flags set by delete, cut and copy and
	 * moves made by align, size and spread are sent at once; actions that change no item send
	 * nothing from there.
	 */
	public void performAction(int action, Point p) {
		selectState.setBounds(getBounds());		// as for a drag or a key: align checks its moves against the pane
		switch (action) {
		case Document.OPT_DELETE:
			selectState.del(getGraphics());
			break;
		case Document.OPT_PASTE:
			// Paste needs a point; it targets the cell under it and sends option 63.
			if (p == null) break;
			guiEditCmd.initData();
			guiEditCmd.cmd = 11;
			guiEditCmd.subCmd = 103;
			guiEditCmd.posNewRow = y2row(p.y);
			guiEditCmd.posNewCol = x2col(p.x);
			view.sendGuiEditCmd(guiEditCmd);
			accessServer(63);
			break;
		case Document.OPT_COPY:
			selectState.copy(getGraphics());
			break;
		case Document.OPT_CUT:
			selectState.cut(getGraphics());
			break;
		case Document.OPT_OBJECT_PROPS:
			if (p != null) {
				AppxControl ctrl = parent.getSelectableObject(p);
				if (ctrl != null) {
					Rectangle rect = ctrl.getCellBounds();
					if (rect != null) {
						view.putCursor(rect.x, rect.y);
						accessServer(268);
					}
				}
			}
			break;
		case Document.OPT_WINDOW_PROPS:
			accessServer(21);	
			break;
		case Document.OPT_ALIGN_TOP:
			selectState.align(1, getGraphics());
			break;
		case Document.OPT_ALIGN_BOTTOM:
			selectState.align(3, getGraphics());
			break;
		case Document.OPT_ALIGN_LEFT:
			selectState.align(2, getGraphics());
			break;
		case Document.OPT_ALIGN_RIGHT:
			selectState.align(4, getGraphics());
			break;
		case Document.OPT_SAME_SIZE_VERT:
			selectState.sizeAll(1, getGraphics());
			break;
		case Document.OPT_SAME_SIZE_HORIZ:
			selectState.sizeAll(0, getGraphics());
			break;
		// New guides snap to the cell grid at the point and span the pane's full height or width;
		// p must be non-null here.
		case Document.OPT_NEW_GUIDE_VERT:
			
			Rectangle bounds = getBounds();

			if (guideBarGroup == null)
				guideBarGroup = new GuideBarGroup(this);
				
			int x = p.x - (p.x % CharView.charWidth);

			guideBarGroup.addBar(
					getGraphics(), x, 0, x, bounds.height);
			break;
		case Document.OPT_NEW_GUIDE_HORIZ:
			
			bounds = getBounds();

			if (guideBarGroup == null)
				guideBarGroup = new GuideBarGroup(this);

			int y = p.y - (p.y % CharView.charHeight);
			
			guideBarGroup.addBar(
					getGraphics(), 0, y, bounds.width, y );
	
			break;
			
		case Document.OPT_SPREAD_HORIZ:
			selectState.spread(0, getGraphics());
			
			break;

		case Document.OPT_SPREAD_VERT:
			selectState.spread(1, getGraphics());
			
			break;

		}
		applyChanges();
	}

	public void sendSelections() {
		
		selectState.sendSelections(guiEditCmd, view);
	}
	
	/**
	 * Rewrites the four pixel offsets in cmd as hundredths of a cell, then nudges each until
	 * converting back with integer division gives the original pixel count. Example with 16-pixel
	 * rows: 5 pixels gives 500 / 16 = 31, but 31 * 16 / 100 = 4 is less than 5, so it is raised to
	 * 32, which gives 5.
	 */
	protected void adjustOffsets(MGuiEditCmd cmd) {
		int rowOffset = cmd.posNewRowOffset;
		int colOffset = cmd.posNewColOffset;
		int rowsSize = cmd.sizeRowsOffset;
		int colsSize = cmd.sizeColsOffset;
		
		// convert pixel offsets to hundredths of a character cell
		cmd.posNewRowOffset = (cmd.posNewRowOffset * 100) / CharView.charHeight;
		cmd.posNewColOffset = (cmd.posNewColOffset * 100) / CharView.charWidth;
		cmd.sizeRowsOffset = (cmd.sizeRowsOffset * 100) / CharView.charHeight;
		cmd.sizeColsOffset = (cmd.sizeColsOffset * 100) / CharView.charWidth;

		// bullet-proof against rounding errors
		while (rowOffset > cmd.posNewRowOffset * CharView.charHeight / 100)
			cmd.posNewRowOffset++;
		while (rowOffset < cmd.posNewRowOffset * CharView.charHeight / 100)
			cmd.posNewRowOffset--;
		while (colOffset > cmd.posNewColOffset * CharView.charWidth / 100)
			cmd.posNewColOffset++;
		while (colOffset < cmd.posNewColOffset * CharView.charWidth / 100)
			cmd.posNewColOffset--;
		while (rowsSize > cmd.sizeRowsOffset * CharView.charHeight / 100)
			cmd.sizeRowsOffset++;
		while (rowsSize < cmd.sizeRowsOffset * CharView.charHeight / 100)
			cmd.sizeRowsOffset--;
		while (colsSize > cmd.sizeColsOffset * CharView.charWidth / 100)
			cmd.sizeColsOffset++;
		while (colsSize < cmd.sizeColsOffset * CharView.charWidth / 100)
			cmd.sizeColsOffset--;
	}

	public void paint(Graphics g) {
		selectState.paint(g);
		if (guideBarGroup != null)
			guideBarGroup.paint(g);
	}
	
	/**
	 * Selections take priority over guide bars when both are under the point.
	 */
	public int getDragHandle(Point p) {
		
		int handle = selectState.getDragHandle(p);
		
		if (handle == Cursor.DEFAULT_CURSOR && guideBarGroup != null)
			handle = guideBarGroup.getDragHandle(p);
		
		return handle;
	}
	
	protected void accessServer(int option) { view.accessServer(option); }
	
	Point point2rc(Point p) {
		Point result = new Point();
		
		result.x = x2col(p.x);
		result.y = y2row(p.y);
		
		return result;
	}
	
	Point rc2point(Point p, boolean lowerRight) {
		Point result = new Point();
		
		result.x = col2x(p.x, lowerRight);
		result.y = row2y(p.y, lowerRight);
		
		return result;
	}
	
	/**
	 * Pixel to column: divides by the cell width, subtracts one and lets the Display adjust the
	 * result, so parent must be set.
	 */
	int x2col(int x) { return parent.adjCellColumn((x / CharView.charWidth) - 1); }
	/**
	 * With lowerRight the next column's left edge is returned, which is the given column's right
	 * edge; with 8-pixel cells column 3 gives 32.
	 */
	int col2x(int col, boolean lowerRight) { 
		if (lowerRight) col++;
		return (col) * CharView.charWidth; 
	}
	int y2row(int y) { return parent.adjCellRow((y / CharView.charHeight) - 1); }
	int row2y(int row, boolean lowerRight) { 
		if (lowerRight) row++;
		return (row) * CharView.charHeight; 
	}
	/**
	 * Plain truncating conversions with no offset or Display adjustment, used for sizes.
	 */
	int w2col(int w) { return w / CharView.charWidth; }
	int h2row(int h) { return h / CharView.charHeight; }
	
}
