package doc;

import debug.AppxDebug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Socket;
import java.util.Hashtable;
import java.util.regex.Matcher;

import view.CharView;

/**
 * Windows implementation of Native. Most operations need the JNI library, which is loaded on first
 * use and never retried after a failed attempt.
 */
public class NativeWindows implements Native {
	//==============================================
	// Library names and version
	//==============================================
	private static final String libraryName = "NativeWindows";
	private static final String libraryName64 = "NativeWindows64";
	private static final int minVersionRequired = 1;

	//==============================================
	// Windows registry keys
	//==============================================
	private static final int HKEY_CLASSES_ROOT = 0x80000000; // -2147483648 = 0x80000000 (DWORD's are UNSIGNED))
	/**
	 * The entries must stay in handle order starting at HKEY_CLASSES_ROOT. readRegistryString
	 * indexes this list with hkey - HKEY_CLASSES_ROOT, so 0x80000001 - 0x80000000 = 1 gives
	 * "HKEY_CURRENT_USER".
	 */
	private static final String[] hkeyList = {
		"HKEY_CLASSES_ROOT",
		"HKEY_CURRENT_USER",
		"HKEY_LOCAL_MACHINE",
		"HKEY_USERS",
		"HKEY_PERFORMANCE_DATA",
		"HKEY_CURRENT_CONFIG",
		"HKEY_DYN_DATA"
	};
	
	//==============================================
	// Native library load status: 0 = not tried, 1 = loaded, 2 = failed
	//==============================================
	private static int winprintdllStatus = 0;
	/**
	 * With doExecShell false the command runs through Runtime.exec; with true it goes to the
	 * native shellexec. The result is true once the command is started, whatever it does
	 * afterwards. It is false only when exec throws or the library does not load.
	 */
	private static final boolean executeCommand(String executeString, boolean wait, boolean doExecShell) {
		// Don't Process this command by calling executeCommand(), call Runtime.exec()
		if (doExecShell == false) {
			Runtime rt = Runtime.getRuntime();
			// Exec the command and get the process, then wait on it
			try {
				Process pr = rt.exec(executeString);
				if (wait && pr != null) {
					try {
						pr.waitFor();
					} catch (Exception e) {
						System.err.println("");
					}
				}
				// This sleep also runs when wait is false, so every direct exec blocks the caller
				// for at least five seconds.
				Thread.sleep(5000); // Five second delay after starting the command
				return true;
			} catch (Exception e) {
				System.err.println("");
				return false;
			}
		// Use the native Windows dll
		} else {
			if (loadWinprintdll()) {
				String[] args = new String[1];
				if (wait) {
					// The native side takes the wait flag as a "/W " prefix inside the single
					// argument.
					executeString = "/W " + executeString;
				}
				args[0] = executeString;
				// The boolean from shellexec is not checked.
				shellexec(args);
				return true;
			}
			return false;
		}
	}
	
	//==============================================
	// Windows registry reading
	//==============================================
	// Look up the registry command for a file extension and a verb, or null if none is found.
	public static final String getWindowsCommandForExtension(String extension, String command) {
		// An empty extension throws at charAt(0). If any registry read returns null, the result is
		// null.
		String filetype = null;
		String filetype2 = null;
		String windowsCmd = null;
		String result = null;
		
		// Force the file extension to have a "." (dot) prefix - i.e. ".doc"
		if (extension.charAt(0) == '.') {
			filetype = readRegistryString(HKEY_CLASSES_ROOT, extension, "");
		} else {
			filetype = readRegistryString(HKEY_CLASSES_ROOT, "." + extension, "");
		}
		
		if (filetype != null) {
			// If the type has a CurVer default value, the verb is looked up under that versioned
			// type instead. For example, ".ext" gives type T, T\CurVer\ gives T2, and the command
			// is read from T2\shell\<verb>\command.
			filetype2 = readRegistryString(HKEY_CLASSES_ROOT, filetype + "\\CurVer\\", "");
			if (filetype2 == null) {
				windowsCmd = readRegistryString(HKEY_CLASSES_ROOT, filetype + "\\shell\\" + command + "\\command", "");
			} else {
				windowsCmd = readRegistryString(HKEY_CLASSES_ROOT, filetype2 + "\\shell\\" + command + "\\command", "");
			}
			
			if (windowsCmd != null) {
				result = windowsCmd;
			}
		}
		return result;
	}
	
	private static final String getWindowsPrinterName() {
		if (loadWinprintdll()) {
			return get_printer_name();
		}
		return null;
	}

	// Load a config file into a hashtable
	private static final Hashtable loadConfigFile(String configFile) {
		// Returns null for a null name or a file that cannot be opened; otherwise a possibly empty
		// table. Each line splits at its first '=', so "a = b = c" gives key "a" and value "b =
		// c". Lines with no '=' or a leading '=' are skipped, and a repeated key keeps its last
		// value.
		Hashtable masterList = new Hashtable();

		if (configFile == null) {
			return null;
		}
		String filename = Globals.stripQuotesFromString(configFile);
		int equaloffset = 0;
		BufferedReader br = null;
		String line = null;

		try {
			br = new BufferedReader(new FileReader(filename));
		} catch (Exception e) {
			System.err.println("doc.LocalPrint.loadConfigFile(failed 1) exception=" + e);
			return null;
		}

		do {
			try {
				line = br.readLine();
				if (line != null && line.length() > 0) {
					// Left and right trim the line
					line = line.trim();

					equaloffset = line.indexOf("=");
					// Only valid option lines go into the list
					if (equaloffset > 0) {
						// Trim both ends, but not the middle
						masterList.put(line.substring(0, equaloffset).trim(), 
								line.substring(equaloffset + 1).trim());
					}
				}
			} catch (Exception e) {
				// A read error ends the loop. The entries gathered so far are still returned.
				line = null;
			}
		} while (line != null);
		try {
			br.close();
		} catch (Exception e) {
			System.err.println("LocalPrint.loadConfigFile() config file close() failed, exception=" + e);
		}
		return masterList;
	}


	//==============================================
	// JNI Library Loading
	//==============================================
	private static final boolean loadWinprintdll() {
		if (winprintdllStatus == 0) {
			// The status is set to failed before the attempt, so any exception leaves it at 2 and
			// later calls return false without trying again.
			winprintdllStatus = 2; // failed load
			String libName = null;
			
			// Test if we are 64 bit
			if (System.getProperty("os.arch").indexOf("64") != -1) {
				libName = libraryName64;
			} else {
				libName = libraryName;
			}
			
			// When running as an applet, copy the DLL to the user client directory
			// and load it explicitly from there.
			if (CharView.view_2 != null && CharView.view_2.applet != null) {
				String dllName = libName + ".dll";
				File dllFile = new File(Globals.getOptionValueString("userClientRoot") + File.separator + dllName);
				// The DLL is copied out of the applet resources only when it is absent; an
				// existing file in userClientRoot is loaded as it is.
				if (dllFile.exists() == false) {
					AppxToolkit.copyURL(CharView.view_2.applet.getClass().getResource("/" + dllName), dllFile);
				}
				try {
					System.err.println("load");
					System.load(dllFile.getAbsolutePath());
					winprintdllStatus = 1;
				} catch(Exception | UnsatisfiedLinkError e) {
					System.err.println("NativeWindows.loadWinprintdll(1) failed to load DLL. exception=" + e);
				}
			// Otherwise load the library normally.
			} else {
				try {
					System.err.println("loadLibrary");
					System.loadLibrary(libName);
					// getver() runs inside the try, so a library without it raises
					// UnsatisfiedLinkError and the status stays failed.
					System.err.println("NativeWindows(" + libName + ") Loaded! Minimum version required=" + minVersionRequired + 
						", found and loaded=" + getver());
					winprintdllStatus = 1;
				} catch(Exception | UnsatisfiedLinkError e) {
					System.err.println("NativeWindows.loadWinprintdll(" + libName + ") failed to load DLL. exception=" + e);
				}
			}
		}
		
		// Status 1 is a success status, all others return false
		if (winprintdllStatus == 1) {
			return true;
		} else {
			return false;
		}
	}

	// Read a registry string; the native call reports failures with an "**ERROR**" prefix.
	private static final String readRegistryString(int hkey, String section, String key) {
		String result = null;
		if (loadWinprintdll()) {
			result = read_registry_string(hkey, section, key);
			if (result.startsWith("**ERROR**")) {
				String keyWork = key;
				// This is a reference comparison. It matches the "" literals passed in this class
				// because identical string literals are the same interned object.
				if (keyWork == "") {
					keyWork = "(Default)";
				}
				// Only the seven predefined handles index hkeyList; any other hkey throws here
				// when an error is reported.
				System.err.println("doc.LocalPrint.readRegistryString(" + hkeyList[hkey - HKEY_CLASSES_ROOT] + ", " + section
						+ ", " + keyWork + ") " + result);
				result = null;
			}
		}
		return result;
	}

	//==============================================
	// Native functions
	//==============================================
	protected static native int getver();

	protected static native String get_printer_name();

	protected static native String authsso(Socket sk, String ServerID);

	protected static native boolean launch_document(String operation, String pArg);

	protected static native String read_registry_string(int key, String section, String value);

	protected static native boolean shellexec(String pArgs[]);

	protected static native boolean winprint(String pArgs[]);

	protected static native boolean winprint_setup();

	//==============================================
	// Public Interface
	//==============================================
	protected static String lastDisplayString = null;
	/**
	 * These statics are shared by all instances. submitPrintRequest fills the lastPrint* fields,
	 * and its print thread reads them back when it runs.
	 */
	protected static boolean lastRemove = false;
	protected static String lastPrintString = null;
	protected static String lastPrintCommand = null;
	protected static String lastPrintFilename = null;
	protected static String lastConfigString = null;
	
	// Display a file or document for the user to look at!
	public boolean displayFile(String displayStringIn, String viewer, boolean wait, boolean remove) {
		AppxDebug.log(0, "NativeWindows.displayFile() string=" + displayStringIn + ", wait=" + wait + ", remove=" + remove, 1);
		
		// Special case handling of ".txt" files: rename the file and display it as a ".doc"
		String displayString = displayStringIn;
		// A display string ending in ".txt" has its first ".txt" changed to ".doc", and the file
		// is renamed on disk. If the rename fails, the original name is used.
		if (displayStringIn.toLowerCase().endsWith(".txt") || displayStringIn.toLowerCase().endsWith(".txt\"")) {
			displayString = displayStringIn.replaceFirst("[.]txt", ".doc");
			
			// Rename the file
			File oldFile = new File(Globals.stripQuotesFromString(displayStringIn));
			File newFile = new File(Globals.stripQuotesFromString(displayString));
			System.err.println("    Renamed =[" + displayString + "]");
			if (oldFile.renameTo(newFile) == false) {
				displayString = displayStringIn;
			}
		}
		
		// For this version of the method, just launch the file with the executable that is passed in
		if (viewer != null) {
			String command;
			// The first $1 or %1 in viewer is replaced by the path; quoteReplacement keeps any '$'
			// or '\' in the path literal. For example, "v.exe %1 -r" with C:\a.doc gives "v.exe
			// C:\a.doc -r". Without a placeholder, the path is appended after a space.
			if ( viewer.matches(".*[$%]1.*") ) {
				command = viewer.replaceFirst("[%$]1", Matcher.quoteReplacement(displayString));
			} else {
				command = viewer + " " + displayString;
			}
			
			try {
				// This branch never waits and never deletes; wait and remove are not used here.
				Runtime.getRuntime().exec(command);
			} catch (Exception e) {
				System.err.println("LocalPrint.displayFile(" + displayString + 
						") failed. command=" + command + ", error=" + e);
				return false;
			}
		} else {
			if (loadWinprintdll()) {
				lastDisplayString = displayString;
				lastRemove = remove;
				final String threadDisplayString = displayString;
				final boolean threadRemove = remove;
				Thread initThread = new Thread() {
					public void run() {
						String displayString = threadDisplayString;
						boolean remove = threadRemove;
						try {
							// The empty "" is the window title for start, so a quoted path is not
							// taken as the title.
							Runtime.getRuntime().exec("cmd.exe /c start \"\" " + displayString);
						} catch (Exception e) {
							System.err.println("NativeWindows.displayFile(" + displayString + ") failed. command=" + displayString + ", error=" + e);
						}
						
						// Wait "autoDeleteTimer" seconds, then delete the file, ignoring whether this succeeds.
						if (remove) {
							String filename = Globals.parseFirstQuotedString(displayString);
							try {
								// With autoDeleteTimer = 30 this sleeps 30000 ms. When wait is
								// true, join() below makes the caller sit through this delay too.
								Thread.sleep(1000 * Globals.getOptionValueInteger("autoDeleteTimer"));
							} catch (Exception exc) {
								System.err.println("NativeWindows.displayFile() exception waiting for delete, e=" + exc);
							}
							(new File(Globals.stripQuotesFromString(filename))).delete();
						}
					}
				};
				initThread.start();
				
				// If wait=true then wait upon the thread to return before returning
				if (wait == true) {
					try {
						initThread.join();
					} catch (Exception e) {
						System.err.println("NativeWindows.displayFile() initThread exception=" + e);
					}
				}
			} else {
				return false;
			}
		}

		return true;
	}

	// Execute a command through the native library
	public boolean executeCommand(String execString, boolean wait) {
		AppxDebug.log(0, "NativeWindows.executeCommand() string=" + execString + ", wait=" + wait, 1);
		// The public entry always uses the native shell path.
		return NativeWindows.executeCommand(execString, wait, true);
	}

	// Single sign-on authentication through the native library.
	public String authenticateSSO(Socket sock, String login) {
		System.err.println("authenticateSSO() called");
		String retValue = "NativeWindows.dll not loaded"; // default to error value
		
		if (loadWinprintdll()) {
			retValue = authsso(sock, login);
		}
		
		return retValue;
	}

	// Launch document that has File/Association defined locally
	public boolean launchDocument(String verb, String launchString, boolean wait) {
		AppxDebug.log(0, "NativeWindows.launchDocument() verb=" + verb + ", string=" + launchString + ", wait=" + wait, 1);

		String workString = launchString;
		String pdfCommand = null;
		
		if (verb == null) {
			// A null verb is replaced by a marker, so the native call always gets a string.
			verb = "**NULL**";
		}

		// Peel off quotes if under Windows.
		if (System.getProperty("os.name").indexOf("NT") != -1) {
			workString = Globals.stripQuotesFromString(workString);
		}

		// If the document is a PDF and Adobe Acrobat handles it, run Acrobat directly with the switches for the verb.
		if (Globals.stripQuotesFromString(workString.toLowerCase()).indexOf(".pdf") >= 0) {
			pdfCommand = Globals.parseFirstQuotedString(getWindowsCommandForExtension(".pdf", verb));
			// Only set a new command if we find "acro", meaning we are launching Adobe and not another viewer
			if (pdfCommand.toLowerCase().indexOf("acro") < 0) {
				pdfCommand = null;
			} else {
				pdfCommand = Globals.parseFirstQuotedString(pdfCommand);
				// Verbs are compared by reference to the VERB_* constants. Any other string object
				// sets pdfCommand to null and falls back to the native launch.
				if (verb == VERB_OPEN) {
					pdfCommand += " /n ";
				} else if (verb == VERB_PRINT) {
					pdfCommand += " /h /p ";
				} else if (verb == VERB_PRINTTO) {
					pdfCommand += " /t ";
				} else {
					pdfCommand = null;
				}
			}
		}

		// Launch through the native library, or run the Acrobat command directly
		if (pdfCommand == null) {
			if (wait) {
				// The native launch takes a lowercase "/w " prefix, unlike the "/W " used for
				// shellexec.
				workString = "/w " + workString;
			}
			AppxDebug.log(0, "NativeWindows.launchDocument() launch_document: verb=" + verb + ", launchString=" + launchString, 1);
			if (loadWinprintdll()) {
				launch_document(verb, workString);
			}
		} else {
			AppxDebug.log(0, "NativeWindows.launchDocument() executeCommand: pdfCommand=" + pdfCommand + ", workString=" + workString, 1);
			// Goes through Runtime.exec, including its five-second sleep. The method returns true
			// on every path.
			executeCommand(pdfCommand + " " + workString, wait, false);
		}
		return true;
	}

	// Display the print dialog for the default printer
	public boolean showPrintSetupDialog() {
		AppxDebug.log(0, "NativeWindows.showPrintSetupDialog()", 1);
		
		if (loadWinprintdll() == false) {
			return false;
		}
		
		// Run the native dialog on its own thread so the caller is not blocked
		new Thread() {
			public void run() {
				winprint_setup();
			}
		}.start();
		// This is true once the thread starts, not when the dialog closes.
		return true;
	}

	// Submit a print request
	public boolean submitPrintRequest(String submitString) {
		AppxDebug.log(0, "NativeWindows.submitPrintRequest() string=" + submitString, 1);
		if (loadWinprintdll() == false) {
			return false;
		}
		
		// Parse out all fields
		String[] args = Globals.parseQuotedStrings("-disposition=scratch " + submitString);
		int pdfIndex = -1;
		int cfgIndex = -1;
		
		// Find the index for the PDF file and the config file, or -1 if any of the strings are missing
		for (int idx = 0; idx < args.length; idx++) {
			if (pdfIndex != -1 && cfgIndex != -1) {
				break;
			}
			if (args[idx].toLowerCase().indexOf(".pdf") >= 0) {
				pdfIndex = idx;
			}
			if (args[idx].toLowerCase().indexOf(".cfg") >= 0) {
				cfgIndex = idx;
			}
		}
		
		if (pdfIndex == -1) {
			// No PDF file: print through the native library
			winprint(args);
		} else {
			// lastPrintFilename is copied before a printer name is appended, so the delete in the
			// print thread uses the bare PDF path.
			lastPrintString = args[pdfIndex];
			lastPrintCommand = VERB_PRINT;
			if (cfgIndex == -1) {
				lastConfigString = null;
			} else {
				// The first eight characters are dropped and the rest is used as the config file
				// name. An argument shorter than eight characters throws.
				lastConfigString = args[cfgIndex].substring(8);
			}
			
			// Remember the print file so it can be deleted after printing
			lastPrintFilename = lastPrintString;
			
			// Determine the generic Windows command to print directly to a printer = "printto" and try to extract that from the Windows registry
			String winPrintCommand = getWindowsCommandForExtension(".pdf", VERB_PRINTTO);
			// printto is used only when the registry has a printto command for .pdf and a config
			// file was given. The printer comes from the config's -printer_id, or else the default
			// Windows printer, appended in quotes.
			if (winPrintCommand != null && lastConfigString != null) {
				Hashtable config = loadConfigFile(lastConfigString);
				if (config == null || config.get("-printer_id") == null || ((String)config.get("-printer_id")).length() <= 0) {
					String userPrinter = getWindowsPrinterName(); 
					if (userPrinter != null && userPrinter.length() > 0) {
						lastPrintString = lastPrintString + " \"" + userPrinter + "\"";
						lastPrintCommand = VERB_PRINTTO;
					}
				} else {
					lastPrintString += " \"" + ((String)config.get("-printer_id")) + "\"";
					lastPrintCommand = VERB_PRINTTO;
				}
			}
			
			// Wait before deleting the config file
			try {
				// The caller blocks for autoDeleteTimer seconds here. The config has already been
				// read into the table, so only the file is removed.
				Thread.sleep(1000 * Globals.getOptionValueInteger("autoDeleteTimer"));
			} catch (Exception exc) {
				System.err.println("NativeWindows.submitPrintRequest(1) exception waiting for delete, e=" + exc);
			}
			
			// Get rid of the config file, we are done with it for good!
			if (lastConfigString != null) {
				new File(Globals.stripQuotesFromString(lastConfigString)).delete();
			}

			Thread printThread = new Thread() {
				public void run() {
					String printString = NativeWindows.lastPrintString;
					String printCommand = NativeWindows.lastPrintCommand;
					String printFilename = NativeWindows.lastPrintFilename;

					// wait is true, so the delete delay below starts after the launch returns.
					launchDocument(printCommand, printString, true);
					
					try {
						Thread.sleep(1000 * Globals.getOptionValueInteger("autoDeleteTimer"));
					} catch (Exception exc) {
						System.err.println("NativeWindows.submitPrintRequest(2) exception waiting for delete, e=" + exc);
					}

					try {
						(new File(Globals.stripQuotesFromString(printFilename))).delete();
					} catch (Exception e) {
						System.err.println("LocalPrint Delete or print file [" + printFilename + "] Failed! Exception=" + e);
					}
				}
			};
			printThread.start();
		}
		return true;
	}

	// Return the appropriate name for the Swing system to link to
	public String getDefaultInputFontName() {
		// DialogInput is a Java logical font name, mapped by the runtime to a monospaced face.
		return "DialogInput";
	}

	public String getDefaultPrinterFontName() {
		return "DialogInput";
	}
}
