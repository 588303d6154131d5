/*
 * Gives scripts Swing dialog helpers and a sleep call. SwingConstants alignment values and
 * JOptionPane message, option and result codes are re-exported as constants. A single static title
 * is shared by every dialog this class opens.
 */
package doc.jscript;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;

@SuppressWarnings("unused")
public class JScriptJava extends JScriptObject {
	
	
	
	
	
	
	
	
	
	/**
	 * This field is static and not final, so the base class defines it as a property instead of a
	 * constant. setTitle changes it for every later dialog of every instance.
	 */
	@JScriptObject.Script public static String title = "APPX";
	
	@JScriptObject.Script public final static int BOTTOM = SwingConstants.BOTTOM;
	@JScriptObject.Script public final static int CENTER = SwingConstants.CENTER;
	@JScriptObject.Script public final static int LEFT = SwingConstants.LEFT;
	@JScriptObject.Script public final static int RIGHT = SwingConstants.RIGHT;
	@JScriptObject.Script public final static int TOP = SwingConstants.TOP;

	@JScriptObject.Script public final static int ERROR = javax.swing.JOptionPane.ERROR_MESSAGE;
	@JScriptObject.Script public final static int INFORMATION = javax.swing.JOptionPane.INFORMATION_MESSAGE;
	@JScriptObject.Script public final static int PLAIN = javax.swing.JOptionPane.PLAIN_MESSAGE;
	@JScriptObject.Script public final static int QUESTION = javax.swing.JOptionPane.QUESTION_MESSAGE;
	@JScriptObject.Script public final static int WARNING =  javax.swing.JOptionPane.WARNING_MESSAGE;
	
	@JScriptObject.Script public final static int CANCEL = javax.swing.JOptionPane.CANCEL_OPTION;
	@JScriptObject.Script public final static int NO = javax.swing.JOptionPane.NO_OPTION;
	@JScriptObject.Script public final static int OK = javax.swing.JOptionPane.OK_OPTION;
	
	@JScriptObject.Script public final static int OK_CANCEL = javax.swing.JOptionPane.OK_CANCEL_OPTION;
	@JScriptObject.Script public final static int YES = javax.swing.JOptionPane.YES_OPTION;
	@JScriptObject.Script public final static int YES_NO = 0;
	@JScriptObject.Script public final static int YES_NO_CANCEL = javax.swing.JOptionPane.YES_NO_CANCEL_OPTION;
	
	private static final long serialVersionUID = -5239323745385749952L;
	
	@JScriptObject.Script public static int showConfirm(String message, Object optionType, Object messageType) {
		int ret = JOptionPane.CANCEL_OPTION;
		// Arguments a script leaves out arrive as Rhino's undefined value, and this replaces them
		// with YES_NO and QUESTION. The call blocks until the user answers and returns the chosen
		// option code.
		optionType = optionType == Context.getUndefinedValue() ? YES_NO : optionType;
		messageType = messageType == Context.getUndefinedValue() ? QUESTION : messageType;
		ret = JOptionPane.showConfirmDialog(null,message,title,(Integer)optionType,(Integer)messageType);
	return ret; }
	@JScriptObject.Script public static void showDialog(final String message, Object messageType) { 
		// The dialog is queued on the event thread with invokeLater, so this returns before the
		// user closes it.
		final int type = messageType == Context.getUndefinedValue() ? PLAIN : (Integer)messageType;
		SwingUtilities.invokeLater(new Runnable() { public void run() { JOptionPane.showMessageDialog(null,message,title,type); } });
	}
	@JScriptObject.Script public static Object showInput(String message, Object selectionValues, Object messageType) {
		Object[] vals = (Object[]) null;
		// A script array becomes the list of choices. Any other value leaves vals null, which
		// makes JOptionPane show a free-text field. The result is the chosen or typed value, or
		// null if the dialog is cancelled.
		if (selectionValues instanceof NativeArray) {
			NativeArray na = (NativeArray) selectionValues;
			vals = new Object[(int) na.getLength()];
			for (int i = 0; i < na.getLength(); i++) { vals[i] = na.get(i,na); }
		}
		messageType = messageType == Context.getUndefinedValue() ? QUESTION : messageType;
	return JOptionPane.showInputDialog(null,message,title,(Integer)messageType,null,vals,null); }
	@JScriptObject.Script public void setTitle(String newTitle) { title = newTitle; }
	/**
	 * Blocks the calling thread; an interruption is reported in an error dialog.
	 */
	@JScriptObject.Script public static void sleep(int ms) { try { Thread.sleep(ms); } catch (Exception ex) { AppxJScript.showError(ex); } }
	
}
