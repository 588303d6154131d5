/*
 * Carries an MDisplay in either direction: start() writes a preset display followed by a one-byte
 * success flag, or, when no display is set, reads one from the input stream. The reading path
 * builds the MDisplay from the box-widget flag and button given to the first constructor.
 */
package comm;

import comm.msg.MButton;
import comm.msg.MDisplay;

import java.io.IOException;

public class TShow extends Transaction {
	public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TShow.java,v 1.1.2.1 2003/09/25 21:03:03 jdoe Exp $";

	public final static byte type = 0x0c;
	/**
	 * Each mode flag has its own bit, so several can be OR-ed into one byte.
	 */
	public final static byte M_CHECK = 0x01;
	public final static byte M_SHOW = 0x02;
	public final static byte M_ALARM = 0x04;
	public final static byte M_WAIT = 0x08;
	public final static byte M_PAINT = 0x10;
	public final static byte M_COMPARE = 0x20;
	public final static byte M_SAVE = 0x40;
	// Instance Variables
	public MDisplay display;
	public MButton button;
	private boolean readBoxWidgets = false;
	public boolean success = true;

	public TShow (boolean boxWidgets, MButton btn) {
		super();
		readBoxWidgets = boxWidgets;
		button = btn;
	}

	public void start() throws IOException {
		if (display != null) {
			display.write(out);
			out.writeByte(success ? 1 : 0);
		}
		else {
			display = new MDisplay(readBoxWidgets, button);
			display.read(in);
		}
	}

	public TShow (MDisplay display, boolean success) {
		this(false, null);
		this.display = display;
		this.success = success;
	}
}
