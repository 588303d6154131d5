package view;

import comm.IOHandler;
import comm.TMenu;
import comm.TUpdateLangId;
import comm.msg.MApp;
import comm.msg.MBox;
import comm.msg.MBtn;
import comm.msg.MDisplayMessage;
import comm.msg.MField;
import comm.msg.MFile;
import comm.msg.MFld;
import comm.msg.MGuiEditCmd;
import comm.msg.MMnu;
import comm.msg.MRCBlock;
import comm.msg.MSlctkeysData;
import comm.msg.MWidget;

import doc.AppxResource;
import doc.AppxToolkit;
import doc.Document;
import doc.Globals;
import doc.LocalPrint;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

/**
 * CharView is the main window of the client.
 * <p>
 * It owns the character grid (the top Display and one Display per window box of
 * the screen), the fonts, colours and icons all controls share, the menu bar, the
 * tool bars and the status bar.  It turns what the server sent into the Document
 * into controls (updater), and turns what the user does (keys, mouse, buttons,
 * menus) into options sent to the server.  While the client waits for the server,
 * user events are kept in a type-ahead buffer and replayed when the server next
 * shows a screen that waits for input (processTypeaheadBuffer).
 * <p>
 * All server access runs on one worker thread, in order; the screen is built on
 * the event dispatch thread.  There is one CharView, known as CharView.view and
 * CharView.view_2.
 */
public class CharView extends JFrame
	implements ActionListener, KeyListener, MouseListener, MouseMotionListener,
	           ComponentListener, AdjustmentListener, ItemListener, HyperlinkListener
{
	private static final long serialVersionUID = 6120335476511839321L;
	public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/CharView.java,v 1.4 $";

	// ------------------------------------------------------------------
	// The one view, and what every control shares
	// ------------------------------------------------------------------

	/** The main window (the same object under both names). */
	public static CharView view = null;
	public static CharView view_2 = null;

	/** The document of the session. */
	public static Document document = null;

	/** The outermost Display (the whole application area of the screen). */
	public static Display topBox = null;

	/** The Display of the active window (the last window box of the screen). */
	public static Display focusBox = null;

	/** The field that carries the status message (field special flag 8), if any. */
	public static MFld stat_msg_fld = null;

	/** Pixel size of one character cell. */
	public static int charWidth = 8;
	public static int charHeight = 18;

	/** The font of the character grid. */
	public static Font normalFont = new Font("Monospaced", Font.PLAIN, 12);

	/**
	 * The APPX colours: an attribute colour value n (1..15) is colorTable[n-1].
	 * The order is that of the ANSI terminal colours, then their bright variants.
	 */
	public static Color[] colorTable = {
		Color.black, new Color(0xAA, 0, 0), new Color(0, 0xAA, 0), new Color(0xAA, 0x55, 0),
		new Color(0, 0, 0xAA), new Color(0xAA, 0, 0xAA), new Color(0, 0xAA, 0xAA), new Color(0xAA, 0xAA, 0xAA),
		new Color(0x55, 0x55, 0x55), new Color(0xFF, 0x55, 0x55), new Color(0x55, 0xFF, 0x55), new Color(0xFF, 0xFF, 0x55),
		new Color(0x55, 0x55, 0xFF), new Color(0xFF, 0x55, 0xFF), new Color(0x55, 0xFF, 0xFF)
	};

	/** The browser hosting the applet: 0 none, 1 Netscape/Mozilla, 2 Internet Explorer. */
	public static int browserID = 0;

	/** The log window (script logPrint output). */
	public static JFrame logFrame = null;
	public static JTextArea logText = null;

	// ------------------------------------------------------------------
	// Launch environment and window state
	// ------------------------------------------------------------------

	public Applet applet = null;
	public boolean webstartEnabled = false;
	/** Shown as the wallpaper of the top box until the server attaches; the cursor is hidden meanwhile. */
	public Image splashImage = null;
	/** Set by the Displays when they paint. */
	public boolean paintComponents = false;
	/** The main box title is drawn in a Windows style title bar of its own. */
	public boolean windowsTitleBar = false;

	// ------------------------------------------------------------------
	// Character grid, fonts, colours, icons
	// ------------------------------------------------------------------

	/** Tiling mode of the wallpaper while not connected (option baseTilingMode). */
	public int basemode = 3;
	/** Margins around every box: one cell, and room for the report viewer bar at the bottom. */
	public Insets boxInsets = new Insets(18, 8, 27, 8);
	public int charDescent = 3;

	public Font footerFont = new Font("SansSerif", Font.PLAIN, 12);
	public Font footnoteFont = new Font("SansSerif", Font.PLAIN, 10);
	public Font printerFont = new Font("Monospaced", Font.PLAIN, 12);

	public Color boldFgColor, buttonBgColor, buttonFgColor, editBgColor, editBgColor2,
		frameBgColor, frameFgColor, windowColor, scanBgColor,
		ilfCommColor, ilfExitColor, ilfLabelColor, ilfLitColor, ilfModColor, ilfVerbColor;

	public Icon alphaIcon, dateIcon, numericIcon, fileDiskIcon, fileMemIcon, fileNoneIcon;

	// ------------------------------------------------------------------
	// Keys, options and the type-ahead buffer
	// ------------------------------------------------------------------

	/** Caret offset to restore after a value-changed (333) round trip. */
	public int lastOffset = -1;
	/** The last option sent to the server. */
	public int lastOption = 0;
	/** Typing this key starts an option number (e.g. `12 Enter sends option 12). */
	public char optionKey = '`';
	/** Name and key code of a special key that starts an option number instead of optionKey. */
	public String optionSpecialKey = "";
	public int optionSpecialKeyId = 0;
	/** Position in the option number being typed; 0 = none is being typed. */
	public int seqIdx = 0;

	/** True while a server request is being processed by the worker thread. */
	public volatile boolean accessingServer = false;
	/** True while the server waits for input and no event of this turn is under way yet. */
	public volatile boolean readyForInput = false;

	// ------------------------------------------------------------------
	// Controls of the current screen
	// ------------------------------------------------------------------

	public Component currentComponent = null;
	/** The focus owner when the last option was sent. */
	public Component lastFocus = null;
	/** Drop targets of the current screen. */
	public Vector<AppxDropTarget> vDnD = new Vector<AppxDropTarget>();
	/** Tables kept from the last screen for reuse, and the tables of the screen being built. */
	public Hashtable<String, Object> widgetPersist = new Hashtable<String, Object>();
	public Hashtable<String, Object> widgetPersistNew = new Hashtable<String, Object>();

	/** Holds the tool bars (north of the content pane). */
	public JPanel toolBar;
	/** The standard tool bar, unless the server sends its own. */
	public JToolBar defaultToolBar = null;
	/** Show the bounds of all controls in the image editor. */
	public boolean showImgEditorControls = false;

	// ------------------------------------------------------------------
	// Private state
	// ------------------------------------------------------------------

	private static final String CMD_EXIT = "exit";
	private static final String CMD_LOG = "viewlog";
	private static final String CMD_TOOLBAR = "toolbar";
	private static final int SCROLL_HOME = 3;		// resting value of a box's scroll bar

	private final Vector<Display> displays = new Vector<Display>();
	private JStatusBar statusBar;
	private String statusText = "";
	private JToolBar serverToolBar = null;
	private final JPopupMenu popupMenu = new JPopupMenu();
	private final Vector<JMenu> serverMenus = new Vector<JMenu>();
	private ImgEditorPane imgEditor = null;
	private DataPalette dataPalette = null;
	private JButton defaultButton = null;
	private Dimension packedSize = null;
	private boolean needPack = true;
	private Vector<MDisplayMessage> screenMessages = null;

	private final Vector<AWTEvent> typeahead = new Vector<AWTEvent>();
	private volatile boolean waitingForServer = true;		// old type-ahead code: no screen waits for input
	private boolean replaying = false;
	private boolean swallowEnter = false;
	private final StringBuilder optionBuffer = new StringBuilder();
	private final Hashtable<Integer, Integer> keyOptions = new Hashtable<Integer, Integer>();

	private int lostFocusCmd = Document.OPT_NULL;
	private int valueChangedCmd = Document.OPT_NULL;
	private AppxControl lostFocusCtl = null;

	private Timer interactiveTimer = null;
	private Point scanCursor = null;
	private Rectangle scanField = null;
	private boolean userObjectHasFocus = false;
	private boolean windowActive = true;
	private boolean justGotFocus = false;
	private boolean repaintLevelZero = false;
	private boolean adjusting = false;

	private final Hashtable<String, Vector<AppxControlCache>> widgetCache = new Hashtable<String, Vector<AppxControlCache>>();
	private final Hashtable<String, AppxControlCache> widgetDefaults = new Hashtable<String, AppxControlCache>();

	private final AtomicInteger serverTasks = new AtomicInteger(0);
	private final ExecutorService serverQueue = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AppxServerAccess");
		t.setDaemon(true);
		return t;
	});

	private static Set<String> fontFamilies = null;

	// ==================================================================
	// Construction
	// ==================================================================

	public CharView() {
		this(document, AppxMain.applet);
	}

	/**
	 * Builds the main window: fonts, colours, content pane, top Display and status bar.
	 * The menu bar and tool bars are made when the server's features are known
	 * (makeMenubar, makeToolbar, createDefaultToolbar); the frame is shown by the caller.
	 */
	public CharView(Document doc, Applet app) {
		super(Globals.getGraphicsConfiguration());
		view = this;
		view_2 = this;
		applet = app;
		webstartEnabled = System.getProperty("javawebstart.version") != null || System.getProperty("jnlpx.home") != null;
		browserID = detectBrowser();
		if (doc != null) {
			document = doc;
			doc.registerCharView(this);
		}

		FocusManager.setCurrentManager(new AppxFocusManager());
		initFonts();
		initColors();
		initKeys();
		alphaIcon = AppxResource.Gfx.FIELD_ALPHA_ICON.icon();
		numericIcon = AppxResource.Gfx.FIELD_NUMBER_ICON.icon();
		dateIcon = AppxResource.Gfx.FIELD_DATE_ICON.icon();
		fileDiskIcon = AppxResource.Gfx.FILE_DISK_ICON.icon();
		fileMemIcon = AppxResource.Gfx.FILE_MEM_ICON.icon();
		fileNoneIcon = AppxResource.Gfx.FILE_NONE_ICON.icon();
		basemode = optInt("baseTilingMode", 3);

		setTitle("APPX");
		setIconImage(gfxImage(AppxResource.Gfx.APPX_FRAME_ICON));
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowHandler());

		JoeContentPane cp = new JoeContentPane();
		cp.setView(this);
		cp.setLayout(new BorderLayout());
		setContentPane(cp);

		toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		statusBar = makeStatusBar();
		cp.add(statusBar, BorderLayout.SOUTH);

		int cols = Document.sizMax != null ? Document.sizMax.width : optInt("screenColumns", 80);
		int rows = Document.sizMax != null ? Document.sizMax.height - 3 : optInt("screenRows", 24);
		if (cols <= 0) cols = 80;
		if (rows <= 0) rows = 24;
		topBox = new Display(this, 0, 0, cols, rows, true);
		topBox.setTopBox();
		topBox.setFocusBox();
		topBox.setOpaque(true);
		focusBox = topBox;
		displays.add(topBox);
		splashImage = gfxImage(AppxResource.Gfx.SPLASH_IMAGE);
		if (splashImage != null) topBox.setTileImage(splashImage, false);
		topBox.unlockScreen();
		cp.add(topBox, BorderLayout.CENTER);

		pack();
		packedSize = topBox.getPreferredSize();
		setLocationRelativeTo(null);
	}

	private int detectBrowser() {
		if (applet == null) return 0;
		String b = (System.getProperty("browser", "") + " " + System.getProperty("browser.vendor", "")).toLowerCase();
		if (b.indexOf("netscape") >= 0 || b.indexOf("mozilla") >= 0) return 1;
		if (b.indexOf("microsoft") >= 0 || b.indexOf("msie") >= 0) return 2;
		return 0;
	}

	/** Fonts and cell metrics from the base font options. */
	private void initFonts() {
		String name = optString("baseFontName", "Monospaced");
		int size = optInt("baseFontSize", 12);
		if (size < 6) size = 12;
		normalFont = decodeFontName(name, Font.PLAIN, size);
		FontMetrics fm = metrics(normalFont);
		charWidth = Math.max(1, fm.charWidth('W'));
		charHeight = fm.getHeight() + 4;		// room for the borders of edit fields
		charDescent = fm.getDescent();
		footerFont = new Font("SansSerif", Font.PLAIN, size);
		footnoteFont = new Font("SansSerif", Font.PLAIN, Math.max(8, size - 2));
		String pf = null;
		try {
			pf = LocalPrint.getDefaultPrinterFontName();
		} catch (Throwable t) {
			pf = null;
		}
		printerFont = decodeFontName(pf == null ? "Monospaced" : pf, Font.PLAIN, size);
		boxInsets = new Insets(charHeight, charWidth, charHeight + charHeight / 2, charWidth);
	}

	private static FontMetrics metrics(Font f) {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		FontMetrics fm = g.getFontMetrics(f);
		g.dispose();
		return fm;
	}

	private void initColors() {
		boolean web = AppxToolkit.isWebLook();
		Color control = getColor("control");
		boldFgColor = new Color(0, 0, 0x80);
		buttonFgColor = Color.black;
		buttonBgColor = web ? new Color(0xFF, 0xFF, 0xCC) : control;
		editBgColor = Color.white;
		editBgColor2 = new Color(0xF4, 0xF4, 0xFF);
		scanBgColor = new Color(0xFF, 0xFF, 0xCC);
		frameBgColor = web ? new Color(0x33, 0x66, 0x99) : getColor("activeCaption");
		frameFgColor = web ? Color.white : getColor("activeCaptionText");
		windowColor = web ? new Color(0xF0, 0xF0, 0xF0) : getColor("Panel.background");
		ilfCommColor = new Color(0, 0x80, 0);
		ilfExitColor = new Color(0xC0, 0, 0);
		ilfLabelColor = new Color(0, 0, 0xC0);
		ilfLitColor = new Color(0x80, 0, 0x80);
		ilfModColor = new Color(0x80, 0x40, 0);
		ilfVerbColor = new Color(0, 0, 0x80);
	}

	/**
	 * The function keys and the APPX options they send.  (The keymaps the server sends
	 * with command 19 are stored in the Document but carry no key table the client uses.)
	 */
	private void initKeys() {
		mapKey(KeyEvent.VK_ESCAPE, 0, Document.OPT_END);
		mapKey(KeyEvent.VK_F1, 0, Document.OPT_HELP_OPT);
		mapKey(KeyEvent.VK_F1, KeyEvent.SHIFT_DOWN_MASK, Document.OPT_HELP_ITM);
		mapKey(KeyEvent.VK_F2, 0, Document.OPT_SCAN);
		mapKey(KeyEvent.VK_F3, 0, Document.OPT_REDISPLAY);
		mapKey(KeyEvent.VK_F4, 0, Document.OPT_PREV_IMG);
		mapKey(KeyEvent.VK_F5, 0, Document.OPT_DIR_PROC_1);
		mapKey(KeyEvent.VK_F6, 0, Document.OPT_DIR_PROC_2);
		mapKey(KeyEvent.VK_F7, 0, Document.OPT_NXT_REC);
		mapKey(KeyEvent.VK_F8, 0, Document.OPT_CAN);
		mapKey(KeyEvent.VK_F8, KeyEvent.CTRL_DOWN_MASK, Document.OPT_CAN);
		mapKey(KeyEvent.VK_F9, 0, Document.OPT_ADD_MODE);
		mapKey(KeyEvent.VK_F10, 0, Document.OPT_CHG_MODE);
		mapKey(KeyEvent.VK_F11, 0, Document.OPT_INQ_MODE);
		mapKey(KeyEvent.VK_F12, 0, Document.OPT_DEL_MODE);
		mapKey(KeyEvent.VK_PAGE_UP, 0, Document.OPT_SCROLL_PREV);
		mapKey(KeyEvent.VK_PAGE_DOWN, 0, Document.OPT_SCROLL_NXT);
		mapKey(KeyEvent.VK_HOME, KeyEvent.CTRL_DOWN_MASK, Document.OPT_SCROLL_FIRST);
		mapKey(KeyEvent.VK_END, KeyEvent.CTRL_DOWN_MASK, Document.OPT_SCROLL_LAST);
		mapKey(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK, Document.OPT_SCROLL_UP);
		mapKey(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK, Document.OPT_SCROLL_DOWN);
		mapKey(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK, Document.OPT_PRT_SCR);
	}

	private static final int KEY_MODS = KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK;

	private void mapKey(int keyCode, int mods, int option) {
		keyOptions.put(Integer.valueOf(keyCode | ((mods & KEY_MODS) << 16)), Integer.valueOf(option));
	}

	private int keyOption(KeyEvent e) {
		Integer opt = keyOptions.get(Integer.valueOf(e.getKeyCode() | ((e.getModifiersEx() & KEY_MODS) << 16)));
		return opt == null ? 0 : opt.intValue();
	}

	private JStatusBar makeStatusBar() {
		JStatusBar sb = new JStatusBar();
		sb.addPane(" ", JStatusBar.LEFT | JStatusBar.IN);								// 0 message
		sb.addPane(" ", JStatusBar.CENTERED | JStatusBar.IN, Color.black, 60);		// 1 user
		sb.addPane(" ", JStatusBar.CENTERED | JStatusBar.IN, Color.black, 50);		// 2 database
		sb.addPane(" ", JStatusBar.CENTERED | JStatusBar.IN, Color.black, 80);		// 3 application
		sb.addPane(" ", JStatusBar.CENTERED | JStatusBar.IN, Color.black, 90);		// 4 mode
		Image state = gfxImage(AppxResource.Gfx.STATE_BUSY);
		sb.addPane(state, JStatusBar.CENTERED | JStatusBar.IN, Color.black, 20);		// 5 state
		sb.setStretchedPane(0);
		return sb;
	}

	private static Image gfxImage(AppxResource.Gfx g) {
		ImageIcon i = g.icon();
		return i == null ? null : i.getImage();
	}

	// ==================================================================
	// Options (preferences)
	// ==================================================================

	private static boolean hasOption(String tag) {
		try {
			for (int i = Globals.getCompleteOptionCount() - 1; i >= 0; i--) {
				if (tag.equals(Globals.getOptionTag(i))) return true;
			}
		} catch (RuntimeException e) {
			// the options are not loaded
		}
		return false;
	}

	private static String optString(String tag, String dflt) {
		if (!hasOption(tag)) return dflt;
		String v = Globals.getOptionValueString(tag);
		return v == null || v.trim().length() == 0 ? dflt : v.trim();
	}

	private static int optInt(String tag, int dflt) {
		return hasOption(tag) ? Globals.getOptionValueInteger(tag) : dflt;
	}

	private static void toggleOption(String tag) {
		if (hasOption(tag)) Globals.setOptionValue(tag, !Globals.getOptionValueBoolean(tag));
	}

	// ==================================================================
	// Colours and fonts
	// ==================================================================

	/**
	 * Translates an APPX colour: "#RRGGBB" or "#RRGGBBAA", "0xRRGGBB", "r,g,b[,a]",
	 * an APPX colour number 1..15, a colour name (red, lightGray, ...) or the name of
	 * a system/look-and-feel colour (control, activeCaption, ...).
	 *
	 * @return the colour, or null for an empty or unknown value
	 */
	public static Color xlateColor(String s) {
		if (s == null) return null;
		s = s.trim();
		if (s.length() == 0) return null;
		try {
			if (s.charAt(0) == '#' || s.startsWith("0x") || s.startsWith("0X")) {
				String hex = s.substring(s.charAt(0) == '#' ? 1 : 2);
				if (hex.length() == 8) {
					long v = Long.parseLong(hex, 16);
					return new Color((int) (v >> 24) & 0xFF, (int) (v >> 16) & 0xFF, (int) (v >> 8) & 0xFF, (int) v & 0xFF);
				}
				return new Color(Integer.parseInt(hex, 16));
			}
			if (s.indexOf(',') > 0) {
				String[] p = s.split(",");
				int a = p.length > 3 ? Integer.parseInt(p[3].trim()) : 255;
				return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()), a);
			}
			if (Character.isDigit(s.charAt(0))) {
				int n = Integer.parseInt(s);
				return n >= 1 && n <= colorTable.length ? colorTable[n - 1] : null;
			}
		} catch (RuntimeException e) {
			return null;
		}
		String n = s.toLowerCase().replace("_", "").replace(" ", "");
		if (n.equals("black")) return Color.black;
		if (n.equals("white")) return Color.white;
		if (n.equals("red")) return Color.red;
		if (n.equals("green")) return Color.green;
		if (n.equals("blue")) return Color.blue;
		if (n.equals("yellow")) return Color.yellow;
		if (n.equals("cyan")) return Color.cyan;
		if (n.equals("magenta")) return Color.magenta;
		if (n.equals("orange")) return Color.orange;
		if (n.equals("pink")) return Color.pink;
		if (n.equals("brown")) return colorTable[3];
		if (n.equals("gray") || n.equals("grey")) return Color.gray;
		if (n.equals("darkgray") || n.equals("darkgrey")) return Color.darkGray;
		if (n.equals("lightgray") || n.equals("lightgrey")) return Color.lightGray;
		return UIManager.getColor(s);
	}

	/** A system or look-and-feel colour by name ("control", "activeCaption", ...). */
	public Color getColor(String name) {
		Color c = UIManager.getColor(name);
		if (c != null) return c;
		if ("control".equals(name)) return SystemColor.control;
		if ("activeCaption".equals(name)) return SystemColor.activeCaption;
		if ("activeCaptionText".equals(name)) return SystemColor.activeCaptionText;
		if ("inactiveCaption".equals(name)) return SystemColor.inactiveCaption;
		if ("inactiveCaptionText".equals(name)) return SystemColor.inactiveCaptionText;
		if ("window".equals(name)) return SystemColor.window;
		if ("Panel.background".equals(name)) return SystemColor.control;
		c = xlateColor(name);
		return c != null ? c : Color.lightGray;
	}

	/** A font from "name-style-size" (e.g. "Helvetica-bold-12"), as the widget strings give it. */
	public Font decodeFont(String spec) {
		if (spec == null || spec.trim().length() == 0) return normalFont;
		Font f = Font.decode(spec.trim());
		return decodeFontName(f.getName(), f.getStyle(), f.getSize());
	}

	/** A font held in a server resource (a TrueType file), styled and sized like font. */
	public Font decodeResFont(String resKey, String font) {
		Font base = decodeFont(font);
		if (resKey == null || document == null) return base;
		try {
			String path = document.getResource(resKey);
			Font f = Font.createFont(Font.TRUETYPE_FONT, new File(path));
			return f.deriveFont(base.getStyle(), (float) base.getSize());
		} catch (Exception e) {
			System.err.println("CharView.decodeResFont(" + resKey + ") Exception=" + e);
			return base;
		}
	}

	/** Maps the font names of other systems (Helvetica, Courier, Times) to installed ones. */
	private static Font decodeFontName(String name, int style, int size) {
		if (fontFamilies == null) {
			fontFamilies = new HashSet<String>();
			try {
				for (String fam : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
					fontFamilies.add(fam.toLowerCase());
				}
			} catch (Throwable t) {
				// no font list: use the logical names
			}
		}
		String n = name == null ? "Monospaced" : name;
		String l = n.toLowerCase();
		boolean logical = l.equals("dialog") || l.equals("dialoginput") || l.equals("monospaced") || l.equals("serif") || l.equals("sansserif");
		if (!logical && !fontFamilies.contains(l)) {
			if (l.startsWith("helvetica") || l.startsWith("arial") || l.startsWith("verdana")) n = "SansSerif";
			else if (l.startsWith("courier")) n = "Monospaced";
			else if (l.startsWith("times")) n = "Serif";
		}
		return new Font(n, style, size);
	}

	/** The look and feel in use (option guiLook). */
	public String getLook() {
		String l = Globals.getOptionValueString("guiLook");
		return l == null ? "appx" : l;
	}

	public Applet getMainApplet() {
		return applet;
	}

	// ==================================================================
	// Images and icons
	// ==================================================================

	/** Loads an image from a file path, a URL or a resource of the client jar; null if there is none. */
	public Image loadImage(String src) {
		if (src == null || src.trim().length() == 0) return null;
		String s = src.trim();
		try {
			Image img;
			if (s.indexOf("://") > 0 || s.startsWith("file:") || s.startsWith("jar:")) {
				img = Toolkit.getDefaultToolkit().getImage(new URL(s));
			} else if (new File(s).exists()) {
				img = Toolkit.getDefaultToolkit().getImage(s);
			} else {
				URL u = CharView.class.getResource(s.startsWith("/") ? s : "/" + s);
				if (u == null) return null;
				img = Toolkit.getDefaultToolkit().getImage(u);
			}
			return waitFor(img) ? img : null;
		} catch (Exception e) {
			System.err.println("CharView.loadImage(" + s + ") Exception=" + e);
			return null;
		}
	}

	/**
	 * Loads an image that may be a server resource key ("AP.VV.NAME.STATE,SIG,CTX.ID.TYPE")
	 * or a path/URL; expand replaces $(name) references in a path first.
	 */
	public Image loadImage(String src, boolean expand) {
		if (src == null) return null;
		if (isResourceKey(src)) {
			if (document == null) return null;
			try {
				return document.getImageResource(src.trim(), 1f, 1f, ' ');
			} catch (Exception e) {
				System.err.println("CharView.loadImage(" + src + ") resource Exception=" + e);
				return null;
			}
		}
		return loadImage(expand ? Globals.expandAppxString(src, true) : src);
	}

	/**
	 * Loads the image of a widget icon, sized for the component c by the tiling mode:
	 * 2 stretched to the component, 13 menu icon, 14 tool bar icon; other modes leave it as is.
	 */
	public Image loadImage(String src, Integer tilingMode, Object c) {
		if (c instanceof AppxScaledResource && ((AppxScaledResource) c).getImageScale() > 0 && src != null && isResourceKey(src) && document != null) {
			// scaled by the server (SIS): imageScale percent of the widget's base height, kept in the resource cache
			AppxScaledResource r = (AppxScaledResource) c;
			try {
				return document.getImageResource(src.trim(), r.getImageScale(), r.getScaleBaseHeight(), '%');
			} catch (Exception e) {
				System.err.println("CharView.loadImage(" + src + ") resource Exception=" + e);
				return null;
			}
		}
		Image img = loadImage(src, true);
		if (img == null) return null;
		int mode = tilingMode == null ? 0 : tilingMode.intValue();
		if (mode == 2 && c instanceof Component) {
			Dimension d = ((Component) c).getPreferredSize();
			if (d != null && d.width > 0 && d.height > 0) img = scaleImage(img, d.width, d.height);
		} else if (mode == 13) {
			img = scaleToHeight(img, 16);
		} else if (mode == 14 && c instanceof AppxToolbarButton) {
			img = scaleToHeight(img, Globals.getToolbarIconHeight());
		}
		return img;
	}

	public Icon loadIcon(String src, Integer tilingMode, Object c) {
		Image img = loadImage(src, tilingMode, c);
		return img == null ? null : new ImageIcon(img);
	}

	/** The image scaled to w x h pixels. */
	public Image scaleImage(Image img, int w, int h) {
		if (img == null || w <= 0 || h <= 0 || !waitFor(img)) return img;
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	/** The image scaled to fit into w x h pixels, keeping its proportions. */
	public Image scaleImageProp(Image img, int w, int h) {
		if (img == null || w <= 0 || h <= 0 || !waitFor(img)) return img;
		double f = Math.min((double) w / img.getWidth(null), (double) h / img.getHeight(null));
		return scaleImage(img, Math.max(1, (int) Math.round(img.getWidth(null) * f)), Math.max(1, (int) Math.round(img.getHeight(null) * f)));
	}

	private Image scaleToHeight(Image img, int h) {
		if (img == null || h <= 0 || !waitFor(img) || img.getHeight(null) == h) return img;
		return scaleImage(img, Math.max(1, img.getWidth(null) * h / img.getHeight(null)), h);
	}

	/** Waits until the image is loaded; false if it cannot be. */
	private boolean waitFor(Image img) {
		if (img.getWidth(null) > 0 && img.getHeight(null) > 0) return true;
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(img, 0);
		try {
			mt.waitForID(0, 15000);
		} catch (InterruptedException e) {
			return false;
		}
		return !mt.isErrorID(0) && img.getWidth(null) > 0 && img.getHeight(null) > 0;
	}

	private static boolean isResourceKey(String s) {
		String t = s.trim();
		int c1 = t.indexOf(','), c2 = c1 < 0 ? -1 : t.indexOf(',', c1 + 1);
		if (c1 <= 0 || c2 < 0 || t.indexOf(',', c2 + 1) >= 0) return false;
		String id = t.substring(0, c1);
		return id.split("\\.").length == 4 && id.indexOf('/') < 0 && id.indexOf('\\') < 0;
	}

	// ==================================================================
	// Server access: worker thread, type-ahead buffer, options
	// ==================================================================

	/** Runs a server request on the worker thread; requests run one after the other. */
	private void runServerTask(final Runnable task) {
		serverTasks.incrementAndGet();
		serverQueue.execute(() -> {
			accessingServer = true;
			try {
				task.run();
			} catch (Throwable t) {
				System.err.println("CharView server access failed: " + t);
				t.printStackTrace();
			} finally {
				accessingServer = false;
				serverTasks.decrementAndGet();
				SwingUtilities.invokeLater(CharView.this::afterServerAccess);
			}
		});
	}

	private void afterServerAccess() {
		if (!serverBusy() && !typeahead.isEmpty()) scheduleReplay();
		restartServerLoop();
		repaintScreen();
	}

	/**
	 * A server read timed out (busyRepaintTimer): the server loop ended although the server
	 * still owes an answer, so it is started again (unless a request is still under way).
	 */
	private void restartServerLoop() {
		if (document != null && !document.finish && Document.isGotTimeout() && serverTasks.get() == 0) {
			runServerTask(document::serverLoop);
		}
	}

	/**
	 * Is the server busy with a request of the client?  With the new type-ahead code the
	 * server loop runs only while an answer is awaited (the Document is locked meanwhile);
	 * otherwise the loop always runs and a screen that waits for input ends the wait.
	 */
	private boolean serverBusy() {
		if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
			return serverTasks.get() > 0 || Document.isLocked() || Document.isGotTimeout();
		}
		return waitingForServer;
	}

	/** True while user events must wait in the type-ahead buffer. */
	public boolean bufferEvents() {
		return serverBusy() || (!replaying && !typeahead.isEmpty());
	}

	/** An action (option) of a control: processed now, or kept until the server is ready. */
	public void bufferAppxEvent(ActionEvent e) {
		if (e == null) return;
		if (Integer.toString(Document.OPT_ENTER).equals(e.getActionCommand()) && (swallowEnter || Document.isProcessingClipboard())) {
			swallowEnter = false;		// the Enter that ended an option number, or pasted text
			return;
		}
		if (bufferEvents()) {
			typeahead.add(e);
		} else {
			processAction(e);
		}
	}

	/**
	 * A key the controls hand to the view (the option key, option digits, the special
	 * option key, Enter of a table or scroller): acted on now, or kept until the server is ready.
	 */
	public void bufferAppxEvent(KeyEvent e) {
		if (e == null) return;
		if (e.getID() == KeyEvent.KEY_PRESSED && (e.getKeyCode() == KeyEvent.VK_CANCEL || (e.getKeyCode() == KeyEvent.VK_PAUSE && e.isControlDown()))
				&& serverBusy() && document != null) {
			document.fireServerInterrupt();		// the interrupt key (Ctrl+Break) while the server is busy
			return;
		}
		if (bufferEvents() && !(e instanceof AppxKeyEvent)) {
			typeahead.add(e);
		} else {
			actOnKey(e);
		}
	}

	/** Sends an option to the server (through the type-ahead buffer if the server is busy). */
	public void accessServer(final int option) {
		Runnable r = () -> bufferAppxEvent(new ActionEvent(CharView.this, ActionEvent.ACTION_PERFORMED, Integer.toString(option)));
		if (EventQueue.isDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}

	/**
	 * Called by the IOHandler after a screen that waits for input has been shown:
	 * the user may go on, and what was typed meanwhile is replayed.
	 */
	public void processTypeaheadBuffer() {
		waitingForServer = false;
		readyForInput = true;
		SwingUtilities.invokeLater(() -> {
			startDisplayTimer();
			if (!typeahead.isEmpty()) scheduleReplay();
		});
	}

	/** Replays the buffer once the control that is to get the focus has it (at most half a second). */
	private void scheduleReplay() {
		final int[] tries = { 0 };
		final Timer t = new Timer(20, null);
		t.addActionListener(e -> {
			Component c = currentComponent;
			if (tries[0]++ > 25 || c == null || !c.isShowing() || c.isFocusOwner() || !isActive()) {
				t.stop();
				replayTypeahead();
			}
		});
		t.start();
	}

	/** Replays buffered events until one of them goes to the server. */
	private void replayTypeahead() {
		if (replaying) return;
		replaying = true;
		try {
			while (!serverBusy() && !typeahead.isEmpty()) {
				AWTEvent ev = typeahead.remove(0);
				if (ev instanceof KeyEvent) {
					KeyEvent k = (KeyEvent) ev;
					Component target = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
					if (target == null && focusBox != null) target = focusBox.getCatchFocus();
					if (target == null) target = k.getComponent();
					if (target != null) target.dispatchEvent(new AppxKeyEvent(target, k));
				} else if (ev instanceof ActionEvent) {
					processAction((ActionEvent) ev);
				}
			}
		} finally {
			replaying = false;
		}
	}

	/** Handles a button, menu item or control action: its command is an option number. */
	private void processAction(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd == null) return;
		cmd = cmd.trim();
		int opt;
		try {
			opt = Integer.parseInt(cmd);
		} catch (NumberFormatException ex) {
			namedCommand(cmd);
			return;
		}
		clearOptionBuffer();
		Object src = e.getSource();
		if (src instanceof AppxButton && ((AppxButton) src).getField() != null) {
			AppxControl field = ((AppxButton) src).getField();
			Display d = displayOf((Component) src);
			Rectangle cb = field.getCellBounds();
			if (d != null && cb != null) setCursor(d, cb.x, cb.y, true);
			if (opt >= Document.OPT_DATE_CHOOSER && opt <= Document.OPT_FILE_CHOOSER) {
				chooser(opt, field, d);
				return;
			}
		}
		processOption(opt);
	}

	private void processOption(int opt) {
		if (!handleLocalOption(opt)) sendOption(opt);
	}

	/** Options the client carries out itself. */
	private boolean handleLocalOption(int opt) {
		switch (opt) {
		case Document.OPT_ABOUT: {
			AboutDialog a = new AboutDialog();
			if (document != null && document.getProcId() != null) a.setServerPid(document.getProcId());
			a.showIt();
			return true;
		}
		case Document.OPT_SESSION_PROPS:
			Globals.launchEditor();
			return true;
		case Document.OPT_PRINT_SETUP:
			if (!LocalPrint.showPrintSetupDialog()) java.awt.print.PrinterJob.getPrinterJob().printDialog();
			return true;
		case Document.OPT_CUT:
		case Document.OPT_COPY:
		case Document.OPT_PASTE:
		case Document.OPT_SELECT_ALL: {
			JTextComponent t = focusedText();
			if (t == null) {
				beep();
			} else if (opt == Document.OPT_CUT) {
				t.cut();
			} else if (opt == Document.OPT_COPY) {
				t.copy();
			} else if (opt == Document.OPT_PASTE) {
				t.paste();
			} else {
				t.selectAll();
			}
			return true;
		}
		case Document.OPT_DATA_PALETTE:
			if (dataPalette == null || !dataPalette.isDisplayable()) dataPalette = new DataPalette(this);
			dataPalette.setVisible(true);
			dataPalette.toFront();
			return true;
		case Document.OPT_SHOW_OPT_NUMS:
			toggleOption("showOptionNumbers");
			kickScreen();
			return true;
		case Document.OPT_GUI_INTERFACE:
			toggleOption("guiInterface");
			kickScreen();
			return true;
		case Document.OPT_SHOW_GRIDLINES:
			toggleOption("showGridlines");
			repaintScreen();
			return true;
		case Document.OPT_NEW_INSTANCE:
			Globals.newInstance();
			return true;
		default:
			return false;
		}
	}

	/** Commands of the client's own menu items. */
	private void namedCommand(String cmd) {
		if (cmd.equals(CMD_EXIT)) {
			exitClient();
		} else if (cmd.equals(CMD_LOG)) {
			viewLog();
		} else if (cmd.equals(CMD_TOOLBAR)) {
			toggleOption("showToolbar");
			Container cp = getContentPane();
			if (toolBar.getParent() == cp) cp.remove(toolBar);
			else cp.add(toolBar, BorderLayout.NORTH);
			cp.validate();
			cp.repaint();
		}
	}

	private JTextComponent focusedText() {
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (c instanceof JTextComponent) return (JTextComponent) c;
		if (currentComponent instanceof JTextComponent) return (JTextComponent) currentComponent;
		return null;
	}

	/**
	 * Sends an option to the server: the values of the changed controls are written into
	 * the document screen, and the Document sends it (with any pending lost-focus command).
	 */
	private void sendOption(final int opt) {
		if (document == null || document.display == null) return;
		if (serverBusy()) {
			typeahead.add(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(opt)));
			return;
		}
		if (interactiveTimer != null) interactiveTimer.stop();
		syncWidgetsToDocument();
		if (opt == Document.OPT_SCAN) {
			rememberScan();
		} else {
			scanCursor = null;
			scanField = null;
		}
		lastOption = opt;
		lastFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		readyForInput = false;
		waitingForServer = true;
		clearOptionBuffer();
		final int lf = lostFocusCmd, vc = valueChangedCmd;
		final AppxControl lc = lostFocusCtl;
		lostFocusCmd = Document.OPT_NULL;
		valueChangedCmd = Document.OPT_NULL;
		lostFocusCtl = null;
		setStatusState(2);
		runServerTask(() -> document.event((short) opt, lf, vc, lc));
	}

	/**
	 * A control lost the focus and has a lost-focus (or value-adjusted) command.  The
	 * command goes with the next event; if the focus went to another field (not a button,
	 * whose own action follows) it is sent at once as a tab-out.
	 */
	public void setLostFocusCommand(int cmd, int valueCmd, AppxControl ctl) {
		lostFocusCmd = cmd;
		valueChangedCmd = valueCmd;
		lostFocusCtl = ctl;
		if (cmd == Document.OPT_NULL) return;
		SwingUtilities.invokeLater(() -> {
			if (lostFocusCmd == Document.OPT_NULL || !readyForInput || serverBusy()) return;
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner instanceof AbstractButton && !(owner instanceof AppxControlItem)) return;
			if (checkForFeature(IOHandler.FEATURE_TABLE_WIDGETS)) {
				sendOption(Document.OPT_TAB_OUT);
			} else {
				int c = lostFocusCmd;
				lostFocusCmd = Document.OPT_NULL;
				valueChangedCmd = Document.OPT_NULL;
				lostFocusCtl = null;
				sendOption(c);
			}
		});
	}

	/** Writes the values of the changed input controls of the active boxes into the document screen. */
	private void syncWidgetsToDocument() {
		for (Display d : displays) {
			if (!d.isFocusBox()) continue;
			Rectangle r = d.getCellBounds();
			for (Object o : d.getAllSelectableObjects()) {
				AppxControl ctl = unwrap(o);
				if (!(ctl instanceof JComponent) || ctl instanceof MenuButton || ctl instanceof AppxButton
						|| ctl instanceof AppxLabel || ctl instanceof AppxTable || ctl instanceof Display
						|| ctl instanceof AppxBox || ctl instanceof AppxLine || !ctl.isTouched()) continue;
				Rectangle cb = ctl.getCellBounds();
				String text = ctl.getAppxText();
				if (cb == null || text == null) continue;
				writeField(r.y + cb.y, r.x + cb.x, Math.max(1, cb.width), Math.max(1, cb.height), text);
			}
		}
	}

	/**
	 * Writes a field value into the document screen.  If the text has one character per
	 * cell it covers the whole field, else it fills only the cells that take input (the
	 * others hold mask literals).  Text longer than the field also goes as long data.
	 */
	private void writeField(int row, int col, int cols, int rows, String text) {
		byte[][] screen = document.screen;
		long[][] attr = document.attributes;
		byte[] b = AppxToolkit.stringToBytes(text, Globals.ENCODING_NATIONAL);
		if (b == null) return;
		int cells = cols * rows;
		if (b.length > cells) document.addLongData(row + 1, col + 1, text);	// message coordinates are 1-based
		int editable = 0;
		for (int i = 0; i < cells; i++) {
			int rr = row + i / cols, cc = col + i % cols;
			if (rr < screen.length && cc < screen[rr].length && (attr[rr][cc] & Document.EDITABLE) == Document.EDITABLE) editable++;
		}
		boolean all = b.length >= cells || editable == 0 || editable == cells;
		int k = 0;
		for (int i = 0; i < cells; i++) {
			int rr = row + i / cols, cc = col + i % cols;
			if (rr >= screen.length || cc >= screen[rr].length) break;
			if (!all && (attr[rr][cc] & Document.EDITABLE) != Document.EDITABLE) continue;
			byte v = k < b.length ? b[k] : (byte) ' ';
			k++;
			screen[rr][cc] = (v >= 0 && v < 32) ? (byte) ' ' : v;
		}
	}

	private static AppxControl unwrap(Object o) {
		if (o instanceof DropShadowPanel) return ((DropShadowPanel) o).getChild();
		return o instanceof AppxControl ? (AppxControl) o : null;
	}

	/** Remembers the cursor and the field of a scan (option 257) for the token scan list. */
	private void rememberScan() {
		MRCBlock c = document.display.cursor;
		scanCursor = new Point(c.column, c.row);
		scanField = fieldAt(c.row, c.column);
	}

	/** The screen cells of the field at screen cell (row, col); a single cell if there is none. */
	private Rectangle fieldAt(int row, int col) {
		Display d = lookupDisplay(row, col);
		Rectangle r = d.getCellBounds();
		for (Object o : d.getAllSelectableObjects()) {
			AppxControl ctl = unwrap(o);
			Rectangle cb = ctl == null ? null : ctl.getCellBounds();
			if (cb != null && cb.contains(col - r.x, row - r.y)) return new Rectangle(cb.x + r.x, cb.y + r.y, cb.width, cb.height);
		}
		Rectangle fe = d.lookupFieldExtents(row, col);
		if (fe != null) return new Rectangle(fe.x + r.x, fe.y + r.y, fe.width, fe.height);
		return new Rectangle(col, row, 1, 1);
	}

	/** The cursor (column, row of the screen) of the scan under way; without one, the cursor. */
	public Point getScanCursor() {
		if (scanCursor != null || document == null || document.display == null) return scanCursor;
		return new Point(document.display.cursor.column, document.display.cursor.row);
	}

	/** The field (screen cells) of the scan under way; without one, the field at the cursor. */
	public Rectangle getScanField() {
		if (scanField != null || document == null || document.display == null) return scanField;
		return fieldAt(document.display.cursor.row, document.display.cursor.column);
	}

	/** The selected rows of the tables of the screen (sent after each answer). */
	public ArrayList<MSlctkeysData> getSelectedKeys() {
		ArrayList<MSlctkeysData> list = new ArrayList<MSlctkeysData>();
		for (Object o : widgetPersist.values()) {
			if (o instanceof AppxTable) list.addAll(((AppxTable) o).getSelectedKeys());
		}
		return list;
	}

	// ==================================================================
	// Display timeout and server read timeouts
	// ==================================================================

	/** Starts the screen's timeout: when it runs out without input the timeout option is sent. */
	private void startDisplayTimer() {
		if (interactiveTimer != null) interactiveTimer.stop();
		interactiveTimer = null;
		if (document == null || document.display == null) return;
		int t = document.getTimeout();
		if (t <= 0) return;
		interactiveTimer = new Timer(t, e -> {
			if (interactiveTimer != null) interactiveTimer.stop();
			if (!serverBusy()) processOption(document.getTimeoutOption());
		});
		interactiveTimer.setRepeats(false);
		interactiveTimer.start();
	}

	/** The user is active: the screen's timeout starts again. */
	public void startInteractiveTimer() {
		if (interactiveTimer != null && !serverBusy()) interactiveTimer.restart();
	}

	/**
	 * The IOHandler posts a COMPONENT_MOVED on the top box's focus catcher when a server read
	 * timed out: the screen is repainted and the server loop is started again.
	 */
	public void componentMoved(ComponentEvent e) {
		if (document == null || document.finish || !Document.isGotTimeout()) return;
		paintNow();
		restartServerLoop();
	}

	/** The focus catchers never change size or visibility that matters here. */
	public void componentResized(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	// ==================================================================
	// Connection callbacks of the IOHandler and the Document
	// ==================================================================

	/** The client is attached to a server session. */
	public void newConnection() {
		waitingForServer = true;
		readyForInput = false;
		typeahead.clear();
		scanCursor = null;
		scanField = null;
		needPack = true;
		SwingUtilities.invokeLater(() -> {
			splashImage = null;
			if (topBox != null) topBox.setTileImage(null, false);
			repaintScreen();
			String t = Globals.getOptionValueString("windowTitle", true, false);
			if (t != null && t.trim().length() > 0) setTitle(t);
		});
	}

	public boolean isConnected() {
		return document != null && document.isConnected();
	}

	public boolean checkForFeature(int mask) {
		return document != null && document.checkForFeature(mask);
	}

	public void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	public void sendGuiEditCmd(final MGuiEditCmd cmd) {
		if (document != null) runServerTask(() -> document.sendGuiEditCmd(cmd));
	}

	/** Adds a data palette item (ap + field) dropped on cell (c, r) of the image editor. */
	public void addImageItem(int c, int r, String item) {
		if (document == null || item == null) return;
		Display d = focusBox != null ? focusBox : topBox;
		Rectangle b = d.getCellBounds();
		final String ap = item.length() > 3 ? item.substring(0, 3) : item;
		final String fld = item.length() > 3 ? item.substring(3) : "";
		final int row = b.y + r, col = b.x + c;
		runServerTask(() -> document.addImageItem(ap, fld, row, col));
	}

	/** The configuration file of an HTML editor control: a server resource or a path. */
	public String getEditorConfig(String config) {
		if (config == null || config.trim().length() == 0) return null;
		if (isResourceKey(config) && document != null) {
			try {
				return document.getResource(config.trim());
			} catch (Exception e) {
				System.err.println("CharView.getEditorConfig(" + config + ") Exception=" + e);
				return null;
			}
		}
		return Globals.expandAppxString(config.trim(), true);
	}

	/**
	 * Opens what the server asks for (command 26): "display:file" shows a report (a
	 * temporary file, removed afterwards), "print:spec" prints, "printsetup:" opens the
	 * print setup, "exec:cmd" / "start:cmd" runs a command (a leading "/w " waits),
	 * "open:doc" opens a document; URLs go to the browser, anything else is opened as a
	 * document.
	 */
	public void loadUrl(String url) {
		if (url == null || url.trim().length() == 0) return;
		String u = url.trim();
		String low = u.toLowerCase(Locale.ENGLISH);
		try {
			if (low.startsWith("display:")) {
				LocalPrint.displayFile(u.substring(8));
			} else if (low.startsWith("print:")) {
				LocalPrint.submitPrintRequest(u.substring(6));
			} else if (low.startsWith("printsetup:")) {
				if (!LocalPrint.showPrintSetupDialog()) java.awt.print.PrinterJob.getPrinterJob().printDialog();
			} else if (low.startsWith("exec:") || low.startsWith("start:")) {
				LocalPrint.startWindowsDocument(u.substring(u.indexOf(':') + 1).trim());
			} else if (low.startsWith("open:")) {
				LocalPrint.execWindowsDocument("open", u.substring(5).trim());
			} else if (low.startsWith("http:") || low.startsWith("https:") || low.startsWith("ftp:") || low.startsWith("mailto:")) {
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(
						low.startsWith("mailto:") ? Desktop.Action.MAIL : Desktop.Action.BROWSE)) {
					if (low.startsWith("mailto:")) Desktop.getDesktop().mail(new URI(u));
					else Desktop.getDesktop().browse(new URI(u));
				} else {
					LocalPrint.execWindowsDocument("open", u);
				}
			} else if (low.startsWith("file:")) {
				LocalPrint.execWindowsDocument("open", "\"" + new File(new URI(u)).getPath() + "\"");
			} else {
				LocalPrint.execWindowsDocument("open", u);
			}
		} catch (Exception e) {
			System.err.println("CharView.loadUrl(" + u + ") Exception=" + e);
			setStatusText("Cannot open " + u, Color.white, Color.red);
		}
	}

	// ==================================================================
	// Building the screen from the Document
	// ==================================================================

	/** Called by the Document after a screen arrived: builds it on the event dispatch thread. */
	public void updater() {
		onEdt(this::buildScreen);
	}

	private void buildScreen() {
		if (document == null || document.display == null || topBox == null) return;
		if (interactiveTimer != null) interactiveTimer.stop();
		widgetPersistNew = new Hashtable<String, Object>();
		for (AppxDropTarget dt : vDnD) {
			dt.dropTarget.setActive(false);
			dt.dropTarget.setComponent(null);
		}
		vDnD.clear();
		defaultButton = null;
		hideImageEditor();

		// The boxes of the last screen go; the top box is cleared
		for (int i = displays.size() - 1; i > 0; i--) {
			Display d = displays.get(i);
			d.cleanup();
			topBox.remove(d);
		}
		displays.setSize(1);
		topBox.lockScreen();
		topBox.cleanup();

		int rows = Document.sizMax.height - 3, cols = Document.sizMax.width;
		Vector<MBox> boxes = new Vector<MBox>();		// the box of each Display (null for a plain top box)
		Vector<MBox> scrolls = new Vector<MBox>();
		boxes.add(null);
		for (Enumeration<MBox> e = document.getBoxes(); e.hasMoreElements();) {
			MBox b = e.nextElement();
			if ((b.mask & MBox.SCROLL) != 0) scrolls.add(b);
			int type = frameType(b);
			if (!b.isBorderBox() && type < 200) continue;
			int r0 = b.begin.row, c0 = b.begin.column;
			int h = b.end.row - r0 + 1, w = b.end.column - c0 + 1;
			if (h <= 0 || w <= 0) continue;
			if (r0 <= 0 && c0 <= 0 && h >= rows && w >= cols) {
				boxes.set(0, b);						// the whole screen: the top box itself
				continue;
			}
			Display d = new Display(this, c0, r0, w, h, false);
			d.setBoxId(b.boxId);
			displays.add(d);
			boxes.add(b);
		}

		// The last window is the active one, with the boxes inside it
		Display focus = displays.lastElement();
		Rectangle fr = focus.getCellBounds();
		focusBox = focus;
		MRCBlock cur = document.display.cursor;
		for (int i = 0; i < displays.size(); i++) {
			Display d = displays.get(i);
			MBox b = boxes.get(i);
			Rectangle r = d.getCellBounds();
			d.lockScreen();
			if (d == focus || (i > 0 && fr.contains(r))) d.setFocusBox();
			else d.unsetFocusBox();
			d.fillBox(document.screen, document.attributes, r.y, r.x, r.height, r.width);
			MBox sb = scrollBoxFor(i, scrolls);
			d.setScroller(sb == null ? null : new Rectangle(sb.begin.column, sb.begin.row,
					sb.end.column - sb.begin.column + 1, sb.end.row - sb.begin.row + 1), sb);
			d.setFrameWidget(b == null ? null : b.widgetData);
			d.setImageEditor(frameType(b) == MWidget.WIDGET_TYPE_IMG_EDITOR_FRAME);		// after the frame widget: its process type (SPRT) gives a print layout a white page
			if (d == focus) {
				d.putCursor(cur.column - r.x, cur.row - r.y);
				d.putCursor(splashImage == null);
			} else {
				d.putCursor(false);
			}
			d.updater();
		}

		// Fields: into the innermost box that holds them
		for (MFld f : document.getFields()) {
			f.setRow(f.getOriginalRow());
			f.setCol(f.getOriginalCol());
			lookupDisplay(f.getRow() - 1, f.getCol() - 1).addField(f);
		}

		// Buttons: positioned within their box
		for (Enumeration<MBtn> e = document.getButtons(); e.hasMoreElements();) {
			MBtn btn = e.nextElement();
			if (btn.widgetData == null || btn.pos == null || btn.size == null) continue;
			int row = btn.pos.row, col = btn.pos.column;
			if (btn.box >= 0) {
				row += document.getBoxRow(btn.box);
				col += document.getBoxCol(btn.box);
			}
			Display d = lookupDisplay(row, col);
			Rectangle r = d.getCellBounds();
			d.addTokenizedButton(btn.widgetData, row - r.y, col - r.x, btn.size.row, btn.size.column);
		}

		// Later boxes on top of earlier ones, then the controls go in and the focus is set
		for (int i = 1; i < displays.size(); i++) topBox.add(displays.get(i), 0);
		for (Display d : displays) {
			if (d != focus) d.postUpdater();
		}
		focus.postUpdater();
		if (focus.isImageEditor()) showImageEditor(focus);

		widgetPersist = widgetPersistNew;
		widgetPersistNew = new Hashtable<String, Object>();
		rebuildServerMenus();
		updateStatusBar();
		for (Display d : displays) d.unlockScreen();

		Dimension ps = topBox.getPreferredSize();
		if (needPack || packedSize == null || !packedSize.equals(ps)) {
			needPack = false;
			packedSize = new Dimension(ps);
			pack();
		}
		getContentPane().validate();
		topBox.revalidate();
		repaintScreen();
	}

	/**
	 * Repaints the boxes through the content pane: a Display paints itself directly only
	 * once it has been painted as part of its parent after lockScreen().
	 */
	private void repaintScreen() {
		getContentPane().repaint();
	}

	private static int frameType(MBox b) {
		if (b == null || b.widgetData == null || b.widgetData.wWidgetType == null) return 0;
		return b.widgetData.wWidgetType.intValue();
	}

	/** The last scrolling box inside Display i that is not inside a later Display. */
	private MBox scrollBoxFor(int i, Vector<MBox> scrolls) {
		Rectangle r = displays.get(i).getCellBounds();
		MBox found = null;
		for (MBox sb : scrolls) {
			Rectangle s = new Rectangle(sb.begin.column, sb.begin.row, sb.end.column - sb.begin.column + 1, sb.end.row - sb.begin.row + 1);
			if (!r.contains(s)) continue;
			boolean inner = false;
			for (int j = i + 1; j < displays.size() && !inner; j++) inner = displays.get(j).getCellBounds().contains(s);
			if (!inner) found = sb;
		}
		return found;
	}

	private void showImageEditor(Display d) {
		if (imgEditor == null) imgEditor = new ImgEditorPane(this);
		Rectangle cb = d.getCellBounds();
		imgEditor.showPane(d, d.getBounds(), new Rectangle(0, 0, cb.width, cb.height));
		d.add(imgEditor, 0);
		d.revalidate();
		toolBar.revalidate();
		toolBar.repaint();
	}

	private void hideImageEditor() {
		if (imgEditor == null || imgEditor.isHidden()) return;
		imgEditor.hidePane();
		Container p = imgEditor.getParent();
		if (p != null) p.remove(imgEditor);
		toolBar.revalidate();
		toolBar.repaint();
	}

	private void updateStatusBar() {
		if (screenMessages == null) setStatusText(document.statusMessage == null ? "" : document.statusMessage);
		screenMessages = null;		// the messages sent for this screen stay in the status bar until the next one
		statusBar.setPaneText(1, nz(document.userId));
		statusBar.setPaneText(2, nz(document.dataBase));
		statusBar.setPaneText(3, nz(document.applId));
		statusBar.setPaneText(4, nz(document.currMode));
	}

	private static String nz(String s) {
		return s == null ? "" : s.trim();
	}

	/** The innermost Display holding a screen cell (row, col); the top box if no box does. */
	public Display lookupDisplay(int row, int col) {
		for (int i = displays.size() - 1; i > 0; i--) {
			Display d = displays.get(i);
			if (d.getCellBounds().contains(col, row)) return d;
		}
		return topBox;
	}

	/**
	 * The server sets a field (command 85).  Row and column are 1-based like all screen
	 * positions on the wire (a 0-based position is accepted if no field is found there).
	 */
	public void setField(final int row, final int col, final String value) {
		onEdt(() -> {
			if (!setFieldAt(row - 1, col - 1, value)) setFieldAt(row, col, value);
		});
	}

	private boolean setFieldAt(int row, int col, String value) {
		if (row < 0 || col < 0) return false;
		Display d = lookupDisplay(row, col);
		Rectangle r = d.getCellBounds();
		int c = col - r.x, l = row - r.y;
		String v = value == null ? "" : value;
		for (Object o : d.getAllSelectableObjects()) {
			AppxControl ctl = unwrap(o);
			Rectangle cb = ctl == null ? null : ctl.getCellBounds();
			if (cb != null && cb.contains(c, l) && !(ctl instanceof MenuButton) && !(ctl instanceof AppxLabel)) {
				ctl.setAppxText(v);
				writeField(r.y + cb.y, r.x + cb.x, Math.max(1, cb.width), Math.max(1, cb.height), v);
				return true;
			}
		}
		Rectangle fe = d.lookupFieldExtents(row, col);
		if (fe == null) return false;
		byte[] b = AppxToolkit.stringToBytes(v, Globals.ENCODING_NATIONAL);
		for (int i = 0; i < fe.width * Math.max(1, fe.height); i++) {
			putCellChar(d, fe.x + i % fe.width, fe.y + i / fe.width, b != null && i < b.length ? b[i] : (byte) ' ');
		}
		return true;
	}

	// ==================================================================
	// Writing to the character grid
	// ==================================================================

	/** The Display the focus is in, when it is an active box; else the focus box. */
	private Display cursorDisplay() {
		Display d = displayOf(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
		if (d != null && d.isFocusBox() && displays.contains(d)) return d;
		return focusBox != null ? focusBox : topBox;
	}

	private static Display displayOf(Component c) {
		if (c == null) return null;
		if (c instanceof Display) return (Display) c;
		return (Display) SwingUtilities.getAncestorOfClass(Display.class, c);
	}

	/** Places the cursor at cell (c, r) of the active box. */
	public void putCursor(int c, int r) {
		putCursor(c, r, true);
	}

	public void putCursor(int c, int r, boolean visible) {
		Display d = cursorDisplay();
		if (d != null) setCursor(d, c, r, visible);
	}

	private void setCursor(Display d, int c, int r, boolean visible) {
		d.putCursor(c, r);
		d.putCursor(visible && splashImage == null);
		Point p = d.getCursorPos();
		Rectangle b = d.getCellBounds();
		if (document != null && document.display != null) document.setCursorPos(b.y + p.y, b.x + p.x);
		d.repaint();
	}

	/** Writes s at cell (c, r) of the active box (and into the document); returns its length. */
	public int putString(int c, int r, String s) {
		if (s == null) return 0;
		Display d = cursorDisplay();
		byte[] b = AppxToolkit.stringToBytes(s, Globals.ENCODING_NATIONAL);
		if (d == null || b == null) return 0;
		for (int i = 0; i < b.length && c + i < d.getColumns(); i++) putCellChar(d, c + i, r, b[i]);
		return s.length();
	}

	/** Writes count copies of ch from cell (c, r) of the active box. */
	public void putCharRepeat(int c, int r, byte ch, int count) {
		Display d = cursorDisplay();
		if (d == null) return;
		for (int i = 0; i < count && c + i < d.getColumns(); i++) putCellChar(d, c + i, r, ch);
	}

	private void putCellChar(Display d, int c, int r, byte ch) {
		if (c < 0 || r < 0 || c >= d.getColumns() || r >= d.getRows()) return;
		d.putChar(c, r, ch);
		Rectangle b = d.getCellBounds();
		int row = b.y + r, col = b.x + c;
		if (document != null && row < document.screen.length && col < document.screen[row].length) document.screen[row][col] = ch;
		d.redraw(c, r, 1, 1);
	}

	/** Text-mode typing: a character into the editable cell under the cursor. */
	private void typeChar(char ch) {
		Display d = cursorDisplay();
		if (d == null || document == null || document.display == null) return;
		Point p = d.getCursorPos();
		long a = d.getAttributes(p.x, p.y);
		if ((a & Document.EDITABLE) != Document.EDITABLE) {
			beep();
			return;
		}
		if ((a & Document.CHR_UCS) != 0) ch = Character.toUpperCase(ch);
		putCellChar(d, p.x, p.y, AppxToolkit.charToByte(ch, Globals.ENCODING_NATIONAL));
		setTouched(true);
		if (p.x + 1 < d.getColumns() && (d.getAttributes(p.x + 1, p.y) & Document.EDITABLE) == Document.EDITABLE) {
			setCursor(d, p.x + 1, p.y, true);
		} else {
			moveToField(d, p, true);
		}
	}

	/** Moves the cursor to the start of the next (or previous) input field of the box. */
	private void moveToField(Display d, Point from, boolean forward) {
		int w = d.getColumns(), h = d.getRows(), n = w * h;
		int start = from.y * w + from.x;
		for (int k = 1; k <= n; k++) {
			int i = ((forward ? start + k : start - k) % n + n) % n;
			int c = i % w, r = i / w;
			boolean ed = (d.getAttributes(c, r) & Document.EDITABLE) == Document.EDITABLE;
			boolean before = c > 0 && (d.getAttributes(c - 1, r) & Document.EDITABLE) == Document.EDITABLE;
			if (ed && !before) {
				setCursor(d, c, r, true);
				return;
			}
		}
	}

	/** Cursor keys, Tab, Backspace and Delete on the character grid (no control has the focus). */
	private void navigateKey(KeyEvent e) {
		Display d = cursorDisplay();
		if (d == null) return;
		Point p = d.getCursorPos();
		int c = p.x, r = p.y;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT:
			c--;
			break;
		case KeyEvent.VK_RIGHT:
			c++;
			break;
		case KeyEvent.VK_UP:
			r--;
			break;
		case KeyEvent.VK_DOWN:
			r++;
			break;
		case KeyEvent.VK_TAB:
			moveToField(d, p, !e.isShiftDown());
			e.consume();
			return;
		case KeyEvent.VK_BACK_SPACE:
			if (c > 0 && (d.getAttributes(c - 1, r) & Document.EDITABLE) == Document.EDITABLE) {
				setCursor(d, c - 1, r, true);
				putCellChar(d, c - 1, r, (byte) ' ');
				setTouched(true);
			}
			e.consume();
			return;
		case KeyEvent.VK_DELETE:
			if ((d.getAttributes(c, r) & Document.EDITABLE) == Document.EDITABLE) {
				putCellChar(d, c, r, (byte) ' ');
				setTouched(true);
			}
			e.consume();
			return;
		default:
			return;
		}
		e.consume();
		c = Math.max(0, Math.min(c, d.getColumns() - 1));
		r = Math.max(0, Math.min(r, d.getRows() - 1));
		setCursor(d, c, r, true);
	}

	// ==================================================================
	// Widget cache
	// ==================================================================

	public AppxControlCache allocWidget(String className, Display disp) {
		return allocWidget(className, disp, 0, 0, 0, 0, false);
	}

	/**
	 * A control of the class className for cell (x, y), w x h of disp: a free one from the
	 * cache, reset to the defaults of its class (updateOptions) and set up (initControl),
	 * or a new one.
	 */
	public AppxControlCache allocWidget(String className, Display disp, int x, int y, int w, int h, boolean ucs) {
		AppxControlCache widget = null;
		Vector<AppxControlCache> free = widgetCache.get(className);
		if (free != null && !free.isEmpty()) widget = free.remove(free.size() - 1);
		if (widget != null) {
			AppxControlCache dflt = widgetDefaults.get(className);
			if (dflt != null) widget.updateOptions(dflt);
			widget.initControl(disp, x, y, w, h, ucs);
			((Component) widget).setVisible(true);
			return widget;
		}
		widget = newWidget(className, disp, w, ucs);
		if (widget == null) return null;
		widget.initControl(disp, x, y, w, h, ucs);
		if (!widgetDefaults.containsKey(className)) {
			AppxControlCache dflt = newWidget(className, disp, Math.max(w, 1), false);
			if (dflt != null) {
				dflt.initControl(disp, 0, 0, Math.max(w, 1), Math.max(h, 1), false);
				widgetDefaults.put(className, dflt);
			}
		}
		return widget;
	}

	private static AppxControlCache newWidget(String className, Display disp, int len, boolean ucs) {
		try {
			Class<?> cls = Class.forName(className);
			try {
				return (AppxControlCache) cls.getConstructor(Display.class, int.class, boolean.class).newInstance(disp, len, ucs);
			} catch (NoSuchMethodException e) {
				// next form
			}
			try {
				return (AppxControlCache) cls.getConstructor(Display.class).newInstance(disp);
			} catch (NoSuchMethodException e) {
				// next form
			}
			return (AppxControlCache) cls.getConstructor().newInstance();
		} catch (Exception e) {
			System.err.println("CharView.allocWidget(" + className + ") Exception=" + e);
			return null;
		}
	}

	/** Gives a control back to the cache. */
	public void freeWidget(AppxControlCache widget) {
		if (widget == null) return;
		Component c = (Component) widget;
		Container p = c.getParent();
		if (p != null) p.remove(c);
		c.setVisible(false);
		if (c == currentComponent) currentComponent = null;
		String name = widget.getClass().getName();
		Vector<AppxControlCache> free = widgetCache.get(name);
		if (free == null) {
			free = new Vector<AppxControlCache>();
			widgetCache.put(name, free);
		}
		if (!free.contains(widget)) free.add(widget);
	}

	// ==================================================================
	// Focus, default button, window state
	// ==================================================================

	public JButton getDefaultButton() {
		return defaultButton;
	}

	public void setDefaultButton(JButton b) {
		defaultButton = b;
	}

	/** A control was changed by the user: the status shows that the screen holds changes. */
	public void setTouched(boolean touched) {
		if (touched && !serverBusy()) setStatusState(1);
	}

	/** A user object (e.g. a token scan list) has taken the keyboard. */
	public void setUserObjectHasFocus(boolean hasFocus) {
		userObjectHasFocus = hasFocus;
	}

	public boolean isWindowActive() {
		return windowActive && isActive();
	}

	/** True right after the window got the focus back (the focus event comes from that). */
	public boolean isJustGotFocus() {
		return justGotFocus;
	}

	private class WindowHandler extends WindowAdapter {
		public void windowActivated(WindowEvent e) {
			windowActive = true;
			justGotFocus = true;
			SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> justGotFocus = false));
		}

		public void windowDeactivated(WindowEvent e) {
			windowActive = false;
		}

		public void windowClosing(WindowEvent e) {
			exitClient();
		}
	}

	private void exitClient() {
		if (isConnected() && JOptionPane.showConfirmDialog(this, "End the APPX session?", getTitle(),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		try {
			if (AppxMain.appxmain != null) AppxMain.appxmain.cleanup();
		} catch (Throwable t) {
			System.err.println("CharView.exitClient() cleanup failed: " + t);
		}
		System.exit(0);
	}

	// ==================================================================
	// Painting
	// ==================================================================

	/** Paints the whole window now (progress of long server work). */
	public void paintNow() {
		Runnable r = () -> {
			repaintLevelZero = true;
			try {
				JRootPane rp = getRootPane();
				rp.paintImmediately(0, 0, rp.getWidth(), rp.getHeight());
			} finally {
				repaintLevelZero = false;
			}
		};
		if (EventQueue.isDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}

	/** True while paintNow paints: the Displays then leave their state as it is. */
	public boolean isRepaintLevelZeroUpdate() {
		return repaintLevelZero;
	}

	/** Lays the boxes and controls out again and repaints them. */
	public void refresh() {
		onEdtLater(() -> {
			for (Display d : displays) {
				d.invalidate();
				d.validate();
			}
			getContentPane().validate();
			repaintScreen();
		});
	}

	/** The preferences changed: fonts, colours and the screen are made again. */
	public void kickScreen() {
		onEdtLater(() -> {
			initFonts();
			initColors();
			if (document != null && document.display != null && !accessingServer) buildScreen();
			else refresh();
			packedSize = topBox.getPreferredSize();
			pack();
		});
	}

	private void onEdt(Runnable r) {
		if (EventQueue.isDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			System.err.println("CharView: " + e);
			e.printStackTrace();
		}
	}

	private static void onEdtLater(Runnable r) {
		if (EventQueue.isDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}

	// ==================================================================
	// Status bar
	// ==================================================================

	public void setStatusText(String text) {
		showStatus(text, null, null, 0);
	}

	/** Status text with a progress bar of pct percent. */
	public void setStatusText(String text, int pct) {
		showStatus(text, null, null, pct);
	}

	public void setStatusText(String text, Color fg, Color bg) {
		showStatus(text, fg, bg, 0);
	}

	private void showStatus(String text, final Color fg, final Color bg, final int pct) {
		statusText = text == null ? "" : text;
		final String t = statusText;
		onEdtLater(() -> {
			if (statusBar != null) statusBar.setPaneText(0, t, fg == null ? Color.black : fg, bg == null ? getColor("control") : bg, pct);
		});
	}

	public String getStatusText() {
		return statusText;
	}

	/** 0 ready, 1 the screen holds changes, 2 the server is busy. */
	public void setStatusState(final int state) {
		onEdtLater(() -> {
			if (statusBar == null) return;
			AppxResource.Gfx g = state == 2 ? AppxResource.Gfx.STATE_BUSY : state == 1 ? AppxResource.Gfx.STATE_CHANGED : AppxResource.Gfx.STATE_READY;
			statusBar.setImage(5, gfxImage(g));
			statusBar.setToolTip(5, state == 2 ? "Busy" : state == 1 ? "Changed" : "Ready");
			statusBar.repaint();
			getContentPane().setCursor(Cursor.getPredefinedCursor(state == 2 ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
		});
	}

	/** The messages of the server (command 91) go into a list in the status bar. */
	public void loadDisplayMessages(final Vector<MDisplayMessage> msgs) {
		if (msgs == null || msgs.isEmpty()) return;
		onEdtLater(() -> {
			screenMessages = msgs;
			statusBar.setPaneText(0, "");		// puts the label back in place of the last screen's message list
			statusBar.setPaneText(0, msgs);
			statusBar.validate();
		});
	}

	// ==================================================================
	// Logical values, logging
	// ==================================================================

	public boolean isLogYes(byte b) {
		TUpdateLangId l = document == null ? null : document.langId;
		if (l == null) return b == 'Y' || b == 'y';
		return b == l.ucsYes || b == l.lcsYes;
	}

	public boolean isLogNo(byte b) {
		TUpdateLangId l = document == null ? null : document.langId;
		if (l == null) return b == 'N' || b == 'n';
		return b == l.ucsNo || b == l.lcsNo;
	}

	private static synchronized void makeLogFrame() {
		if (logFrame != null) return;
		logText = new JTextArea();
		logText.setEditable(false);
		logText.setFont(new Font("Monospaced", Font.PLAIN, 12));
		logFrame = new JFrame("APPX Log");
		logFrame.getContentPane().add(new JScrollPane(logText), BorderLayout.CENTER);
		logFrame.setSize(640, 480);
		logFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

	/** Appends text to the log window. */
	public static void logPrint(String text) {
		makeLogFrame();
		logText.append(text == null ? "null" : text);
		logText.setCaretPosition(logText.getDocument().getLength());
	}

	/** Shows the log window. */
	public static void viewLog() {
		makeLogFrame();
		logFrame.setVisible(true);
		logFrame.toFront();
	}

	// ==================================================================
	// Keyboard
	// ==================================================================

	/** Starts typing an option number. */
	private void startOptionSequence() {
		optionBuffer.setLength(0);
		seqIdx = 1;
		setStatusText("Option: ");
	}

	/** Ends option number typing without sending. */
	public void clearOptionBuffer() {
		if (seqIdx > 0) setStatusText("");
		seqIdx = 0;
		optionBuffer.setLength(0);
	}

	/** The key code of the key that sends END (Esc unless mapped otherwise). */
	public int getEndSpecialKeyId() {
		for (Enumeration<Integer> e = keyOptions.keys(); e.hasMoreElements();) {
			Integer k = e.nextElement();
			if (keyOptions.get(k).intValue() == Document.OPT_END && (k.intValue() >> 16) == 0) return k.intValue();
		}
		return KeyEvent.VK_ESCAPE;
	}

	/** Enter: sends the option number being typed, else presses the default button or sends ENTER. */
	private void enterKey() {
		if (Document.isProcessingClipboard()) return;
		if (seqIdx > 0) {
			String n = optionBuffer.toString();
			clearOptionBuffer();
			swallowEnter = true;		// the control's own Enter action follows: it is not sent
			SwingUtilities.invokeLater(() -> swallowEnter = false);
			if (n.length() > 0) processOption(Integer.parseInt(n));
			return;
		}
		if (defaultButton != null && defaultButton.isEnabled() && defaultButton.isShowing()) defaultButton.doClick();
		else processOption(Document.OPT_ENTER);
	}

	/** Keys handed over by bufferAppxEvent: option typing, the special option key, Enter, mapped keys. */
	private void actOnKey(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			int code = e.getKeyCode();
			if (optionSpecialKeyId > 0 && code == optionSpecialKeyId) {
				startOptionSequence();
			} else if (code == KeyEvent.VK_ENTER) {
				enterKey();
			} else {
				int opt = keyOption(e);
				if (opt > 0) {
					clearOptionBuffer();
					processOption(opt);
				}
			}
		} else if (e.getID() == KeyEvent.KEY_TYPED) {
			char ch = e.getKeyChar();
			if (ch == optionKey && optionSpecialKeyId == 0) {
				if (seqIdx > 0) clearOptionBuffer();
				else startOptionSequence();
			} else if (seqIdx > 0 && ch >= '0' && ch <= '9') {
				optionBuffer.append(ch);
				seqIdx++;
				setStatusText("Option: " + optionBuffer);
			}
		}
	}

	public void keyPressed(KeyEvent e) {
		if (e.isConsumed()) return;
		if (!(e instanceof AppxKeyEvent) && bufferEvents()) {
			bufferAppxEvent(e);
			e.consume();
			return;
		}
		if (userObjectHasFocus || MenuSelectionManager.defaultManager().getSelectedPath().length > 0) return;
		Object src = e.getSource();
		if (src instanceof JComboBox && ((JComboBox<?>) src).isPopupVisible()) return;
		int code = e.getKeyCode();
		if (optionSpecialKeyId > 0 && code == optionSpecialKeyId) {
			startOptionSequence();
			e.consume();
			return;
		}
		if (seqIdx > 0 && (code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_BACK_SPACE)) {
			if (code == KeyEvent.VK_ESCAPE || optionBuffer.length() == 0) {
				clearOptionBuffer();
			} else {
				optionBuffer.setLength(optionBuffer.length() - 1);
				seqIdx--;
				setStatusText("Option: " + optionBuffer);
			}
			e.consume();
			return;
		}
		if (code == KeyEvent.VK_ENTER) {
			if (seqIdx == 0 && src instanceof AppxControlItem) return;		// the control handles its Enter
			if (seqIdx == 0 && src instanceof AbstractButton) {
				((AbstractButton) src).doClick();
			} else {
				enterKey();
			}
			e.consume();
			return;
		}
		int opt = keyOption(e);
		if (opt > 0) {
			clearOptionBuffer();
			e.consume();
			processOption(opt);
			return;
		}
		if (src instanceof Display || src instanceof AppxFocus) navigateKey(e);
	}

	public void keyReleased(KeyEvent e) {
		if (e.isConsumed()) return;
		if (!(e instanceof AppxKeyEvent) && bufferEvents()) {
			bufferAppxEvent(e);
			e.consume();
			return;
		}
		startInteractiveTimer();
	}

	public void keyTyped(KeyEvent e) {
		if (e.isConsumed()) return;
		if (!(e instanceof AppxKeyEvent) && bufferEvents()) {
			bufferAppxEvent(e);
			e.consume();
			return;
		}
		char ch = e.getKeyChar();
		if ((ch == optionKey && optionSpecialKeyId == 0 && optionSpecialKey.length() == 0) || (seqIdx > 0 && ch >= '0' && ch <= '9')) {
			actOnKey(e);
			e.consume();
			return;
		}
		if (seqIdx > 0 && ch != '\n' && ch != '\r' && ch != 27 && ch != '\b') clearOptionBuffer();
		Object src = e.getSource();
		if ((src instanceof Display || src instanceof AppxFocus) && ch >= ' ' && ch != 127
				&& !e.isControlDown() && !e.isAltDown() && !userObjectHasFocus) {
			typeChar(ch);
			e.consume();
		}
	}

	// ==================================================================
	// Mouse
	// ==================================================================

	/** A click on the character grid puts the cursor there; a click on a control ends option typing. */
	public void mousePressed(MouseEvent e) {
		clearOptionBuffer();
		startInteractiveTimer();
		if (e.isPopupTrigger()) {
			showPopup(e);
			return;
		}
		if (e.getComponent() instanceof Display) {
			Display d = (Display) e.getComponent();
			Point cell = cellAt(d, e.getPoint());
			if (cell == null || !d.isFocusBox() || d.isImageEditor()) return;
			// a field without a control (character mode), or a box without controls, takes the keys itself
			boolean textField = (d.getAttributes(cell.x, cell.y) & Document.EDITABLE) == Document.EDITABLE
					&& !Globals.getOptionValueBoolean("guiInterface");
			if (textField || d.getCatchFocus().isEnabled()) {
				setCursor(d, cell.x, cell.y, true);
				d.getCatchFocus().requestFocus();
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) showPopup(e);
	}

	/** Puts the cursor on the clicked cell of the active box; a double click in a scrolling region selects the line. */
	public void mouseClicked(MouseEvent e) {
		Component src = e.getComponent();
		if (!(src instanceof Display) && !(src instanceof ImgEditorPane)) return;
		Display d = displayOf(src);
		if (d == null || !d.isFocusBox()) return;
		Point cell = cellAt(d, SwingUtilities.convertPoint(src, e.getPoint(), d));
		if (cell == null) return;
		setCursor(d, cell.x, cell.y, true);
		if (e.getClickCount() == 2 && d.scrollerContains(cell.x, cell.y) && !d.isImageEditor()) {
			bufferAppxEvent(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, Integer.toString(Document.OPT_ENTER)));
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/** Mouse activity keeps the screen's timeout from running out. */
	public void mouseDragged(MouseEvent e) {
		startInteractiveTimer();
	}

	public void mouseMoved(MouseEvent e) {
		startInteractiveTimer();
	}

	private static Point cellAt(Display d, Point p) {
		Insets in = d.getInsets();
		int c = (p.x - in.left) / charWidth, r = (p.y - in.top) / charHeight;
		if (p.x < in.left || p.y < in.top || c >= d.getColumns() || r >= d.getRows()) return null;
		return new Point(c, r);
	}

	/** The pop-up menu the server defined (menu items with pop-up usage). */
	private void showPopup(MouseEvent e) {
		if (popupMenu.getComponentCount() > 0 && e.getComponent().isShowing()) popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	// ==================================================================
	// Listener interfaces for controls
	// ==================================================================

	/** Buttons, menu items and tool bar buttons: their action command is an option number. */
	public void actionPerformed(ActionEvent e) {
		bufferAppxEvent(e);
	}

	/** The scroll bar of a scrolling region: one step or one page up or down. */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (adjusting || !(e.getAdjustable() instanceof JScrollBar)) return;
		JScrollBar sb = (JScrollBar) e.getAdjustable();
		int v = e.getValue();
		if (sb.getValueIsAdjusting() || v == SCROLL_HOME) return;
		int opt;
		if (v < SCROLL_HOME) opt = v == SCROLL_HOME - 1 ? Document.OPT_SCROLL_UP : Document.OPT_SCROLL_PREV;
		else opt = v == SCROLL_HOME + 1 ? Document.OPT_SCROLL_DOWN : Document.OPT_SCROLL_NXT;
		adjusting = true;
		sb.setValue(SCROLL_HOME);
		adjusting = false;
		bufferAppxEvent(new ActionEvent(sb, ActionEvent.ACTION_PERFORMED, Integer.toString(opt)));
	}

	/** The "Print?" box of the report viewer: its yes/no goes into the screen cell the server reads. */
	public void itemStateChanged(ItemEvent e) {
		if (topBox == null || document == null || !topBox.isPrintOnScreen()) return;
		TUpdateLangId l = document.langId;
		boolean yes = e.getStateChange() == ItemEvent.SELECTED;
		byte b = yes ? (l == null ? (byte) 'Y' : l.ucsYes) : (l == null ? (byte) 'N' : l.ucsNo);
		putCellChar(topBox, topBox.getColumns() - 6, 0, b);
	}

	/**
	 * A link in an HTML viewer: a number (optionally "about:n") is an option, anything else is opened;
	 * a link never runs a command (exec:, start:), as only the server's URL request may.
	 */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
		String url = e.getURL() != null ? e.getURL().toString() : e.getDescription();
		if (url == null) return;
		String low = url.trim().toLowerCase(Locale.ENGLISH);
		if (low.startsWith("exec:") || low.startsWith("start:")) return;
		int c = url.startsWith("about:") ? 6 : 0;
		if (url.length() > c && Character.isDigit(url.charAt(c))) {
			try {
				accessServer(Integer.parseInt(url.substring(c).trim()));
			} catch (NumberFormatException ex) {
				loadUrl(url);
			}
		} else {
			loadUrl(url);
		}
	}

	// ==================================================================
	// Choosers
	// ==================================================================

	private void chooser(int opt, AppxControl field, Display d) {
		if (opt == Document.OPT_COLOR_CHOOSER) {
			if (field instanceof JTextField) launchColorChooser((JTextField) field);
		} else if (opt == Document.OPT_FILE_CHOOSER) {
			JFileChooser fc = new JFileChooser();
			String cur = field.getAppxText();
			if (cur != null && cur.trim().length() > 0) fc.setSelectedFile(new File(cur.trim()));
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				field.setAppxText(fc.getSelectedFile().getPath());
				field.setTouched(true);
			}
		} else if (opt == Document.OPT_DATE_CHOOSER && d != null && document != null) {
			Rectangle r = d.getCellBounds(), cb = field.getCellBounds();
			byte[] raw = field instanceof AppxFormatField ? ((AppxFormatField) field).getRawDate() : null;
			new DateChooser(raw, r.y + cb.y + 1, r.x + cb.x + 1).setVisible(true);	// 1-based, as 85 answers
		}
		// the dialogs are modal: the field gets the focus back
		if (field instanceof Component && ((Component) field).isShowing()) ((Component) field).requestFocus();
	}

	/** Lets the user pick a colour for a text field; the field gets "#RRGGBB". */
	public void launchColorChooser(JTextField tf) {
		Color c = JColorChooser.showDialog(this, "Choose a Colour", tf == null ? null : xlateColor(tf.getText()));
		if (c == null || tf == null) return;
		tf.setText(String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue()));
		Component p = tf;
		while (p != null && !(p instanceof AppxControl)) p = p.getParent();
		if (p != null) ((AppxControl) p).setTouched(true);
	}

	/** A month calendar; the picked day goes to the server, which sends the formatted date back (85). */
	private class DateChooser extends JDialog implements DaySelectionListener {
		private static final long serialVersionUID = 1L;
		private final Calendar cal = Calendar.getInstance();
		private final JLabel month = new JLabel("", SwingConstants.CENTER);
		private final JPanel days = new JPanel(new GridLayout(0, 7, 2, 2));
		private final int row, col;

		DateChooser(byte[] raw, int row, int col) {
			super(CharView.this, "Choose a Date", true);
			this.row = row;
			this.col = col;
			if (raw != null && raw.length >= 8) {
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
					f.setLenient(false);		// an impossible date (20240231, 00000000) is no date
					cal.setTime(f.parse(new String(raw, 0, 8, "ISO-8859-1")));
				} catch (Exception e) {
					// no valid date in the field: today
				}
			}
			JButton prev = new JButton("<"), next = new JButton(">");
			prev.addActionListener(e -> {
				cal.add(Calendar.MONTH, -1);
				fill();
			});
			next.addActionListener(e -> {
				cal.add(Calendar.MONTH, 1);
				fill();
			});
			JPanel top = new JPanel(new BorderLayout());
			top.add(prev, BorderLayout.WEST);
			top.add(month, BorderLayout.CENTER);
			top.add(next, BorderLayout.EAST);
			getContentPane().add(top, BorderLayout.NORTH);
			getContentPane().add(days, BorderLayout.CENTER);
			fill();
			setLocationRelativeTo(CharView.this);
		}

		private void fill() {
			days.removeAll();
			month.setText(new SimpleDateFormat("MMMM yyyy").format(cal.getTime()));
			String[] names = new DateFormatSymbols().getShortWeekdays();
			for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) days.add(new JLabel(names[d], SwingConstants.CENTER));
			Calendar first = (Calendar) cal.clone();
			first.set(Calendar.DAY_OF_MONTH, 1);
			for (int d = Calendar.SUNDAY; d < first.get(Calendar.DAY_OF_WEEK); d++) days.add(new JLabel(""));
			int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int d = 1; d <= max; d++) {
				DayButton b = new DayButton(d);
				b.setMargin(Globals.zeroInsets);
				b.addDaySelectionListener(this);
				days.add(b);
			}
			days.revalidate();
			days.repaint();
			pack();
		}

		public void daySelected(int day) {
			cal.set(Calendar.DAY_OF_MONTH, day);
			dispose();
			final byte[] raw = (new SimpleDateFormat("yyyyMMdd").format(cal.getTime()) + "00000000").getBytes();
			runServerTask(() -> document.formatDate(row, col, raw));
		}
	}

	// ==================================================================
	// Data palette (image editor)
	// ==================================================================

	public void getAppList(DataPalette dp) {
		dataPalette = dp;
		if (document != null) runServerTask(document::getAppList);
	}

	public void getFileList(DataPalette dp, final String app) {
		dataPalette = dp;
		if (document != null) runServerTask(() -> document.getFileList(app));
	}

	public void getFieldList(DataPalette dp, final String app, final String file) {
		dataPalette = dp;
		if (document != null) runServerTask(() -> document.getFieldList(app, file));
	}

	public void loadAppList(final Vector<MApp> list) {
		final DataPalette dp = dataPalette;
		if (dp != null && list != null) onEdtLater(() -> dp.loadAppList(list));
	}

	public void loadFileList(final Vector<MFile> list) {
		final DataPalette dp = dataPalette;
		if (dp != null && list != null) onEdtLater(() -> dp.loadFileList(list));
	}

	public void loadFieldList(final Vector<MField> list) {
		final DataPalette dp = dataPalette;
		if (dp != null && list != null) onEdtLater(() -> dp.loadFieldList(list));
	}

	/** Can a data palette item be dropped at (x, y) of the screen?  On the image or ILF editor only. */
	public boolean dropOk(int x, int y) {
		Display d = focusBox;
		if (d == null || !d.isShowing() || (!d.isImageEditor() && !d.isIlfEditor())) return false;
		Point p = new Point(x, y);
		SwingUtilities.convertPointFromScreen(p, d);
		return d.contains(p);
	}

	/** Drops a data palette item at (x, y) of the screen onto the active box. */
	public void stringDrop(int x, int y, String s) {
		Display d = focusBox;
		if (d == null || s == null || !d.isShowing()) return;
		Point p = new Point(x, y);
		SwingUtilities.convertPointFromScreen(p, d);
		p.y += 2 * charHeight;			// Display.stringDrop counts two rows of window title
		d.stringDrop(p, s);
	}

	/** Writes text at (x, y) of the screen into the active box; advance moves the cursor after it. */
	public void pasteString(int x, int y, String text, boolean advance) {
		Display d = focusBox;
		if (d == null || text == null || !d.isShowing()) return;
		Point p = new Point(x, y);
		SwingUtilities.convertPointFromScreen(p, d);
		Point cell = cellAt(d, p);
		if (cell == null) return;
		byte[] b = AppxToolkit.stringToBytes(text, Globals.ENCODING_NATIONAL);
		for (int i = 0; b != null && i < b.length && cell.x + i < d.getColumns(); i++) putCellChar(d, cell.x + i, cell.y, b[i]);
		if (advance) setCursor(d, Math.min(cell.x + text.length(), d.getColumns() - 1), cell.y, true);
	}

	// ==================================================================
	// Image editor
	// ==================================================================

	/** May the image editor change the screen? */
	public boolean isImageEditorEditable() {
		return document != null && document.isImageEditorEditable();
	}

	// ==================================================================
	// Menu bar and tool bars
	// ==================================================================

	/** The menu bar: the client's own menus; the server's menus are put in with each screen. */
	public void makeMenubar() {
		onEdt(() -> {
			JMenuBar mb = new JMenuBar();
			AppxJMenu file = new AppxJMenu("File", false);
			file.setMnemonic('F');
			file.add(localItem("Print Setup...", 'S', Integer.toString(Document.OPT_PRINT_SETUP)));
			file.add(localItem("New Session", 'N', Integer.toString(Document.OPT_NEW_INSTANCE)));
			file.addSeparator();
			file.add(localItem("Exit", 'x', CMD_EXIT));
			AppxJMenu edit = new AppxJMenu("Edit", false);
			edit.setMnemonic('E');
			edit.add(localItem("Cut", 't', Integer.toString(Document.OPT_CUT)));
			edit.add(localItem("Copy", 'C', Integer.toString(Document.OPT_COPY)));
			edit.add(localItem("Paste", 'P', Integer.toString(Document.OPT_PASTE)));
			edit.add(localItem("Select All", 'A', Integer.toString(Document.OPT_SELECT_ALL)));
			AppxJMenu opts = new AppxJMenu("Options", false);
			opts.setMnemonic('O');
			opts.add(localCheck("GUI Interface", 'G', Integer.toString(Document.OPT_GUI_INTERFACE), "guiInterface"));
			opts.add(localCheck("Show Option Numbers", 'N', Integer.toString(Document.OPT_SHOW_OPT_NUMS), "showOptionNumbers"));
			opts.add(localCheck("Show Toolbar", 'T', CMD_TOOLBAR, "showToolbar"));
			opts.addSeparator();
			opts.add(localItem("Preferences...", 'P', Integer.toString(Document.OPT_SESSION_PROPS)));
			AppxJMenu help = new AppxJMenu("Help", false);
			help.setMnemonic('H');
			help.add(localItem("View Log", 'L', CMD_LOG));
			help.add(localItem("About APPX", 'A', Integer.toString(Document.OPT_ABOUT)));
			mb.add(file);
			mb.add(edit);
			mb.add(opts);
			mb.add(help);
			serverMenus.clear();
			setJMenuBar(mb);
			needPack = true;
			validate();
		});
	}

	private JMenuItem localItem(String label, char mnemonic, String cmd) {
		AppxJMenuItem it = new AppxJMenuItem(label);
		it.setMnemonic(mnemonic);
		it.setActionCommand(cmd);
		it.addActionListener(this);
		return it;
	}

	private JMenuItem localCheck(String label, char mnemonic, String cmd, String option) {
		AppxJCheckBoxMenuItem it = new AppxJCheckBoxMenuItem(label, hasOption(option) && Globals.getOptionValueBoolean(option));
		it.setMnemonic(mnemonic);
		it.setActionCommand(cmd);
		it.addActionListener(this);
		return it;
	}

	/** Puts the server's menus (and their tool bar and pop-up items) of the current screen in. */
	private void rebuildServerMenus() {
		JMenuBar mb = getJMenuBar();
		if (mb != null) {
			for (JMenu m : serverMenus) mb.remove(m);
		}
		serverMenus.clear();
		if (serverToolBar != null) serverToolBar.removeAll();
		popupMenu.removeAll();
		int pos = 2;								// after File and Edit
		for (Enumeration<TMenu> e = document.getMenus(); e.hasMoreElements();) {
			TMenu tm = e.nextElement();
			if (tm == null || tm.menu == null) continue;
			if (tm.tmenuMnu != null && tm.tmenuMnu.parent != null && tm.tmenuMnu.parent != tm) continue;	// shown inside its parent menu
			AppxJMenu m = buildMenu(tm, 0);
			if (tm.tmenuMnu != null && tm.tmenuMnu.widgetData.wLabel != null) m.setText(tm.tmenuMnu.widgetData.wLabel);	// its label without the "n:"
			if (mb != null && m.getItemCount() > 0) {
				mb.add(m, Math.min(pos++, mb.getMenuCount()));
				serverMenus.add(m);
			}
		}
		if (mb != null) {
			mb.revalidate();
			mb.repaint();
		}
		if (serverToolBar != null) {
			serverToolBar.setVisible(serverToolBar.getComponentCount() > 0);
			toolBar.revalidate();
			toolBar.repaint();
		}
	}

	private AppxJMenu buildMenu(TMenu tm, int depth) {
		AppxJMenu menu = new AppxJMenu(tm.getLabel() == null ? "" : tm.getLabel(), false);
		char sc = tm.getShortcut();
		if (Character.isLetterOrDigit(sc)) menu.setMnemonic(sc);
		for (Enumeration<MMnu> items = tm.getMenuItems(); items != null && items.hasMoreElements();) {
			MMnu mnu = items.nextElement();
			MWidget w = mnu == null ? null : mnu.widgetData;
			if (w == null) continue;
			if (mnu.definesTMenu != null && mnu.definesTMenu != tm && depth < 8) {
				AppxJMenu sub = buildMenu(mnu.definesTMenu, depth + 1);
				if (w.wLabel != null) sub.setText(w.wLabel);
				if (sub.getItemCount() > 0) menu.add(sub);
				continue;
			}
			boolean inToolbar = Boolean.TRUE.equals(w.wUsageToolbar), inPopup = Boolean.TRUE.equals(w.wUsagePopup);
			if (Boolean.TRUE.equals(w.wUsageMenu) || (!inToolbar && !inPopup)) {
				if (Boolean.TRUE.equals(w.wSepBefore)) menu.addSeparator();
				menu.add(serverItem(mnu, w));
				if (Boolean.TRUE.equals(w.wSepAfter)) menu.addSeparator();
			}
			if (inToolbar && serverToolBar != null) {
				AppxToolbarButton b = new AppxToolbarButton();
				b.setMargin(Globals.zeroInsets);
				w.updateToolbarComponent(this, b);
				if (b.getIcon() == null && (b.getText() == null || b.getText().length() == 0)) {
					b.setText(w.wShortLabel != null ? w.wShortLabel : w.wLabel);
				}
				if (mnu.disable) b.setEnabled(false);
				b.addActionListener(this);
				if (Boolean.TRUE.equals(w.wSepBefore)) serverToolBar.addSeparator();
				serverToolBar.add(b);
			}
			if (inPopup) popupMenu.add(serverItem(mnu, w));
		}
		return menu;
	}

	private JMenuItem serverItem(MMnu mnu, MWidget w) {
		AppxJMenuItem it = new AppxJMenuItem(w.wLabel == null ? "" : w.wLabel);
		w.updateComponent(this, it);
		if (mnu.disable) it.setEnabled(false);
		it.addActionListener(this);
		return it;
	}

	/** The tool bar area; the server's tool bar items go into a bar of their own. */
	public void makeToolbar() {
		onEdt(() -> {
			if (serverToolBar == null) serverToolBar = createToolbar("Application");
			if (serverToolBar.getParent() != toolBar) toolBar.add(serverToolBar);
			serverToolBar.setVisible(serverToolBar.getComponentCount() > 0);
			needPack = true;
			toolBar.revalidate();
		});
	}

	/** The standard tool bar (when the server sends no tool bar of its own). */
	public void createDefaultToolbar() {
		onEdt(() -> {
			if (defaultToolBar != null) toolBar.remove(defaultToolBar);
			JToolBar tb = createToolbar("Standard");
			addToToolBar(tb, "Enter", null, Document.OPT_ENTER);
			addToToolBar(tb, "Cancel", AppxResource.Gfx.CANCEL.icon(), Document.OPT_CAN);
			addToToolBar(tb, "End", AppxResource.Gfx.SAVE_EXIT.icon(), Document.OPT_END);
			addSeparator(tb, true);
			addToToolBar(tb, "Scan", AppxResource.Gfx.SEARCH_ICON.icon(), Document.OPT_SCAN);
			addToToolBar(tb, "Help", null, Document.OPT_HELP_OPT);
			addSeparator(tb, true);
			addToToolBar(tb, "Scroll Top", AppxResource.Gfx.SCROLL_FIRST_ICON.icon(), Document.OPT_SCROLL_FIRST);
			addToToolBar(tb, "Scroll Screen Up", AppxResource.Gfx.SCROLL_PREV_ICON.icon(), Document.OPT_SCROLL_PREV);
			addToToolBar(tb, "Scroll Line Up", AppxResource.Gfx.SCROLL_DOWN_ICON.icon(), Document.OPT_SCROLL_UP);
			addToToolBar(tb, "Scroll Line Down", AppxResource.Gfx.SCROLL_UP_ICON.icon(), Document.OPT_SCROLL_DOWN);
			addToToolBar(tb, "Scroll Screen Down", AppxResource.Gfx.SCROLL_NEXT_ICON.icon(), Document.OPT_SCROLL_NXT);
			addToToolBar(tb, "Scroll Bottom", AppxResource.Gfx.SCROLL_LAST_ICON.icon(), Document.OPT_SCROLL_LAST);
			defaultToolBar = tb;
			needPack = true;
			toolBar.add(tb, 0);
			toolBar.revalidate();
			toolBar.repaint();
		});
	}

	public JToolBar createToolbar(String name) {
		JToolBar tb = new JToolBar(name);
		tb.setFloatable(false);
		tb.setRollover(true);
		tb.setFocusable(false);
		return tb;
	}

	/** A separator: a line, or only some space. */
	public void addSeparator(JToolBar tb, boolean line) {
		if (!line) {
			tb.addSeparator(new Dimension(4, 4));
			return;
		}
		JSeparator s = new JSeparator(SwingConstants.VERTICAL);
		s.setMaximumSize(new Dimension(6, Globals.getToolbarContentHeight() + 4));
		tb.add(s);
	}

	/** A tool bar button sending an option; without an icon it shows the tip as text. */
	public JButton addToToolBar(JToolBar tb, String tip, ImageIcon icon, int command) {
		JButton b = toolButton(tb, tip, icon, command);
		b.addActionListener(this);
		return b;
	}

	public JButton addToToolBar(JToolBar tb, String tip, ImageIcon icon, int command, ImgEditorPane listener) {
		JButton b = toolButton(tb, tip, icon, command);
		b.addActionListener(listener);
		return b;
	}

	private JButton toolButton(JToolBar tb, String tip, ImageIcon icon, int command) {
		AppxToolbarButton b = new AppxToolbarButton();
		if (icon != null) b.setIcon(icon);
		else b.setText(tip);
		b.setToolTipText(tip);
		b.setMargin(Globals.zeroInsets);
		b.setActionCommand(Integer.toString(command));
		tb.add(b);
		return b;
	}

	public JToggleButton addToggleToToolBar(JToolBar tb, ButtonGroup group, String tip, ImageIcon icon, int command, ImgEditorPane listener) {
		JToggleButton b = new JToggleButton();
		if (icon != null) b.setIcon(icon);
		else b.setText(tip);
		b.setToolTipText(tip);
		b.setMargin(Globals.zeroInsets);
		b.setFocusable(false);
		b.setActionCommand(Integer.toString(command));
		if (group != null) group.add(b);
		if (listener != null) b.addActionListener(listener);
		tb.add(b);
		return b;
	}
}
