package doc;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * AppxResource is a holder for the references to icons and images inside the
 * JAR file, each loaded once when the enum is initialized.
 */
public final class AppxResource {

	/**
	 * Each constant loads its image in its constructor. All of them load together the first time
	 * any constant is used.
	 */
	public enum Gfx {

		// Enumerated global icons for toolkit and workspace updates

		SCROLL_FIRST_ICON("scrup3.png"), SCROLL_PREV_ICON("scrup2.png"), SCROLL_DOWN_ICON(
			"scrup1.png"), SCROLL_UP_ICON("scrdn1.png"), SCROLL_NEXT_ICON(
			"scrdn2.png"), SCROLL_LAST_ICON("scrdn3.png"), PAN_LEFT_MARGIN(
			"panlf3.png"), PAN_LEFT_SCREEN("panlf2.png"), PAN_LEFT("panlf1.png"), PAN_RIGHT(
			"panrt1.png"), PAN_RIGHT_SCREEN("panrt2.png"), PAN_RIGHT_MARGIN(
			"panrt3.png"), SEARCH_ICON("search.png"), MISSING_ICON(
			"missing.png"),

		PACK("pack.png"), CANCEL("cancel.png"), CURSOR_HELP("helpCursor.png"), SAVE_EXIT(
			"save-exit.png"), SELECT_REGION("select.png"),

		PAINT_BUTTON("btn.png"), PAINT_LABEL("txt.png"), PAINT_IMAGE("img.png"), PAINT_BOX(
			"box.png"), PAINT_LINE("line.png"), PAINT_TABLE("table.png"),

		SHOW_BOUNDS("showCtl.png"), SHOW_GRID("showGrid.png"), SHOW_CHAR_UI(
			"showChar.png"), DATA_PALETTE("data.png"),

		CUT("cut.png"), COPY("copy.png"), PASTE("paste.png"), WINDOW_PROPERTIES(
			"winprop.png"), OBJECT_PROPERTIES("prop.png"),

		//
		// Icons for alignment and sizing functions.
		//

		ALIGN_TOP("align-top.png"), ALIGN_BOTTOM("align-bot.png"), ALIGN_LEFT(
			"align-left.png"), ALIGN_RIGHT("align-right.png"), SAME_SIZE_VERT(
			"same-vert.png"), SAME_SIZE_HORIZ("same-horiz.png"), SPREAD_VERT(
			"spread-vert.png"), SPREAD_HORIZ("spread-horiz.png"),

		//
		// Status indicator icons
		//

		STATE_READY("statGreenIcon.png"), STATE_CHANGED("statYellowIcon.png"), STATE_BUSY(
			"statRedIcon.png"),

		SSL_TRUSTED("ssl-on-auth.png"), SSL_UNTRUSTED("ssl-on.png"), SSL_OFF(
			"ssl-off.png"),

		// File I/O indicator icons

		FILE_DISK_ICON("fileDiskIcon.png"), FILE_MEM_ICON("fileMemIcon.png"), FILE_NONE_ICON(
			"fileNoneIcon.png"),

		//
		// Field type indicator icons.
		//

		FIELD_ALPHA_ICON("alpha-icon.png"), FIELD_NUMBER_ICON("numericIcon.png"), FIELD_DATE_ICON(
			"date-icon.png"),

		//
		// Database mode indicators
		//

		MODE_ADD("add-mode.png"), MODE_CHANGE("chg-mode.png"), MODE_INQUIRE(
			"inq-mode.png"), MODE_DELETE("del-mode.png"), MODE_ACK_DEL(
			"conf-del.png"),

		APPX_FRAME_ICON("frameIcon.png"),

		//
		// Certificate icon
		//

		CERT_ICON("certificate-icon.png"), SCAN_ICON("scanicon.png"),

		CHECK_NULL_ICON("questionmark.png"), CHECK_TRUE_ICON("checkmark.png"), CHECK_FALSE_ICON(
			"blankmark.png"),

		SPLASH_IMAGE("splash.png"),

		//
		// Message type icons
		//

		ERROR_ICON("error.png"), WARNING_ICON("warning.png"), INFO_ICON(
			"exclaim.png"), QUESTION_ICON("question.png"),

		HTMLEDIT_ICON("htmledit.png"),

		//
		// Dialog OK / Cancel button images
		//

		DIA_OK_ICON("dialog-ok-22.png"), DIA_CAN_ICON("dialog-cancel-22.png");

		private ImageIcon icon;

		/**
		 * Load failures are caught here so that one bad image does not fail the whole enum's
		 * initialization.
		 */
		Gfx(String pathname) {
			try {
				icon =
					new ImageIcon(AppxToolkit.class.getResource("images/"
						+ pathname));
			} catch (Exception e) {
				System.err.println("AppxResource.Gfx( " + pathname
					+ " ) Failed to load image.  Exception=" + e);
			}
		}

		public ImageIcon icon() {
			return icon;
		}

		public Image image() {
			// Throws NullPointerException when the constructor failed to load the icon. icon()
			// returns null in that case.
			return icon.getImage();
		}
	}
}
