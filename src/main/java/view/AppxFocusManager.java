package view;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.FocusManager;
import javax.swing.Timer;

/**
 * The focus manager of the client (installed with FocusManager.setCurrentManager).
 * It keeps type-ahead in order: keys typed while a new screen is built, or while the
 * focus moves on after a type-out, are held back until the component that is to get
 * the focus has it, and then go to that component.
 */
public class AppxFocusManager extends FocusManager {

	/** how long key events are held for a component that does not get the focus */
	private static final int WAIT_LIMIT = 2000;

	private Component waitingFor;
	private Timer waitTimer;

	/**
	 * Holds back the key events that follow the event being dispatched now until c
	 * has the focus (or WAIT_LIMIT ms have passed). Call it before c.requestFocus().
	 */
	public synchronized void waitForComponent(Component c) {
		if (c == null || c == getFocusOwner()) return;
		release();
		waitingFor = c;
		enqueueKeyEvents(EventQueue.getMostRecentEventTime(), c);
		waitTimer = new Timer(WAIT_LIMIT, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				release();
			}
		});
		waitTimer.setRepeats(false);
		waitTimer.start();
	}

	/**
	 * Moves the focus from c to the next component because the user typed c full;
	 * keys typed meanwhile go to that next component.
	 */
	public void focusNextComponentTypeout(Component c) {
		Container root = c == null ? null : c.getFocusCycleRootAncestor();
		FocusTraversalPolicy policy = root == null ? null : root.getFocusTraversalPolicy();
		Component next = policy == null ? null : policy.getComponentAfter(root, c);
		if (next == null || next == c) {
			focusNextComponent(c);
			return;
		}
		waitForComponent(next);
		next.requestFocus();
	}

	/** Stops holding key events for the component waited for: they go to the focus owner. */
	private synchronized void release() {
		if (waitTimer != null) waitTimer.stop();
		waitTimer = null;
		if (waitingFor != null) dequeueKeyEvents(-1, waitingFor);
		waitingFor = null;
	}
}
