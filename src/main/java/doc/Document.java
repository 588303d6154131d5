package doc;

import comm.IOHandler;
import comm.TCreateObject;
import comm.TDestroyObject;
import comm.TInvokeMethod;
import comm.TMenu;
import comm.TUpdateLangId;
import comm.msg.MApp;
import comm.msg.MBox;
import comm.msg.MBtn;
import comm.msg.MButton;
import comm.msg.MDisplay;
import comm.msg.MDisplayMessage;
import comm.msg.MField;
import comm.msg.MFile;
import comm.msg.MFld;
import comm.msg.MGuiEditCmd;
import comm.msg.MKeymap;
import comm.msg.MMenu;
import comm.msg.MMnu;
import comm.msg.MRCBlock;
import comm.msg.MToken;
import comm.msg.MWidget;

import debug.AppxDebug;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.SwingUtilities;

import view.AppxControl;
import view.CharView;
import view.Display;

/**
 * An appx document.
 * 
 */
public final class Document {
	public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/doc/Document.java,v 1.1.2.48 2013/10/25 20:27:15 jdoe Exp $";
	// begin constants

	public static final int OPT_BASE = 0x100;
	// Process Class
	public static final int OPT_SCAN = 0x101;
	public static final int OPT_SLCT_KEY = 0x103;
	public static final int OPT_PREV_IMG = 0x104;
	public static final int OPT_NXT_REC = 0x105;
	public static final int OPT_REDISPLAY = 0x106;
	public static final int OPT_SPLIT = 0x107;
	public static final int OPT_END_PARAG = 0x108;
	public static final int OPT_ADD_MODE = 0x109;
	public static final int OPT_DEL_MODE = 0x10a;
	public static final int OPT_INQ_MODE = 0x10b;
	public static final int OPT_CHG_MODE = 0x10c;
	public static final int OPT_REDSPL_TXT = 0x10d;
	public static final int OPT_SET_ATR = 0x10f;
	public static final int OPT_DIR_PROC_1 = 0x110;
	public static final int OPT_DIR_PROC_2 = 0x111;
	public static final int OPT_END = 0x112;
	public static final int OPT_HELP_ITM = 0x114;
	public static final int OPT_PRT_SCR = 0x115;
	public static final int OPT_CAN = 0x116;
	public static final int OPT_SHOW_MSG = 0x117;
	public static final int OPT_HELP_OPT = 0x118;

	public static final int OPT_ENTER = 0x130;
	public static final int OPT_ACK_DEL = 0x131;

	public static final int OPT_SCROLL_FIRST = 0x140;
	public static final int OPT_SCROLL_LAST = 0x141;
	public static final int OPT_SCROLL_PREV = 0x142;
	public static final int OPT_SCROLL_NXT = 0x143;
	public static final int OPT_SCROLL_UP = 0x144;
	public static final int OPT_SCROLL_DOWN = 0x145;

	public static final int OPT_JOIN = 0x149;

	public static final int OPT_TIMEOUT = 0x14a;
	public static final int OPT_TAB_IN = 0x14b;
	public static final int OPT_TAB_OUT = 0x14c;
	public static final int OPT_VALUE_CHANGED = 0x14d;
	public static final int OPT_CHANGED_TABOUT = 0x14e;
	public static final int OPT_DROP = 0x14f;
	public static final int OPT_DLU_ON_TABOUT = 0x150;
	public static final int OPT_DLU_AND_TABOUT = 0x151;
	public static final int OPT_DLU_CHG_TABOUT = 0x152;
	public static final int OPT_DLU_AND_VALCHG = 0x153;
	public static final int OPT_COMM_TIMEOUT = 0x154;

	public static final int OPT_PAN_BASE = 0x2710;
	public static final int OPT_PAN_TOP = 0x2710;
	public static final int OPT_PAN_BOT = 0x2711;
	public static final int OPT_PAN_L_MARGIN = 0x2712;
	public static final int OPT_PAN_R_MARGIN = 0x2713;
	public static final int OPT_PAN_UP_1 = 0x2714;
	public static final int OPT_PAN_UP_SCR = 0x2715;
	public static final int OPT_PAN_DOWN_1 = 0x2716;
	public static final int OPT_PAN_DOWN_SCR = 0x2717;
	public static final int OPT_PAN_L_1 = 0x2718;
	public static final int OPT_PAN_L_SCR = 0x2719;
	public static final int OPT_PAN_R_1 = 0x271a;
	public static final int OPT_PAN_R_SCR = 0x271b;
	public static final int OPT_FIND_PATTERN = 0x271c;
	public static final int OPT_PAN_MAX = 0x271c;

	public static final int OPT_SYS_BASE = 0x4e20;
	public static final int OPT_TAB = 0x4e20;
	public static final int OPT_BACK_TAB = 0x4e21;
	public static final int OPT_UP = 0x4e22;
	public static final int OPT_DOWN = 0x4e23;
	public static final int OPT_L = 0x4e24;
	public static final int OPT_R = 0x4e25;

	public static final int OPT_INSERT = 0x4e26;
	public static final int OPT_DEL_PREV_C = 0x4e27;
	public static final int OPT_DEL_BEG_ITM = 0x4e28;
	public static final int OPT_DEL_END_ITM = 0x4e29;
	public static final int OPT_MOVE_BEG_ITM = 0x4e2a;
	public static final int OPT_MOVE_END_ITM = 0x4e2b;
	public static final int OPT_REDRAW_LINE = 0x4e2c;
	public static final int OPT_REDRAW_SCR = 0x4e2d;
	public static final int OPT_DEL_CUR_C = 0x4e2e;
	public static final int OPT_CUT = 0x4e2f;
	public static final int OPT_PASTE = 0x4e30;

	public static final int OPT_GO_ADD = 0x4e31;
	public static final int OPT_GO_INQ = 0x4e32;
	public static final int OPT_GO_CHG = 0x4e33;
	public static final int OPT_MACRO = 0x4e34;

	public static final int OPT_HOME = 0x4e39;
	public static final int OPT_NXT_LINE = 0x4e3a;
	public static final int OPT_COPY = 0x4e3b;
	public static final int OPT_SELECT = 0x4e3C;
	public static final int OPT_SELECT_ALL = 0x4e3D;
	public static final int OPT_PRINT_SETUP = 0x4e3E;
	public static final int OPT_ABOUT = 0x4e3F;
	public static final int OPT_SESSION_PROPS = 0x4e40;
	public static final int OPT_WHATS_THIS = 0x4e41;
	public static final int OPT_DELETE = 0x4e42;

	public static final int OPT_ARROW_TOOL = 0x4e48;
	public static final int OPT_BUTTON_TOOL = 0x4e49;
	public static final int OPT_LABEL_TOOL = 0x4e4a;
	public static final int OPT_PICTURE_TOOL = 0x4e4b;
	public static final int OPT_BOX_TOOL = 0x4e4c;
	public static final int OPT_LINE_TOOL = 0x4e4d;
	public static final int OPT_TABLE_TOOL = 0x4e4e;

	public static final int OPT_SHOW_BOUNDS = 0x4e5c;
	public static final int OPT_DATA_PALETTE = 0x4e5d;
	public static final int OPT_OBJECT_PROPS = 0x4e5e;
	public static final int OPT_WINDOW_PROPS = 0x4e5f;
	public static final int OPT_ALIGN_TOP = 0x4e60;
	public static final int OPT_ALIGN_BOTTOM = 0x4e61;
	public static final int OPT_ALIGN_LEFT = 0x4e62;
	public static final int OPT_ALIGN_RIGHT = 0x4e63;
	public static final int OPT_SAME_SIZE_VERT = 0x4e64;
	public static final int OPT_SAME_SIZE_HORIZ = 0x4e65;
	public static final int OPT_NEW_GUIDE_VERT = 0x4e66;
	public static final int OPT_NEW_GUIDE_HORIZ = 0x4e67;
	public static final int OPT_SPREAD_HORIZ = 0x4e68;
	public static final int OPT_SPREAD_VERT = 0x4e69;

	public static final int OPT_GUI_INTERFACE = 0x4e85;
	public static final int OPT_SHOW_OPT_NUMS = 0x4e86;
	public static final int OPT_AUTO_TAB_OUT = 0x4e87;
	public static final int OPT_AUTO_SELECT = 0x4e88;
	public static final int OPT_DOCKING_SCROLLB = 0x4e89;
	public static final int OPT_SHOW_GRIDLINES = 0x4e8a;

	public static final int OPT_GUI_BASE = 0x5208;
	public static final int OPT_DATE_CHOOSER = 0x5208;
	public static final int OPT_COLOR_CHOOSER = 0x5209;
	public static final int OPT_FILE_CHOOSER = 0x520a;
	public static final int OPT_KEY_ENTRY = 0x520b;
	public static final int OPT_PACK_DISPLAY = 0x520c;
	public static final int OPT_NEW_INSTANCE = 0x520d;

	public static final int OPT_NULL = 0xffff;

	public static final long CHR_NONE = 0L;
	public static final long CHR_ED = 1L;
	public static final long CHR_ED_BASE = CHR_ED | CHR_ED << 1;
	public static final long CHR_TAB = CHR_ED << 2;
	public static final long CHR_TAB_BASE = CHR_TAB | CHR_TAB << 1;
	public static final long CHR_INVIS = CHR_TAB << 2;
	public static final long CHR_INVIS_BASE = CHR_INVIS | CHR_INVIS << 1;
	public static final long CHR_BRIGHT = CHR_INVIS << 2;
	public static final long CHR_BOLD = CHR_BRIGHT;
	public static final long CHR_REVERSE = CHR_BRIGHT << 1;
	public static final long CHR_ULINE = CHR_REVERSE << 1;
	public static final long CHR_BLINK = CHR_ULINE << 1;
	public static final long CHR_UCS = CHR_BLINK << 1;
	public static final long CHR_NUM = CHR_UCS << 1;
	public static final long CHR_PSEUDO = CHR_NUM << 1;
	public static final long CHR_PSEUDO_BASE = CHR_PSEUDO | CHR_PSEUDO << 1;
	public static final long CHR_XPND = CHR_PSEUDO << 2;
	public static final long CHR_PRT_PSEUDO = CHR_XPND << 1;
	public static final long CHR_SCROLL = CHR_PRT_PSEUDO << 1;
	public static final long CHR_SCROLL_REG = CHR_SCROLL << 1;
	public static final long CHR_SCROLL_ACT = CHR_SCROLL_REG << 1;
	public static final long CHR_SCANNABLE = CHR_SCROLL_ACT << 1;
	public static final long CHR_PICTURE = CHR_SCANNABLE << 1;
	public static final long CHR_BORD_LINEDRAW = CHR_PICTURE << 1;
	public static final long CHR_BORD_BOX = CHR_BORD_LINEDRAW << 6;
	public static final long CHR_BORD_OLINE = CHR_BORD_BOX << 1;
	public static final long CHR_BORD_ULINE = CHR_BORD_OLINE << 1;
	public static final long CHR_BORD_OBS = CHR_BORD_ULINE << 1;
	public static final long CHR_BORD_AROUND = CHR_BORD_OBS << 1;
	public static final long CHR_COLOR_FG = 0xF000000L << 12;
	public static final long CHR_COLOR_BG = 0xF000000L << 8;

	public static final long CHR_NULL_OK = (long) 1 << 59;
	public static final long CHR_NULL_OK_NO = 0L;
	public static final long CHR_NULL_OK_YES = (long) 1 << 59;
	public static final long CHR_ELEM_DEFINED = (long) -1 << 60;
	public static final long CHR_ELEM_NONE = 0L;
	public static final long CHR_ELEM_ALP_CONT = (long) 1 << 60;
	public static final long CHR_ELEM_ALP_NCON = (long) 2 << 60;
	public static final long CHR_ELEM_ALP_JDAT = (long) 3 << 60;
	public static final long CHR_ELEM_ALP_GDAT = (long) 4 << 60;
	public static final long CHR_ELEM_BIN = (long) 5 << 60;
	public static final long CHR_ELEM_BIN_JDAT = (long) 6 << 60;
	public static final long CHR_ELEM_BIN_GDAT = (long) 7 << 60;
	public static final long CHR_ELEM_PD_FIXED = (long) -8 << 60;
	public static final long CHR_ELEM_PD_JDATE = (long) -7 << 60;
	public static final long CHR_ELEM_PD_GDATE = (long) -6 << 60;
	public static final long CHR_ELEM_LOG = (long) -5 << 60;
	public static final long CHR_ELEM_PD_VAR = (long) -4 << 60;
	public static final long CHR_ELEM_ALP_SUBS = (long) -3 << 60;
	public static final long CHR_ELEM_ALP_COMP = (long) -2 << 60;
	public static final long CHR_ELEM_UNV_DATE = (long) -1 << 60;

	public static final long TABABLE = CHR_TAB | CHR_TAB << 1;
	public static final long EDITABLE = CHR_ED | CHR_ED << 1;
	public static final long PSEUDO = CHR_PSEUDO | CHR_PSEUDO << 1;
	public static final long INVISABLE = CHR_INVIS | CHR_INVIS << 1;

	public static final long CHR_LINE_LOWERED = CHR_BORD_LINEDRAW;
	public static final long CHR_LINE_RAISED = CHR_LINE_LOWERED | CHR_BRIGHT;
	public static final long CHR_LINE_TYPE_LINE = CHR_LINE_LOWERED;
	public static final long CHR_LINE_TYPE_ETCH = CHR_LINE_LOWERED | CHR_REVERSE;
	public static final long CHR_LINE_TYPE_BEVEL = CHR_LINE_LOWERED | CHR_XPND;
	public static final long CHR_LINE_TYPE_SOFTBEVEL = CHR_LINE_LOWERED | CHR_REVERSE | CHR_XPND;

	public static final int BORDER_STYLE_NONE = 5;
	public static final int BORDER_STYLE_SIMPLE_LINE = 10;
	public static final int BORDER_STYLE_SIMPLE_LINE_WIDER = 20;
	public static final int BORDER_STYLE_ETCHED_SUNKEN = 30;
	public static final int BORDER_STYLE_ETCHED_RAISED = 40;
	public static final int BORDER_STYLE_BEVEL_SUNKEN = 50;
	public static final int BORDER_STYLE_BEVEL_RAISED = 60;
	public static final int BORDER_STYLE_SOFT_BEVEL_SUNKEN = 70;
	public static final int BORDER_STYLE_SOFT_BEVEL_RAISED = 80;

	public static final int BORDER_STYLE_IMAGE_EDITOR = 90;

	public static final int BORDER_STYLE_MAX = BORDER_STYLE_IMAGE_EDITOR;

	public static final int CLIPTYPE_UNKNOWN = 0;
	public static final int CLIPTYPE_TEXT = 1;

	public static final int PROCESS_TYPE_NULL = -1;
	public static final int PROCESS_TYPE_MENU = 1;
	public static final int PROCESS_TYPE_INPUT = 2;
	public static final int PROCESS_TYPE_OUTPUT = 3;
	public static final int PROCESS_TYPE_ACTION = 4;
	public static final int PROCESS_TYPE_QUERY = 5;
	public static final int PROCESS_TYPE_SUBROUTINE = 6;
	public static final int PROCESS_TYPE_UPDATE = 7;
	public static final int PROCESS_TYPE_JOB = 8;
	public static final int PROCESS_TYPE_INQUIRY = 9;
	public static final int PROCESS_TYPE_STATUS = 10;
	public static final int PROCESS_TYPE_DISPOSITION = 11;
	public static final int PROCESS_TYPE_FILE = 12;

	public static final int FRAME_CLASS_NULL = -1;
	public static final int FRAME_CLASS_RECORD = 0;
	public static final int FRAME_CLASS_RANGE_BEGIN = 1;
	public static final int FRAME_CLASS_RANGE_END = 2;
	public static final int FRAME_CLASS_PAGE_BEGIN = 3;
	public static final int FRAME_CLASS_PAGE_END = 4;
	public static final int FRAME_CLASS_REPORT_BEGIN = 5;
	public static final int FRAME_CLASS_REPORT_END = 6;
	public static final int FRAME_CLASS_SORT = 7;
	public static final int FRAME_CLASS_SELECT_DISPLAY = 8;
	public static final int FRAME_CLASS_SELECT_HIDE = 9;
	public static final int FRAME_CLASS_GENERATED_PAGE_HEADING = 10;
	public static final int FRAME_CLASS_GENERATED_COLUMN_HEADING = 11;

	public static final int FRAME_CLASS_GENERATED_REPORT_HEADING = 13;
	public static final int FRAME_CLASS_KEY_ENTRY = 14;

    private boolean serverInterrupt = false;

    public boolean isServerInterrupt() {
        return serverInterrupt;
    }

    public void setServerInterrupt(boolean serverInterrupt) {
        this.serverInterrupt = serverInterrupt;
    }

    private static Document currentDocument;

    public TUpdateLangId langId;
    public String userId;
	public String dataBase;
	public String applId;
	public String currMode;
	public String statusMessage;
	public byte[][] screen;
	public byte[][] cache;
	public byte[][] Schanges;
	public byte[][] boxmap;
	public long[][] attributes;
	public static Dimension sizMax;
	public static Dimension sizMin;
	public static Dimension siz;
	public MDisplay display;
	public MButton button;
	public boolean finish = false;
	public Hashtable<String, MKeymap> keymap;
	private static boolean locked = false;
	public Vector<Object> userObjects = new Vector<Object>();
	public static final Object syncLock = "syncLock";

	private IOHandler io;
	private CharView view;

	private String procId;
	private Vector<MFld> fields = new Vector<MFld>();

	private int userIdP = 0;
	private int dataBaseP = 0;
	private int applIdP = 0;
	private int currModeP = 0;

	private AppxExtension objectWithFocus;
	private Vector<MBox> boxList = new Vector<MBox>();
	private Vector<MBtn> btnList = new Vector<MBtn>();
	private Vector<TMenu> menuList = new Vector<TMenu>();
	private Hashtable<Integer, TMenu> menuListSave = new Hashtable<Integer, TMenu>();

	private TokenCache tokenCache;
	private ResourceCache resourceCache;
	private int forceFeatureMask = 0;

	private static boolean processingClipboard = false;

	private Hashtable<Integer, String> pcbList = null;

	private static boolean gotTimeout = false;

	/**
	 * Dump the screen to stderr.
	 */

	public final void dumpScreen() {
		for (int row = 0; row < siz.height; ++row) {
			String s = new String(this.screen[row]);
			System.err.println(s);
		}
	}

	public final static void setGotTimeout(boolean state) {
		gotTimeout = state;
	}

	public final static boolean isGotTimeout() {
		return gotTimeout;
	}

	public final static void setLocked(boolean state) {
		if (Globals.getOptionValueBoolean("showTypeaheadLog"))
			AppxDebug.log("Document.setLocked() new value=" + state);
		if (CharView.view_2 != null) {
			if (locked != state) {
				if (state)
					CharView.view_2.setStatusState(2);
				else {
					if (currentDocument != null && currentDocument.currMode != null && currentDocument.currMode.indexOf('*') > 0)
						CharView.view_2.setStatusState(1);
					else
						CharView.view_2.setStatusState(0);
				}
			}
		}
		locked = state;
	}

	public final static boolean isLocked() {
		return locked;
	}

	public void addField(Vector<MFld> fldList) {
		this.fields = fldList;
	}

	/**
	 * Force feature(s) on.
	 * 
	 * This is used to provide simulations of the base feature set for generic appx servers.
	 * 
	 * @param featureMask
	 *            the Mask of the feature(s)
	 */
	public void addForceFeature(int featureMask) {
		forceFeatureMask |= featureMask;
	}

	public void addImageItem(String ap, String fld, int r, int c) {
		this.io.addImageItem(ap, fld, r, c);
	}

	public void addLongData(int row, int col, byte[] value) {
		this.io.addLongData(row, col, value);
	}

	/**
	 * Add a long data stream to the IO queue. Send the data directly if available.
	 * 
	 * @param row
	 *            the data stream starting coordinate (row)
	 * @param col
	 *            the data stream starting coordinate (column)
	 * @param value
	 *            the string of data
	 */
	public void addLongData(int row, int col, String value) {
		this.io.addLongData(row, col, value);
	}

	/**
	 * Add a menu to the current menu list.
	 * 
	 * @param menu
	 *            the menu to add
	 */
	public void addMenu(TMenu menu) {
		if (menu == null) {
			return;
		}
		Integer menuType = new Integer(menu.getMenuType());
		if (menu.getMenuUse()) {
			menu = this.menuListSave.get(menuType);
			if (menu == null) {
				return;
			}
		} else {
			this.menuListSave.remove(menuType);
			this.menuListSave.put(menuType, menu);
		}

		TMenu workMenu = menu.duplicate();
		if (Globals.getOptionValueBoolean("newPulldownMenus")) {
			adjustMenuLabelsAndGroupNames(workMenu);
		}

		// Construct MENU hierarchy here
		Hashtable<String, TMenu> newMenus = new Hashtable<String, TMenu>();
		Enumeration<MMnu> menuItems = workMenu.getMenuItems();
		while (menuItems != null && menuItems.hasMoreElements()) {
			MMnu mnu = menuItems.nextElement();
			if (mnu != null && mnu.widgetData != null && mnu.widgetData.wGroupName != null) {
				TMenu newMenu = newMenus.get(mnu.widgetData.wGroupName.toLowerCase().trim());
				if (newMenu == null) {
					newMenu = new TMenu();
					newMenu.menu = new MMenu();
					newMenu.menu.mnuBlock = new Vector<MMnu>();
					newMenu.menu.menuLabel = mnu.widgetData.wGroupName;
					newMenus.put(mnu.widgetData.wGroupName.toLowerCase().trim(), newMenu);
					if (menu.menu.getMenuCommand() == null)
						newMenu.menu.setMenuCommand("0" + mnu.widgetData.wCommand);
					else
						newMenu.menu.setMenuCommand(menu.menu.getMenuCommand());
				}
				mnu.parent = newMenu;
			}
		}

		menuItems = workMenu.getMenuItems();
		while (menuItems != null && menuItems.hasMoreElements()) {
			MMnu mnu = menuItems.nextElement();
			TMenu m;
			if (mnu.widgetData.wLabel == null)
				m = newMenus.get("");
			else
				m = newMenus.get(mnu.widgetData.wLabel.toLowerCase().trim());
			if (m != null) {
				m.tmenuMnu = mnu;
				mnu.definesTMenu = m;
			}
			if (mnu != null && mnu.parent != null && mnu.parent.menu != null) {
				mnu.parent.menu.mnuBlock.addElement(mnu);
			}
			if (Globals.getOptionValueBoolean("newPulldownMenus")) {
				if (mnu.widgetData != null && mnu.widgetData.wLabel != null && mnu.widgetData.wLabel.indexOf(':') >= 0) {
					int offset = mnu.widgetData.wLabel.indexOf(':');
					if (offset < 6)
						mnu.widgetData.wLabel = mnu.widgetData.wLabel.substring(offset + 1);
				}
				if (mnu.widgetData != null && mnu.widgetData.wGroupName != null && mnu.widgetData.wGroupName.indexOf(':') >= 0) {
					int offset = mnu.widgetData.wGroupName.indexOf(':');
					if (offset < 6)
						mnu.widgetData.wGroupName = mnu.widgetData.wGroupName.substring(offset + 1);
				}
			}
		}
		// Reset the catchall.
		Enumeration<TMenu> newMenuList = newMenus.elements();
		while (newMenuList != null && newMenuList.hasMoreElements()) {
			TMenu newMenuElement = newMenuList.nextElement();
			if (newMenuElement.tmenuMnu != null)
				workMenu.menu.mnuBlock.removeElement(newMenuElement.tmenuMnu);
			menuItems = newMenuElement.getMenuItems();
			while (menuItems != null && menuItems.hasMoreElements()) {
				MMnu mnu = menuItems.nextElement();
				if (mnu != null)
					workMenu.menu.mnuBlock.removeElement(mnu);
			}
		}

		if (workMenu.menu.mnuBlock.size() > 0)
			menuList.addElement(workMenu);
		newMenuList = newMenus.elements();
		TMenu m[] = new TMenu[newMenus.size()];
		int off = 0;
		while (newMenuList != null && newMenuList.hasMoreElements()) {
			TMenu tm = newMenuList.nextElement();
			try {
				Integer.parseInt(tm.getMenuCommand());
				m[off++] = tm;
			} catch (Exception e) {
			}
		}

		Sorter.sort(m, 0, off - 1, true, new Sorter.Comparer() {
			@Override
			public int compare(Object a, Object b) {
				try {
					return Integer.parseInt(((TMenu) a).getMenuCommand()) - Integer.parseInt(((TMenu) b).getMenuCommand());
				} catch (Exception e) {
					return 0;
				}
			}
		});

		for (int i = 0; i < off; ++i) {
			menuList.addElement(m[i]);
		}
	}

	private void adjustMenuLabelsAndGroupNames(TMenu workMenu) {
		Hashtable<String, LinkedList> workNames = new Hashtable<String, LinkedList>();
		Enumeration menuItems = workMenu.getMenuItems();
		while (menuItems != null && menuItems.hasMoreElements()) {
			MMnu mnu = (MMnu) menuItems.nextElement();
			if (mnu != null && mnu.widgetData != null && mnu.widgetData.wGroupName != null) {
				String workMenuName = mnu.widgetData.wGroupName;
				LinkedList<Integer> workList;
				workMenuName.intern();
				Integer workCommand = new Integer(mnu.widgetData.wCommand == null ? 0 : Integer.parseInt(mnu.widgetData.wCommand));
				workList = workNames.get(workMenuName);
				if (workList == null) {
					workList = new LinkedList<Integer>();
					workNames.put(workMenuName, workList);
				}
			}
		}

		menuItems = workMenu.getMenuItems();
		while (menuItems != null && menuItems.hasMoreElements()) {
			MMnu mnu = (MMnu) menuItems.nextElement();
			if (mnu != null && mnu.widgetData != null && mnu.widgetData.wLabel != null) {
				String workMenuName = mnu.widgetData.wLabel;
				workMenuName.intern();
				Integer workCommand = new Integer(mnu.widgetData.wCommand == null ? 0 : Integer.parseInt(mnu.widgetData.wCommand));
				LinkedList<Integer> workList = workNames.get(workMenuName);
				if (workList != null) {
					int indexMax, indexCur, indexFnd;
					indexMax = workList.size();
					indexCur = 0;
					indexFnd = -1;
					while (indexCur < indexMax && indexFnd < 0) {
						Integer workInt = workList.get(indexCur);
						if (workInt.intValue() == workCommand.intValue()) {
							indexFnd = indexCur;
						} else if (workInt.intValue() > workCommand.intValue()) {
							workList.add(indexCur, workCommand);
							indexFnd = indexCur;
						} else {
							++indexCur;
						}
					}
					if (indexFnd < 0) {
						workList.add(workCommand);
						indexFnd = indexMax;
					}
					mnu.widgetData.wLabel = workCommand + ":" + workMenuName;
					workCommand = null;
				}
			}
		}
		menuItems = workMenu.getMenuItems();
		while (menuItems != null && menuItems.hasMoreElements()) {
			MMnu mnu = (MMnu) menuItems.nextElement();
			if (mnu != null && mnu.widgetData != null && mnu.widgetData.wGroupName != null) {
				String workMenuName = mnu.widgetData.wGroupName;
				workMenuName.intern();
				Integer workCommand = new Integer(mnu.widgetData.wCommand == null ? 0 : Integer.parseInt(mnu.widgetData.wCommand));
				LinkedList<Integer> workList = workNames.get(workMenuName);
				if (workList != null) {
					int indexMax, indexCur, indexFnd;
					indexMax = workList.size();
					indexFnd = -1;
					for (indexCur = 0; indexCur < indexMax; indexCur++) {
						Integer workInt = workList.get(indexCur);
						if (workInt.intValue() <= workCommand.intValue()) {
							indexFnd = indexCur;
						}
					}
					if (indexFnd < 0 && workList.size() > 0)
						indexFnd = 0;
					if (indexFnd >= 0) {
						Integer workInt = workList.get(indexFnd);
						mnu.widgetData.wGroupName = workInt.intValue() + ":" + workMenuName;
					}
				}
			}
		}
	}

	private int cacheUserObject(Object obj) {
		int index = -1;
		for (int i = 0; i < userObjects.size(); i++) {
			Object tmpObj = userObjects.elementAt(i);
			if (tmpObj == null) {
				index = i + 1;
				userObjects.setElementAt(obj, i);
				break;
			}
		}
		if (index == -1) {
			userObjects.addElement(obj);
			index = userObjects.size();
		}
		return index;
	}

	private void calcFooterPointer() {
		for (int c = 0; c < sizMax.width; c++) {
			if (this.screen[sizMax.height - 3][c] == ':') {
				if (dataBaseP == 0) {
					dataBaseP = c + 2;
				} else if (applIdP == 0) {
					applIdP = c + 2;
				} else if (userIdP == 0) {
					userIdP = c + 2;
				}
			}
		}
		currModeP = sizMax.width - 9;
	}

	/**
	 * Is the given feature available on this session?
	 * 
	 * @param featureMask
	 *            the Mask of the feature(s)
	 * @return true if the feature is available, else false
	 */
	public boolean checkForFeature(int featureMask) {

		// Simulated case
		if ((featureMask & this.forceFeatureMask) == featureMask) {
			return true;
		}

		// Chicken case - not yet initialized.
		if (this.io == null) {
			if ((featureMask & ~4) == featureMask) {
				return true;
			} else {
				return false; // Safe case.
			}
		}

		return this.io.checkForFeature(featureMask);
	}

	public void createLocalObject(TCreateObject obj) {
		Class<?>[] argsClass;
		Object[] args;

		int argCount = obj.getArgCount();
		argsClass = new Class[argCount];
		args = new Object[argCount];

		for (int i = 0; i < argCount; i++) {
			argsClass[i] = obj.getClass(i);
			args[i] = obj.getArgument(i);
		}

		// find the constructer's method for the class
		try {
			String className = obj.getClassName();
			Class<?> objectDefinition = Class.forName(className, false, Document.class.getClassLoader()); // load the class
			if (!AppxExtension.class.isAssignableFrom(objectDefinition)) {
				throw new ClassNotFoundException(className);
			}
			Constructor argsConstructor = objectDefinition.getConstructor(argsClass); // get args
																						// constructor
			// create the object
			Object object = Document.createObject(argsConstructor, args);
			if (object == null) {
				obj.setReturnError(4);
				return;
			}

			// cache the object
			int handle = this.cacheUserObject(object);

			// return handle
			obj.setReturnHandle(handle);
			((AppxExtension) object).setHandle(handle);
			((AppxExtension) object).setDocument(this);

		} catch (ClassNotFoundException e) {// class not found
			obj.setReturnError(3);
			System.out.println(e);
		} catch (NoSuchMethodException e) {// constructer not found in class
			obj.setReturnError(4);
			System.out.println(e);
		}
	}

	/**
	 * Create object from constructor method and arguments
	 * 
	 * @param constructor
	 * @param arguments
	 */
	public static Object createObject(Constructor<Object> constructor, Object[] arguments) {

		Object object = null;
		try {
			object = constructor.newInstance(arguments);
		} catch (InstantiationException e) {
			System.out.println(e);
		} catch (IllegalAccessException e) {
			System.out.println(e);
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		} catch (InvocationTargetException e) {
			System.out.println(e);
		}
		return object;
	}

	// Internal routine for CHR_BIT decode
	private static String decodeBit(long bits, long bitMask, String desc) {
		String result = desc;

		if ((bits & bitMask) == bitMask) {
			result += " ";
		} else {
			result = "    ";
		}

		return result;
	}

	/*
	 * This routine is designed to display only the bit_mapped boxes for visual purposes. It will not cover all of the
	 * bits defined in the full debug routine.
	 */
	/**
	 * Decode the box related bits of the CHR_MASKS scheme. Decoded bits are; SCR, REG, ACT, DRW, BOX, BOL, BUL, OBS,
	 * ARN.
	 * 
	 * @param bits
	 *            an appxmap style CHR bits value
	 * @return a String representing the bits provided
	 */

	public static String decodeChrBitsBoxes(long bits) {
		String result = "";
		result = result + decodeBit(bits, CHR_SCROLL, "SCR");
		result = result + decodeBit(bits, CHR_SCROLL_REG, "REG");
		result = result + decodeBit(bits, CHR_SCROLL_ACT, "ACT");

		result = result + decodeBit(bits, CHR_LINE_LOWERED, "DRW");
		result = result + decodeBit(bits, CHR_BORD_BOX, "BOX");
		result = result + decodeBit(bits, CHR_BORD_OLINE, "BOL");
		result = result + decodeBit(bits, CHR_BORD_ULINE, "BUL");
		result = result + decodeBit(bits, CHR_BORD_OBS, "OBS");
		result = result + decodeBit(bits, CHR_BORD_AROUND, "ARN");
		return result;
	}

	/**
	 * Decode bits to the CHR_MASKS scheme. This value is of the type where, potentially multiple bit flags could be set
	 * for the given character position. It displays great amounts of information about a single screen character.
	 * 
	 * @param bits
	 *            an appxmap style CHR bits value
	 * @return a String representing the bits provided
	 */

	public static String decodeChrBitsFull(long bits) {
		String result = "";

		result = result + decodeBit(bits, CHR_ED << 1, "E_B");
		result = result + decodeBit(bits, CHR_TAB, "TAB");
		result = result + decodeBit(bits, CHR_TAB << 1, "T_B");

		result = result + decodeBit(bits, CHR_INVIS, "INV");
		result = result + decodeBit(bits, CHR_INVIS << 1, "I_B");
		result = result + decodeBit(bits, CHR_BOLD, "BLD");
		result = result + decodeBit(bits, CHR_REVERSE, "REV");
		result = result + decodeBit(bits, CHR_ULINE, "ULN");
		result = result + decodeBit(bits, CHR_BLINK, "BLN");
		result = result + decodeBit(bits, CHR_UCS, "UCS");
		result = result + decodeBit(bits, CHR_NUM, "NUM");
		result = result + decodeBit(bits, CHR_PSEUDO, "PSB");
		result = result + decodeBit(bits, CHR_PSEUDO << 1, "P_B");
		result = result + decodeBit(bits, CHR_XPND, "XPN");
		result = result + decodeBit(bits, CHR_PRT_PSEUDO, "PRT");

		result = result + decodeBit(bits, CHR_SCROLL, "SCR");
		result = result + decodeBit(bits, CHR_SCROLL_REG, "REG");
		result = result + decodeBit(bits, CHR_SCROLL_ACT, "ACT");
		result = result + decodeBit(bits, CHR_SCANNABLE, "SCN");
		result = result + decodeBit(bits, CHR_PICTURE, "PIC");
		result = result + decodeBit(bits, CHR_LINE_LOWERED, "DRW");
		result = result + decodeBit(bits, CHR_BORD_BOX, "BOX");
		result = result + decodeBit(bits, CHR_BORD_OLINE, "BOL");
		result = result + decodeBit(bits, CHR_BORD_ULINE, "BUL");
		result = result + decodeBit(bits, CHR_BORD_OBS, "OBS");
		result = result + decodeBit(bits, CHR_BORD_AROUND, "ARN");

		result = result + decodeBit(bits, CHR_NULL_OK, "NOK");
		result = result + decodeBit(bits, CHR_ELEM_DEFINED, "EDF");

		return result;
	}

	public void deferEdit(int row, int col, int height, int width, int op) {
		this.io.deferEdit(row, col, height, width, op);
	}

	/**
	 * Force feature(s) off.
	 * 
	 * This is used to provide simulations of the base feature set for generic appx servers.
	 * 
	 * @param featureMask
	 *            the Mask of the feature(s)
	 */
	public void delForceFeature(int featureMask) {
		forceFeatureMask &= ~featureMask;
	}

	public void destroyLocalObject(TDestroyObject obj) {
		Object object = getUserObject(obj.getHandle());
		((AppxExtension) object).cleanup();
		this.uncacheUserObject(obj.getHandle());
		object = null;
	}

	public void event(short opt, int lostFocusCmd, int valueChangedCmd, AppxControl lostFocusCtl) {
		if (opt != OPT_COMM_TIMEOUT) {
			display.status = 1; // Event is being sent
			display.option = opt;
			display.optionAlt = 0;
			display.cursorAlt.row = -1;
			display.cursorAlt.column = -1;
			if (IOHandler.currentHandler.checkForFeature(IOHandler.FEATURE_TABLE_WIDGETS)) {
				if (lostFocusCmd != OPT_NULL) {
					if ((opt != OPT_TAB_OUT)) {
						display.optionAlt = display.option;
					} else {
						display.optionAlt = 0;
					}
					display.cursorAlt.row = display.cursor.row;
					display.cursorAlt.column = display.cursor.column;

					display.option = lostFocusCmd;
					// Promote tab-out options to their value-changed variants when the control was touched
					if ((display.option == OPT_TAB_OUT) || (display.option == OPT_DLU_ON_TABOUT)
							|| (display.option == OPT_DLU_AND_TABOUT)) {
						if (lostFocusCtl != null && valueChangedCmd != OPT_NULL && lostFocusCtl.isTouched()) {
							switch (display.option) {
							case OPT_TAB_OUT:
								display.option = OPT_CHANGED_TABOUT;
								break;
							case OPT_DLU_ON_TABOUT:
								display.option = OPT_DLU_AND_VALCHG;
								break;
							case OPT_DLU_AND_TABOUT:
								display.option = OPT_DLU_CHG_TABOUT;
								break;
							}
						}
					}
					if (lostFocusCtl != null) {
						display.cursor.row = lostFocusCtl.getCellBounds().y + CharView.topBox.getCellBounds().y;
						display.cursor.column = lostFocusCtl.getCellBounds().x + CharView.topBox.getCellBounds().x;
					}
				}
			}
			this.io.sendShow();
		}

		if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
			this.io.serverLoop();
		}

	}

	public void event() {
		this.io.sendShow();
	}

	/**
	 * Sort, and filter boxes. Additionally, making a list of buttons associated with those boxes, for tracking
	 * concurrently of both buttons and boxes that define them.
	 */
	private void filterBoxes() {
		MBox last = null;
		syncButtonsToBoxes();
		boxList.removeAllElements();
		btnList.removeAllElements();
		for (int i = display.boxBlock.size(); i > 0; --i) {
			MBox box = display.boxBlock.elementAt(i - 1);

			// Test for duplicate boxes, in the case of DLU's with hole punch.
			if (last != null && box.begin.equals(last.begin) && box.end.equals(last.end)) {
				if (last.widgetData.wWidgetType != null && last.widgetData.wWidgetType.intValue() == MWidget.WIDGET_TYPE_IMG_EDITOR_FRAME) {
					last.widgetData.wWidgetType = null;
				}
			} else {
				last = box;

				boxList.insertElementAt(box, 0);
				if (box.widgetData != null && box.widgetData.wWidgetType != null
						&& box.widgetData.wWidgetType.intValue() == MWidget.WIDGET_TYPE_IMG_EDITOR_FRAME) {
					display.mode |= (byte) 0x10;
				}
				if (button != null && button.btnBlock != null) {
					Enumeration buttons = button.btnBlock.elements();
					while (buttons.hasMoreElements()) {
						MBtn btn = (MBtn) buttons.nextElement();
						if (btn.box == box.boxId && btn.widgetData != null) {
							btnList.addElement(btn);
						}
					}
				}
			}
		}
	}

	/**
	 * Fire an OBJECT_EVENT on a specific control.
	 * 
	 * @param handle
	 *            the cache handle of the control
	 * @param return_code
	 *            the return code value of the OBJECT_EVENT
	 */
	public void fireObjectEvent(int handle, int return_code) {
		if (objectWithFocus != null) {
			this.io.fireObjectEvent(handle, return_code);
			objectWithFocus = null;
		}
	}

	/**
	 * Fire an OBJECT_EVENT on the last control to be selected.
	 */
	public void fireObjectEvent() {
		if (objectWithFocus != null) {
			this.io.fireObjectEvent(objectWithFocus.getHandle(), objectWithFocus.getSelectedIndex());
			objectWithFocus = null;
		}
	}

	/**
	 * Flush memory cache. This serves as a public point of access for other packages.
	 */
	public void flushMemoryCache() {
		if (this.resourceCache != null) {
			this.resourceCache.flushMemoryCache();
		}
	}

	public void formatDate(int row, int col, byte[] rawDate) {
		this.io.formatDate(row, col, rawDate);
	}

	public void getAppList() {
		this.io.getAppList();
	}

	public long[] getAttributes(int l, int begin, int end) {
		if (l < 0) {
			l = 0;
		}
		if (l >= sizMax.height) {
			l = sizMax.height - 1;
		}
		if (begin < 0) {
			begin = 0;
		}
		if (begin >= sizMax.width) {
			begin = sizMax.width - 1;
		}
		if (end < 0) {
			end = 0;
		}
		if (end >= sizMax.width) {
			end = sizMax.width - 1;
		}
		if (end < begin) { // switcheroo
			int tmp = end;
			end = begin;
			begin = tmp;
		}

		long tmp[] = new long[end - begin + 1];
		System.arraycopy(attributes[l], begin, tmp, 0, (end - begin + 1));
		return tmp;
	}

	public long[] getAttributes(int l, int begin) {
		return getAttributes(l, begin, sizMax.width - 1);
	}

	/**
	 * Get the attributes array for the row.
	 */
	public long[] getAttributes(int l) {
		return attributes[l];
	}

	/**
	 * Get the BOX left offset (column)
	 * 
	 * @param idx
	 *            the id of the BOX in question
	 * @return the column offset
	 */
	public int getBoxCol(int idx) {
		for (int i = display.boxBlock.size(); i > 0; --i) {
			MBox box = display.boxBlock.elementAt(i - 1);

			if (box.boxId == idx) {
				return box.begin.column;
			}
		}
		System.err.println("Document.getBoxCol(" + idx + ") Box Not Found in List");
		return 0;
	}

	/**
	 * Get the boxes (for internal packaging use only).
	 */
	public Enumeration<MBox> getBoxes() {
		return boxList.elements();
	}

	/**
	 * Get the BOX top offset (row)
	 * 
	 * @param idx
	 *            the id of the BOX in question
	 * @return the row offset
	 */
	public int getBoxRow(int idx) {
		for (int i = display.boxBlock.size(); i > 0; --i) {
			MBox box = display.boxBlock.elementAt(i - 1);

			if (box.boxId == idx) {
				return box.begin.row;
			}
		}
		System.err.println("Document.getBoxRow(" + idx + ") Box Not Found in List");
		return 0;
	}

	/**
	 * Get the buttons (for internal packaging use only).
	 */
	public Enumeration<MBtn> getButtons() {
		return btnList.elements();
	}

	public MRCBlock getCursorPos() {
		return display.cursor;
	}

	public void getFieldList(String app, String file) {
		this.io.getFieldList(app, file);
	}

	public Vector<MFld> getFields() {
		return fields;
	}

	public void getFileList(String app) {
		this.io.getFileList(app);
	}

	public void getFileList() {
		this.io.getAppList();
	}

	/**
	 * Get the image resource and return it as an object.
	 * 
	 * @param rawKey
	 *            the image's key
	 * @param scaleWidth
	 *            width to scale the resource to
	 * @param scaleHeight
	 *            height to scale the resource to
	 * @param scaleType
	 */
	public Image getImageResource(String rawKey, float scaleWidth, float scaleHeight, char scaleType) {
		return this.resourceCache.getImageResource(view, rawKey, scaleWidth, scaleHeight, scaleType);
	}

	public IOHandler getIOHandler() {
		return this.io;
	}

	public byte[] getLine(int l) {
		return screen[l];
	}

	public byte[] getLine(int l, int begin) {
		return getLine(l, begin, sizMax.width - 1);
	}

	public byte[] getLine(int l, int begin, int end) {
		if (l < 0) {
			l = 0;
		}
		if (l >= sizMax.height) {
			l = sizMax.height - 1;
		}
		if (begin < 0) {
			begin = 0;
		}
		if (begin >= sizMax.width) {
			begin = sizMax.width - 1;
		}
		if (end < 0) {
			end = 0;
		}
		if (end >= sizMax.width) {
			end = sizMax.width - 1;
		}
		if (end < begin) { // switcheroo
			int tmp = end;
			end = begin;
			begin = tmp;
		}

		byte[] tmp = new byte[end - begin + 1];
		System.arraycopy(screen[l], begin, tmp, 0, (end - begin + 1));
		return tmp;
	}

	/**
	 * Get the menus (for internal packaging use only).
	 */
	public Enumeration<TMenu> getMenus() {
		return menuList.elements();
	}

	public byte getMode() {
		return display.mode;
	}

	public String getProcId() {
		return procId;
	}

	public String getResource(String rawKey) {
		return this.resourceCache.getResource(rawKey);
	}

	public int getTimeout() {
		if (display.timeout < 0 || display.timeout > 60000) {
			return 0;
		} else {
			return display.timeout;
		}
	}

	public int getTimeoutOption() {
		if (display.timeout_opt == 0) {
			return OPT_DIR_PROC_1;
		} else {
			return display.timeout_opt;
		}
	}

	/**
	 * Get TOKEN elements.
	 * 
	 * @param ap
	 *            the appl id to search
	 * @param ver
	 *            the version to search
	 * @param id
	 *            the token id to search for
	 * @param sig
	 *            the signature to match
	 * @param group
	 *            the seperator group to use
	 * @return an array of tokens matching criteria given
	 * @see getTokenElements
	 */
	public Object[] getTokenElementsArray(String ap, String ver, String id, String sig, int group) {
		return this.tokenCache.getTokenElementsArray(ap, ver, id, sig, group, this.langId.langId);
	}

	/**
	 * Get TOKEN elements.
	 * 
	 * @param ap
	 *            the appl id to search
	 * @param ver
	 *            the version to search
	 * @param id
	 *            the token id to search for
	 * @param sig
	 *            the signature to match
	 * @param group
	 *            the seperator group to use
	 * @return an enumeration of tokens matching criteria given
	 * @see getTokenElementsArray
	 */
	public Enumeration<Object> getTokenElements(String ap, String ver, String id, String sig, int group) {
		return this.tokenCache.getTokenElements(ap, ver, id, sig, group, this.langId.langId);
	}

	/**
	 * Get a user created Java object, from the server specified cache.
	 * 
	 * @param index
	 *            i.e. the handle of the object
	 * @return the specific object
	 */
	private Object getUserObject(int index) {
		return userObjects.elementAt(index - 1);
	}

	public Document(int width, int height) {
		localInit(width, height + 3);
		this.langId = new TUpdateLangId("   ", 'Y', 'y', 'N', 'n');
	}

	Object return_data;
	/** True when the last invoked method threw: the server gets an error, not a result. */
	boolean invokeFailed;

	/**
	 * Invoke method for the local user object
	 * 
	 * @param obj
	 */
	public void invokeLocalMethod(TInvokeMethod obj) {

		Class<?>[] argsClass;
		Object[] args;

		int argCount = obj.getArgCount();
		argsClass = new Class[argCount];
		args = new Object[argCount];

		for (int i = 0; i < argCount; i++) {
			argsClass[i] = obj.getClass(i);
			args[i] = obj.getArgument(i);
		}

		// get the object by the handle and
		// get the method for the object from the arguments
		try {
			String methodName = obj.getMethodName();
			final Object objectDefinition = getUserObject(obj.getHandle());
			final Class<?> classDefinition = objectDefinition.getClass();
			final Method methodDefinition = classDefinition.getMethod(methodName, argsClass);

			// invoke the method,
			// (call the underlying implementation of the method for the object)
			try {
				return_data = null;
				invokeFailed = false;
				boolean isDocLocked = Document.isLocked();
				Document.setLocked(false);
				if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
					try {
						return_data = methodDefinition.invoke(objectDefinition, args);
					} catch (Exception ex) {
						System.err.println("Exception1=" + ex);
						invokeFailed = true;
					}
				} else {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							try {
								return_data = methodDefinition.invoke(objectDefinition, args);
							} catch (Exception ex) {
								System.err.println("Exception1=" + ex);
								invokeFailed = true;
							}
						}
					});
				}
				Document.setLocked(isDocLocked);
			}
			catch (Exception exp) {
				System.err.println("Exception2=" + exp);
				invokeFailed = true;
			}

			obj.setReturnError(invokeFailed ? 3 : 0);

			if (return_data != null) {
				obj.setReturnArg(return_data);
			}

		} catch (NoSuchMethodException e) { // method not found in cache
			obj.setReturnError(3);
			System.out.println(e);
		} catch (IllegalArgumentException e) { // method not found in cache
			obj.setReturnError(3);
			System.out.println(e);
		}
	}

	/**
	 * @return True if the document is connected to the server
	 */
	public boolean isConnected() {
		if (io == null) {
			return false;
		} else {
			return this.io.connected();
		}
	}

	public Document() {
		localInit(80, 24);
	}

	public void loadAppList(Vector<MApp> list) {
		this.view.loadAppList(list);
	}

	public void loadFieldList(Vector<MField> list) {
		this.view.loadFieldList(list);
	}

	public void loadDisplayMessages(Vector<MDisplayMessage> msgs) {
		this.view.loadDisplayMessages(msgs);
	}

	public void loadFileList(Vector<MFile> list) {
		this.view.loadFileList(list);
	}

	public void loadUrl(String url) {
		this.view.loadUrl(url);
	}

	public void loadToken(MToken mToken) {
	}

	/**
	 * Build all necessary list, caches, etc.
	 */

	private void localInit(int width, int height) {
		// use a global instance of Document.
		currentDocument = this;
		userObjects.removeAllElements();

		boxmap = new byte[height][width];
		screen = new byte[height][width];
		cache = new byte[height][width];
		Schanges = new byte[height][width];
		attributes = new long[height][width];
		sizMax = new Dimension(width, height);
		sizMin = new Dimension(width, height);
		siz = new Dimension(width, height);

		for (int c = 0; c < sizMax.width; c++) {
			for (int r = 0; r < sizMax.height; r++) {
				screen[r][c] = (byte) 32;
			}
		}
	}

	/**
	 * Where is the cursor?
	 * 
	 * @return a Point with the position.
	 */
	public Point lookupCursorPosition() {
		return new Point(display.cursor.column, display.cursor.row);
	}

	/**
	 * Where is specified character located, what field am I in?
	 * 
	 * @param row
	 *            row to to get information about
	 * @param col
	 *            column to to get information about
	 * @return field aspects of given location
	 */
	public Display lookupDisplay(int row, int col) {
		return this.view.lookupDisplay(row, col);
	}

	/**
	 * Where is specified character located, what field am I in?
	 * 
	 * @param p
	 *            point of the location
	 * @return field aspects of given location
	 * @see lookupFieldExtents(Point p)
	 */
	public Display lookupDisplay(Point p) {
		return this.view.lookupDisplay(p.y, p.x);
	}

	/**
	 * Get the extents of a field.
	 * 
	 * @param row
	 *            row of the location
	 * @param col
	 *            column of the location
	 * @return extent location of the field name
	 */
	public Rectangle lookupFieldExtents(int row, int col) {
		Rectangle rect = null;
		Display disp = lookupDisplay(row, col);

		if (disp != null) {
			rect = disp.lookupFieldExtents(row, col);
		}

		return rect;
	}

	/**
	 * Get the extents of a field.
	 * 
	 * @param p
	 *            point of the location
	 * @return extent location of the field name
	 * @see lookupDisplay(Point p)
	 */
	public Rectangle lookupFieldExtents(Point p) {
		Rectangle rect = null;
		Display disp = lookupDisplay(p.y, p.x);

		if (disp != null) {
			rect = disp.lookupFieldExtents(p.y, p.x);
		}

		return rect;
	}

	/**
	 * Where is the SCAN cursor located, null if none.
	 * 
	 * @return Row and Column of the SCAN cursor (virtual); if SCAN not active, return null;
	 * @see lookupScanField
	 */
	public Point lookupScanCursor() {
		return this.view.getScanCursor();
	}

	/**
	 * Where is the SCAN field located, null if none.
	 * 
	 * @return box of Row and Column info of the SCAN field (virtual); if SCAN not active, return null
	 */
	public Rectangle lookupScanField() {
		return this.view.getScanField();
	}

	/**
	 * Lookup screen text, given location and length
	 * 
	 * @param row
	 *            starting row
	 * @param col
	 *            starting column
	 * @param len
	 *            length to parse
	 * @return a String representation of text on screen
	 */
	public String lookupScreenText(int row, int col, int len) {
		return AppxToolkit.byteToString(getLine(row - 1, col - 1, col - 1 + len - 1), Globals.ENCODING_NATIONAL);
	}

	/**
	 * Move the image item to the specified location on the open form.
	 * 
	 * @param oldRow
	 *            the original starting row
	 * @param oldCol
	 *            the original starting column
	 * @param newRow
	 *            the new starting row
	 * @param newCol
	 *            the new starting column
	 */
	public void moveImageItem(int oldRow, int oldCol, int newRow, int newCol) {
		this.io.moveImageItem(oldRow, oldCol, newRow, newCol);
	}

	public void newMethod(MToken token) {
	}

	/**
	 * Register the view with the document.
	 * 
	 * @param cview
	 *            the CharView that represents the document
	 */
	public void registerCharView(CharView cview) {
		this.view = cview;
	}

	/**
	 * Register the I/O handler with the document.
	 * 
	 * @param ioh
	 *            the IOHandler representing the document
	 */
	public void registerIOHandler(IOHandler ioh) {
		this.io = ioh;
		this.tokenCache = new TokenCache(this.io, this);
		this.resourceCache = new ResourceCache(this.io, this);
	}

	/**
	 * Reset the menu table for the next DO_TRANSACTION.
	 */
	public void resetMenus() {
		menuList.removeAllElements();
	}

	/**
	 * Resize the image item at a specified location.
	 * 
	 * @param oldRow
	 *            the original starting row
	 * @param oldCol
	 *            the original starting column
	 * @param newRow
	 *            the new ending row
	 * @param newCol
	 *            the new ending column
	 * @param newRows
	 *            the new size of the image in text rows
	 * @param newCols
	 *            the new size of the image in text columns
	 */
	public void resizeImageItem(int oldRow, int oldCol, int newRow, int newCol, int newRows, int newCols) {
		this.io.resizeImageItem(oldRow, oldCol, newRow, newCol, newRows, newCols);
	}

	public void sendGuiEditCmd(MGuiEditCmd cmd) {
		this.io.sendGuiEditCmd(cmd);
	}

	/**
	 * Send a SHOW to the server
	 */
	public void sendShow() {
		this.io.sendShow();
	}

	/**
	 * Update the screen image with a character.
	 * 
	 * @param l
	 *            line to update
	 * @param c
	 *            column to update
	 * @param ch
	 *            the character
	 */
	public void setCharacter(int l, int c, byte ch) {
		setCursorPos(l, c);
		screen[l][c] = ch;
	}

	/**
	 * Update the screen image with a character.
	 * 
	 * @param l
	 *            line to update
	 * @param c
	 *            column to update
	 * @param ch
	 *            the character
	 */
	public void setCharacter(int l, int c, int ch) {
		this.setCharacter(l, c, (byte) ch);
	}

	/**
	 * Move the cursor to the new position.
	 * 
	 * @param l
	 *            line to move to
	 * @param c
	 *            column to move to
	 */
	public void setCursorPos(int l, int c) {
		display.cursor.row = l;
		display.cursor.column = c;
	}

	/**
	 * Set the field named to the specified value.
	 * 
	 * @param row
	 *            the row to scroll to
	 * @param col
	 *            the column to scroll to
	 * @param value
	 *            the string to put in the field
	 */
	public void setField(int row, int col, String value) {
		this.view.setField(row, col, value);
	}

	/**
	 * Force feature(s) to value, discarding any previous value.
	 * 
	 * This is used to provide simulations of the base feature set for generic appx servers.
	 * 
	 * @param featureMask
	 *            the Mask of the feature(s)
	 */
	public void setForceFeature(int featureMask) {
		forceFeatureMask = featureMask;
	}

	/**
	 * Set the process id, used by the client internally.
	 * 
	 * @param newValue
	 *            the id of the process
	 */
	public void setProcId(String newValue) {
		procId = newValue;
		System.err.println("Server Process ID = " + procId);
		System.err.println("================================================================================");
	}

	/**
	 * Set the status text displayed at the bottom.
	 * 
	 * @param text
	 *            the text to install into the status line
	 */
	public void setStatusText(String text) {
		this.view.setStatusText(text);
	}

	/**
	 * Has a user object requested the onitor on the control?
	 * 
	 * @param aex
	 *            the AppxExtension requesting the monitor
	 * @param hasFocus
	 *            request focus or abdicate focus
	 */
	public void setUserObjectHasFocus(AppxExtension aex, boolean hasFocus) {
		objectWithFocus = aex;
		this.view.setUserObjectHasFocus(hasFocus);
	}

	/**
	 * End a specific objects' request to monitor focus.
	 * 
	 * @param hasFocus
	 *            request focus or abdicate focus
	 */
	public void setUserObjectHasFocus(boolean hasFocus) {
		objectWithFocus = null;
		this.view.setUserObjectHasFocus(hasFocus);
	}

	/**
	 * Access the size in rows,columns.
	 * 
	 * @see screen
	 */
	public Dimension size() {
		return sizMax;
	}

	/**
	 * Associate the buttons with the boxes for buttons.
	 */
	private void syncButtonsToBoxes() {
		// this method merely maps the current BTN block box pointer to the previous BOX spec.

		if (button != null && button.btnBlock != null) {
			Enumeration buttons = button.btnBlock.elements();
			while (buttons != null && buttons.hasMoreElements()) {
				MBtn b = (MBtn) buttons.nextElement();
				boolean notFound = true;
				int lastGoodIndex = display.boxBlock.size();
				for (int i = lastGoodIndex; i >= 0 && notFound; i--) {
					if (i < display.boxBlock.size()) {
						MBox dBox = display.boxBlock.elementAt(i);
						if (dBox.boxId <= b.box) {
							b.box = dBox.boxId;
							notFound = false;
							lastGoodIndex = i;

						}
					}
				}
				if (notFound) {
					b.box = -1;
				}
			}
		}
	}

	private void uncacheUserObject(int index) {
		userObjects.setElementAt(null, index - 1);
	}

	public void updateLangId(TUpdateLangId lang) {
		this.langId = lang;
	}

	/**
	 * Process the APPXmap created by the Append routines. These routines will also perform the necessary updates of box
	 * and menu information.
	 */
	public void update() {

		// currMode is at the far right of the display.

		int beg = 0;
		int end = sizMax.width - 1;
		int rowOffset = 2;

		if (currModeP == 0) {
			calcFooterPointer();
		} else {
			if (screen[sizMax.height - 1][0] == 'K') {
				this.currMode = AppxToolkit.byteToString(screen[sizMax.height - 1], currModeP, 7, Globals.ENCODING_NATIONAL);
			} else {
				this.currMode = "EM Cmpl";
				rowOffset = 1;
			}
		}

		this.userId = AppxToolkit.byteToString(screen[sizMax.height - 3], userIdP, 3, Globals.ENCODING_NATIONAL);
		this.dataBase = AppxToolkit.byteToString(screen[sizMax.height - 3], dataBaseP, 3, Globals.ENCODING_NATIONAL);
		this.applId = AppxToolkit.byteToString(screen[sizMax.height - 3], applIdP, 6, Globals.ENCODING_NATIONAL);

		if (CharView.stat_msg_fld == null) {
			// Force status message in via screen data only.
			String msgStr = AppxToolkit.byteToString(screen[sizMax.height - rowOffset], beg, (end - beg) + 1, Globals.ENCODING_NATIONAL).trim();
			if (msgStr != null && msgStr.length() > 0) {
				statusMessage = msgStr;
			} else {
				statusMessage = null;
			}
		} else {
			if (CharView.stat_msg_fld.getDataLen() > 0) {
				statusMessage = CharView.stat_msg_fld.getData().trim();
			} else {
				// Force status message in via screen data only.
				String msgStr = AppxToolkit.byteToString(screen[sizMax.height - rowOffset], beg, (end - beg) + 1, Globals.ENCODING_NATIONAL).trim();
				if (msgStr != null && msgStr.length() > 0) {
					statusMessage = msgStr;
				} else {
					statusMessage = null;
				}
			}
		}

		if ((((attributes[0][0] & PSEUDO) == PSEUDO) && ((attributes[0][0] & EDITABLE) != EDITABLE))
				|| ((((attributes[0][0] & PSEUDO) != PSEUDO) && ((attributes[0][0] & EDITABLE) == EDITABLE)))) {
			display.mode |= (byte) 0x10;
		}

		filterBoxes();

		/*
		 * Post Process screen image.
		 */

		this.view.updater();
	}

	/**
	 * Is the image editor editable or readonly?
	 */
	public boolean isImageEditorEditable() {
		return true;
	}

	/**
	 * Determine if an enter pressed event should be swallowed in preprocess().
	 * 
	 * This flag is needed to prevent sending ENTER during processing a clipboard accelerator.
	 * 
	 * @return TRUE if an enter pressed event should be svallowed in preprocess().
	 */
	public static boolean isProcessingClipboard() {
		return processingClipboard;
	}

	public static void setProcessingClipboard(boolean b) {
		processingClipboard = b;
	}

	public void serverLoop() {
		this.io.serverLoop();
	}

	public void setPcbList(Hashtable<Integer, String> list) {
		this.pcbList = list;
	}

	public boolean isPcbInStack(int pcb) {
		if (pcbList == null)
			return false;
		return pcbList.containsKey(pcb);
	}
	
	public void fireServerInterrupt(){
		setServerInterrupt(true);
		this.io.fireServerInterrupt();
	}
}
