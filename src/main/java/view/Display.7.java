package view;

import doc.AppxToolkit;
import doc.Globals;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import sun.swing.SwingUtilities2;

public final class Display extends JPanel implements AppxControl, AppxScaledResource, MouseListener, AppxAntiAliasControl {

	// store parent CharView reference
	private CharView parent = null;

	private Rectangle activeRegion = null;
	private AppxLabel fontHelper = null;			// used to make accessing label font easier
	private Rectangle offset = new Rectangle(0, 0, 0, 0);
	private Rectangle bound = new Rectangle(0, 0, 0, 0);
	protected Rectangle scroller = null;						// region of the scroller
	private boolean printOnScreen = false;
	private boolean ilfEditor = false;			// true for the ILF editor, turns on its syntax coloring
	private int headingDepth = 0;

	// attributes of each character on the screen, by line and column
	public long[][] charAttributes;
	
	// inner class to encapsulate color state
	static class ColorPair {
		public Color fg = null;
		public Color bg = null;
	}
	
	// used to track fg and bg colors in selectColors()
	private static ColorPair color = new ColorPair();	
	
	private static StringBuilder ilfVerb = new StringBuilder(8).append("        ");
	private static StringBuilder ilfFlags = new StringBuilder(5).append("     ");
	private static int lastLine = 0;
	private static boolean isComment = false;
	private static boolean isLabel = false;
	private static boolean isReturn = false;
	
	private byte[][] charArray;
	
	/*
	 * Given attributes for a pt in the DisplayArea, text drawn at that point will have attributes
	 * based on this data.  The attributes of the first char in a run are used to render the
	 * remainder of the chars.
	 */
	private ColorPair selectColors(long currAttr, int l, int c, int addr) {
		
		// reset the shared fg and bg values
		color.fg = null;
		color.bg = null;
		
		// check if highlighting and in that case what color to select
		// 0xf is the mask and 36 (or 32) shifts the color number down;
		// subtract one to get the index into colorTable
		{
			if ((currAttr & 0xf000000000L) != 0)
				color.fg = CharView.colorTable[(int)((currAttr & 0xf000000000L) >> 36) - 1];
			
			if ((currAttr & 0xf00000000L) != 0)
				color.bg = CharView.colorTable[(int)((currAttr & 0xf00000000L) >> 32) - 1];
		}

		if (ilfEditor && l > 0) {
			
			if (lastLine != l) {
				lastLine = l;
				isComment = false;
				isLabel = false;
				isReturn = false;
				// load char array into two string buffers for comparisons
				ilfFlags.setCharAt(0, (char)charArray[l][0]);
				ilfFlags.setCharAt(1, (char)charArray[l][1]);
				ilfFlags.setCharAt(2, (char)charArray[l][2]);
				ilfFlags.setCharAt(3, (char)charArray[l][3]);
				ilfFlags.setCharAt(4, (char)charArray[l][4]);

				ilfVerb.setCharAt(0, (char)charArray[l][6]);
				ilfVerb.setCharAt(1, (char)charArray[l][7]);
				ilfVerb.setCharAt(2, (char)charArray[l][8]);
				ilfVerb.setCharAt(3, (char)charArray[l][9]);
				ilfVerb.setCharAt(4, (char)charArray[l][10]);
				ilfVerb.setCharAt(5, (char)charArray[l][11]);
				ilfVerb.setCharAt(6, (char)charArray[l][12]);
				ilfVerb.setCharAt(7, (char)charArray[l][13]);
				
				// rudimentary syntax highlighting
				// a C or * flag, or a verb starting with *, marks a comment
				if (ilfFlags.indexOf("C") >= 0 || ilfFlags.indexOf("*") >= 0 || ilfVerb.charAt(0) == '*') {
					isComment = true;
				} else if (ilfVerb.indexOf(             "GOSUB") == 0 ||							
				           ilfVerb.indexOf(             "GOTO") == 0 || 
				           ilfVerb.indexOf(            "LABEL") == 0) {
					isLabel = true;
				} else if (ilfVerb.indexOf(           "RETURN") == 0 ||
				           ilfVerb.indexOf(              "END") == 0) {
					if (c == 6) {						
						isReturn = true;
					}
				}
			}
	
			if (isComment) {
				color.fg = parent.ilfCommColor;
			} else if (isLabel && (c == 15 || c == 19 || charArray[l][6] == 'L')){
				color.fg = parent.ilfLabelColor;
			} else if (isReturn && c == 6) {
				color.fg = parent.ilfExitColor;
			} else if ((c == 53 && charArray[l][50] == 32) || (c == 19 && charArray[l][15] == 32)) {
				// literal with no variable specified
				color.fg = parent.ilfLitColor;
			} else if (c >= 6 && c <= 13) {
				// color commands and modifiers
				color.fg = parent.ilfVerbColor;
			} else if ((currAttr & 3L) != 0 || 
				  (currAttr & 0x200L) != 0) {
				color.fg = parent.ilfModColor;
			}
			
			// this attribute is shown as a background color in the editor
			if (((currAttr & 0x40L) != 0)) { color.bg = parent.scanBgColor; }
		}

		// no highlight color selected
		if ((currAttr & 0xf000000000L) == 0L) {
			if (((currAttr & 0x40L) != 0) && !ilfEditor)
				color.fg = parent.boldFgColor;
			if ((currAttr & 0x200L) != 0) {
				color.fg = CharView.colorTable[5];
			}
		}

		if ((currAttr & 0x1000L) == 0x1000L) {
			if  ((currAttr & 3L) != 3L) {				
				color.fg = getForeground();  
			} else {
				if ((currAttr & 0x200L) != 0) {
					color.fg = CharView.colorTable[7];
					color.bg = CharView.colorTable[5];
				}
			}
		}

		// only set background if no highlight background and no background selected yet
		if (color.bg == null && (currAttr & 0xf00000000L) == 0L) {
			if ((currAttr & 0x1000L) == 0x1000L && (currAttr & 0x100000L) == 0L) {
				if ((currAttr & 0x80000L) != 0L) {
					color.bg = parent.scanBgColor;
				} else if ((currAttr & 0x10000L) != 0L) {
					color.bg = parent.editBgColor2;
				} else {
					color.bg = parent.editBgColor;
				}
			}
		}

		// if chr_inhibit bits are set, we must draw over any text with the background color
		if ((currAttr & 0x30L) != 0 || (currAttr & 0x100000L) != 0) {
			color.fg = color.bg;
		}

		// if reverse field bit is set, reverse fg and bg colors
		if ((currAttr & 0x80L) != 0  && (currAttr & 0x100000L) == 0) {
			if (color.fg == null) color.fg = getForeground();
			if (color.bg == null) color.bg = getBackground();
			Color colorTemp = color.fg;
			color.fg = color.bg;
			color.bg = colorTemp;
		}
		
		// scroller heading region
		if (scroller != null && c >= scroller.x && c+addr >= scroller.x && c < scroller.x + scroller.width 
				&& l >= scroller.y - headingDepth && l < scroller.y ) {
			if (AppxToolkit.isWebLook()) {
				color.bg = parent.buttonBgColor;
				color.fg = parent.buttonFgColor;				
			} else {
				color.bg = getBackground();
				color.fg = parent.boldFgColor;
			}
		}				

		if (!ilfEditor && activeRegion != null && c >= activeRegion.x && c+addr >= activeRegion.x && c < (activeRegion.x + activeRegion.width)
			&& l >= activeRegion.y && l < (activeRegion.y + activeRegion.height) ) {
			color.bg = CharView.xlateColor(Globals.getOptionValueString("colorScrollBgActive"));
		}
		
		return color;
	}
	
	private void drawRowtext2(Graphics g, String utext, int x, int cy, Insets workInsets, int vertAdj) {
		JLabel label = fontHelper;
		String text = utext;
		Icon icon = null;
		Rectangle paintViewR = new Rectangle();
		Rectangle paintIconR = new Rectangle();
		Rectangle paintTextR = new Rectangle();
		int width = text.length();
		int height = 1;
		int cx = 0 + x;						// horizontal position
		if (!hasTitle() && Globals.getOptionValueBoolean("presentationMode")) { cy = cy - 1; }
		Insets paintViewInsets = new Insets(0, 0, 0, 0);

		// web look and scroller text is shifted slightly
		Point loc;
		if (AppxToolkit.isWebLook() || scrollerContains(cx,cy-1)) {
			loc = new Point(cx * CharView.charWidth - 2 + (int)offset.getX(), 
					(cy) * CharView.charHeight + 3 + (int)offset.getY());
		} else {
			loc = new Point(cx * CharView.charWidth + (int)offset.getX(), (cy) * CharView.charHeight + (int)offset.getY());
		}

		Dimension dim;
		if (AppxToolkit.isWebLook() || scrollerContains(cx-1, cy-1)) {
			
		   dim = new Dimension(width * CharView.charWidth + 4 + (int)offset.getWidth(), height * CharView.charHeight - 2 + (int)offset.getHeight());
		
		}
		
		else {
			if (isImageEditor() && Globals.getOptionValueBoolean("editorForceSize")) {
				Dimension prefSize = super.getPreferredSize();
				Dimension textSize = new Dimension(width * CharView.charWidth + (int)offset.getWidth(), height * CharView.charHeight + (int)offset.getHeight());
				
				Dimension realSize = new Dimension(Math.max(prefSize.width, textSize.width),
						Math.max(prefSize.height, textSize.height));
				
				dim = realSize;
			} else {
			
				// size taken from the text length
				dim = new Dimension(width * CharView.charWidth + (int)offset.getWidth(), height * CharView.charHeight + (int)offset.getHeight());
			}
		}		
		
		if (icon == null && text == null) {
            return;
        }

        FontMetrics fm = SwingUtilities2.getFontMetrics(label, g);
        Insets insets = label.getInsets(paintViewInsets);

        paintViewR.x = insets.left;
        paintViewR.y = insets.top;
        paintViewR.width = dim.width - (insets.left + insets.right);
        paintViewR.height = label.getHeight() - (insets.top + insets.bottom);

        paintIconR.height = 0;
        paintIconR.width = 0;
        paintIconR.y = 0;
        paintIconR.x = 0;

        paintTextR.height = 0;
        paintTextR.width = 0;
        paintTextR.y = 0;
        paintTextR.x = 0;

        SwingUtilities.layoutCompoundLabel(label, fm, text, icon, 
                label.getVerticalAlignment(), label.getHorizontalAlignment(),
                label.getVerticalTextPosition(), label.getHorizontalTextPosition(),
                paintViewR, paintIconR, paintTextR, label.getIconTextGap());

        if (text != null) {
        	int textX = (int)loc.getX() + workInsets.left;
        	int textY = (int)loc.getY() + (int)paintTextR.getY() + fm.getAscent();
        	if (ilfEditor) { textX += 2; textY -= 2; }
        	paintEnabledText(label, g, text, textX, textY);        	
        }      	
	}
	
	protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
		
		int mnemIndex = l.getDisplayedMnemonicIndex();
		
	  SwingUtilities2.drawStringUnderlineCharAt(l, g, s, mnemIndex,	textX, textY);
	}	
	
	/*
	 * Paints the backgrounds, text, fields and underlines of the rows inside clip.
	 */
	private void paintRowtext(Graphics g, Insets workInsets, Rectangle clip, boolean guiInterface) {
		
 		int vertAdj = 0;	
		 
		String unc = Globals.getEncodingFor(2);
		
		for (int l = clip.y; l < clip.height + clip.y; l++) { // iterate thru all visible rows
			long[] currAttrLine = charAttributes[l];
			int addr;
			for (int c = clip.x; c < clip.width + clip.x; c += addr) { // same for cols, one run of equal attributes at a time
				
				long currAttr = 0L;
				addr = 0;

				currAttr = currAttrLine[c] | 0xcL | 0xf000000000000000L | 0x800000000000000L;
				
				// this will grab and combine the value of all chars in a run
				while (c + addr < bound.width 
					   && (currAttrLine[c + addr] | 0xcL | 0xf000000000000000L | 0x800000000000000L) == currAttr
					   // a run must not cross the edge of the scroller heading
					   && (scroller == null || l < (scroller.y - headingDepth) || l >= scroller.y || ((c >= scroller.x && c < scroller.x + scroller.width) == (c+addr >= scroller.x && c+addr < scroller.x + scroller.width)))) {	
					
					// if char less than space, force it to a printable
					if (charArray[l][c+addr] < 32 && charArray[l][c+addr] >= 0) charArray[l][c+addr] = 32;
					addr++;
				}
				
				if (l == 0) {
					vertAdj = getVertAdj();
				} else {
					vertAdj = 0;
				}
				
				vertAdj = getVertAdj();
				
				// select what foreground and background colors to use for the 
				// current run of chars
				ColorPair color = selectColors(currAttr,l,c,addr);

				if (color.bg != null) {
					if ((guiInterface &&
							(((currAttrLine[c]) & 0xf000000000000000L) == 0 
							|| ((currAttrLine[c]) & 0xf000000000000000L) == 0x1000000000000000L)) || !guiInterface) {

						g.setColor(color.bg);

						if ((currAttr & 0x1000L) == 0x1000L && 
													(currAttr & 0x100000L) == 0) {
							g.fillRect(c * CharView.charWidth + workInsets.left, l * CharView.charHeight + workInsets.top + 1, addr * CharView.charWidth, CharView.charHeight);
						} else {

							// special case for the line below the title
							if (l == 1 && guiInterface && (parent.windowsTitleBar || hasTitle()) && (scroller == null || scroller.y > 1)) {                            
									g.fillRect(c * CharView.charWidth + workInsets.left, workInsets.top + getVertAdj() - 1 + CharView.charHeight + 2, addr * CharView.charWidth, CharView.charHeight);                           	                                
							}
							
							// the last line gets a taller fill outside the editor
							if (!ilfEditor && guiInterface && l == bound.height - 1 && (scroller == null || scroller.y + scroller.height < bound.height)) {
									g.fillRect(c * CharView.charWidth + workInsets.left, l * CharView.charHeight + workInsets.top, addr * CharView.charWidth, CharView.charHeight + CharView.charHeight /2 + 2);
							} else {
								g.fillRect(c * CharView.charWidth + workInsets.left, l * CharView.charHeight + workInsets.top, addr * CharView.charWidth, CharView.charHeight);							
							}
						}
					}
				}
				
				if (!(((currAttr & 0x30L) != 0) || ((currAttr & 0x100000L) != 0))) {
					
					if (color.fg == null) color.fg = getForeground();

					g.setColor(color.fg);
					
					if (guiInterface && (currAttr & 0x80L) != 0 && (scroller == null || !scroller.contains(c,l))) {
						// skip leading blanks
						int cTmp = c;
						while (charArray[l][cTmp] == 32 && (cTmp - c) < addr - 1) { cTmp++; };
						if (c != 0 && (currAttrLine[c-1] & 0x80L) != 0) {
							try {
								drawRowtext2(g, new String(charArray[l], cTmp, addr - (cTmp - c), unc), c, l + 1, workInsets, vertAdj);
							} catch (Exception e) { /* do nothing */ };
						} else {
							try {
								drawRowtext2(g, new String(charArray[l], cTmp, addr - (cTmp - c), unc), c + 1, l + 1, workInsets, vertAdj);
							} catch (Exception e) { /* do nothing */ };
						}
					} else if (guiInterface && !printOnScreen && (!ilfEditor || (ilfEditor && l > bound.height - 3)) && (currAttr & 0x1000L) == 0) {	
						// draw the words of the run apart, centering a lone centered text on a full line
						int offLeft = 0, offRight = 0;
						if (addr > 1) {
							for (int pt = c; pt < c + addr;) {
								// skip blanks
								int cSave = pt;   // to find out if first time thru loop
								while (pt < c + addr && charArray[l][pt] == 32) {offLeft++; pt++;}				
								int cStart = pt;
								if (cStart <= c + addr) {
									// skip text up to a double blank
									while (pt < c + addr && pt < bound.width && 
												!(charArray[l][pt] == 32 && pt+1 < bound.width && charArray[l][pt+1] == 32 && pt > 0 && charArray[l][pt-1] != '.')) { pt++; }
										while (pt < c + addr && charArray[l][pt] == 32) {offRight++;pt++;}
										int cEnd = pt - 1;
										if ((cEnd - cStart + 1) > 0) {
										
											int trigger = offLeft - offRight;
											if (cSave == 0 && addr == bound.width && trigger < 2 && trigger > -2 
												&& offLeft > 0 && offRight > 0 && !isImageEditor()) {
												int dLen = cEnd - cStart - offRight;
												int max = cEnd - (cStart - offLeft);
												try {												
												    drawRowtext2(g, new String(charArray[l], cStart,cEnd-cStart+1,unc), (max-dLen)/2, l+1, workInsets, vertAdj);
												} catch (Exception e) { /* do nothing */ };
											} else {
												// normal text
												try {
													drawRowtext2(g, new String(charArray[l], cStart,cEnd-cStart+1,unc), cStart, l+1, workInsets, vertAdj);
												} catch (Exception e) { /* do nothing */ };
											}
										}
										
								}
							}
						} else {
							if (addr == 1 && (charArray[l][c] != 32 )) {
							   try {
							    	drawRowtext2(g, new String(charArray[l], c, addr,unc), c, l + 1, workInsets, vertAdj);
							   } catch (Exception e) { /* do nothing */ };
							}
						}
	
					}
					else {
						// draw the whole run at once
						try {
							drawRowtext2(g, new String(charArray[l], c, addr, unc), c, l + 1, workInsets, vertAdj);
						} catch (Exception e) { /* do nothing */ };
					}
				} // if not chr inhibit text drawing
				
				// draw fields
				if (((currAttrLine[c] & 0x1000L) != 0) && (currAttr & 0x100000L) == 0 
				    && (currAttrLine[c] & 0xf000000000000000L) == 0) {
					drawField(g, c, l, addr, 1);
				}
				
				// draw underlines
				if ((currAttr & 0x100L) != 0 && (scroller == null || l+1 != scroller.y || c < scroller.x || c > scroller.x + scroller.width )) {											
					g.drawLine(c * CharView.charWidth + workInsets.left, (l + 1) * CharView.charHeight - parent.charDescent / 2 + workInsets.top + vertAdj, 
					           c * CharView.charWidth + addr * CharView.charWidth - 1 + workInsets.left, (l + 1) * CharView.charHeight - parent.charDescent / 2 + workInsets.top + vertAdj);
				}

				if ((currAttr & 0x80L) != 0L) {								
					g.setColor(color.fg);			
				}
			} // char loop		
		}
	}

}
