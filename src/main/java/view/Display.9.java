package view;

import comm.msg.MBox;

import doc.AppxToolkit;
import doc.Globals;
import doc.IlfStatement;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JPanel;

/**
 * Scaled JPanel with tiling
 */

public final class Display extends JPanel implements AppxControl, AppxScaledResource, MouseListener, AppxAntiAliasControl
{

private boolean screenLocked = false;
private CharView parent = null;
private AppxFocus catchFocus = null;
private AppxTitlebar titlebar = null;
private Rectangle activeRegion = null; // current active scrolling region for box, if any
private Rectangle bound = new Rectangle(0, 0, 0, 0);
protected Rectangle scroller = null; // null == no scroller

private Image tileImage = null;
private Vector<Rectangle> scrollReg = new Vector<Rectangle>();

private boolean isMainBox = false;
private boolean isTopBox = false;
private boolean isFocusBox = false;
private boolean ilfEditor = false; // is ILF editor box
private boolean wpColorSet = false; // wallpaper color set flag

private boolean customTileSet = false; // custom tile set as opposed to generated or no
private boolean regionFudged = false;
private int tilingMode = 0;
private byte[][] charArray;

private static StringBuilder ilfVerb = new StringBuilder(8).append("        ");

public void setScroller(Rectangle scroll, MBox box)
{
	regionFudged = false; // start with new region - clear region fudge
	activeRegion = null; // clear any region on scroller option change
	scrollReg.removeAllElements();
	
	if (! Globals.getOptionValueBoolean("guiInterface")) {
		scroller = null;
		return;
	}
	
	Rectangle sc = null;
	if (scroll != null) {
		sc = new Rectangle(scroll.x, scroll.y, scroll.width, scroll.height);
		sc.x -= bound.x;
		sc.y -= bound.y;
		if (sc.x < 0) sc.x = 0;
		if (sc.y < 0) sc.y = 0;
		if (sc.x + sc.width > bound.width) sc.width = bound.width - sc.x;
		if (sc.y + sc.height > bound.height) sc.height = bound.height - sc.y;
		if (sc.width < 3 || sc.y < 1) sc = null; // make sure there is enough space to draw the scrollers
	}
	scroller = sc;
	
	// add the box's scrolling regions, activating the pre-activated ones
	if (box != null && box.regions != null) {
		Enumeration regions = box.regions.elements();
		while (regions.hasMoreElements()) {
			MBox regBox = (MBox)regions.nextElement();
			Rectangle currRect = new Rectangle(
					regBox.begin.column - bound.x, regBox.begin.row - bound.y,
					(regBox.end.column - regBox.begin.column) + 1, (regBox.end.row - regBox.begin.row) + 1);
			addScrollingRegion(currRect);
			if ((regBox.mask & 0x40000) == 0x40000) {
				setScrollActive(currRect);
			}
		}
	}

}

@Override
public void setSize(int width, int height)
{
	bound.width = width;
	bound.height = height;

}

public void setTextFont(Font f)
{
	super.setFont(f);
}


public void setText(String text)
{
	titlebar.setText(text);
}

public void setTileImage(Image img, boolean custom)
{
	tileImage = img;
	customTileSet = custom;

}
public void setTilingMode(int mode)
{
	tilingMode = mode;

}

public void setTitleVisible(boolean v)
{
	if (titlebar != null) {
		if (Globals.getOptionValueBoolean("useMainTitlebar") && isMainBox) {	
			// main box only - use main window titlebar
			CharView.view_2.setTitle(titlebar.getText());
			CharView.view_2.setIconImage(AppxToolkit.iconToImage(titlebar.getIcon()));
		} else {
			titlebar.setVisible(v);
		}
	}

}

public void setTopBox()
{
	isTopBox = true;

}

public void setVerticalAlignment(int a)
{
	if (titlebar != null) {
		titlebar.setVerticalAlignment(a);
	}

}


public void setVerticalTextPosition(int a)
{
	if (titlebar != null) {
		titlebar.setVerticalTextPosition(a);
	}

}


public void setWallpaperBackground(Color c)
{
	super.setBackground(c);
	wpColorSet = true;
}


public void setWallpaperImage(Image img)
{
	setTileImage(img, true);

}

/**
  * merge dropped data with the row being edited 
  */

public void stringDrop(Point loc, String drop)
{
	int cellR = (loc.y - getInsets().top) / CharView.charHeight - 2;
	int cellC = (loc.x - getInsets().left) / CharView.charWidth;
	int dropCol = cellC;
	
	char type = drop.charAt(1);
	String app = null;
	String file = null;
	String field = null;
	try {
		app = drop.substring(2, 5);
		file = drop.substring(5, 13);
		field = drop.substring(13, 35);
	} catch (Exception e) {} // drop may be shorter than a full field reference
	
	if (ilfEditor) {
		String ilfVerb = AppxToolkit.byteToString(charArray[cellR], 6, 8, 2).trim();
		IlfStatement stmt = new IlfStatement(ilfVerb);
		int opCode = stmt.getOpCode();
		
		boolean isSpecialField = false;
		if (type == '4' && app.equals("0LA") && file.trim().length() == 0 && field.trim().length() < 3) {
			isSpecialField = true;
		}
		
		// place the dropped data according to the statement's opcode
		switch (opCode) {
		case 0 :
		case 1 :
		case 37 :
		case 42 :
		case 54 :
			cellC += parent.putString(cellC, cellR, convertDropToPlainText(drop) + " ");
			parent.putCursor(cellC, cellR);
			break;
		case 2 :
		case 40 :
		case 44 :
		case 53 :
		case 58 :
		case 76 :
		case 87 :
		case 88 :
		case 89 :
		case 90 :
		case 91 :
			if (type == '2') {
				cellC = 15;
				parent.putString(cellC, cellR, app);
				cellC = 19;
				parent.putCursor(cellC, cellR);
			}
			break;
		case 3 :
		case 4 :
		case 20 :
		case 23 :
		case 24 :
		case 38 :
		case 52 :
		case 71 :
		case 72 :
		case 78 :
			if (cellC > 46) cellC = 49; else cellC = 15;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			if (type == '4') { // move cursor to the first blank slot
				if (charArray[cellR][15] == 32) cellC = 15;
				else if (charArray[cellR][19] == 32) cellC = 19;
				else if (charArray[cellR][46] == 32) cellC = 46;
				else if (charArray[cellR][49] == 32) cellC = 49;
				else cellC = 53;
				parent.putCursor(cellC, cellR);
			}
			break;
		case 5 :
		case 9 :
		case 10 :
		case 11 :
		case 25 :
		case 27 :
		case 28 :
		case 41 :
		case 46 :
		case 48 :
		case 49 :
		case 50 :
		case 56 :
		case 81 :
		case 82 :
		case 92 :
		case 93 :
		case 94 :
		case 95 :
			parent.putCharRepeat(63, cellR, (byte) 32, 3);
			if (cellC > 46 && isSpecialField) {
				cellC = 63;
				parent.putString(cellC, cellR, field);
				parent.putCursor(cellC, cellR);
				break;
			} else {
				cellC = 15;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			}
			break;
		case 6 :
		case 30 :
			if (charArray[cellR][28] == 32 && ! isSpecialField) parent.putString(28, cellR, "IN");
			if (! isSpecialField) { 
				cellC = 15;
				cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			}
			if (type == '2') {
				dropAppFieldOcc(dropCol, 31, cellR, type, app, file, field, isSpecialField);
			} else if (type == '3' || type == '4') {
				cellC = 31;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
				if (type == '4') cellC = 28;
			}
			parent.putCursor(cellC, cellR);
			break;
		case 7 :
			if (! isSpecialField) break;
			if (cellC < 19) {
				cellC = 15;
			} else if (cellC < 25) {
				cellC = 20;
			} else if (cellC < 33) {
				cellC = 27;
			} else cellC = 37;
			parent.putString(cellC, cellR, field);
			if (cellC < 20) {
				cellC = 20;
			} else if (cellC < 27) {
				cellC = 27;
			} else cellC = 37;
			parent.putCursor(cellC, cellR);
			break;
		case 8 :
		case 59 :
		case 60 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3') {
				cellC = 57;
				parent.putCharRepeat(cellC, cellR, (byte) 32, 22);
				cellC += parent.putString(cellC, cellR, file);
				cellC++;
			} else if (type == '4') {
				cellC = 57;
				parent.putCharRepeat(cellC, cellR, (byte) 32, 22);
				parent.putString(cellC, cellR, field);
				cellC = 34;
			}
			parent.putCursor(cellC, cellR);
			break;
		case 12 :
			if (! isSpecialField) break;
			if (cellC < 19) {
				cellC = 15;
				parent.putString(cellC, cellR, field);
				cellC = 20;
			} else {
				cellC += parent.putString(cellC, cellR, field);
			}
			parent.putCursor(cellC, cellR);
			break;
		case 13 :
			cellC = 15;
			dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			cellC = 56;
			parent.putCursor(cellC, cellR);
			break;
		case 14 :
		case 34 :
		case 45 :
		case 83 :
		case 104 :
			if (type == '4' && app.equals("0LA") && field.startsWith("TEMP ")) {
				cellC = 15;
				parent.putString(cellC, cellR, field);
			} else {
				cellC += parent.putString(cellC, cellR, convertDropToPlainText(drop));
				cellC++;
			}
			parent.putCursor(cellC, cellR);
			break;
		case 15 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3' || type == '4') cellC = 44;
			parent.putCursor(cellC, cellR);
			break;
		case 16 :
		case 18 :
		case 66 :
		case 69 :
		case 74 :
			if (cellC > 46) cellC = 49; else cellC = 15;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			if (type == '4' && cellC < 46) {
				cellC = 49;
				parent.putCursor(cellC, cellR);
			}
			break;
		case 21 :
		case 36 :
			parent.putCharRepeat(63, cellR, (byte) 32, 3);
			cellC = 15;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, "", "", isSpecialField);
			break;
		case 22 :
		case 51 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3' || type == '4') cellC = 36;
			parent.putCursor(cellC, cellR);
			break;
		case 26 :
		case 33 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			parent.putCursor(cellC, cellR);
			break;
		case 31 :
			if (isSpecialField) {
				cellC = 15;
				parent.putString(cellC, cellR, field);
				parent.putCursor(cellC, cellR);
			}
			break;
		case 39 :
		case 64 :
		case 67 :
		case 84 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3' || type == '4') cellC = 44;
			parent.putCursor(cellC, cellR);
			break;
		case 55 :
		case 61 :
		case 62 :
		case 75 :
			cellC = 15;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			if (type == '4') {
				cellC = 46;
				parent.putCursor(cellC, cellR);
			}
			break;
		case 57 :
			if (cellC > 46 && isSpecialField) {
				if (cellC > 64) {
					cellC = 70;
				} else if (cellC > 54) {
					cellC = 58;
				} else cellC = 49;
				parent.putString(cellC, cellR, field);
				parent.putCursor(cellC, cellR);
			} else {
				cellC = 15;
				dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
				cellC = 49;
			}
			parent.putCursor(cellC, cellR);
			break;
		case 63 :
		case 70 :
			cellC = 15;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			break;
		case 65 :
			cellC = 15;
			dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			cellC = 64;
			parent.putCursor(cellC, cellR);
			break;
		case 68 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3') {
				cellC = 57;
				parent.putCharRepeat(cellC, cellR, (byte) 32, 22);
				cellC += parent.putString(cellC, cellR, file);
				cellC++;
			} else if (type == '4') {
				cellC = 57;
				parent.putCharRepeat(cellC, cellR, (byte) 32, 22);
				parent.putString(cellC, cellR, field);
			}
			parent.putCursor(cellC, cellR);
			break;
		case 73 :
			int newLoc = 0;
			if (cellC < 46 && type == '4' && app.equals("0LA") && field.startsWith("TEMP ")) {
				cellC = 15;
				parent.putCharRepeat(cellC, cellR, (byte) 32, 5);
				parent.putString(cellC, cellR, field.substring(5));
				newLoc = 24;
			} else if (isSpecialField && cellC < 30) {
				cellC = 24;
				newLoc = 32;
			} else if (isSpecialField && cellC < 38) {
				cellC = 32;
				newLoc = 36;
			} else if (isSpecialField && cellC < 46) {
				cellC = 41;
				newLoc = 49;
			} else {
				cellC = 49;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
				newLoc = cellC;
			}
			if (isSpecialField && cellC < 46) {
				parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
				parent.putString(cellC, cellR, field);
			}
			cellC = newLoc;
			parent.putCursor(cellC, cellR);
			break;
		case 77 :
			cellC = 49;
			cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			break;
		case 96 :
			cellC = 15;
			dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			cellC = 51;
			parent.putCursor(cellC, cellR);
			break;
		case 97 :
			if (cellC > 46) {
				cellC = 49;
				cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
				if (charArray[cellR][15] == 32) cellC = 15;
				else if (charArray[cellR][19] == 32) cellC = 19;
				else cellC = 62;
			} else {
				cellC = 15;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			}
			parent.putCursor(cellC, cellR);
			break;
		case 98 :
			if (cellC < 46) {
				cellC = 15;
				cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
				if (charArray[cellR][28] == 32) cellC = 28;
				else if (charArray[cellR][49] == 32) cellC = 49;
				else cellC = 53;
			} else {
				cellC = 49;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
			}
			parent.putCursor(cellC, cellR);
			break;
		case 99 :
			cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if (type == '3' || type == '4') cellC = 28;
			parent.putCursor(cellC, cellR);
			break;
		case 100 :
			if (cellC < 46) {
				cellC = 15;
				cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
				if (type == '3' || type == '4') cellC = 49;
				else cellC = 19;
				parent.putCursor(cellC, cellR);
			} else {
				cellC = 49;
				cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
				parent.putCursor(cellC, cellR);
			}
			break;
		case 101 :
		case 102 :
		case 103 :
			if (cellC > 46) cellC = 49; else cellC = 15;
			cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
			if ((type == '3' || type == '4') && cellC < 46) {
				cellC = 49;
				parent.putCursor(cellC, cellR);
			}
			break;
		default:
			break;
		}
		
		redraw();
	
	} else if (isImageEditor()) {
		parent.addImageItem(cellC, cellR, new String(
				new StringBuilder(drop.substring(2, 5)).append(drop.substring(13)).toString()));
	}
	parent.requestFocus();
	catchFocus.requestFocus();

}

public void unlockScreen()
{
	screenLocked = false;

}
public void unsetFocusBox()
{
	isFocusBox = false;
}

public void unsetTopBox()
{
	isTopBox = false;

}

}
