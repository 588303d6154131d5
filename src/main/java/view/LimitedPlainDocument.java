package view;

import doc.AppxToolkit;
import doc.Globals;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** 
 * LimitedPlainDocument imposes a maximum limit on the number of characters
 * that can be stored in the document.
 */
public
class LimitedPlainDocument extends PlainDocument {
	private static final long serialVersionUID = 4417725342435659404L;
	/** The document can have only lower case characters. */
    public static final int CASE_LOWER = 1;
    /** The document is to be case neutral. */
    public static final int CASE_MIXED = 3;
    /** The document can have only upper case characters. */
    public static final int CASE_UPPER = 2;

    int maxCharacters;
    int charCase;

    /** 
     * Create a document with a maximum character limit.
     * @param  maxChars    Maximum number of characters that 
     *         can be stored in this document.
     * @param  upperCase      Do not allow any lower case characters if true.
     */
    public LimitedPlainDocument (int maxChars, boolean upperCase) {
    	// false maps to CASE_MIXED, not CASE_LOWER, so input keeps its case.
    	this(maxChars, (upperCase ? CASE_UPPER : CASE_MIXED) );
    }

    /** 
     * Create a document with a maximum character limit.
     * @param  maxChars    Maximum number of characters that 
     *         can be stored in this document.
     * @param  casePref    The desired case for this document.
     */
	public LimitedPlainDocument(int maxChars, int casePref) {
		super();
		maxCharacters = maxChars;
		charCase = casePref;
	}

	/**
	 * Affects later inserts only; existing text keeps its case.
	 */
	public void setUpperCase () {
		charCase = CASE_UPPER;
	}

    public int getMaxCharacters () {
        return maxCharacters;
    }


	public void insertString (int offs, String strRaw, AttributeSet a)
			throws BadLocationException {
    	String      casedStr;
		
		// Case is changed before measuring because it can change the length, e.g.
		// "ß".toUpperCase() is "SS". A charCase other than 1 or 2 keeps the text as typed.
		switch (charCase) {
			case CASE_LOWER:  casedStr = strRaw.toLowerCase(); break;
			case CASE_UPPER:  casedStr = strRaw.toUpperCase(); break;
			default:          casedStr = strRaw; break;		
		}		
		String str = casedStr;
		// Counts the whole document, regardless of offs.
		int curLen = super.getText(0, getLength()).length();
		int newLen = str.length();
		
		// multi-byte support: measure lengths in encoded bytes
		if (Globals.getOptionValueBoolean("inputByteLengthCheck")) {
			byte[] curBytes = AppxToolkit.stringToBytes(super.getText(0, getLength()), 2);
			byte[] newBytes = AppxToolkit.stringToBytes(str, 2);
			
			curLen = curBytes.length;
			newLen = newBytes.length;
		}		
        
		if ( (curLen + newLen) <= maxCharacters) {
			super.insertString (offs, str, a);
		}
        else if (curLen < maxCharacters) {
			// shorten the string and then issue a beep
			for(int off=str.length()-1;
				off>=0 && (curLen + newLen) > maxCharacters;
				off--){
				
                // Each pass drops one more trailing character, e.g. limit 10 with 8 present turns
                // "abcd" into "ab". If nothing fits, an empty string is inserted.
                str = casedStr.substring(0, off);
                
    			// multi-byte support
                if (Globals.getOptionValueBoolean("inputByteLengthCheck")) {
                	byte[] newBytes = AppxToolkit.stringToBytes(str, 2);
                	newLen = newBytes.length;
                }
                else {
                	newLen = str.length();
                }
			}
            super.insertString (offs, str, a);
			Toolkit.getDefaultToolkit().beep();
		}
        else {
			// The document is already full, so nothing is inserted.
			Toolkit.getDefaultToolkit().beep();
		}
	}

    /**
     * Existing text is not trimmed; the limit applies to later inserts only.
     */
    public void setMaxCharacters (int maxChars) {
        maxCharacters = maxChars;
    }
}
