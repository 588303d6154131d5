package debug;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import view.CharView;

/**
 * Copies everything written to System.out and System.err into a log file,
 * while still writing it to the original streams.
 */
public class SaveOutput extends PrintStream {
	private static PrintStream logfile;
	private static PrintStream oldStdout;
	private static PrintStream oldStderr;

	private SaveOutput(PrintStream ps) {
		super(ps, true);
	}

	/** Starts copying stdout and stderr to the file f (appending to it). */
	public static synchronized void start(String f) throws IOException {
		if (logfile != null) stop();
		new File(f).getAbsoluteFile().getParentFile().mkdirs(); // the client's folder may not be made yet
		logfile = new PrintStream(new BufferedOutputStream(new FileOutputStream(f, true)), true);
		oldStdout = System.out;
		oldStderr = System.err;
		System.setOut(new SaveOutput(oldStdout));
		System.setErr(new SaveOutput(oldStderr));
	}

	/** Restores the original streams and closes the log file. */
	public static synchronized void stop() {
		if (logfile == null) return;
		System.setOut(oldStdout);
		System.setErr(oldStderr);
		logfile.close();
		logfile = null;
	}

	public void write(int b) {
		PrintStream log = logfile;
		if (log != null) log.write(b);
		if (log != null) toLogWindow(new String(new byte[] { (byte) b }));
		super.write(b);
	}

	public void write(byte buf[], int off, int len) {
		PrintStream log = logfile;
		if (log != null) log.write(buf, off, len);
		if (log != null) toLogWindow(new String(buf, off, len));
		super.write(buf, off, len);
	}

	/* The log window (CharView's View Log) shows the log too. */
	private static void toLogWindow(String text) {
		SwingUtilities.invokeLater(() -> CharView.logPrint(text));
	}

	public void flush() {
		PrintStream log = logfile;
		if (log != null) log.flush();
		super.flush();
	}
}
