/*
 * Shared static helpers for Swing controls. The focus handlers set the view's default button and
 * push or pop a focus background colour when the colorFocusedFieldBg option is non-empty. The key
 * handlers either queue raw key events in the view's buffer or pass them to the view. keyPressed
 * stores the last key code, which keyTyped later reads. The rest add margin borders, fill border
 * backgrounds and forward the touched flag. focusGained and focusLost apply the same option test,
 * so they must be called in pairs to keep the colour stack balanced.
 */
package view;

import debug.AppxDebug;

import doc.Globals;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * AppxControlUtils defines global utility functions for AppxControl methods
 *
 */

public abstract class AppxControlUtils {

    public static Rectangle nullOffset = new Rectangle(0, 0, 0, 0);
    
    public static void focusGained(Display display) {
        focusGained(display, null);
    }
    public static void focusGained(Display display, AppxControl ctrl) {
        // The default button is reset on every focus gain, even when no control is given.
        display.getView().setDefaultButton(display.getDefaultButton());
        if (ctrl!=null && ctrl instanceof AppxControlItem &&  Globals.getOptionValueString("colorFocusedFieldBg")!=null && Globals.getOptionValueString("colorFocusedFieldBg").length()>0) {
            ((AppxControlItem)ctrl).pushBgColor(CharView.xlateColor(Globals.getOptionValueString("colorFocusedFieldBg")) );
        }
    }
    public static void focusLost(Display display, AppxControl ctrl ) {
        if (ctrl!=null &&  ctrl instanceof AppxControlItem && Globals.getOptionValueString("colorFocusedFieldBg")!=null && Globals.getOptionValueString("colorFocusedFieldBg").length()>0) {
            ((AppxControlItem)ctrl).popBgColor();
        }
    }
    
    public static void keyFix(KeyEvent ke) {
        // A key code of 0 means the event carries no virtual key, so the character is copied into
        // the key code. For example, 'c' becomes key code 'C' (67) with SHIFT, because letter key
        // codes equal uppercase ASCII. setModifiers replaces any modifiers the event already had.
        if (ke.getKeyCode() == 0) {
            char c = ke.getKeyChar();
            if (c >= 'a' && c <= 'z') {
                ke.setModifiers( InputEvent.SHIFT_MASK ); // treat as SHIFT + C,D,...
                c -= ('a' - 'A');
            }
            ke.setKeyCode(c); //keyCode == keyChar
            AppxDebug.log( "keyFix 0->"+c );
        }
    }
    
    /**
     * Shared by all displays and -1 until the first key press; keyTyped compares it with the
     * special option key id.
     */
    private static int lastKeyPressedCode = -1;
    public static boolean keyPressed(KeyEvent keyevent, Display display) {
        lastKeyPressedCode = keyevent.getKeyCode();
         // While the view buffers events, a plain KeyEvent is queued, consumed and reported as
         // false. Only AppxKeyEvent instances go on to normal handling.
         if (display.getView().bufferEvents()){
             if (!(keyevent instanceof AppxKeyEvent)) {
                 display.getView().bufferAppxEvent(keyevent);
                 keyevent.consume();
                 return false;
             }
         }
         
         // A matching special option key (positive id) is queued instead of handled, yet the
         // method still returns true.
         if ((display.getView().optionSpecialKeyId>0) && (display.getView().optionSpecialKeyId == keyevent.getKeyCode())) {
             display.getView().bufferAppxEvent(keyevent);
             keyevent.consume();
         }else{
         
            display.getView().keyPressed(keyevent);
         }
     return true;
    }
    
    public static boolean keyReleased(KeyEvent keyevent, Display display) {
        display.getView().startInteractiveTimer();
        if (display.getView().bufferEvents()) {
            if (!(keyevent instanceof AppxKeyEvent)) {
                display.getView().bufferAppxEvent(keyevent);
                keyevent.consume();
                return false;
            }
        }
        display.getView().keyReleased(keyevent);
        return true;
    }
    
    public static boolean keyTyped(KeyEvent keyevent, Display display) {
        if (display.getView().bufferEvents()) {
            if (!(keyevent instanceof AppxKeyEvent)) {
                display.getView().bufferAppxEvent(keyevent);
                keyevent.consume();
                return false;
            }
        }

        // Reads the global CharView.view rather than this display's view.
        if ( CharView.view.optionSpecialKeyId > 0 && AppxControlUtils.lastKeyPressedCode == CharView.view.optionSpecialKeyId ) { // swallow the typed event of the special option key
            keyevent.consume();
        }
        // The option key character is queued only when no special key is configured, meaning an
        // empty name and id 0.
        if ((keyevent.getKeyChar() == display.getView().optionKey) && (display.getView().optionSpecialKey.length()==0) &&  (display.getView().optionSpecialKeyId == 0 )) {
            display.getView().bufferAppxEvent(keyevent);
            keyevent.consume();
        }else{
            // While seqIdx is positive, digit characters are queued instead of reaching the
            // control.
            if ((display.getView().seqIdx > 0) && (keyevent.getKeyChar()>='0' && keyevent.getKeyChar()<='9')) {
                display.getView().bufferAppxEvent(keyevent);
                keyevent.consume();
            }
        }
        return true;
    }
    
    public static void setMargin(JComponent comp,Insets margin) {
        Border activeBorder=comp.getBorder();
        Border marginBorder = BorderFactory.createEmptyBorder(margin.top, margin.left, margin.bottom, margin.right);
        if (activeBorder==null)
            comp.setBorder(marginBorder);
        else {
            // The existing border stays outside and the margin is added inside it.
            comp.setBorder( BorderFactory.createCompoundBorder(activeBorder,marginBorder) ); 
        }
    }
    
    public static void paintUiComponent(JComponent comp, Graphics g, boolean filled) {
        // paint oval area in component if not fully opaque
        if ( (!comp.isOpaque()) && filled && comp.getBorder() instanceof AppxOval3DBorder ) {
            AppxOval3DBorder  border=(AppxOval3DBorder)comp.getBorder();
            border.fillBackground(g, 0, 0, comp.getPreferredSize().width, comp.getPreferredSize().height, comp.getBackground());
        }
    }
    
    public static void fillComponent(JComponent comp, Graphics g) {
        // Precondition: the border must be an AppxBorder. A null border or any other type fails
        // here.
        AppxBorder border = (AppxBorder)comp.getBorder();
        border.fillBackground(g, 0,0, comp.getPreferredSize().width, comp.getPreferredSize().height, comp.getBackground());
    }
    
    public static void setTouched(boolean bSet) {
        CharView.view.setTouched(bSet);
    }
}
