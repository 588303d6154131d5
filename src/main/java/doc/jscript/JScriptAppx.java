/*
 * Exposes the client's application state, window and title-bar controls to scripts as one sealed
 * scriptable object. Construction runs the base class first, which turns this class's annotated
 * public fields and methods into script properties. The local step then adds the document's OPT_
 * int constants, and only after that is the object sealed. replaceWidget hides a component and
 * adds a substitute to the same parent, recording the pair in a shared map. restoreWidget and
 * scriptCleanup use that map to undo each swap.
 */
package doc.jscript;

import doc.AppxToolkit;
import doc.Document;
import doc.Globals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

import view.AppxControl;
import view.CharView;

public class JScriptAppx extends JScriptObject {
	
	
	
	
	
	
	
	
	
	/**
	 * Maps each hidden original component to the substitute shown in its place; each original has
	 * at most one entry, because replaceWidget restores first.
	 */
	private Map<Component,Component> replacedWidgets = Collections.synchronizedMap(new HashMap<Component,Component>());
	
	
	
	
	public JScriptAppx() {
		defineScriptProperties();
		// Sealing has to come last: once sealed, the object rejects any further property
		// definitions, so the OPT_ constants must already be in place.
		super.sealObject();
	}
	
	
	
	
	private void defineScriptProperties() {
		
		try {
			
			// getFields returns public fields only, inherited ones included.
			Field[] fields = CharView.document.getClass().getFields();
			
			for (Field fld : fields) {
				// Only int fields whose names start with OPT_ qualify. Each becomes a read-only
				// script constant of the same name. An exception stops the loop, so fields after
				// the failing one stay undefined.
				if (fld.getName().startsWith("OPT_") && fld.getType().equals(int.class)) {
					ScriptableObject.putConstProperty(this,fld.getName(),fld.getInt(fld));
				}
			}
			
		}
		catch (Exception ex) { AppxJScript.showError(ex); }
		
	}

	
	
	
	
	public void scriptCleanup() {
		
		// Holding the map's lock keeps other threads from changing it while the originals are
		// being restored.
		synchronized (replacedWidgets) {
			// iterate over a copy, restoreWidget removes entries from the map
			Iterator<Component> widgets = new ArrayList<Component>(replacedWidgets.keySet()).iterator();
			while (widgets.hasNext()) { restoreWidget(widgets.next()); }
		}
		
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	@JScriptObject.Script public final static String CLIENT_USERHOME = Globals.getClientUserHome();
	@JScriptObject.Script public final static String CLIENT_VERSION = "5.3.0a";
	@JScriptObject.Script public final static String INI_FILE = Globals.getIniFile();
	
	private static final long serialVersionUID = 2858527170230983488L;
	
	/**
	 * applId must hold space-separated tokens; for "ABC 01" this returns "ABC" and getAppVer
	 * returns "01". With no space, getAppVer throws.
	 */
	@JScriptObject.Script public static String getAppId() { return CharView.document.applId.split(" ")[0]; }
	@JScriptObject.Script public static String getAppVer() { return CharView.document.applId.split(" ")[1]; }
	@JScriptObject.Script public static String getAppxPath() { 
		String path = Globals.getOptionValueString("lastPath");
		// Keeps the last path up to and including its final separator and appends "data", so
		// "/opt/appx/client.jar" becomes "/opt/appx/data"; with no separator the result is just
		// "data".
		path = path.substring(0,path.lastIndexOf(File.separatorChar)+1) + "data";
	return path; }
	@JScriptObject.Script public static int getCols() { return CharView.topBox.getColumns(); }
	@JScriptObject.Script public static String getDatabase() { return CharView.document.dataBase; }
	@JScriptObject.Script public static String getMode() { return CharView.document.currMode; }
	@JScriptObject.Script public static String getPreference(String pref) { return Globals.getOptionValueString(pref); }
	@JScriptObject.Script public static String getProcId() { return CharView.document.getProcId(); }
	@JScriptObject.Script public static int getRows() { return CharView.topBox.getRows(); }
	@JScriptObject.Script public static String getScreenText(int row, int col, int len) { return CharView.document.lookupScreenText(row,col,len); }
	@JScriptObject.Script public static Dimension getSize() { return CharView.view_2.getSize(); }
	@JScriptObject.Script public static String getStatus() { return CharView.view_2.getStatusText(); }
	@JScriptObject.Script public static String getUser() { return CharView.document.userId; }
	/**
	 * Returns null while an editor is active or when no control matches; the first match wins.
	 */
	@JScriptObject.Script public AppxControl getWidget(int row, int col) {
		AppxControl widget = null;
		if (!isDesigning()) {
			for (Component c : CharView.topBox.getComponents()) {
				if (c instanceof AppxControl && c instanceof JComponent) {
					AppxControl ac = (AppxControl)c;
					Rectangle r = ac.getCellBounds();
					// Script coordinates are 1-based and cell bounds are 0-based, so row 3, col 5
					// matches bounds with x 4 and y 2.
					if (r != null && r.x == col - 1 && r.y == row - 1) { widget = ac; break; }
				}
			}
		}
	return widget; }
	
	@JScriptObject.Script public static String getWindowTitle() { return CharView.view_2.getTitle(); }
	@JScriptObject.Script public static boolean isAccessingServer() { return CharView.view_2.accessingServer; }
	@JScriptObject.Script public static boolean isDesigning() { return CharView.focusBox.isIlfEditor() || CharView.topBox.isImageEditor() ? true : false; }
	@JScriptObject.Script public static boolean isReady() { return CharView.view_2.accessingServer || Document.isLocked() ? false : true; }
	@JScriptObject.Script public static Image loadImage(String url) { return CharView.view_2.loadImage(url); }
	@JScriptObject.Script public static void loadUrl(String url) { CharView.view_2.loadUrl(url); }
	/**
	 * Does nothing until a log text area exists; otherwise it empties the log and hides its frame.
	 */
	@JScriptObject.Script public static void logClear() {
		if (CharView.logText != null) {
			CharView.logText.setText("");
			CharView.logFrame.setVisible(false);
		}
	}
	@JScriptObject.Script public static void logPrint(String txt) {
		CharView.logPrint(txt + "\n");
		// The first print to a hidden log opens the log window at 640 by 480.
		if (!CharView.logFrame.isVisible()) {
			CharView.logFrame.setSize(640,480);
			CharView.viewLog();
		}
	}
	/**
	 * Any earlier substitute for the same original is removed first. The new component takes the
	 * original's location and preferred size and is never focusable. The original is hidden, not
	 * removed, so restoreWidget can show it again. Conversion or null-parent failures are shown in
	 * an error dialog.
	 */
	@JScriptObject.Script public void replaceWidget(Object arg0, Object arg1) {
		
		try {
			
			Component jcOld = (Component) Context.jsToJava(arg0,Component.class);
			Component jcNew = (Component) Context.jsToJava(arg1,Component.class);
			
			restoreWidget(jcOld);
			
			jcNew.setFocusable(false);
			jcNew.setLocation(jcOld.getLocation());
			jcNew.setPreferredSize(jcOld.getPreferredSize());
			jcOld.setVisible(false);
			jcOld.getParent().add(jcNew);
			
			replacedWidgets.put(jcOld,jcNew);
			
		}
		catch (Exception ex) { AppxJScript.showError(ex); }
		
	}
	/**
	 * Unknown components are ignored, and every exception is swallowed silently. Because of that,
	 * scriptCleanup can call this on each entry without interruption.
	 */
	@JScriptObject.Script public void restoreWidget(Object arg0) {
		
		try {
			
			Component jcOld = (Component) Context.jsToJava(arg0,Component.class);
			
			if (replacedWidgets.containsKey(jcOld)) {
				
				Component jcNew = replacedWidgets.get(jcOld);
				
				jcNew.getParent().remove(jcNew);
				jcOld.setVisible(true);
				
				replacedWidgets.remove(jcOld);
				
			}
			
		}
		catch (Exception ex) {}
		
	}
	@JScriptObject.Script public boolean runOption(String opt) { 
		// Returns false without queuing anything while the server is being accessed or the screen
		// or document is locked. A true result only means the option string was buffered as an
		// action command, not that it has run.
		if (CharView.view_2.accessingServer || CharView.topBox.isScreenLocked() || Document.isLocked()) { return false; }
		else { CharView.view_2.bufferAppxEvent(new ActionEvent(this,1337,opt)); }
	return true; }
	@JScriptObject.Script public static Image scaleImage(Object img, int x, int y) { return CharView.view_2.scaleImage((Image) img,x,y); }
	@JScriptObject.Script public static Image scaleImageProp(Object img, int x, int y) { return CharView.view_2.scaleImageProp((Image) img,x,y); }
	@JScriptObject.Script public static void setBackground(Object clr) {
		// The top box is made opaque first so that Swing paints its background.
		CharView.topBox.setOpaque(true);
		CharView.topBox.setWallpaperBackground(translateColor(clr));
	}
	@JScriptObject.Script public static void setLocation(int x, int y) { CharView.view_2.setLocation(x,y); }
	@JScriptObject.Script public static boolean setLook(String look) { return AppxToolkit.setLook(look,CharView.view_2); }
	@JScriptObject.Script public static void setPreference(String pref, String val) { Globals.setOptionValue(pref,val); }
	@JScriptObject.Script public static void setStatus(String txt) { CharView.view_2.setStatusText(txt); }
	@JScriptObject.Script public static void setTitle(String txt) { CharView.topBox.setText(txt); }
	@JScriptObject.Script public static void setTitleAlignment(int hor,int ver) {
		CharView.topBox.setHorizontalAlignment(hor);
		CharView.topBox.setVerticalAlignment(ver);
	}
	@JScriptObject.Script public static void setTitleBackground(Object clr) { CharView.topBox.setBackground(translateColor(clr)); }
	@JScriptObject.Script public static void setTitleClosable(boolean closable) { CharView.topBox.setCloseable(closable); }
	@JScriptObject.Script public static void setTitleForeground(Object clr) { CharView.topBox.setForeground(translateColor(clr)); }
	@JScriptObject.Script public static void setTitleHelpable(boolean helpable) { CharView.topBox.setHelpable(helpable); }
	@JScriptObject.Script public static void setTitleOKable(boolean okable) { CharView.topBox.setOKable(okable); }
	@JScriptObject.Script public static void setTitleVisible(boolean visible) { CharView.topBox.setTitleVisible(visible); }
	@JScriptObject.Script public static void setVisible(boolean visible) { CharView.view_2.setVisible(visible); }
	@JScriptObject.Script public static void setWindowTitle(String title) { CharView.view_2.setTitle(title); }
	@JScriptObject.Script public static Color translateColor(Object clr) {
		// Strings pass through CharView.xlateColor; any other value is cast directly to Color, so
		// an argument that is neither a String nor a Color throws.
		if (clr instanceof String) { clr = CharView.xlateColor((String)clr); }
	return (Color) clr; }
	
}
