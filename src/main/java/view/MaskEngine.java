package view;

import java.awt.event.KeyEvent;

/**
 * The edit mask logic of JMaskedTextField. The mask describes every position of the
 * text shown: a placeholder position takes one character typed by the user, any
 * other position shows a literal. Mask characters:
 * <pre>
 *   0   digit (required)           9   digit or blank
 *   #   digit, + or - (or blank)   ?   letter (required)
 *   *   letter or digit (required) C   any character (or blank)
 *   \x  the literal x              ;x  show x in empty positions instead of _
 *   &gt;   upper case from here       &lt;   lower case from here
 * </pre>
 * Every other character is a literal. Empty positions show the placeholder character;
 * a blank typed or set in a position empties it. Display.getMaskForFormatterOld
 * builds masks of C positions and \-escaped literals.
 * <p>
 * processKey and paste return the position of the next input position, which the
 * field highlights; -1 for an invalid key (the field beeps); -2 when nothing is to be
 * done; and -(p + 3) when the last position was filled and the caret goes to p, after
 * the field (the field may then move the focus on: type-out).
 */
public class MaskEngine {

	private static final byte AS_TYPED = 0, LOWER = 1, UPPER = 2;

	private String mask = "";
	private int datatype = JMaskedTextField.texttype;
	private boolean includeLiterals = false;
	private boolean spaceIgnored = false;

	// the parsed mask, one entry per position of the text shown
	private char[] template = new char[0];	// literal, or placeholder in input positions
	private char[] filter = new char[0];	// mask character of an input position, 0 for a literal
	private byte[] charCase = new byte[0];
	private char placeholder = '_';

	public String getMask() {
		return mask;
	}

	public void setMask(String m) {
		mask = m == null ? "" : m;
		StringBuilder f = new StringBuilder(), t = new StringBuilder(), cs = new StringBuilder();
		char chCase = AS_TYPED;
		placeholder = '_';
		for (int i = 0; i < mask.length(); i++) {
			char ch = mask.charAt(i);
			switch (ch) {
			case '<':
				chCase = LOWER;
				continue;
			case '>':
				chCase = UPPER;
				continue;
			case ';':
				if (i + 1 < mask.length()) placeholder = mask.charAt(++i);
				continue;
			case '\\':
				if (i + 1 < mask.length()) ch = mask.charAt(++i);
				f.append((char) 0);
				break;
			case '0': case '9': case '#': case '?': case '*': case 'C':
				f.append(ch);
				break;
			default:
				f.append((char) 0);
			}
			t.append(ch);
			cs.append(chCase);
		}
		filter = f.toString().toCharArray();
		template = t.toString().toCharArray();
		charCase = new byte[filter.length];
		for (int i = 0; i < filter.length; i++) {
			charCase[i] = (byte) cs.charAt(i);
			if (filter[i] != 0) template[i] = placeholder;
		}
	}

	/** JMaskedTextField.texttype, numbtype, datetype or timetype: limits what C positions take */
	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int type) {
		datatype = type;
	}

	/** Whether the unmasked text (stripMask, cut) contains the literals too */
	public boolean isIncludeLiterals() {
		return includeLiterals;
	}

	public void setIncludeLiterals(boolean include) {
		includeLiterals = include;
	}

	/** Whether empty positions are left out of the unmasked text (instead of giving blanks) */
	public boolean isSpaceIgnored() {
		return spaceIgnored;
	}

	public void setSpaceIgnored(boolean ignored) {
		spaceIgnored = ignored;
	}

	/** The last input position, -1 if the mask has none */
	public int lastFilterPosition() {
		for (int p = filter.length - 1; p >= 0; p--)
			if (filter[p] != 0) return p;
		return -1;
	}

	private int nextFilter(int p) {
		for (p = Math.max(p, 0); p < filter.length; p++)
			if (filter[p] != 0) return p;
		return -1;
	}

	private int prevFilter(int p) {
		for (p = Math.min(p, filter.length) - 1; p >= 0; p--)
			if (filter[p] != 0) return p;
		return -1;
	}

	private boolean isEmpty(char c) {
		return c == placeholder || c == ' ';
	}

	private boolean accepts(int p, char c) {
		switch (filter[p]) {
		case '0': case '9': return Character.isDigit(c);
		case '#': return Character.isDigit(c) || c == '+' || c == '-';
		case '?': return Character.isLetter(c);
		case '*': return Character.isLetterOrDigit(c);
		default:
			if (datatype == JMaskedTextField.numbtype) return Character.isDigit(c) || "+-.,".indexOf(c) >= 0;
			if (datatype == JMaskedTextField.datetype || datatype == JMaskedTextField.timetype) return Character.isDigit(c);
			return c >= ' ';
		}
	}

	private char convert(int p, char c) {
		return charCase[p] == UPPER ? Character.toUpperCase(c) : charCase[p] == LOWER ? Character.toLowerCase(c) : c;
	}

	private static boolean required(char f) {
		return f == '0' || f == '?' || f == '*';
	}

	/**
	 * The text t fitted to the mask: t may be the text shown (with literals) or just the
	 * data. Literals of t are taken over where the mask has them, characters an input
	 * position does not take are skipped, missing ones are left empty.
	 */
	public String getMatchedText(String t) {
		if (filter.length == 0 || t == null) return t;
		char[] out = new char[filter.length];
		int i = 0;
		for (int p = 0; p < filter.length; p++) {
			out[p] = template[p];
			if (filter[p] == 0) {
				if (i < t.length() && t.charAt(i) == template[p]) i++;
				continue;
			}
			while (i < t.length()) {
				char c = t.charAt(i++);
				if (isEmpty(c)) break;
				if (accepts(p, c)) {
					out[p] = convert(p, c);
					break;
				}
			}
		}
		return new String(out);
	}

	/** Puts the text for the data t into newData; returns the first input position */
	public int initDisplay(String t, StringBuffer newData) {
		if (filter.length == 0) {
			newData.append(t == null ? "" : t);
			return 0;
		}
		newData.append(getMatchedText(t == null ? "" : t));
		return Math.max(nextFilter(0), 0);
	}

	/**
	 * Puts the data of the text shown into newData: the input positions (blanks for
	 * empty ones, or nothing if spaces are ignored) and, if included, the literals.
	 * Returns true if every required position is filled.
	 */
	public boolean stripMask(String text, StringBuffer newData) {
		if (filter.length == 0) {
			newData.append(text);
			return true;
		}
		char[] shown = getMatchedText(text).toCharArray();
		boolean complete = true;
		for (int p = 0; p < shown.length; p++) {
			if (filter[p] == 0) {
				if (includeLiterals) newData.append(shown[p]);
			} else if (isEmpty(shown[p])) {
				if (required(filter[p])) complete = false;
				if (!spaceIgnored) newData.append(' ');
			} else {
				newData.append(shown[p]);
			}
		}
		return complete;
	}

	/** Empties the input positions from start to end (exclusive) */
	private void clear(char[] shown, int start, int end) {
		for (int p = Math.max(start, 0); p < Math.min(end, shown.length); p++)
			if (filter[p] != 0) shown[p] = placeholder;
	}

	/**
	 * Cuts the positions selStart to selEnd out of text: newData gets the text with
	 * those input positions emptied; returns the data cut (literals only if included).
	 */
	public String cut(String text, int selStart, int selEnd, StringBuffer newData) {
		if (filter.length == 0) {
			newData.append(text.substring(0, selStart)).append(text.substring(selEnd));
			return text.substring(selStart, selEnd);
		}
		char[] shown = getMatchedText(text).toCharArray();
		StringBuilder cut = new StringBuilder();
		for (int p = Math.max(selStart, 0); p < Math.min(selEnd, shown.length); p++) {
			if (filter[p] == 0) {
				if (includeLiterals) cut.append(shown[p]);
			} else if (!isEmpty(shown[p])) {
				cut.append(shown[p]);
			}
		}
		clear(shown, selStart, selEnd);
		newData.append(shown);
		return cut.toString();
	}

	/**
	 * Pastes data into text at pos (replacing the selection, if any): the characters fill
	 * the input positions one after the other; punctuation the positions do not take is
	 * skipped (literals of the pasted text), other characters that do not fit make the
	 * paste fail (-1). Characters beyond the last position are dropped. Returns the next
	 * input position after the pasted data, or the end of the pasted data.
	 */
	public int paste(String text, String data, int pos, StringBuffer newData, int selStart, int selEnd) {
		if (filter.length == 0) {
			newData.append(text.substring(0, selStart)).append(data).append(text.substring(selEnd));
			return selStart + data.length();
		}
		char[] shown = getMatchedText(text).toCharArray();
		if (selStart < selEnd) {
			clear(shown, selStart, selEnd);
			pos = selStart;
		}
		int p = nextFilter(pos), last = pos - 1;
		for (int i = 0; i < data.length() && p >= 0; i++) {
			char c = data.charAt(i);
			if (isEmpty(c)) {
				shown[p] = placeholder;
			} else if (accepts(p, c)) {
				shown[p] = convert(p, c);
			} else if (Character.isLetterOrDigit(c)) {
				return -1;
			} else {
				continue;
			}
			last = p;
			p = nextFilter(p + 1);
		}
		newData.append(shown);
		return p >= 0 ? p : last + 1;
	}

	/**
	 * The keys the engine handles instead of the text field: characters typed, and
	 * Backspace, Delete, Left, Right, Home and End without modifiers.
	 */
	public boolean isHandledKey(KeyEvent e) {
		if (filter.length == 0 || e.isControlDown() || e.isAltDown() || e.isMetaDown()) return false;
		if (e.getID() == KeyEvent.KEY_TYPED) {
			char c = e.getKeyChar();
			return c >= ' ' && c != KeyEvent.VK_DELETE && c != KeyEvent.CHAR_UNDEFINED;
		}
		switch (e.getKeyCode()) {
		case KeyEvent.VK_BACK_SPACE:
		case KeyEvent.VK_DELETE:
			return true;
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_HOME:
		case KeyEvent.VK_END:
			return !e.isShiftDown();	// Shift+arrows select, as usual
		default:
			return false;
		}
	}

	/**
	 * Applies the key e to text, where the caret is at pos and selStart..selEnd is
	 * selected (normally the one input position highlighted). newData gets the new
	 * text; the result is the input position to highlight, or -1, -2, -(p + 3) (see above).
	 */
	public int processKey(KeyEvent e, int pos, String text, StringBuffer newData, int selStart, int selEnd) {
		if (filter.length == 0) return -2;
		char[] shown = getMatchedText(text).toCharArray();
		int cur = Math.min(pos, selStart);
		boolean selection = selEnd - selStart > 1;	// more than the highlighted position
		int p;
		if (e.getID() == KeyEvent.KEY_TYPED) {
			if (selection) clear(shown, selStart, selEnd);
			p = nextFilter(cur);
			if (p < 0) return -1;
			char c = e.getKeyChar();
			if (c == ' ') shown[p] = placeholder;
			else if (accepts(p, c)) shown[p] = convert(p, c);
			else return -1;
			newData.append(shown);
			int next = nextFilter(p + 1);
			return next >= 0 ? next : -(p + 1) - 3;
		}
		switch (e.getKeyCode()) {
		case KeyEvent.VK_BACK_SPACE:
			if (selection) {
				clear(shown, selStart, selEnd);
				p = nextFilter(selStart);
			} else {
				p = prevFilter(cur);
				if (p < 0) return -1;
				shown[p] = placeholder;
			}
			break;
		case KeyEvent.VK_DELETE:
			if (selection) clear(shown, selStart, selEnd);
			p = nextFilter(cur);
			if (p < 0) return -1;
			if (!selection) shown[p] = placeholder;
			break;
		case KeyEvent.VK_LEFT:
			p = prevFilter(cur);
			if (p < 0) p = nextFilter(0);
			break;
		case KeyEvent.VK_RIGHT:
			p = nextFilter(cur + 1);
			if (p < 0) return -2;
			break;
		case KeyEvent.VK_HOME:
			p = nextFilter(0);
			break;
		case KeyEvent.VK_END:
			p = lastFilterPosition();
			break;
		default:
			return -2;
		}
		if (p < 0) return -2;
		newData.append(shown);
		return p;
	}
}
