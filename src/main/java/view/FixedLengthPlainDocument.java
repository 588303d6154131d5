package view;

import doc.Globals;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;

import javax.swing.FocusManager;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * The document of an input field: at most maxLen characters, optionally forced
 * to upper case (see LimitedPlainDocument). When the user types into the last
 * position of the field and the option autoTabOut is set, the focus moves on to
 * the next field ("type-out"), as in APPX character mode.
 */
public class FixedLengthPlainDocument extends LimitedPlainDocument {
	private static final long serialVersionUID = 1L;

	private JTextField owner;
	private Display display;

	/**
	 * @param maxLen    maximum number of characters
	 * @param upperCase force upper case
	 * @param owner     the field using this document, or null
	 * @param display   the Display of the field, or null
	 */
	public FixedLengthPlainDocument(int maxLen, boolean upperCase, JTextField owner, Display display) {
		super(maxLen, upperCase);
		this.owner = owner;
		this.display = display;
	}

	public void setMaxLength(int maxLen) {
		setMaxCharacters(maxLen);
	}

	public void setUpperCaseOnly(boolean upperCase) {
		charCase = upperCase ? CASE_UPPER : CASE_MIXED;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		int before = getLength();
		super.insertString(offs, str, a);
		// typing (a key event for the owner, not a text set by the program) that fills
		// the last position of the field types out
		int inserted = getLength() - before;
		AWTEvent current = EventQueue.getCurrentEvent();
		if (owner != null && inserted > 0 && offs + inserted >= maxCharacters
				&& current instanceof KeyEvent && ((KeyEvent) current).getComponent() == owner
				&& (display == null || !display.isScreenLocked()) && Globals.getOptionValueBoolean("autoTabOut")) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					FocusManager fm = FocusManager.getCurrentManager();
					if (fm instanceof AppxFocusManager)
						((AppxFocusManager) fm).focusNextComponentTypeout(owner);
					else
						fm.focusNextComponent(owner);
				}
			});
		}
	}
}
