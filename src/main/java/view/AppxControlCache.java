package view;

/**
 * A control that CharView keeps in a cache for reuse (allocWidget/freeWidget):
 * a reused control is set up again with initControl, and updateOptions copies
 * the options of another control of the same class onto it.
 */
public interface AppxControlCache {

	/** Sets the control up for the Display disp at cell (x, y), w cells wide and h high; ucs forces upper case */
	public void initControl(Display disp, int x, int y, int w, int h, boolean ucs);
	/** Copies the options (colours, font, text, border, ...) of options onto this control */
	public void updateOptions(AppxControlCache options);
}
