package view;
import comm.msg.MFld;

import doc.AppxToolkit;
import doc.Document;
import doc.Globals;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class Display extends JPanel implements AppxControl, AppxScaledResource, MouseListener, AppxAntiAliasControl {

	// ========================================================================
	// Private Attributes
	// ========================================================================

	private CharView parent				= null;

	/** The default button for the box */
	public JButton defaultButton		= null;

	/** The cursor position for this box (coordinates start at 0,0) */
	private int cursorX = 0;
	private int cursorY = 0;

	/** The active region of the box */
	private Rectangle activeRegion		= null;

	private Dimension getSize			= new Dimension(0, 0);
	private Rectangle offset			= new Rectangle(0, 0, 0, 0);
	private Rectangle bound				= new Rectangle(0, 0, 0, 0);
	private Rectangle rootBound			= new Rectangle(0, 0, 0, 0);

	/** The depth of the heading area */
	private int headingDepth = 0;

	/** The scrolling area of the box */
	protected Rectangle scroller		= null;

	/** The fields of the box */
	private Vector<MFld> fields = new Vector<MFld>();

	/** The icon buttons, boxes and lines of the box */
	private Vector<AppxControl> iconButtons = new Vector<AppxControl>();

	/** The screen elements that can scroll */
	private Vector<Rectangle> scrollReg = new Vector<Rectangle>();

	private boolean isMainBox 			= false;
	private boolean wpColorSet 			= false;

	// ========================================================================
	// Public Attributes
	// ========================================================================

	/** The attributes table (same dimensions as charArray) */
	public long[][] charAttributes;

	/** The characters that make up this box. */
	private byte[][] charArray;

	// ========================================================================
	// Public Methods
	// ========================================================================

	/**
	 * <b>fillBox</b><br/>
	 * This method takes a screen array, attribute array and rectangle, and fills in the
	 * box's char and attr array. The copied area is clipped to the screen and box sizes.
	 */
	public void fillBox (byte[][] screen, long[][] attr, int row, int col, int rows, int cols) {
		setForceNoAspect(false);
		scrollerSeps = false;
		int r = row;
		int c = col;
		int rs = rows;
		int cs = cols;
		int tr = 0;
		int tc = 0;

		/* If the starting coordinates are negative (which means we're a sub-box), then
		 * set the params to start from 0 for the screen copy and instead copy offset
		 * from the corresponding target array location. */
		if (r < 0) { rs += r; tr -= r; r = 0; }
		if (c < 0) { cs += c; tc -= c; c = 0; }

		/* Don't exceed the box's array size. */
		if (r+rs-1 >= Document.sizMax.height-3) { rs = Document.sizMax.height-3-r; }
		if (c+cs-1 >= Document.sizMax.width) { cs = Document.sizMax.width-c; }
		if (tr+rs-1 >= bound.height) { rs = bound.height-tr; }
		if (tc+cs-1 >= bound.width) { cs = bound.width-tc; }

		for (int p=0; p<rs; p++) {
			if (cs > 0) {
				System.arraycopy (screen[r+p], c, charArray[tr+p], tc, cs);
				System.arraycopy (attr[r+p], c, charAttributes[tr+p], tc, cs);
			}
		}
		wpColorSet = false;
	}

	// ========================================================================
	// Public Methods
	// ========================================================================

	/**
	 * <b>finalize</b><br/>
	 * Invoked on garbage collection.
	 */
	public void finalize () {
		removeButtons();
	}

	/**
	 * <b>fillScroller</b><br/>
	 * Fill the scroller area with the scroll background color and shade the heading
	 * area above it light gray. Note, you pass the coordinates.
	 */
	private void fillScroller (Graphics g, int c, int l, int addr, int h) {
		int x1 = (c*CharView.charWidth) + getInsets().left - 5;
		int y1 = ((l-headingDepth)*CharView.charHeight) + getInsets().top + 2 - 3;
		int x2 = (c*CharView.charWidth) + getInsets().left + addr*CharView.charWidth + 4;
		int y2 = ((l+h)*CharView.charHeight) + getInsets().top + 3;
		int y3 = (l*CharView.charHeight) + getInsets().top;
		g.setColor(CharView.xlateColor(Globals.getOptionValueString("colorScrollBg")));
		g.fillRect (x1, y3, x2-x1, y2-y3);
		g.setColor(Color.lightGray);
		g.fillRect (x1, y1, x2-x1, y3-y1);
	}

	/**
	 * <b>genButtons</b><br/>
	 * Parse the screen looking for things that may be buttons, and if found, create them.
	 */
	public void genButtons () {
		if (!Globals.getOptionValueBoolean("guiInterface") || isPrintOnScreen() || !Globals.getOptionValueBoolean("autoGuiParser")) { return; }

		long buttonAttr = 384L;

		int start = 0;
		if (hasTitle()) { start = 1; }
		if (isIlfEditor() && scroller != null) { start = scroller.y+scroller.height; }

		for (int c=1; c<bound.width-1; c++) {
			for (int r=start; r<bound.height; r++) {

				if (charArray[r][c] == ')' && charArray[r][c+1] == ' ' &&
					(Character.isDigit ((char) charArray[r][c-1]) || charArray[r][c-1] == 'R' ||
					 charArray[r][c-1] == 'D' || charArray[r][c-1] == 'L' || charArray[r][c-1] == 'N')) {

					int bOption = -1;
					int strt = c-1;

					if ((c==5 && AppxToolkit.byteToString (charArray[r], c-5, 5, 2).startsWith("ENTER")) ||
						(c >5 && AppxToolkit.byteToString (charArray[r], c-6, 6, 2).startsWith(" ENTER"))) {
						bOption = 304;
					} else if ((c==6 && AppxToolkit.byteToString (charArray[r], c-6, 6, 2).startsWith("RETURN")) ||
					           (c >6 && AppxToolkit.byteToString (charArray[r], c-7, 7, 2).startsWith(" RETURN"))) {
						bOption = 304;
					} else if ((c==6 && AppxToolkit.byteToString (charArray[r], c-6, 6, 2).startsWith("CANCEL")) ||
					           (c >6 && AppxToolkit.byteToString (charArray[r], c-7, 7, 2).startsWith(" CANCEL"))) {
						bOption = 278;
					} else if ((c==3 && AppxToolkit.byteToString (charArray[r], c-3, 3, 2).startsWith("END")) ||
							   (c >3 && AppxToolkit.byteToString (charArray[r], c-4, 4, 2).startsWith(" END"))) {
						bOption = 274;
					} else if ((c==4 && AppxToolkit.byteToString (charArray[r], c-4, 4, 2).startsWith("SCAN")) ||
							   (c >4 && AppxToolkit.byteToString (charArray[r], c-5, 5, 2).startsWith(" SCAN"))) {
						bOption = 257;
					} else if (strt > 0 && Character.isSpaceChar ((char) charArray[r][c-2])) {
						strt = strt-2;
					} else if (strt > 0 && Character.isDigit ((char) charArray[r][c-2])) {
						strt = strt-3;
					}

					if (bOption == -1) {
						if (strt < 0) { strt = 0; }
						String optString = AppxToolkit.byteToString(charArray[r], strt, c-strt, 2).trim();
						if ((optString.length() == 1 && Character.isDigit(optString.charAt(0))) ||
							(optString.length() == 2 && (Character.isDigit(optString.charAt(0)) ||
							Character.isSpaceChar(optString.charAt(0))) && Character.isDigit(optString.charAt(1)))) {
							try {
								bOption = Integer.parseInt (AppxToolkit.byteToString(charArray[r], strt, c-strt, 2).trim());
							} catch (Exception e) { System.err.println ("view.Display.genButtons() Integer.parseInt() failed "+
																		   AppxToolkit.byteToString(charArray[r], strt, c-strt, 2).trim()); }
						}
					}

					/* Determine the boundaries of the button from the button attributes. */
					if ((charAttributes[r][c] & buttonAttr) > 0 && (charAttributes[r][c-1] & buttonAttr) == (charAttributes[r][c] & buttonAttr)) {

						int bStart = c, bEnd = c;
						while (bStart > 0 && (charAttributes[r][bStart] & buttonAttr) == (charAttributes[r][c] & buttonAttr)) { bStart--; }
						while (bEnd < bound.width-1 && ((charAttributes[r][bEnd] & buttonAttr) == (charAttributes[r][c] & buttonAttr)) &&
							  ((bEnd == c) ? true : (charArray[r][bEnd] != ')'))) { bEnd++; }
						if (charArray[r][bEnd] == ')') {
							while (charArray[r][bEnd] != ' ') { bEnd--; }
						}

						int row1 = r, row2 = r;
						while (row1 > 0 && (charAttributes[row1][c] & buttonAttr) == (charAttributes[row1-1][c] & buttonAttr) &&
							   charArray[row1-1][c] == ' ') { row1--; }
						while (row2 < bound.height-2 && (charAttributes[row2][c] & buttonAttr) == (charAttributes[row2+1][c] & buttonAttr) &&
							   charArray[row2+1][c] == ' ') { row2++; }

						if (bOption != -1) {
							String bLabel = AppxToolkit.byteToString (charArray[r], c+1, bEnd-c, 2).trim();
							create_button (row1, bStart+1, row2-row1+1, bEnd-bStart-1, bOption, bLabel.trim());

							while (bStart <= bEnd) {
								for (int i=row1; i<=row2; i++) {
									charArray[i][bStart] = ' ';
									charAttributes[i][bStart] = 0;
								}
								bStart++;
							}
						}

					} else if (bOption != -1) {

						/* Try to isolate a button from a single character system. The parens
						 * must belong in the same column and they must be in series. The group
						 * must be terminated by a blank row, or the end of the form. */

						int r1 = r;
						int maxLen = parse_but_len (r, c);
						while (r < bound.height) {
							int len = parse_but_len (r, c);
							if (len > maxLen) { maxLen = len; }
							if (len == 0 && (r == bound.height-1 || parse_but_len (r+1, c) == 0)) { break; }
							r++;
						}

						for (int i=r1; i<=r; i++) {
							if (charArray[i][c] == ')' && maxLen > 0) {
								int offset = 0, option = -1;
								String str="";
								int cAdj=0;

								if (c > 1) { cAdj = 2; }
								else { cAdj = 1; }

								if (c > 1 && charArray[i][c-2] != ' ') {
									str = AppxToolkit.byteToString (charArray[i], c-2, 2, 2);
								} else {
									str = AppxToolkit.byteToString (charArray[i], c-1, 1, 2);
								}
								try {
									Integer strInt = new Integer(str);
									option = strInt.intValue();
								} catch (java.lang.NumberFormatException e) {
									if (c > 4 && AppxToolkit.byteToString (charArray[i], c-5, 5, 2).startsWith("ENTER")) {
										option=304; cAdj=5;
									} else if (c > 5 && AppxToolkit.byteToString (charArray[i], c-6, 6, 2).startsWith("CANCEL")) {
										option=278; cAdj=6;
									} else if (c > 5 && AppxToolkit.byteToString (charArray[i], c-6, 6, 2).startsWith("RETURN")) {
										option=304; cAdj=6;
									} else if (c > 2 && AppxToolkit.byteToString (charArray[i], c-3, 3, 2).startsWith("END")) {
										option=274; cAdj=3;
									} else if (c > 3 && AppxToolkit.byteToString (charArray[i], c-4, 4, 2).startsWith("SCAN")) {
										option=257; cAdj=4;
									} else {
										System.err.println ("Parsing Screen for possible buttons and found '"+str+
															AppxToolkit.byteToString (charArray[i], c, maxLen, 2)+
															"' where '"+str+"' can't be converted to a valid numeric option.");
										option = -1;
									}
								}

								for (int z=2; i<maxLen && c+z<bound.width; z++) {
									if (charArray[i][c+z] == ' ') { offset++; }
									else { break; }
								}

								int len = maxLen;
								while (len > 0 && charArray[i][c-cAdj+len] == ' ') { len--; }
								len++;

								try {
									if (option != -1) {
										create_button (i, (c-cAdj)+offset, 1, maxLen-offset+1, option,
															AppxToolkit.byteToString (charArray[i], c+2+offset, len-(cAdj+2)-offset, 2));
									}
									for (len=0; len<offset; len++) {
										charArray[i][(c-cAdj)+len]=' ';
									}
								} catch (Exception e) {
									System.err.println ("Display.genButtons() exception e="+e);
								}
							}
						}

					} // else if (bOption != -1)

				}
			}
		}
	}

	// ========================================================================
	// Public Methods
	// ========================================================================

	/**
	 * <b>getActiveRegion</b><br/>
	 * Get the active region of the box.
	 */
	public Rectangle getActiveRegion () {
		if (activeRegion == null) {
			regionFudged = true;
			activeRegion = getScrollingRegion (cursorX, cursorY, false);
			if (scrollReg.size() == 0) {
				scrollReg.addElement (activeRegion);
			}
		}
		return activeRegion;
	}

	/**
	 * <b>getAllSelectableObjects</b><br/>
	 * This method returns a vector of all of the user selectable objects (fields, GuiFields,
	 * Buttons, etc.) for this box.
	 */
	public Vector getAllSelectableObjects () {
		Vector<AppxControl> result = new Vector<AppxControl>();
		for (MFld field : fields) {
			AppxControl ctl = (AppxControl) field.getGuiField();
			if (ctl == null) {
				Rectangle cellBounds = field.getCellBounds();
				ctl = new AppxNonGuiElement (this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
			}
			result.addElement(ctl);
		}
		for (AppxControl control : iconButtons) {
			result.addElement(control);
		}
		return (result);
	}

	/**
	 * <b>getAttributes</b><br/>
	 * Returns the attributes of a specific character cell in the box.
	 */
	public long getAttributes (int c, int l) {

		try {

			return charAttributes[l][c];

		} catch (Exception e) {
			System.err.println ("Display.getAttributes() exception="+e);
			System.err.println ("--> c="+c);
			System.err.println ("--> l="+l);
			System.err.println ("--> w="+bound.width);
			System.err.println ("--> h="+bound.height);
			System.err.println ("--> Adjusting values to be within range and continuing...");

			return charAttributes[AppxToolkit.adjBounds(l,0,bound.height)][AppxToolkit.adjBounds(c,0,bound.width)];
		}
	}

	/**
	 * <b>getBoxId</b><br/>
	 * Get the ID of this box.
	 */
	public short getBoxId () {
		return boxId;
	}

	/**
	 * <b>getCellBounds</b><br/>
	 * Implementation of interface method.
	 */
	public Rectangle getCellBounds () {
		return rootBound;
	}

	/**
	 * <b>getCellLocation</b><br/>
	 * Get the top/left cell coordinate of the box as a Point.
	 */
	public Point getCellLocation () {
		return new Point (bound.x, bound.y);
	}

	/**
	 * <b>getCurrentCellBounds</b><br/>
	 * Get the cell boundaries of the box.
	 */
	public Rectangle getCurrentCellBounds () {
		return bound;
	}

	/**
	 * <b>getChar</b><br/>
	 * Returns the character at a specific place in the box.
	 */
	public byte getChar (int c, int l) {
		return charArray[l][c];
	}

	/**
	 * <b>getColumns</b><br/>
	 * Return the number of columns in this box.
	 */
	public int getColumns () {
		return bound.width;
	}

	/**
	 * <b>getCursorPos</b><br/>
	 * Return the cursor position. The default is 0,0.
	 */
	public Point getCursorPos () {
		return new Point (cursorX, cursorY);
	}

	/**
	 * <b>getDefaultButton</b><br/>
	 * Get the default button.
	 */
	public JButton getDefaultButton () {
		return defaultButton;
	}

	/**
	 * <b>getInsets</b><br/>
	 * Override the getInsets method. We're going to return the box insets if the option
	 * for margins is set or return the super insets if not.
	 */
	public Insets getInsets () {
		if (Globals.getOptionValueBoolean("autoGuiWindowMargins")) {
			return parent.boxInsets;
		} else {
			return super.getInsets();
		}
	}

	/**
	 * <b>getLocation</b><br/>
	 * Overrriden getLocation method - this will help us use screen-coordinates everywhere we need.
	 */
	public Point getLocation () {
		if (isMainBox) {
			if (!Globals.getOptionValueBoolean("presentationMode")) {
				return new Point (bound.x*CharView.charWidth+offset.x, bound.y*CharView.charHeight+offset.y);
			} else {
				Dimension paneSize = getParent().getSize();
				Dimension dispSize = getPreferredSize();
				int heightAdjust = 1;
				int widthAdjust = (paneSize.width-dispSize.width)/2;
				return new Point (bound.x*CharView.charWidth+widthAdjust+offset.x, bound.y*CharView.charHeight+heightAdjust+offset.y);
			}
		}
		if (!Globals.getOptionValueBoolean("autoGuiWindowMargins")) {
			return new Point (bound.x*CharView.charWidth+offset.x, bound.y*CharView.charHeight+offset.y);
		} else {
			return new Point ((bound.x-1)*CharView.charWidth+offset.x, (bound.y-1)*CharView.charHeight+offset.y);
		}
	}

	/**
	 * <b>getLowestRegion</b><br/>
	 * For a given bundle of regions that are part of the same column, find the lowest
	 * one on the screen.
	 */
	private Rectangle getLowestRegion (int x) {
		int y = scroller.y+scroller.height-1;
		Rectangle reg = null;
		while (reg == null && y >= scroller.y) {
			reg = getScrollingRegion (x, y, true);
			y--;
		}
		return reg;
	}

	/**
	 * <b>getMinimumSize</b><br/>
	 * Overrriden getMinimumSize method. Results in the same size as preferred size.
	 */
	public Dimension getMinimumSize () {
		return getPreferredSize();
	}

	/**
	 * <b>getPreferredSize</b><br/>
	 * Overrriden getPreferredSize method - used to tell the window manager how big
	 * we want to be, including the insets and offset.
	 */
	public Dimension getPreferredSize () {
		Dimension s = getSize();
		s.width += getInsets().left+getInsets().right+offset.width;
		s.height+= getInsets().top+getInsets().bottom+offset.height;
		return s;
	}

	/**
	 * <b>getRows</b><br/>
	 * Return the number of rows in this box.
	 */
	public int getRows () {
		return bound.height;
	}

	/**
	 * <b>getScrollingRegion</b><br/>
	 * Given a coordinate, determine if it is part of a scrolling region, and if so, return
	 * the rectangle that bounds that region. Use nullOK if you only want a legit region (not
	 * to include the scroller).
	 */
	private Rectangle getScrollingRegion (int x, int y, boolean nullOk) {
		if (activeRegion != null && activeRegion.contains(x,y)) { return activeRegion; }
		Rectangle reg = null;
		if (scrollReg != null) {
			for (int loop=scrollReg.size(); loop>0; ) {
				reg = scrollReg.elementAt(--loop);
				if (reg != null && reg.contains(x,y)) { return reg; }
			}
		}
		if (nullOk) { return null; }
		if (scroller != null) {
			reg = new Rectangle (scroller.x,y,scroller.width,1);
		}
		return reg;
	}

	/**
	 * <b>getSelectableObject</b><br/>
	 * This method looks for a selectable object (field, GuiField, button, etc) at the coordinates
	 * passed.
	 */
	public AppxControl getSelectableObject (Point p) {

		int cellR = (p.y-getInsets().top)/CharView.charHeight;
		int cellC = (p.x-getInsets().left)/CharView.charWidth;

		if (cellR < 0 || cellC < 0 || cellR >= bound.height || cellC >= bound.width) {
			return null;
		}

		if ((charAttributes[cellR][cellC] & 0x1000L) != 0) {

			Rectangle cellBounds = new Rectangle();
			cellBounds.y = cellR;
			cellBounds.height = 1;

			int col = cellC;
			while (col >= 0) {
				if ((charAttributes[cellR][col] & 0x1000L) == 0) {
					cellBounds.x = col+1;
					break;
				}
				col--;
			}

			col = cellBounds.x;
			while (col < bound.width && (charAttributes[cellR][col] & 0x1000L) != 0) {
				cellBounds.width++;
				col++;
			}

			AppxControl ctrl = new AppxNonGuiElement (this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);

			return ctrl;

		} else {

			for (MFld field : fields) {

				AppxControl ctl = (AppxControl) field.getGuiField();
				if (ctl == null) {
					Rectangle cellBounds = field.getCellBounds();
					ctl = new AppxNonGuiElement (this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
				}
				Rectangle cBounds = new Rectangle (ctl.getLocation().x+getInsets().left, ctl.getLocation().y+getInsets().top,
												   ctl.getPreferredSize().width, ctl.getPreferredSize().height);
				if (ctl instanceof DropShadowPanel) {
					cBounds = new Rectangle (((DropShadowPanel) ctl).getChild().getLocation().x+getInsets().left,
											 ((DropShadowPanel) ctl).getChild().getLocation().y+getInsets().top,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().width,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().height);
				}
				if (cBounds.contains(p)) { return ctl; }
			}

			/* Icon buttons other than boxes and lines are hit anywhere inside their bounds. */
			for (AppxControl control : iconButtons) {
				AppxControl ctl = control;
				Rectangle cBounds = new Rectangle (ctl.getLocation().x+getInsets().left, ctl.getLocation().y+getInsets().top,
				   								   ctl.getPreferredSize().width, ctl.getPreferredSize().height);
				if (ctl instanceof DropShadowPanel) {
					cBounds = new Rectangle (((DropShadowPanel) ctl).getChild().getLocation().x+getInsets().left,
											 ((DropShadowPanel) ctl).getChild().getLocation().y+getInsets().top,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().width,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().height);
					ctl = ((DropShadowPanel) control).getChild();
				}
				if (ctl instanceof AppxBox) { continue; }
				if (control instanceof AppxLine) { continue; }
				if (cBounds.contains(p)) { return control; }
			}

			/* Boxes are hit only near their edges, lines only on the line itself. */
			for (AppxControl control : iconButtons) {
				AppxControl ctl = control;
				Rectangle cBounds = new Rectangle (ctl.getLocation().x+getInsets().left-5, ctl.getLocation().y+getInsets().top-5,
												   ctl.getPreferredSize().width+10, ctl.getPreferredSize().height+10);
				if (ctl instanceof DropShadowPanel) {
					cBounds = new Rectangle (((DropShadowPanel) ctl).getChild().getLocation().x+getInsets().left,
											 ((DropShadowPanel) ctl).getChild().getLocation().y+getInsets().top,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().width,
											 ((DropShadowPanel) ctl).getChild().getPreferredSize().height);
					ctl = ((DropShadowPanel) control).getChild();
				}
				if (ctl instanceof AppxBox) {
					Rectangle iBounds = new Rectangle (cBounds.x+10, cBounds.y+15, cBounds.width-20, cBounds.height-30);
					if (cBounds.contains(p) && !iBounds.contains(p)) { return control; }
				}
				if (ctl instanceof AppxLine) {
					if (((AppxLine) ctl).contains(p)) { return control; }
				}
			}
		}

		return null;
	}

	private boolean regionFudged = false;

	/** Handle the line separators for scrolling areas */
	private boolean scrollerSeps = false;
	private short boxId = -1;

}
