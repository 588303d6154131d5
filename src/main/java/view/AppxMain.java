package view;

import comm.IOHandler;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;

import java.applet.Applet;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * Starts the client: shows the login dialog, logs in to the server and then
 * creates the document, the main window (CharView) and the server loop.
 *
 * The static fields hold the connection values the login dialog starts
 * with (and, once the user connects, the ones it used). A value given here
 * fixes it: the dialog does not ask for it.
 */
public class AppxMain {

	public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/AppxMain.java $";

	/** Applet parameters (host, port, user, password, path, reconid, useSSO). */
	public static Hashtable<String, String> params;
	public static String host;
	public static int port;
	public static String user;
	public static String pass;
	public static int reconid;
	public static String path;
	public static Boolean useSSO;
	public static Applet applet;
	/** The running instance. */
	public static AppxMain appxmain;

	private static final String[] paramNames = { "host", "port", "user", "password", "path", "reconid", "useSSO" };

	private Document document;
	private CharView view;
	private IOHandler io;

	public AppxMain() {
		appxmain = this;
	}

	/**
	 * Takes the connection values from the applet parameters or, for the
	 * application, from the options a relaunch passes (-remoteHost=,
	 * -remotePort=, -remoteUser=, -remotePassword=, -enginePath=).
	 *
	 * @param a the applet, or null when run as an application
	 */
	public void getStartedFirst(Applet a) {
		appxmain = this;
		applet = a;
		if (params == null) {
			params = new Hashtable<String, String>();
		}
		if (a != null) {
			for (String name : paramNames) {
				String value = a.getParameter(name);
				if (value != null) {
					params.put(name, value);
				}
			}
		}

		host = value("host", "remoteHost");
		user = value("user", "remoteUser");
		path = value("path", "enginePath");
		pass = value("password", "lastPassword");
		if (pass != null && pass.length() >= 4 && pass.startsWith("++") && pass.endsWith("++")) {
			String code = pass.substring(2, pass.length() - 2);
			// "++@file++": the password file of a new session (Globals.newInstance), read once
			if (a == null && code.startsWith("@")) {
				try {
					Path passwordFile = Paths.get(code.substring(1));
					code = new String(Files.readAllBytes(passwordFile));
					Files.delete(passwordFile);
				} catch (IOException e) {
					System.err.println("AppxMain password file exception=" + e);
					code = "";
				}
			}
			pass = new String(Base64.getDecoder().decode(code));
		}
		port = number(value("port", "remotePort"));
		reconid = number(params.get("reconid"));
		if (params.get("useSSO") != null) {
			useSSO = Boolean.valueOf(params.get("useSSO"));
		}

		Globals.updateDebugMask();
	}

	private static String value(String param, String option) {
		String v = params.get(param);
		if (v == null) {
			v = Globals.getOptionValueString(option);
		}
		return (v == null || v.length() == 0) ? null : v;
	}

	private static int number(String v) {
		try {
			return v == null ? 0 : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Shows the login dialog; it calls connect() when the user connects. */
	public void start() {
		Runnable login = new Runnable() {
			public void run() {
				String mode = Globals.getOptionValueString("connectMode");
				boolean given = host != null && user != null && pass != null;
				if (given) {
					mode = Globals.CONNECT_MODE_REMOTE;
				}
				UserDialog ud = new UserDialog(AppxMain.this, mode == null ? Globals.CONNECT_MODE_BOTH : mode);
				// all given (applet parameters, relaunch): log in at once
				if (given && ud.getRootPane().getDefaultButton() != null) {
					ud.getRootPane().getDefaultButton().doClick();
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			login.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(login);
			} catch (Exception e) {
				System.err.println("AppxMain.start() exception=" + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs in with the static connection values. On success creates the
	 * document and the main window, starts the server loop on its own thread
	 * and shows the window.
	 *
	 * @param ud the login dialog, which shows the progress and the error
	 * @return true if connected
	 */
	public boolean connect(UserDialog ud) {
		io = new IOHandler(null, null);
		String error = io.connect(host, port, user, pass, Globals.getOptionValueString("runApplication"),
				Globals.getOptionValueString("runDatabase"), Globals.getOptionValueString("runProcessType"),
				Globals.getOptionValueString("runProcess"), false, ud, reconid);
		if (error != null) {
			try {
				io.disconnect();
			} catch (Exception e) {
				// not connected
			}
			io = null;
			if (ud != null) {
				ud.updateStat(error);
			}
			return false;
		}
		Globals.setOptionValue("lastPassword", pass);

		// paths such as cachePath depend on the server just used
		Globals.resetExpandedCache();

		// the size may have come from the server (reconnect)
		document = new Document(Globals.getOptionValueInteger("screenColumns"), Globals.getOptionValueInteger("screenRows"));
		io.setDocument(document);
		CharView.document = document;
		view = new CharView();
		io.setView(view);

		new Thread(io, "AppxServerLoop").start();
		view.setVisible(true);
		return true;
	}

	/** Closes the windows, saves the options and stops the log before the program exits. */
	public void cleanup() {
		Globals.save(null);
		if (CharView.logFrame != null) {
			CharView.logFrame.dispose();
		}
		if (view != null) {
			CharView v = view;
			view = null;
			v.dispose();
		}
		AppxDebug.stopSystemLog();
	}
}
