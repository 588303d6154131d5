package debug;

import doc.CompileDate;
import doc.Globals;

import java.awt.Toolkit;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import view.CharView;

/**
 * Debug helpers for the client: console logging filtered by type mask and
 * severity, optional notification dialogs, byte counters for traffic sent and
 * received, and capture of the session log to a file.
 */

public abstract class AppxDebug {

	/**
	 * Embedded CVS string for 'ident' command support.
	 */
	public static final String what_str =
		"@(#)Appx "
			+ "$Header: /src/cvs/joe/debug/AppxDebug.java,v 1.3.2.29 2013/08/17 16:36:45 devuser Exp $";

	/** Debug types, combined as a bit mask */

	public static final int TYPE_NONE = 0x00;

	public static final int TYPE_T_CLASS_CREATION = 0x01;

	public static final int TYPE_SERVER_REQUEST = 0x02;

	public static final int TYPE_FIRE_OBJECT_EVENT = 0x04;

	public static final int TYPE_TOKEN_SCAN_LIST = 0x08;

	public static final int TYPE_GET_FILE_LIST = 0x10;

	public static final int TYPE_GET_FIELD_LIST = 0x20;

	public static final int TYPE_BITS_SEND = 0x40;

	public static final int TYPE_BITS_RECV = 0x80;

	public static final int TYPE_KEYBOARD_EVENTS = 0x100;

	public static final int TYPE_TOPBOX_TITLE = 0x200;

	public static final int TYPE_CONSOLE_LOGGING = 0x400;

	public static final int TYPE_KEYBOARD_EVENTS_STACK = 0x800;

	public static final int TYPE_RAW_WIDGET_DATA = 0x1000;

	public static final int TYPE_RAW_EVENT_DATA = 0x2000;

	public static final int TYPE_FILE_TRANSFER = 0x4000;

	/** Severity levels */

	public static final int SEVERITY_ALL = 0;

	public static final int SEVERITY_FYI = 1;

	public static final int SEVERITY_LOW = 2;

	public static final int SEVERITY_MEDIUM = 3;

	public static final int SEVERITY_HIGH = 4;

	public static final int SEVERITY_CRITICAL = 5;

	public static final int SEVERITY_NONE = 6; // Nothing displayed, ever

	public static final int DEFAULT_NOTIFY_LEVEL = SEVERITY_NONE;

	public static final int DEFAULT_LOG_LEVEL = SEVERITY_ALL;

	/** Textual descriptions of severity levels */
	public static final String sevTxt[] =
		{
			"ALL", "FYI", "LOW", "MEDIUM", "HIGH", "CRITIAL", "NONE" };

	// Severity levels are linked to JOptionPane types when using modal dialogs
	static final int[] severityType =
		{
			JOptionPane.PLAIN_MESSAGE, JOptionPane.INFORMATION_MESSAGE,
			JOptionPane.WARNING_MESSAGE, JOptionPane.WARNING_MESSAGE,
			JOptionPane.ERROR_MESSAGE, JOptionPane.ERROR_MESSAGE,
			JOptionPane.ERROR_MESSAGE };

	/** Global options */

	public static final boolean hexdumpBytes = false; // On / Off

	public static final boolean debugBytes = false; // On / Off

	public static final boolean debugEnabled = false; // On / Off

	private static boolean loggingEnabled = false;

	/**
	 * By default only the TYPE_CONSOLE_LOGGING bit is set. Calls with type 0 also pass.
	 */
	public static int debugMask = TYPE_CONSOLE_LOGGING;

	public static int bytesRead = 0;

	public static int bytesWritten = 0;

	public static int subbytesRead = 0;

	public static int subbytesWritten = 0;

	public static int subbytesCount = 0;

	public static boolean debugCaptureSystem = true;

	public static boolean debugCountBytes = false;

	public static int totalBytesRead = 0;

	public static int totalBytesWritten = 0;

	/** Temp Storage */

	private static boolean reading = false;

	private static boolean writing = false;

	private static int totalBytes = 0;

	private static int bytePtr = 0;

	private static int offset = 0;

	/**
	 * One slot per byte on a 16-byte dump line.
	 */
	private static byte bytes[] = new byte[16]; // Buffer used to hold bytes read
												// on a per line basis.

	/**
	 * Reset sub-totals of bytes read and written; the sub object count
	 * restarts at one.
	 */
	public static final void resetSubByteFields() {

		subbytesRead = 0;
		subbytesWritten = 0;
		// The count restarts at one, not zero.
		subbytesCount = 1;
	}

	/**
	 * Log out current running total of bytes counted, then reset. If cnt is
	 * not negative, it is used as the object count in the output.
	 * 
	 * After printing, the byte sub-totals are reset to zero and the object
	 * count to one.
	 * 
	 * @param cnt
	 *            - number of sub fields in parent object.
	 * @param msg
	 *            - name to use in log for this sub field or object.
	 */
	public static final void flushSubByteFields(int cnt, String msg) {

		// A negative cnt keeps the current object count.
		if (cnt >= 0)
			subbytesCount = cnt;
		// Flush first so bytes still in the partial line reach the sub-totals before they are
		// printed.
		flushBytes();
		System.err.println("Byte Totals for '" + msg + "' Read=" + subbytesRead
			+ ", Bytes Written=" + subbytesWritten + ", Object Count="
			+ subbytesCount);
		System.err.println("");

		subbytesRead = 0;
		subbytesWritten = 0;
		subbytesCount = 1;
	}

	/**
	 * Flush out last buffer of bytes worth of data and update the read or
	 * written sub-total.
	 */
	private static void flushBytes() {

		// A partial line of fewer than 16 bytes is ended here.
		if (bytePtr > 0)
			printLine();
		// totalBytes holds the bytes printed since the last flush and goes to the sub-total for
		// the current direction. reading is checked first.
		if (reading)
			subbytesRead += totalBytes;
		else if (writing)
			subbytesWritten += totalBytes;

		// The next run starts its count and offset from zero.
		totalBytes = 0;
		offset = 0;
	}

	/**
	 * Pass a message to the log and specify the severity level.
	 * 
	 * @param text
	 *            - to be displayed on console and/or to user using modal
	 *            dialog.
	 * @param severity
	 *            - at which messages should be displayed.
	 */
	public static void log(String text, int severity) {
		// Type 0 always passes the mask check in log(type, text, severity).
		log(0, text, severity);
	}

	/**
	 * Send a log message with the given text.
	 * 
	 * @param text
	 *            - message to post, severity set to TYPE_NONE, SEVERITY_ALL.
	 */
	public static void log(String text) {
		// Type 0 and severity 0 (SEVERITY_ALL), so this prints only when debugLogLevel is 0.
		log(0, text, 0);
	}

	// Handed over to the dialog runnable
	static int tmpSeverity;
	static String tmpText;

	/**
	 * Main logger method. If calling just to display a msg to the log, pass
	 * zero (0) as the type.
	 * 
	 * @param type
	 *            - one or more logging classes assembled with ORing of bits.
	 * @param text
	 *            - text to display in log.
	 * @param severity
	 *            - Severity levels - ALL, FYI, LOW, MEDIUM, HIGH and CRITICAL.
	 */
	public static void log(int type, String text, int severity) {

		// A pending partial hex line is printed and its count added to a sub-total, so the text
		// never lands mid-line. Clearing both flags makes the next byte call start a new run.
		if (reading || writing)
			flushBytes(); // Flush of bytes if any
		reading = false;
		writing = false;

		// Every bit in type must also be set in debugMask, so type 0 always passes. Example: with
		// the default mask 0x400, type 0x400 passes but 0x402 does not. Both the log and dialog
		// checks below print only when severity is at or above the configured level.
		if ((type & debugMask) == type) {
			// Second filtering if debug type is enabled
			// To see all messages, set SEVERITY_ALL.
			if (Globals.getOptionValueInteger("debugLogLevel") <= severity)
				println(Thread.currentThread() + ": " + sevTxt[severity]
					+ " - " + text);

			// severity indexes sevTxt and severityType, so it must be 0 to 6.
			if (Globals.getOptionValueInteger("debugNotifyLevel") <= severity)
				try {
					// The runnable reads these fields when it runs later on the event dispatch
					// thread, not at the time of this call.
					tmpSeverity = severity;
					tmpText = text;

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {

							int severity = tmpSeverity;
							String text = tmpText;

							JOptionPane.showMessageDialog(CharView.view_2, text,
								"Debug - " + sevTxt[severity],
								severityType[severity]);
						}
					});

				} catch (Exception e) {
				}
		}
	}

	/**
	 * Send a log message with the given text and type. Same as
	 * log(type, text, SEVERITY_ALL).
	 * 
	 * @param type
	 *            - one or more logging classes assembled with ORing of bits.
	 * @param text
	 *            - text to display in log.
	 */
	public static void log(int type, String text) {
		// Severity 0 is SEVERITY_ALL.
		log(type, text, 0);
	}

	/**
	 * Log a single raw byte. A header line is printed when a run of logged
	 * bytes starts.
	 */
	public static void logByte(byte b) {
		// This counts as the outgoing direction for flushing, but the bytesWritten counters are
		// not updated.
		if (reading) {
			flushBytes();
			reading = false;
		}
		if (!writing) {
			// The header is printed only when a new run starts.
			println("***** Logging Bytes >>>>>");
			writing = true;
		}
		printByte(b);
	}

	/**
	 * Log a whole array of bytes.
	 * 
	 * @param b
	 *            - pointer to byte array.
	 */
	public static void logBytes(byte b[]) {
		logBytes(b, b.length);
	}

	/**
	 * Log the first len bytes of an array. Use it when the byte buffer is
	 * larger than the number of bytes in transmission.
	 * 
	 * @param b
	 *            - pointer to byte array.
	 * @param len
	 *            - number of bytes in data buffer.
	 */
	public static void logBytes(byte b[], int len) {

		for (int i = 0; i < len; i++)
			logByte(b[i]);
	}

	/**
	 * Log an incoming byte and add it to the read counters.
	 * 
	 * @param b
	 *            - byte to show.
	 */
	public static void logInByte(byte b) {
		// Switching from outgoing to incoming flushes first, so each run's total goes to the right
		// sub-total.
		if (writing) {
			flushBytes();
			writing = false;
		}
		if (!reading) {
			reading = true;
		}
		printByte(b);
		// The counters are updated outside printByte, so they grow even when the hex output is
		// off.
		bytesRead++;
		totalBytesRead++;
	}

	/**
	 * Log incoming bytes from a whole array of bytes.
	 * 
	 * @param b
	 *            - array of bytes to show, assume all.
	 */
	public static void logInBytes(byte b[]) {
		logInBytes(b, b.length);
	}

	/**
	 * Log incoming bytes from the first len bytes of an array.
	 * 
	 * @param b
	 *            - array of bytes to show.
	 * @param len
	 *            - number of bytes in data buffer.
	 */
	public static void logInBytes(byte b[], int len) {

		for (int i = 0; i < len; i++)
			logInByte(b[i]);
	}

	/**
	 * Log incoming bytes from an int value. Breaks into 4 bytes for output.
	 * 
	 * @param b
	 *            - int value received as 4 bytes.
	 */
	public static void logInInt(int b) {
		if (writing) {
			flushBytes();
			writing = false;
		}
		if (!reading)
			reading = true;
		printInt(b);
		// An int is counted as 4 bytes, matching the 4 bytes printInt prints.
		bytesRead += 4;
		totalBytesRead += 4;
	}

	/**
	 * Log an outgoing byte and add it to the written counters. Received bytes
	 * are flushed first if needed.
	 * 
	 * @param b
	 *            - byte to show.
	 */
	public static void logOutByte(byte b) {

		if (reading) {
			flushBytes();
			reading = false;
		}
		if (!writing)
			writing = true;
		printByte(b);
		bytesWritten++;
		totalBytesWritten++;
	}

	/**
	 * Log outgoing bytes from a whole array of bytes.
	 * 
	 * @param b
	 *            - array of bytes to show, assume all.
	 */
	public static void logOutBytes(byte b[]) {
		logOutBytes(b, b.length);
	}

	/**
	 * Log outgoing bytes from the first len bytes of an array.
	 * 
	 * @param b
	 *            - array of bytes to show.
	 * @param len
	 *            - number of bytes in data buffer.
	 * 
	 */
	public static void logOutBytes(byte b[], int len) {

		for (int i = 0; i < len; i++)
			logOutByte(b[i]);
	}

	/**
	 * Log outgoing bytes from an int value. Breaks into 4 bytes for output.
	 * 
	 * @param b
	 *            - value to send out 4 byte output.
	 */
	public static void logOutInt(int b) {
		// Switching from incoming to outgoing flushes first, so the read run is totalled under
		// subbytesRead.
		if (reading) {
			flushBytes();
			reading = false;
		}
		if (!writing)
			writing = true;

		printInt(b);
		bytesWritten += 4;
		totalBytesWritten += 4;
	}

	/**
	 * Internal utility function for printing a string. Keep in one place so
	 * wrappers such as synchronizing methods or threads can be implemented in a
	 * single place.
	 * 
	 * @param str
	 *            - string to print.
	 */
	private static void print(String str) {
		System.err.print(str);
	}

	/**
	 * Print out a single byte in Hex format.
	 * 
	 * 
	 */
	private static void printByte(byte b) {
		if (debugBytes) {

			int lo, hi;

			lo = b % 16;
			hi = b >> 4; // /16;
			hi = hi % 16; // Strip sign bits off

			// The raw byte is kept for the ASCII column printed by printLine.
			bytes[bytePtr++] = b; // Put in array of bytes to print out

			// 10 + 55 = 65 is 'A' and 15 + 55 = 70 is 'F'.
			if (lo > 9)
				print("" + (char)(lo + 55)); // "A"-"F"
			else
				print("" + lo);

			if (hi > 9)
				print("" + (char)(hi + 55)); // "A"-"F"
			else
				print("" + hi);

			totalBytes++;

			// A line ends at 16 bytes. printLine resets bytePtr, so bytes never goes past its 16
			// slots.
			if (bytePtr == 16)
				printLine();
		}
	}

	/**
	 * Print out an int value - decompose to 4 single bytes and pass to print
	 * method for those values.
	 * 
	 * 
	 */
	private static void printInt(int b) {

		// The most significant byte comes first. Each cast keeps the low 8 bits, so 0x01020304
		// prints as 01, 02, 03, 04.
		printByte((byte)(b >> 24));
		printByte((byte)(b >> 16));
		printByte((byte)(b >> 8));
		printByte((byte)(b));
	}

	/**
	 * End the current line of bytes, dumping the byte array as ASCII when
	 * hex dumping is enabled.
	 */
	private static void printLine() {

		if (hexdumpBytes) {

			int i = 0;

			// Only a full 16-byte line gets the ASCII column. A partial line ended by flushBytes
			// has none.
			if (bytePtr == 16) {
				print("    ");

				for (i = 0; i < 16; i++) {
					// byte is signed, so values 0x80 and up are negative and print as '.'. Space
					// (32) and control codes also print as '.'.
					if (bytes[i] > 32 && bytes[i] < 128)
						print("" + (char)bytes[i]);
					else
						print(".");
				}
			}
		}

		bytePtr = 0;
		// offset advances by one line each time and is reset to zero by flushBytes.
		offset += 16;
	}

	/**
	 * Print a line. We use System.err because we can reset a single value to
	 * redirect the output to a local log file on the console.
	 * 
	 * @param str
	 *            - String to print.
	 */
	private static void println(String str) {
		System.err.println(str);
	}

	/**
	 * Dump the current stack trace if the given type is enabled in the debug
	 * mask.
	 * 
	 * @param type
	 *            - one or more logging classes assembled with ORing of bits.
	 */
	public static void stack(int type) {

		// Same flush as in log(), so the stack dump does not interrupt a hex line.
		if (reading || writing)
			flushBytes(); // Flush of bytes if any
		reading = false;
		writing = false;

		if ((type & debugMask) == type)
			Thread.dumpStack();
	}

	/**
	 * Start logging to the file if that feature is enabled, otherwise nothing
	 * happens. The log shows:
	 * <ul>
	 * <li>Version information.
	 * <li>Date of compile for this module.
	 * <li>Start time.
	 * <li>Java Properties dump.
	 * <li>Workstation details.
	 * </ul>
	 * 
	 */
	public static void startSystemLog() {

		// Nothing is written unless session logging was enabled through setLoggingEnabled.
		if (isLoggingEnabled()) {
			if (debugCaptureSystem)
				try {
					// If the capture fails, the exception is printed and the header below still
					// goes to System.err.
					SaveOutput.start(Globals.getClientUserHome() + "/appxlog.txt");
				} catch (Exception e) {
					System.err.println("exception=" + e);
				}

			System.err
				.println("================================================================================");
			System.err.println("Java Client Session Log");
			System.err
				.println("--------------------------------------------------------------------------------");
			System.err.println(" Client Version  = 5.3.0a");
			System.err.println(" Client Compiled = "
				+ CompileDate.getCompileDate());
			System.err.println("Session Started  = " + new Date());
			System.err
				.println("================================================================================");

			System.err
				.println("================================================================================");
			System.err.println("Dump of Client Environment Properties");
			System.err
				.println("================================================================================");

			Properties prop = System.getProperties();
			// Walking the Hashtable gives the raw entries. The casts require every key and value
			// to be a String, otherwise they throw ClassCastException.
			Hashtable table = prop;
			String keyStr;
			String valStr;
			String filler =
				"                                                                                ";

			for (Enumeration e = table.keys(); e.hasMoreElements();) {
				keyStr = (String)e.nextElement();
				valStr = (String)table.get(keyStr);

				// Keys shorter than 35 characters are padded so the '=' signs line up. Example:
				// "os.name" (7 chars) gets 28 spaces. Longer keys are printed as they are.
				if (keyStr.length() < 35)
					keyStr =
						keyStr + filler.substring(0, 35 - keyStr.length());
				System.err.println(keyStr + " = " + valStr);
			}

			System.err
				.println("================================================================================");
			System.err.println("Client Workstation Specifications");
			System.err
				.println("================================================================================");

			Toolkit toolkit = Toolkit.getDefaultToolkit();

			System.err.println("Screen Geometry   = "
				+ Globals.getGraphicsConfiguration().getBounds());
			System.err.println("Screen Resolution = "
				+ toolkit.getScreenResolution());
			System.err.println("Cursor Size       = "
				+ toolkit.getBestCursorSize(50, 50));
			System.err.println("Cursor Colors     = "
				+ toolkit.getMaximumCursorColors());
		}
	}

	/**
	 * Stop logging to the file if enabled.
	 * 
	 */
	public static void stopSystemLog() {

		// Only debugCaptureSystem is checked here, so SaveOutput.stop is called even if
		// startSystemLog did nothing.
		if (debugCaptureSystem)
			SaveOutput.stop();
	}

	/**
	 * Trap for logging; passes the message down to log().
	 */
	public static void trap(String s) {
		// Same as log(s): type 0, severity SEVERITY_ALL.
		log(s);
	}

	/**
	 * Whether session logging is enabled.
	 */
	public static final boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	/**
	 * Enable or disable session logging.
	 */
	public static final void setLoggingEnabled(boolean le) {
		loggingEnabled = le;
	}
}
