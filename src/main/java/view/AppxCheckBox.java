/*
 * A three-state check box placed on a character-cell grid of a Display. Its position is stored in
 * cell units in bounds plus a pixel offset, and getLocation converts that to pixels using the
 * CharView cell size. The value lives in appxState rather than in the Swing selection: the toggle
 * model reports selected only for TRUE, and each item event advances the state. A user change
 * marks the control touched, which restarts a one-shot timer whose actionPerformed queues the
 * value-adjusted command on the parent view; focus gain and loss queue their own commands.
 * setTouched, the focus handlers and getLocation dereference parent and bounds, which initControl
 * sets.
 */
package view;

import doc.AppxResource;
import doc.AppxToolkit;
import doc.Document;
import doc.Globals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Check box control with three states: null, true and false.
 */
public final class AppxCheckBox extends JCheckBox implements AppxControl, AppxControlCache, AppxControlItem, ActionListener, KeyListener, ItemListener, FocusListener, AppxAntiAliasControl
{
	private static final long serialVersionUID = 6123107148497081201L;
	/**
	 * Holds the tab setting that getTabable, isFocusable and setTabable delegate to.
	 */
	private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();
    /**
     * One of STATE_NULL, STATE_TRUE or STATE_FALSE (0, 1, 2); itemStateChanged relies on this
     * order to cycle.
     */
    protected int appxState = STATE_NULL;
    /**
     * Cell units (column, row, width, height), not pixels; containsCell, putCursor and getLocation
     * all read it.
     */
    private Rectangle bounds; 
    private boolean focus = false;
    private boolean nullOk = true;
    /**
     * Pixel adjustment that getLocation adds after converting cells to pixels.
     */
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private Display parent;
    /**
     * Set when the user changes the value; it gates the value-adjusted timer and what focusLost
     * sends.
     */
    private boolean touched = false;
    
    /**
     * The enabled colors are remembered so setEnabled and mouse exit can put them back after
     * disabled or rollover colors were shown.
     */
    private Color disabledBg, disabledFg, enabledBg, enabledFg, rolloverBg, rolloverFg;
	/**
	 * Document.OPT_NULL means no command is configured for that event.
	 */
	private int gotFocusCommand = Document.OPT_NULL, lostFocusCommand = Document.OPT_NULL, valueAdjustedCommand = Document.OPT_NULL;
	/**
	 * This control is the timer's listener, so when it fires actionPerformed runs; setTouched
	 * resets the delay and makes it one-shot.
	 */
	private Timer valueTimer = new Timer(Globals.getOptionValueInteger("valueChangedTimer"), this);	
	
    public final static int STATE_NULL = 0;
    public final static int STATE_TRUE = 1;
    public final static int STATE_FALSE = 2;

    private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();
    
	public boolean isAntiAlias() {
		return antiAlias.isAntiAlias();
	}

	public void setAntiAlias(boolean b) {
		antiAlias.setAntiAlias(b);
	}

    /**
     * The graphics settings are restored afterwards so anti-aliasing does not carry over to later
     * painting with the same Graphics.
     */
    protected void paintComponent(Graphics g)
	{
	    antiAlias.adjustGraphics((Graphics2D) g);
	    AppxControlUtils.paintUiComponent(this, g, isContentAreaFilled());
	    super.paintComponent(g);
	    antiAlias.restoreGraphics((Graphics2D) g);
	}

	public AppxCheckBox() {
		addKeyListener(this);
		addFocusListener(this);
		setBorderPainted(true);				
		
        // Selection is derived from appxState. DefaultButtonModel.setSelected compares against
        // isSelected, so a click's setSelected(!isSelected()) always counts as a change and fires
        // an item event.
        ButtonModel bm = new JToggleButton.ToggleButtonModel() {			
			private static final long serialVersionUID = -6873583677609772498L;

		/**
                * Return true if selected
                */
               public boolean isSelected() {
                   if (appxState == STATE_TRUE) return true;
                   else                         return false;
               }
            
        };
        if (UIManager.getBorder("InsetBorder.aquaVariant") != null)
            setBorder(new AppxAquaTextFieldBorder());
        else
            setBorder(UIManager.getBorder("TextField.border"));
        // Item events from the model drive itemStateChanged, which advances the three-state cycle.
        bm.addItemListener(this);
        setModel(bm);
        
        addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				CharView.view_2.mousePressed(e);
			}
		});								
        addMouseMotionListener(CharView.view_2);    
	}

	/**
	 * Runs when valueTimer fires. With a value-adjusted command set, it clears the view's offset
	 * and input flag and later queues a new event whose action command is the command number;
	 * otherwise it forwards the incoming event unchanged.
	 */
	public void actionPerformed(ActionEvent arg0) {
		if (valueAdjustedCommand != Document.OPT_NULL) {
			CharView.view_2.lastOffset = 0;
			CharView.view_2.readyForInput = false;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// A command of 42, for example, is sent as the string "42".
					ActionEvent e = new ActionEvent(AppxCheckBox.this, ActionEvent.ACTION_PERFORMED, valueAdjustedCommand + "", 0);														
					parent.getView().bufferAppxEvent(e);
				}
			});
		} else {
			parent.getView().bufferAppxEvent(arg0);
		}
	}

	public void addScanButton(boolean add) {
	}

	/**
	 * x and y are cell coordinates, compared against the cell bounds.
	 */
	public boolean containsCell(int x, int y) {
		if (bounds.contains(new Point(x, y)))
			return true;
		else
			return false;
	}

	public void focusGained(FocusEvent evt) {
		// Stopping the timer keeps a pending value-adjusted event from firing after focus returns.
		valueTimer.stop();
		// If the document is locked and a got-focus command exists, the whole handler is skipped,
		// focus flag included.
		if (gotFocusCommand != Document.OPT_NULL && Document.isLocked()) return;		
		AppxControlUtils.focusGained(parent, this);
		focus = true;
		if (!parent.isScreenLocked())
			parent.getView().putCursor(bounds.x, bounds.y);
		// readyForInput is cleared before queuing, so further focus gains queue nothing until it
		// is set again.
		if (gotFocusCommand != Document.OPT_NULL && CharView.view_2.readyForInput) {
			CharView.view_2.readyForInput = false;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ActionEvent e = new ActionEvent(AppxCheckBox.this, ActionEvent.ACTION_PERFORMED, gotFocusCommand + "", 0);														
					parent.getView().bufferAppxEvent(e);
				}
			});
		}
	}

	public void focusLost(FocusEvent evt) {
		focus = false;
		valueTimer.stop();
		AppxControlUtils.focusLost(parent, this);		
		// OPT_DLU_ON_TABOUT is sent only if the value was touched; a value-adjusted command goes
		// along only when touched. Since the timer was just stopped, a touched change is reported
		// here instead.
		if (lostFocusCommand != Document.OPT_NULL && CharView.view_2.readyForInput && parent.getView().isWindowActive()) {
			if (lostFocusCommand != Document.OPT_DLU_ON_TABOUT || isTouched())
				parent.getView().setLostFocusCommand(lostFocusCommand, valueAdjustedCommand != Document.OPT_NULL && isTouched() ? valueAdjustedCommand : Document.OPT_NULL, this);
		} else if (lostFocusCommand == Document.OPT_NULL && valueAdjustedCommand != Document.OPT_NULL && CharView.view_2.readyForInput && parent.getView().isWindowActive() && isTouched()) {
			parent.getView().setLostFocusCommand(valueAdjustedCommand, Document.OPT_NULL, this);
		}
	}

    public int getAppxState() { return appxState; }

    /**
     * Maps TRUE and FALSE to the language's yes and no characters and NULL to a space; setAppxText
     * reads these back.
     */
    public String getAppxText() {
    	char ch = ' ';
		if (getAppxState() == STATE_TRUE) { ch = (char) CharView.document.langId.ucsYes; }
		if (getAppxState() == STATE_FALSE) { ch = (char) CharView.document.langId.ucsNo; }
		return ch + "";
	}
	
    public Rectangle getCellBounds() { return bounds; }

	/**
	 * Overrides any icon set on the button, so the drawn image and getPreferredSize always follow
	 * the state.
	 */
	public Icon getIcon()
	{
	    if (appxState == STATE_NULL)
	        return AppxResource.Gfx.CHECK_NULL_ICON.icon();
	    else if (appxState == STATE_TRUE)
	        return AppxResource.Gfx.CHECK_TRUE_ICON.icon();
	    else
	        return AppxResource.Gfx.CHECK_FALSE_ICON.icon();
	}

	/**
	 * Fixed 3-pixel insets on every side, matching the 6 added in getPreferredSize.
	 */
	public Insets getInsets() {
		return new Insets(3, 3, 3, 3);
	}

	/**
	 * Column times charWidth plus offset.x; vertically centred in the row. With charHeight 20 and
	 * preferred height 16 it moves (20-16)/2 = 2 pixels down, plus 1 more when the scroller
	 * contains the cell.
	 */
	public Point getLocation() {
		if (parent.scrollerContains(bounds.x, bounds.y)) {
			return new Point(bounds.x * CharView.charWidth + offset.x, bounds.y * CharView.charHeight + offset.y + (CharView.charHeight - getPreferredSize().height) / 2 + 1);
		} else {
			return new Point(bounds.x * CharView.charWidth + offset.x, bounds.y * CharView.charHeight + offset.y + (CharView.charHeight - getPreferredSize().height) / 2);
		}
	}

	public Rectangle getOffset() {
		return offset;
	}

	/**
	 * Icon size plus 3 pixels of inset on each side; a 13x13 icon gives 19x19.
	 */
	public Dimension getPreferredSize() {
		Icon icon = getIcon();
		return new Dimension(icon.getIconWidth() + 6, icon.getIconHeight() + 6);
	}

	public int getTabable() { return appxControlItemObj.getTabable(parent); }

	/**
	 * The control shows no label text; setText ignores its argument, so updateOptions copies no
	 * text.
	 */
	public String getText() { return null; }
	
	/**
	 * parent is assigned before setTouched(false) because setTouched dereferences it.
	 */
	public void initControl(Display disp, int x, int y, int width, int height, boolean ucs) {
				parent = disp;
				setTouched(false);

				// setEnabled(false) uses this color, so a disabled check box takes the combo box
				// disabled background.
				disabledBg = (Color)UIManager.get("ComboBox.disabledBackground");
				if (AppxToolkit.isWebLook())
					setBackground(Color.white);
				setOpaque(true);
				setCellBounds(x, y, width, height);
				offset = new Rectangle(0, 0, 0, 0);				
	}

	boolean isFocus() { return focus; }

	/**
	 * dflt is false when disabled, but a tab setting of 1 still returns true.
	 */
	public boolean isFocusable() { return appxControlItemObj.isFocusable(isEnabled() ? super.isFocusable() : false); }

	public boolean isManagingFocus() { return false; }

	public boolean isNullOk() { return nullOk; }

	public boolean isTouched() { return touched; }
	
	/**
	 * setTouched runs first, restarting the timer. The state then advances: FALSE (2) becomes 3,
	 * which wraps to NULL. Without nullOk, NULL becomes TRUE, leaving only TRUE and FALSE in the
	 * cycle.
	 */
	public void itemStateChanged(ItemEvent evt) {
		setTouched(true);
		appxState++;
		if (appxState > STATE_FALSE) {
			appxState = STATE_NULL;
		}
		if (appxState == STATE_NULL && !nullOk) {
			appxState = STATE_TRUE;
		}
	}

	public void keyPressed(KeyEvent evt) {
		AppxControlUtils.keyPressed(evt, parent);

		// Enter clicks the view's default button or, if there is none, queues OPT_ENTER; the event
		// is consumed either way.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			JButton jb = parent.getView().getDefaultButton();
			if (jb != null)
				jb.doClick();
			else
				parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(Document.OPT_ENTER)));
			evt.consume();
		}
	}

	public void keyReleased(KeyEvent evt) {
		AppxControlUtils.keyReleased(evt, parent);
	}

	public void keyTyped(KeyEvent evt) {
		// Acts only when AppxControlUtils.keyTyped returns true and the control is enabled.
		if (AppxControlUtils.keyTyped(evt, parent)) {
			if (!isEnabled()) return;
        		
			FocusManager fm = FocusManager.getCurrentManager();
        	// The char is cast to byte, so only its low 8 bits are tested. Yes and no set the
        	// state directly without an item event; fireStateChanged notifies change listeners and
        	// focus moves on.
        	if (parent.getView().isLogYes((byte)evt.getKeyChar())) {
				setAppxState(STATE_TRUE);
				setTouched(true);
				fireStateChanged();
				if (fm instanceof AppxFocusManager) {
					((AppxFocusManager) fm).focusNextComponentTypeout(this);
				} else {
					fm.focusNextComponent(this);
				}
			} else if (parent.getView().isLogNo((byte)evt.getKeyChar())) {
				setAppxState(STATE_FALSE);
				setTouched(true);
				fireStateChanged();
				if (fm instanceof AppxFocusManager) {
					((AppxFocusManager) fm).focusNextComponentTypeout(this);
				} else {
					fm.focusNextComponent(this);
				}
			} else if (evt.getKeyChar() == ' ') doClick();
			evt.consume();
		}
	}

	public void paint(Graphics g) {
	    super.paint(g);
	    
	    // Under the Aqua variant, no focus rectangle is drawn.
	    if (UIManager.getBorder("InsetBorder.aquaVariant") != null)
	        return;

	    if (hasFocus()) paintFocus(g);		
	}

	/**
	 * Drawn in XOR mode so it is visible on any background. With a 19x19 preferred size and
	 * 2-pixel Java-look insets, the rectangle is at (2,2) and is 14 pixels wide.
	 */
	protected void paintFocus(Graphics g) {
		// Paints the focus rectangle inside the border insets.
		if (hasFocus()) {
			Dimension ps = getPreferredSize();
			Border b = getBorder();
			Insets bi = null;
			if (b == null) {
				bi = Globals.zeroInsets;
			} else if (AppxToolkit.isJavaLook()) {
				bi = new Insets(2, 2, 2, 2);
			} else {
				bi = b.getBorderInsets(this);
			}
			g.setXORMode(Color.white);
			g.setColor(new Color(0, 0, 128));
			g.drawRect(bi.left, bi.top, ps.width - bi.right - bi.left - 1, ps.height - bi.bottom - bi.top - 1);
			g.setPaintMode();
		}
	}

    /**
     * Sets the state only: touched, the timer and events are left alone, and nothing is repainted.
     */
    public void setAppxState(int newAppxState) {
        appxState = newAppxState;
    }
    
    /**
     * Only the first character counts; null, empty or any other text gives NULL.
     */
    public void setAppxText(String str) {
    	if (str != null && str.length() > 0 && str.charAt(0) == CharView.document.langId.ucsYes) {
			setAppxState(STATE_TRUE);
    	} else if (str != null && str.length() > 0 && str.charAt(0) == CharView.document.langId.ucsNo) {
			setAppxState(STATE_FALSE);
		} else {
			setAppxState(STATE_NULL);
		}
	}
	
	public void setCellBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x, y, width, height);
	}

	/**
	 * Does nothing before setCellBounds has created bounds.
	 */
	public void setCellSize(int width, int height) {
		if (bounds != null) {
			bounds.width = width;
			bounds.height = height;
		}
	}

	void setFocus(boolean newFocus) {
		focus = newFocus;
	}

	public void setNullOk(boolean newNullOk) { nullOk = newNullOk; }
	
	/**
	 * Changes the existing rectangle in place. Because of this, the Rectangle overload copies
	 * values instead of sharing the caller's object, and a null rectangle gives zeros.
	 */
	public void setOffset(int x, int y, int width, int height) {
		offset.x = x;
		offset.y = y;
		offset.width = width;
		offset.height = height;
	}

	public void setOffset(Rectangle rect) {
		if (rect == null) {
			setOffset(0, 0, 0, 0);
		} else {
			setOffset(rect.x, rect.y, rect.width, rect.height);
		}
	}

	public void setTabable(boolean tab) { appxControlItemObj.setTabable(tab); }

	public void setTabable(int tab) { appxControlItemObj.setTabable(tab); }

	public void setText(String s) { }

	/**
	 * While the screen is locked, the call is ignored and touched keeps its value. Each touch
	 * restarts the one-shot timer, so quick changes send a single value-adjusted event after the
	 * last one.
	 */
	public void setTouched(boolean newTouched) {
		if (parent.isScreenLocked()) return;
		if (touched != newTouched) {
			AppxControlUtils.setTouched(newTouched);
		}
		touched = newTouched;		
		if (touched && valueAdjustedCommand != Document.OPT_NULL) {
			valueTimer.setDelay(Globals.getOptionValueInteger("valueChangedTimer"));
			valueTimer.setInitialDelay(Globals.getOptionValueInteger("valueChangedTimer"));
			valueTimer.setRepeats(false);
			valueTimer.restart();
		} else valueTimer.stop();		
	}

	/**
	 * The cast fails with ClassCastException for any other control class.
	 */
	public void updateOptions(AppxControlCache options) {
		AppxCheckBox op = (AppxCheckBox)options;	
		setActionCommand(op.getActionCommand());
		setToolTipText(op.getToolTipText());
		setBackground(op.getBackground());
		setForeground(op.getForeground());
		setFont(op.getFont());
		setRolloverEnabled(op.isRolloverEnabled());
		// Icons are cleared; the getIcon override supplies the state icons anyway.
		setRolloverIcon(null);
		setDisabledIcon(null);
		setRolloverSelectedIcon(null);
		setPressedIcon(null);
		setSelectedIcon(null);
		setIcon(null);
		setText(op.getText());
		// This goes through the model. If op's selection differs from this control's, an item
		// event runs itemStateChanged, which advances the state and marks it touched.
		setSelected(op.isSelected());
		setBorder(op.getBorder());
		setBorderPainted(op.isBorderPainted());
		setFocusPainted(op.isFocusPainted());
		setEnabled(op.isEnabled());
		setOpaque(op.isOpaque());
		setHorizontalAlignment(op.getHorizontalAlignment());
		setVerticalAlignment(op.getVerticalAlignment());
		setHorizontalTextPosition(op.getHorizontalTextPosition());
		setVerticalTextPosition(op.getVerticalTextPosition());
		setMnemonic(op.getMnemonic());
		setMargin(op.getMargin());
		setOffset(op.getOffset());
		setMovable(op.isMovable());		
	}
	
	public Color getDisabledBackground() { return disabledBg; }

	public Color getDisabledForeground() { return disabledFg; }

	public Color getRolloverBackground() { return rolloverBg; }

	public Color getRolloverForeground() { return rolloverFg; }

	/**
	 * Recorded as the enabled color so setEnabled and mouse exit can restore it.
	 */
	public void setBackground(Color c) {
		enabledBg = c;
		super.setBackground(c);
	}

	/**
	 * The current background becomes the enabled fallback if none was recorded.
	 */
	public void setDisabledBackground(Color c) {
		disabledBg = c;
		if (enabledBg == null) enabledBg = getBackground();
	}

	public void setDisabledForeground(Color c) {
		disabledFg = c;
		if (enabledFg == null) enabledFg = getForeground();
	}

	public void setForeground(Color c) {
		enabledFg = c;
		super.setForeground(c);
	}

	public void setRolloverBackground(Color c) {
		rolloverBg = c;
		if (enabledBg == null) enabledBg = getBackground();
	}

	public void setRolloverForeground(Color c) {
		rolloverFg = c;
		if (enabledFg == null) enabledFg = getForeground();
	}		
	
	/**
	 * Colors are reapplied on every call. super setters are used so the remembered enabled colors
	 * stay unchanged.
	 */
	public void setEnabled(boolean enable) {
		if (isEnabled() != enable)
			super.setEnabled(enable);
		if (isEnabled()) {
			if (enabledFg != null) super.setForeground(enabledFg);
			if (enabledBg != null) super.setBackground(enabledBg);
		} else {
			if (disabledFg != null) super.setForeground(disabledFg);
			if (disabledBg != null) super.setBackground(disabledBg);
		}
	}
	
	public void paintImmediately(int x, int y, int w, int h) {
		// Immediate painting is suppressed while the screen is locked.
		if (!parent.isScreenLocked()) super.paintImmediately(x, y, w, h);
	}
	
	/**
	 * Disabled controls consume the event. Enter shows the rollover colors and exit restores the
	 * enabled ones; a translucent color (alpha below 255) repaints the parent so what lies behind
	 * is redrawn.
	 */
	public void processMouseEvent2(MouseEvent e) {
		if (!isEnabled()) {
			e.consume();
			return;
		}
		
		int id = e.getID();
		boolean repaint = false;
		switch (id) {			
		case MouseEvent.MOUSE_ENTERED:
			if (isEnabled() && rolloverFg != null) {
				super.setForeground(rolloverFg);
				if (rolloverFg.getAlpha() < 255) repaint = true;
			}
			if (isEnabled() && rolloverBg != null) {
				super.setBackground(rolloverBg);		
				if (rolloverBg.getAlpha() < 255) repaint = true;
			}
			break;
		case MouseEvent.MOUSE_EXITED:
			if (enabledFg != null) {
				super.setForeground(enabledFg);	
				if (enabledFg.getAlpha() < 255) repaint = true;
			}
			if (enabledBg != null) {
				super.setBackground(enabledBg);
				if (enabledBg.getAlpha() < 255) repaint = true;
			}
			break;				
		default:
			break;
		}				
		if (repaint) parent.repaint();
	}

	/**
	 * Only stored here and copied by updateOptions.
	 */
	private boolean movable = false;
	private Color pushedBg;
	public boolean isMovable() {
		return movable;
	}

	public void setMovable(boolean b) {
		movable = b;
	}

	public void setOffsetLocation(int x, int y) {
		offset.x = x;
		offset.y = y;		
	}
	
	public void setGotFocusCommand(int s) {
		gotFocusCommand = s;
	}
	
	public void setGotFocusCommand(String s) {
		// Integer.parseInt throws NumberFormatException on non-numeric text; the same holds for
		// the other String setters.
		gotFocusCommand = Integer.parseInt(s);
	}
	
	public int getGotFocusCommand() {
		return gotFocusCommand;
	}

	public void setLostFocusCommand(int s) {
		lostFocusCommand = s;
	}
	
	public void setLostFocusCommand(String s) {
		lostFocusCommand = Integer.parseInt(s);
	}
	
	public int getLostFocusCommand() {
		return lostFocusCommand;
	}
	
	public void setValueAdjustedCommand(int s) {
		valueAdjustedCommand = s;
	}
	
	public void setValueAdjustedCommand(String s) {
		valueAdjustedCommand = Integer.parseInt(s);
	}

	public int getValueAdjustedCommand() {
		return valueAdjustedCommand;
	}
	
	/**
	 * Only one level deep: a second push before a pop is ignored, so pop restores the color that
	 * was there before the first push.
	 */
	public void pushBgColor(Color c) {
		if (pushedBg == null) {
			pushedBg = super.getBackground();
			super.setBackground(c);
		}
	}

	public void popBgColor() {
		// super.setBackground leaves the remembered enabled color unchanged.
		if (pushedBg != null) super.setBackground(pushedBg);
		pushedBg = null;
	}

	
}
