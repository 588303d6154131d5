package view;

/**
 * A component showing an image resource that is scaled: MWidget sets the scale
 * (a percentage) and the scale type of the widget's image on these.
 */
public interface AppxScaledResource {

	public int getImageScale();
	/** The height the scale percentage refers to */
	public int getScaleBaseHeight();
	public int getScaleType();
	public void setImageScale(int scale);
	public void setScaleType(int type);
}
