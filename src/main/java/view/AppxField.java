package view;

/**
 * The input field of a Display (fields without a mask), allocated by name
 * ("view.AppxField") from CharView's widget cache. It is the
 * AppxFormattedTextField; the name is the one the Display and the cache use.
 */
public class AppxField extends AppxFormattedTextField {
	private static final long serialVersionUID = 1L;

	/** For the widget cache: initControl() sets the field up */
	public AppxField() {
		super();
	}

	public AppxField(Display disp, int len, boolean ucs) {
		super(disp, len, ucs);
	}

	public AppxField(Display disp, int x, int y, int width, int height, boolean ucs) {
		super(disp, x, y, width, height, ucs);
	}
}
