package view;
import comm.msg.MFld;
import comm.msg.MWidget;

import doc.AppxToolkit;
import doc.Globals;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

public final class Display extends JPanel implements AppxControl, AppxScaledResource, MouseListener, AppxAntiAliasControl {

	private boolean screenLocked		= false;
	private boolean screenPainted		= false;		// Ensure that painting is fully initialized before doing actual painting
	private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();		// Anti-aliased text active (true) or inactive (false)
	protected AppxScrollbar scrollB		= null;			// Scrollbar for this frame
	protected AppxScrollNav scrollN		= null;			// Scroll nav bar for this frame
	protected Timer scrollBT			= null;			// Collapse timer for space saver scroller bar
	protected Timer scrollNT			= null;			// Collapse timer for space saver scroller nav bar 
	protected Rectangle scrollBReg		= null;			// Active region for scroller or scroller navbar 
	private MFld firstField				= null;			// First field of the form 
	private CharView parent				= null;
	private JPanel cPane				= null;
	private AppxFocus catchFocus		= null;
	private PrintOnScreenPanel posPanel	= null;
	private AppxControl defaultFocus	= null;
	private MWidget frameWidget			= null;
	private AppxTitlebar titlebar		= null;			// For GUI look and feel (when active)
	private Rectangle offset			= new Rectangle(0,0,0,0);		//Used to track any offset for this frame when moved (used internally only)
	private Rectangle bound				= new Rectangle(0,0,0,0);
	protected Rectangle scroller		= null;			//Contains information about the scroller (if one exists else null) 
	private Rectangle scrollerSave		= null;			//Save previous scroller value for comparison with new value
	private Vector<MFld> fields			= new Vector<MFld>();
	private Vector<AppxButton> scans	= new Vector<AppxButton>();
	private Vector<Rectangle> seps		= new Vector<Rectangle>();
	private Vector<ImgPanel> tempPic	= new Vector<ImgPanel>();
	private Vector<AppxControl> tempBtn	= new Vector<AppxControl>();
	private String accelUsed			= null;			// Accelerator keys used
	private boolean isMainBox			= false;
	private boolean isTopBox			= false;		// Top (focused) frame
	private boolean isFocusBox			= false;		// Focus (active) frame
	private boolean printOnScreen		= false;
	private boolean ilfEditor			= false;		// ILF editor detected; skips separator and heading detection
	private boolean imageEditor			= false;		// Indicates Image editor detected
	private boolean setWdgtFocus		= false;
	private boolean movable				= false;		// True if the user can drag the widget
	private float printRows				= Globals.getOptionValueFloat("printRowsPerInch");
	private float printCols				= Globals.getOptionValueFloat("printColsPerInch");
	private int headingDepth			= 0;			// Start headingDepth at zero
	private int processType				= -1;			// Object/frame processType (-1 meaning N/A)
	private int frameClass				= -1;			// Identifies object/frame class
	
	public long charAttributes[][];
	private byte charArray[][];
	
	/**
	 * Rebuild the frame's decorations, separators and headings from the
	 * character buffer.
	 */
	public void updater()
	{
		seps.removeAllElements();

		ilfEditor = false;
		setTextFont(parent.footerFont);
		setWdgtFocus = true;
        
		// Border depends on whether a title is shown
		if ((!isMainBox)||(!Globals.getOptionValueBoolean("useMainTitlebar"))) {
			if (hasTitle()) 	{ setBorder(BorderFactory.createRaisedBevelBorder());	}
			else				{ setBorder(BorderFactory.createEtchedBorder(Color.white, Color.gray));  }
		}
		titlebar.setIcon(null);
		firstField 			= null;
		defaultFocus		= null;
		
		// Delete any old objects
		if(fields != null)
		{
			for(int i = fields.size()-1; i >= 0; i--)
			{
				AppxControl gFld = (AppxControl) fields.elementAt(i).getGuiField();
				if(gFld != null)
				{
					((JComponent) gFld).setVisible(false);
					cPane.remove((JComponent) gFld);
					if (gFld instanceof DropShadowPanel) {	gFld = ((DropShadowPanel)gFld).getChild(); }
					if(gFld instanceof AppxControlCache)
						parent.freeWidget((AppxControlCache)gFld);
				}
				fields.removeElementAt(i);
			}
		}
            
		// Initialize fields
		accelUsed			= "";
		tempBtn				= new Vector<AppxControl>();
		tempPic				= new Vector<ImgPanel>();
		fields.removeAllElements();
		//Determine if this is a Layout Map frame
		if (charArray[0][bound.width-1]==41) {
			int c1, c2, c3;
			for (c1=bound.width-1; ((c1>=0)&&(charArray[0][c1]!=40)); c1--);	// just look for left paren
			for (c2=c1-1;		((c2>=0)&&(charArray[0][c2]==32)); c2--);	// extra spaces handling
			for (c3=c2;			((c3>=0)&&(charArray[0][c3]!=32)); c3--);	
			if ((c1-c2)==3) {
				String procType = AppxToolkit.byteToString(charArray[0], c3+1, c2-c3, 2 );
				if ((procType.equals("Menu"))||(procType.equals("Job"))||(procType.equals("Input"))||(procType.equals("Output"))||
				    (procType.equals("Update"))||(procType.equals("Query"))||(procType.equals("Inquiry"))||(procType.equals("Status"))||
					(procType.equals("Subroutine"))||(procType.equals("Action"))||(procType.equals("File"))||(procType.equals("Table_Src"))) {
					ilfEditor = true;
					for (int c=0; c<bound.width; c++) { charAttributes[bound.height-2][c] &= (~0x100L); }

				}
			  }
		}

		printOnScreen = false;
		
		if(Globals.getOptionValueBoolean("guiInterface")&&(bound.width>8))
		{	
			if((charArray[0][1] == 32)&&
					(charArray[0][2] == 80)&&
					(charArray[0][3] == 97)&&
					(charArray[0][4] == 103)&&
					(charArray[0][5] == 101)&&
					(charArray[0][6] == 32))
			{
				printOnScreen = true;
				if(isPrintSelected() && !(posPanel.getPrintFlag()))
				{
					posPanel.setPrintFlag(true);
				}
				else if(!isPrintSelected() && (posPanel.getPrintFlag()))
				{
					posPanel.setPrintFlag(false);
				}				
			}			
		}
		if(posPanel != null)
		{
			if(printOnScreen)
			{
				posPanel.setVisible(true);
			}
			else
			{
				posPanel.setVisible(false);
			}
		}		
		
		// Remove old buttons
		for(int i = scans.size(); i > 0; i--)
		{
			try
			{
				AppxButton oldScan = (AppxButton) scans.elementAt(i-1);
				oldScan.setVisible(false);
				this.remove(oldScan);
				scans.removeElementAt(i-1);
			}
			catch(Exception e) { System.err.println("scan remove failed "+i) ; }
		}
		
		/* Determine if this is an Editor example display by looking for dots at positions 44 and 48.
		 * This logic will not work for all screens, so the process type keyword check above
		 * also detects the editor.
		 */
		if(charArray[0].length > 48)
		{
			if((charArray[0][44] == 46)&&(charArray[0][48] == 46))
			{
				ilfEditor = true;
			}
		}
		if (this.isIlfEditor()) {}

		// Refresh the scroller attributes
		updateScroller();

		// Store position and properties for headings (zero indicates none found)
		headingDepth = 0;

		// Should we change our appearance in GUI mode?
		boolean uline = false;
		if(Globals.getOptionValueBoolean("guiInterface"))
		{
			//Parse for fields and control widgets
			for(int l = 0; l < bound.height; l++)
			{
				for (int c = 0, off=0; c < bound.width; c += off-1, c++) {
					long currAttr	= 0;
					off				= 0;

					//Find segment length
					currAttr		= charAttributes[l][c]|0xcL|0x100L;
					while ((c+off<bound.width)&&(((charAttributes[l][c+off]|0xcL)|0x100L)==currAttr)) { off++; };

					// Replace control characters with spaces
					for (int i=c; i<c+off; i++) { if (((charArray[l][i]<32)&&(charArray[l][i]>=0))) { charArray[l][i] = 32; }}
					
					// Find separators and headings
					if ( (!printOnScreen) && (!ilfEditor) && (!isPrinterAspect()) )
					{
						for (int j = c; j < c+off-1; j++) {
							if ( (((charArray[l][j]==61)&&(charArray[l][j+1]==61))||((charAttributes[l][j]&0x100L)==0x100L)) &&
								 (((charAttributes[l][j]&3L)==0x00)||
								  (isImageEditor()) ))
							{
								int l2	= l-1;
								// Detect logic underline separator (leave in place)
								if ( (charAttributes[l][j]&0x100L)==0x100L) { uline = true; l2++; }
								int offS;
								// Find tail of line
								for (offS=j; ((j<c+off-1)&&( (charArray[l][j+1]==61)||((charAttributes[l][j+1]&0x100L)==0x100L) )); j++) {};
								boolean scrollerFound = true;
								// Is there a scroller below it?
								if ( (!uline) && ((l==bound.height-1)||((charAttributes[l+1][offS]&0x10000L)==0)) ) { 
									// No, collect it as a separator
									if ( (Globals.getOptionValueBoolean("guiInterface"))&&(((charAttributes[l][c]&3L)!=3L)||
										 (isImageEditor() )) )
									{seps.addElement(new Rectangle(offS, l, j-offS+1, 1)); }
									scrollerFound = false;
								}
								// Blank out the separator unless it is a logic underline
								if (Globals.getOptionValueBoolean("guiInterface")&&(!uline)) {for (int i=j-offS; i>=0; i--) { charArray[l][offS+i] = 32; }}
								// Look for non-space character
								if ((l>0)&&((offS==0)||(charArray[l2][offS-1]==32))) {
									String heading = AppxToolkit.byteToString(charArray[l2], c, offS-c, 2);
									// Set heading property bits
									if (!((offS<=0)||(heading.trim().length()<=0))) {
										try { charAttributes[l2][offS-1] |= 0x10000000L; }
										catch (Exception e) { System.err.println("Exception="+e); }
									}
									if ((scrollerFound)&&(headingDepth<1)) { headingDepth=1; }
									if ((l>1)&&(charArray[l2-1][offS]!=32)&&((offS==0)||(charArray[l2-1][offS-1]==32))) {
										if (offS>0) { charAttributes[l2-1][offS-1] |= 0x10000000L; }
										if ((scrollerFound)&&(headingDepth<2)) { headingDepth=2; }
									}
								}
							}
						}
					}
				}
			}

			//Look for multi-line headings that have been misinterpreted as scroll arrows
			if ((headingDepth==1)&&(scroller!=null)) {
				if ((uline)&&(scroller.y>2)&&
					(AppxToolkit.byteToString(charArray[scroller.y-2], scroller.x, scroller.width, 2).trim().length()>0)) {
					headingDepth=2;
				} else if ((!uline)&&(scroller.y>3)&&
						   (AppxToolkit.byteToString(charArray[scroller.y-3], scroller.x, scroller.width, 2).trim().length()>0)) {
					headingDepth=2;
				}
			}

			//Fix the scroll arrows if detected
			if ((!uline)&&(scroller!=null)&&(headingDepth>0)) {
				for (int i=scroller.width-1; i>=0; i--) {
					charArray[scroller.y-1][scroller.x+i] = charArray[scroller.y-2][scroller.x+i];
					charAttributes[scroller.y-1][scroller.x+i] = charAttributes[scroller.y-2][scroller.x+i];
					if (headingDepth>1) {
						charArray[scroller.y-2][scroller.x+i] = charArray[scroller.y-3][scroller.x+i];
						charAttributes[scroller.y-2][scroller.x+i] = charAttributes[scroller.y-3][scroller.x+i];
						charArray[scroller.y-3][scroller.x+i] = 32;
						charAttributes[scroller.y-3][scroller.x+i] = 0x00;
					} else {
						charArray[scroller.y-2][scroller.x+i] = 32;
						charAttributes[scroller.y-2][scroller.x+i] = 0x00;
					}
				}
			}

			if(hasTitle())
			{
				if(charAttributes[0][bound.width-1] == 0x00)
				{
					for (int c = bound.width-1; ((c>=0)&&(charAttributes[0][c]==0x00)); c--) {
						charAttributes[0][c] = charAttributes[0][0];
					}
				}
			}

			//Light weight frame look and feel updates
			if(Globals.getOptionValueBoolean("guiInterface")&&hasTitle())
			{
				if (AppxToolkit.isWebLook()) {
					titlebar.setBackground(parent.frameBgColor);
					titlebar.setForeground(parent.frameFgColor);
					titlebar.setButtonBorder(BorderFactory.createLineBorder(Color.gray, 2));
					titlebar.setButtonBackground(parent.windowColor);
					setBorder(BorderFactory.createLineBorder(parent.frameBgColor, 4));
				} else if (isFocusBox()) {
					titlebar.setBackground(parent.getColor("activeCaption"));
					titlebar.setForeground(parent.getColor("activeCaptionText"));
				} else { // Inactive
					titlebar.setBackground(parent.getColor("inactiveCaption"));
					titlebar.setForeground(parent.getColor("inactiveCaptionText"));
				}
				
				// Make the titlebar active (not grayed out)
				if (isFocusBox())	{ titlebar.setEnabled(true);  } 
				else				{ titlebar.setEnabled(false); }
				//Use the first line of the frame as title
				titlebar.setText(AppxToolkit.byteToString(charArray[0], 2).trim());
				titlebar.setFont(parent.decodeFont("Helvetica-bold-" + (CharView.normalFont.getSize()-2)));
				// Update the widget buttons
				if (frameWidget!=null) { frameWidget.updateComponent(parent, this); }
				setTitleVisible(true);
			} 
			else
			{
				// Update the widget buttons
				if (frameWidget!=null) { frameWidget.updateComponent(parent, this); }
				setTitleVisible(false);
			}

		} else {
			// Text mode look and feel
			setTitleVisible(false);
			setBorder(null);
		}
		frameWidget = null;
	}
    
	/**
	 * Update the scroller and scroller navbar if active
	 */
	private void updateScroller() {

		// Clean up any previous scroller and nav bar
		if ((scrollerSave!=null)&&((scroller==null)||((scroller!=null)&&(!scrollerSave.equals(scroller))))) {
			for (int r=0; r<scrollerSave.height; r++) {
				for (int c=0; c<scrollerSave.width; c++) {
					try { charAttributes[scrollerSave.y+r][scrollerSave.x+c] &= ~0x70000L; }
					catch (Exception e) { }
				}
			}
		}
		scrollerSave = scroller;

		if(scroller!=null) {

			if(Globals.getOptionValueBoolean("showScrollbar")) {
				// Show the scroller nav bar on the top frame
				if(Globals.getOptionValueBoolean("useScrollNavBar"))
				{		
					if (isTopBox) {
						scrollN.setActive(true);
						scrollN.setCellBounds(scroller.x + (scroller.width - 2), scroller.y, 2, scroller.height);

						// Set the scroll bar active region
						int expand = scrollN.getPreferredSize().width;
						scrollBReg = new Rectangle(scrollN.getLocation().x - expand, 
								scrollN.getLocation().y - expand, 
								scrollN.getPreferredSize().width + (expand * 2), 
								scrollN.getPreferredSize().height + (expand * 2)
								);
						scrollN.setSpaceSaverMode(true);
						scrollN.doLayout();
						if (scrollN.isSpaceSaverMode()) { scrollNT.start(); } else { scrollN.setVisible(true); }
					} else { scrollN.setActive(false); scrollN.setVisible(false); scrollBReg = null; }
				} else {
					// Use scroller bar instead of scroller nav bar
					if (isTopBox) {
						scrollB.setActive(true);
						scrollB.setCellBounds(scroller.x + (scroller.width - 2), scroller.y, 2, scroller.height);
						
						// Set the scroll bar active region
						int expand = scrollB.getPreferredSize().width;
						scrollBReg = new Rectangle(scrollB.getLocation().x - expand, 
								scrollB.getLocation().y - expand, 
								scrollB.getPreferredSize().width + (expand * 2), 
								scrollB.getPreferredSize().height + (expand * 2)
								);
						scrollB.setSpaceSaverMode(true);
						scrollB.doLayout();
						if (scrollB.isSpaceSaverMode()) { scrollBT.start(); } else { scrollB.setVisible(true); }
					} else { scrollB.setActive(false); scrollB.setVisible(false); scrollBReg = null; }
				}
			}

			// Mark the area enclosing the scroller
			for (int r=0; r<scroller.height; r++) {
				for (int c=0; c<scroller.width; c++) {
					try { charAttributes[scroller.y+r][scroller.x+c] |= 0x10000L; }
					catch (Exception e) { }
				}
			}

		} else {
			if(Globals.getOptionValueBoolean("useScrollNavBar")) { scrollN.setActive(false); scrollN.setVisible(false); scrollBReg = null; }
			else { scrollB.setActive(false); scrollB.setVisible(false); scrollBReg = null; }
		}
	}
	
	/**
	 * Translate a row,col pair into pixel coordinates.
	 * 
	 * @param row row index
	 * @param col column index
	 * @param bottom_right if true then be inclusive and return bottom right
	 * @return window coordinates for row,col
	 */
	public Point xlate_rc(int row, int col, boolean bottom_right){
		Point p = new Point();

		if (bottom_right) {
			p.x = col*CharView.charWidth + getInsets().left;
			p.y = row*CharView.charHeight + getInsets().top + 2;
			p.x += CharView.charWidth + 3;
			p.y += CharView.charHeight;
		} else {
			p.x = col*CharView.charWidth + getInsets().left - 3;
			p.y = row*CharView.charHeight + getInsets().top + 2 - 1;
		}		
		return p;
	}

	public void setFormSize(String formSizeString) {
		StringTokenizer st = new StringTokenizer(formSizeString, "x");
		if (st.hasMoreTokens()) { printRows = Float.parseFloat(st.nextToken());	}
		if (st.hasMoreTokens()) { printCols = Float.parseFloat(st.nextToken()); }
	}
	
	public void setProcessType(int i){
		processType = i;
	}
	
	public int getFrameClass() { return frameClass; }
	public int getProcessType() { return processType; } 
	public void setFrameClass(int i) { frameClass = i; }
	public boolean isPrinterAspect() {
		
		if (isForceNoAspect()) { return false; }
		// Apply any settings carried by the frame widget
		if (frameWidget!=null) {
			if (frameWidget.wSetProcessType!=null) { setProcessType(frameWidget.wSetProcessType);   }
			if (frameWidget.wSetFrameClass!=null ) { setFrameClass(frameWidget.wSetFrameClass);     }
			if (frameWidget.wSetFormSize!=null   ) { setFormSize(frameWidget.wSetFormSize);         }
		}
		if ((imageEditor)&&((processType==3)||((processType==9)&&(frameClass!=14)))) { return true; }
		return false;
	}
	
	public float getFormPrintRows(){
		return printRows;
	}
	
	public float getFormPrintCols(){
		return printCols;
	}
	
	public float getPrintRows(){
		return (printRows==0f)?Globals.getOptionValueFloat("printRowsPerInch"):printRows;
	}
	
	public float getPrintCols(){
		return (printCols==0f)?Globals.getOptionValueFloat("printColsPerInch"):printCols;		
	}
	
	public float getPrinterAspectRatio(){
		return getPrintCols()/getPrintRows();
	}

	/**
	 * Override paintImmediately() method to prevent unwanted paint events from
	 * occurring until painting is complete
	 * 
	 * @see javax.swing.JComponent#paintImmediately(int, int, int, int)
	 */
	public void paintImmediately(int x, int y, int w, int h) {
		if ((!screenLocked)&&(screenPainted)) {	super.paintImmediately(x, y, w, h); }
	}
	public boolean isScreenLocked() { if((!screenLocked)&&(screenPainted)) { return false; } return true; }
	public void setMargin(Insets insets) { AppxControlUtils.setMargin(this, insets); }
	public Rectangle getOffset() { return offset; }
	public void setOffset(Rectangle rectangle) { offset = rectangle; }
	public void setOffsetLocation(int x, int y) { offset.x=x; offset.y=y; }
	public boolean isMovable() { return movable; }
	public void setMovable(boolean b) { movable = b; }
	public void addScanButton(boolean add) { return; }  // dummy for AppxControl
	public boolean containsCell(int x, int y) { return false;  } // dummy for AppxControl
	public String     getAppxText() {                    
		// Returns the title bar text
		if (titlebar!=null) { return titlebar.getText(); }
		return null;
	} 
	public boolean    isTouched() { return false;     } // dummy for AppxControl
	public void       setAppxText(String text) { }      // dummy for AppxControl
	public void       setTouched(boolean value) { }     // dummy for AppxControl
	public int        getImageScale() {
		if (titlebar!=null) { return titlebar.getImageScale(); } return 0;
	}
	public int        getScaleBaseHeight() {
		if (titlebar!=null) { return titlebar.getScaleBaseHeight(); } return 0;
	}
	public int        getScaleType() {
		if (titlebar!=null) { return titlebar.getScaleType(); } return 0;
	}
	public void       setScaleType(int type) {
		if (titlebar!=null) { titlebar.setScaleType(type); }
	}
	public void       setImageScale(int scale) {
		if (titlebar!=null) { titlebar.setImageScale(scale); }
	}
	
	public boolean    isAntiAlias() { return antiAlias.isAntiAlias(); }
	public void       setAntiAlias(boolean b) { antiAlias.setAntiAlias(b); } 

	public void setLocation(int x, int y) {
		System.err.println("setLocation() x="+x+", y="+y);
		Thread.dumpStack();
		super.setLocation(x,y);
	}

	public void setLocation(Point p) {
		System.err.println("setLocation() p="+p);
		Thread.dumpStack();
		super.setLocation(p);
	}

	// STUBBED
	public Graphics getDbGraphics() { return getGraphics(); }
	public void     releaseDbGraphics(Graphics g) { }
	public void     setActionCommand2(String actionCommand2)  { }
	public AppxFocus getCatchFocus() { return catchFocus; }

}
