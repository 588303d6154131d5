package view;

/**
 * The input field of a Display (fields without a mask), allocated by name
 * ("view.AppxField") from CharView's widget cache. It is the
 * AppxFormattedTextField; the name is the one the Display and the cache use.
 */
public class AppxField extends AppxFormattedTextField {
	private static final long serialVersionUID = 1L;

	public AppxField(Display disp, int len, boolean ucs) {
		super(disp, len, ucs);
	}
}
