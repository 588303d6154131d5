package view;
import comm.msg.MFld;

import doc.AppxToolkit;
import doc.Globals;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Renders the screen image of a CharView and holds the Swing widgets allocated on it.
 */
@SuppressWarnings("serial")
public final class Display extends JPanel implements AppxControl, AppxScaledResource, 
    MouseListener, AppxAntiAliasControl {
    
    protected AppxScrollbar scrollB = null;
    protected AppxScrollNav scrollN = null;
    private CharView parent = null;
    
    private Rectangle activeRegion = null;
    private Dimension getSize = new Dimension(0, 0);
    private Rectangle bound = new Rectangle(0, 0, 0, 0);
    protected Rectangle scroller = null;
    private Vector<Rectangle> scrollReg = new Vector<Rectangle>();
    private String accelUsed = null;
    private String accelList = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    
    private boolean isMainBox = false;
    private boolean isTopBox = false;
    private boolean isFocusBox = false;
    private boolean cursor = false;
    private boolean ilfEditor = false;
    private boolean imageEditor = false;
    private boolean regionFudged = false;
    private boolean cursorInitVis = false;
    private boolean setWdgtFocus = false;
    private boolean forceNoAspect = false;
    
    private int cursorX = 0;
    private int cursorY = 0;
    private int headingDepth = 0;
    
    public long[][] charAttributes;
    private byte[][] charArray;
    
    /**
     * Create a tokenized button over the prescribed row, col, height and width of the display.
     * @param row the row of the label
     * @param col the col of the label
     * @param height the number of rows the label encompasses
     * @param width the length of the label
     * @param option the option code assigned to the button
     * @param label the label text
     */
    private void create_button(int row, int col, int height, int width, int option, String label) {
        int i,r,c;
        String tokens;
        boolean bright;
        String labelUpper;
        char mn;
        int len;
        
        if (label == null || label.length() == 0) {
            return;
        }
        
        tokens = new String("@SWT=1");
        
        bright = false;
        for (c = 0; !bright && c < width; c++) {
            for (r = 0; !bright && r < height; r++) {
                if ((charAttributes[row + r][col + c] & 0x40L) != 0) {
                    bright = true;
                }
            }
        }
        
        tokens += "@ST=" + label;
        tokens += "@SAC=" + option;
        tokens += "@STTT=User Option " + option;
        
        if (isFocusBox())
            tokens += "@SE=T";
        else
            tokens += "@SE=F";
        
        if (bright) {
            if (AppxToolkit.isWebLook())
                tokens += "@SBC=#007F10";
            else
                tokens += "@SBC=#9BFF9E";
        }
        
        if (isFocusBox())
            tokens += "@SE=T";
        else
            tokens += "@SE=F";
        
        labelUpper = label.toUpperCase();
        
        /* get mnemonic char */
        mn = ' ';
        len = labelUpper.length();
        for (i = 0; i < len && mn == ' '; i++)
            if (accelList.indexOf(labelUpper.charAt(i)) >= 0 && accelUsed.indexOf(labelUpper.charAt(i)) < 0)
                mn = labelUpper.charAt(i);
        tokens += "@SMN=" + mn;
        
        addTokenizedButton(tokens, row, col, height, width);
    }
    
    /**
     * Create a clickable button control.
     * @return the new button
     */
    private MenuButton createButton() {
        MenuButton btn;

        btn = (MenuButton) parent.allocWidget("view.MenuButton", this);
        btn.addActionListener(parent);
        btn.addKeyListener(parent);
        return btn;
    }
    
    /**
     * Allocates a transparent, left-aligned label widget.
     */
    private AppxLabel createLabel() {
        AppxLabel lbl;
        
        lbl = (AppxLabel) getView().allocWidget("view.AppxLabel", this);
        lbl.setOpaque(false);
        lbl.setHorizontalTextPosition(SwingConstants.LEFT);
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        if (isPrinterAspect())
            lbl.setFont(parent.printerFont);
        else
            lbl.setFont(parent.footerFont);

        lbl.setEnabled(true);
        return lbl;
    }
    
    /**
     * Allocates a transparent, disabled label widget used to show a picture.
     * @return the generated image container
     */
    private AppxLabel createPicture() {
        AppxLabel pic;
        
        pic = (AppxLabel) getView().allocWidget("view.AppxLabel", this);
        pic.setScaleType(2);

        pic.setVerticalTextPosition(SwingConstants.BOTTOM);
        pic.setOpaque(false);
        pic.setEnabled(false);
        return pic;
    }
    
    @Override
    public void doLayout() {
        super.doLayout();
    }
    
    private void drawBorder(Graphics g) {
        int x1 = 0;
        int y1 = 0;
        int x2 = getInsets().left + getSize().width + getInsets().right - 1;
        int y2 = getInsets().top + getSize().height + getInsets().bottom - 1;
        y1 = getInsets().top / 2;
        y2 -= getInsets().top;
        g.setColor(Color.black);
        g.drawRect(x1, y1, x2, y2);
    }
    
    public void drawCursor2(Graphics g, boolean rootAdjust) {
        int sx1,sy1;
        setWdgtFocus = true;

        if (!isFocusBox) {
            return;
        }

        if (!cursorInitVis) {
            cursorInitVis = true;
            return;
        }
        
        if (Globals.getOptionValueBoolean("guiInterface")
            && scroller != null && scroller.contains(cursorX, cursorY)
            && isTopBox && !ilfEditor && parent.checkForFeature(128)) {
            
            isGuiField(cursorX, cursorY, setWdgtFocus);
            drawSlider(g, rootAdjust);
            
        } else if (Globals.getOptionValueBoolean("drawBlockCursor")
            || (ilfEditor || imageEditor)) {

            if (cursor && (parent.splashImage == null) && !isGuiField(cursorX, cursorY, setWdgtFocus)) {
                sx1 = 0;
                sy1 = 0;
                if (rootAdjust) {
                    sx1 += getLocation().x;
                    sy1 += getLocation().y;
                    if (!isMainBox) {
                        sx1 += CharView.charWidth;
                        sy1 += CharView.charHeight;
                    }
                }
                g.setColor(Color.black);
                if ((charAttributes[cursorY][cursorX] & 0xcL) != 0)
                    g.setXORMode(Color.white);
                else
                    g.setXORMode(getBackground());
                if (Globals.getOptionValueBoolean("guiInterface")
                    && (charAttributes[cursorY][cursorX] & 0xf000000000000000L) == -5764607523034234880L)
                    g.drawRect(cursorX * CharView.charWidth + getInsets().left - 1 + sx1,
                               cursorY * CharView.charHeight + getInsets().top + 2 + 4 + sy1,
                               CharView.charWidth + 1,
                               CharView.charHeight - 2 - 9);
                else if( ilfEditor ) 
                    g.fillRect(cursorX * CharView.charWidth + getInsets().left + sx1,
                     cursorY * CharView.charHeight + getInsets().top + 1 + sy1,
                     CharView.charWidth,
                     CharView.charHeight - 1);
                else
                    g.fillRect(cursorX * CharView.charWidth + getInsets().left + sx1,
                               cursorY * CharView.charHeight + getInsets().top + sy1,
                               CharView.charWidth,
                               CharView.charHeight);
                g.setPaintMode();
            }
        }
    }
    
    public void drawCursor(Graphics g, boolean rootAdjust) {
        int sx1,sy1;
        
        if (!isFocusBox) {
            return;
        }
        if (!cursorInitVis) {
            cursorInitVis = true;
            return;
        }
        if (Globals.getOptionValueBoolean("guiInterface")
            && scroller != null && scroller.contains(cursorX, cursorY)
            && isTopBox && !ilfEditor && parent.checkForFeature(128)) {
            
            isGuiField(cursorX, cursorY, setWdgtFocus);
            drawSlider(g, rootAdjust);
            
        } else if (Globals.getOptionValueBoolean("drawBlockCursor")
            || ilfEditor || imageEditor) {
            
            if (cursor && (parent.splashImage == null) && !isGuiField(cursorX, cursorY, setWdgtFocus)) {
                sx1 = 0;
                sy1 = 0;
                if (rootAdjust) {
                    sx1 += getLocation().x;
                    sy1 += getLocation().y;
                    if (!isMainBox) {
                        sx1 += CharView.charWidth;
                        sy1 += CharView.charHeight;
                    }
                }
                
                g.setColor(Color.black);
                if ((charAttributes[cursorY][cursorX] & 0xcL) != 0)
                    g.setXORMode(Color.white);
                else
                    g.setXORMode(getBackground());
                
                if (Globals.getOptionValueBoolean("guiInterface")
                    && (charAttributes[cursorY][cursorX] & 0xf000000000000000L) == -5764607523034234880L)
                    g.drawRect(cursorX * CharView.charWidth + getInsets().left - 1 + sx1,
                               cursorY * CharView.charHeight + getInsets().top + 2 + 4 + sy1,
                               CharView.charWidth + 1,
                               CharView.charHeight - 2 - 9);
                else if (ilfEditor) {
                    g.fillRect(cursorX * CharView.charWidth + getInsets().left + sx1,
                               cursorY * CharView.charHeight + getInsets().top + 1 + sy1,
                               CharView.charWidth,
                               CharView.charHeight - 1);
                } else {
                    g.fillRect(cursorX * CharView.charWidth + getInsets().left + sx1,
                               cursorY * CharView.charHeight + getInsets().top + sy1,
                               CharView.charWidth,
                               CharView.charHeight);
                }
                
                g.setPaintMode();
            }
        }
    }
    
    /**
     * Draw GUI border around multi-line GUI fields (mostly used to draw
     * text border around multi-line plain entry fields
     * @param g graphics context
     * @param c border column location
     * @param l border row location
     * @param w border width in columns
     * @param h border height in rows
     */
    private void drawField(Graphics g, int c, int l, int w, int h) {
        int x1,y1,x2,y2;
        x1 = c * CharView.charWidth + getInsets().left;
        y1 = l * CharView.charHeight + getInsets().top;
        x2 = c * CharView.charWidth + getInsets().left + w * CharView.charWidth;
        y2 = (l + h) * CharView.charHeight + getInsets().top;
        if ((charAttributes[l][c] & 0x10000L) == 0
            && Globals.getOptionValueBoolean("guiInterface")) {
            g.setColor(Color.white);
            g.drawLine(x1, y2, x2, y2);
            g.drawLine(x2, y1, x2, y2);
            x2--;
            y2--;
            g.setColor(Color.gray);
            g.drawLine(x1, y1, x1, y2);
            g.drawLine(x1, y1, x2, y1);
            x1++;
            y1++;
            g.setColor(Color.lightGray);
            g.drawLine(x1, y2, x2, y2);
            g.drawLine(x2, y1, x2, y2);
            x2--;
            y2--;
            g.setColor(Color.black);
            g.drawLine(x1, y1, x1, y2);
            g.drawLine(x1, y1, x2, y1);
        } else if( ilfEditor && l < bound.height - 2 ) {
            g.setColor(Color.white);
            g.fillRect(x1,y1,x2-x1,1);
            g.setColor(Color.gray);
            g.drawRect(x1-1,y1+1,x2-x1+1,y2-y1-2);
        } else {
            g.setColor(Color.gray);
            g.drawRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
        }
        g.setColor(Color.black);
    }
    
    /**
     * Check if a field is a multi-line field to borders will be displayed around the field
     * to indicate the boundaries of the field.
     * @param g the graphics context used for drawing the borders
     * @param fld the field
     */
    private void drawField(Graphics g, MFld fld) {
        if ((charAttributes[fld.getRow()][fld.getCol()] & 0x1000L) != 0)
            drawField(g, fld.getCol(), fld.getRow(), fld.getCols(), fld.getRows());
    }
    
    private void drawScroller(Graphics g, int c, int l, int addr, int h) {
        int x1,x2,y1,y2,y3;
        
        x1 = c * CharView.charWidth + getInsets().left - 5;
        y1 = (l - headingDepth) * CharView.charHeight + getInsets().top + 2 - 3;
        x2 = c * CharView.charWidth + getInsets().left + addr * CharView.charWidth + 4;
        y2 = (l + h) * CharView.charHeight + getInsets().top + 3;
        y3 = l * CharView.charHeight + getInsets().top + 2 - 1;
        
        g.setColor(Color.white);
        g.drawLine(x1, y2, x2, y2);
        g.drawLine(x2, y1, x2, y2);
        g.setColor(Color.gray);
        g.drawLine(x1, y1, x1, y2 - 1);
        g.drawLine(x1, y1, x2 - 1, y1);
        g.setColor(Color.lightGray);
        g.drawLine(x1 + 1, y2 - 1, x2 - 1, y2 - 1);
        g.drawLine(x2 - 1, y1 + 1, x2 - 1, y2 - 1);
        g.setColor(Color.black);
        g.drawLine(x1 + 1, y1 + 1, x1 + 1, y2 - 2);
        g.drawLine(x1 + 1, y1 + 1, x2 - 2, y1 + 1);
        
        g.setColor(Color.white);
        g.setColor(getBackground());
        g.fillRect(x1 + 2, y1 + 2, 3, y3 - y1 - 2);
        g.fillRect(x2 - 4, y1 + 2, 2, y3 - y1 - 2);
        
        if (ilfEditor) return;
        
        //draw left handle
        g.setColor(Color.white);
        g.drawLine(x1 + 2, y1 + 2, x1 + 2, y3);
        g.drawLine(x1 + 2, y1 + 2, x2 - 3, y1 + 2);
        
        //draw right handle
        g.setColor(Color.gray);
        g.drawLine(x2 - 2, y1 + 2, x2 - 2, y3);
        g.drawLine(x1 + 2, y3 - 1, x2 - 2, y3 - 1);
        
        drawVerticalSeparators(g, l, c, addr, y1, y2, y3, headingDepth);
        
        if (scrollReg != null && !ilfEditor) {
            Enumeration regs = scrollReg.elements();
            if (regs != null) {
                Rectangle region;
                
                while (regs.hasMoreElements()) {
                    region = (Rectangle) regs.nextElement();
                    drawSlider(g, false, false, region.y - scroller.y, region.x - scroller.x,region.height,region.width);
                }
            }
        }
        
        if (activeRegion != null && !ilfEditor)
            drawSlider(g, false, false, activeRegion.y - scroller.y, activeRegion.x - scroller.x,activeRegion.height,activeRegion.width);
    }
    
    private void drawSep(Graphics g, int c, int l, int addr, int h) {
        Color cl = g.getColor();
        int x1,y1,x2,y2;
        
        x1 = c * CharView.charWidth + getInsets().left - 2;
        y1 = l * CharView.charHeight + getInsets().top + 2;
        x2 = c * CharView.charWidth + getInsets().left + addr * CharView.charWidth + 1;
        y2 = (l + h) * CharView.charHeight + getInsets().top;
        y1 += CharView.charHeight * 0.5 * 0.3;
        y2 -= CharView.charHeight * 0.5 * 0.7;
        
        g.setColor(Color.lightGray);
        g.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
        g.setColor(Color.gray);
        g.drawLine(x1, y2, x2, y2);
        g.drawLine(x2, y1, x2, y2);
        x2--;
        y2--;
        g.setColor(Color.white);
        g.drawLine(x1, y1, x1, y2);
        g.drawLine(x1, y1, x2, y1);
        g.setColor(cl);
    }
    
    /**
     * Draws the active slider outline for the scrolling region under the cursor.
     * @param g graphics context
     * @param rootAdjust true if we are to account for display borders with rootAdjust
     */
    public void drawSlider(Graphics g, boolean rootAdjust) {
        Rectangle region;
        
        region = getScrollingRegion(cursorX, cursorY, false);
        if (region != null)
            drawSlider(g, rootAdjust, true, region.y - scroller.y, region.x - scroller.x,region.height,region.width);
    }
    
    /* repaint once, the first time an active slider is drawn */
    static boolean ftf = true;
    
    /**
     * Draws the outline of a slider region within the scroller.
     * @param g graphics context
     * @param rootAdjust true if we are to account for display borders with rootAdjust
     * @param active true to draw the outline of the active slider
     * @param rowOff the slider row within the rectangle to draw
     * @param colOff rhe relative column offset within the parent slider pane
     * @param rowSize the size of the rectangle in rows
     * @param colSize the size of the rectangle in columns
     */
    public void drawSlider(Graphics g, boolean rootAdjust, boolean active,  int rowOff, int colOff, int rowSize, int colSize) {
        int sx1,sy1,sw,sh;
        
        if (ilfEditor && ((charAttributes[1][0] & 3L) == 3L
          || (charAttributes[1][15] & 3L) == 3L)) {
            return;
          }
        
        if( scroller != null && colOff < scroller.width && rowOff < scroller.height ) {
            sx1 = (scroller.x + colOff) * CharView.charWidth + getInsets().left - 3;
            sy1 = (scroller.y + rowOff) * CharView.charHeight + getInsets().top + 1;
            sw = colSize * CharView.charWidth + 7;
            sh = rowSize * CharView.charHeight + 2;
            if (colOff + colSize < scroller.width)
                sw -= 7;
            if (colOff > 0) {
                sx1 -= 2;
                sw += 2;
            }
            if (!active) {
                sy1--;
                sh++;
            }
            if (rootAdjust) {
                sx1 += getLocation().x;
                sy1 += getLocation().y;
                if (!isMainBox) {
                    sx1 += CharView.charWidth;
                    sy1 += CharView.charHeight;
                }
            }
            
            if (scrollB.isVisible() && colOff+colSize == scroller.width)
                sw -= scrollB.getPreferredSize().width;
            
            if (scrollN.isVisible() && colOff+colSize == scroller.width)
                sw -= scrollN.getPreferredSize().width;
            
            if (active) {
                if (activeRegion == null
                    || (!activeRegion.contains(colOff + scroller.x, rowOff + scroller.y)
                    && Globals.getOptionValueBoolean("drawScrollActive"))) {
                    g.setColor(Color.white);
                    g.setXORMode(CharView.xlateColor(Globals.getOptionValueString("colorScrollSelectOther")));
                    g.drawRect(sx1 + 1, sy1 + 1, sw - 4, sh - 4);
                    g.setPaintMode();
                    if( ftf ) {
                        repaint();
                        ftf = false;
                    }
                }
            } else {
                if (activeRegion != null
                    && activeRegion.contains(colOff + scroller.x, rowOff + scroller.y)) {
                    g.setColor(CharView.xlateColor(Globals.getOptionValueString("colorScrollSelectOther")));
                    g.drawRect(sx1 + 0, sy1 + 1, sw - 2, sh - 3);
                }
                g.setColor(Color.lightGray);
                g.drawRect(sx1 + 0, sy1 + 1, sw - 2, sh - 3);
                
                if (activeRegion != null
                    && activeRegion.contains(colOff + scroller.x, rowOff + scroller.y)
                    && Globals.getOptionValueBoolean("drawScrollActive")) {
                    g.setColor(CharView.xlateColor(Globals.getOptionValueString("colorScrollSelectActive")));
                    g.drawRect(sx1 + 0, sy1 + 1, sw - 2, sh - 3);
                }
            }
        }
    }

    /**
     * Draw vertical separator lines on a scrolling display.
     * @param g graphics context
     * @param searchRow row to search for charAttributes with vertical separator flags
     * @param searchCol column to begin search starting with charAttributes with vertical separator flags
     * @param searchWidth the number of characters to search for attribute markers
     * @param upperY upper line buffer near the group label
     * @param lowerY lower line buffer near the bottom of the current selectable region
     */
    private void drawVerticalSeparators(Graphics g, int searchRow, int searchCol, int searchWidth, 
        int upperY, int lowerY, int middleY, int headingDepth) {
        Rectangle bottom;
        int i,x3,y4,y5;
        
        if( scroller != null )
            searchRow--;
        
        if( scroller != null && activeRegion == null )
            activeRegion = getActiveRegion();
        
        for (i = 0; i < searchWidth; i++) {
            if ((charAttributes[searchRow][searchCol + i] & 0x10000000L) == 0x10000000L) {
                x3 = (searchCol + i + 1) * CharView.charWidth + getInsets().left - 4;
                y4 = upperY + 2;
                y5 = lowerY;
                
                if (!regionFudged && activeRegion != null && scrollReg != null && scrollReg.size() > 0) {
                    bottom = getLowestRegion(searchCol + i);
                    if (bottom != null && searchCol + i <= bottom.x + bottom.width)
                        y5 = (bottom.y + bottom.height) * CharView.charHeight + getInsets().top + 3;
                    else
                        y5 = middleY;
                }
                
                if (headingDepth > 1 && charArray[searchRow - 1][searchCol + i] != (char) 0x20)
                    y4 += CharView.charHeight;
                g.setColor(Color.gray);
                g.drawLine(x3 - 1, y4, x3 - 1, y5 - 2);
                g.setColor(Color.white);
                g.drawLine(x3, y4, x3, middleY - 2);
            }
        }
    }

    private int dropAppFieldOcc(int dropCol, int cellC, int cellR, char type, String app, String file, String field, boolean isSpecialField) {
        int adjDropCol = dropCol - cellC;
        
        if (type == '2') {
            parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
            parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 18 + 4);
            parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
            
            parent.putString(cellC, cellR, app);
            cellC += 4;
            parent.putCursor(cellC, cellR);
        } else if (type == '3') {
            parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
            parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 18 + 4);
            parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
            
            parent.putString(cellC, cellR, app);
            cellC += 4;
            cellC += parent.putString(cellC, cellR, file);
            cellC++;
            parent.putCursor(cellC, cellR);
        } else if (type == '4') {
            
            if (adjDropCol > 26 && adjDropCol < 30 && isSpecialField) {
                cellC += 27;
                parent.putString(cellC, cellR, field);
            } else {
                parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
                parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 18 + 4);
                parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
                
                parent.putString(cellC, cellR, app);
                cellC += 4;
                parent.putString(cellC, cellR, field);
                cellC += 23;
                parent.putCursor(cellC, cellR);
            }
        }
        
        return cellC;
    }
    
    private int dropAppFile(int dropCol, int cellC, int cellR, char type, String app, String file) {
        parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
        parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 8);
        
        if (type == '2') {
            parent.putString(cellC, cellR, app);
            cellC += 4;
            parent.putCursor(cellC, cellR);
        } else if (type == '3' || type == '4') {
            parent.putString(cellC, cellR, app);
            cellC += 4;
            parent.putString(cellC, cellR, file);
            parent.putCursor(cellC, cellR);
        }
        
        return cellC;
    }
    
    public void setForceNoAspect(boolean b) {
        this.forceNoAspect = b;
    }
    
    public boolean isForceNoAspect() {
        return forceNoAspect;
    }
    
}/* end class Display */
