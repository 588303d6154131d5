package view;

import comm.msg.MFld;

import doc.AppxToolkit;
import doc.Document;
import doc.Globals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is a password field which fits an AppxControl.
 */
public class AppxPassword extends JPasswordField implements ActionListener,ComboBoxEditor, AppxControl,AppxControlCache,AppxControlItem, FocusListener, KeyListener, DocumentListener
{
	private static final long serialVersionUID = -1570683780498768685L;

	/** this is the rectangle information for the text field. */
	Rectangle bounds;
	Display parent;

	/**
	 * Have we been touched by the user or the AppxText. This is to mimimize change events.
	 */
	private boolean touched = false;

	private int maxLen;             // for fixed length documents
	
	/** this is the offset from the upper left corner. Default to 0. */
	private Rectangle offset = new Rectangle(0, 0, 0, 0);
	
	/** this is the datamodel for the control */
	private MFld dataModel = null;
	
	private int focusOffset;
	
	public void setFocusOffset(int offset)
	{
		this.focusOffset = offset;
	}
	
	// Document.OPT_NULL means no command is assigned
	private int gotFocusCommand = Document.OPT_NULL;
	private int lostFocusCommand = Document.OPT_NULL;
	private int valueAdjustedCommand = Document.OPT_NULL;
	private Timer valueTimer = new Timer(Globals.getOptionValueInteger("valueChangedTimer"),this);
	
	public void replaceSelection(String content)
	{
		// Text that fails validation for the field's encoding is dropped whole; nothing is
		// inserted.
		if (Globals.validateEncodedString(content,getEncodingType()))
			super.replaceSelection(content);
	}
	
	private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();
	
	/** This returns the F.L.D. field for the input control. */
	public MFld getFld() { return dataModel; }
	
	/** This sets the F.L.D. field for the input control. */
	public void setFld( MFld fld ) { dataModel = fld; }

	/** This returns the encoding type for the field. */
	public int getEncodingType() { 
		// A field without a data model reports encoding type 0.
		if( dataModel == null ) return 0;
		return dataModel.getEncodingType();
	}
	
	
	
	
	/** This method is automatically called when the document has a changed update. */
	public void changedUpdate(DocumentEvent evt) { setTouched(true); }
	
	/**
	 * This method should be in the control interface.
	 * @param x
	 * @param y
	 * @return boolean - true if the cell is contained by the field area.
	 */
	public boolean containsCell(int x, int y)
	{
		if (bounds.contains(new Point(x, y)))
			return true;
		else
			return false;
	}

	/** This method is automatically called when the text field has focus. */
	public void focusGained(FocusEvent evt)
	{
		// Stopping the timer first keeps a value-adjusted event left over from earlier edits from
		// firing after focus returns.
		valueTimer.stop();
		
		// With a got-focus command set and the document locked, the rest of the handler is
		// skipped: no border, cursor, caret or command.
		if (gotFocusCommand != Document.OPT_NULL && Document.isLocked())
			return;
		
		AppxControlUtils.focusGained(parent);
		
		parent.getView().currentComponent = this;
		
		if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
		{
			setBorder(BorderFactory.createLineBorder(Color.black));
			this.repaint();
		}
		
	    // The shared cursor moves to the field's first cell only when the screen is unlocked and
	    // the cursor lies outside the field. The cells at x + width and y + height already count
	    // as outside, and a cursor anywhere inside is left alone.
	    if (!parent.isScreenLocked()
	            && (parent.getCursorPos().x < this.getCellBounds().x
	                    || parent.getCursorPos().x >= this.getCellBounds().x
	                            + this.getCellBounds().width
	                    || parent.getCursorPos().y < this.getCellBounds().y
	                    || parent.getCursorPos().y >= this.getCellBounds().y
	                            + this.getCellBounds().height))
	                parent.getView().putCursor(this.getCellBounds().x, this.getCellBounds().y);
		
		int len = getText().length();

		// A pending focus offset takes priority over autoSelect and is used once, then cleared.
		// When it lies past the text, the text is padded with spaces so setCaretPosition stays
		// inside the document: "ab" with offset 5 becomes "ab" plus three spaces, caret at 5.
		if (focusOffset > 0)
		{
			if (focusOffset > len)
			{
				String tmpStr = getAppxText();
				while (len < focusOffset) {
					len++;
					tmpStr = tmpStr + " ";
				}

				setAppxText(tmpStr);
			}

			this.setCaretPosition(focusOffset);

			focusOffset = 0;
		}
		else
		{
			/** If "autoSelect" is true then select all the text when the control gets focus, if "autoSelect"
			is false don't select any of the text.*/
			if (Globals.getOptionValueBoolean("autoSelect") && CharView.view.lastOption != Document.OPT_VALUE_CHANGED)
			{
				this.setCaretPosition(len);
				this.moveCaretPosition(0);
			}
			else if (CharView.view.lastOption == Document.OPT_VALUE_CHANGED && CharView.view.lastOffset >= 0 && getText().length() > CharView.view.lastOffset)
				this.setCaretPosition(CharView.view.lastOffset);
			else
			{
				// Otherwise the caret sits at the end with nothing selected.
				setSelectionStart(len);
				setSelectionEnd(len);
			}
		}

		// readyForInput is cleared at once so another focus change cannot queue a second command.
		// invokeLater buffers the event after this focus handling ends, and the command number
		// travels as the action command string.
		if (gotFocusCommand != Document.OPT_NULL && CharView.view.readyForInput)
		{
			CharView.view.readyForInput = false;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					ActionEvent e = new ActionEvent(AppxPassword.this,ActionEvent.ACTION_PERFORMED, gotFocusCommand+"",0);
					parent.getView().bufferAppxEvent(e);	
				}
			});
		}
	}

	/** This method is automatically called when a text field loses focus. */
	public void focusLost(FocusEvent evt)
	{
		parent.getView().currentComponent = null;
		
		
		if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
		{
			setBorder(BorderFactory.createLineBorder(Color.lightGray));
			this.repaint();
		}
		
		// Collapses any selection at the start so nothing stays highlighted while unfocused.
		setSelectionStart(0);
		setSelectionEnd(0);
		
		
		// Lost-focus commands are queued only while input is expected and the window is active, so
		// switching to another window sends nothing. With no lost-focus command, a touched field
		// sends its value-adjusted command in that place.
		if (lostFocusCommand != Document.OPT_NULL && CharView.view.readyForInput && parent.getView().isWindowActive())
		{
			// OPT_DLU_ON_TABOUT is sent only for a touched field, and the value-adjusted command
			// is passed along only when touched.
			if (lostFocusCommand != Document.OPT_DLU_ON_TABOUT || isTouched())
				parent.getView().setLostFocusCommand(lostFocusCommand,
						valueAdjustedCommand != Document.OPT_NULL && isTouched() ? valueAdjustedCommand : Document.OPT_NULL, this);
		}
		else if (lostFocusCommand == Document.OPT_NULL
				&& valueAdjustedCommand != Document.OPT_NULL && CharView.view.readyForInput && parent.getView().isWindowActive() && isTouched())
			parent.getView().setLostFocusCommand(valueAdjustedCommand, Document.OPT_NULL, this);
	}

	/** This method is used to get the text from the text field. */
	public String getAppxText() { return new String( getPassword() ); }

	/** This retrieves the bounds of the text field. */
	public Rectangle getCellBounds() { return bounds; }

	/** Returns an instance of a JComponent that is used to edit the value.*/
	public Component getEditorComponent() { return this; }

	/** returns the current field as an object type. */
	public Object getItem() { return getPassword(); }

	public java.awt.Point getLocation() {
        // In the web look or inside a scroller the box shifts 2 px left and 3 px down: column 10
        // with 8-pixel characters gives x 78 rather than 80.
        if (AppxToolkit.isWebLook() || parent.scrollerContains(this.bounds.x, this.bounds.y)) {
            return new Point(bounds.x * CharView.charWidth - 2 + offset.x, bounds.y * CharView.charHeight + 3 + offset.y);
        } else {
            return new Point(bounds.x * CharView.charWidth + offset.x, bounds.y * CharView.charHeight + offset.y);
        }
	}
	
	/** This allows for defining an offset rectangle. */ 
	public Rectangle getOffset() { return offset; }

	public java.awt.Dimension getPreferredSize()
	{
        // In the web look or scroller case width gains 3 px and height loses 3 px: a 10 by 1 field
        // with 8 by 16 cells is 83 by 13, otherwise 85 by 16.
        if (AppxToolkit.isWebLook() || parent.scrollerContains(this.bounds.x, this.bounds.y)) {
            return new Dimension(bounds.width * CharView.charWidth + 4 + offset.width - 1, bounds.height
                    * CharView.charHeight - 2 + offset.height - 1);
        } else {
            return new Dimension(bounds.width * CharView.charWidth + 5 + offset.width, bounds.height
                    * CharView.charHeight + 0 + offset.height);
        }
	}
	
	public int getTabable() { return appxControlItemObj.getTabable(parent); }
	
	public void setFontSize(int size) { 
	}

	/** Allows for setting up the object after the screen objects have been loaded. It needs i,j point 
	 * information, h/v size of the cell and a pointer to the parent display.
	 */
	public void initControl( Display disp, int i, int j, int h, int v, boolean forceCaps ) {
		// Each call installs a fresh fixed-length document of h characters and listens to it.
		// Commands are reset and the timer stopped so a reused field starts with none.
		setDocument( new FixedLengthPlainDocument( h, forceCaps, this, disp ) );     // input restrictions
		getDocument().addDocumentListener(this);   // remember input
		offset = new Rectangle(0, 0, 0, 0);
		maxLen = h;
		parent = disp;
		setCellBounds(i, j, h, v);
		setOpaque(true);
		this.setFont(parent.getStdFont());
		gotFocusCommand = Document.OPT_NULL;
		lostFocusCommand = Document.OPT_NULL;
		valueAdjustedCommand = Document.OPT_NULL;
		valueTimer.stop();
		
		if (AppxToolkit.isWebLook()) {
            setBorder(BorderFactory.createLineBorder(Color.darkGray));
        }
		
		// The Aqua border is set last and replaces the web-look border.
		if (UIManager.getBorder("InsetBorder.aquaVariant") != null)
		{
			setBorder(new AppxAquaTextFieldBorder());
		}
	}

	
	// This method is automatically called when the document has an insert update, i.e. someone is entering
	// data.
	public void insertUpdate(DocumentEvent evt) { setTouched(true); }
	
	public boolean isFocusable()
	{
		// A disabled field is never focusable.
		return appxControlItemObj.isFocusable( isEnabled() ? super.isFocusable() : false );
	}
	
	public boolean isManagingFocus() { return false; }
	
	public boolean isTouched() { return touched; }
	
	/** This processes not only the standard callbacks but also the right and left arrow key callbacks. We want
	 * to return to the caller if and only if we are in manual interface mode and they are on the first or last 
	 * character of the data. */
	public void keyPressed( KeyEvent evt )
	{
		// If we are in the fancy gui don't send right/left arrow key messages
		if (!Globals.getOptionValueBoolean("guiInterface") && (evt.getKeyCode() == KeyEvent.VK_RIGHT))
		{
			// In character mode, right arrow at position maxLen hands the cursor to the cell just
			// after the field, with the true flag, and the key is consumed.
			if (getCaretPosition() == maxLen)
			{
				// make backup cursor correct, send message to caller, consume message
				parent.getView().putCursor(getCellBounds().x + getCaretPosition(), getCellBounds().y, true );
				evt.consume();
			}
		}
		else if (!Globals.getOptionValueBoolean("guiInterface") && (evt.getKeyCode() == KeyEvent.VK_LEFT))
		{
		    // Left arrow at position 0 hands the cursor to the cell just before the field.
		    if (getCaretPosition() == 0)
		    {
				parent.getView().putCursor(getCellBounds().x + getCaretPosition() - 1, getCellBounds().y, true);
				evt.consume();
		    }
		}
		else if( evt.getKeyCode() == KeyEvent.VK_ENTER )
		{
			JButton jb = parent.getView().getDefaultButton();
			
			/** If the default button is not null then fire on the default button, otherwise
			 * buffer command 304 for the view.*/
			if (jb != null)
				jb.doClick();
			else
				parent.getView().bufferAppxEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED, Integer.toString(Document.OPT_ENTER)));

			// Consumed either way so Enter is not handled again by the field.
			evt.consume();
		}
		else
		{
		    // Keeps the shared cursor on the caret's cell in character mode.
		    if (!Globals.getOptionValueBoolean("guiInterface"))
		        parent.getView().putCursor(getCellBounds().x + getCaretPosition(), getCellBounds().y);

		    // When the shared handler returns true for a right arrow at the end of the text, the
		    // selection collapses there and the key is consumed.
		    if (AppxControlUtils.keyPressed(evt, parent) && evt.getKeyCode() == KeyEvent.VK_RIGHT) {
                if (this.getCaretPosition() == getPassword().length) {
                    this.setSelectionStart(getPassword().length);
                    this.setSelectionEnd(getPassword().length);
                    evt.consume();
                }
            }
		}

	}

	/** This calls the parent key release method. */
	public void keyReleased( KeyEvent evt ) { AppxControlUtils.keyReleased( evt, parent); }
	
	/** This calls the parent key type method. */
	public void keyTyped( KeyEvent evt ) { AppxControlUtils.keyTyped( evt, parent); }
	
	
	
	// This method is automatically called when the document has a remove update, i.e. someone is erasing
	// data.
	public void removeUpdate(DocumentEvent evt) { setTouched(true); }

	/** This method is used to set the text in the text field. */
	public void setAppxText(String str) {
	    setText(str);
	      
	    /**Always show the beginning of the text string in case the string is longer than the control.*/
	    this.setCaretPosition(0);
	}

	/** This method is used to set up the bounds for the text field. */
	public void setCellBounds(int i, int j, int h, int v) { bounds = new Rectangle( i, j, h, v ); }

	/** This sets the item in the field. */
	public void setItem(Object anObject) {
		if ( anObject != null ) setText(anObject.toString());
		else setText("");
	}
	
	/** This forces the maximum length of the data model. */
	public void setMaxLen( int newLength ) 
	{ 
		// Throws ClassCastException unless the document is the FixedLengthPlainDocument installed
		// by initControl.
		maxLen = newLength;
	    ( (FixedLengthPlainDocument) getDocument() ).setMaxLength( newLength );
	}
	
	/** Allows for an offset box to modify the position of the text. */
	public void setOffset(int x, int y, int h, int v) {
		offset.x = x;
		offset.y = y;
		offset.width = h;
		offset.height = v;
	}

	/** Allows for an offset box to modify the position of the text. */ 
	public void setOffset(Rectangle rect) {
		// Values are copied into this field's own offset, and null resets it to zero.
		if (rect == null) {
			setOffset(0, 0, 0, 0);
		} else {
			setOffset(rect.x, rect.y, rect.width, rect.height);
		}
	}

	public void setTabable(int tab) { appxControlItemObj.setTabable(tab); }
	
	public void setTabable(boolean tab) { appxControlItemObj.setTabable(tab); }
	
	/** This method is used to set the touched information. While touched and a value adjusted command
	 * is set, the value changed timer is restarted; otherwise it is stopped.
	 */
	public void setTouched(boolean newTouched)
	{
		// AppxControlUtils is told only when the flag actually flips. Each touch with a
		// value-adjusted command restarts the one-shot timer, so the event fires once edits pause:
		// with a 500 ms delay, edits at 0 and 300 ms give a single event at 800 ms. The delay
		// option is read again on every touch.
		if( touched != newTouched ) AppxControlUtils.setTouched( newTouched );
		touched = newTouched;
		
		if (touched && valueAdjustedCommand != Document.OPT_NULL)
		{
			valueTimer.setDelay(Globals.getOptionValueInteger("valueChangedTimer"));
			valueTimer.setInitialDelay(Globals.getOptionValueInteger("valueChangedTimer"));
			valueTimer.setRepeats(false);
			valueTimer.restart();
		}
		else
			valueTimer.stop();	
	}
	
	public void setUpperCaseOnly(boolean newUCS)
	{
		((FixedLengthPlainDocument) getDocument()).setUpperCaseOnly(newUCS);
	}
	
	/** This allows for lazy updates of control parameters and is in the AppxControl interface. */
	public void updateOptions( AppxControlCache options )
	{
		// The cache must itself be an AppxPassword, or the cast throws. Text is copied before the
		// touched flag because setText fires document events that mark this field touched; the
		// final setTouched then restores the copied state. setEnabled runs after setBackground, so
		// on the Aqua look a disabled copy ends with the panel background, not the copied one.
		AppxPassword op = (AppxPassword)options;
		
		setToolTipText(op.getToolTipText());           // tool tips
		setBackground(op.getBackground());              // background color
		setForeground(op.getForeground());              // foreground color
		setFont(op.getFont());                          // font
		setText(new String(op.getPassword() ));                 // content
		setBorder(op.getBorder());                      // border
		setEnabled(op.isEnabled());                     // disabled
		setOpaque(op.isOpaque());                       // opaque
		setHorizontalAlignment(op.getHorizontalAlignment());  // left, right, center
		setMargin(op.getMargin());                      // box margins
		setOffset(op.getOffset());                      // box offsets
		setTouched(op.isTouched());                     // touched information
		setMovable(op.isMovable());                     //movable
	}
	
	
	/** This basic function is to enable common focus for the various input screen objects.*/
	public AppxPassword ()
	{
		// initialize listeners and let the parent set the screen and bounds
		addFocusListener( this );
	    addKeyListener( this );
	    addMouseListener( new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				CharView.view.mousePressed(e);
			}
		} );
	    addMouseMotionListener(CharView.view);
	}
	
	  public void paintImmediately(int x , int y,int w, int h ) {
		    // Painting is skipped while the screen is locked.
		    if ( !parent.isScreenLocked() )
		      super.paintImmediately(x,y,w,h);
		  }
	  

	  private boolean movable = false;
		
	/* (non-Javadoc)
	 * @see view.AppxControl#isMovable()
	 */
	
	public boolean isMovable() {	    
		return movable; 
		 }

	/* (non-Javadoc)
	 * @see view.AppxControl#setMovable(boolean)
	 */
	
	public void setMovable(boolean b) { 	    
		movable = b; 
		}

	/* (non-Javadoc)
	 * @see view.AppxControl#setOffsetLocation(int, int)
	 */
	
	public void setOffsetLocation(int x, int y) {
		
		offset.x = x;
		offset.y = y;
	}
	

	
	  public void addScanButton( boolean scan )
	  {
	    
	  }
	  
	  public void setEnabled(boolean b) 
	  {
	    super.setEnabled(b);
	    
	    // On the Aqua look a disabled field takes the panel background.
	    if (!b && UIManager.getBorder("InsetBorder.aquaVariant") != null)
	    {
	      // set the background to the panel background color for the Mac UI
	      setBackground(UIManager.getColor("Panel.background"));
	    }
	  }

	  
	  /** This sets the unit this text field will go to when it gets focus. */
	  public void setGotFocusCommand(int s) {
	    
	    this.gotFocusCommand = s;
	  }
	  
	  /** This sets the unit this text field will go to when it gets focus from a text string. */
	  public void setGotFocusCommand(String s) 
	  { 
	    // A non-numeric string throws NumberFormatException; the same holds for the other string
	    // setters.
	    this.gotFocusCommand = Integer.parseInt(s);
	  }
	  
	  
	  /** This returns the unit this text field will go to when it gets focus. */
	  public int getGotFocusCommand() {
	    
	    return gotFocusCommand;
	  }
	  
	  
	  /** This sets the unit this text field will go to when it loses focus. */
	  public void setLostFocusCommand(int s)
	  {
	    
	    this.lostFocusCommand = s;
	  }
	  
	  
	  /** This sets the unit this text field will go to when it loses focus from a string. */
	  public void setLostFocusCommand(String s) { 
	    
	    this.lostFocusCommand = Integer.parseInt(s); }
	  
	  
	  /** This returns the unit this text field will go to when it loses focus. */
	  public int getLostFocusCommand() 
	  {
	    return lostFocusCommand;
	  }
	  
	  /** This sets the unit this text field will go to when the value has been mucked with. */
	  public void setValueAdjustedCommand(int s) {
	    
	    this.valueAdjustedCommand = s;
	  }
	  
	  
	  /** This sets the unit this text field will go to when the value changes from a string. */
	  public void setValueAdjustedCommand(String s) { 

	    
	    this.valueAdjustedCommand = Integer.parseInt(s); }
	  
	  
	  /** This returns the unit this text field will go to when the value has been mucked with. */
	  public int getValueAdjustedCommand() {

	    return valueAdjustedCommand;
	  }
	  
	  /* (non-Javadoc)
	   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	   */

	  public void actionPerformed(ActionEvent arg0)
	  {
	    // Fired by valueTimer. The caret is remembered so focusGained can put it back after the
	    // value-changed command runs.
	    if (valueAdjustedCommand != Document.OPT_NULL)
	    {
	      CharView.view.lastOffset = this.getCaretPosition();
	      CharView.view.readyForInput = false;
	      SwingUtilities.invokeLater(new Runnable()
	      {
	        public void run()
	        {
	          ActionEvent e = new ActionEvent(AppxPassword.this,ActionEvent.ACTION_PERFORMED, valueAdjustedCommand+"",0);
	          parent.getView().bufferAppxEvent(e);  
	       
	        }
	      });
	    }
	  }
	 
		private Color pushedBg;

		/* (non-Javadoc)
		 * @see view.AppxControl#pushBgColor(Color)
		 */
		
		public void pushBgColor(Color c) {

			// Only the first push saves and changes the color; a second push before a pop does
			// nothing. A pop restores and clears, and without a push it does nothing.
			if (pushedBg == null) {
				pushedBg = super.getBackground();
				super.setBackground( c );
			}

		}
		
		/* (non-Javadoc)
		 * @see view.AppxControl#popBgColor()
		 */
		
		public void popBgColor() {

			if (pushedBg != null) {
				super.setBackground( pushedBg );
			}
			pushedBg = null;

		}

	

}
