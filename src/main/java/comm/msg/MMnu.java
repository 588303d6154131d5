package comm.msg;

import comm.TMenu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Menu data component of menu message from daemon to client.
 */

public class MMnu extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MMnu.java,v 1.1.2.2 2005/09/23 13:07:28 devuser Exp $";

	/** True if the item is disabled. */
	public boolean disable;

	/** Widget data of the item, null if none was sent. */
	public MWidget widgetData = null;

	public TMenu parent = null;

	public TMenu definesTMenu = null;

	/**
	 * Returns length of message.
	 * 
	 * @return int
	 */
	public int length() {
		return 4;
	}

	/**
	 * Reads the menu data.
	 * 
	 * @param in
	 *            DataInputStream
	 * @throws IOException
	 */
	public void read(DataInputStream in) throws IOException {
		// The first byte is the disable flag and the second is read and discarded.
		byte dis = in.readByte();
		in.readByte();
		// Widget data is always read from the stream. A zero widgetLen then turns it into null, so
		// callers test for null rather than for an empty widget.
		widgetData = new MWidget(2);
		widgetData.read(in);
		if (widgetData.widgetLen == 0) {
			widgetData = null;
		}

		// Only 'T' disables the item; any other value enables it.
		if (dis == 'T') {
			disable = true;
		} else {
			disable = false;
		}
	}

	/**
	 * Returns the components of the item suitable for diagnostic use.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return "MMnu[disable=" + disable + ", data=[" + widgetData + "]";
	}

	/**
	 * This client never sends a menu message.
	 * 
	 * @param out
	 *            DataOutputStream
	 */
	public void write(DataOutputStream out) {
	}
}
