package view;
import comm.msg.MFld;
import comm.msg.MWidget;
import doc.Globals;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

public final class Display
extends JPanel
implements AppxControl, AppxScaledResource, MouseListener, AppxAntiAliasControl
{
  private static final long serialVersionUID = -7892028354877460773L;

  /** A convenient holder for a pair of Colors. */
  static class ColorPair
  {
    public Color fg;
    public Color bg;
    //-----------------------------------------------------------------------
    public ColorPair()
    { fg = null;
      bg = null;
    }
  }

  /** RCS id. */
  public final static String
  what_str = "@(#)Appx $Header: /src/cvs/joe/view/Display.java,v 1.3.2.113 2013/11/28 05:49:48 devuser Exp $",
  version = "$Revision: 1.3.2.113 $ $Date: 2013/11/28 05:49:48 $";

  @SuppressWarnings("unused")
  private boolean
    screenLocked = false,
    screenPainted = false;

  /** AppxAntiAlias aliasing. */
  private AppxAntiAliasHelper
    antiAlias = new AppxAntiAliasHelper();

  /** Scrollbars. */
  protected AppxScrollbar
    scrollB = null;
  protected AppxScrollNav
    scrollN = null;
  protected Timer
    scrollBT = null,
    scrollNT = null;
  protected Point
    mouseLastPosition = null;
  protected Rectangle
    scrollBReg = null;

  private MFld
    firstField = null;
  private CharView
    parent = null;
  private JPanel
    cPane = null;
  private AppxFocus
    catchFocus = null;
  private PrintOnScreenPanel
    posPanel = null;
  private AppxControl
    defaultFocus = null;
  public JButton
    defaultButton = null;

  private MWidget
    frameWidget = null;
  private AppxTitlebar
    titlebar = null;
  private MWidget
    workWidget = null;
  private Rectangle
    activeRegion = null;
  private AppxLabel
    fontHelper = null;
  private Dimension
    getSize = new Dimension(0,0);
  private Rectangle
    offset = new Rectangle(0,0,0,0),
    bound = new Rectangle(0,0,0,0),
    rootBound = new Rectangle(0,0,0,0);
  protected Rectangle
    scroller = null;
  private Rectangle
    scrollerSave = null;

  private Image
    tileImage = null;

  // Pointers to other displayed components, such as verbs, fields,
  // radio buttons, icon buttons, and horizontal separator lines.
  private Vector<MFld>
      fields = new Vector<MFld>();
  private Vector<AppxButton>
    scans = new Vector<AppxButton>();
  private Vector<Rectangle>
    seps = new Vector<Rectangle>();
  private Vector<ImgPanel>
    pictures = new Vector<ImgPanel>();
  private Vector<AppxControl>
    iconButtons = new Vector<AppxControl>();
  private Vector<ImgPanel>
    tempPic = new Vector<ImgPanel>();
  private Vector<AppxControl>
    tempBtn = new Vector<AppxControl>();
  private Vector<Rectangle>
    scrollReg = new Vector<Rectangle>();
  private Vector<SortComp>
    sortWdgts = new Vector<SortComp>();

  /** Pointers to all defined accelerators. */
  private String
    accelUsed = null;
  private String
    accelList = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  // These are Display specific options.
  private boolean
    isMainBox = false,
    isTopBox = false,
    isFocusBox = false,
    cursor = false,
    printOnScreen = false,
    ilfEditor = false,
    wpColorSet = false,
    customTileSet = false,
    imageEditor = false,
    regionFudged = false,
    cursorInitVis = false,
    scrollerSeps = false,
    setWdgtFocus = false,
    forceNoAspect = false,
    movable = false;
  private float
    printRows = Globals.getOptionValueFloat("printRowsPerInch"),
    printCols = Globals.getOptionValueFloat("printColsPerInch");
  private short
    boxId = -1;
  private int
    cursorX = 0,
    cursorY = 0,
    headingDepth = 0,
    tilingMode = 0,
    processType = -1,
    frameClass = -1;

  /** Character attributes per screen position. */
  public long
    charAttributes[][];

  /** Characters per screen position. */
  private byte
    charArray[][];

  /** A component paired with its layer, for sorting widgets. */
  class SortComp
  {
    JComponent comp = null;
    int layer = 0;
    //---------------------------------------------------------------------
    public SortComp(JComponent c, int l) {
      comp = c;
      layer = l;
    }
    //---------------------------------------------------------------------
    public JComponent getComponent() {
      return comp;
    }
    //---------------------------------------------------------------------
    public int getLayer() {
      return layer;
    }
  }

  /** Provides a Display callable delay of scrollbar operations. */
  class ScrollbarTimer
  implements ActionListener
  {
    /** This method is called by the AWT Event thread.  Don't yield() ! */
    public void actionPerformed(ActionEvent evt) {
      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (scrollN.isVisible() && scrollN.isSpaceSaverMode() &&
            !scrollBReg.contains(mouseLastPosition)) {
          scrollN.setVisible(false);
          repaint();
        }
      } else {
        if (scrollB.isVisible() && scrollB.isSpaceSaverMode() &&
            !scrollBReg.contains(mouseLastPosition)) {
          scrollB.setVisible(false);
          repaint();
        }
      }
    }
  }

  /** Starts the scrollbar hiding timer when the mouse leaves. */
  class ScrollbarHider
  extends MouseAdapter
  {
    //---------------------------------------------------------------------
    public void mouseExited(MouseEvent evt) {
      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (scrollN.isActive() && scrollN.isSpaceSaverMode())
          scrollNT.start();
      } else {
        if (scrollB.isActive() && scrollB.isSpaceSaverMode()) scrollBT.start();
      }
    }
  }

  /**
   * When the mouse enters while the scrollbar is in space saver mode,
   * this listener stops the scrollbar hiding timer.
   */
  class ScrollbarMouseListener
  extends MouseAdapter
  {
    //---------------------------------------------------------------------
    public void mouseEntered(MouseEvent evt) {
      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (scrollN.isActive() && scrollN.isSpaceSaverMode()) scrollNT.stop();
      } else {
        if (scrollB.isActive() && scrollB.isSpaceSaverMode()) scrollBT.stop();
      }
    }
  }

  /** This inner class implements the MouseMotionListener.  */
  class ScrollbarMotionHider
  extends MouseMotionAdapter
  {
    //---------------------------------------------------------------------
    /** This method is called by the AWT event thread.  Don't yield() ! */
    public void mouseMoved(MouseEvent evt) {
      if (!Globals.getOptionValueBoolean("showScrollbar")) return;
      mouseLastPosition = evt.getPoint();

      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (scrollN.isActive() && scrollN.isSpaceSaverMode()) {

          // If scrollbar is hidden and mouse is on it, unhide it.
          if (!scrollN.isVisible() && scrollBReg.contains(evt.getPoint())) {
            scrollN.setVisible(true);
            repaint();
          }

          if (scrollBReg != null && scrollBReg.contains(evt.getPoint()))
            scrollNT.stop();
          else
            scrollNT.start();
        }
      } else {
        if (scrollB.isActive() && scrollB.isSpaceSaverMode()) {

          // If scrollbar is hidden and mouse is on it, unhide it.
          if (!scrollB.isVisible() && scrollBReg.contains(evt.getPoint())) {
            scrollB.setVisible(true);
            repaint();
          }

          if (scrollBReg != null && scrollBReg.contains(evt.getPoint()))
            scrollBT.stop();
          else
            scrollBT.start();
        }
      }
    }
  }

}
