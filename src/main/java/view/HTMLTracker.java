package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Listener for the OK/Cancel buttons of the popup HTML editor dialog.
 * By default a click closes the dialog and marks the edit as saved;
 * callers override actionPerformed() for the Cancel button or to copy the content back.
 */
public class HTMLTracker implements ActionListener {
	protected JDialog dialog;
	private boolean saved = false;

	public HTMLTracker(JDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		saved = true;
		dialog.setVisible(false);
	}

	/** @return true once the dialog has been closed through this tracker's button */
	public boolean isSaved() {
		return saved;
	}
}
