package doc;

import comm.AppxTrustManager;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import sun.misc.BASE64Encoder;

import view.CharView;

/**
 * The class Globals has some useful global variables, methods to load and save
 * options in the INI file, and methods to access the values of any option.
 */

public class Globals {

	/** The command-line args */
	private static String[] args = null;

	private static String launchName = null;

	/** A list of the screen devices on the current system */
	private static GraphicsDevice[] gDevs = null;

	/** The table with option names and values */
	private static Object[][] options;

	/** The Insets to use for all edit fields */
	private static Insets defaultEditInsets = null; // set on first use

	/** The options INI file */
	private INIFile ini; // the options INI file

	/** A flag to show if the INI file has been loaded or not */
	private boolean iniFileLoaded = false;

	/** The server constants */
	private Hashtable<String, String> serverConstants = null;

	/** The graphics configuration use to display on the current screen device */
	private static GraphicsConfiguration currentGC = null;

	private static int currentDisplayNumber;

	/** The character encodings, by type */
	private static String[] encodings = null;

	/** The auth certificate */
	private static X509Certificate currentCertificate = null;
	private static AppxTrustManager.TrustLevel trustlevel = null;

	/** 
	 * @return the serverConstants
	 */
	public Hashtable<String, String> getServerConstants() {
		return serverConstants;
	}

	/**
	 * Read all options from the INI file.
	 */
	private final void loadFromIniFile(String profileName) {
		// load the INI file
		ini = new INIFile();
		iniFileLoaded = ini.setIniFileName(getIniFile());

		if (profileName == null) {
			profileName = ini.getIniString("Default:", "profileName", "Default");
		}
		String profile = profileName + ":";

		// get the value for each of the options from the INI
		int optionCount = options.length;
		for (int i = 0; i < optionCount; i++) {
			String section = profile + getOptionSection(i);
			String keyword = getOptionTag(i);
			String datavalue = ini.getIniString(section, keyword, getOptionValueString(keyword, false, false));

			// assign the new value for this option
			setOptionValue(keyword, datavalue);
		}
	}

	/**
	 * Write all current options out to the INI file. Options are only touched
	 * if they have been forcibly set, or if the INI file was not loaded; values
	 * that are not forcibly set, equal to the default or empty are written as
	 * null. When the end of this method is reached, the INI file is saved.
	 */
	private final void saveToIniFile(String profileName, boolean forceUpdate) {
		// convert the option value for each of the main options and put the
		// values in the INI
		String profile;
		if (profileName == null) {
			profile = "Default:";
		} else {
			profile = profileName + ":";
		}
		int optionCount = options.length;
		for (int i = 0; i < optionCount; i++) {
			boolean shouldSave = getOptionForceSave(i) || !iniFileLoaded;
			if (shouldSave) {
				String section = profile + getOptionSection(i);
				String keyword = getOptionTag(i);

				// skip menus etc
				if (keyword.charAt(0) == '[' || keyword.equals("lastPassword")) {
					continue;
				}

				String datavalue = null;

				if (getOptionForceSave(i)) {
					datavalue = getRawOptionValueString(keyword, false);
					// don't write if default value
					if (datavalue != null && datavalue.equals(getOptionDefaultValueString(keyword))) {
						datavalue = null;
					}

					// don't write if zero length
					if (datavalue != null && datavalue.length() == 0) {
						datavalue = null;
					}

				}
				// set the new value for this option
				ini.setIniString(section, keyword, datavalue);
			}
		}

		// update and write the file back to disk
		ini.save();
	}

	public void setServerConstants(Hashtable<String, String> serverConstants) {
		this.serverConstants = serverConstants;

		if (serverConstants == null) {
			return;
		}

		if (serverConstants.containsKey("ENCODING_RAW")) {
			setOptionValue("rawEncoding", serverConstants.get("ENCODING_RAW"));
		}
		if (serverConstants.containsKey("ENCODING_NATIONAL")) {
			setOptionValue("nationalEncoding", serverConstants.get("ENCODING_NATIONAL"));
		}
		if (serverConstants.containsKey("ENCODING_UCODE32")) {
			setOptionValue("ucode32Encoding", serverConstants.get("ENCODING_UCODE32"));
		}
		if (serverConstants.containsKey("ENCODING_NETWORK")) {
			setOptionValue("networkEncoding", serverConstants.get("ENCODING_NETWORK"));
		}

		loadEncodings();
	}

	/**
	 * Given a string of quoted strings, break them up into as string array.
	 * 
	 * @param sourceString
	 *            The string passed in
	 * @return A String array with all arguments found
	 */
	public static final String[] parseQuotedStrings(String sourceString) {
		String workString;
		String[] result;
		int count;
		String workToken;

		// get the count of strings
		count = countQuotedStrings(sourceString);
		if (count == 0) {
			return null;
		}

		// for each token found in the string, add it to the array
		workString = sourceString.trim();

		result = new String[count];
		count = 0;
		workToken = parseFirstQuotedString(workString);
		while (workToken != null) {
			result[count] = workToken;
			// get the rest of the string
			workString = workString.substring(workToken.length()).trim();

			count++;
			workToken = parseFirstQuotedString(workString);
		}
		return result;

	}

	/**
	 * Given a string of quoted strings, break them up into as string array.
	 * 
	 * @param sourceString
	 *            The string passed in
	 * @return A String array with all arguments found
	 */
	public static final String[] parseQuotedStringsRemovingQuotes(String sourceString) {
		String workString;
		String[] result;
		int count;
		String workToken;

		// get the count of strings
		count = countQuotedStrings(sourceString);
		if (count == 0) {
			return null;
		}

		// for each token found in the string, add it to the array
		workString = sourceString.trim();

		result = new String[count];
		count = 0;
		workToken = parseFirstQuotedString(workString);
		while (workToken != null) {
			result[count] = stripQuotesFromString(workToken);
			// get the rest of the string
			workString = workString.substring(workToken.length()).trim();

			count++;
			workToken = parseFirstQuotedString(workString);
		}
		return result;

	}

	public static final int countQuotedStrings(String sourceString) {
		String workString;
		String workToken;
		int count = 0;

		// count until a token is not found
		if (sourceString == null) {
			return 0;
		}
		workString = sourceString.trim();
		if (workString.length() < 1) {
			return 0;
		}

		workToken = parseFirstQuotedString(workString);
		while (workToken != null) {
			count++;
			// get the rest of the string
			workString = workString.substring(workToken.length()).trim();
			workToken = parseFirstQuotedString(workString);
		}

		return count;
	}

	/**
	 * Parse a string and return the portion of the string up to the first
	 * whitespace that is not inside quotes
	 */
	public static final String parseFirstQuotedString(String sourceString) {
		String workString;
		int length;
		int idx;
		char quote;

		if (sourceString == null || sourceString.trim().length() < 1) {
			return null;
		}

		workString = sourceString.trim();
		length = workString.length();
		idx = 0;
		quote = 0;
		while (idx < length && (!Character.isWhitespace(workString.charAt(idx)) || quote != 0)) {
			char currChar;

			currChar = workString.charAt(idx);
			if (currChar == '\'' || currChar == '"') {
				if (quote == 0) {
					quote = currChar;
				} else if (currChar == quote) {
					quote = 0;
				}
			}

			idx++;
		}

		return workString.substring(0, idx);

	}

	/**
	 * Remove a single or double quote from the beginning and end of the string.
	 * 
	 * @param sourceString
	 *            The string passed in
	 * @return A String with the first and last characters that are quotes
	 *         removed
	 */
	public static final String stripQuotesFromString(String sourceString) {
		// quotes must be the first and last char. And if we don't have
		// both, then don't remove them
		if (sourceString == null) {
			return null;
		} else if (sourceString.length() >= 2 && (sourceString.startsWith("'") && sourceString.endsWith("'")
				|| sourceString.startsWith("\"") && sourceString.endsWith("\""))) {
			return sourceString.substring(1, sourceString.length() - 1);
		} else {
			return sourceString;
		}
	}

	/**
	 * Remove single and double quotes from the beginning and end of the string,
	 * 
	 * @param sourceString
	 *            The string passed in
	 * @return A String with all leading, trailing quotes as well as any inner
	 *         quotes removed
	 */
	public static final String stripAllQuotesFromString(String sourceString) {
		String resultString;
		String part1;
		String part2;

		resultString = stripQuotesFromString(sourceString);
		if (resultString == null) {
			return null;
		}

		int position = resultString.indexOf("\"");
		while (position >= 0) {
			part1 = resultString.substring(0, position);
			part2 = resultString.substring(position + 1);
			resultString = part1 + part2;
			position = resultString.indexOf("\"");
		}

		position = resultString.indexOf("'");
		while (position >= 0) {
			part1 = resultString.substring(0, position);
			part2 = resultString.substring(position + 1);
			resultString = part1 + part2;
			position = resultString.indexOf("'");
		}

		return resultString;
	}

	/**
	 * Create one Insets object for use by most edit fields. In theory, any Edit
	 * field can have a unique Insets, but that is not used by this program. The
	 * Insets value is retrieved from the four Insets options.
	 * 
	 * @return The Insets to use for all new Edit objects
	 */
	public static final Insets getDefaultEditInsets() {
		if (defaultEditInsets == null) {
			defaultEditInsets = new Insets(getOptionValueInteger("editInsetTop"), getOptionValueInteger("editInsetLeft"),
					getOptionValueInteger("editInsetBottom"), getOptionValueInteger("editInsetRight"));
		}
		return defaultEditInsets;
	}

	/**
	 * Return the names of the system fonts.
	 */
	public static String[] getFontList() {
		return getSystemFontNames();
	}

	public static GraphicsConfiguration getGraphicsConfiguration() {
		if (currentGC == null) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] gDevs = ge.getScreenDevices();
			currentDisplayNumber = getOptionValueInteger("displayNumber");
			if (currentDisplayNumber < 1 || currentDisplayNumber > gDevs.length) {
				System.err.println("Display number " + currentDisplayNumber + " out of range, setting to display 1");
				currentDisplayNumber = 1;
				setOptionValue("displayNumber", 1);
			}
			currentGC = gDevs[currentDisplayNumber - 1].getDefaultConfiguration();
		}

		return currentGC;
	}

	/**
	 * Return the command-line args
	 */
	public static String[] getArgs() {
		return args;
	}

	/**
	 * Set the command-line args.
	 */
	public static void setArgs(String argslist[]) {
		// set the value from the input
		args = (String[]) argslist.clone();

		// if prop value contains blanks, make sure it's quoted with double
		// quotes
		if (args == null || args.length <= 0 || args[0] == null) {
			return;
		}

		for (int idx = 0; idx < args.length; idx++) {
			String arg = args[idx];
			if (arg.indexOf(' ') > 0) {
				if (arg.indexOf('=') > 0) {
					int eq = arg.indexOf('=');
					String newArg = arg.substring(0, eq + 1) + "\"" + arg.substring(eq + 1) + "\"";
					args[idx] = newArg;
				}
			}
		}

	}

	/**
	 * @return the launchName
	 */
	public static String getLaunchName() {
		return launchName;
	}

	/**
	 * @param launchNameStr
	 *            the launchName to set
	 */
	public static void setLaunchName(String launchNameStr) {
		launchName = launchNameStr;
	}

	/**
	 * Launch a new instance of this program using all current command line
	 * args.
	 */
	public static void newInstance() {
		newInstance(null);
	}

	/**
	 * Launch a new instance of this program using all current command line args
	 * (unless new ones are given).
	 */
	public static void newInstance(String newArgs) {
		System.err.println("newInstance() launchName=[" + launchName + "], args=[" + dumpArgs(args) + "], newArgs=["
				+ newArgs + "]");
		// build a command to run that contains the program name and all the
		// current command-line parms from Globals
		String argString = (newArgs == null) ? dumpArgs(Globals.getArgs()) : newArgs;
		String argStringUC = argString.toUpperCase();

		if (getOptionValueString("lastTab").equalsIgnoreCase("remote")) {
			String runString = launchName + " " + argString;
			if (argStringUC.indexOf("-connectMode".toUpperCase()) < 0) {
				runString += " -connectMode=" + "remote";
			}
			if (argStringUC.indexOf("-remoteUser".toUpperCase()) < 0) {
				runString += " -remoteUser=" + getOptionValueString("lastUser");
			}
			if (argStringUC.indexOf("-remotePort".toUpperCase()) < 0) {
				runString += " -remotePort=" + getOptionValueString("lastPort");
			}
			if (argStringUC.indexOf("-remoteHost".toUpperCase()) < 0) {
				runString += " -remoteHost=" + getOptionValueString("lastHost");
			}
			if (argStringUC.indexOf("-remotePassword".toUpperCase()) < 0) {
				runString += " -remotePassword=" + "++" + new BASE64Encoder().encode(getOptionValueString("lastPassword").getBytes()) + "++";
			}

			LocalPrint.startWindowsDocument(runString);
		} else {
			String runString = null;
			if (launchName.endsWith("\"")) {
				runString = launchName + argString;
			} else {
				runString = "\"" + launchName + "\"" + argString;
			}

			if (argStringUC.indexOf("-connectMode".toUpperCase()) < 0) {
				runString += " -connectMode=" + "local";
			}
			if (argStringUC.indexOf("-enginePath".toUpperCase()) < 0) {
				runString += " -enginePath=" + getOptionValueString("lastPath");
			}
			LocalPrint.startWindowsDocument(runString);
		}
	}

	private static String dumpArgs(String[] argsIn) {
		String result = "";
		for (String arg : argsIn) {
			result += " " + arg;
		}
		return result;
	}

	public static void setProp(String pair) {
		int delim = pair.indexOf('=');
		if (delim > 0) {
			String tag = pair.substring(0, delim);
			String value = pair.substring(delim + 1);
			setOptionValue(tag, value);
		}
	}

	public static String getEncodingFor(int type) {
		if (encodings == null) {
			return getOptionValueString("characterEncoding");
		}
		return encodings[type];
	}

	public static void loadEncodings() {
		encodings = new String[5];
		encodings[0] = getOptionValueString("characterEncoding");
		encodings[1] = getOptionValueString("rawEncoding");
		encodings[2] = getOptionValueString("nationalEncoding");
		encodings[3] = getOptionValueString("ucode32Encoding");
		encodings[4] = getOptionValueString("networkEncoding");

		if (encodings[1] == null) {
			encodings[1] = encodings[0];
		}
		if (encodings[2] == null) {
			encodings[2] = encodings[0];
		}
		if (encodings[3] == null) {
			encodings[3] = encodings[0];
		}
		if (encodings[4] == null) {
			encodings[4] = encodings[0];
		}
	}

	/**
	 * Is the string passed in okay for the current character encoding? For
	 * example, If the file is encoded with UTF-8, but the string chars are
	 * being input with a Mac/Roman keyboard, some of the chars may not be
	 * available in the Mac/Roman character table, and will display as funny
	 * characters.
	 */
	public static boolean validateEncodedString(String value, int enc) {
		String encoding = getEncodingFor(enc);
		try {
			byte[] testBytes = value.getBytes(encoding);
			String testString = new String(testBytes, encoding);
			if (testString.equals(value)) {
				return true;
			}

			CharView.view.setStatusText("'" + value + "' is not valid for '" + encoding + "' encoding.", Color.white,
					Color.red);
			return false;
		} catch (Exception ex) {
			CharView.view.setStatusText("Exception='" + ex.getMessage());
			return false;
		}
	}

	/**
	 * @return the trustlevel
	 */
	public static AppxTrustManager.TrustLevel getTrustLevel() {
		return trustlevel;
	}

	/**
	 * @param trustlevel
	 *            the trustlevel to set
	 */
	public static void setTrustLevel(AppxTrustManager.TrustLevel trustlevel) {
		if (Globals.trustlevel == null) {
			Globals.trustlevel = trustlevel;
		}
	}

	/**
	 * @return the currentCertificate
	 */
	public static X509Certificate getCurrentCertificate() {
		return currentCertificate;
	}

	/**
	 * @param cert
	 *            the currentCertificate to set
	 */
	public static void setCurrentCertificate(X509Certificate cert) {
		if (currentCertificate == null) {
			currentCertificate = cert;
		}
	}

}
