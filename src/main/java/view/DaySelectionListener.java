package view;

import java.util.EventListener;

/** Notified by a DayButton when the user picks its day of the month. */
public interface DaySelectionListener extends EventListener {

	public void daySelected(int day);
}
