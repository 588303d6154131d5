/*
 * Provides a formatted text field laid out on a Display's character grid that can also act as a
 * combo-box editor and be refilled from a cached AppxField. Input goes through a fixed-length
 * document whose edits mark the field touched, setMask installs a MaskFormatter, and
 * replaceSelection filters text by the encoding type of the attached MFld. Cell bounds plus a
 * pixel offset give its location and size, scaled by CharView's character size. A field is set up
 * either by a constructor or by initControl, and updateOptions can then copy state from an
 * AppxField. setCellBounds must run before the methods that read bounds.
 */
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class AppxFormattedTextField extends JFormattedTextField
    implements ComboBoxEditor, AppxControl, AppxControlItem, AppxControlCache, 
		FocusListener, KeyListener, DocumentListener, AppxAntiAliasControl
    {
    /*------------------------------------------------------------
    private variables
    ------------------------------------------------------------*/
    
    private boolean touched = false;
    private boolean resizable = true;
    private boolean firstGotFocus = true;
    private boolean contentAreaFilled = true;
    private boolean upperCase = false;
    /**
     * The last mask string given to setMask, kept even when it fails to parse.
     */
    private String jmask = null;
    private AppxButton scanButton;
    private byte[] rawDate;
    /**
     * Character limit for input and for caret moves; setMaxLen keeps the document's limit in step
     * with it.
     */
    private int maxLen;
    /**
     * The setDisabledBackground and setDisabledForeground methods store the disabled colors here,
     * and record the enabled ones the first time they run.
     */
    private Color disabledFg;
    private Color disabledBg;
    private Color enabledFg;
    private Color enabledBg;
    /**
     * Cell rectangle (column, row, width, height); null until setCellBounds is called.
     */
    private Rectangle bounds;
    public boolean isUpperCase() {
		return upperCase;
	}

	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	/**
	 * Pixel adjustment applied to the cell location and size; the constructor replaces it with the
	 * shared AppxControlUtils.nullOffset, and initControl replaces it with a new zero rectangle.
	 */
	private Rectangle offset = new Rectangle(0, 0, 0, 0);
    
    private String dialogTitle = null;
    private MFld dataModel = null;
    private Display parent;
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();
    private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();
    private boolean movable = false;
    /**
     * Caret column requested through setFocusOffset for the next focus gain; 0 means no request.
     */
    private int focusOffset;
    
    /*------------------------------------------------------------
    public methods
    ------------------------------------------------------------*/
    
    public AppxFormattedTextField(
        Display disp, int x, int y,
        int width, int height, boolean ucs)
        {
    	this(disp, width, ucs);
        
        // The two-argument constructor leaves bounds unset, so they are set here.
        this.setCellBounds(x, y, width, height);
        }
        
    public AppxFormattedTextField(Display disp, int len, boolean ucs)
        {
        // The fixed-length document limits input to len characters; the field listens to it so
        // each edit marks it touched.
        setDocument(new FixedLengthPlainDocument(len, ucs, this, disp));
        getDocument().addDocumentListener(this);
        upperCase = ucs;
        maxLen = len;
        parent = disp;
        // touched already starts false, so this call changes nothing and does not notify
        // AppxControlUtils.
        setTouched(false);
        offset = AppxControlUtils.nullOffset;
        dataModel = null;
        setOpaque(true);
        setFont(parent.getStdFont());
        addFocusListener(this);
        addKeyListener(this);

        if (AppxToolkit.isWebLook())
            setBorder(BorderFactory.createLineBorder(Color.darkGray));
        
        if (UIManager.getBorder("InsetBorder.aquaVariant") != null)	// MAC
            setBorder(new AppxAquaTextFieldBorder());
        
        /*------------------------------------------------------------
        The text cursor handling must be triggered from the parent.
        This is because the text cursor is painted by the CharView object,
        and it does not receive a mouse event if it is covered by this control.
        ------------------------------------------------------------*/
        
        addMouseListener(new MouseAdapter()
            {
            public void mousePressed(MouseEvent e)
                {
                CharView.view_2.mousePressed(e);
            }});
        
        addMouseMotionListener(CharView.view_2);   
        }

    public void keyPressed(KeyEvent evt)
        {
        // Acts only when the shared handler returns true for the key.
        if (AppxControlUtils.keyPressed(evt, parent))
            {
            //prevent moving beyond the end of the field
            if (evt.getKeyCode() == KeyEvent.VK_RIGHT  &&
                getCaretPosition() == maxLen)
                {
                setSelectionStart(maxLen);
                setSelectionEnd(maxLen);
                evt.consume();
                }
            
            //convert a return to a keyCode 304 -> default button
            
            else if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                {
                // Clicks the view's default button if it has one; otherwise it queues an OPT_ENTER
                // action event on the view.
                JButton jb = parent.getView().getDefaultButton();
                if (jb != null)
                    jb.doClick();
                else
                    parent.getView().bufferAppxEvent(new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED, Integer.toString(Document.OPT_ENTER)));
                
                //eat the event so it doesn't cause a later event insertion
                evt.consume();
                }
            }
        }
        
    public Point getLocation()
        {
        // With charWidth 8, charHeight 16, cell (10, 2) and zero offset, this gives (78, 35) in
        // the web look or inside the scroller, and (80, 32) otherwise.
        if (AppxToolkit.isWebLook() ||
            parent.scrollerContains(bounds.x, bounds.y))
            return new Point(-2 + bounds.x * CharView.charWidth + offset.x,
                             3 + bounds.y * CharView.charHeight + offset.y);
        else
            return new Point(bounds.x * CharView.charWidth + offset.x,
                             bounds.y * CharView.charHeight + offset.y);
        }

    public Dimension getPreferredSize()
        {
        // A 10-by-1 field with 8-by-16 characters and zero offset is 83 by 13 in the web-look or
        // scroller case, and 85 by 16 otherwise.
        if (AppxToolkit.isWebLook() ||
            parent.scrollerContains(bounds.x, bounds.y))
            return new Dimension((bounds.width * CharView.charWidth) + 4 + offset.width - 1,
                                 (bounds.height * CharView.charHeight) - 2 + offset.height - 1);
        else
            return new Dimension((bounds.width * CharView.charWidth) + 5 + offset.width,
                                 (bounds.height * CharView.charHeight) + offset.height);
        }

    public void replaceSelection(String content)
        {
        // Text rejected for the type from getEncodingType is dropped; with no MFld attached the
        // type is 0.
        if (Globals.validateEncodedString(content, getEncodingType()))
            super.replaceSelection(content);
        }
    
    public void setMask(String msk)
        {
        jmask = msk;
        
        try
            {
            // An invalid pattern throws ParseException, which is printed, and the previous
            // formatter factory stays. In overwrite mode, typing replaces the character at the
            // caret instead of inserting.
            MaskFormatter mf = new MaskFormatter(jmask);
            mf.setOverwriteMode(true);
            mf.setCommitsOnValidEdit(true); //ensure our values stay in step    
            this.setFormatterFactory(new DefaultFormatterFactory(mf));
            }
        catch (ParseException e)
            {
            e.printStackTrace();
            }
        }

    public void keyReleased(KeyEvent evt)
        {
        AppxControlUtils.keyReleased(evt, parent);
        }
        
    public void keyTyped(KeyEvent evt)
        {
        AppxControlUtils.keyTyped(evt, parent);
        }
        
    public void focusGained(FocusEvent evt)
        {
        try
            {
            // Unlike AppxFormatField, the shared handler receives only the parent here.
            AppxControlUtils.focusGained(parent);
            
            if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
                {
                setBorder(BorderFactory.createLineBorder(Color.black));
                }
            
            // A pending click column takes priority over autoSelect. With text "AB", focusOffset 5
            // and maxLen 10, the text is padded to "AB   " and the caret goes to 5. With
            // focusOffset 12, which is beyond maxLen, nothing is padded and the caret goes to
            // min(12, 2) = 2.
            if (focusOffset > 0)
                {
                // the user clicked into the field: the caret goes where he clicked
                int len = getText().length();
                if (focusOffset > len && focusOffset <= maxLen)
                    {
                    StringBuilder tmpStr = new StringBuilder(getText());
                    while (tmpStr.length() < focusOffset)
                        tmpStr.append(' ');
                    // setAppxText moves the caret to 0 and clears touched; the caret is placed
                    // again just below.
                    setAppxText(tmpStr.toString());
                    }
                setCaretPosition(Math.min(focusOffset, getText().length()));
                // Cleared so that later focus gains, such as by tabbing, use the default
                // placement.
                focusOffset = 0;
                }
            else if (Globals.getOptionValueBoolean("autoSelect"))
                SwingUtilities.invokeLater(new Runnable()
                {
                public void run()
                {
                selectAll();
                }});
            else
                {
                // Without autoSelect, the caret goes to the end of the text with nothing selected.
                int len = getText().length();
                setSelectionStart(len);
                setSelectionEnd(len);
                }
            
            // Moves CharView's text cursor to the field's top-left cell unless the screen is
            // locked.
            if (!parent.isScreenLocked())
                parent.getView().putCursor(
                    getCellBounds().x,
                    getCellBounds().y);
            }
        catch (Exception ex)
            {
            System.err.println("AppxFormatField.focusGained() exception=" + ex);
            }
        }
        
    public void focusLost(FocusEvent evt)
        {
        try
            {
            // Restores the light-gray border only for enabled fields inside the scroller; no
            // commands are queued on focus loss in this class.
            if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
                {
                setBorder(BorderFactory.createLineBorder(Color.lightGray));
                repaint();
                }
            
            // Collapses the selection to position 0 so no highlight stays after focus leaves.
            setSelectionStart(0);
            setSelectionEnd(0);
            }
        catch (Exception ex)
            {
            System.err.println("AppxFormatField.focusLost() exception=" + ex);
            }
        }
    
    /**
     * Resets the field for reuse: new document, fresh offset, length limit, bounds, font and
     * colors. Unlike the constructors it adds no focus, key or mouse listeners.
     */
    public void initControl(
        Display disp,
        int x, int y,
        int w, int h,
        boolean ucs)
        {
        setDocument(new FixedLengthPlainDocument(w, ucs, this, disp));
        getDocument().addDocumentListener(this);
        // A new rectangle, so later in-place writes to the offset affect only this field.
        offset = new Rectangle(0, 0, 0, 0);
        maxLen = w;
        parent = disp;
        setCellBounds(x, y, w, h);
        setOpaque(true);
        setFont(parent.getStdFont());
        setHorizontalAlignment(JFormattedTextField.LEFT);
            
        // The disabled background comes from UIManager; under the Mac look the panel background is
        // used instead.
        disabledBg = (Color)UIManager.get ("ComboBox.disabledBackground");
        upperCase = ucs;

        if (UIManager.getBorder("InsetBorder.aquaVariant") != null)	// MAC
            disabledBg = (Color)UIManager.get ("Panel.background");
        
        // The tab setting is reset to 0 for the reused field.
        setTabable(0);
        firstGotFocus = true;

        if (AppxToolkit.isWebLook())
            setBorder(BorderFactory.createLineBorder(Color.darkGray));
        }
    
    /*------------------------------------------------------------
    setDisabledBackground
    ------------------------------------------------------------*/
    
    public void setDisabledBackground(Color color)
        {
        disabledBg = color;
        
        // The enabled background is recorded only once, the first time a disabled color is set.
        if (enabledBg == null)
            enabledBg = this.getBackground();
        }
    
    /*------------------------------------------------------------
    setDisabledForeground
    ------------------------------------------------------------*/
    
    public void setDisabledForeground(Color color)
        {
        disabledFg = color;
        
        // Likewise, the enabled foreground is captured only if none has been recorded yet.
        if (enabledFg == null)
            enabledFg = this.getForeground();
        } 
    
    public Color getDisabledBackground()
        {
        return disabledBg;
        }
    
    public Color getDisabledForeground()
        {
        return disabledFg;
        }
    
    /*------------------------------------------------------------
    resizable: whether the image editor may resize the field
    (set by the widget option, MWidget)
    ------------------------------------------------------------*/
    
    public boolean isResizable()
        {
        return resizable;
        }
    
    public void setResizable(boolean on)
        {
        resizable = on;
        }
    
    /*------------------------------------------------------------
    setMaxLen: the field takes at most newLength characters
    ------------------------------------------------------------*/
    
    public void setMaxLen(int newLength)
        {
        maxLen = newLength;
        // Other document types keep their own limit; only maxLen changes then.
        if (getDocument() instanceof FixedLengthPlainDocument)
            ((FixedLengthPlainDocument) getDocument()).setMaxLength(newLength);
        }
    
    /*------------------------------------------------------------
    setFocusOffset: where the caret goes when the field gets the
    focus (the column clicked, relative to the field)
    ------------------------------------------------------------*/
    
    public void setFocusOffset(int offset)
        {
        // focusGained uses this value once and then resets it to 0.
        focusOffset = offset;
        }
    
    public void updateOptions(AppxControlCache options)
        {
        // The source must be an AppxField; any other AppxControlCache causes a ClassCastException.
        AppxField op = (AppxField)options;
        
        // The field is collapsed to zero size before the copied options are applied.
        this.setBounds(0, 0, 0, 0);
        
        this.setToolTipText(op.getToolTipText());
        this.setBackground(op.getBackground());
        this.setForeground(op.getForeground());
        // Runs after setBackground, so if no enabled background is recorded yet, the background
        // just copied becomes it.
        this.setDisabledBackground(op.getDisabledBackground());
        this.setDisabledForeground(op.getDisabledForeground());
        this.setFont(op.getFont());
        // setText fires document events that set touched; the setTouched call below then replaces
        // that with the source's flag.
        this.setText(op.getText());
        this.setBorder(op.getBorder());
        this.setEnabled(op.isEnabled());
        this.setOpaque(op.isOpaque());
        this.setHorizontalAlignment(op.getHorizontalAlignment());
        this.setMargin(op.getMargin());
        // setOffset copies the values into this field's own rectangle instead of keeping the
        // source's object.
        this.setOffset(op.getOffset());
        this.setTabable(op.getTabable());
        this.setTouched(op.isTouched());
        this.setMovable(op.isMovable());
        }   
        
    public void addScanButton(boolean add)
        {
        }
    
    public boolean containsCell(int x, int y)
        {
        // Cell coordinates; the far edge is outside, so a 10-wide field at column 5 covers columns
        // 5 to 14.
        if (bounds.contains(new Point(x, y)))
            return true;
        else
            return false;
        }

    public String getAppxText()
        {
        return this.getText();
        }
    
    public Rectangle getCellBounds()
        {
        return bounds;
        }

    public Rectangle getOffset()
        {
        return offset;
        }
    
    public boolean isTouched()
        {
        return touched;
        }
    public void setAppxText(String str)
        {
        this.setText(str);
        // Leaves the caret at the start instead of after the new text.
        this.setCaretPosition(0);
        /*-----------------------------------------------------------
        setting the text marks the control as touched; reset it
        -----------------------------------------------------------*/
        this.setTouched(false);
        
        }
    
    public void setCellBounds(int x, int y, int width, int height)
        {
        // Builds a new rectangle, so one obtained earlier from getCellBounds keeps the old values.
        bounds = new Rectangle(x, y, width, height);
        }

    public void setOffset(int x, int y, int width, int height)
        {
        // Writes into the current offset rectangle in place.
        offset.x = x;
        offset.y = y;
        offset.width = width;
        offset.height = height;
        } 
    
    public void setOffset(Rectangle rect)
        {
        // null resets the offset to zeros; otherwise the values are copied, not the reference.
        if (rect == null)
            setOffset(0, 0, 0, 0);
        else
            setOffset(rect.x, rect.y, rect.width, rect.height);
        }
    public void setTouched(boolean newTouched)
        {
        // AppxControlUtils is told only on a real change; unlike AppxFormatField, there is no
        // screen-lock check here.
        if (touched != newTouched)
            AppxControlUtils.setTouched(newTouched);
        touched = newTouched;
        }
    
    public boolean isMovable()
        {
        return movable;
        }
    
    public void setMovable(boolean on)
        {
        movable = on;
        }
        
    public void setOffsetLocation(int x, int y)
        {
        // Changes x and y in place, keeping the width and height.
        offset.x = x;
        offset.y = y;
        }
    public Component getEditorComponent()
        {
        // As a combo-box editor, the field itself is the editing component.
        return this;
        }
    public Object getItem()
        {
        // The edited item is the field's text.
        return getText();
        }
    
    public void setItem(Object anObject)
        {
        // A null item clears the field; any other object is shown through its toString.
        if (anObject != null)
            setText(anObject.toString());
        else
            setText("");
        }
    public boolean isAntiAlias()
        {
        return antiAlias.isAntiAlias();
        }
    
    public void setAntiAlias(boolean on)
        {
        antiAlias.setAntiAlias(on);
        }
    /*------------------------------------------------------------
    setTouched(true) on any event triggered by
    user input, even if the field doesn't change
    ------------------------------------------------------------*/
    
    /*------------------------------------------------------------
    DocumentListener interface
    ------------------------------------------------------------*/
    
    public void changedUpdate(DocumentEvent evt)
        {
        setTouched(true);
        }
    
    public void insertUpdate(DocumentEvent evt)
        {
        setTouched(true);
        }
    
    public void removeUpdate(DocumentEvent evt)
        {
        setTouched(true);
        }
    
    /*------------------------------------------------------------
    AppxControlItem interface
    ------------------------------------------------------------*/
    
    public int getTabable()
        {
        return appxControlItemObj.getTabable(parent);
        }
    
    public void setTabable(int tab)
        {
        appxControlItemObj.setTabable(tab);
        }
    
    public void setTabable(boolean tab)
        {
        appxControlItemObj.setTabable(tab);
        }
    
    public byte[] getRawDate()
        {
        return rawDate;
        }
    public void setRawDate(byte[] raw)
        {
        rawDate = raw;
        }
    public void setFld(
        MFld fld)
        {
        dataModel = fld;
        }
    public MFld getFld()
        {
        return dataModel;
        }
    public void setScanButton(AppxButton button)
        {
        scanButton = button;
        }
    public int getEncodingType()
        {
        // With no MFld attached the encoding type is 0.
        if (dataModel == null)
            return 0;
        
        return dataModel.getEncodingType();
        }
    
    /*------------------------------------------------------------
	pushBgColor
    ------------------------------------------------------------*/
	
    private Color pushedBg;
	public void pushBgColor(Color color)
		{
		// Only one level is kept: a push while an earlier one is pending is ignored, so popBgColor
		// restores the background from before the first push.
		if (pushedBg == null)
			{
			pushedBg = super.getBackground();
			super.setBackground(color);
			}
    	}
    
    public void popBgColor()
		{
		if (pushedBg != null)
			super.setBackground(pushedBg);
		// Cleared in every case, so the next push saves a fresh background.
		pushedBg = null;
		}
	}
