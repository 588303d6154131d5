package view;

import comm.msg.MFld;

import doc.Globals;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import javax.swing.FocusManager;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Masked text field class is a text field with implemented data type and mask logic. 
 * The data type qualifier controls editing of the text field.  Mask can
 * be used to set a format of the field (real and numeric data type only).
 * Also available are real and integer logic to format the field value.
 * The text field uses one document (myDoc) for local editing and the passed in document
 * while in read mode. <br><br>
 * The mask syntax:<br>
 * 0 or 9 placeholder<br>
 * like 0 or 9 but only accepting + or - signs<br>
 * ? letter placeholder<br>
 * * letter or number placeholder<br>
 * letter or number qualifier mask<br>
 * ; Digit following the ; tells the Masked Text Field what type of placeholder to display, instead of the default underline (_).
 *  Doesn't appear in display <br>
 * < Make all characters following this lowercase 
 * until reaching either the end of the mask, or a > symbol.
 *  Doesn't appear in display <br>
 * > Make all characters following this uppercase 
 * until reaching either the end of the mask, or a < symbol.
 * Doesn't appear in display <br>
 * \ Mark the next character on the mask as a literal, or data item. 
 * \\ - backslash 
 * \0 - zero <br>
 *  
 * @see doc.Globals
 * @see DataType
 * @see javax.swing.JTextField
 * @see javax.swing.text.Document
 */
public class JMaskedTextField extends JTextField {
private static final long serialVersionUID = 8018869393294569739L;

	static final public int texttype = 0;
	static final public int numbtype = 1;
	static final public int datetype = 2;
	static final public int timetype = 3;

	private Color disabledFg;
	private Color disabledBg;
	private Color enabledFg;
	private Color enabledBg; 

	/**
	 * No initializer, so the document created by setDocument during super construction is not
	 * reset afterwards; the same holds for _docListener and _document.
	 */
	private PlainDocument _myDoc;
	private DocumentListener _docListener;

	private MaskEngine _maskEngine = new MaskEngine();

	private FocusAdapter _focusListener = null;

	private Document _document;

	private boolean _docListenerDisabled = false;
	private boolean _activity = false;
	private boolean _dataComplete = true;
	private boolean _haveFocus = false;
	private boolean _keyPressed = false;
	
	private int _firstInputPos = 0;
	/**
	 * associated Field class
	 */
	private MFld dataModel;

	public MFld getFld() { return dataModel;}
	
	/**
	 * @return data type from dataModel
	 */
	public int getEncodingType () {
		if (dataModel==null) return 0;
		return dataModel.getEncodingType();
	}

	public void setFld(MFld fld) { dataModel = fld;}

	/**
	 * Overrides addNotify to add the focus listeners.
	 */
	public synchronized void addNotify() {
		// Added once; removeNotify clears the reference so the next addNotify adds it again.
		if (_focusListener == null) {
			_focusListener = new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					gotFocus(e);
				}

				public void focusLost(FocusEvent e) {
					lostFocus(e);
				}
			};
			addFocusListener(_focusListener);
		}
		super.addNotify();
	}
	
	/**
	 * Processes the BadLocationException.
	 */
	protected void badLocException() {
		getToolkit().beep();
		System.out.println("Bad Location Exception in JMaskedTextField"); // exception not tracked since it is a logical error only
	}
	/**
	 * Cuts the selected text into the given clipboard using the mask.
	 */
	public synchronized void cut(Clipboard clipboard) {
		if (!isEditable())
			return;
		StringBuffer newData = new StringBuffer();
		int selStart = getSelectionStart();
		StringSelection strSelect = new StringSelection(_maskEngine.cut(getText(), selStart,
				getSelectionEnd(), newData));
		_activity = true;
		clipboard.setContents(strSelect, strSelect);
		// newData already holds the engine's result, so the matching in this class's setText is
		// bypassed.
		super.setText(newData.toString()); // dont add this text to the que
		setCaretPosition(selStart);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.JTextComponent#cut()
	 */
	public void cut() {
		// Without a mask the standard cut applies.
		if (getMask().equals("")) {
			super.cut();
		} else {
			cut(Toolkit.getDefaultToolkit().getSystemClipboard());
		}
	}
	/**
	 * Process a document change event.
	 */
	protected void docChange (DocumentEvent e) {
		if (_docListenerDisabled) return;
	}
	/**
	 * Process a document insert event.
	 */
	protected void docInsert (DocumentEvent e) {
		if (_docListenerDisabled) return;
		int len = e.getLength();
		String data = "";
		try {
			// The event length is read as a count from offset 0, which matches an insert into a
			// cleared document.
			data = _document.getText(0, len);
		} catch (BadLocationException ex) {
			badLocException();
		}
		setMaskedText(data);
	}
	/**
	 * Process a document remove event.
	 */
	protected void docRemove (DocumentEvent e) {
		if (_docListenerDisabled) return;
		// Any removal from the real document blanks the display.
		super.setText(""); // super to avoid mask being applied
	}
	/**
	 * Returns the text in the text field without the place holders ("_").
	 */
	public String getCleanText() {
		// Only '_' is replaced.
		return super.getText().replace('_', ' ');
	}
	public int getDatatype() {
		return _maskEngine.getDatatype();
	}
	/**
	 * Gets the background color when the field is disabled.
	 * 
	 * @return background color when the field is disabled
	 */
	public Color getDisabledBackground() {
		return disabledBg;
	}
	/**
	 * Gets the foreground color when the field is disabled.
	 * 
	 * @return foreground color when the field is disabled
	 */
	public Color getDisabledForeground() {
		return disabledFg;
	}
	/**
	 * Returns current mask.
	 */
	public String getMask() {
		return _maskEngine.getMask();
	}
	/**
	 * Returns new text to reflect a change in mask or data.
	 */
	protected String getMatchedText(String t) {
		return _maskEngine.getMatchedText(t);
	}
	/**
	 * Returns number of case convertors in the current mask.
	 */
	private int getNumberOfCaseConvertors() {
		int retInt = 0;
		StringCharacterIterator iter = new StringCharacterIterator(getMask());
		while (iter.next() != CharacterIterator.DONE) {
			if (iter.current() == '<' || iter.current() == '>') retInt++;
		}
		return retInt;
	}
	/**
	 * Returns the unmasked text contained in the text field.
	 */
	public synchronized String getUnmaskedText() {
		if (getMask().equals("")) return getText();
		StringBuffer newData = new StringBuffer();
		// Also refreshes the completeness flag that isDataComplete caches.
		_dataComplete = _maskEngine.stripMask(getText(), newData);
		return newData.toString();
	}
	// override if need something different
	protected void gotFocus (FocusEvent e) {
		_activity = false;
		_haveFocus = true;
		try {
			// _haveFocus is already set, so setMaskedText selects the first input position while
			// showing the empty mask.
			if (getText().length() == 0)
				setMaskedText(""); 
			else
				if (isEditable() && !getMask().equals("")) {
					if (getCaretPosition() <= _maskEngine.lastFilterPosition()) {
						// select the character at the caret on the field receiving the focus
						select(getCaretPosition(), getCaretPosition()+1);
					}
				}
		}
		catch (NullPointerException e1) {
			return;
		}
	}
	public boolean isDataComplete() {
		if (getMask().equals("")) return true; // no mask
		if (!_dataComplete) { // if it was complete then we havent changed anything worth checking again
			if (!_activity) return false; // not changed since it was set, so it was already validate as incomplete
			_dataComplete = _maskEngine.stripMask(getText(), new StringBuffer());
		}
		return _dataComplete;
	}
	public boolean isIncludeLiterals() {
		return _maskEngine.isIncludeLiterals();
	}
	public boolean isSpaceIgnored() {
		return _maskEngine.isSpaceIgnored();
	}
	/**
	 * Main constructor for JMaskedTextField. Passes the # of columns to the JTextField
	 * constructor.
	 */
	public JMaskedTextField(int numberOfColumns) {
		this("", numberOfColumns);
	}
	/**
	 * Constructor for JMaskedTextField.
	 */
	public JMaskedTextField(String initialText, int numberOfColumns) {
		this(null, initialText, numberOfColumns);
	}
	/**
	 * Constructor for JMaskedTextField A default model is created, the initial string is
	 * set, and the columns are set to 256.
	 */
	public JMaskedTextField(String initialText) {
		this(initialText, 256);
	}
	/**
	 * Constructor for JMaskedTextField.
	 */
	public JMaskedTextField(Document doc, String initialText, int numberOfColumns) {
		// JTextField's constructor calls setDocument and setText before this class's field
		// initializers run, so _maskEngine is still null then; the given or default document
		// becomes _document and the field switches to the local _myDoc.
		super(doc, initialText, numberOfColumns);
	}
	// writes the unmasked text back to the real document
	protected void lostFocus (FocusEvent e) {
		if (_haveFocus) { // avoid multiple generations
			// Cleared before processFocusEvent hands the event back to this listener, so the
			// nested call returns at once.
			_haveFocus = false;
			// _activity is reset on focus gain and set by keys, cut and paste, so an untouched
			// field leaves the real document as it is.
			if (isEditable() && _activity) { // false if it hasnt gotfocus yet, no activity in between, no need to go through this stuff
				try {
					// Keeps the remove and insert below from echoing back through docRemove and
					// docInsert into the display.
					_docListenerDisabled = true;
					_document.remove(0, _document.getLength());
					_document.insertString(0, getUnmaskedText(), null);
					processFocusEvent(e);
				} catch (BadLocationException ex) {
					badLocException();
				} finally {
					_docListenerDisabled = false;
				}
			}
		}
	}

	/**
	 * Paste the contents of the clipboard. 
		 * @param clipboard Clipboard
	 */
	public synchronized void paste(Clipboard clipboard)  {
		if (!isEditable()) return;
		_activity = true;
		String data = "";
		StringBuffer newData = new StringBuffer();
		try {
			data = (String) clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor);
		} catch (Exception ex) { /* ignored, data stays empty */ }
		// The clipboard text must be valid for the field's encoding type, which is 0 without an
		// MFld. A read failure leaves data empty and it is still validated.
		if (Globals.validateEncodedString(data, this.getEncodingType())) {
			int newpos ;
			int pos = getCaretPosition();
			int selStart = getSelectionStart();
			int selEnd = getSelectionEnd();
			
			newpos = _maskEngine.paste(getText(),data,pos,newData,selStart, selEnd);
			// Any negative engine result rejects the paste with a beep and leaves the text
			// unchanged.
			if (newpos < 0) {
				getToolkit().beep();
				return;
			} else if (newpos == -2) { // abandon ship
				return;
			}
			super.setText(newData.toString()); // dont add this text to the que
			if (newpos >= 0) {
				select(newpos, newpos + 1);
			} else { // newpos < 0
				select(0, 0);
				newpos -= getNumberOfCaseConvertors();
				if (newpos != -1) {
					setCaretPosition(newpos+1000);
				}
			}
		} else {
			getToolkit().beep();
		}	
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.text.JTextComponent#paste()
	 */
	public void paste() {
		if (getMask().equals("")) {
			super.paste();
		} else {
			paste(Toolkit.getDefaultToolkit().getSystemClipboard());
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#processComponentKeyEvent(java.awt.event.KeyEvent)
	 */
	protected void processComponentKeyEvent(KeyEvent e) {
		if (e.isAltDown()){
            // Alt combinations reach neither the mask engine nor the superclass.
            return;   // skip from inspecting the keys of this ALT combo
		}
		// Set for every non-Alt key, even ones passed on unhandled.
		_activity = true;
        switch(e.getID()) {
        case KeyEvent.KEY_TYPED:
			if (_maskEngine.isHandledKey(e) && isEditable()) {
				processKey(e);
			} else {
				super.processComponentKeyEvent(e);
			}
            break;
        case KeyEvent.KEY_PRESSED:
			if (_maskEngine.isHandledKey(e) && isEditable()) {
				e.consume();
				// The first press of a handled key is only recorded; it is processed on KEY_TYPED
				// or, for control keys, on release. Further presses without a release are
				// auto-repeats and process control keys each time.
				if (_keyPressed) {
					// The virtual key code is cast to a char for the control-character test.
					if (Globals.isISOControl((char) e.getKeyCode())) {
						processKey(e);
					} 					
				} else {
					_keyPressed = true;
				}
			} else {
				super.processComponentKeyEvent(e);
			}
            break;
        case KeyEvent.KEY_RELEASED:
        	_keyPressed = false;
			if (_maskEngine.isHandledKey(e) && isEditable()) {
				if (Globals.isISOControl((char) e.getKeyCode())) {
					processKey(e);
				} 					
			} else {
				super.processComponentKeyEvent(e);
			}
        break;
        }
	}
	/**
	 * Processes the key through the MaskEngine key processor and updates the text
	 * and caret.
	 */
	protected void processKey(KeyEvent e){
		_activity = true;
		e.consume();
		StringBuffer newData = new StringBuffer("");
		String data = getText();
		int selStart = getSelectionStart();
		
		int newpos =_maskEngine.processKey(e,getCaretPosition(),data,newData,selStart, getSelectionEnd());
		if (newpos == -1) { // error
			getToolkit().beep();
		} else if (newpos == -2) { // abandon ship
			return;
		} else {
			super.setText(newData.toString()); // dont add this text to the que
			if (newpos >= 0) {
				// Mark at newpos + 1 and caret at newpos, so the character at newpos is selected
				// and the next key types over it.
				setCaretPosition(newpos + 1);
				moveCaretPosition(newpos);
			} else {
				select(0, 0);
				// Other negative results mean the field was completed, encoded as -(caret + 3): -3
				// puts the caret at 0, -8 at 5. The selection is cleared and, with autoTabOut set,
				// focus moves on.
				setCaretPosition((newpos + 3) * -1);
				if (Globals.getOptionValueBoolean("autoTabOut")) {
					FocusManager fm = FocusManager.getCurrentManager();
					if (fm instanceof AppxFocusManager) {
						((AppxFocusManager)fm).focusNextComponentTypeout(e.getComponent());
					} else {
						fm.focusNextComponent(e.getComponent());
					}
				}
			}
		} 
	}
	/**
	 * Overrides removeNotify to remove the focus listeners
	 */
	public synchronized void removeNotify() {
		if (_focusListener != null) { // this can be NULL if the canvas has never been rendered (displayed)
			removeFocusListener(_focusListener);
			_focusListener = null;
		}
		super.removeNotify();
	}
	/**
	 * Sets the background color.
	 * 
	 * @param c
	 *            Color
	 */
	public void setBackground(Color c) {
		enabledBg = c;
		super.setBackground(c);
	}
	/**
	 * Sets the data type for the text field.
	 * 
	 * @param type
	 *            Datatype
	 */
	public void setDatatype(int type) {
		_maskEngine.setDatatype(type);
	}

	/**
	 * Sets the background color when the field is disabled.
	 * 
	 * @param c
	 *            Color to set disabled to.
	 */
	public void setDisabledBackground(Color c) {
		disabledBg = c;
		// Captures the current colour as the enabled one if none was set, so setEnabled(true) can
		// restore it.
		if (enabledBg == null) {
			enabledBg = getBackground();
		}
	}
	/**
	 * Sets the foreground color when the field is disabled.
	 * 
	 * @param c
	 *            Color
	 */
	public void setDisabledForeground(Color c) {
		disabledFg = c;
		if (enabledFg == null) {
			enabledFg = getForeground();
		}
	}
	/**
	 * Listens to events from the real document.
	 */
	public void setDocument(Document d) {
		if (_docListener == null) {
			_docListener = new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					docChange(e);
				}
				public void removeUpdate(DocumentEvent e) {
					docRemove(e);
				}
				public void insertUpdate(DocumentEvent e) {
					docInsert(e);
				}
			};
		}
		if (_document != null) {
			_document.removeDocumentListener(_docListener);
		}
		_document = d;
		_document.addDocumentListener(_docListener);
		if (_myDoc == null) {
			_myDoc = new PlainDocument();
		}
		// the field itself always edits the local document
		super.setDocument(_myDoc);
	}
	/**
	 * Sets the enabled status of the text field.
	 * 
	 * @param enable
	 *            boolean
	 */
	public void setEnabled(boolean enable) {
		if (this.isEnabled() != enable)
			super.setEnabled(enable);
		// Editability follows the enabled state, so a disabled field also ignores handled keys,
		// cut and paste.
		if (this.isEditable() != enable)
			super.setEditable(enable);
		if (this.isEnabled()) {
			// The super setters keep the stored enabled colours from being overwritten.
			if (enabledFg != null)
				super.setForeground(enabledFg);
			if (enabledBg != null)
				super.setBackground(enabledBg);
		} else {
			if (disabledFg != null)
				super.setForeground(disabledFg);
			if (disabledBg != null)
				super.setBackground(disabledBg);
		}
	}

	/**
	 * Sets the foreground color
	 * 
	 * @param c
	 *            Color
	 */
	public void setForeground(Color c) {
		enabledFg = c;
		super.setForeground(c);
	}
	public void setIncludeLiterals(boolean includeLiterals) {
		_maskEngine.setIncludeLiterals(includeLiterals);
	}
	/**
	 * Sets the text field to the new string based on mask.
	 */
	public synchronized void setMaskedText(String t) {
		if (getMask().equals("")) {
			super.setText(t); // this is text to be displayed
		} else {
			StringBuffer newData = new StringBuffer();
			_firstInputPos = _maskEngine.initDisplay(t,newData);
			super.setText(newData.toString()); // this is text to be displayed
			// The first input position is only selected when a focused, editable field is
			// refreshed.
			if (_haveFocus && isEditable()) { // setting value after initial load
				try {
					select(_firstInputPos, _firstInputPos + 1);
				} catch (IllegalArgumentException e) {
					return;
				}
			}
		}
	}
	/**
	 * Sets the mask to the new string.
	 */
	public void setMask(String mask){
		_maskEngine.setMask(mask);
 		// Re-runs the current text through getMatchedText under the new mask.
 		setText(getText()); // IF a setMask, then finally treat this setText as a setMaskedText
	}
	public void setSpaceIgnored(boolean spaceIgnored) {
		_maskEngine.setSpaceIgnored(spaceIgnored);
	}
	public synchronized void setText(String t) {
		// The _maskEngine check covers the call made from the JTextField constructor; null or
		// empty text skips matching.
		if (t != null && t.length() > 0 && _maskEngine != null)
			super.setText(getMatchedText(t));
		else
			super.setText(t);
	}
	public boolean isManagingFocus(){
	   return true;
	}
	public JMaskedTextField() {
		this("", 0);
	}
}
