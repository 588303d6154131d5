/*
 * Builds a title strip for a Display with an icon label on the left, a title label in the centre
 * and a row of help, ok and close buttons on the right. The buttons draw their own glyphs, pass
 * their action and key events to the display's view, and carry Document option codes as action
 * commands. The constructor only stores the display, so initTitlebar must run before any call that
 * touches the buttons. Height follows CharView.charHeight, width follows the display's preferred
 * width, and the bar is opaque only while it shows non-empty title text.
 */
package view;

import com.sun.java.swing.plaf.windows.WindowsButtonUI;

import doc.Document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AppxTitlebar extends JPanel implements AppxScaledResource, AppxAntiAliasControl {

     /**
      * Button that draws its glyph with one-pixel lines around a centre point taken from its
      * preferred size. When disabled, it first draws a white copy shifted one pixel down and
      * right, then the glyph in gray, which gives an embossed look.
      */
     private class NoFocusButton extends JButton {

          private static final long serialVersionUID = 3278103153240788076L;
          /**
           * Selects the glyph (CLOSE_BUTTON, CHECK_BUTTON or HELP_BUTTON). vista is -1 until
           * isOpaque first runs, then 1 for the Windows XP-style UI and 0 otherwise.
           */
          private int type = 0;
          private int vista = -1;

          public NoFocusButton(int type) {
               this.type = type;
               // isFocusable is overridden and reads type, so type must be assigned first. This
               // call stores the matching property: false for the help button, true for the other
               // two.
               setFocusable(isFocusable());
          }
          public boolean isFocusable() {
               if (type == HELP_BUTTON)
                    return false;
               return true;
          }
          public void paintComponent(Graphics g) {
               super.paintComponent(g);
               Point center;
               Dimension prefSize;
               if (this.type == CLOSE_BUTTON) {
                    prefSize = getPreferredSize();
                    // With the +1 and the two later -1 steps, the centre ends up at (width/2,
                    // height/2 - 1). For example, a 12x12 button is centred at (6,5).
                    center = new Point(prefSize.width/2+1, prefSize.height/2-0);
                    center.x -= 1;
                    center.y -= 1;
                    if (isEnabled())
                         g.setColor(Color.black);
                    else {
                         g.setColor(Color.white);
                         g.drawLine(center.x-3, center.y-2, center.x+3, center.y+4);
                         g.drawLine(center.x-2, center.y-2, center.x+4, center.y+4);
                         g.drawLine(center.x-3, center.y+4, center.x+3, center.y-2);
                         g.drawLine(center.x-2, center.y+4, center.x+4, center.y-2);
                         g.setColor(Color.gray);
                    }
                    // Two parallel diagonals in each direction make a cross two pixels thick that
                    // spans about seven pixels.
                    g.drawLine(center.x-4, center.y-3, center.x+2, center.y+3);
                    g.drawLine(center.x-3, center.y-3, center.x+3, center.y+3);
                    g.drawLine(center.x-4, center.y+3, center.x+2, center.y-3);
                    g.drawLine(center.x-3, center.y+3, center.x+3, center.y-3);
               }
               if (this.type == CHECK_BUTTON) {
                    prefSize = getPreferredSize();
                    center = new Point(prefSize.width/2+1, prefSize.height/2-0);
                    center.x -= 1;
                    center.y -= 1;
                    if (isEnabled())
                         g.setColor(Color.black);
                    else {
                         g.setColor(Color.white);
                         g.drawLine(center.x-3, center.y+1, center.x-1, center.y+3);
                         g.drawLine(center.x-3, center.y+2, center.x-1, center.y+4);
                         g.drawLine(center.x-1, center.y+3, center.x+4, center.y-2);
                         g.drawLine(center.x-1, center.y+4, center.x+4, center.y-1);
                         g.setColor(Color.gray);
                    }
                    // A short stroke down and to the right, then a longer stroke up and to the
                    // right, each doubled one pixel lower, form the check mark.
                    g.drawLine(center.x-4, center.y-0, center.x-2, center.y+2);
                    g.drawLine(center.x-4, center.y+1, center.x-2, center.y+3);
                    g.drawLine(center.x-2, center.y+2, center.x+3, center.y-3);
                    g.drawLine(center.x-2, center.y+3, center.x+3, center.y-2);
               }
               if (this.type == HELP_BUTTON) {
                    prefSize = getPreferredSize();
                    center = new Point(prefSize.width/2+1, prefSize.height/2-0);
                    center.x -= 1;
                    center.y -= 1;
                    if (isEnabled())
                         g.setColor(Color.black);
                    else {
                         g.setColor(Color.white);
                         g.drawLine(center.x-2, center.y-3, center.x+2, center.y-3);

                         g.drawLine(center.x-3, center.y-2, center.x-2, center.y-2);
                         g.drawLine(center.x+2, center.y-2, center.x+3, center.y-2);

                         g.drawLine(center.x-3, center.y-1, center.x-2, center.y-1);
                         g.drawLine(center.x+2, center.y-1, center.x+3, center.y-1);
                         g.drawLine(center.x+1, center.y-0, center.x+2, center.y-0);

                         g.drawLine(center.x-0, center.y+1, center.x+1, center.y+1);
                         g.drawLine(center.x-0, center.y+2, center.x+1, center.y+2);

                         g.drawLine(center.x-0, center.y+4, center.x+1, center.y+4);
                         g.drawLine(center.x-0, center.y+5, center.x+1, center.y+5);
                         g.setColor(Color.gray);
                    }
                    // Draws the question mark row by row: the top bar, both sides of the bowl, the
                    // hook, the stem, then a two-row dot below a one-row gap.
                    g.drawLine(center.x-3, center.y-4, center.x+1, center.y-4);

                    g.drawLine(center.x-4, center.y-3, center.x-3, center.y-3);
                    g.drawLine(center.x+1, center.y-3, center.x+2, center.y-3);

                    g.drawLine(center.x-4, center.y-2, center.x-3, center.y-2);
                    g.drawLine(center.x+1, center.y-2, center.x+2, center.y-2);
                    g.drawLine(center.x+0, center.y-1, center.x+1, center.y-1);

                    g.drawLine(center.x-1, center.y-0, center.x+0, center.y-0);
                    g.drawLine(center.x-1, center.y+1, center.x+0, center.y+1);
                    g.drawLine(center.x-1, center.y+3, center.x+0, center.y+3);
                    g.drawLine(center.x-1, center.y+4, center.x+0, center.y+4);
               }
          }
          /**
           * On the first call, checks whether the Windows button UI is installed and swing.noxp is
           * unset. If so, the button reports itself non-opaque so the themed background shows
           * through. The answer is cached in vista and is not checked again.
           */
          public boolean isOpaque() {
               if (vista == -1) 
                    if (getUI() instanceof WindowsButtonUI 
                        && System.getProperty("swing.noxp") == null) {
                         vista = 1;
                    } else
                         vista = 0;

               if (vista == 0)
                    return true;
               return false;
          }
          public Dimension getPreferredSize() {
               // Until isOpaque has set vista, this uses the smaller size. XP-style buttons are
               // one pixel larger: with charHeight 16 they are 13x13 instead of 12x12.
               if (vista == 1)
                    return new Dimension(CharView.charHeight - 3, CharView.charHeight - 3);
               return new Dimension(CharView.charHeight - 4, CharView.charHeight - 4);
          }
     }

     private static final long serialVersionUID = 159807767539389159L;
     /**
      * Type codes passed to NoFocusButton to choose its glyph and focus behaviour.
      */
     public static final int CLOSE_BUTTON = 1;
     public static final int CHECK_BUTTON = 2;
     public static final int HELP_BUTTON = 3;

     /**
      * Supplies the border insets and preferred width used for sizing, and the view that receives
      * every button's events.
      */
     protected Display display;
     private JLabel title;
     private JButton closeButton;
     private JButton okButton;
     private JButton helpButton;
     private JLabel titleIcon;
     /**
      * Stays -1 until setImageScale is called.
      */
     private int imageScale = -1;
     private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();

     public boolean isAntiAlias() {
          return antiAlias.isAntiAlias();
     }
     public void setAntiAlias(boolean b) {
          antiAlias.setAntiAlias(b);
     }

     public void paint(Graphics g) {
          super.paint(g);
     }
     /**
      * Returns the bar to a default state for reuse: all three buttons shown, text aligned left,
      * no icon or text, not opaque, anti-aliasing on. It needs initTitlebar to have run.
      */
     public void cleanup() {
          closeButton.setVisible(true);
          okButton.setVisible(true);
          helpButton.setVisible(true);
          setHorizontalAlignment(JLabel.LEFT);
          setIcon(null);
          setText(null);
          setOpaque(false);
          setAntiAlias(true);
     }
     public JButton getHelpButton() {
          // Returns null when either the bar or the button is hidden, so callers can use null to
          // test whether the button is available.
          if (isVisible() && helpButton.isVisible())
               return helpButton;
          return null;
     }
     public Point getLocation() {
          // Places the bar 2 pixels inside the display's border, measured from the display's full
          // insets. If both insets are 3, the result is (2,2).
          Insets bord = display.getBorder().getBorderInsets(display);
          return new Point(2 + bord.left - display.getInsets().left,
                           2 + bord.top - display.getInsets().top);
     }
     public JButton getOkButton() {
          if (isVisible() && okButton.isVisible())
               return okButton;
          return null;
     }
     public Dimension getPreferredSize() {
          Insets bord = display.getBorder().getBorderInsets(display);
          // The returned height is always exactly charHeight. The width is the display's preferred
          // width minus 4 and the border's left and right insets. For example, a width of 400 with
          // 2-pixel sides gives 392.
          Dimension dim = super.getPreferredSize();
          if (dim.height < CharView.charHeight)
               dim.height = CharView.charHeight;
          return new Dimension(display.getPreferredSize().width - 4 - bord.left - bord.right, 
                               CharView.charHeight);
     }
     public String getText() {
          if (title != null)
               return title.getText();
          return null;
     }
     /**
      * Creates all child components and wires them to the display's view. It must run after the
      * constructor and before any button setter, cleanup, or the getHelpButton and getOkButton
      * getters.
      */
     public void initTitlebar() {
          titleIcon = new JLabel() {
                    private static final long serialVersionUID = -1355426169371361607L;
                    public Dimension getPreferredSize() {
                         // Widens the icon label by one character cell so the icon is not pressed
                         // against the title.
                         return new Dimension(super.getPreferredSize().width + CharView.charWidth,
                                              super.getPreferredSize().height);
                    }
                };
          titleIcon.setFocusable(false);
          titleIcon.setHorizontalAlignment(JLabel.CENTER);
          title = new JLabel();
          title.setFocusable(false);
          closeButton = new NoFocusButton(CLOSE_BUTTON);
          closeButton.setFocusPainted(false);
          // The view handles each button's click through the string form of its Document option
          // code: OPT_END for close, OPT_ENTER for ok, OPT_WHATS_THIS for help.
          closeButton.addActionListener(display.getView());
          closeButton.addKeyListener(display.getView());
          closeButton.setActionCommand(Integer.toString(Document.OPT_END));
          okButton = new NoFocusButton(CHECK_BUTTON);
          okButton.setFocusPainted(false);
          okButton.addActionListener(display.getView());
          okButton.addKeyListener(display.getView());
          okButton.setActionCommand(Integer.toString(Document.OPT_ENTER));
          helpButton = new NoFocusButton(HELP_BUTTON);
          helpButton.setFocusPainted(false);
          helpButton.addActionListener(display.getView());
          helpButton.addKeyListener(display.getView());
          helpButton.setActionCommand(Integer.toString(Document.OPT_WHATS_THIS));
          JPanel buttonPane = new JPanel();
          buttonPane.setFocusable(false);
          FlowLayout flow = new FlowLayout();
          // Zero gaps keep the buttons packed edge to edge.
          flow.setHgap(0);
          flow.setVgap(0);
          buttonPane.setOpaque(false);
          buttonPane.setLayout(flow);
          buttonPane.setBorder(null);
          JLabel fillerLabel = new JLabel(" "); // spacer between help and ok buttons
          fillerLabel.setFocusable(false);
          buttonPane.add(helpButton);
          buttonPane.add(fillerLabel);
          buttonPane.add(okButton);
          buttonPane.add(closeButton);
          // These isOpaque calls also fix each button's vista flag. When all three buttons are
          // themed, a 1-pixel margin is used; otherwise the margin is 2 pixels.
          if (!okButton.isOpaque() && !helpButton.isOpaque() && !closeButton.isOpaque())
               setBorder(BorderFactory.createEmptyBorder(1,0,1,1));
          else
               setBorder(BorderFactory.createEmptyBorder(2,0,2,2));
          // The buttons sit at the east edge, the icon at the west, and the title takes the
          // remaining centre space.
          setLayout(new BorderLayout());
          add(buttonPane, BorderLayout.EAST);
          add(titleIcon, BorderLayout.WEST);
          add(title, BorderLayout.CENTER);
     }
     /**
      * Only stores the display. The child components do not exist until initTitlebar runs.
      */
     public AppxTitlebar(Display disp) {
          setFocusable(false);
          display = disp;
     }
     public void setButtonBackground(Color c) {
          closeButton.setBackground(c);
          okButton.setBackground(c);
          helpButton.setBackground(c);
     }
     public void setButtonBorder(Border b) {
          closeButton.setBorder(b);
          okButton.setBorder(b);
          helpButton.setBorder(b);
     }
     public void setButtonForeground(Color c) {
          closeButton.setForeground(c);
          okButton.setForeground(c);
          helpButton.setForeground(c);
     }
     public void setCloseable(boolean b) {
          closeButton.setVisible(b);
     }
     /**
      * Also enables or disables all three buttons, and disabled buttons paint their gray embossed
      * glyphs.
      */
     public void setEnabled(boolean b) {
          super.setEnabled(b);
          closeButton.setEnabled(b);
          okButton.setEnabled(b);
          helpButton.setEnabled(b);
     }
     /**
      * Only the title label gets the font. The panel's own font, which getScaleBaseHeight
      * measures, is left unchanged.
      */
     public void setFont(Font font) {
          if (title != null)  // still in constructor
               title.setFont(font);
     }
     public void setBackground(Color c) {
          super.setBackground(c);
          // Without opacity the new colour would not paint. A later setText with null or empty
          // text turns opacity off again.
          setOpaque(true);   // make sure is opaque
     }
     public void setForeground(Color fg) {
          if (title != null)
               title.setForeground(fg);
     }
     public void setHelpable(boolean b) {
          helpButton.setVisible(b);
     }
     public void setHorizontalAlignment(int a) {
          if (title != null)
               title.setHorizontalAlignment(a);
     }
     public void setHorizontalTextPosition(int a) {
          if (title != null)
               title.setHorizontalTextPosition(a);
     }
     public Icon getIcon() {
          if (titleIcon != null)
               return titleIcon.getIcon();
          return null;
     }
     public void setIcon(Icon icon) {
          if (titleIcon != null)
               titleIcon.setIcon(icon);
     }
     public void setOKable(boolean b) {
          okButton.setVisible(b);
     }
     /**
      * Opacity follows the text: any non-empty string makes the bar opaque, while null or "" makes
      * it transparent.
      */
     public void setText(String text) {
          if (title != null)
               title.setText(text);
          if (text != null && text.length() != 0)
               setOpaque(true);
          else
               setOpaque(false);
     }
     public void setVerticalAlignment(int a) {
          if (title != null)
               title.setVerticalAlignment(a);
     }
     public void setVerticalTextPosition(int a) {
          if (title != null)
               title.setVerticalTextPosition(a);
     }
     /**
      * The bar itself never takes keyboard focus, whatever setFocusable was given.
      */
     public boolean isFocusable() {
          return false;
     }
     public int  getImageScale() {
          return imageScale; 
     }
     /**
      * getScaleType always returns 1, so the base is the panel font's ascent minus its descent.
      * For example, ascent 12 and descent 3 give 9. If no metrics are available, it falls back to
      * charHeight.
      */
     public int  getScaleBaseHeight() {
          if (getScaleType() == 1) {
               FontMetrics fm = getFontMetrics(getFont());
               if (fm != null)
                    return fm.getAscent() - fm.getDescent();
               return CharView.charHeight;
          }
          return getPreferredSize().height;
     }
     public int  getScaleType() {
          return 1;
     }
     /**
      * Ignores its argument, so getScaleType keeps returning 1.
      */
     public void setScaleType(int type) {
     }
     /**
      * Stores the scale as given and does not check it.
      */
     public void setImageScale(int scale) {
          imageScale = scale;
     }
}
