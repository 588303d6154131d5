package view;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * A key event replayed by the client: keys typed while the client waits for the
 * server are buffered by CharView and later dispatched again as AppxKeyEvents, which
 * the controls then process instead of buffering them once more (AppxControlUtils).
 */
public class AppxKeyEvent extends KeyEvent {
	private static final long serialVersionUID = 1L;

	/** A copy of e for the component target (the component that has the focus now) */
	public AppxKeyEvent(Component target, KeyEvent e) {
		super(target, e.getID(), e.getWhen(), e.getModifiersEx(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation());
	}

	/** A copy of e for its own component */
	public AppxKeyEvent(KeyEvent e) {
		this(e.getComponent(), e);
	}
}
