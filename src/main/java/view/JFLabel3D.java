package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;

/** A label (like <b>java.awt.Label</b>) with various depressed look-and-feel settings.
 * <b>sLabel3D</b> is the actual label.  <b>type</b> describes the label's color and relief.
 *  <b>align</b> describes the label's horizontal offset from the leftmost side. 
 */
public class JFLabel3D extends JComponent {
	private static final long serialVersionUID = 4529627182432487795L;
	public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/JFLabel3D.java,v 1.1.2.5 2006/07/24 19:25:53 builder Exp $";
	/** depression degrees: Depressed into the image */
	public static final int IN 			= 0;
	/** depression degrees, Depressed out of the image */
	public static final int OUT 			= 1;
	/** depression degrees, Do not use the recessed look-and-feel, but give it a border of <b>borderedColor</b> around the control. */
	public static final int BORDERED		= 2;
	/** depression degrees, Treat it as a label. */
	public static final int NOTBORDERED	= 3;
	/** depression degrees, Treat it as a grid column/row label. */
	public static final int GRID_LABEL 	= 4;
	/** horizontal placement of components on label, Align labels to the far left of
 	* the label's boundaries, i.e. its leftmost border. */
	public static final int LEFT			= 0;
	/** horizontal placement of components on label,
 	* Center labels in the label's bounding box. */
	public static final int CENTERED		= 10;
	/** horizontal placement of components on label,
 	* Right justify the labels to the right most edge of the label's bounding box. */
	public static final int RIGHT			= 20;
	
	/** flag for when no depression, define zero modality */
	public static final int ZERO 			= 0;
	/** flag for when 1 depression, define one modality */
	public static final int ONE 			= 1;
	/** flag for when 2 depressions, define two modality */
	public static final int TWO 			= 2;

	/** the label */
    protected String sLabel3D;
	/** alignment for the <b>Chisled or Depressed</b> label */
    private int align;
	/** depression degrees for the <b>Chisled or Depressed</b> label */
    private int type;
	/** the shadowed color around the label */
    private Color color1;
	/** the highlighted color of the image */
    private Color color2;
	/** base color of the image */
    private Color color3;
	/** the label's text color */
    private Color textColor;
	/** color for a 'border' style */
    private Color borderedColor;
	/** an optional image for the icon */
    private Image image;
	/** <i>true</i> if the label should draw a picture
 	* instead of or along with the text */
    private boolean paintImage;
	/** should reflect the current text font */
    private FontMetrics fm;
	/** text x position */
    private int xTemp;
	/** text y position */
    private int yTemp;
	/** the number of pixels indent from each of its four sides */
	private int indent = 0;
	/** If drawn as a progress indicate something like a slider level, use this %. */
	private int sliderPct = 0;
    /** vertical text adjustment derived from the font descent */
	private int verticalAdj = 0;
    	
	/** @return the number of pixels indent from each edge */
	public int getBorderIndent() {
		return indent;
	}

	/** @return the minimum dimension based on the size of the string and any draw around it */
	@Override
	public Dimension getMinimumSize() {
		if ( image != null ) {
			return new Dimension(image.getWidth(null)+2, image.getHeight(null)-1);
		}
		Font f = getFont();
		if ( f == null ) {	// should not happen
			return new Dimension(18, 10);
		}
		fm = getFontMetrics(f);	// should reflect the current font
		// Same descent rule as in paint(). The resulting verticalAdj also changes the height
		// returned here and in getPreferredSize.
		if ( fm.getDescent() >= fm.charWidth('@') ) {
			verticalAdj = (fm.getDescent() / 2) * -1;
		}
     	// Width is the text width plus 18 pixels of margin, so 50 pixels of text gives 68.
     	return new Dimension((fm.stringWidth(sLabel3D)+18), fm.getHeight()-1+verticalAdj);
    }
   /** @return the preferred size of the label based on dimensions and its minimum size */
	@Override
	public Dimension getPreferredSize() {
		if ( image != null ) {
			return new Dimension(image.getWidth(null)+2, image.getHeight(null)+2);
		} 
		Dimension m = getMinimumSize();
		Dimension s = getSize();
		// Never smaller than the current size, so the preferred size can only follow a resize
		// upward.
		return new Dimension( Math.max(s.width,m.width),
									 Math.max(s.height+verticalAdj,m.height) );
	}

	/** @return the depression style */
	public int getStyle() { return type+align; }
	/** @return the data string */
	public String getText() { return sLabel3D; }
	
	/** @param sText the visual label string
	 * @param style the depression style plus the alignment (0, 10, 20)
	 * @param indent the size of the lines around the label 0-2
	 */
	public JFLabel3D( String sText, int style, int indent ) {
		this(sText, style, Color.black, indent);
	}

	 /** @param sText the visual label string
 	 * @param style the depression style plus the alignment (0, 10, 20)
 	 * @param indent the size of the lines around the label 0-2
 	 */
	public JFLabel3D( String sText, int style, Color color, int indent ) {
		super();
		setFocusable(false);
		sLabel3D = sText;
		textColor = color;
		// borderedColor must be set before setStyle, because a BORDERED style copies it into
		// color1 and color2.
		borderedColor = Color.black;
		setBorderIndent(indent,false);
		setStyle(style,false);
	}

	/** @param sText the visual label string
 	 * @param style the depression style plus the alignment (0, 10, 20)
 	 */
	public JFLabel3D( String sText, int style, Color color ) {
		this(sText, style, color, 0);
	}

	/** @param sText the visual label string
 	 * @param style the depression style plus the alignment (0, 10, 20)
 	 */
	public JFLabel3D( String sText, int style ) {
		this(sText, style, Color.black, 0);
	}

	/** defaulted constructor, uses the plain label style, left-aligned text and no indent */
	public JFLabel3D() { 
		this( "", NOTBORDERED, Color.black, 0);
	}

	/** Method to override (from component) to paint of the label */
	@Override
    public void paint(Graphics g) {
    	if ( g == null ) return;
    	Rectangle r = getBounds();
		Color c = g.getColor();

    	// An image label draws only the image and its frame, then returns. Slider and text are
    	// skipped.
    	if ( paintImage && image != null ) {

    		int h,w;
    		h = image.getHeight(null);
    		w = image.getWidth(null);
			if ( h > r.height ) h = r.height;
			if ( w > r.width ) w = r.width;
			// The image is stretched to the component bounds less 2 pixels, whatever its own size.
			g.drawImage(image, indent+1, indent+1, r.width-2, r.height-2,
 						getBackground(), this);
 			if ( color1 != null ) {
 				g.clipRect(0,0,r.width, r.height);
				g.setColor(color1);
				g.drawLine(1+indent, indent, r.width-2-indent, indent);
				g.setColor(color2);
				g.drawLine((0+indent),(r.height-1-indent),(r.width-2-indent),(r.height-1-indent));
				g.setColor(color1);
				g.drawLine(indent, indent,(indent),(r.height-2-indent));
				g.setColor(color2);
				g.drawLine(r.width-1-indent, indent, r.width-1-indent, r.height-1-indent);
				g.clipRect(0,0,r.width, r.height);
 			} else if ( type == GRID_LABEL ) {
				g.setColor(Color.black);
				g.drawLine(1, 0, r.width-1, 0);
				g.drawLine(0, 0, 0,(r.height-1));
				g.drawLine(1,(r.height-1), (r.width-1),(r.height-1));
				g.drawLine((r.width),0, (r.width), r.height);
				g.setColor(Color.white);
				g.drawLine(2,1, r.width-3,1);
				g.drawLine(1,1, 1,(r.height-3));
				g.clipRect(0,0,r.width, r.height);
			} else {
				g.setColor(getBackground());
				g.drawRect( indent, indent, r.width-2-indent, r.height-1-indent );
				g.clipRect(0,0,r.width, r.height);
			}
			return;
    	}

		if ( color3 != null ) {
			g.setColor(color3);
		} else {
			g.setColor(getBackground());
		}
    	g.fillRect(1+indent,1+indent,r.width-2-indent,r.height-2-indent);
		// Bar width is that percentage of the full width. For example 200 pixels at 25 gives 50. A
		// value of 0 or less draws no bar.
		if ( sliderPct > 0 ) {
			int wdth = (int)((double)r.width * ( (double)sliderPct * 0.01 ));
			g.setColor(Color.orange);
			g.fillRect( 1+indent,1+indent,wdth-2-indent,r.height-2-indent);
			g.setColor(Color.orange.brighter());
			g.drawLine(2+indent,1+indent,wdth-2-indent,1+indent);
			g.drawLine(1+indent,1+indent,1+indent,r.height-3-indent);
			g.setColor(Color.orange.darker());
			g.drawLine(1+indent,r.height-2-indent,wdth-2-indent,r.height-2-indent);
			g.drawLine(wdth-2-indent,1+indent,wdth-2-indent,r.height-2-indent);
		}

		// A non-null color1 wins over GRID_LABEL, so a shadow color set on a grid label draws the
		// 3D frame.
		if ( color1 != null ) {
 			g.clipRect(0,0,r.width, r.height);
			g.setColor(color1);
			g.drawLine(1+indent, indent, r.width-2-indent, indent);
			g.setColor(color2);
			g.drawLine((0+indent),(r.height-1-indent),(r.width-2-indent),(r.height-1-indent));
			g.setColor(color1);
			g.drawLine(indent, indent,(indent),(r.height-2-indent));
			g.setColor(color2);
			g.drawLine(r.width-1-indent, indent, r.width-1-indent, r.height-1-indent);
 			g.clipRect(0,0,r.width, r.height);
			yTemp = 1+indent;
 		} else if ( type == GRID_LABEL ) {
			// Grid labels get black outer edges with a white highlight on the inner top and left.
			g.setColor(Color.black);
			g.drawLine(1, 0, r.width-1, 0);
			g.drawLine(0, 0, 0,(r.height-1));
			g.drawLine(1,(r.height-1), (r.width-1),(r.height-1));
			g.drawLine((r.width),0, (r.width), r.height);
			g.setColor(Color.white);
			g.drawLine(2,1, r.width-3,1);
			g.drawLine(1,1, 1,(r.height-3));
			g.clipRect(0,0,r.width, r.height);
			yTemp = 1;
		} else {
			g.setColor(getBackground());
			g.drawRect( indent, indent, r.width-2-indent, r.height-1-indent );
			g.clipRect(0,0,r.width, r.height);
			yTemp = 1;
		}

		// The caller's color is saved at the start of paint() and restored at the end, so drawing
		// does not leak into later painting.
		g.setColor(textColor);
		fm = getFontMetrics(getFont());
		// A font whose descent is at least as wide as '@' has its text raised by half the descent.
		// For example a descent of 6 gives -3. The value is only lowered here, never put back to
		// 0.
		if ( fm.getDescent() >= fm.charWidth('@') ) {
			verticalAdj = (fm.getDescent() / 2) * -1;
		}
		// Baseline is centred from the height, the top offset and the ascent. For example height
		// 20, offset 1, ascent 12 and adjustment 0 give (20-1+12)/2 = 15.
		yTemp = (r.height - yTemp + (fm.getAscent()+verticalAdj))/2;
		switch( align ) {
		case LEFT:
			if ( type == NOTBORDERED ) {
				g.drawString(sLabel3D, 3+indent, yTemp);
			} else {
				g.drawString(sLabel3D, 3+indent, yTemp);
			}
			break;
		case CENTERED:
			// If the text is wider than the label, this goes negative and the text is clipped on
			// both sides.
			xTemp = (r.width - fm.stringWidth(sLabel3D))/2;
			if ( type == NOTBORDERED ) {
				g.drawString(sLabel3D, xTemp, yTemp);
			} else {
				g.drawString(sLabel3D, xTemp, yTemp);
			}
			break;
		case RIGHT:
			// Right-aligned text keeps 6 pixels clear for plain labels and 10 for all other
			// styles.
			xTemp = (r.width - fm.stringWidth(sLabel3D));
			if ( type == NOTBORDERED ) {
				g.drawString(sLabel3D, (xTemp - 6), yTemp);
			} else {
				g.drawString(sLabel3D, (xTemp - 10), yTemp);
			}
			break;
		}
		g.setColor(c);
    }

	/** Set the color to use for the background when the label does not have an image
	 * loaded into it.*/
	public void setBaseColor(Color c) {
		color3 = c;
		setBackground(c);
	}

	/** Set the color to use for the border around the label when it is not 3D.  If not
 	 * using the 'border' style (<b>style == JFLabel3D.BORDERED</b>) then this only
 	 * takes effect once that style is set.
 	 */
	public void setBorderedColor(Color color ) {
		borderedColor = color;
		// In any other style the color is only stored, and the next setStyle(BORDERED) picks it
		// up.
		if ( type == BORDERED ) {
			color1 = color;
			color2 = color;
		}
		repaint();
	}

	/**Change the number of pixels indent from edges */
	public void setBorderIndent(int indent) {
		setBorderIndent(indent,true);
	}
	
	/**
	 * Indent is clamped to 0..2, so -1 becomes 0 and 5 becomes 2.
	 */
	private void setBorderIndent(int indent, boolean bRepaint) {
		if ( indent < 0 ) this.indent = 0;
		else if ( indent > 2 ) this.indent = 2;
		else this.indent = indent;
		if ( bRepaint ) repaint();
	}

	/** always keep the repainting up-to-date. */
	@Override
	public synchronized void setBounds(int x, int y, int width, int height) {
		super.setBounds(x,y,width,height);
		// Repaints only while the component is invalid.
		if ( ! isValid() ) {
			this.repaint();
		}
	}

	/** Set the highlight color around the label when it is depressed.  If the setStyle
	 * method is called after this method then this color is reset according to the style.
	 */
	public void setHighlightColor(Color c) { color2 = c; }

	/** Set the picture to display in the label
	*/
	public void setImage(Image i) {
		image = i;
		// Setting an image turns image painting on, and null turns it off.
		if ( image == null ) paintImage = false;
		else paintImage = true;
	}

	/** Set the shadow color around the label when it is depressed.  If the setStyle
	* method is called after this method then this color is reset according to the style.
	*/
	public void setShadowColor(Color c) { color1 = c; }

	/** set the % of the label to fill with a 'progress' color */
	public void setSliderPct(int pct) {
		// Stored as given with no range check or repaint, so the bar shows on the next paint.
		sliderPct = pct;
	}

	/** Set the style of the label and invoke the <b>repaint</b> method.  If the style is
   * <b>JFLabel3D.BORDERED</b> then the value of <b>borderedColor</b> is injected into
   * <b>color1</b> and <b>color2</b>.
   * @param iStyle the type of depression (IN, OUT, BORDERED, NOTBORDERED, GRID_LABEL)
   * plus the alignment of the text in the label (LEFT, CENTERED, RIGHT).
	*/
	public void setStyle(int iStyle) { setStyle(iStyle, true); }
	
	private void setStyle(int iStyle, boolean bRepaint)
	{
		// The style packs the alignment and the depression type into one int, and this splits them
		// again. For example 21 gives RIGHT with type OUT and 12 gives CENTERED with type
		// BORDERED. getStyle() adds them back, so type must stay below 10.
		if (iStyle >= RIGHT)
		{
			align = RIGHT;
			type = iStyle-RIGHT;
		}
		else if (iStyle >= CENTERED)
		{
			align = CENTERED;
			type = iStyle-CENTERED;
		}
		else
		{
			align = LEFT;
			type = iStyle;
		}

		// Only IN, OUT and BORDERED leave color1 set. A null color1 is what makes paint() use the
		// GRID_LABEL or plain-label drawing. These colors replace any earlier setShadowColor or
		// setHighlightColor values.
		switch (type)
		{
			case IN:
				color1 = new Color(127,127,127);
				color2 = new Color(224,224,224);
				break;
			case OUT:
				color1 = Color.white;
				color2 = Color.black;
				break;
			case BORDERED:
				color1 = borderedColor;
				color2 = borderedColor;
				break;
			default:
				color1 = color2 = null;
				break;
		}
		if (bRepaint) repaint();
    }
    
    /** Set the label's text color used in following repaint. */
    public void setTextColor(Color color) {
    	textColor = color;
    	this.repaint();
    }

    /** Set the label and invoke the repaint method */
    public void setText(String sText)
	{
		// A null text is stored as an empty string.
		if (sText == null)
			sLabel3D = new String("");
		else
			sLabel3D = sText;
		sLabel3D.trim();
		// Blank or whitespace-only text switches the label to image mode. Non-blank text switches
		// back to text mode.
		if ( sLabel3D.trim().length() == 0 ) {
			paintImage = true;
		} else {
			paintImage = false;
		}
		repaint();
	}
	
	/** Display the picture (if it has been set previously with the setImage method) unconditionally */
	public void showImage(boolean show) { paintImage = show; }
	
	/** Paint the label directly, without clearing the canvas first.
	*/
	public void update2(Graphics g) { paint(g); }
}
