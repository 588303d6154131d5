/*
 * Holds the client's options as a static table with one row per option, each row keeping its
 * section, tag, flags, type, choice list, current value, default and description. Callers find a
 * row by tag through a tag-to-index hash and read or write it through typed getters and setters
 * that convert between the stored type and the one asked for. String reads can expand $(name)
 * references against other options and system properties, and they cache the result per row; every
 * setter clears that row's cache slot. A current Globals instance owns the INI file: setIniFile
 * resets the lookups and loads each row from a profile's sections, and save writes back the rows
 * flagged for saving. The class also keeps session state such as server encodings, the certificate
 * and the trust level, and adds helpers for quoted strings, relaunching and screen selection.
 */
package doc;

import comm.AppxTrustManager;
import debug.AppxDebug;
import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

import view.CharView;

/**   The <B><i>Globals</i></B> class stores the system-wide option values.
The values are loaded from and saved to an ini file, and they can only be
obtained or changed by calling the static methods of the Globals class.
*/
/**
 * The class Globals has some useful global variables, methods to load and save
 * options in the INI file, and methods to access the values of any option.
 */
public class Globals {

	/**
	 * The three connectMode choices. newInstance adds -connectMode=remote or -connectMode=local to
	 * the new command line when the arguments do not already name a mode.
	 */
	public static final String CONNECT_MODE_BOTH = "both";
	public static final String CONNECT_MODE_LOCAL= "local";
	public static final String CONNECT_MODE_REMOTE= "remote";

	/**
	 * Default pattern for now(). The SS field prints the whole millisecond count, so 123 ms gives
	 * three digits and 17 characters in all; now() keeps the first 16, so the value ends in 12.
	 */
	public static final String DATE_FORMAT_APPX_RAW = "yyyyMMddHHmmssSS";

	public static final String SCALING_QUALITY_HIGH = "high";
	public static final String SCALING_QUALITY_LOW = "low";

	/**
	 * Indices into the array that loadEncodings builds, and the type argument of getEncodingFor;
	 * slot ENCODING_NONE holds characterEncoding, and each other slot falls back to it when the
	 * server sent no value.
	 */
	public static final int ENCODING_NONE = 0;
	public static final int ENCODING_RAW = 1;
	public static final int ENCODING_NATIONAL = 2;
	public static final int ENCODING_UCODE32 = 3;
	public static final int ENCODING_NETWORK = 4;

	/**
	 * One shared instance; Insets has public mutable fields, so a change made by any user of this
	 * object is seen by every other user.
	 */
	public static final Insets zeroInsets = new Insets(0, 0, 0, 0);

	/**
	 * The instance that owns the INI file and server constants; reset() replaces it, which drops
	 * the loaded INI and its file name but not the values in the options table.
	 */
	private static Globals currentGlobals = null;

	/**
	 * File name placed under the client home folder by getIniFileDefault when setIniFile has not
	 * given a path.
	 */
	private static final String DEFAULT_INI_FILENAME = "preferences.ini";

	/**
	 * Column indices of an options row; they must match the element order of the array that opt()
	 * builds, or every getter reads the wrong column.
	 */
	private static final int OPTION_SECTION = 0;
	private static final int OPTION_TAG= 1;
	private static final int OPTION_HIDDEN = 2;
	private static final int OPTION_EDIT_AT_RUNTIME = 3;
	private static final int OPTION_AUTOSAVE = 4;
	/**
	 * Each setter sets this to true when override is given, or else copies the autosave column;
	 * saveToIniFile writes a row's value only when this is true.
	 */
	private static final int OPTION_FORCESAVE = 5;
	private static final int OPTION_EXPANDSTRING = 6;
	private static final int OPTION_CREATEDIRS=  7;
	private static final int OPTION_DATATYPE= 8;
	private static final int OPTION_DATALIST = 9;
	/**
	 * null means unset; the typed getters then fall back to OPTION_DEFAULT, while getOptionValue
	 * and the raw getters called with expand false do not.
	 */
	private static final int OPTION_VALUE = 10;
	private static final int OPTION_DEFAULT = 11;
	/**
	 * Returned by getOptionOldTag; loading and saving in this class use only the current tag.
	 */
	private static final int OPTION_OLD_TAG = 12;
	/**
	 * Source of the value that setOptionOldValue restores when it is called with a null value.
	 */
	private static final int OPTION_OLD_VAL = 13;
	private static final int OPTION_DESC = 14;

	/** The command-line args */
	private static String[] args = null;
	/**
	 * Program name that newInstance puts first on the command line of the new process; null until
	 * setLaunchName runs.
	 */
	private static String launchName = null;

	/**
	 * Choice lists filled by populateScanLists and attached to their rows through setOptionList so
	 * the property editor can offer them.
	 */
	private static String[] tileModeList=null;
	private static String[] iconSizeList=null;
	private static String[] iconStyleList=null;
	private static String[] fontList=null;
	private static String[] encodingList=null;
	private static String[] displayList=null;
	private static String[] SSLModeList=null;
	/**
	 * Set in its declaration, which comes before the options table, so the guiLook row gets this
	 * array and not null; static initialisers run in text order.
	 */
	private static String[] GUILookList=new String[] {"appx", "java", "native", "web"};
	/** A list of the screen devices on the current system */
	private static GraphicsDevice[] gDevs = null;

	/**
	 * Built by reset(); a lookup of an unknown tag yields null, which each accessor reports on
	 * System.err instead of throwing.
	 */
	private static Hashtable<Object, Integer> optionPointers;

	/*
	 * Flags of opt(): h = hidden (shown only with showExperimental, not sent to
	 * the server), r = editable while connected, a = saved automatically when the
	 * program sets it, e = $(name) references are expanded, d = the folder is
	 * created when the value is read.
	 */
	private static Object[] opt(String section, String tag, String flags, Class<?> type, String[] list,
			Object dflt, String oldTag, String desc) {
		// The flags string is searched once per letter, so letters may appear in any order and
		// unknown letters are ignored. The autoboxed primitive booleans are the canonical
		// Boolean.TRUE and Boolean.FALSE, which lets other methods compare flag columns with ==.
		// Force-save starts as false, and the value and old-value columns start as null, so each
		// row reads as its default until something sets it.
		return new Object[] { section, tag, flags.indexOf('h') >= 0, flags.indexOf('r') >= 0, flags.indexOf('a') >= 0,
				Boolean.FALSE, flags.indexOf('e') >= 0, flags.indexOf('d') >= 0, type, list, null, dflt, oldTag, null,
				desc };
	}

	/* A header row: groups the following options in the preferences editor. */
	private static Object[] head(String section, String desc) {
		// Example: head("Screen", ...) makes a row with tag "[Screen]". saveToIniFile skips tags
		// that begin with '[', and the r flag keeps the header editable while connected.
		return opt(section, "[" + section + "]", "r", String.class, null, null, null, desc);
	}

	/**
	 * Shorthand for a Boolean row with no choice list and no old tag; the primitive default
	 * autoboxes to a canonical Boolean.
	 */
	private static Object[] bool(String section, String tag, String flags, boolean dflt, String desc) {
		return opt(section, tag, flags, Boolean.class, null, dflt, null, desc);
	}

	/**
	 * The int default autoboxes to an Integer, which matches the Integer.class type that the typed
	 * getters cast against.
	 */
	private static Object[] num(String section, String tag, String flags, int dflt, String desc) {
		return opt(section, tag, flags, Integer.class, null, dflt, null, desc);
	}

	/**
	 * A null default is allowed; getters then return null for the row until a value is set.
	 */
	private static Object[] str(String section, String tag, String flags, String dflt, String desc) {
		return opt(section, tag, flags, String.class, null, dflt, null, desc);
	}

	/** The table with option names and values, one row per option, columns OPTION_*. */
	private static Object[][] options = {
		head("Startup", "Start-up and login dialog"),
		str("Startup", "iniFile", "", null, "INI file given at start-up (-iniFile=)"),
		str("", "profileName", "", null, "Profile of the INI file to load (read from the section \"Default:\")"),
		opt("Startup", "connectMode", "", String.class, new String[] { CONNECT_MODE_BOTH, CONNECT_MODE_LOCAL, CONNECT_MODE_REMOTE },
				CONNECT_MODE_BOTH, "mode", "Login dialog tabs: local engine, remote server or both"),
		bool("Startup", "showOptionsTab", "r", true, "Show the Options tab of the login dialog"),
		num("Startup", "loginPositionX", "r", 100, "Offset of the login dialog from the screen corner, pixels"),
		bool("Startup", "allowXpTheme", "", false, "Allow the Windows XP theme (native look)"),

		head("Connection", "Server, login and start-up process"),
		str("Connection", "lastTab", "a", "Remote", "Last login dialog tab (Local or Remote)"),
		opt("Connection", "lastHost", "a", String.class, null, "localhost", "host", "Last server host name"),
		opt("Connection", "lastPort", "a", String.class, null, "8060", "port", "Last server port"),
		opt("Connection", "lastUser", "a", String.class, null, null, "user", "Last login name"),
		opt("Connection", "lastPath", "a", String.class, null, null, "path", "Last local engine path"),
		str("Connection", "lastIniFile", "a", null, "Last INI file chosen in the login dialog"),
		bool("Connection", "lastUseSSO", "a", false, "Last state of the single sign-on choice"),
		bool("Connection", "useSSO", "", false, "Log in with the desktop credentials (single sign-on)"),
		bool("Connection", "tcpNoDelay", "", true, "Send small packets at once (TCP_NODELAY)"),
		num("Connection", "busyRepaintTimer", "", 0, "Server read timeout, ms, after which the client repaints (0 = none)"),
		bool("Connection", "netcardLockupFix", "", false, "Send only the basic constants to the server"),
		str("Connection", "runApplication", "", null, "Application to start (-a=)"),
		str("Connection", "runDatabase", "", null, "Database to start (-d=)"),
		str("Connection", "runProcessType", "", null, "Process type to start (-t=)"),
		str("Connection", "runProcess", "", null, "Process to start (-p=)"),

		head("Security", "SSL connections"),
		opt("Security", "SSLMode", "", String.class, new String[] { "required", "optional", "disabled" }, "optional", null,
				"SSL: required, optional (plain if the server has none) or disabled"),
		num("Security", "SSLHandshakeTimeout", "", 5, "Seconds to wait for the server's SSL answer"),
		bool("Security", "SSLAnonAllowed", "", false, "Accept the built-in anonymous APPX certificate"),
		bool("Security", "SSLSelfSignedAllowed", "", true, "Offer to accept self-signed server certificates"),
		bool("Security", "SSLMismatchAllowed", "", false, "Ask instead of refusing when the SSL modes differ"),

		head("Screen", "Main window and screen"),
		num("Screen", "screenRows", "a", 24, "Rows of the screen, without the 3 status rows"),
		num("Screen", "screenColumns", "a", 80, "Columns of the screen"),
		str("Screen", "displayNumber", "", "1", "Monitor to show the client on (1 = first)"),
		opt("Screen", "guiLook", "ra", String.class, GUILookList, "appx", null, "Look and feel: appx, java, native or web"),
		str("Screen", "baseFontName", "", "Monospaced", "Font of the character screen"),
		num("Screen", "baseFontSize", "", 12, "Point size of the character screen font"),
		str("Screen", "baseTilingMode", "", "3", "Background image before login: 1 tiled, 2 stretched, 3 centred"),
		str("Screen", "characterEncoding", "", "ISO-8859-1", "Character set of the server's text"),
		str("Screen", "windowTitle", "re", "APPX $(user)@$(host):$(port)", "Window title; $(name) = option or system property"),
		bool("Screen", "useMainTitlebar", "r", true, "Show the main box title in the window title bar"),
		bool("Screen", "presentationMode", "", false, "No menu bar, tool bar or main box title"),
		bool("Screen", "resizeMainWindowPane", "", true, "Let the server resize the main window pane"),
		bool("Screen", "showToolbar", "ra", true, "Show the tool bar"),
		opt("Screen", "toolbarIconSize", "r", String.class, new String[] { "Small", "Medium", "Large" }, "Medium", null,
				"Size of the tool bar icons"),
		opt("Screen", "toolbarStyle", "r", String.class, new String[] { "Icons", "Text", "Both" }, "Icons", null,
				"Tool bar buttons show icons, text or both"),
		bool("Screen", "showScrollbar", "r", true, "Show the scroll bar of scrolling regions"),
		bool("Screen", "useScrollNavBar", "r", false, "Use the navigation bar instead of the scroll bar"),
		bool("Screen", "dockingScrollbar", "r", false, "Hide the scroll bar when the mouse leaves it"),
		num("Screen", "messageComboRows", "r", 8, "Rows of the status bar's message list"),
		bool("Screen", "drawBlockCursor", "r", false, "Block cursor instead of a bar"),
		str("Screen", "caretColor", "r", "#000000", "Caret colour of edit fields"),
		bool("Screen", "showButtonFocus", "r", true, "Paint the focus on flat buttons"),
		bool("Screen", "showOptionNumbers", "ra", false, "Show option numbers on menus and in the designer"),
		bool("Screen", "allowAquaButtons", "r", false, "Mac Aqua style buttons"),
		bool("Screen", "forceAntiAliasing", "r", false, "Anti-alias the text of all widgets"),
		num("Screen", "widgetFontAdjust", "r", 0, "Points added to widget font sizes"),
		str("Screen", "colorFocusedFieldBg", "r", null, "Background of the field with the focus (empty = unchanged)"),
		str("Screen", "colorScrollBg", "r", "#FFFFFF", "Background of scrolling regions"),
		str("Screen", "colorScrollBgActive", "r", "#FFFFCC", "Background of the active scrolling region line"),
		str("Screen", "colorScrollSelectActive", "r", "#0000FF", "Frame of the active scrolling region line"),
		str("Screen", "colorScrollSelectOther", "r", "#808080", "Frame of the other scrolling region lines (XOR)"),
		bool("Screen", "drawScrollActive", "r", true, "Frame the active scrolling region line"),

		head("Input", "Keyboard and input"),
		bool("Input", "autoSelect", "r", true, "Select a field's text when it gets the focus"),
		bool("Input", "autoTabOut", "r", false, "Go to the next field when a field is full"),
		bool("Input", "textReverseEnterKey", "r", false, "Swap Enter and Ctrl+Enter in text areas"),
		bool("Input", "inputByteLengthCheck", "r", false, "Count field lengths in encoded bytes"),
		num("Input", "valueChangedTimer", "r", 500, "Delay, ms, before a changed value is reported"),
		bool("Input", "newTypeaheadCode", "", true, "Read the server after each event (type-ahead buffer)"),
		bool("Input", "showTypeaheadLog", "r", false, "Log the type-ahead buffer"),

		head("Widgets", "GUI widgets"),
		bool("Widgets", "guiInterface", "", true, "Show fields and boxes as GUI widgets"),
		bool("Widgets", "autoGuiParser", "", true, "Turn screen text patterns into widgets"),
		bool("Widgets", "autoGuiWindowMargins", "", true, "Use the box margins for window insets"),
		num("Widgets", "editInsetTop", "", 0, "Top margin inside edit fields, pixels"),
		num("Widgets", "editInsetLeft", "", 0, "Left margin inside edit fields, pixels"),
		num("Widgets", "editInsetBottom", "", 0, "Bottom margin inside edit fields, pixels"),
		num("Widgets", "editInsetRight", "", 0, "Right margin inside edit fields, pixels"),
		bool("Widgets", "showScanButtons", "r", true, "Show scan buttons on scannable fields"),
		bool("Widgets", "newScanButton", "r", true, "Flat icon scan buttons"),
		str("Widgets", "scanTooltip", "r", "Scan", "Tool tip of scan buttons"),
		bool("Widgets", "newPulldownMenus", "", true, "Strip option numbers from pull-down menu labels"),
		bool("Widgets", "convertMultiLine", "", false, "Show multi-line fields as text areas"),
		bool("Widgets", "oldLayerNumbers", "", false, "Old widget layer numbers (divided by 10)"),
		bool("Widgets", "forceWidgetMovable", "", false, "Make every widget movable"),
		bool("Widgets", "cacheHtmlImages", "r", true, "Cache the images of HTML viewers"),

		head("Designer", "Image editor"),
		bool("Designer", "newImageEditorTools", "", true, "New image editor tool bar"),
		bool("Designer", "showGridlines", "ra", true, "Show the grid in the image editor"),
		bool("Designer", "editorForceSize", "r", true, "Size items at least to their cells"),
		str("Designer", "editorCellGridColor", "r", "#E0E0E0", "Colour of the cell grid"),
		str("Designer", "editorInchGridColor", "r", "#A0A0FF", "Colour of the inch grid"),
		num("Designer", "editorWidth", "r", 600, "Width of the HTML editor window, pixels"),
		num("Designer", "editorHeight", "r", 400, "Height of the HTML editor window, pixels"),
		opt("Designer", "editorFullMinRows", "r", Float.class, null, 5.0f, null, "Rows an 'autoedit' HTML control needs for the full editor"),

		head("Printing", "Reports and printing"),
		opt("Printing", "printRowsPerInch", "", Float.class, null, 6.0f, null, "Printer rows per inch"),
		opt("Printing", "printColsPerInch", "", Float.class, null, 10.0f, null, "Printer columns per inch"),
		str("Printing", "pdfReportViewer", "r", null, "Command showing PDF reports ($1 = file; empty = system)"),
		str("Printing", "txtReportViewer", "r", null, "Command showing text reports ($1 = file; empty = system)"),
		num("Printing", "autoDeleteTimer", "r", 60, "Seconds before printed temporary files are deleted"),

		head("Files", "Folders and caches"),
		str("Files", "userHome", "e", "$(user.home)", "Home folder of the user"),
		str("Files", "clientHome", "e", "$(user.dir)", "Folder the client runs in"),
		str("Files", "userClientRoot", "ed", "$(userHome)/.appx", "Folder of the INI, log and cache files"),
		str("Files", "cacheRoot", "ed", "$(userClientRoot)/cache", "Root of the caches; holds the keystore"),
		str("Files", "cachePath", "ed", "$(cacheRoot)/$(host)/$(port)", "Cache of the current server"),
		str("Files", "resourceCachePath", "ed", "$(cachePath)/resource", "Resource (image) cache"),
		str("Files", "tokenCachePath", "ed", "$(cachePath)/token", "Token cache"),
		str("Files", "dropCachePath", "ed", "$(cachePath)/drop", "Files dropped on the client"),
		bool("Files", "clearCache", "r", false, "Delete the server's cache when the session ends"),
		bool("Files", "cacheImagesToMemory", "r", true, "Keep cached images in memory"),

		head("Debug", "Logging"),
		opt("Debug", "debugLogLevel", "r", Integer.class, AppxDebug.sevTxt, AppxDebug.DEFAULT_LOG_LEVEL, null,
				"Lowest severity written to the log"),
		opt("Debug", "debugNotifyLevel", "r", Integer.class, AppxDebug.sevTxt, AppxDebug.DEFAULT_NOTIFY_LEVEL, null,
				"Lowest severity shown in a dialog"),
		bool("Debug", "logClassCreation", "r", false, "Log transactions created"),
		bool("Debug", "logServerRequests", "r", false, "Log server requests"),
		bool("Debug", "logObjectEvents", "r", false, "Log object events"),
		bool("Debug", "logTokenScanList", "r", false, "Log token scan lists"),
		bool("Debug", "logGetFileList", "r", false, "Log file lists"),
		bool("Debug", "logGetFieldList", "r", false, "Log field lists"),
		bool("Debug", "logBitsSent", "r", false, "Log the bytes sent and received"),
		bool("Debug", "logKeyboardEvents", "r", false, "Log keyboard events"),
		bool("Debug", "logTopBoxTitle", "r", false, "Log the top box title"),
		bool("Debug", "logConsoleToFile", "r", true, "Console logging (AppxDebug's initial mask)"),
		bool("Debug", "logKeyboardEventStack", "r", false, "Log the keyboard event stack"),
		bool("Debug", "logRawWidgetData", "r", false, "Log raw widget data"),
		bool("Debug", "logRawEventData", "r", false, "Log raw event data"),
		bool("Debug", "logFileTransfers", "r", false, "Log file transfers"),
		num("Debug", "memoryCheckTimer", "r", 5, "Seconds between memory updates in the About dialog"),
		bool("Debug", "showExperimental", "r", false, "Show the hidden options in this editor"),

		// Values of the running session: hidden, never saved by the program.
		str("Session", "remoteHost", "h", null, "Server of the session"),
		str("Session", "remotePort", "h", null, "Server port of the session"),
		str("Session", "remoteUser", "h", null, "Login name of the session"),
		str("Session", "enginePath", "h", null, "Local engine of the session"),
		str("Session", "lastPid", "h", null, "Server process id of the session"),
		opt("Session", "lastPassword", "h", String.class, null, null, "remotePassword", "Password of the session (never saved)"),
		str("Session", "rawEncoding", "h", null, "Server's raw encoding"),
		str("Session", "nationalEncoding", "h", null, "Server's national encoding"),
		str("Session", "ucode32Encoding", "h", null, "Server's UCS-4 encoding"),
		str("Session", "networkEncoding", "h", null, "Server's network encoding"),
	};

	static {
		// The options table precedes this block, so it already exists when reset() indexes it.
		// Fields declared after this block with initialisers, such as defaultEditInsets and
		// random, are assigned after this call runs.
		reset(); // option look-ups work before an INI file is loaded
	}
	/**
	 * One slot per options row, holding the string last returned by the cached getters; null means
	 * not yet computed. Setters clear one slot, and resetExpandedCache clears them all.
	 */
	private static String[] expandedCache;
	/** The Insets to use for all edit fields */
	private static Insets defaultEditInsets = null; // set on first use
	/**
	 * Shared generator used by rndByte and, through rndByteString, by the $(rndByte) token.
	 */
	private static final Random random = new Random();

	/** The options INI file */
	private INIFile ini; // the options INI file
	/**
	 * Path set by setIniFile; while it is null, getIniFile returns the default path under the
	 * client home folder.
	 */
	private String iniFile;

	/**
	 * Builds the choice lists that the property editor shows and stores each list in the DATALIST
	 * column of its row. Both launchEditor methods call it before they open the editor.
	 */
	private static final void populateScanLists() {

		if (tileModeList == null) {
			final String[] sizeNames = { "Small", "Medium", "Large" };
			final String[] styleNames = { "Icons", "Text", "Both" };
			final String[] sslNames = { "required", "optional", "disabled" };

			iconSizeList = sizeNames;
			iconStyleList = styleNames;
			SSLModeList = sslNames;
			// Font family names come from the local graphics environment at the time of the call.
			fontList = getSystemFontNames();
			encodingList = getEncodingList();

			GraphicsEnvironment ge = GraphicsEnvironment
					.getLocalGraphicsEnvironment();
			// Screen devices are kept in the static gDevs array; getGraphicsConfiguration queries
			// the environment again and does not use this copy.
			gDevs = ge.getScreenDevices();

			// One entry per screen device, numbered from 1; for example two monitors give {"1",
			// "2"}, which matches how getGraphicsConfiguration maps displayNumber n to device n-1.
			displayList = new String[gDevs.length];

			for (int i = 0; i < gDevs.length; i++) {
				displayList[i] = (i + 1) + "";
			}

			// setOptionList ignores tags that have no row, and it replaces any earlier list of the
			// row, including the fixed lists given in the table.
			setOptionList("baseTilingMode", tileModeList);
			setOptionList("toolbarIconSize", iconSizeList);
			setOptionList("toolbarStyle", iconStyleList);
			setOptionList("baseFontName", fontList);
			setOptionList("characterEncoding", encodingList);
			setOptionList("displayNumber", displayList);
			setOptionList("SSLMode", SSLModeList);
			setOptionList("guiLook", GUILookList);
		}
	}

	/**
	 * Copies the canonical charset names into an array in the map's own order; availableCharsets
	 * returns a map sorted by name.
	 */
	private static final String[] getEncodingList() {
		Map<String, Charset> map = Charset.availableCharsets();
		Iterator<String> it = map.keySet().iterator();
		String[] result = new String[map.size()];
		int counter = 0;
		while(it.hasNext()) {
			result[counter++] = it.next();
		}
		return result;
	}
	/**
	 * Returns the shared array itself, so a change to an element also changes the choices of the
	 * guiLook row.
	 */
	public static final String[] getGuiLooks() {
		return GUILookList;
	}

	private static final String[] getSystemFontNames() {
		final GraphicsEnvironment ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
		return ge.getAvailableFontFamilyNames();
	}

	/**
	 * Rebuilds AppxDebug.debugMask from zero, so the bits of options that are now off are dropped.
	 * Each enabled option adds its type constant; the sum acts as a bitwise OR only while those
	 * constants are distinct bits. Call it again after any log option changes, since nothing in
	 * this class calls it.
	 */
	public static final void updateDebugMask()
	{
		AppxDebug.debugMask = 0;

		if(Globals.getOptionValueBoolean("logClassCreation")) AppxDebug.debugMask += AppxDebug.TYPE_T_CLASS_CREATION;
		if(Globals.getOptionValueBoolean("logServerRequests")) AppxDebug.debugMask += AppxDebug.TYPE_SERVER_REQUEST;
		if(Globals.getOptionValueBoolean("logObjectEvents")) AppxDebug.debugMask += AppxDebug.TYPE_FIRE_OBJECT_EVENT;
		if(Globals.getOptionValueBoolean("logTokenScanList")) AppxDebug.debugMask += AppxDebug.TYPE_TOKEN_SCAN_LIST;
		if(Globals.getOptionValueBoolean("logGetFileList")) AppxDebug.debugMask += AppxDebug.TYPE_GET_FILE_LIST;
		if(Globals.getOptionValueBoolean("logGetFieldList")) AppxDebug.debugMask += AppxDebug.TYPE_GET_FIELD_LIST;
		if(Globals.getOptionValueBoolean("logBitsSent")) AppxDebug.debugMask += AppxDebug.TYPE_BITS_SEND;
		// logBitsSent drives both the send bit on the line above and the receive bit here.
		if(Globals.getOptionValueBoolean("logBitsSent")) AppxDebug.debugMask += AppxDebug.TYPE_BITS_RECV;
		if(Globals.getOptionValueBoolean("logKeyboardEvents")) AppxDebug.debugMask += AppxDebug.TYPE_KEYBOARD_EVENTS;
		if(Globals.getOptionValueBoolean("logTopBoxTitle")) AppxDebug.debugMask += AppxDebug.TYPE_TOPBOX_TITLE;
		if(Globals.getOptionValueBoolean("logConsoleToFile")) AppxDebug.debugMask += AppxDebug.TYPE_CONSOLE_LOGGING;
		if(Globals.getOptionValueBoolean("logKeyboardEventStack")) AppxDebug.debugMask += AppxDebug.TYPE_KEYBOARD_EVENTS_STACK;
		if(Globals.getOptionValueBoolean("logRawWidgetData")) AppxDebug.debugMask += AppxDebug.TYPE_RAW_WIDGET_DATA;
		if(Globals.getOptionValueBoolean("logRawEventData")) AppxDebug.debugMask += AppxDebug.TYPE_RAW_EVENT_DATA;
		if(Globals.getOptionValueBoolean("logFileTransfers")) AppxDebug.debugMask += AppxDebug.TYPE_FILE_TRANSFER;
	}

	/**
	 * With any style other than Icons, 16 pixels are added for the text label. For example, Both
	 * with Large gives 32 + 16 = 48, Text gives 0 + 16 = 16, and Icons with Small gives 16.
	 */
	public static final int getToolbarContentHeight()
	{
		return (!Globals.getOptionValueString("toolbarStyle").equals("Icons")) ? getToolbarIconHeight()+16 : getToolbarIconHeight();
	}

	/**
	 * @return the height of the toolbar icons, which is a function of both icon size and style.
	 */
	public static final int getToolbarIconHeight()
	{
		// A text-only tool bar has no icons, so the icon size is ignored and the height is 0.
		if(Globals.getOptionValueString("toolbarStyle").equals("Text")) return 0;
		// Sizes are compared without regard to case; a null or unknown size falls through to 24,
		// the Medium height.
		if(Globals.getOptionValueString("toolbarIconSize") != null) {
			String iSize = Globals.getOptionValueString("toolbarIconSize");
			if (iSize.equalsIgnoreCase("Small")){
				return 16;
			}
			if (iSize.equalsIgnoreCase("Medium")){
				return 24;
			}
			if (iSize.equalsIgnoreCase("Large")){
				return 32;
			}
		}
		return 24;
	}

	public static final String rndByteString()
	{
		// Pads with leading zeros to three digits, for example 7 becomes "007" and 42 becomes
		// "042"; rndByte never exceeds 127, so no value is longer than three digits.
		String result = rndByte() + "";
		while(result.length() < 3) result = "0" + result;
		return result;
	}

	public static final int rndByte() {
		// nextInt(128) returns a value from 0 to 127 inclusive.
		return random.nextInt(128);
	}

	/**
	 * Resolves $(name) tokens in a fixed order: short aliases are rewritten to option tags,
	 * remoteHost may be forced to localhost, then $(now) and $(rndByte) are filled in, then option
	 * tags in table order, then system properties. Option values are read through
	 * getOptionValueString with its cache and expansion, so nested references resolve recursively.
	 * For example cachePath's default $(cacheRoot)/$(host)/$(port) pulls in cacheRoot,
	 * userClientRoot, userHome and finally the user.home property. Each token is replaced only at
	 * its first occurrence, and a token whose value is null is removed, because replace()
	 * substitutes an empty string.
	 */
	public static final String expandAppxString(String tokenizedString, boolean adjustSlashes) {
		if(tokenizedString == null) return null;
		// A string without "$(" is returned at once, which skips every lookup below.
		if(tokenizedString.indexOf("$(") < 0) return tokenizedString;

		String key;
		String val;

		// Cross references
		tokenizedString = Globals.replace(tokenizedString,"$(host)", "$(remoteHost)");
		// Like $(host) on the line above, these aliases map onto the hidden Session rows, so a
		// title such as "APPX $(user)@$(host):$(port)" shows the values of the running session.
		tokenizedString = Globals.replace(tokenizedString,"$(user)", "$(remoteUser)");
		tokenizedString = Globals.replace(tokenizedString,"$(pathname)", "$(enginePath)");
		tokenizedString = Globals.replace(tokenizedString,"$(pid)", "$(lastPid)");
		tokenizedString = Globals.replace(tokenizedString,"$(port)", "$(remotePort)");

		// After a local login the host part becomes the literal localhost; for example cachePath
		// then ends in /cache/localhost/ followed by the port.
		if(Globals.getOptionValueString("lastTab") != null && Globals.getOptionValueString("lastTab").equals("Local")) {
			tokenizedString = Globals.replace(tokenizedString,"$(remoteHost)", "localhost");
		}

		if((tokenizedString.indexOf("$(now)")) >= 0) {
			// Uses the default 16-character pattern; each expansion asks for the time again.
			tokenizedString = Globals.replace(tokenizedString,"$(now)", Globals.now(DATE_FORMAT_APPX_RAW));
		}

		if((tokenizedString.indexOf("$(rndByte)")) >= 0) {
			tokenizedString = Globals.replace(tokenizedString,"$(rndByte)", rndByteString()+"");
		}

		// The presence test is case-sensitive, while replace() matches without regard to case, so
		// only a token whose case matches the tag exactly passes the test.
		for(Object[] option : options) {
			if((tokenizedString.indexOf("$("+(String) option[OPTION_TAG]+")")) >= 0) {
				tokenizedString = replace(tokenizedString,"$("+(String) option[OPTION_TAG]+")", getOptionValueString((String) option[OPTION_TAG]));
			}
		}

		// System properties are tried after the options, so an option tag equal to a property name
		// takes precedence; any property can be referenced, as the default $(user.home) of
		// userHome is.
		final Properties prop=System.getProperties();
		for(Enumeration<Object> e=prop.keys(); e.hasMoreElements();) {
			key=(String)e.nextElement();
			val=(String)prop.get(key);

			if(tokenizedString.indexOf("$("+key+")") >= 0) {
				tokenizedString = replace(tokenizedString,"$("+key+")", val);
			}
		}

		// On systems that use '/' as the separator, backslashes become slashes; on Windows the
		// string stays unchanged. The option getters in this class always pass false.
		if((adjustSlashes) && (File.separatorChar == '/')) {
			tokenizedString = tokenizedString.replace('\\', '/');
		}

		return tokenizedString;
	}

	public static final String getClientUserHome()
	{
		// optionPointers is null only until the static block's reset() has run. After that, the
		// userHome option is used, expanded from its default $(user.home), and ".appx" is
		// appended, so a home folder <home> gives <home>/.appx.
		return optionPointers==null ? getSysProp("user.home")+ File.separatorChar + ".appx" :
			getOptionValueString("userHome") + File.separatorChar + ".appx";
	}

	public static Globals getCurrentGlobals() {
		// reset() also rebuilds the tag index and clears the string cache, not only the instance.
		if(currentGlobals == null) reset();
		return currentGlobals;
	}

	public static final String getIniFile() {
		// Without a path from setIniFile this resolves to <client home>/.appx/preferences.ini, as
		// getClientUserHome and DEFAULT_INI_FILENAME build it.
		return getCurrentGlobals().iniFile == null ? getIniFileDefault() : getCurrentGlobals().iniFile;
	}

	private static final String getIniFileDefault() {
		return getClientUserHome() + File.separatorChar + DEFAULT_INI_FILENAME;
	}

	public static final boolean getOptionAutoSave(int index) {
		// Unboxes the autosave flag; the index is not range-checked.
		return (Boolean) options[index][OPTION_AUTOSAVE];
	}

	public static final int[] getOptionMapping() {
		return getOptionMapping(null);
	}

	/**
	 * Returns the table indices of the options the editor shows for one section, or for all
	 * sections when section is null, in table order. For example "Security" gives six indices, the
	 * header and its five options. Hidden rows appear only while showExperimental is true, and
	 * lastPassword never appears. The array is sized by getOptionCount, so the two filters must
	 * stay identical; when nothing matches, the result is null and not an empty array.
	 */
	public static final int[] getOptionMapping(String section) {
		final int cnt = getOptionCount(section);
		if(cnt <= 0) {
			return null;
		}

		final int[] result = new int[cnt];

		int idx = 0;

		for(int i = 0; i < options.length; i++) {
			// The == test against Boolean.FALSE works because opt() stores the canonical autoboxed
			// Boolean objects.
			if((section == null || options[i][OPTION_SECTION].equals(section)) &&
					(options[i][OPTION_HIDDEN] == Boolean.FALSE || getOptionValueBoolean("showExperimental")) &&
					!options[i][OPTION_TAG].equals("lastPassword")) {
				result[idx++] = i;
			}
		}
		return result;
	}

	public static final int getCompleteOptionCount() {
		// Counts every row, including headers, hidden Session rows and lastPassword, unlike
		// getOptionCount.
		return options.length;
	}

	public static final int getOptionCount() {
		return getOptionCount(null);
	}

	/**
	 * Uses the same three tests as getOptionMapping so that the count matches the number of
	 * indices filled there.
	 */
	public static final int getOptionCount(String section) {
		int cnt = 0;
		for(Object[] option : options) {
			if((section == null || option[OPTION_SECTION].equals(section)) &&
					(option[OPTION_HIDDEN] == Boolean.FALSE || getOptionValueBoolean("showExperimental")) &&
					!option[OPTION_TAG].equals("lastPassword")) {
				cnt++;
			}
		}
		return cnt;
	}

	public static final Object getOptionDataType(int index) {
		// Returns the Class object of the row, such as String.class or Integer.class; indices
		// normally come from getOptionMapping.
		return options[index][OPTION_DATATYPE];
	}

	public static final Object getOptionDataList(int index) {
		// For an Integer row the list gives the labels of its indices; for a String row it gives
		// suggested values; null when the row has no list.
		return options[index][OPTION_DATALIST];
	}

	public static final String getOptionDefaultValueString(String tag) {
		// Delegates to the index variant, whose text form matches getRawOptionValueString so that
		// saveToIniFile can compare the two.
		Integer ptr = optionPointers.get(tag);
		if(ptr != null) return getOptionDefaultValueString(ptr.intValue());

		// Unknown tags are reported with a stack trace so that the caller can be found; the method
		// still returns null.
		System.err.println("Globals.getOptionDefaultValueString() failed.  Unknown Option Tag=" + tag);
		Thread.dumpStack();
		return null;
	}

	public static final String getOptionDescription(int index) {
		return (String) options[index][OPTION_DESC];
	}

	/**
	 * While CharView.view_2 exists and reports a connection, only rows with the r flag are
	 * editable; when not connected, every row is.
	 */
	public static final boolean getOptionEditable(int idx) {

		if(CharView.view_2 != null && CharView.view_2.isConnected()) {
			if(!(Boolean) options[idx][OPTION_EDIT_AT_RUNTIME])
				return false;
		}

		return true;
	}

	/**
	 * Unknown tags are reported and treated as not editable.
	 */
	public static final boolean getOptionEditable(String tag) {

		Integer ptr = optionPointers.get(tag);
		if(ptr != null) return getOptionEditable(ptr.intValue());

		System.err.println("Globals.getOptionEditable() failed.  Unknown Option Tag=" + tag);
		Thread.dumpStack();
		return false;
	}

	/**
	 * Gives the default as the text shown in a choice list: String rows return the default itself,
	 * and Integer rows use the default as an index into the list, so debugLogLevel yields the
	 * sevTxt entry at AppxDebug.DEFAULT_LOG_LEVEL. Float and Boolean rows give null. An Integer
	 * row without a list, such as screenRows, raises an exception that is caught and printed, and
	 * the result is null.
	 */
	public static final String getOptionDefaultValueListString(int idx) {
		Object obj = options[idx][OPTION_DEFAULT];
		String result = null;

		if(obj == null) return null;

		try {
			if(options[idx][OPTION_DATATYPE] == String.class) {
				result = (String) obj;
			} else if(options[idx][OPTION_DATATYPE] == Integer.class) {
				String[] list = (String[]) options[idx][OPTION_DATALIST];
				result = list[((Integer) obj).intValue()];
			}
		} catch (Exception e) {
			System.err.println("Globals.getOptionDefaultValueString() failed.  Exception=" + e);
		}
		return result;
	}

	/**
	 * Converts the default with toString, for example 24 to "24", 6.0f to "6.0" and true to
	 * "true"; the raw getter uses the same conversions, so saveToIniFile can spot values equal to
	 * the default.
	 */
	public static final  String getOptionDefaultValueString(int idx) {
		Object obj = options[idx][OPTION_DEFAULT];
		String result = null;

		if(obj == null) return null;
		try {
			if(options[idx][OPTION_DATATYPE] == String.class) {
				result = (String) obj;
			} else if(options[idx][OPTION_DATATYPE] == Integer.class) {
				result = ((Integer) obj).toString();
			} else if(options[idx][OPTION_DATATYPE] == Float.class) {
				result = ((Float) obj).toString();
			} else if(options[idx][OPTION_DATATYPE] == Boolean.class) {
				result = ((Boolean) obj).toString();
			}
		} catch (Exception e) {
			System.err.println("Globals.getOptionDefaultValueString() failed.  Exception=" + e);
		}
		return result;
	}

	public static final boolean getOptionForceSave(int index) {
		// True after a setter call with override, or after any setter call on an autosave row.
		return (Boolean) options[index][OPTION_FORCESAVE];
	}

	public static final String getOptionOldTag(int index) {
		// null for every row that the table gives no old tag.
		return (String) options[index][OPTION_OLD_TAG];
	}

	public static final String getOptionSection(int index) {
		// An empty string for profileName, whose key is therefore read from the bare profile
		// section, such as "Default:".
		return (String) options[index][OPTION_SECTION];
	}

	public static final String getOptionTag(int index) {
		return (String) options[index][OPTION_TAG];
	}

	public static final Boolean getOptionHidden(int index) {
		// Hidden rows are the Session rows; they are listed only while showExperimental is true.
		return (Boolean) options[index][OPTION_HIDDEN];
	}

	/**
	 * Returns the stored object without converting it and without falling back to the default, so
	 * an unset row gives null even when it has a default.
	 */
	public static final  Object getOptionValue(String tag) {
		Integer ptr = optionPointers.get(tag);
		Object result = null;
		if(ptr != null) {
			int idx = ptr.intValue();
			result =options[idx][OPTION_VALUE];
		} else {
			System.err.println("Globals.getOptionValue() failed.  Unknown Option Tag=" + tag);
			Thread.dumpStack();
		}
		return result;
	}

	/**
	 * Falls back to the default when no value is stored. String rows are parsed with the Boolean
	 * constructor, so only "true" in any case gives true. Numbers are true when nonzero, but Float
	 * values are truncated first, so 0.5f gives false. An unknown tag, or a null value and default
	 * on a non-String row, gives false after a report on System.err.
	 */
	public static final boolean getOptionValueBoolean(String tag)
	{
		Integer ptr = optionPointers.get(tag);
		boolean result = false;
		if(ptr != null) {
			int idx = ptr.intValue();
			Object obj = options[idx][OPTION_VALUE];
			if(obj == null) obj = options[idx][OPTION_DEFAULT];

			try {
				if(options[idx][OPTION_DATATYPE] == String.class) {
					// The new Boolean is unboxed into the primitive result, and a null string
					// parses to false.
					result = new Boolean((String) obj);
				} else if(options[idx][OPTION_DATATYPE] == Integer.class) {
					result = ((Integer) obj).intValue() != 0;
				} else if(options[idx][OPTION_DATATYPE] == Float.class) {
					result = ((Float) obj).intValue() != 0;
				} else if(options[idx][OPTION_DATATYPE] == Boolean.class) {
					result = ((Boolean) obj);
				}
			} catch (Exception e) {
				System.err.println("Globals.getOptionValueBoolean("+tag+") failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.getOptionValueBoolean("+tag+") failed.  Unknown Option Tag=" + tag);
			Thread.dumpStack();
		}
		return result;
	}

	/**
	 * String rows are parsed, so "6" gives 6.0; Boolean rows give 1 or 0. A parse failure or a
	 * null value on a non-String row is caught and leaves the result 0.
	 */
	public static final float getOptionValueFloat(String tag) {

		Integer ptr = optionPointers.get(tag);
		float result = 0F;
		if(ptr != null) {
			int idx = ptr.intValue();
			Object obj = options[idx][OPTION_VALUE];
			if(obj == null) obj = options[idx][OPTION_DEFAULT];

			try {
				if(options[idx][OPTION_DATATYPE] == String.class) {
					result = Float.parseFloat((String) obj);
				} else if(options[idx][OPTION_DATATYPE] == Integer.class) {
					result = ((Integer) obj).intValue();
				} else if(options[idx][OPTION_DATATYPE] == Float.class) {
					result = (Float) obj;
				} else if(options[idx][OPTION_DATATYPE] == Boolean.class) {
					result = (Boolean) obj ? 1 : 0;
				}
			} catch (Exception e) {
				System.err.println("Globals.getOptionValueFloat() failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.getOptionValueFloat() failed.  Unknown Option Tag=" + tag);
			Thread.dumpStack();
		}
		return result;
	}

	//************************************************************************************
	//*          I N I    F I L E    V A R I A B L E    H A N D L I N G
	//************************************************************************************
public  static final  int              getOptionValueInteger(String optionTag)               {
                                                                                                // Returns 0 when the tag index does not exist yet,
                                                                                                // when the tag is unknown, or when conversion fails.
                                                                                                // String rows are parsed, so displayNumber's "1"
                                                                                                // gives 1 and baseTilingMode's "3" gives 3; Float
                                                                                                // values are truncated toward zero, so 6.9f gives 6;
                                                                                                // Boolean values give 1 or 0.
                                                                                                int intValue = 0;
                                                                                                Object obj;
    if (optionPointers == null)                                                                 return intValue;
    Integer ptr = optionPointers.get(optionTag);
    if (ptr == null)                                                                            {
                                                                                                System.err.println("Globals.getOptionValueInteger() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
    else                                                                                        {
                                                                                                int o = (ptr).intValue();
                                                                                                obj = options[o][OPTION_VALUE];
                                                                                                // The default is used only while no value is stored;
                                                                                                // a value set to null by an empty string reads as
                                                                                                // the default again.
                                                                                                if   (obj==null)                                   obj = options[o][OPTION_DEFAULT];
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          intValue = Integer.parseInt((String)obj);
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      intValue = ((Integer)obj).intValue();
                                                                                                else if (options[o][OPTION_DATATYPE]==Float.class)                        intValue = ((Float)obj).intValue();
                                                                                                else if (options[o][OPTION_DATATYPE]==Boolean.class)                      intValue = ((Boolean)obj).booleanValue() ? 1 : 0;
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.getOptionValueInteger() failed.  Exception=" + exc);
                                                                                                }
                                                                                                }
    return intValue;                                                                            }


	//************************************************************************************
public  static final  String           getOptionValueString(String optionTag)                {
                                                                                                // Uses the default when unset and goes through the
                                                                                                // string cache.
                                                                                                return getOptionValueString(optionTag, true);
                                                                                                }
	//************************************************************************************
public  static final  String           getOptionValueString(String optionTag                ,
                                                            boolean         expand)           {
                                                                                                // Keeps the cache on; only the fallback to the
                                                                                                // default can be turned off.
                                                                                                return getOptionValueString(optionTag, expand, true);
                                                                                                }
	//************************************************************************************
public  static final  String           getRawOptionValueListString(String optionTag            ,
                                                            	boolean        expand)          {
                                                                                                // Gives the value as a choice-list label, with no
                                                                                                // $(...) expansion and no cache. Here expand only
                                                                                                // controls the fallback to the default, so with
                                                                                                // false an unset row gives null. Integer rows map
                                                                                                // their index to the label, for example
                                                                                                // debugLogLevel 2 gives sevTxt[2]; Float and Boolean
                                                                                                // rows give null, and an index outside the list is
                                                                                                // caught and printed.
                                                                                                String strValue = null;
                                                                                                Object obj;
    Integer ptr = optionPointers.get(optionTag);
    if (ptr==null)                                                                              {
                                                                                                System.err.println("Globals.getRawOptionValueListString() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
    else                                                                                        {
                                                                                                int o = (ptr).intValue();
                                                                                                obj = options[o][OPTION_VALUE];
                                                                                                if   (obj==null && expand)                         obj = options[o][OPTION_DEFAULT];
                                                                                                // A row with neither value nor usable default
                                                                                                // returns null here, before any conversion.
                                                                                                if   (obj==null)                                   return null;
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          strValue = (String)obj;
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      {
                                                                                                                                                            String[] list = (String[])options[o][OPTION_DATALIST];
                                                                                                                                                            strValue = list[((Integer)obj).intValue()];
                                                                                                                                                            }
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.getRawOptionValueListString() failed.  Exception=" + exc);
                                                                                                }
                                                                                                }
    return strValue;                                                                            }
	//************************************************************************************
public  static final  String           getOptionValueListString(String optionTag               ,
                                                            	boolean         expand          ,
                                                            	boolean         useStringCache) {
                                                                                                // Label form of the value, cached like
                                                                                                // getOptionValueString. With the cache off, this
                                                                                                // variant returns the plain label without expanding
                                                                                                // tokens or creating folders, unlike
                                                                                                // getOptionValueString.
                                                                                                String strValue = null;
                                                                                                Object obj;
    Integer ptr = optionPointers.get(optionTag);
    if (ptr==null)                                                                              {
                                                                                                System.err.println("Globals.getOptionValueListString() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
    else                                                                                        {
                                                                                                int o = (ptr).intValue();
                                                                                                // A cached slot is returned as it is until a setter
                                                                                                // or resetExpandedCache clears it. Changing an
                                                                                                // option that another row references does not clear
                                                                                                // the referring row; for example a new remoteHost
                                                                                                // leaves cachePath's cached path in place until
                                                                                                // resetExpandedCache.
                                                                                                if   (expandedCache[o]==null || !useStringCache)
                                                                                                                                                            {
                                                                                                obj = options[o][OPTION_VALUE];
                                                                                                if   (obj==null && expand)                         obj = options[o][OPTION_DEFAULT];
                                                                                                // Returning here leaves the slot empty, so an unset
                                                                                                // row without a default is looked up again on every
                                                                                                // call.
                                                                                                if   (obj==null)                                   return null;
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          strValue = (String)obj;
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      {
                                                                                                                                                            String[] list = (String[])options[o][OPTION_DATALIST];
                                                                                                                                                            strValue = list[((Integer)obj).intValue()];
                                                                                                                                                            }
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.getOptionValueListString() failed.  Exception=" + exc);
                                                                                                }
                                                                                                if  (useStringCache)                                        {
                                                                                                // Only rows with the e flag are expanded; the slot
                                                                                                // then holds the expanded text.
                                                                                                if   (options[o][OPTION_EXPANDSTRING]==Boolean.TRUE)                          expandedCache[o] = expandAppxString(strValue, false);
                                                                                                else                                                        expandedCache[o] = strValue;
                                                                                                // The expanded path goes to Secure.createDirs on
                                                                                                // every fresh computation, so a folder is created at
                                                                                                // most once per cache clear.
                                                                                                if   (options[o][OPTION_CREATEDIRS]==Boolean.TRUE)                          Secure.createDirs(expandedCache[o]);
                                                                                                }
                                                                                                                                                            }
                                                                                                if  (useStringCache)                                        strValue = expandedCache[o];
                                                                                                }
    return strValue;                                                                            }

	//************************************************************************************
public  static final  String           getRawOptionValueString(String optionTag                ,
                                                            	boolean         expand)         {
                                                                                                // Text form of the stored value, with no $(...)
                                                                                                // expansion, no folder creation and no cache.
                                                                                                // saveToIniFile calls it with expand false, so only
                                                                                                // values actually set are written, and tokens are
                                                                                                // kept as typed; for example userClientRoot set to
                                                                                                // "$(userHome)/x" is written in that form.
                                                                                                String strValue = null;
                                                                                                Object obj;
    Integer ptr = optionPointers.get(optionTag);
    if (ptr==null)                                                                              {
                                                                                                System.err.println("Globals.getRawOptionValueString() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
    else                                                                                        {
                                                                                                int o = (ptr).intValue();
                                                                                                obj = options[o][OPTION_VALUE];
                                                                                                if   (obj==null && expand)                         obj = options[o][OPTION_DEFAULT];
                                                                                                // Without a value and, when expand is true, without
                                                                                                // a default, the result is null.
                                                                                                if   (obj==null)                                   return null;
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          strValue = (String)obj;
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      strValue = ((Integer)obj).toString();
                                                                                                else if (options[o][OPTION_DATATYPE]==Float.class)                        strValue = ((Float)obj).toString();
                                                                                                else if (options[o][OPTION_DATATYPE]==Boolean.class)                      strValue = ((Boolean)obj).toString();
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.getRawOptionValueString() failed.  Exception=" + exc);
                                                                                                }
                                                                                                }
    return strValue;                                                                            }

	//************************************************************************************
public  static final  String           getOptionValueString(String optionTag                ,
                                                            boolean         expand           ,
                                                            boolean         useStringCache)  {
                                                                                                // Main string getter. Example with the cache on:
                                                                                                // userClientRoot has no value, so its default
                                                                                                // "$(userHome)/.appx" is taken; the e flag expands
                                                                                                // $(userHome) through this same method to the
                                                                                                // user.home property, which gives <home>/.appx. The
                                                                                                // d flag then creates that folder, and the text is
                                                                                                // cached.
                                                                                                String strValue = null;
                                                                                                Object obj;
    Integer ptr = optionPointers.get(optionTag);
    if (ptr==null)                                                                              {
                                                                                                System.err.println("Globals.getOptionValueString() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
    else                                                                                        {
                                                                                                int o = (ptr).intValue();
                                                                                                // With the cache on and the slot filled, conversion
                                                                                                // and expansion are skipped.
                                                                                                if   (expandedCache[o]==null || !useStringCache)
                                                                                                                                                            {
                                                                                                obj = options[o][OPTION_VALUE];
                                                                                                if   (obj==null && expand)                         obj = options[o][OPTION_DEFAULT];
                                                                                                // Here expand false with no stored value gives null,
                                                                                                // whatever the row's default is.
                                                                                                if   (obj==null)                                   return null;
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          strValue = (String)obj;
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      strValue = ((Integer)obj).toString();
                                                                                                else if (options[o][OPTION_DATATYPE]==Float.class)                        strValue = ((Float)obj).toString();
                                                                                                else if (options[o][OPTION_DATATYPE]==Boolean.class)                      strValue = ((Boolean)obj).toString();
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.getOptionValueString() failed.  Exception=" + exc);
                                                                                                }
                                                                                                // The slot is filled even when the converted value
                                                                                                // is null, in which case expandAppxString returns
                                                                                                // null again.
                                                                                                if  (useStringCache)                                        {
                                                                                                if   (options[o][OPTION_EXPANDSTRING]==Boolean.TRUE)                          expandedCache[o] = expandAppxString(strValue, false);
                                                                                                else                                                        expandedCache[o] = strValue;
                                                                                                if   (options[o][OPTION_CREATEDIRS]==Boolean.TRUE)                          Secure.createDirs(expandedCache[o]);
                                                                                                }
                                                                                                else                                                        {
                                                                                                // With the cache off, expansion and folder creation
                                                                                                // still happen, but nothing is stored;
                                                                                                // loadFromIniFile reads this way.
                                                                                                if   (options[o][OPTION_EXPANDSTRING]==Boolean.TRUE)                          strValue = expandAppxString(strValue, false);
                                                                                                if   (options[o][OPTION_CREATEDIRS]==Boolean.TRUE)                          Secure.createDirs(strValue);
                                                                                                }
                                                                                                                                                            }
                                                                                                // With the cache on, the result always comes from
                                                                                                // the slot, including right after it was filled.
                                                                                                if  (useStringCache)                                        strValue = expandedCache[o];
                                                                                                }
    return strValue;                                                                            }

	//************************************************************************************
private static final  String           getSysProp(String key) 
	{
	// Used by getClientUserHome only while the tag index does not exist yet.
	String val = Secure.getSystemProperty(key);
	return val;                                                                           		}

    
	//************************************************************************************
	//*          J A V A    C O N T R O L   S T R I N G    H A N D L I N G
	//************************************************************************************
	// Besides the ISO control characters, '!' through '(' also count as control characters.
public  static        boolean          isISOControl(char c)                                  {
    // Examples: '#' and '(' give true, ')' gives false, and ' ' gives false because the range
    // starts above the space.
    if   (Character.isISOControl(c))                                                            return true;
    if   (c > ' ' && c <= '(')                                                                  return true;
    return false;                                                                               }
public  static        boolean          isWindowsOS()                                         {
    // Tests whether os.name contains "Windows", with case significant.
    if   (System.getProperty("os.name").indexOf("Windows") != -1)                               return true;
    return false;                                                                               }
public  static        boolean          isMacOS()                                             {
    // A substring test, so any os.name containing "Mac" gives true.
    if   (System.getProperty("os.name").indexOf("Mac") != -1)                                   return true;
    return false;																				}

    
	//************************************************************************************
	//*          G L O B A L    V A R I A B L E    H A N D L I N G    A N D    M E T H O D S
	//************************************************************************************
public  static final  void             launchEditor()                                        {
                                                                                                // The lists are filled first so that the editor's
                                                                                                // choice boxes have entries; this differs from
                                                                                                // launchEditorNoSave only in the boolean passed to
                                                                                                // PropertySheet.
                                                                                                populateScanLists();
                                                                                                new PropertySheet(true,null);
                                                                                                }
public static final void launchEditorNoSave() {
											  String app = null;
                                              // Forwards a null application name to the
                                              // one-argument variant.
                                              launchEditorNoSave(app);                                 
                                              }
public static final void launchEditorNoSave(String app) {
                                                                                                populateScanLists();
                                                                                                new PropertySheet(false,null);
                                                                                                }

    
/**
 * Formats the current time in the default time zone, using DATE_FORMAT_APPX_RAW when no pattern is
 * given. The output is always cut to at most 16 characters: the pattern "yyyy-MM-dd HH:mm:ss"
 * prints 19 characters and loses ":ss", while "HH:mm" keeps its 5.
 */
public static final String now(String date_format)                                   {
     Calendar cal = Calendar.getInstance(TimeZone.getDefault());
       SimpleDateFormat sdf;
       if (date_format==null)                                                                        {
       sdf = new SimpleDateFormat(DATE_FORMAT_APPX_RAW);
       } else {
       sdf = new SimpleDateFormat(date_format);
       }
		sdf.setTimeZone(TimeZone.getDefault());
		String formatted = sdf.format(cal.getTime());
		return formatted.substring(0,Math.min(16,formatted.length()));
	}
/**
 * Replaces only the first match, found without regard to case, and a null replacement deletes the
 * match. For example replace("A$(HOST)b", "$(host)", "x") gives "Axb". A null string or pattern
 * returns the string unchanged.
 */
public static final String replace(String str,String pattern,String replace) {
                                                                                    if   (str==null || pattern==null) return str;
		                                                                        int findPos = str.toLowerCase().indexOf(pattern.toLowerCase());
		                                                                        if   (findPos<0)                  return str;
        	                                                                        // Text before the match is empty when the match
        	                                                                        // starts at index 0.
        	                                                                        String pre      = (findPos>0                       ) ? str.substring(0,findPos)                                       : "";       
				                                                                String repl     = (replace != null                ) ? replace                                                         : "";       
        				                                                        // Text after the match is empty when the match ends
        				                                                        // the string.
        				                                                        String post     = (findPos+pattern.length()<str.length()) ? str.substring(findPos+pattern.length())            : ""; 
                                                                                    return  pre+repl+post; }
	//************************************************************************************
	//*          I N T E R N A L    V A R I A B L E S    A N D    M E T H O D S
	//************************************************************************************

public  static final  void             resetExpandedCache()                                  { expandedCache = new String[options.length];

                                                                                               }

	//************************************************************************************
public  static final  void             reset()                                               { defaultEditInsets = null;
                                                                                               // A new instance drops the INI object, its file
                                                                                               // name, the server constants and the loaded flag,
                                                                                               // and defaultEditInsets is cleared so that the next
                                                                                               // request rebuilds it. Values already in the options
                                                                                               // table are kept, so they survive into the next
                                                                                               // load.
                                                                                               currentGlobals = new Globals();
                                                                                               optionPointers = new Hashtable<Object,Integer>();
                                                                                               // Tags must be unique: with two equal tags the later
                                                                                               // row would win and the earlier one could not be
                                                                                               // reached by tag.
                                                                                               for (int i=0;i<options.length;i++)
                                                                                               optionPointers.put(options[i][OPTION_TAG], new Integer(i));
																							   // Old cache slots could point at rows under a
																							   // previous state, so all of them are cleared.
																							   resetExpandedCache();
																							   }

	//************************************************************************************
public  static final  void             save(String app)                                      { getCurrentGlobals().saveToIniFile(app,false);
                                                                                               }
/**
 * app becomes the INI profile, and null writes to "Default:"; realSave is passed on as
 * forceUpdate.
 */
public  static final  void             save(String app, boolean realSave)                    { getCurrentGlobals().saveToIniFile(app,realSave);
                                                                                               }

	//************************************************************************************
public  static void                    setCurrentGlobals(Globals current)                    { currentGlobals = current; }

	//************************************************************************************
public  static final  void             setIniFile(String newIniFile, String profileName)                 { reset();
                                                                                               // reset() has just assigned currentGlobals, so this
                                                                                               // returns the new instance. The file name must be
                                                                                               // set before loading, because loadFromIniFile finds
                                                                                               // the file through getIniFile.
                                                                                               getCurrentGlobals();
                                                                                               currentGlobals.iniFile = newIniFile;
                                                                                               // A null profileName makes the load read the profile
                                                                                               // name from the INI file itself.
                                                                                               currentGlobals.loadFromIniFile(profileName);
                                                                                               }

	//************************************************************************************
public  static final  void             setOptionOldValue(String optionTag, String newValue)  {
                                                                                                // Restores or sets a value without touching the
                                                                                                // force-save flag, so this change alone does not
                                                                                                // make save() write the row. A null newValue copies
                                                                                                // back the old-value column; any other text is
                                                                                                // parsed by the row type, and unlike setOptionValue
                                                                                                // an empty string is parsed as well, so "" on an
                                                                                                // Integer row fails, is printed, and leaves the
                                                                                                // value unchanged.
                                                                                                Integer ptr = optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (newValue==null)                                       options[o][OPTION_VALUE] = options[o][OPTION_OLD_VAL];
                                                                                                else                                                        {
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          options[o][OPTION_VALUE] = newValue;
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      options[o][OPTION_VALUE] = new Integer(newValue);
                                                                                                else if (options[o][OPTION_DATATYPE]==Float.class)                        options[o][OPTION_VALUE] = new Float(newValue);
                                                                                                else if (options[o][OPTION_DATATYPE]==Boolean.class)                      options[o][OPTION_VALUE] = new Boolean(newValue);
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionOldValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionOldValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
                                                                                                }

	//************************************************************************************
public  static final  void             setOptionValue(String optionTag, boolean newValue)    { setOptionValue(optionTag, newValue, false); }
/**
 * String rows get "true" or "false", Integer rows 1 or 0, and Float rows 1.0 or 0.0.
 */
public  static final  void             setOptionValue(String optionTag, boolean newValue, boolean override)
                                                                                             {
                                                                                                Integer ptr = optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                // The last setter call decides: a call without
                                                                                                // override resets force-save to the autosave flag,
                                                                                                // so it can cancel an earlier forced save of a row
                                                                                                // that lacks the a flag.
                                                                                                if   (override)                                             options[o][OPTION_FORCESAVE] = Boolean.TRUE;
                                                                                                else                                                        options[o][OPTION_FORCESAVE] = options[o][OPTION_AUTOSAVE];
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          options[o][OPTION_VALUE] = ""+newValue;
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      options[o][OPTION_VALUE] = new Integer(newValue ? 1 : 0);
                                                                                                else if (options[o][OPTION_DATATYPE]==Float.class)                        options[o][OPTION_VALUE] = new Float(newValue ? 1 : 0);
                                                                                                else if (options[o][OPTION_DATATYPE]==Boolean.class)                      options[o][OPTION_VALUE] = new Boolean(newValue);
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                }
                                                                                                }

	//************************************************************************************
public  static final  void             setOptionValue(String optionTag, float newValue)    { setOptionValue(optionTag, newValue, false); }
/**
 * Integer rows truncate, so 2.7f is stored as 2; Boolean rows become true for any nonzero value;
 * String rows get the float's text, such as "2.7".
 */
public  static final  void             setOptionValue(String optionTag, float newValue, boolean override)
                                                                                             {
                                                                                                Integer ptr = optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (override)                                             options[o][OPTION_FORCESAVE] = Boolean.TRUE;
                                                                                                else                                                        options[o][OPTION_FORCESAVE] = options[o][OPTION_AUTOSAVE];
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          options[o][OPTION_VALUE] = ""+newValue;
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      options[o][OPTION_VALUE] = new Integer((int)newValue);
                                                                                                else if (options[o][OPTION_DATATYPE]==Float.class)                        options[o][OPTION_VALUE] = new Float(newValue);
                                                                                                else if (options[o][OPTION_DATATYPE]==Boolean.class)                      options[o][OPTION_VALUE] = new Boolean(newValue!=0.0f);
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                }
                                                                                                }

	//************************************************************************************
public  static final  void             setOptionValue(String optionTag, int newValue)        { setOptionValue(optionTag, newValue, false); }
/**
 * Float rows store 3 as 3.0f; String rows store the digits, so setOptionValue("displayNumber", 1)
 * stores "1".
 */
public  static final  void             setOptionValue(String optionTag, int newValue, boolean override)
                                                                                             {
                                                                                                Integer ptr = optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (override)                                             options[o][OPTION_FORCESAVE] = Boolean.TRUE;
                                                                                                else                                                        options[o][OPTION_FORCESAVE] = options[o][OPTION_AUTOSAVE];
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          options[o][OPTION_VALUE] = ""+newValue;
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      options[o][OPTION_VALUE] = new Integer(newValue);
                                                                                                else if (options[o][OPTION_DATATYPE]==Float.class)                        options[o][OPTION_VALUE] = new Float(newValue);
                                                                                                else if (options[o][OPTION_DATATYPE]==Boolean.class)                      options[o][OPTION_VALUE] = new Boolean(newValue!=0);
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                }
                                                                                                }

	//************************************************************************************
public  static final  void             setOptionValue(String optionTag, String newValue)     { setOptionValue(optionTag, newValue, false); }
/**
 * Replaces the row's choice list only. Unknown tags are ignored without a report, and the string
 * cache is not cleared.
 */
private static final  void             setOptionList(String optionTag, String[] newList)     {
                                                                                                Integer ptr = optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                options[o][OPTION_DATALIST] = newList;
                                                                                                }
                                                                                              }
/**
 * Sets a value given as a choice-list label. Integer rows store the index of the first label equal
 * to newValue, compared with case significant; for example "Large" in {"Small", "Medium", "Large"}
 * stores 2. A label not in the list leaves the value unchanged, although the save flag and the
 * cache slot have already been updated. Float and Boolean rows are not changed.
 */
public  static final  void             setOptionListValue(String optionTag, String newValue, boolean override)    
                                                                                             {
                                                                                                Integer ptr = optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (override)                                             options[o][OPTION_FORCESAVE] = Boolean.TRUE;
                                                                                                else                                                        options[o][OPTION_FORCESAVE] = options[o][OPTION_AUTOSAVE];
                                                                                                // An empty or null label clears the value, so reads
                                                                                                // fall back to the default.
                                                                                                if   (newValue == null || newValue.length()==0)              {
                                                                                                options[o][OPTION_VALUE] = null;
                                                                                                return;
                                                                                                }
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          options[o][OPTION_VALUE] = newValue;
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      {
		                                                                                                                // A row without a list throws here; the exception is
		                                                                                                                // caught and printed below.
		                                                                                                                String[] list = (String[])options[o][OPTION_DATALIST];
		                                                                                                                for (int i = 0; i < list.length; i++) {
		                                                                                                                if   (list[i].equals(newValue))             {
		                                                                                                                options[o][OPTION_VALUE] = new Integer(i);
		                                                                                                                return;
		                                                                                                                }
		                                                                                                                }
                                                                                                                                                            }
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionListValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionListValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                }
                                                                                                }
/**
 * Parses text by the row type, and loadFromIniFile and setProp both go through it. An empty or
 * null string clears the value, so setOptionValue("lastHost", "") makes getOptionValueString
 * return the default "localhost". A parse failure, such as "abc" on an Integer row, is printed and
 * leaves the old value; Boolean rows are true only for "true" in any case.
 */
public  static final  void             setOptionValue(String optionTag, String newValue, boolean override) 
                                                                                             {
                                                                                                Integer ptr = optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (override)                                             options[o][OPTION_FORCESAVE] = Boolean.TRUE;
                                                                                                else                                                        options[o][OPTION_FORCESAVE] = options[o][OPTION_AUTOSAVE];
                                                                                                if   (newValue == null || newValue.length() == 0)           {
                                                                                                options[o][OPTION_VALUE] = null;
                                                                                                return;
                                                                                                }
                                                                                                try                                                         {
                                                                                                if   (options[o][OPTION_DATATYPE]==String.class)                          options[o][OPTION_VALUE] = newValue;
                                                                                                else if (options[o][OPTION_DATATYPE]==Integer.class)                      options[o][OPTION_VALUE] = new Integer(newValue);
                                                                                                else if (options[o][OPTION_DATATYPE]==Float.class)                        options[o][OPTION_VALUE] = new Float(newValue);
                                                                                                else if (options[o][OPTION_DATATYPE]==Boolean.class)                      options[o][OPTION_VALUE] = new Boolean(newValue);
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                }
                                                                                                }

	//************************************************************************************
	//*          S T R I N G    D A T A    M E M B E R S
	//************************************************************************************

	//************************************************************************************
	//*          E X P A N D E D    S T R I N G     C A C H E
	//************************************************************************************

	//************************************************************************************
	//* LOCAL VARIABLES DATA MEMBERS
	//************************************************************************************

	/** A flag to show if the INI file has been loaded or not */
	private boolean iniFileLoaded = false;

	/** The server constants */
	private Hashtable<String, String> serverConstants = null;

	/** The graphics configuration use to display on the current screen device */
	private static GraphicsConfiguration currentGC = null;

	/**
	 * One-based number of the device chosen by getGraphicsConfiguration.
	 */
	private static int currentDisplayNumber;

	/** The character encodings, by type */
	private static String[] encodings = null;

	/** The auth certificate */
	private static X509Certificate currentCertificate = null;
	/**
	 * Set only while it is still null; see setTrustLevel.
	 */
	private static AppxTrustManager.TrustLevel trustlevel = null;

	/** 
	 * @return the serverConstants
	 */
	public Hashtable<String, String> getServerConstants() {
		// Returns the same table that setServerConstants received, or null.
		return serverConstants;
	}

	/**
	 * Read all options from the INI file.
	 */
	private final void loadFromIniFile(String profileName) {
		// load the INI file
		ini = new INIFile();
		// The boolean result of setIniFileName is kept in iniFileLoaded; saveToIniFile uses it to
		// decide whether to write every row.
		iniFileLoaded = ini.setIniFileName(getIniFile());

		if (profileName == null) {
			// Sections are named "<profile>:<section>". The profileName row has an empty section,
			// so its key is read from "Default:", and "Default" is used when the key is absent.
			profileName = ini.getIniString("Default:", "profileName", "Default");
		}
		String profile = profileName + ":";

		// get the value for each of the options from the INI
		int optionCount = options.length;
		// Every row is read, including headers and hidden Session rows.
		for (int i = 0; i < optionCount; i++) {
			String section = profile + getOptionSection(i);
			String keyword = getOptionTag(i);
			// The fallback for a missing key is the current value, not the default, because expand
			// is false; rows absent from the file keep what was set earlier, for example by
			// setProp or a previous file, and unset rows stay null. With the cache off, an
			// e-flagged row that already holds a value gets it back expanded.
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
		// With no profile, saving always targets "Default:", while loading would use the
		// profileName stored in the file.
		if (profileName == null) {
			profile = "Default:";
		} else {
			profile = profileName + ":";
		}
		int optionCount = options.length;
		for (int i = 0; i < optionCount; i++) {
			// When the file was not loaded, every row passes this test, so every key is written;
			// rows that are not force-saved are written with a null value.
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
					// The raw, unexpanded value is used so that tokens stay in the file; an unset
					// row gives null.
					datavalue = getRawOptionValueString(keyword, false);
					// don't write if default value
					if (datavalue != null && datavalue.equals(getOptionDefaultValueString(keyword))) {
						datavalue = null;
					}

					// don't write if zero length
					if (datavalue != null && datavalue.length() == 0) {
						// An empty value is also written as null.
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

	/**
	 * Keeps the table, copies the four encoding names the server sent into hidden Session rows,
	 * and rebuilds the encodings array from them. Keys the server omits leave those rows as they
	 * were. A null table is stored, and the method returns before loadEncodings, so the previous
	 * encodings stay in use.
	 */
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

		// Runs after the rows are updated, so the array reflects the new server values.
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
		// Splits at whitespace outside quotes and keeps the quotes in each token; for example a "b
		// c" 'd' gives [a, "b c", 'd']. The tokens are counted first to size the array, and blank
		// or null input gives null.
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
		// Same walk as parseQuotedStrings, but one outer pair of matching quotes is removed from
		// each token; a "b c" 'd' gives [a, b c, d], while x"y z" stays as it is, since it does
		// not start with a quote.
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

	/**
	 * Uses the same token walk as the two parsing methods so that the counts agree with their
	 * loops; null or blank input counts 0.
	 */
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
		// Returns null for null or blank input.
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
		// Scanning stops at the first whitespace seen while no quote is open. A quote is closed
		// only by the same character, so the other kind is literal inside it; "it's ok" x gives
		// "it's ok". An unclosed quote runs to the end, so "a b gives "a b.
		while (idx < length && (!Character.isWhitespace(workString.charAt(idx)) || quote != 0)) {
			char currChar;

			currChar = workString.charAt(idx);
			if (currChar == '\'' || currChar == '"') {
				if (quote == 0) {
					// The opening quote kind is remembered so that only the same kind closes it.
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
			// Both ends must carry the same kind of quote: 'x" stays as it is, a lone " is too
			// short, and "" becomes the empty string.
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

		// The outer pair is removed first, then every remaining double quote, then every single
		// quote; for example "it's" becomes its.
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
		// Built once from the four inset options, in the Insets order top, left, bottom, right,
		// and then shared; later option changes are not seen until reset() clears it.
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
		// Queries the graphics environment on each call; the list cached by populateScanLists is
		// separate.
		return getSystemFontNames();
	}

	/**
	 * The configuration is chosen once and cached. A displayNumber outside 1 to the device count,
	 * for example 3 with two screens, or text that does not parse and so reads as 0, falls back to
	 * display 1 and stores "1" in the option. Device n is found at index n-1.
	 */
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
		// Returns the stored array itself, not a copy.
		return args;
	}

	/**
	 * Set the command-line args.
	 */
	public static void setArgs(String argslist[]) {
		// set the value from the input
		args = argslist.clone();

		// if prop value contains blanks, make sure it's quoted with double
		// quotes
		if (args == null || args.length <= 0 || args[0] == null) {
			// A null array, an empty one, or a null first element leaves the copy as it is.
			return;
		}

		for (int idx = 0; idx < args.length; idx++) {
			String arg = args[idx];
			// An argument with a space and an '=' beyond its first character gets its value
			// wrapped in double quotes; for example -a=My App becomes -a="My App".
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
		// Reuses the stored command-line arguments.
		newInstance(null);
	}

	/**
	 * Launch a new instance of this program using all current command line args
	 * (unless new ones are given).
	 */
	public static void newInstance(String newArgs) {
		// Starts another copy of the program through LocalPrint.startWindowsDocument. The branch
		// follows lastTab, compared without regard to case, and lastTab defaults to Remote. Each
		// login argument is added only when the argument text does not already contain its name;
		// the test uppercases both sides and matches substrings, so any longer option name that
		// contains it also counts.
		System.err.println("newInstance() launchName=[" + launchName + "], args=[" + dumpArgs(args) + "], newArgs=["
				+ newArgs + "]");
		// build a command to run that contains the program name and all the
		// current command-line parms from Globals
		String argString = (newArgs == null) ? dumpArgs(Globals.getArgs()) : newArgs;
		String argStringUC = argString.toUpperCase();

		if (getOptionValueString("lastTab").equalsIgnoreCase("remote")) {
			// The remote branch uses launchName without adding quotes.
			String runString = launchName + " " + argString;
			if (argStringUC.indexOf("-connectMode".toUpperCase()) < 0) {
				runString += " -connectMode=" + "remote";
			}
			if (argStringUC.indexOf("-remoteUser".toUpperCase()) < 0) {
				// User, port and host come from the last login values kept by the login dialog.
				runString += " -remoteUser=" + getOptionValueString("lastUser");
			}
			if (argStringUC.indexOf("-remotePort".toUpperCase()) < 0) {
				runString += " -remotePort=" + getOptionValueString("lastPort");
			}
			if (argStringUC.indexOf("-remoteHost".toUpperCase()) < 0) {
				runString += " -remoteHost=" + getOptionValueString("lastHost");
			}
			if (argStringUC.indexOf("-remotePassword".toUpperCase()) < 0 && getOptionValueString("lastPassword") != null) {
				// the password goes in a file that only this user can read (the new session reads and deletes it),
				// as the command line can be read by every user
				try {
					// The file holds the Base64 form of the password bytes in the platform default
					// charset. Its path goes between the "++@" and "++" markers, and the whole
					// argument is double-quoted so that a path with spaces stays one argument. If
					// the write fails, the error is printed and no password argument is added.
					Path passwordFile = Files.createTempFile("appx", ".pw");
					Files.write(passwordFile, Base64.getEncoder().encode(getOptionValueString("lastPassword").getBytes()));
					runString += " \"-remotePassword=" + "++@" + passwordFile + "++\"";
				} catch (IOException e) {
					System.err.println("newInstance() password file exception=" + e);
				}
			}

			LocalPrint.startWindowsDocument(runString);
		} else {
			String runString = null;
			// A name that already ends in a quote is used as it is; otherwise it is quoted so that
			// a path with spaces stays one token.
			if (launchName.endsWith("\"")) {
				runString = launchName + argString;
			} else {
				runString = "\"" + launchName + "\"" + argString;
			}

			if (argStringUC.indexOf("-connectMode".toUpperCase()) < 0) {
				runString += " -connectMode=" + "local";
			}
			if (argStringUC.indexOf("-enginePath".toUpperCase()) < 0) {
				// The engine path comes from lastPath and is appended without quotes.
				runString += " -enginePath=" + getOptionValueString("lastPath");
			}
			LocalPrint.startWindowsDocument(runString);
		}
	}

	/**
	 * Concatenates the arguments, each preceded by one space; an empty array gives the empty
	 * string.
	 */
	private static String dumpArgs(String[] argsIn) {
		String result = "";
		for (String arg : argsIn) {
			result += " " + arg;
		}
		return result;
	}

	/**
	 * Splits at the first '=': "screenRows=30" sets screenRows to 30, and "windowTitle=a=b" sets
	 * the title to "a=b". A pair with no '=', or one that starts with '=', is ignored; an unknown
	 * tag is reported by setOptionValue.
	 */
	public static void setProp(String pair) {
		int delim = pair.indexOf('=');
		if (delim > 0) {
			String tag = pair.substring(0, delim);
			String value = pair.substring(delim + 1);
			setOptionValue(tag, value);
		}
	}

	/**
	 * Before loadEncodings has run, every type gives characterEncoding; afterwards the type
	 * indexes the array, and a type outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getEncodingFor(int type) {
		if (encodings == null) {
			return getOptionValueString("characterEncoding");
		}
		return encodings[type];
	}

	/**
	 * Takes a snapshot of the options; later changes are not seen until this runs again. Session
	 * rows have no defaults, so an encoding the server did not send is null here and falls back to
	 * characterEncoding, whose default is ISO-8859-1.
	 */
	public static void loadEncodings() {
		encodings = new String[5];
		encodings[ENCODING_NONE] = getOptionValueString("characterEncoding");
		encodings[ENCODING_RAW] = getOptionValueString("rawEncoding");
		encodings[ENCODING_NATIONAL] = getOptionValueString("nationalEncoding");
		encodings[ENCODING_UCODE32] = getOptionValueString("ucode32Encoding");
		encodings[ENCODING_NETWORK] = getOptionValueString("networkEncoding");

		if (encodings[ENCODING_RAW] == null) {
			encodings[ENCODING_RAW] = encodings[ENCODING_NONE];
		}
		if (encodings[ENCODING_NATIONAL] == null) {
			encodings[ENCODING_NATIONAL] = encodings[ENCODING_NONE];
		}
		if (encodings[ENCODING_UCODE32] == null) {
			encodings[ENCODING_UCODE32] = encodings[ENCODING_NONE];
		}
		if (encodings[ENCODING_NETWORK] == null) {
			encodings[ENCODING_NETWORK] = encodings[ENCODING_NONE];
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
		// Checks the string by a round trip: String.getBytes replaces characters the charset
		// cannot encode, so decoding no longer gives the original. For example, a euro sign under
		// ISO-8859-1 comes back as '?' and the check fails.
		String encoding = getEncodingFor(enc);
		try {
			byte[] testBytes = value.getBytes(encoding);
			String testString = new String(testBytes, encoding);
			if (testString.equals(value)) {
				return true;
			}

			// The failure is also shown on the main view's status line, white on red.
			CharView.view.setStatusText("'" + value + "' is not valid for '" + encoding + "' encoding.", Color.white,
					Color.red);
			return false;
		} catch (Exception ex) {
			// An unknown or null encoding name lands here, and the exception message is shown on
			// the status line.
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
		// Only the first non-null level is kept; later calls are ignored, and passing null leaves
		// the field unchanged.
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
		// As with the trust level, the first certificate stored stays for the life of the class.
		if (currentCertificate == null) {
			currentCertificate = cert;
		}
	}

}
