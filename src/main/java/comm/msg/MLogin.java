/*
 * Builds the fixed-size login record a client sends to the daemon: user, password, host, remap
 * flag, startup selection, reconnect id and protocol version. The constructors fill these as
 * zero-padded byte fields, and write() sends them in a fixed order. When the useSSO option is on,
 * write() then runs single sign-on on the current handler's socket and ends the process if that
 * fails.
 */
package comm.msg;

import comm.IOHandler;

import doc.AppxToolkit;
import doc.Globals;
import doc.LocalPrint;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JOptionPane;

import view.CharView;

/**
 * Login message from client to daemon.
 */

public class MLogin extends Message {

	static final public String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MLogin.java,v 1.1.2.7 2013/08/12 15:42:25 devuser Exp $";

	static final public byte type = 2;

	/**
	 * Never filled here, so the host field is always sent as 31 zero bytes.
	 */
	private byte[] host = new byte[31];
	private byte[] password = new byte[21];
	private byte remap;
	private byte[] startup = new byte[246];
	private byte[] user = new byte[21];
	private byte version;

	private int reconnectid;

	/**
	 * 
	 * @param loginUser
	 *            String
	 * @param loginPassword
	 *            String
	 * @param startupAP
	 *            String
	 * @param startupDB
	 *            String
	 * @param startupTY
	 *            String
	 * @param startupPR
	 *            String
	 * @param doRemap
	 *            boolean
	 * @param protocolVer
	 *            int
	 */
	public MLogin(String loginUser, String loginPassword, String startupAP,
			String startupDB, String startupTY, String startupPR,
			boolean doRemap, int protocolVer) {

		// Passes -1 as the reconnect id, which write() sends as the text "-1".
		this(loginUser, loginPassword, startupAP, startupDB, startupTY,
				startupPR, doRemap, protocolVer, -1);
	}

	/**
	 * 
	 * @param loginUser
	 *            String
	 * @param loginPassword
	 *            String
	 * @param startupAP
	 *            String
	 * @param startupDB
	 *            String
	 * @param startupTY
	 *            String
	 * @param startupPR
	 *            String
	 * @param doRemap
	 *            boolean
	 * @param protocolVer
	 *            int
	 * @param reconnectid
	 *            int
	 */
	public MLogin(String loginUser, String loginPassword, String startupAP,
			String startupDB, String startupTY, String startupPR,
			boolean doRemap, int protocolVer, int reconnectid) {

		AppxToolkit.stringToByteCopy(loginUser, user, (byte) 0);
		AppxToolkit.stringToByteCopy(loginPassword, password, (byte) 0);
		this.reconnectid = reconnectid;

		// Zeroing first means a null startup value leaves its span as zero bytes.
		Arrays.fill(startup, (byte) 0);
		if (startupAP != null) {
			// The offsets 0, 3, 6 and 16 each equal the previous offset plus its width argument,
			// so the four startup values are placed back to back.
			AppxToolkit.stringToByteCopy(startupAP, 0, startup, 3);
		}
		if (startupDB != null) {
			AppxToolkit.stringToByteCopy(startupDB, 3, startup, 3);
		}
		if (startupTY != null) {
			AppxToolkit.stringToByteCopy(startupTY, 6, startup, 10);
		}
		if (startupPR != null) {
			AppxToolkit.stringToByteCopy(startupPR, 16, startup, 30);
		}
		remap = (byte) (doRemap ? 1 : 0);
		// Only the low 8 bits of protocolVer are kept.
		version = (byte) protocolVer;
	}

	/**
	 * Message length.
	 * 
	 * @return int
	 */
	public int length() {
		// 21 + 21 + 31 + 1 + 246 + 10 + 1 = 331, the sizes of the fields written after the
		// optional leading version byte.
		return 331;
	}

	/**
	 * Writes out login.
	 * 
	 * @param out
	 *            DataOutputStream
	 * @throws IOException
	 */
	public void write(DataOutputStream out) throws IOException {
		// The reconnect id is sent as decimal text in 10 bytes, zero-padded; 12345 gives "12345"
		// and five zeros, and 0 gives all zeros.
		byte[] recon = new byte[10];
		String recon_str = reconnectid + "";
		byte[] recon_bytes = recon_str.getBytes();
		for (int i = 0; i < 10; i++) {
			if (reconnectid != 0 && i < recon_bytes.length) {
				recon[i] = recon_bytes[i];
			} else {
				recon[i] = 0;
			}
		}

		// Versions above 4 get an extra version byte ahead of the record as well as the one at its
		// end.
		if (version > 4) {
			out.write(version);
		}
		out.write(user);
		out.write(password);
		out.write(host);
		out.write(remap);
		out.write(startup);
		out.write(recon);
		out.write(version);

		if (Globals.getOptionValueBoolean("useSSO")) {
			// The login bytes are flushed before single sign-on begins on the same socket.
			out.flush();
			System.err.println("MLogin.write() calling authenticateSSO()");
			String ssoResult = LocalPrint.authenticateSSO(
					IOHandler.currentHandler.getSocket(), new String(user));
			System.err.println("MLogin.write() authenticateSSO() returned "
					+ ssoResult);
			// A non-empty result is an error text, shown to the user before the process exits.
			if (ssoResult != null && ssoResult.length() > 0) {
				JOptionPane.showMessageDialog(CharView.view, ssoResult,
						"Single Sign-On Error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}
	}
}
