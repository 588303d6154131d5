package comm.msg;

import doc.AppxToolkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Menu message from daemon to client.
 */

public class MMenu extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MMenu.java,v 1.1.2.5 2011/12/10 19:29:55 devuser Exp $";

	static final public byte type = (byte) 'Q';

	/** Menu type. */
	public byte menuType = -1;

	/** Number of buttons. */
	public int mnuCount;

	/** Length of data. */
	public int dataLen;

	/** The button data. */
	public byte[] data;

	/** Where the menu data is stored. */
	public Vector<MMnu> mnuBlock;

	/** Menu label parsed from the data. */
	public String menuLabel;

	public char menuShortcut;

	public int menuNo;

	public boolean menuUse;

	private String menuCommand;

	/**
	 * Returns a copy of this menu; the data array is shared.
	 */
	public MMenu duplicate() {
		// mnuBlock is cloned shallowly, so both menus share the MMnu elements. This throws if read
		// has not yet set mnuBlock.
		MMenu newMenu = new MMenu();
		newMenu.menuType = menuType;
		newMenu.mnuCount = mnuCount;
		newMenu.dataLen = dataLen;
		newMenu.data = data;
		newMenu.mnuBlock = (Vector<MMnu>) mnuBlock.clone();
		newMenu.menuLabel = menuLabel;
		newMenu.menuShortcut = menuShortcut;
		newMenu.menuNo = menuNo;
		newMenu.menuUse = menuUse;
		newMenu.menuCommand = menuCommand;
		return newMenu;
	}

	/**
	 * 
	 * @return String
	 */
	public String getMenuCommand() {
		return menuCommand;
	}

	/**
	 * Returns length of message.
	 * 
	 * @return int
	 */
	public int length() {
		return 4;
	}

	/**
	 * Parses the menu data for all menu button fields.
	 */
	private void parseData() {
		StringTokenizer st;
		String token;

		// Every parsed field is reset first, so a token missing from the data leaves its default
		// instead of a stale value.
		menuLabel = null;
		menuShortcut = ' ';
		menuNo = -1;
		menuUse = false;
		menuCommand = null;

		if (dataLen > 0) {
			// The data is a run of '@'-separated KEY=value tokens, and a repeated key overwrites
			// the earlier one. For example, "ST=File@SMN=F@SMT=3" gives the label "File", shortcut
			// 'F' and menu number 3.
			st = new StringTokenizer(AppxToolkit.byteToString(data, 4), "@");
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				if (token.startsWith("ST=")) {
					menuLabel = new String(token.substring(3));
				} else if (token.startsWith("SMN=")) {
					// The token must carry a character after "SMN=", or charAt throws. Likewise
					// SMT must be numeric, or parseInt throws.
					menuShortcut = token.charAt(4);
				} else if (token.startsWith("SMT=")) {
					menuNo = Integer.parseInt(token.substring(4));
				} else if (token.startsWith("USE=")) {
					// Only 'T' sets menuUse; any other character leaves it false.
					if (token.charAt(4) == 'T') {
						menuUse = true;
					}
				} else if (token.startsWith("SAC=")) {
					menuCommand = token.substring(4);
				}
			}
		}
	}

	/**
	 * Reads the incoming menu data.
	 * 
	 * @param in
	 *            DataInputStream
	 * @throws IOException
	 */
	public void read(DataInputStream in) throws IOException {
		MMnu mnu = null;

		menuType = in.readByte();
		// The second header byte is read and discarded.
		in.readByte();
		mnuCount = in.readShort();

		dataLen = in.readShort();
		// A zero or negative length gives an empty array rather than null.
		if (dataLen > 0) {
			data = new byte[dataLen];
			in.readFully(data);
		} else {
			data = new byte[0];
		}

		mnuBlock = new Vector<MMnu>();
		// The mnuCount items follow the data bytes on the stream. parseData runs only after all of
		// them are read.
		for (int i = 0; i < mnuCount; i++) {
			mnu = new MMnu();
			mnu.read(in);
			mnuBlock.addElement(mnu);
		}

		parseData();
	}

	/**
	 * 
	 * @param s
	 *            String
	 */
	public void setMenuCommand(String s) {
		menuCommand = s;
	}

	/**
	 * Returns the menu data as a string.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		if (data != null && data.length != 0) {
			return AppxToolkit.byteToString(data, 4);
		} else {
			return super.toString();
		}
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
