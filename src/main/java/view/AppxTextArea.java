/*
 * A word-wrapping, multi-line text field placed on a character-cell grid: a scroll pane wraps an
 * inner JTextArea whose LimitedPlainDocument is built from a character limit and an upper-case
 * flag. Pixel position and size come from cell bounds times CharView character metrics plus a
 * pixel offset. Document edits mark the control touched, which restarts a timer whose firing
 * buffers the value-adjusted command to the view. Focus gain buffers the got-focus command, and
 * focus loss hands lost-focus and value-adjusted commands to the view, gated by
 * CharView.view_2.readyForInput and window activity. Text leaves and enters with newlines swapped
 * for the pilcrow character unless the view reports FEATURE_NO_END_PARAG.
 */
package view;

import comm.IOHandler;
import comm.msg.MFld;

import doc.AppxToolkit;
import doc.Document;
import doc.Globals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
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
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Custom text area widget.
 */
public class AppxTextArea extends JScrollPane implements ActionListener, AppxControl, AppxControlItem, FocusListener,
        KeyListener, DocumentListener {

    private static final long serialVersionUID = -6066270189758613058L;

    /**
     * Holds the tab-order setting; getTabable resolves it against the parent display.
     */
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();
    /**
     * Background saved when the control is disabled and put back on re-enable; reset to null once
     * restored.
     */
    private Color backgroundSave = null;
    /**
     * Cell-grid rectangle, null until setCellBounds runs; containsCell, the focus handlers,
     * getLocation and getPreferredSize dereference it, so the three-argument constructor alone
     * leaves the control unusable for them.
     */
    Rectangle bounds;
    /**
     * Character capacity handed to the document when it is created; starts as rows times columns,
     * e.g. 4 rows of 20 columns gives 80.
     */
    int maxSize;

    /**
     * Pixel adjustment added to the computed location (x, y) and preferred size (width, height).
     */
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    Display parent;
    private boolean resizable = true;

    /**
     * Inner editing widget, created lazily by getTextWidget; most setters forward to it.
     */
    JTextArea text;

    /**
     * Set by any document insert, remove or change; cleared by setText so programmatic loads do
     * not count as edits.
     */
    private boolean touched = false;
    /**
     * Own focus flag maintained by focusGained and focusLost, returned by hasFocus instead of
     * Swing's focus state.
     */
    private boolean hasfocus = false;
    private boolean upperCase = false;
    MFld dataModel = null;

    // Document.OPT_NULL means "no command"
    private int gotFocusCommand = Document.OPT_NULL;
    private int lostFocusCommand = Document.OPT_NULL;
    private int valueAdjustedCommand = Document.OPT_NULL;

    /**
     * Fires actionPerformed on this control; its delay is read here and re-read on each touch in
     * setTouched.
     */
    private Timer valueTimer = new Timer(Globals.getOptionValueInteger("valueChangedTimer"), this);
    /**
     * Caret position requested for the next focus gain; zero means none, and it is consumed after
     * one use.
     */
    private int focusOffset;

    public void setFocusOffset(int focus) {
        focusOffset = focus;
    }

    public MFld getFld() {
        return dataModel;
    }

    public void setFld(MFld fld) {
        dataModel = fld;
    }

    /**
     * Zero when no field model is attached; replaceSelection validates inserted text against this
     * encoding.
     */
    public int getEncodingType() {
        if (dataModel == null) {
            return 0;
        }
        return dataModel.getEncodingType();
    }

    /**
     * Redirects mouse listeners to the inner text area so clicks on the text reach them; while
     * text is still null the listener is silently dropped.
     */
    @Override
    public void addMouseListener(MouseListener l) {

        if (text != null) {
            text.addMouseListener(l);
        }
    }

    /**
     * Builds the inner widget before sizing it and makes the scroll pane and viewport unfocusable
     * so keyboard focus always lands on the inner text area. The bounds field stays null with this
     * constructor.
     */
    public AppxTextArea(Display disp, int rows, int cols, boolean upper) {

        parent = disp;
        maxSize = rows * cols;
        upperCase = upper;

        hasfocus = false;

        // Must follow the maxSize and upperCase assignments, because creating the widget passes
        // both to its document.
        getTextWidget();
        // The cast holds because getTextWidget creates the widget with a LimitedPlainDocument.
        if (upperCase) {
            ((LimitedPlainDocument) text.getDocument()).setUpperCase();
        }
        text.setRows(rows);
        text.setColumns(cols);

        setViewportView(text);
        setFocusable(false);
        getViewport().setFocusable(false);

        // The Aqua look and feel gets its own border
        if (UIManager.getBorder("InsetBorder.aquaVariant") != null) {
            setBorder(new AppxAquaTextFieldBorder());
        } else {
            setBorder(UIManager.getBorder("TextField.border"));
        }
        // Wraps at word boundaries so long lines break inside the given column count instead of
        // scrolling sideways.
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setFont(parent.getStdFont());
        // This control listens to focus, keys and the document of the inner widget; the document
        // listener is what drives the touched state.
        text.addFocusListener(this);
        text.addKeyListener(this);
        text.getDocument().addDocumentListener(this);

        // Goes through the overridden addMouseListener, so the press handler is attached to the
        // inner text area, not the scroll pane.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                CharView.view_2.mousePressed(e);
            }
        });
        // Not redirected, so motion events are taken from the scroll pane itself.
        addMouseMotionListener(CharView.view_2);
    }

    /**
     * Note the swap: height becomes rows and width becomes columns. For (disp, 5, 3, 40, 4) the
     * area has 4 rows of 40 columns, a limit of 160 characters and bounds at cell (5,3).
     */
    public AppxTextArea(Display disp, int x, int y, int width, int height, boolean upper) {

        this(disp, height, width, upper);
        setCellBounds(x, y, width, height);
    }

    /**
     * @return True if we have focus, otherwise false.
     */
    public boolean hasFocus() {
        return hasfocus;
    }

    /**
     * Sets the border for this object
     * 
     * @param b
     *            is the border to apply
     */
    @Override
    public void setBorder(Border b) {

        setViewportBorder(b);
    }

    /**
     * @return Returns the border object for this widget.
     */
    public Border getBorder() {

        return (getViewportBorder());
    }

    /**
     * Action event handler for the periodic timer event that triggers after the
     * value changed to trigger the real event.
     */
    public void actionPerformed(ActionEvent evt) {

        if (valueAdjustedCommand != Document.OPT_NULL) {
            valueTimer.stop();
            CharView.view_2.lastOffset = text.getCaretPosition();
            CharView.view_2.readyForInput = false;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ActionEvent e = new ActionEvent(AppxTextArea.this, ActionEvent.ACTION_PERFORMED,
                            ((valueAdjustedCommand)) + "", 0);
                    parent.getView().bufferAppxEvent(e);
                }
            });
        }
    }

    public void addScanButton(boolean add) {
    }

    /**
     * Notification that something has changed, mark us as "touched", so the GET
     * knows we have changed
     */
    public void changedUpdate(DocumentEvent evt) {
        setTouched(true);
    }

    /**
     * Tests a grid cell, not a pixel: bounds (5,3,40,4) cover x 5 to 44 and y 3 to 6, so (44,6) is
     * inside and (45,6) is not.
     */
    public boolean containsCell(int x, int y) {
        if (bounds.contains(new Point(x, y))) {
            return (true);
        }
        return (false);
    }

    /**
     * Handle focus gained event. Set the border to "active"; if the window is
     * active and we are not just gaining focus, record the keyboard focus and
     * position the caret.
     */
    public void focusGained(FocusEvent evt) {
        valueTimer.stop();

        // Returning here leaves hasfocus false and the border unchanged.
        if (gotFocusCommand != Document.OPT_NULL && Document.isLocked()) {
            return;
        }

        hasfocus = true;
        if (getGraphics() != null) {
            paintBorder(getGraphics());
        }
        if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled()) {
            setBorder(BorderFactory.createLineBorder(Color.black));
            repaint();
        } else if (parent.scrollerContains(bounds.x, bounds.y) && isFocusable()) {
            setBorder(new ImageEditorBorder());
            repaint();
        }
        // When the window is inactive or has just gained focus, only the border changes: no cursor
        // move, caret placement or got-focus event.
        if (!parent.getView().isWindowActive()) {
            return;
        }
        if (parent.getView().isJustGotFocus()) {
            return;
        }

        AppxControlUtils.focusGained(parent, this);
        parent.getView().putCursor(bounds.x, bounds.y);

        getTextWidget();
        // getText swaps characters one for one, so this length matches the inner widget's length.
        int len = getText().length();
        // A requested offset past the end is padded with spaces first, e.g. "abc" with offset 6
        // becomes "abc   " and the caret goes to 6. setAppxText clears touched, so the padding
        // does not count as an edit.
        if (focusOffset > 0) {
            if (focusOffset > len) {
                String tmpStr = (getAppxText());
                while (len < focusOffset) {
                    len++;
                    tmpStr += (" ");
                }
                setAppxText(tmpStr);
            }
            text.setCaretPosition(focusOffset);
            focusOffset = 0;
        } else if (Globals.getOptionValueBoolean("autoSelect") && CharView.view_2.lastOption != Document.OPT_VALUE_CHANGED) {
            text.setCaretPosition(len);
            text.moveCaretPosition(0);
        } else if (CharView.view_2.lastOption == Document.OPT_VALUE_CHANGED && CharView.view_2.lastOffset >= 0
                && getText().length() > CharView.view_2.lastOffset) {
            text.setCaretPosition(CharView.view_2.lastOffset);
        } else {
            // Default: no selection, caret at the end.
            text.setSelectionStart(len);
            text.setSelectionEnd(len);
        }

        // readyForInput is cleared before buffering so no second event is sent until the view sets
        // it again.
        if (gotFocusCommand != Document.OPT_NULL && CharView.view_2.readyForInput) {
            CharView.view_2.readyForInput = false;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ActionEvent e = new ActionEvent(AppxTextArea.this, ActionEvent.ACTION_PERFORMED,
                            ((gotFocusCommand)) + "", 0);
                    parent.getView().bufferAppxEvent(e);
                }
            });
        }
    }

    /**
     * Set hasFocus to false and restore the border. If a lost focus or value
     * adjusted command is set, hand it to the view, which processes it after
     * this routine has returned.
     */
    public void focusLost(FocusEvent evt) {
        hasfocus = false;
        AppxControlUtils.focusLost(parent, this);

        if (getGraphics() != null) {
            paintBorder(getGraphics());
        }
        if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled()) {
            setBorder(BorderFactory.createLineBorder(Color.lightGray));
            repaint();
        } else if (parent.scrollerContains(bounds.x, bounds.y) && isFocusable()) {
            setBorder(BorderFactory.createLineBorder(Color.white));
            repaint();
        }

        if (lostFocusCommand != Document.OPT_NULL && CharView.view_2.readyForInput
                && parent.getView().isWindowActive()) {
            if ((lostFocusCommand != Document.OPT_DLU_ON_TABOUT || isTouched())) {
                parent.getView().setLostFocusCommand(
                        lostFocusCommand,
                        (valueAdjustedCommand != Document.OPT_NULL && isTouched()) ? valueAdjustedCommand
                                : Document.OPT_NULL, this);
            }
        } else if (lostFocusCommand == Document.OPT_NULL
                && valueAdjustedCommand != Document.OPT_NULL
                && CharView.view_2.readyForInput && parent.getView().isWindowActive() && isTouched()) {
            parent.getView().setLostFocusCommand(valueAdjustedCommand, Document.OPT_NULL, this);
        }
    }

    /**
     * Same as getText, including the newline-to-pilcrow swap.
     */
    public String getAppxText() {
        return getText();
    }

    public Rectangle getCellBounds() {
        return (bounds);
    }

    public Font getFont() {
        getTextWidget();
        return (text.getFont());
    }

    /**
     * One shared constant for every instance: one pixel on top, none elsewhere, whatever the
     * border.
     */
    private static Insets fixedInsets = new Insets(1, 0, 0, 0);
    
    public Insets getInsets() {
        return fixedInsets;
    }

    /**
     * Cell position times character size plus offset. With cell (5,3), 8 by 16 pixel characters
     * and a zero offset, this gives (40,48) normally, or (38,51) in web look or inside the
     * scroller.
     */
    public Point getLocation() {

        if (AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y)) {
            return (new Point((bounds.x * CharView.charWidth) - 2 + offset.x, bounds.y * CharView.charHeight + 3
                    + offset.y));
        } else {
            return (new Point((bounds.x * CharView.charWidth) + offset.x, bounds.y * CharView.charHeight + offset.y));
        }
    }

    public Rectangle getOffset() {
        return (offset);
    }

    /**
     * With 40 by 4 cells, 8 by 16 pixel characters and a zero offset, the normal size is 325 by 64
     * and the web or scroller size is 323 by 61.
     */
    public Dimension getPreferredSize() {

        if (AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y)) {
            return (new Dimension(bounds.width * CharView.charWidth + 4 + offset.width - 1, bounds.height
                    * CharView.charHeight - 2 + offset.height - 1));
        } else {
            return (new Dimension(bounds.width * CharView.charWidth + 5 + offset.width, bounds.height
                    * CharView.charHeight + offset.height));
        }
    }

    protected String getPropertyPrefix() {
        return "TextArea";
    }

    public int getTabable() {
        return appxControlItemObj.getTabable(parent);
    }

    /**
     * Newlines are reported as U+00B6 unless the view has FEATURE_NO_END_PARAG, e.g. "a\nb"
     * becomes "a¶b"; setText reverses this.
     */
    public String getText() {
        getTextWidget();
        if (parent.getView().checkForFeature(IOHandler.FEATURE_NO_END_PARAG)) {
            return text.getText();
        } else {
            return text.getText().replace('\n', '\u00B6');
        }

    }

    /**
     * Creates the widget once and returns the same instance afterwards. The pane and viewport
     * backgrounds are matched to the text background so the area around the text blends in.
     */
    public JTextArea getTextWidget() {

        if (text == null) {
            text = new JTextArea(new LimitedPlainDocument(maxSize, upperCase)) {
                private static final long serialVersionUID = 1750238306395475856L;

                // Text whose characters fail validation for the field's encoding is dropped as a
                // whole, with no partial insert; typed characters and pastes in JTextArea pass
                // through here.
                public void replaceSelection(String content) {
                    if (Globals.validateEncodedString(content, AppxTextArea.this.getEncodingType())) {
                        super.replaceSelection(content);
                    }
                }

                public void keyPressed(KeyEvent evt) {
                    System.err.println("text.keyPressed()=" + evt);
                }

                public void keyReleased(KeyEvent evt) {
                    System.err.println("text.keyReleased()=" + evt);
                }

                public void keyTyped(KeyEvent evt) {
                    System.err.println("text.keyTyped()=" + evt);
                }
            };
            // Uses super so only the scroll pane changes and this class's setOpaque and
            // setBackground overrides are bypassed.
            super.setOpaque(true);
            super.setBackground(text.getBackground());
            getViewport().setOpaque(true);
            getViewport().setBackground(text.getBackground());
        }
        return (text);
    }

    /**
     * Text was inserted, mark us as "touched".
     */
    public void insertUpdate(DocumentEvent evt) {
        setTouched(true);
    }

    /**
     * Read by the focus handlers to choose the disabled-but-focusable border; the inner widget
     * must already exist.
     */
    public boolean isFocusable() {
        return (text.isFocusable());
    }

    /**
     * Forwarded because the scroll pane itself is not focusable.
     */
    public void requestFocus() {
        text.requestFocus();
    }

    public boolean isResizable() {
        return (resizable);
    }

    public boolean isTouched() {
        return (touched);
    }

    /**
     * Handle keyboard events.
     */
    public void keyPressed(KeyEvent evt) {
        // Events with key code 0 are normalized by AppxControlUtils.keyFix before any test below.
        if (evt.getKeyCode() == 0) {
            AppxControlUtils.keyFix(evt);
        }

        // Page down and page up are ignored here
        if (evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN || evt.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            return;
        }

        // Enter either submits or inserts a new line, depending on the
        // modifiers and the "textReverseEnterKey" option
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // In the default mode, plain Enter submits through the parent's default button or an
            // OPT_ENTER event and is consumed; Ctrl+Enter or Shift+Enter loses its modifier so the
            // text area inserts a newline. With Ctrl and Shift both held, only Ctrl is stripped.
            if (!Globals.getOptionValueBoolean("textReverseEnterKey")) {
                if (evt.isControlDown()) {
                    // set the modifiers to be regular enter
                    evt.setModifiers(evt.getModifiers() & ~KeyEvent.CTRL_MASK);
                } else if (evt.isShiftDown()) {
                    // set the modifiers to be regular enter
                    evt.setModifiers(evt.getModifiers() & ~KeyEvent.SHIFT_MASK);
                } else {
                    if (parent.defaultButton != null) {
                        parent.defaultButton.doClick();
                    } else {
                        parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(Document.OPT_ENTER)));
                    }
                    // Consumed since we do not want the text area to handle it
                    evt.consume();
                }
            } else {
                // Reversed mode: Ctrl or Shift with Enter submits, and plain Enter passes through
                // untouched, so the text area inserts a newline.
                if (evt.isControlDown() || evt.isShiftDown()) {
                    if (parent.defaultButton != null) {
                        parent.defaultButton.doClick();
                    } else {
                        parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(Document.OPT_ENTER)));
                    }
                    evt.consume();
                }
            }
        } else {
            // All non-Enter keys, apart from the page keys above, go to the shared handler.
            AppxControlUtils.keyPressed(evt, parent);
        }
    }

    /**
     * Tab is handled on release: Shift+Tab moves focus backward, plain Tab moves it forward, and
     * both are consumed before the shared handler sees them.
     */
    public void keyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == 0) {
            AppxControlUtils.keyFix(evt);
        }

        // Page down and page up are ignored here
        if (evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN || evt.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            return;
        }

        // Tab moves the focus instead of inserting a tab
        if (evt.getKeyCode() == KeyEvent.VK_TAB && evt.isShiftDown()) {
            transferFocusBackward();
            evt.consume();
            return;
        }
        if (evt.getKeyCode() == KeyEvent.VK_TAB && !evt.isShiftDown()) {
            transferFocus();
            evt.consume();
            return;
        }

        AppxControlUtils.keyReleased(evt, parent);
    }

    public void keyTyped(KeyEvent evt) {
        // Tab is not inserted into the text
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            evt.consume();
            return;
        }
        // Page down and page up are ignored here
        if (evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN || evt.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            return;
        }

        // The Enter adjustments mirror keyPressed and apply only when the shared handler returns
        // true.
        if (AppxControlUtils.keyTyped(evt, parent)) {

            if (!Globals.getOptionValueBoolean("textReverseEnterKey")) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isControlDown()) {
                    // set the modifiers to be regular enter
                    evt.setModifiers(evt.getModifiers() & ~KeyEvent.CTRL_MASK);
                } else if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isShiftDown()) {
                    // set the modifiers to be regular enter
                    evt.setModifiers(evt.getModifiers() & ~KeyEvent.SHIFT_MASK);
                } else if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    evt.consume();
                }
            } else {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER && (evt.isControlDown() || evt.isShiftDown())) {
                    evt.consume();
                }
            }
        }
    }

    /**
     * Text was removed, mark us as "touched".
     */
    public void removeUpdate(DocumentEvent evt) {
        setTouched(true);
    }

    /**
     * Also clears touched through setText, then puts the caret at the start.
     */
    public void setAppxText(String value) {
        setText(value);
        text.setCaretPosition(0);
    }

    /**
     * Text, scroll pane and viewport get the same color so no mismatched band shows around the
     * text.
     */
    public void setBackground(Color color) {

        getTextWidget();
        text.setBackground(color);
        super.setBackground(color);
        getViewport().setBackground(text.getBackground());
    }

    public void setBorderPainted(boolean painted) {
    }

    /**
     * Replaces the rectangle outright; these coordinates are used as given, unlike
     * setCellLocation.
     */
    public void setCellBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
    }

    /**
     * Coordinates are relative to the parent: with the parent at cell (2,1), (5,3) becomes (7,4).
     * Nothing happens while bounds is null.
     */
    public void setCellLocation(int x, int y) {

        if (bounds != null) {
            bounds.x = x + parent.getCellBounds().x;
            bounds.y = y + parent.getCellBounds().y;
        }
    }

    public void setCellSize(int width, int height) {

        if (bounds != null) {
            bounds.width = width;
            bounds.height = height;
        }
    }

    /**
     * The background is saved and swapped only on a real state change, using the Aqua panel color
     * or the disabled combo box color, and restored on re-enable. The inner widget's enabled state
     * is set every time.
     */
    public void setEnabled(boolean b) {
        if (b != this.isEnabled()) {
            super.setEnabled(b);
            if (!b) {
                backgroundSave = getBackground();
                // The Aqua look and feel uses the panel background when disabled
                if (UIManager.getBorder("InsetBorder.aquaVariant") != null) {
                    setBackground((Color) UIManager.get("Panel.background"));
                } else {
                    setBackground((Color) UIManager.get("ComboBox.disabledBackground"));
                }
            } else {
                setBackground(backgroundSave);
                backgroundSave = null;
            }
        }
        getTextWidget();
        text.setEnabled(b);
    }

    public void setFont(Font font) {
        getTextWidget();
        text.setFont(font);
    }

    public void setFontSize(int size) {
    }

    /**
     * Setting the disabled text color too keeps disabled text in the same color.
     */
    public void setForeground(Color color) {
        getTextWidget();
        text.setForeground(color);
        text.setDisabledTextColor(color);
    }

    /**
     * Updates the live document's limit as well; the field alone only affects a document created
     * later.
     */
    public void setMaxLen(int max) {

        maxSize = max;
        javax.swing.text.Document doc = getTextWidget().getDocument();
        if (doc instanceof LimitedPlainDocument) {
            ((LimitedPlainDocument) doc).setMaxCharacters(max);
        }
    }

    public void setOffset(Rectangle newOffset) {
        offset = newOffset;
    }

    /**
     * Applies to all three layers so they stay consistent with setBackground.
     */
    public void setOpaque(boolean b) {
        getTextWidget();
        text.setOpaque(b);
        super.setOpaque(b);
        getViewport().setOpaque(b);
    }

    public void setResizable(boolean b) {
        resizable = b;
    }

    public void setTabable(boolean tab) {
        appxControlItemObj.setTabable(tab);
    }

    public void setTabable(int tab) {
        appxControlItemObj.setTabable(tab);
    }

    /**
     * A null value leaves the text unchanged but still clears touched. Pilcrows become newlines
     * unless FEATURE_NO_END_PARAG is set. Touched is cleared after the document events have set
     * it, which also stops the value timer.
     */
    public void setText(String txt) {
        getTextWidget();
        if (txt != null) {
            if (parent.getView().checkForFeature(IOHandler.FEATURE_NO_END_PARAG)) {
                text.setText(txt);
            } else {
                text.setText(txt.replace('\u00B6', '\n'));
            }
        }
        setTouched(false);
    }

    public void setToolTipText(String tip) {
        getTextWidget();
        text.setToolTipText(tip);
    }

    /**
     * Ignored entirely while the parent screen is locked. AppxControlUtils is told only on a real
     * change. Each edit restarts the timer with the full delay, so the value-adjusted event fires
     * once typing pauses; without a command the timer is stopped.
     */
    public void setTouched(boolean newTouched) {

        if (parent.isScreenLocked()) {
            return;
        }

        if (touched != newTouched) {
            AppxControlUtils.setTouched(newTouched);
        }
        touched = newTouched;
        if (touched && valueAdjustedCommand != Document.OPT_NULL) {
            valueTimer.setDelay(Globals.getOptionValueInteger("valueChangedTimer"));
            valueTimer.setInitialDelay(Globals.getOptionValueInteger("valueChangedTimer"));
            valueTimer.restart();
        } else {
            valueTimer.stop();
        }
    }

    /**
     * Copies state from another AppxTextArea and throws ClassCastException for any other control.
     * The text goes through getText and setText, so the pilcrow conversion round-trips and touched
     * ends up cleared.
     */
    public void updateOptions(AppxControl options) {

        AppxTextArea op = (AppxTextArea) options;
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setText(op.getText());
        setBorder(op.getBorder());
        setEnabled(op.isEnabled());
        setTabable(op.getTabable());
    }

    /**
     * Refreshes the inner widget's look together with the scroll pane's.
     */
    public void updateUI() {
        super.updateUI();
        getTextWidget().updateUI();
    }

    public void setMargin(Insets insets) {
        AppxControlUtils.setMargin(this, insets);
    }

    /**
     * Immediate painting is suppressed while the parent screen is locked.
     */
    public void paintImmediately(int x, int y, int w, int h) {
        if (!parent.isScreenLocked()) {
            super.paintImmediately(x, y, w, h);
        }
    }

    private boolean movable = false;

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean b) {
        movable = b;
    }

    /**
     * Changes only the position part of the offset; width and height adjustments are kept.
     */
    public void setOffsetLocation(int x, int y) {
        offset.x = x;
        offset.y = y;
    }

    public void setHorizontalAlignment(int alignment) {
    }

    public void setVerticalAlignment(int alignment) {
    }

    public void setGotFocusCommand(int command) {
        gotFocusCommand = command;
    }

    /**
     * Each String overload parses an integer command and throws NumberFormatException on
     * non-numeric input.
     */
    public void setGotFocusCommand(String command) {
        gotFocusCommand = Integer.parseInt(command);
    }

    public int getGotFocusCommand() {
        return (gotFocusCommand);
    }

    public void setLostFocusCommand(int command) {
        lostFocusCommand = command;
    }

    public void setLostFocusCommand(String command) {
        lostFocusCommand = Integer.parseInt(command);
    }

    public int getLostFocusCommand() {
        return lostFocusCommand;
    }

    public void setValueAdjustedCommand(int command) {
        valueAdjustedCommand = command;
    }

    public void setValueAdjustedCommand(String command) {
        valueAdjustedCommand = Integer.parseInt(command);

    }

    public int getValueAdjustedCommand() {
        return valueAdjustedCommand;
    }

    private Color pushedBg;

    /**
     * One level deep: a second push while one is active is ignored, keeping the first saved color.
     * Only the inner widget's background changes.
     */
    public void pushBgColor(Color color) {
        if (pushedBg == null) {
            pushedBg = getTextWidget().getBackground();
            getTextWidget().setBackground(color);
        }
    }

    /**
     * Restores the saved color and clears it; calling it without a push does nothing.
     */
    public void popBgColor() {
        if (pushedBg != null) {
            getTextWidget().setBackground(pushedBg);
        }
        pushedBg = null;
    }

}
