package doc;

import debug.AppxDebug;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import view.CharView;

public class Globals {

	public static final String CONNECT_MODE_BOTH = "both";
	public static final String CONNECT_MODE_LOCAL= "local";
	public static final String CONNECT_MODE_REMOTE= "remote";

	public static final String DATE_FORMAT_APPX_RAW = "yyyyMMddHHmmssSS";

	public static final String SCALING_QUALITY_HIGH = "high";
	public static final String SCALING_QUALITY_LOW = "low";

	public static final int ENCODING_NONE = 0;
	public static final int ENCODING_RAW = 1;
	public static final int ENCODING_NATIONAL = 2;
	public static final int ENCODING_UCODE32 = 3;
	public static final int ENCODING_NETWORK = 4;

	public static final Insets zeroInsets = new Insets(0, 0, 0, 0);

	private static Globals currentGlobals = null;

	private static final String DEFAULT_INI_FILENAME = "preferences.ini";

	private static final int OPTION_SECTION = 0;
	private static final int OPTION_TAG= 1;
	private static final int OPTION_HIDDEN = 2;
	private static final int OPTION_EDIT_AT_RUNTIME = 3;
	private static final int OPTION_AUTOSAVE = 4;
	private static final int OPTION_FORCESAVE = 5;
	private static final int OPTION_EXPANDSTRING = 6;
	private static final int OPTION_CREATEDIRS=  7;
	private static final int OPTION_DATATYPE= 8;
	private static final int OPTION_DATALIST = 9;
	private static final int OPTION_VALUE = 10;
	private static final int OPTION_DEFAULT = 11;
	private static final int OPTION_OLD_TAG = 12;
	private static final int OPTION_OLD_VAL = 13;
	private static final int OPTION_DESC = 14;

	private static String[] 	args;
	private static String		launchName;

	private static String[] tileModeList=null;
	private static String[] iconSizeList=null;
	private static String[] iconStyleList=null;
	private static String[] fontList=null;
	private static String[] encodingList=null;
	private static String[] displayList=null;
	private static String[] SSLModeList=null;
	private static String[] GUILookList=new String[] {"appx", "java", "native", "web"};
	private static GraphicsDevice[] gDevs=null;

	private static Hashtable<Object, Integer> optionPointers;
	private static Object[][] options;
	private static String[] expandedCache;
	private static Insets defaultEditInsets;
	private static final Random random;

	private INIFile ini;
	private String iniFile;

	private static final void populateScanLists() {

		if (tileModeList == null) {
			final String[] sizeNames = { "Small", "Medium", "Large" };
			final String[] styleNames = { "Icons", "Text", "Both" };
			final String[] sslNames = { "required", "optional", "disabled" };

			iconSizeList = sizeNames;
			iconStyleList = styleNames;
			SSLModeList = sslNames;
			fontList = getSystemFontNames();
			encodingList = getEncodingList();

			GraphicsEnvironment ge = GraphicsEnvironment
					.getLocalGraphicsEnvironment();
			gDevs = ge.getScreenDevices();

			displayList = new String[gDevs.length];

			for (int i = 0; i < gDevs.length; i++) {
				displayList[i] = (i + 1) + "";
			}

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
	public static final String[] getGuiLooks() {
		return GUILookList;
	}

	private static final String[] getSystemFontNames() {
		final GraphicsEnvironment ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
		return ge.getAvailableFontFamilyNames();
	}

	public static final void updateDebugMask()
	{
		AppxDebug.debugMask = 0;

		if(Globals.getOptionValueBoolean("logClassCreation")) AppxDebug.debugMask += 1;
		if(Globals.getOptionValueBoolean("logServerRequests")) AppxDebug.debugMask += 2;
		if(Globals.getOptionValueBoolean("logObjectEvents")) AppxDebug.debugMask += 4;
		if(Globals.getOptionValueBoolean("logTokenScanList")) AppxDebug.debugMask += 8;
		if(Globals.getOptionValueBoolean("logGetFileList")) AppxDebug.debugMask += 16;
		if(Globals.getOptionValueBoolean("logGetFieldList")) AppxDebug.debugMask += 32;
		if(Globals.getOptionValueBoolean("logBitsSent")) AppxDebug.debugMask += 64;
		if(Globals.getOptionValueBoolean("logBitsSent")) AppxDebug.debugMask += 128;
		if(Globals.getOptionValueBoolean("logKeyboardEvents")) AppxDebug.debugMask += 256;
		if(Globals.getOptionValueBoolean("logTopBoxTitle")) AppxDebug.debugMask += 512;
		if(Globals.getOptionValueBoolean("logConsoleToFile")) AppxDebug.debugMask += 1024;
		if(Globals.getOptionValueBoolean("logKeyboardEventStack")) AppxDebug.debugMask += 2048;
		if(Globals.getOptionValueBoolean("logRawWidgetData")) AppxDebug.debugMask += 4096;
		if(Globals.getOptionValueBoolean("logRawEventData")) AppxDebug.debugMask += 8192;
		if(Globals.getOptionValueBoolean("logFileTransfers")) AppxDebug.debugMask += 16384;
	}

	public static final int getToolbarContentHeight()
	{
		return (!Globals.getOptionValueString("toolbarStyle").equals("Icons")) ? getToolbarIconHeight()+16 : getToolbarIconHeight();
	}

	/**
	 * @return the height of the toolbar icons, which is a function of both icon size and style.
	 */
	public static final int getToolbarIconHeight()
	{
		if(Globals.getOptionValueString("toolbarStyle").equals("Text")) return 0;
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
		String result = rndByte() + "";
		while(result.length() < 3) result = "0" + result;
		return result;
	}

	public static final int rndByte() {
		return random.nextInt(128);
	}

	public static final String expandAppxString(String tokenizedString, boolean adjustSlashes) {
		if(tokenizedString == null) return null;
		if(tokenizedString.indexOf("$(") < 0) return tokenizedString;

		String key;
		String val;

		// Cross references
		tokenizedString = Globals.replace(tokenizedString,"$(host)", "$(remoteHost)");
		tokenizedString = Globals.replace(tokenizedString,"$(user)", "$(remoteUser)");
		tokenizedString = Globals.replace(tokenizedString,"$(pathname)", "$(enginePath)");
		tokenizedString = Globals.replace(tokenizedString,"$(pid)", "$(lastPid)");
		tokenizedString = Globals.replace(tokenizedString,"$(port)", "$(remotePort)");

		if(Globals.getOptionValueString("lastTab") != null && Globals.getOptionValueString("lastTab").equals("Local")) {
			tokenizedString = Globals.replace(tokenizedString,"$(remoteHost)", "localhost");
		}

		if((tokenizedString.indexOf("$(now)")) >= 0) {
			tokenizedString = Globals.replace(tokenizedString,"$(now)", Globals.now(DATE_FORMAT_APPX_RAW));
		}

		if((tokenizedString.indexOf("$(rndByte)")) >= 0) {
			tokenizedString = Globals.replace(tokenizedString,"$(rndByte)", rndByteString()+"");
		}

		for(Object[] option : options) {
			if((tokenizedString.indexOf("$("+(String) option[OPTION_TAG]+")")) >= 0) {
				tokenizedString = replace(tokenizedString,"$("+(String) option[OPTION_TAG]+")", getOptionValueString((String) option[OPTION_TAG]));
			}
		}

		final Properties prop=System.getProperties();
		for(Enumeration<Object> e=prop.keys(); e.hasMoreElements();) {
			key=(String)e.nextElement();
			val=(String)prop.get(key);

			if(tokenizedString.indexOf("$("+key+")") >= 0) {
				tokenizedString = replace(tokenizedString,"$("+key+")", val);
			}
		}

		if((adjustSlashes) && (File.separatorChar == '/')) {
			tokenizedString = tokenizedString.replace('\\', '/');
		}

		return tokenizedString;
	}

	public static final String getClientUserHome()
	{
		return optionPointers==null ? getSysProp("user.home")+ File.separatorChar + ".appx" :
			getOptionValueString("userHome") + File.separatorChar + ".appx";
	}

	public static Globals getCurrentGlobals() {
		if(currentGlobals == null) reset();
		return currentGlobals;
	}

	public static final String getIniFile() {
		return getCurrentGlobals().iniFile == null ? getIniFileDefault() : getCurrentGlobals().iniFile;
	}

	private static final String getIniFileDefault() {
		return getClientUserHome() + File.separatorChar + DEFAULT_INI_FILENAME;
	}

	public static final boolean getOptionAutoSave(int index) {
		return (Boolean) options[index][OPTION_AUTOSAVE];
	}

	public static final int[] getOptionMapping() {
		return getOptionMapping(null);
	}

	public static final int[] getOptionMapping(String section) {
		final int cnt = getOptionCount(section);
		if(cnt <= 0) {
			return null;
		}

		final int[] result = new int[cnt];

		int idx = 0;

		for(int i = 0; i < options.length; i++) {
			if((section == null || options[i][OPTION_SECTION].equals(section)) &&
					(options[i][OPTION_HIDDEN] == Boolean.FALSE || getOptionValueBoolean("showExperimental")) &&
					!options[i][OPTION_TAG].equals("lastPassword")) {
				result[idx++] = i;
			}
		}
		return result;
	}

	public static final int getCompleteOptionCount() {
		return options.length;
	}

	public static final int getOptionCount() {
		return getOptionCount(null);
	}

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
		return options[index][OPTION_DATATYPE];
	}

	public static final Object getOptionDataList(int index) {
		return options[index][OPTION_DATALIST];
	}

	public static final String getOptionDefaultValueString(String tag) {
		Integer ptr = optionPointers.get(tag);
		if(ptr != null) return getOptionDefaultValueString(ptr.intValue());

		System.err.println("Globals.getOptionDefaultValueString() failed.  Unknown Option Tag=" + tag);
		Thread.dumpStack();
		return null;
	}

	public static final String getOptionDescription(int index) {
		return (String) options[index][OPTION_DESC];
	}

	public static final boolean getOptionEditable(int idx) {

		if(CharView.view_2 != null && CharView.view_2.isConnected()) {
			if(!(Boolean) options[idx][OPTION_EDIT_AT_RUNTIME])
				return false;
		}

		return true;
	}

	public static final boolean getOptionEditable(String tag) {

		Integer ptr = optionPointers.get(tag);
		if(ptr != null) return getOptionEditable(ptr.intValue());

		System.err.println("Globals.getOptionEditable() failed.  Unknown Option Tag=" + tag);
		Thread.dumpStack();
		return false;
	}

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
		return (Boolean) options[index][OPTION_FORCESAVE];
	}

	public static final String getOptionOldTag(int index) {
		return (String) options[index][OPTION_OLD_TAG];
	}

	public static final String getOptionSection(int index) {
		return (String) options[index][OPTION_SECTION];
	}

	public static final String getOptionTag(int index) {
		return (String) options[index][OPTION_TAG];
	}

	public static final Boolean getOptionHidden(int index) {
		return (Boolean) options[index][OPTION_HIDDEN];
	}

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

}
