package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.FocusManager;
import javax.swing.JToggleButton;

/*
 * Appx Toggle Button Control
 */
public class AppxToggleButton extends JToggleButton implements AppxControl, 
                                                               AppxControlCache, 
                                                               AppxControlItem, 
                                                               KeyListener, 
                                                               ItemListener, 
                                                               FocusListener {
     private static final long serialVersionUID = -4835144553143188760L;
     
     public static final String what_str = "@"+"(#)"+"Appx $Header: /src/cvs/joe/view/AppxToggleButton.java,v 1.1.2.9 2013/10/30 01:16:13 devuser Exp $";

     /**
      * Pixel adjustments added to the cell-based location and size.
      */
     private Rectangle offset = new Rectangle(0, 0, 0, 0);
     private Display parent;
     /**
      * Position and size in character cells. It stays null until initControl or setCellBounds
      * runs, and containsCell, getLocation and getPreferredSize all read it.
      */
     private Rectangle bounds;
     private boolean touched = false;
     private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

     /**
      * adds a button to focus traversal for scan.
      *
      * @param b add a button if true
      */
     public void addScanButton(boolean b) {
          // does not apply to toggle buttons
     }

     /**
      * Checks if the point is contained within the rectangle on screen by the
      * control.
      *
      * @param x position
      * @param y position
      * @return true if contained
      */
     public boolean containsCell(int x, int y) {
          // x and y are in cells, not pixels.
          if (bounds.contains(new Point(x, y)))
               return true;
          return false;
     }

     /**
      * When the a control get's focus then take this action.
      *
      * @param evt focus event
      */
     public void focusGained(FocusEvent evt) {
          AppxControlUtils.focusGained(parent);
     }

     /**
      * When the a control looses focus then take this action.
      *
      * @param evt focus event
      */
     public void focusLost(FocusEvent evt) {
     }

     public AppxToggleButton() {
          addKeyListener(this);
          addItemListener(this);
          // Mouse presses and motion go to the shared CharView.view. Releases and clicks are not
          // forwarded.
          addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent evt) {
                         CharView.view.mousePressed(evt);
                    }
               });
          addMouseMotionListener(CharView.view);
     }

     /**
      * @return the hidden AppxText
      */
     public String getAppxText() {
          // The hidden value is one character: the document language's yes character when
          // selected, and its no character otherwise.
          if (isSelected())
               return ""+((char)CharView.document.langId.ucsYes);
          return ""+((char)CharView.document.langId.ucsNo);
     }

     /**
      * Returns the cell bounds for this control.
      *
      * @return the bounds
      */
     public Rectangle getCellBounds() {
          return bounds;
     }

     /**
      * @return the location
      */
     public Point getLocation() {
          // An iconless one-cell toggle is dropped by the character descent plus 2 pixels, or 3
          // inside the scroller. For example, cell (5,2) with 8x16 characters, descent 4 and zero
          // offset gives (40, 38).
          if (getIcon() == null && bounds.width == 1 && bounds.height == 1) {
               if (parent.scrollerContains(bounds.x, bounds.y)) {
                    return new Point( bounds.x*CharView.charWidth+offset.x, 
                                      bounds.y*CharView.charHeight 
                                      + parent.getView().charDescent + offset.y + 3);
               }
               return new Point( bounds.x*CharView.charWidth+offset.x, 
                                 bounds.y*CharView.charHeight 
                                 + parent.getView().charDescent + offset.y + 2);
          }
          return new Point( bounds.x*CharView.charWidth + offset.x, 
                            bounds.y*CharView.charHeight + offset.y);
     }

     public Rectangle getOffset() {
          return offset;
     }

     /**
      * @return the preferred size
      */
     public Dimension getPreferredSize() {
          // An iconless one-cell toggle is a fixed 13x13. With an icon it takes the UI's size.
          // Otherwise it spans its cells plus the offset, so 3x1 cells with 8x16 characters give
          // 24x16.
          if (getIcon() == null && bounds.width == 1 && bounds.height == 1) 
               return new Dimension(12+1, 12+1);
          else if (bounds.width == 1 && bounds.height == 1)
               return super.getPreferredSize();
          return new Dimension(bounds.width*CharView.charWidth+offset.width, 
                               bounds.height*CharView.charHeight + offset.height);
     }

     /**
      * @return the tab level
      */
     public int getTabable() {
          return appxControlItemObj.getTabable(parent);
     }

     /**
      * initializes with defaults.
      *
      * @param x the x position
      * @param y the y position
      * @param w the width
      * @param h the height
      */
     public void initControl(Display disp, int x, int y , int w, int h, boolean ucs) {
          parent = disp;
          bounds = new Rectangle(x,y,w,h);
          offset = new Rectangle(0,0,0,0);
          setTouched(false);
     }

     /**
      * @return the focusable boolean
      */
     public boolean isFocusable() {
          // A disabled toggle is never offered as focusable.
          return appxControlItemObj.isFocusable(isEnabled() ? super.isFocusable():false);
     }

     /**
      * @return the touched
      */
     public boolean isTouched() {
          return touched;
     }

     /**
      * @param evt item event
      */
     public void itemStateChanged(ItemEvent evt) {
          // Every selection change marks the control as touched, including programmatic ones from
          // setAppxText or updateOptions. An event is queued only when the command is non-empty.
          setTouched(true);
          if (getActionCommand() != null && getActionCommand().length() > 0) {
               ActionEvent e = new ActionEvent(this, 
                                               ActionEvent.ACTION_PERFORMED, 
                                               getActionCommand(), 
                                               0);
               parent.getView().bufferAppxEvent(e);
          }
     }

     /**
      * Process the keystroke.
      *
      * @param evt key event
      */
     public void keyPressed(KeyEvent evt) {
          AppxControlUtils.keyPressed(evt, parent);
     }

     /**
      * Process the keystroke.
      *
      * @param evt key event
      */
     public void keyReleased(KeyEvent evt) {
          AppxControlUtils.keyReleased(evt, parent);
     }

     /**
      * Process the keystroke.
      *
      * @param evt key event
      */
     public void keyTyped(KeyEvent evt) {
          // Acts only on keys that AppxControlUtils accepts. The yes or no character sets or
          // clears the toggle and moves focus on, space toggles it, and every accepted key is
          // consumed.
          if (AppxControlUtils.keyTyped(evt, parent)) {
               FocusManager fm = FocusManager.getCurrentManager();
               // The key character is cast to a byte, so only its low 8 bits are compared.
               if (parent.getView().isLogYes((byte)evt.getKeyChar())) {
                    setSelected(true);
                    fireStateChanged();
                    if (fm instanceof AppxFocusManager)
                         ((AppxFocusManager)fm).focusNextComponentTypeout(this);
                    else
                         fm.focusNextComponent(this);
               }
               else 
                    if (parent.getView().isLogNo((byte)evt.getKeyChar())) {
                         setSelected(false);
                         fireStateChanged();
                         if (fm instanceof AppxFocusManager)
                              ((AppxFocusManager)fm).focusNextComponentTypeout(this);
                         else
                         fm.focusNextComponent(this);
                }
                else 
                    if (evt.getKeyChar() == ' ')
                         doClick();
                evt.consume();
          }
     }  

     public AppxToggleButton(Display prnt, int x, int y , int w, int h) {

     }

     /** 
      * Sets the content on the screen.
      *
      * getAppxText will return a string indicating if this field is selected.
      * The str param will need to be parsed accordingly.
      *
      * @param str to set content to
      */
     public void setAppxText(String str) {
          // Selected only when the first character is the language's yes character. Null, empty or
          // any other text clears the toggle.
          if (str != null && str.length() > 0 && str.charAt(0) == (char)CharView.document.langId.ucsYes) {
               setSelected(true);
          }
          else
               setSelected(false);

     }

     /**
      * Sets the cell bounds for this control.
      *
      * @param x value in cells
      * @param y value in cells
      * @param width value in cells
      * @param height value in cells
      */
     public void setCellBounds(int x, int y , int width, int height) {
          bounds = new Rectangle(x,y,width,height);
     }

     /**
      * Sets the margin for this toggle.
      *
      * @param insets margin
      */
     public void setMargin(Insets insets) {
          // The insets are passed on only when they differ from the current margin or no margin is
          // set, so an equal margin causes no property change.
          if (getMargin() != null && !getMargin().equals(insets)) 
               super.setMargin(insets);
          else if (getMargin() == null)
               super.setMargin(insets);
     }

     /**
      * Changes the existing offset in place, so the rectangle returned by getOffset reflects the
      * new values.
      */
     public void setOffset(int x, int y, int width, int height) {
          offset.x = x;
          offset.y = y;
          offset.width = width;
          offset.height = height;
     }

     public void setOffset(Rectangle rect) {
          if (rect == null)
               setOffset(0,0,0,0);
          else
               setOffset(rect.x, rect.y, rect.width, rect.height);
     }

     /**
      * set the tab level
      * @param tab level
      */
     public void setTabable(int tab) {
          appxControlItemObj.setTabable(tab);
     }

     /**
      * @param tab the tabable to set
      */
     public void setTabable(boolean tab) {
          appxControlItemObj.setTabable(tab);
     }

     /**
      * @param bool the touched to set
      */
     public void setTouched(boolean bool) {
          // AppxControlUtils is notified only when the flag actually changes.
          if (touched != bool) 
               AppxControlUtils.setTouched(bool);
          touched = bool;
     }


     /**
      * Updates this component with options from an already setup component such
      * as reseting the font or setting the text.
      *
      * @param options an already existing setup component
      */
     public void updateOptions(AppxControlCache options) {
          // options must be an AppxToggleButton, or the cast throws. The action command is copied
          // before setSelected so that a state change queues its event with the copied command.
          AppxToggleButton op = (AppxToggleButton)options;

          setActionCommand(op.getActionCommand());
          setToolTipText(op.getToolTipText());
          setBackground(op.getBackground());
          setForeground(op.getForeground());
          setFont(op.getFont());

          setRolloverEnabled(op.isRolloverEnabled());
          setRolloverIcon(op.getRolloverIcon());
          setDisabledIcon(op.getDisabledIcon());
          setRolloverSelectedIcon(op.getRolloverSelectedIcon());
          setPressedIcon(op.getPressedIcon());
          setSelectedIcon(op.getSelectedIcon());
          setIcon(op.getIcon());
          setText(op.getText());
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

     /**
      * Does not redraw while the screen is locked.
      */
     public void paintImmediately(int x, int y, int width, int height) {
          if (!parent.isScreenLocked())
               super.paintImmediately(x,y,width,height);
     }

     private boolean movable = false;

     public boolean isMovable() {
          return movable; 
     }
     public void setMovable(boolean b) {
          movable = b;
     }
     /**
      * Moves the offset but keeps its width and height.
      */
     public void setOffsetLocation(int x,int y) {
          offset.x = x;
          offset.y = y;
     } 

     private Color pushedBg;

     public void pushBgColor(Color color) {
          // Only the first push saves a color. A second push before popBgColor is ignored, so
          // pushes do not nest.
          if (pushedBg == null) {
               pushedBg = super.getBackground();
               super.setBackground(color);
          }
     }

     public void popBgColor() {
          if (pushedBg != null)
               super.setBackground(pushedBg);
          pushedBg = null;
     }
}
