/*
 * Provides a fixed-length masked text field placed on a Display's character grid, and passes its
 * focus, key and edit events to the shared AppxControlUtils handlers. Its cell rectangle (bounds)
 * and a pixel offset give its location and preferred size, scaled by CharView's character size.
 * Document edits mark the field touched through setTouched. focusLost then combines that flag with
 * the got-focus, lost-focus and value-adjusted command codes to decide what is queued on the
 * parent's view. setCellBounds must run before any method that reads bounds, such as focusGained,
 * getLocation or containsCell.
 */
package view;

import doc.AppxToolkit;
import doc.Document;
import doc.Globals;

import java.awt.Color;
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
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AppxFormatField extends JMaskedTextField
    implements AppxControl, AppxControlItem, ActionListener, FocusListener,
    KeyListener, DocumentListener
    {
    /*------------------------------------------------------------
    private variables
    ------------------------------------------------------------*/

    private static final long serialVersionUID = -7426080031646326263L;
    /**
     * Raw date bytes held for callers; the same array reference is stored and returned, without
     * copying.
     */
    private byte[] rawDate;
    /**
     * True once the document has been edited; focusLost uses it to decide whether the
     * value-adjusted and tab-out commands are sent.
     */
    private boolean touched;
    private boolean upperCase;
    /**
     * Field length in characters; keyPressed also uses it as the caret limit for the right-arrow
     * key.
     */
    private int maxLen;
    /**
     * Background saved while the field is read-only so setEnabled can restore it; null means
     * nothing is saved.
     */
    private Color colorSave;
    /**
     * Position and size in character cells (column, row, width, height), not pixels; null until
     * setCellBounds is called.
     */
    private Rectangle bounds;
    /**
     * Pixel adjustment added to the cell-based location and size; the constructor replaces it with
     * the shared AppxControlUtils.nullOffset.
     */
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private AppxButton scanButton;
    private AppxControlItemObj ctlItmObj;
    private Display parent;
    /**
     * Command codes; Document.OPT_NULL means no command is sent for that event.
     */
    private int gotFocusCommand = Document.OPT_NULL;
    private int lostFocusCommand = Document.OPT_NULL;
    private int valueAdjustedCommand = Document.OPT_NULL;
    
    /*------------------------------------------------------------
    public methods
    ------------------------------------------------------------*/
    
    public AppxFormatField(Display disp, int x, int y,
        int width, int height, boolean ucs)
        {
    	// The three-argument constructor leaves bounds unset, so this one fills them in right
    	// after.
    	this(disp, width, ucs);
        setCellBounds(x, y, width, height);
        }
    
    public AppxFormatField(Display disp, int len, boolean ucs)
        {
        super(null, len);
        // The fixed-length document caps input at len characters and gets the upper-case flag; the
        // field listens to it so every insert, remove or change marks it touched.
        setDocument(new FixedLengthPlainDocument(len, ucs, this, disp));
        getDocument().addDocumentListener(this);
        upperCase = ucs;
        maxLen = len;
        parent = disp;
        // Must come after parent is assigned, because setTouched calls parent.isScreenLocked().
        setTouched(false);
        colorSave = null;
        // This offset object is shared with other controls; setOffsetLocation copies it before
        // writing, so this class does not change the shared instance.
        offset = AppxControlUtils.nullOffset;
        scanButton = null;
        ctlItmObj = new AppxControlItemObj();
        setFld(null);
        setOpaque(true);
        setFont(parent.getStdFont());
        addFocusListener(this);
        addKeyListener(this);

        if (AppxToolkit.isWebLook())
            setBorder(BorderFactory.createLineBorder(Color.darkGray));
            
        // A non-null "InsetBorder.aquaVariant" entry is taken as the Mac look and feel, and its
        // border replaces any web-look border set just above.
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

    public void actionPerformed(ActionEvent evt)
        {
        }
    
    public void addScanButton(boolean add)
        {
        }
    
    public void changedUpdate(DocumentEvent evt)
        {
        // Any document change, including one made by setText, marks the field touched unless the
        // screen is locked (see setTouched).
        setTouched(true);
        }
    
    public boolean containsCell(int x, int y)
        {
        // Coordinates are cells, compared against bounds; the far edge is outside, so a 10-wide
        // field at column 5 covers columns 5 to 14.
        if (bounds.contains(new Point(x, y)))
            return true;
        else
            return false;
        }
    
    public void focusGained(FocusEvent evt)
        {
        // When a got-focus command is set and the document is locked, all focus handling is
        // skipped, including the border, selection and cursor updates.
        if (gotFocusCommand != Document.OPT_NULL  &&  Document.isLocked())
            return;

        try
            {
            AppxControlUtils.focusGained(parent, this);
            
            // The black border marks the focused field only inside the scroller area and only when
            // it is enabled; focusLost turns it back to light gray.
            if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
                {
                setBorder(BorderFactory.createLineBorder(Color.black));
                }
            
            // With the autoSelect option the whole text is selected; otherwise the caret goes to
            // the end of the current text with nothing selected.
            if (Globals.getOptionValueBoolean("autoSelect"))
                selectAll();
            else
                {
                int len = getText().length();
                setSelectionStart(len);
                setSelectionEnd(len);
                }
            
            // Moves CharView's text cursor to the field's top-left cell so the two agree, unless
            // the screen is locked.
            if (!parent.isScreenLocked())
                parent.getView().putCursor(getCellBounds().x, getCellBounds().y);
            }
        catch (Exception ex)
            {
            System.err.println("AppxFormatField.focusGained() exception=" + ex);
            }
            
        //don't present any result area changes while processing a command
        if (gotFocusCommand != Document.OPT_NULL &&
            CharView.view_2.readyForInput)
            {
            // Cleared before queueing, so another focus event cannot queue the command again while
            // this one is pending.
            CharView.view_2.readyForInput = false;
            
            // Deferred to a later turn of the event queue; the event's command string is the
            // decimal code, e.g. "12" for code 12.
            SwingUtilities.invokeLater
                (
                new Runnable()
                    {
                    public void run()
                        {
                        ActionEvent evt = new ActionEvent(AppxFormatField.this,
                        	ActionEvent.ACTION_PERFORMED, gotFocusCommand + "", 0);

                        parent.getView().bufferAppxEvent(evt);
                        }
                    });
            }
        }
        
    public void replaceSelection(String content)
        {
        // Text that fails validation for the field's encoding type is dropped and nothing is
        // inserted; in Swing both typed and pasted text arrive here.
        if (Globals.validateEncodedString(content, getEncodingType()))
            super.replaceSelection(content);
        }
    
    public void focusLost(FocusEvent evt)
        {
        try
            {
            AppxControlUtils.focusLost(parent, this);
            
            if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
                {
                setBorder(BorderFactory.createLineBorder(Color.lightGray));
                repaint();
                }
            
            // Collapses the selection to position 0 so no highlight stays on the field after it
            // loses focus.
            setSelectionStart(0);
            setSelectionEnd(0);
            }
        catch (Exception ex)
            {
            System.err.println("AppxFormatField.focusLost() exception=" + ex);
            }
            
        //don't present any result area changes while processing a command
        if (lostFocusCommand != Document.OPT_NULL  &&
            CharView.view_2.readyForInput  &&
            parent.getView().isWindowActive())
            {
            //a Formatted Field should get a lostFocusCommand and
            //a valueAdjustedCommand under this condition
            if (lostFocusCommand != Document.OPT_DLU_ON_TABOUT ||
                isTouched())
                parent.getView().setLostFocusCommand(
                    lostFocusCommand,
                    valueAdjustedCommand != Document.OPT_NULL  &&  isTouched() ?
                        valueAdjustedCommand : Document.OPT_NULL,
                    this);
            }
        else if
            (lostFocusCommand == Document.OPT_NULL  &&
            valueAdjustedCommand != Document.OPT_NULL  &&
            CharView.view_2.readyForInput  &&
            parent.getView().isWindowActive()  &&
            isTouched())
            {
            parent.getView().setLostFocusCommand(
                valueAdjustedCommand,
                Document.OPT_NULL,
                this);
            }
        }

    public String getAppxText()
        {
        // getText is overridden below, so this returns the clean text.
        return getText();
        }
    
    public Rectangle getCellBounds()
        {
        return bounds;
        }

    /**
     * Converts cells to pixels. With charWidth 8, charHeight 16, cell (10, 2) and zero offset, the
     * web look or a cell in the scroller gives (78, 35); otherwise it gives (80, 32).
     */
    public Point getLocation()
        {
        if (AppxToolkit.isWebLook() ||
            parent.scrollerContains(bounds.x, bounds.y))
            return new Point(
                -2 + bounds.x * CharView.charWidth + offset.x,
                3 + bounds.y * CharView.charHeight + offset.y);
        else
            return new Point(
                bounds.x * CharView.charWidth + offset.x,
                bounds.y * CharView.charHeight + offset.y);
        }

    public Rectangle getOffset()
        {
        return offset;
        }

    public Dimension getPreferredSize()
        {
        // Same scaling for size: a 10-by-1 field with 8-by-16 characters and zero offset is 83 by
        // 13 in the web-look or scroller case, and 85 by 16 otherwise.
        if (AppxToolkit.isWebLook() ||
            parent.scrollerContains(bounds.x, bounds.y))
            return new Dimension(
                (bounds.width * CharView.charWidth) + 4 + offset.width - 1,
                (bounds.height * CharView.charHeight) - 2 + offset.height - 1);
        else
            return new Dimension(
                (bounds.width * CharView.charWidth) + 5 + offset.width,
                (bounds.height * CharView.charHeight) + offset.height);
        }
    
    public byte[] getRawDate()
        {
        return rawDate;
        }
    
    public int getTabable()
        {
        // The tab setting is resolved by the item object against the parent display.
        return ctlItmObj.getTabable(parent);
        }
    
    public String getText()
        {
        // Returns the masked field's clean text instead of the raw document content; getAppxText
        // and focusGained both read it through here.
        return getCleanText();
        }
    
    public void insertUpdate(DocumentEvent evt)
        {
        setTouched(true);
        }
    
    public boolean isFocusable()
        {
        // A disabled field passes false to the item object; an enabled one passes the superclass
        // answer, and the item object makes the final decision.
        return ctlItmObj.isFocusable
            (isEnabled() ? super.isFocusable() : false);
        }

    public boolean isManagingFocus()
        {
        return false;
        }
    
    public boolean isTouched()
        {
        return touched;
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
        
    public void keyReleased(KeyEvent evt)
        {
        AppxControlUtils.keyReleased(evt, parent);
        }
        
    public void keyTyped(KeyEvent evt)
        {
        AppxControlUtils.keyTyped(evt, parent);
        }
    
    public void removeUpdate(DocumentEvent evt)
        {
        setTouched(true);
        }
    
    public void setAppxText(String str)
        {
        setText(str);
        // Leaves the caret at the start instead of after the new text.
        setCaretPosition(0);
        }
    
    public void setCellBounds(int x, int y, int width, int height)
        {
        // Builds a new rectangle, so a rectangle obtained earlier from getCellBounds keeps the old
        // values.
        bounds = new Rectangle(x, y, width, height);
        }

	public void setCellSize(int width, int height)
        {
	    }
    
    public void setEnabled(boolean enabled)
        {
        // Editability follows the enabled state, so a disabled field is also read-only.
        if (isEnabled() != enabled)
            super.setEnabled(enabled);

        if (isEditable() != enabled)
            super.setEditable(enabled);
        
        // A read-only field saves its current background once, so repeated calls don't overwrite
        // it with the disabled color, and shows UIManager's "ComboBox.disabledBackground";
        // becoming editable restores the saved color.
        if (isEditable())
            {
            if (colorSave != null)
                super.setBackground(colorSave);
            colorSave = null;
            }
        else
            {
            if (colorSave == null)
                colorSave = super.getBackground();
            super.setBackground((Color)UIManager.get ("ComboBox.disabledBackground"));
            }

        if (scanButton != null)
            scanButton.setEnabled(enabled);
        }
    
    public void setFontSize(int size)
        {
        }
    
    public void setMask(String msk)
        {
        // Upper-case fields get ">" in front of the mask before the superclass applies it.
        if (upperCase)
            msk = ">" + msk;
        super.setMask(msk);
        }
    
    public void setOffset(Rectangle rect)
        {
        // Keeps the caller's rectangle itself, so later changes to it and writes by
        // setOffsetLocation affect both.
        offset = rect;
        }
    
    public void setRawDate(byte[] raw)
        {
        rawDate = raw;
        }
    
    public void setScanButton(AppxButton button)
        {
        scanButton = button;
        }
    
    public void setTabable(int tab)
        {
        ctlItmObj.setTabable(tab);
        }
    
    public void setTabable(boolean tab)
        {
        ctlItmObj.setTabable(tab);
        }
    
    public void setTouched(boolean newTouched)
        {
		// While the screen is locked the flag is left unchanged, so text set during a locked
		// update does not count as an edit.
		if (parent.isScreenLocked())
		    return;
			
        // AppxControlUtils is told only when the flag actually changes.
        if (touched != newTouched)
            AppxControlUtils.setTouched(newTouched);
        touched = newTouched;
        }
    
    public void updateOptions(AppxControl options)
        {
        // Options must come from another AppxFormatField; any other AppxControl causes a
        // ClassCastException.
        AppxFormatField op = (AppxFormatField)options;
        
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        // setText fires document events that mark this field touched unless the screen is locked.
        setText(op.getText());
        setBorder(op.getBorder());
        // Runs after the colors are copied, so a disabled source makes setEnabled save the copied
        // background and show the disabled one.
        setEnabled(op.isEnabled());
        setHorizontalAlignment(op.getHorizontalAlignment());
        setMargin(op.getMargin());
        }
    
	public void paintImmediately(int x, int y, int w, int h)
		{
		// Immediate repaints are skipped while the screen is locked.
		if (!parent.isScreenLocked())
			super.paintImmediately(x, y, w, h);
		}
    
 	private boolean movable = false;
    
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
        // nullOffset is shared, so it is copied before x and y are written; any other offset is
        // changed in place.
        if (offset == AppxControlUtils.nullOffset)
            offset = new Rectangle(offset);
        offset.x = x;
        offset.y = y;
        }
	
    /*------------------------------------------------------------
	setGotFocusCommand
    ------------------------------------------------------------*/
	
    public void setGotFocusCommand(int command)
        {
        gotFocusCommand = command;
        }
    
    /*------------------------------------------------------------
	setGotFocusCommand
    ------------------------------------------------------------*/
	
    public void setGotFocusCommand(String command)
        {
        // Parses a decimal code; a non-numeric string throws NumberFormatException and leaves the
        // old value in place.
        gotFocusCommand = Integer.parseInt(command);
        }
    
    /*------------------------------------------------------------
	getGotFocusCommand
    ------------------------------------------------------------*/
	
    public int getGotFocusCommand()
        {
        return gotFocusCommand;
        }
    
    /*------------------------------------------------------------
	setLostFocusCommand
    ------------------------------------------------------------*/
	
    public void setLostFocusCommand(int command)
        {
        lostFocusCommand = command;
        }
    
    /*------------------------------------------------------------
	setLostFocusCommand
    ------------------------------------------------------------*/
	
    public void setLostFocusCommand(String command)
        {
        lostFocusCommand = Integer.parseInt(command);
        }
    
    /*------------------------------------------------------------
	getLostFocusCommand
    ------------------------------------------------------------*/
	
    public int getLostFocusCommand()
        {
        return lostFocusCommand;
        }
    
    /*------------------------------------------------------------
	setValueAdjustedCommand
    ------------------------------------------------------------*/
	
    public void setValueAdjustedCommand(int command)
        {
        valueAdjustedCommand = command;
        }
    
    /*------------------------------------------------------------
	setValueAdjustedCommand
    ------------------------------------------------------------*/
	
    public void setValueAdjustedCommand(String command)
        {
        valueAdjustedCommand = Integer.parseInt(command);
        }
    
    /*------------------------------------------------------------
	getValueAdjustedCommand
    ------------------------------------------------------------*/
	
    public int getValueAdjustedCommand()
        {
        return valueAdjustedCommand;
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
