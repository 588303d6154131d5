/*
 * Decodes one widget description sent by the host and applies it to Swing components. read takes a
 * length-prefixed byte payload, plus an extra-data block when the table-widgets feature is on, and
 * calls parseData. parseData turns each '@' key marker into a tab, reads every tab-separated
 * S<code>=value pair into the nullable w* fields, then fills defaults from global options and the
 * widget type. merge overlays another message's non-null fields, and getBorder builds a Border
 * from a numeric code. updateComponent pushes each set field onto a target through reflective
 * setter calls, so a component without a given setter only produces a logged error; setData clears
 * the fields with resetData and re-parses new text.
 */
package comm.msg;

import com.sun.java.swing.plaf.windows.WindowsButtonUI;

import comm.IOHandler;

import doc.AppxToolkit;
import doc.Globals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.JTextComponent;

import view.AppxBasicButtonUI;
import view.AppxBox;
import view.AppxCheckBox;
import view.AppxComboBox;
import view.AppxOval3DBorder;
import view.AppxScaledResource;
import view.AppxTextArea;
import view.CharView;
import view.Display;
import view.ImageEditorBorder;
import view.MenuButton;

/**
  The Core MWidget Message...

  <MWDGT> <LNTH>0002</LNTH> <LBL> <DUMP QUOTE="Y">0x0100:0x0341:secondary:setup:0:local:sync:2909444547:0</DUMP>
</MWDGT>


@createNew MWidget
@createInstance mWidget
@createTypeMap MWDGT,98
@canCreateInap false

*/
public class MWidget extends Message
{
    /**
     * Process-wide cache of the forceAntiAliasing option: -1 means not read yet, otherwise 1 or 0.
     * parseData reads the option once, and every later message reuses the cached answer, so
     * changing the option afterwards has no effect here.
     */
    static private int forceAntiAlias = -1;
    /**
     * Same -1/0/1 cache for the convertMultiLine option, which decides whether parseData runs
     * labels and tooltips through convertToHtml on every parse.
     */
    static private int forceMultiLine = -1;
    /**
     * Same cache for forceWidgetMovable; it is consulted only for messages whose data carried no
     * SMV key.
     */
    static private int forceMovable   = -1;

    //.....................................................
    // Data Members

    public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MWidget.java,v 1.3.2.69 2013/10/31 22:52:07 devuser Exp $";

    //.....................................................
    // Public Variables

    public String wWidgetId = null;
    /**
     * Stacking layer from SLN= or SLU=; when neither is sent, parseData picks 10, 20 or 30 from
     * the widget type, or a tenth of that under the oldLayerNumbers option.
     */
    public Integer wLayer = null;

    /**
     * Label from ST=; it may be rewritten to HTML by convertToHtml, is shown through setText
     * except on toolbars, and becomes the dialog title for file choosers.
     */
    public String wLabel = null;
    /**
     * Short label from SST=; updateComponent shows it only on toolbars, and not when toolbarStyle
     * is Icons.
     */
    public String wShortLabel = null;
    /**
     * Tooltip from STTT=; an empty string is never applied, so it cannot clear an existing
     * tooltip.
     */
    public String wTooltip = null;
    /**
     * Group name from SGN=; updateComponent does not apply it to JButton or JMenuItem targets.
     */
    public String wGroupName = null;
    /**
     * Mnemonic from SMN=; only the first character of the value is kept.
     */
    public Character wShortcut = null;
    /**
     * Command from SMV=; that key also forces wMovable to true.
     */
    public String wMovableCommand = null;
    public String wCommand = null;
    public String wCommand2 = null;
    public String wCommandGotFocus = null;
    public String wCommandLostFocus = null;
    public String wCommandValueAdjusted = null;
    /**
     * Local list from SLL=; only an AppxComboBox target receives it.
     */
    public String wLocalList = null;
    /**
     * Enabled flag from SE=; getBorder also checks it to decide whether the disabled background
     * tints the border.
     */
    public Boolean wEnabled = null;

    /**
     * The usage flags start as false rather than null, so merge always copies them from the other
     * message, and SWU= can only turn bits on.
     */
    public Boolean wUsageMenu = new Boolean(false);
    public Boolean wUsageToolbar = new Boolean(false);
    public Boolean wUsagePopup = new Boolean(false);
    /**
     * Separator flags from the SSU= mask; parsing only ever sets them to true.
     */
    public Boolean wSepBefore = null;
    public Boolean wSepAfter = null;
    public Boolean wRolloverEnabled = null;
    public Boolean wBorderPainted = null;
    public Boolean wContentAreaFilled = null;
    public Boolean wSelected = null;
    public Boolean wFocusPainted = null;
    public Boolean wVisible = null;
    public Boolean wRequiresSelection = null;
    public Boolean wInvert = null;
    public Boolean wPaintTicks = null;
    public Boolean wPaintTickLabels = null;
    public Boolean wSnapToTicks = null;
    public Boolean wShowHelp = null;
    public Boolean wShowClose = null;
    public Boolean wShowOk = null;
    public Boolean wShowMax = null;
    public Boolean wShowMin = null;
    public Boolean wMovable = null;
    public Boolean wResizable = null;
    public Boolean wDockable = null;
    public Boolean wDefaultButton = null;
    public Boolean wTabable = null;

    /**
     * Color strings are kept as sent and translated by CharView.xlateColor only when applied; a
     * string it cannot translate is skipped without error.
     */
    public String wColorFg = null;
    /**
     * Background from SBC= or SEBC=, whichever comes later; it also tints border shades in
     * getBorder and, with a border code, can trigger the button UI swap.
     */
    public String wColorBg = null;
    /**
     * Disabled foreground from SDFC=; it is also the first choice of border color in getBorder and
     * the line color for line widgets.
     */
    public String wColorFgDisabled = null;
    /**
     * Disabled background from SDBC=; getBorder uses it only when wEnabled is false and no
     * disabled foreground is set.
     */
    public String wColorBgDisabled = null;
    public String wColorFgRollover = null;
    public String wColorBgRollover = null;
    public String wColorBgWallpaper = null;
	public String wColorBorder = null;

    public String wFileFilter = null;
    public Integer wMinValue = null;
    public Integer wMaxValue = null;
    public Integer wTickMajor = null;
    public Integer wTickMinor = null;
    public Integer wTilingMode = null;
    /**
     * Border code (5, 10, 20, 30, 40, 50, 60, 70, 80 or 90) switched on in getBorder; getBorder
     * also stores an inferred code here when none was sent.
     */
    public Integer wBorder = null;
    /**
     * Widget type from SWT=, compared with the WIDGET_TYPE constants to pick layer defaults and
     * type-only setters.
     */
    public Integer wWidgetType = null;

    /**
     * Margins in percent of a character cell, sent as top,left,bottom,right under SM=.
     */
    public Integer wMarginT = null;
    public Integer wMarginB = null;
    public Integer wMarginL = null;
    public Integer wMarginR = null;

    /**
     * Cell position sent 1-based under SL=x,y; only Display targets receive it, converted to
     * 0-based.
     */
    public Integer wPositionX = null;
    public Integer wPositionY = null;
    /**
     * Cell size from SSZ=w,h; applied only when both values are present.
     */
    public Integer wSizeW = null;
    public Integer wSizeH = null;

    /**
     * Offsets in percent of a character cell; parsing maps values above 127 to negatives by
     * subtracting 256.
     */
    public Integer wOffsetX = null;
    public Integer wOffsetY = null;
    public Integer wOffsetW = null;
    public Integer wOffsetH = null;

    public Integer wTabGroup = null;
    public Integer wFileChooserMode = null;
    public Integer wEndcapType = null;
    public Integer wBoxNumber = null;
    public String wTabSubGroupId = null;

    /**
     * Icon file names; CharView.loadIcon resolves them when updateComponent runs, not during
     * parsing.
     */
    public String wIconEnabled = null;
    public String wIconDisabled = null;
    public String wIconPressed = null;
    public String wIconSelected = null;
    public String wIconRollover = null;
    public String wIconRolloverSelected = null;
    public String wIconWallpaper = null;

    /**
     * Position and alignment values are SwingConstants field names such as CENTER or TOP, resolved
     * by convInt.
     */
    public String wSetHorizTextPos = null;
    public String wSetVertTextPos = null;
    public String wSetHorizAlign = null;
    public String wSetVertAlign = null;
    public String wOrientation = null;
    /**
     * Font descriptor "name-style-size" built by the SF= branch, for example "Dialog-bold-13".
     */
    public String wFont = null;
    public String wSetFormSize = null;

    public Integer wSetProcessType = null;
    public Integer wSetFrameClass = null;
    /**
     * Image scale percentage looked up from presetFontSizes by the SIS= index.
     */
    public Integer wSetImageScale = null;
    public Integer wSetLineWeight = null;
    public Float wSetStrokeWeight = null;
    /**
     * Border arc percentage looked up from presetFontSizes by the SBA= index; applied only when
     * the installed border is an AppxOval3DBorder.
     */
    public Integer wSetBorderArc = null;

    public Boolean wSetAntiAlias = null;
    /**
     * Drop-shadow switch and its five details, all filled together by parseAndSetShadow.
     */
    public Boolean wSetDropShadow = null;
    public Integer wSetDropShadowSize = null;
    public Float wSetDropShadowOpacity = null;
    public String wSetDropShadowColor = null;
    public Integer wSetDropShadowDistance = null;
    public Float wSetDropShadowAngle = null;
    public Boolean wSetScroller = null;
    public Boolean wForceWidget = null;
    /**
     * Stroke pattern string from SSP=, passed unchanged to setStrokePattern.
     */
    public String wStrokePattern = null;  
    public Integer wStrokePatternOffset = null;
    public String wLineUnitBase = null;  
    public String wHtmlViewerType = null;  
    public String wDragAndDrop = null;  
    public String wResFont = null;
    public String wResBundle = null;
    public String wEditorConfig = null;

    /**
     * Table-only values: updateComponent passes the PCB id, hash signature and frame image key
     * only when the widget type is WIDGET_TYPE_TABLE.
     */
    public Integer wPcbId = null;
    public String wFrameImageKey = null;
    public Integer wHashSig = null;
    
    public Boolean wShowGrid = null;

    //.....................................................
    // FPI Constants

    public static final int TOKENIZE_WIDGET_TYPE_BUTTON = 1;
    /**
     * Tokenizer codes; WIDGET_TYPE_BUTTON, BOX and LINE below reuse the values 1, 4 and 5, while
     * LABEL (2) and PICTURE (3) share numbers with MENU and MENUHDR.
     */
    public static final int TOKENIZE_WIDGET_TYPE_MENU = 2;
    public static final int TOKENIZE_WIDGET_TYPE_MENUHDR = 3;
    public static final int TOKENIZE_WIDGET_TYPE_BOX = 4;
    public static final int TOKENIZE_WIDGET_TYPE_ITM = 5;

    /**
     * Widget-type codes carried by SWT=; the value 0 is named NONE.
     */
    public static final int WIDGET_TYPE_NONE = 0;
    public static final int WIDGET_TYPE_BUTTON = TOKENIZE_WIDGET_TYPE_BUTTON;
    public static final int WIDGET_TYPE_LABEL = 2;
    public static final int WIDGET_TYPE_PICTURE = 3;
    public static final int WIDGET_TYPE_BOX = TOKENIZE_WIDGET_TYPE_BOX;
    public static final int WIDGET_TYPE_LINE = TOKENIZE_WIDGET_TYPE_ITM;
    public static final int WIDGET_TYPE_RAW_TEXT = 20;
    public static final int WIDGET_TYPE_SPINNER = 30;
    public static final int WIDGET_TYPE_SLIDER = 31;
    public static final int WIDGET_TYPE_RADIO_DIAL = 32;
    public static final int WIDGET_TYPE_PROGRESS_BAR = 33;
    public static final int WIDGET_TYPE_SCROLL_BAR = 34;
    public static final int WIDGET_TYPE_CHECK_BOX = 40;
    public static final int WIDGET_TYPE_RADIO_BUTTON = 41;
    public static final int WIDGET_TYPE_LISTBOX = 42;
    public static final int WIDGET_TYPE_TOGGLE_BUTTON = 43;
    public static final int WIDGET_TYPE_PASSWORD = 50;
    public static final int WIDGET_TYPE_FILE_CHOOSER = 51;
    public static final int WIDGET_TYPE_COLOR_CHOOSER = 52;
    public static final int WIDGET_TYPE_TEXT_AREA = 59;
    public static final int WIDGET_TYPE_HTML_VIEWER = 60;
    public static final int WIDGET_TYPE_RTF_VIEWER = 61;
    public static final int WIDGET_TYPE_CODE_VIEWER = 62;
    public static final int WIDGET_TYPE_HTML_EDITOR = 63;
    public static final int WIDGET_TYPE_FLASH_PLAYER = 64;
    public static final int WIDGET_TYPE_MEDIA_PLAYER = 65;
    public static final int WIDGET_TYPE_WEB_BROWSER = 66;
    public static final int WIDGET_TYPE_BUTTON_GROUP = 70;
    public static final int WIDGET_TYPE_DATE_CHOOSER = 80;
    public static final int WIDGET_TYPE_TABLE = 90;
    public static final int WIDGET_TYPE_IMG_EDITOR_FRAME = 200;
    public static final int WIDGET_TYPE_ILF_EDITOR_FRAME = 201;
    public static final int WIDGET_TYPE_PRT_ON_SCR_FRAME = 202;

    /**
     * Bit masks for SWU=: a value of 5 sets the menu and popup flags, 7 sets all three.
     */
    public static final int WIDGET_USAGE_MENU = 0x01;
    public static final int WIDGET_USAGE_TOOLBAR = 0x02;
    public static final int WIDGET_USAGE_POPUP = 0x04;

    /**
     * Bit masks for SSU=: a value of 3 asks for a separator both before and after.
     */
    public static final int WIDGET_SEP_BEFORE = 0x01;
    public static final int WIDGET_SEP_AFTER = 0x02;

    public static final int WIDGET_PRNT_TYPE_FRAME = 2;
    public static final int WIDGET_PRNT_TYPE_IMAGE = 3;
    public static final int WIDGET_PRNT_TYPE_ITEM = 5;
    public static final int WIDGET_PRNT_TYPE_WIDGET = 6;
    public static final int WIDGET_PRNT_TYPE_CHILD = 8;

    /**
     * The tab character that parseDataIntoPairs writes over each '@' opening a key, so that
     * parseData can split pairs with indexOf.
     */
    static private final char delimiter = 0x09;
    /**
     * The tab as a one-character String, because StringBuilder.indexOf takes a String.
     */
    static private final String delimiterStr = new String(delimiter + "");

    //.....................................................
    // Public Variables

    public int widgetLen = 0;
    /**
     * Decoded payload text, sized by widgetLen; parseDataIntoPairs edits it in place, so toString
     * afterwards shows tabs where the key markers were.
     */
    public StringBuilder widgetData = null;
    public StringBuilder widgetExtraData = null;
    /**
     * Extra-data length, read only under the table-widgets feature; updateComponent passes
     * widgetExtraData on only when this is positive.
     */
    public int widgetExtraLen = 0;
    /**
     * Width of the length prefix read by read: 2 reads a short, 4 an int, any other value a single
     * signed byte.
     */
    private int bytesInCount = 0;

    /**
     * Percentages indexed by the wire values of the SF= size, SBA= arc and SIS= scale keys. There
     * are 29 entries; indexes 0 and 10 both give 100, index 4 gives 66, index 13 gives 115 and
     * index 28 gives 1000. An index at or past 29 is treated as 0.
     */
    private int[] presetFontSizes =
    {
        100,
        25,
        33,
        50,
        66,
        75,
        80,
        85,
        90,
        95,
        100,
        105,
        110,
        115,
        120,
        125,
        130,
        140,
        150,
        175,
        200,
        300,
        400,
        500,
        600,
        700,
        800,
        900,
        1000
    };

    //.....................................................
    // Private Methods

    private static final void applyColor (CharView v, Object o, String n,
        String colorS)
    {
        // Translates the color string and calls the named one-Color setter reflectively; when
        // CharView.xlateColor returns null no call is made, so the component keeps its current
        // color.
        Color c = CharView.xlateColor (colorS);
        if (c != null)
        {
            setProp (o, n, new Class[] { Color.class },
                new Object[] { c });
        }
    }

    /**
     * Resolves a SwingConstants field name to its int value: "CENTER" gives 0, "RIGHT" gives 4,
     * "VERTICAL" gives 1. The object passed to getInt is ignored for a static field. An unknown
     * name is logged and null is returned; that null then makes the reflective setter call fail
     * inside setProp, where it is logged again.
     */
    private static final Integer convInt (Object o, String s)
    {
        Integer v = null;
        try
        {
            v = new Integer (SwingConstants.class.getField (s).getInt (o));
        }
        catch (Exception e)
        {
            System.err.println ("MWidget.convInt() e=" + e);
            System.err.println ("o=" + o.getClass ());
            System.err.println ("n=" + s);
        }
        return v;
    }

    /**
     * Scale step shared by brighter and darker: darker multiplies each channel by 0.7, and
     * brighter divides by it.
     */
    private static final double FACTOR = 0.7;

    /**
     * Lightens a color while keeping its alpha; getBorder uses the result as the highlight shade
     * of a custom-colored border.
     */
    private static final Color brighter (Color c)
    {
        int r = c.getRed ();
        int g = c.getGreen ();
        int b = c.getBlue ();
        int a = c.getAlpha ();

        // Floor of 3, because dividing a channel of 1 or 2 by 0.7 and truncating leaves it at 1 or
        // 2, so it would never visibly brighten.
        int i = 3;

        // Pure black cannot be scaled up at all, so it becomes (3,3,3) with its alpha kept.
        if (r == 0 && g == 0 && b == 0)
        {
            return new Color (i, i, i, a);
        }
        else
        {
            // Only channels of 1 or 2 are lifted; a zero channel stays zero when another channel
            // is non-zero, so a pure hue keeps its hue.
            if (r > 0 && r < i)
            {
                r = i;
            }
            if (g > 0 && g < i)
            {
                g = i;
            }
            if (b > 0 && b < i)
            {
                b = i;
            }

            // Example: (0,100,200) becomes (0,142,255): 100/0.7 is 142.86, truncated to 142, and
            // 200/0.7 exceeds 255 and is capped.
            return new Color (Math.min ((int) (r / FACTOR), 255),
                              Math.min ((int) (g / FACTOR), 255),
                              Math.min ((int) (b / FACTOR), 255),
                              a
                              );
        }
    }

    /**
     * Darkens a color by 0.7 per channel with truncation and keeps its alpha. Example:
     * (200,100,50) becomes (140,70,35); getBorder applies it twice in a row to get a deeper
     * shadow.
     */
    public static final Color darker (Color c)
    {
        return new Color (Math.max ((int) (c.getRed () * FACTOR), 0),
                          Math.max ((int) (c.getGreen () * FACTOR), 0),
                          Math.max ((int) (c.getBlue () * FACTOR), 0),
                          c.getAlpha ());
    }

    // computes border for a widget component
    public final Border getBorder (CharView v, Component c)
    {
        // Returns a Border for the code in wBorder, or null when wBorder stays null or holds a
        // code the switch does not list. When no code was sent, one is first derived from the
        // component's current border and stored into wBorder, so later calls on this message reuse
        // it. Then five shades are chosen from the message colors and handed to BorderFactory or
        // the border constructors.
        Border brdr = null;
        // Divisor for alpha in the background-tinted shades: an opaque background (alpha 255)
        // gives shades with alpha 127.
        final int multiplier = 2;
        
        // Only a JComponent with a non-null border gets an inferred code; a plain AWT component or
        // a borderless one leaves wBorder null, and the method then returns null.
        if (wBorder == null && c instanceof JComponent)
        {
            Border b = ((JComponent) c).getBorder ();
            if (b != null)
            {
                // Maps the existing border class onto the codes the switch below rebuilds, so the
                // component keeps the same kind of border but in message colors.
                if (b instanceof EmptyBorder)
                {
                    wBorder = new Integer (5);
                }
                else if (b instanceof LineBorder)
                {
                    // A one-pixel line maps to 10, any other thickness to 20, which rebuilds at
                    // thickness 2; a 3-pixel line therefore comes back 2 pixels wide.
                    if (((LineBorder) b).getThickness () == 1)
                    {
                        wBorder = new Integer (10);
                    }
                    else
                    {
                        wBorder = new Integer (20);
                    }
                }
                else if (b instanceof EtchedBorder)
                {
                    // Etched borders keep their direction: lowered maps to 30, raised to 40.
                    if (((EtchedBorder) b).getEtchType () ==
                            EtchedBorder.LOWERED)
                    {
                        wBorder = new Integer (30);
                    }
                    else
                    {
                        wBorder = new Integer (40);
                    }
                }
                else if (b instanceof BevelBorder)
                {
                    // Bevel borders keep their direction: lowered maps to 50, raised to 60.
                    if (((BevelBorder) b).getBevelType () ==
                            BevelBorder.LOWERED)
                    {
                        wBorder = new Integer (50);
                    }
                    else
                    {
                        wBorder = new Integer (60);
                    }
                }
                else if (b instanceof SoftBevelBorder)
                {
                    if (((SoftBevelBorder) b).getBevelType () ==
                            SoftBevelBorder.LOWERED)
                    {
                        wBorder = new Integer (70);
                    }
                    else
                    {
                        wBorder = new Integer (80);
                    }
                }
                else
                {
                    // assign a default for: TitledBorder, MatteBorder, etc

                    if (v.getLook ().equalsIgnoreCase ("windows"))
                    {
                        // For any other border class under the windows look, MenuButton and
                        // Display targets get raised bevel 60 and everything else lowered bevel
                        // 50.
                        if (c instanceof MenuButton ||
                                c instanceof Display)
                        {
                            wBorder = new Integer (60);
                        }
                        else
                        {
                            wBorder = new Integer (50);
                        }
                    }
                    else
                    {
                        // Every other look falls back to lowered etched, code 30.
                        wBorder = new Integer (30);
                    }
                }
            }
        }

        // Default shades: darkGray and lightGray for lines and inner shadow, white, gray and
        // darkGray for highlights and shadows. At most one of the branches below overrides them,
        // checked in order: disabled foreground, then disabled background for a disabled widget,
        // then background, then the component's own background.
        if (wBorder != null)
        {
            Color firstA = Color.darkGray;
            Color secondA = Color.lightGray;
            Color firstB = Color.white;
            Color secondB = Color.gray;
            Color thirdB = Color.darkGray;

            // For a Display and, in the next branch, for every other target, the disabled
            // foreground builds the whole palette: that color for lines and inner shadow, a
            // brighter copy as highlight, one and two darker steps as shadows. Example:
            // (100,100,100) gives highlight (142,142,142) and shadows (70,70,70) and (49,49,49).
            if (c instanceof Display && wColorFgDisabled != null)
            {
                // boxes use the box border color
                Color c1 = CharView.xlateColor (wColorFgDisabled);
                if (c1 != null)
                {
                    firstA = c1;
                    secondA = firstA;
                    firstB = brighter (firstA);
                    secondB = darker (firstA);
                    thirdB = darker (secondB);
                }
            }
            else if (wColorFgDisabled != null)
            {
                // other controls use the box border color too
                Color c1 = CharView.xlateColor (wColorFgDisabled);
                // Same palette as the Display branch; an untranslatable color string leaves the
                // default shades.
                if (c1 != null)
                {
                    firstA = c1;
                    secondA = firstA;
                    firstB = brighter (firstA);
                    secondB = darker (firstA);
                    thirdB = darker (secondB);
                }
            }
            else if (wEnabled == Boolean.FALSE && wColorBgDisabled != null)
            {
                // disabled controls use box background color
                Color c1 = CharView.xlateColor (wColorBgDisabled);
                // Reached only when parsing or merging set wEnabled to false and no disabled
                // foreground exists; a widget whose enabled state was never sent counts as enabled
                // here.
                if (c1 != null)
                {
                    firstA = c1;
                    secondA = firstA;
                    firstB = brighter (firstA);
                    secondB = darker (firstA);
                    thirdB = darker (secondB);
                }
            }
            else if (wColorBg != null)
            {
                // Background-tinted palette: the line color is the background itself, while
                // highlight and shadows are fixed greys at half the background's alpha, so a
                // background with alpha 200 gives shades with alpha 100.
                Color c1 = CharView.xlateColor (wColorBg);
                if (c1 != null)
                {
                    firstA = c1;

                    int alpha = firstA.getAlpha () / multiplier;
                    secondA = new Color (191, 191, 191, alpha);
                    firstB = new Color (255, 255, 255, alpha);
                    secondB = new Color (63, 63, 63, alpha);
                    thirdB = new Color (0, 0, 0, alpha);
                }
            }
            else if (c != null && c.getBackground () != null)
            {
            	// With no message colors, the component's background only sets the shade alpha;
            	// firstA keeps darkGray, so line borders stay dark gray.
            	int alpha = c.getBackground ().getAlpha () / multiplier;
            	
                secondA = new Color (191, 191, 191, alpha);
                firstB = new Color (255, 255, 255, alpha);
                secondB = new Color (63, 63, 63, alpha);
                thirdB = new Color (0, 0, 0, alpha);

            }

            // Codes 50/60 and 70/80 swap the outer and inner highlight to show lowered versus
            // raised, and 30/40 swap highlight and shadow. Any value not listed, including 0,
            // leaves brdr null.
            switch (wBorder.intValue ())
            {
                // Code 5 is also what the SBP=F key sets, giving an empty border with no visible
                // edge.
                case 5:
                    brdr = BorderFactory.createEmptyBorder ();
                    break;

                case 10:
                    brdr = BorderFactory.createLineBorder (firstA);
                    break;

                // Code 20 always draws 2 pixels, whatever thickness the inferred source border
                // had.
                case 20:
                    brdr = BorderFactory.createLineBorder (firstA, 2);
                    break;

                // Etched borders use only the highlight and shadow pair, so firstA and secondA
                // have no effect on codes 30 and 40.
                case 30:
                    brdr = BorderFactory.createEtchedBorder (firstB, secondB);
                    break;

                case 40:
                    brdr = BorderFactory.createEtchedBorder (secondB, firstB);
                    break;

                case 50:
                    brdr = BorderFactory.createBevelBorder (BevelBorder.LOWERED,
                            firstB, secondA, thirdB, secondB);
                    break;

                case 60:
                    brdr = BorderFactory.createBevelBorder (BevelBorder.RAISED,
                            secondA, firstB, thirdB, secondB);
                    break;

                case 70:
                    brdr = new SoftBevelBorder (SoftBevelBorder.LOWERED,
                            firstB, secondA, thirdB, secondB);
                    break;

                case 80:
                    brdr = new SoftBevelBorder (SoftBevelBorder.RAISED,
                            secondA, firstB, thirdB, secondB);
                    break;

                // Code 90 builds an ImageEditorBorder and ignores every shade chosen above.
                case 90:
                    brdr = new ImageEditorBorder();
                    break;

                default:
                    break;
            }
        }
        return brdr;
    }

    /**
     * ccBytes fixes the width of the length prefix that read consumes: 2 for a short, 4 for an
     * int, any other value for one signed byte.
     */
    public MWidget (int ccBytes)
    {
        bytesInCount = ccBytes;
    }

    //.....................................................
    // Public Methods

    /**
    Returns the total length of the message <b>2</b> , length of
    TAG + LNTH
    */
    public final int length ()
    {
        // The value does not change with widgetLen or the extra data consumed by read.
        return ( 2 );
    }

    /**
     * Chooses the tiling mode by target class: menus and menu items always load with 13, and
     * JButtons other than MenuButton, plus toggle buttons, always load with 14. The iTM argument
     * from updateComponent therefore reaches only other targets.
     */
    private static final Icon loadIcon (String iconfile, Integer iTM, Object c,
        CharView v)
    {
        if (c instanceof JMenu || c instanceof JMenuItem)
        {
            // menus always use tiling mode 13
            return v.loadIcon (iconfile, new Integer (13), c);
        }
        else if ((c instanceof JButton && !(c instanceof MenuButton)) ||
                 c instanceof JToggleButton)
        {
            // buttons always use tiling mode 14
            return v.loadIcon (iconfile, new Integer (14), c);
        }
        else
        {
            return v.loadIcon (iconfile, iTM, c);
        }
    }

    /**
     * Delegates straight to CharView.loadImage without the per-class override in loadIcon, so
     * wallpaper images keep the message's tiling mode.
     */
    private static final Image loadImage (String iconfile, Integer iTM,
        Object c, CharView v)
    {
        return v.loadImage (iconfile, iTM, c);
    }

    /**
     * Overlays w onto this message: each field w has set (non-null) replaces the current one, and
     * null fields in w leave the current value. Only parsed w* fields take part; widgetData,
     * widgetExtraData and the lengths stay as they are, and fields this method does not list, such
     * as wSetBorderArc, wBoxNumber, wDragAndDrop and wHtmlViewerType, also keep this object's
     * values.
     */
    public final void merge (MWidget w)
    {
        if (w.wLayer != null)
            wLayer = w.wLayer;
        
        if (w.wWidgetId != null)
            wWidgetId = w.wWidgetId;
        if (w.wLabel != null)
            wLabel = w.wLabel;
        if (w.wShortLabel != null)
            wShortLabel = w.wShortLabel;
        if (w.wTooltip != null)
            wTooltip = w.wTooltip;
        if (w.wFileFilter != null)
            wFileFilter = w.wFileFilter;
        if (w.wGroupName != null)
            wGroupName = w.wGroupName;
        if (w.wShortcut != null)
            wShortcut = w.wShortcut;
        if (w.wLocalList != null)
            wLocalList = w.wLocalList;
        if (w.wCommand != null)
            wCommand = w.wCommand;
        if (w.wCommand2 != null)
            wCommand2 = w.wCommand2;
        if (w.wCommandGotFocus != null)
            wCommandGotFocus = w.wCommandGotFocus;
        if (w.wCommandLostFocus != null)
            wCommandLostFocus = w.wCommandLostFocus;
        if (w.wCommandValueAdjusted != null)
            wCommandValueAdjusted = w.wCommandValueAdjusted;
        if (w.wEnabled != null)
            wEnabled = w.wEnabled;
        if (w.wSetAntiAlias != null)
            wSetAntiAlias = w.wSetAntiAlias;
        // Shadow details are copied only when w also carries the on/off switch, so the shadow
        // arrives as one group; parseAndSetShadow fills all five details whenever it sets the
        // switch, unless it stops on a parse error.
        if (w.wSetDropShadow != null)
        {
            wSetDropShadow = w.wSetDropShadow;
            if (w.wSetDropShadowDistance != null)
            {
                wSetDropShadowDistance = w.wSetDropShadowDistance;
            }
            if (w.wSetDropShadowSize != null)
            {
                wSetDropShadowSize = w.wSetDropShadowSize;
            }
            if (w.wSetDropShadowAngle != null)
            {
                wSetDropShadowAngle = w.wSetDropShadowAngle;
            }
            if (w.wSetDropShadowOpacity != null)
            {
                wSetDropShadowOpacity = w.wSetDropShadowOpacity;
            }
            if (w.wSetDropShadowColor != null)
            {
                wSetDropShadowColor = w.wSetDropShadowColor;
            }
        }

        // After parsing or resetData the usage flags are never null, so these three always take
        // w's values, which can turn a true flag back to false.
        if (w.wUsageMenu != null)
            wUsageMenu = w.wUsageMenu;
        if (w.wUsageToolbar != null)
            wUsageToolbar = w.wUsageToolbar;
        if (w.wUsagePopup != null)
            wUsagePopup = w.wUsagePopup;

        // Separator flags, unlike usage flags, start as null, so a message without SSU= leaves
        // this object's separators alone.
        if (w.wSepBefore != null)
            wSepBefore = w.wSepBefore;
        if (w.wShowGrid != null)
            wShowGrid = w.wShowGrid;

        if (w.wSepAfter != null)
            wSepAfter = w.wSepAfter;
        if (w.wRolloverEnabled != null)
            wRolloverEnabled = w.wRolloverEnabled;
        if (w.wBorderPainted != null)
            wBorderPainted = w.wBorderPainted;
        if (w.wContentAreaFilled != null)
            wContentAreaFilled = w.wContentAreaFilled;
        if (w.wSelected != null)
            wSelected = w.wSelected;
        if (w.wFocusPainted != null)
            wFocusPainted = w.wFocusPainted;
        if (w.wVisible != null)
            wVisible = w.wVisible;
        if (w.wRequiresSelection != null)
            wRequiresSelection = w.wRequiresSelection;
        if (w.wInvert != null)
            wInvert = w.wInvert;
        if (w.wPaintTicks != null)
            wPaintTicks = w.wPaintTicks;
        if (w.wPaintTickLabels != null)
            wPaintTickLabels = w.wPaintTickLabels;
        if (w.wSnapToTicks != null)
            wSnapToTicks = w.wSnapToTicks;
        if (w.wShowClose != null)
            wShowClose = w.wShowClose;
        if (w.wShowHelp != null)
            wShowHelp = w.wShowHelp;
        if (w.wShowOk != null)
            wShowOk = w.wShowOk;
        if (w.wShowMax != null)
            wShowMax = w.wShowMax;
        if (w.wShowMin != null)
            wShowMin = w.wShowMin;
        if (w.wMovable != null)
            wMovable = w.wMovable;
        if (w.wSetScroller != null)
            wSetScroller = w.wSetScroller;
        
        if (w.wForceWidget != null)
            wForceWidget = w.wForceWidget;
        if (w.wStrokePattern != null)
            wStrokePattern = w.wStrokePattern;
        if (w.wStrokePatternOffset != null)
            wStrokePatternOffset = w.wStrokePatternOffset;
        if (w.wLineUnitBase != null)
            wLineUnitBase = w.wLineUnitBase;
        
        
        if (w.wMovableCommand != null)
            wMovableCommand = w.wMovableCommand;
        if (w.wResizable != null)
            wResizable = w.wResizable;
        if (w.wDockable != null)
            wDockable = w.wDockable;
        if (w.wDefaultButton != null)
            wDefaultButton = w.wDefaultButton;
        if (w.wTabable != null)
            wTabable = w.wTabable;

        // Colors are copied as unparsed strings; translation happens later in applyColor or
        // getBorder.
        if (w.wColorFg != null)
            wColorFg = w.wColorFg;
        if (w.wColorBg != null)
            wColorBg = w.wColorBg;
        if (w.wColorFgDisabled != null)
            wColorFgDisabled = w.wColorFgDisabled;
        if (w.wColorBgDisabled != null)
            wColorBgDisabled = w.wColorBgDisabled;
        if (w.wColorFgRollover != null)
            wColorFgRollover = w.wColorFgRollover;
        if (w.wColorBgRollover != null)
            wColorBgRollover = w.wColorBgRollover;
        if (w.wColorBgWallpaper != null)
            wColorBgWallpaper = w.wColorBgWallpaper;

        if (w.wMinValue != null)
            wMinValue = w.wMinValue;
        if (w.wMaxValue != null)
            wMaxValue = w.wMaxValue;
        if (w.wTickMajor != null)
            wTickMajor = w.wTickMajor;
        if (w.wTickMinor != null)
            wTickMinor = w.wTickMinor;
        if (w.wTilingMode != null)
            wTilingMode = w.wTilingMode;
        // Copying wBorder also carries any code that getBorder inferred and stored into w.
        if (w.wBorder != null)
            wBorder = w.wBorder;
        if (w.wWidgetType != null)
            wWidgetType = w.wWidgetType;

        // Each margin side is copied on its own, so w can change the top margin while the other
        // sides keep their values.
        if (w.wMarginT != null)
            wMarginT = w.wMarginT;
        if (w.wMarginB != null)
            wMarginB = w.wMarginB;
        if (w.wMarginL != null)
            wMarginL = w.wMarginL;
        if (w.wMarginR != null)
            wMarginR = w.wMarginR;

        // Position and size coordinates are likewise merged one at a time; updateComponent applies
        // them only when both values of a pair are set.
        if (w.wPositionX != null)
            wPositionX = w.wPositionX;
        if (w.wPositionY != null)
            wPositionY = w.wPositionY;
        if (w.wSizeW != null)
            wSizeW = w.wSizeW;
        if (w.wSizeH != null)
            wSizeH = w.wSizeH;

        if (w.wOffsetX != null)
            wOffsetX = w.wOffsetX;
        if (w.wOffsetY != null)
            wOffsetY = w.wOffsetY;
        if (w.wOffsetW != null)
            wOffsetW = w.wOffsetW;
        if (w.wOffsetH != null)
            wOffsetH = w.wOffsetH;

        if (w.wTabGroup != null)
            wTabGroup = w.wTabGroup;
        if (w.wTabSubGroupId != null)
            wTabSubGroupId = w.wTabSubGroupId;
        if (w.wResFont != null)
            wResFont = w.wResFont;
        if (w.wResBundle != null)
            wResBundle = w.wResBundle;
        if (w.wEditorConfig != null)
            wEditorConfig = w.wEditorConfig;

        // Icon names are copied as names; merge loads no images.
        if (w.wIconEnabled != null)
            wIconEnabled = w.wIconEnabled;
        if (w.wIconDisabled != null)
            wIconDisabled = w.wIconDisabled;
        if (w.wIconPressed != null)
            wIconPressed = w.wIconPressed;
        
        if (w.wPcbId != null)
            wPcbId = w.wPcbId;
        if (w.wHashSig != null)
            wHashSig = w.wHashSig;
        if (w.wFrameImageKey != null)
            wFrameImageKey = w.wFrameImageKey;
            
        if (w.wIconSelected != null)
            wIconSelected = w.wIconSelected;
        if (w.wIconRollover != null)
            wIconRollover = w.wIconRollover;
        if (w.wIconRolloverSelected != null)
            wIconRolloverSelected = w.wIconRolloverSelected;
        if (w.wIconWallpaper != null)
            wIconWallpaper = w.wIconWallpaper;

        // Text positions copied here can still be replaced to CENTER by updateComponent when the
        // tiling mode is 2 or 12.
        if (w.wSetHorizTextPos != null)
            wSetHorizTextPos = w.wSetHorizTextPos;
        if (w.wSetVertTextPos != null)
        {
            wSetVertTextPos = w.wSetVertTextPos;
        }

        if (w.wSetHorizAlign != null)
            wSetHorizAlign = w.wSetHorizAlign;
        if (w.wSetVertAlign != null)
            wSetVertAlign = w.wSetVertAlign;

        if (w.wOrientation != null)
            wOrientation = w.wOrientation;
        if (w.wFont != null)
            wFont = w.wFont;
        if (w.wSetFormSize != null)
            wSetFormSize = w.wSetFormSize;
        if (w.wSetFrameClass != null)
            wSetFrameClass = w.wSetFrameClass;
        if (w.wSetImageScale != null)
            wSetImageScale = w.wSetImageScale;
        if (w.wSetProcessType != null)
            wSetProcessType = w.wSetProcessType;
        if (w.wFileChooserMode != null)
            wFileChooserMode = w.wFileChooserMode;
        if (w.wEndcapType != null)
            wEndcapType = w.wEndcapType;
        if (w.wSetLineWeight != null)
            wSetLineWeight = w.wSetLineWeight;
    }

    // parse the setDropShadow parameters
    private final void parseAndSetShadow (String data)
    {
        // Parses the comma list after the SDS code: on/off, distance, size, angle in whole
        // degrees, opacity in percent, color. Empty or absent entries take defaults: distance 25,
        // size equal to the distance, angle 45, opacity 0.5, color #000000. Example: "T,10,,90,40"
        // gives distance 10, size 10, angle 90.0, opacity 0.4 and black.
        try
        {
            // split drops trailing empty entries, so "T,10,," has two entries and the rest take
            // defaults; an empty string still yields one empty entry, which turns the shadow on.
            String [] shadowParams = data.split (",");

            // Only a first entry equal to F, in either case, turns the shadow off; T, any other
            // word, or an empty first entry turn it on.
            if (shadowParams.length > 0 && shadowParams[0].
                    equalsIgnoreCase ("F"))
            {
                wSetDropShadow = Boolean.FALSE;
            }
            else
            {
                wSetDropShadow = Boolean.TRUE;
            }

            if (shadowParams.length > 1 && shadowParams[1].length () > 0)
            {
                wSetDropShadowDistance =
                    Integer.parseInt (shadowParams [1]);
            }
            else
            {
                // default is 25
                wSetDropShadowDistance = new Integer (25);
            }

            if (shadowParams.length > 2 && shadowParams[2].length () > 0)
            {
                // Defaulting the size to the distance happens after the distance is set, so "T,40"
                // gives size 40, not 25.
                wSetDropShadowSize = new Integer (shadowParams[2]);
            }
            else
            {
                // default is same as the distance
                wSetDropShadowSize = wSetDropShadowDistance;
            }

            if (shadowParams.length > 3 && shadowParams[3].length () > 0)
            {
                // The angle must be a whole number; "22.5" throws and is caught below.
                wSetDropShadowAngle =
                    new Float (Integer.parseInt (shadowParams [3]));
            }
            else
            {
                wSetDropShadowAngle = new Float (45f);
            }

            if (shadowParams.length > 4 && shadowParams[4].length () > 0)
            {
                // The percent is scaled by 0.01 in double arithmetic and stored as a Float: 40
                // becomes 0.4, and 150 becomes 1.5 with no clamping.
                wSetDropShadowOpacity =
                    new Float (Integer.parseInt (shadowParams [4]) * 0.01);
            }
            else
            {
                wSetDropShadowOpacity = new Float (0.5f);
            }

            if (shadowParams.length > 5 && shadowParams[5].length () > 0)
            {
                wSetDropShadowColor =
                    shadowParams[5];
            }
            else
            {
                wSetDropShadowColor = "#000000";
            }
        }
        catch (Exception e)
        {
            // A non-numeric entry throws before the later assignments run, so entries already
            // parsed keep their new values and the rest keep what they held; the error is only
            // logged.
            System.err.println ("MWidget - bad setDropShadow " + e + ","  + data);
        }
    }

    /**
     * Fills the w* fields from widgetData and then applies defaults. Each pair has the form
     * S<code>=value; nested switches match the code one character at a time and, on reaching '=',
     * take the value up to the next tab. Codes matching no branch are skipped, and a repeated code
     * overwrites the earlier value, except SWU= and SSU=, which only set flags to true. A
     * malformed number throws NumberFormatException out of this method and so out of read or
     * setData.
     */
    private final void parseData()
    {
        // The pair loop runs only when read or setData supplied a positive length; the defaulting
        // steps after the loop run in every case.
        if (widgetLen > 0)
        {
            // the entire set of commands/parameters
            StringBuilder s = parseDataIntoPairs();

            // idx marks the start of the current pair and eqIdx the tab that ends it; text before
            // the first tab is examined too, but only matters if it starts with S.
            int idx = 0;

            // Without any tab eqIdx is -1 and no pair is read, so data lacking an '@' followed by
            // '=' sets nothing.
            int eqIdx = s.indexOf(delimiterStr, idx);
            StringTokenizer stk;

            while (eqIdx >= 0)
            {
                // Trace for "TABST=HiTABSE=F": eqIdx starts at 0 and the empty first segment is
                // skipped; idx 1 then reads wLabel "Hi" up to the tab at 6, and idx 7 reads SE
                // with value F, setting wEnabled false; eqIdx then equals the length and the loop
                // ends.
                if (s.charAt(idx) == 'S')
                {
                    switch (s.charAt(idx + 1))
                    {
                        // SA codes: SAC= primary command, SAC2= secondary command, SAA= antialias
                        // flag.
                        case 'A':
                            switch (s.charAt(idx + 2))
                            {
                                case 'C':
                                    switch (s.charAt(idx + 3))
                                    {
                                        // The value starts after S, A, C and '=': "SAC=SAVE"
                                        // stores "SAVE".
                                        case '=':
                                            wCommand = s.substring(idx + 4,
                                                eqIdx);
                                            break;
                                        // SAC2= differs from SAC= only in the fourth character, so
                                        // '2' is matched there and '=' is expected at the fifth.
                                        case '2':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    wCommand2 =
                                                        s.substring(idx + 5,
                                                            eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'A':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Flag codes test only the first character of the
                                            // value: F gives false, and T or anything else gives
                                            // true. Every flag below follows the same rule.
                                            if (s.charAt(idx + 4) == 'F')
                                            {
                                                wSetAntiAlias = Boolean.FALSE;
                                            }
                                            else
                                            {
                                                wSetAntiAlias = Boolean.TRUE;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SB codes: SBC= background color, SB= border code, SBN= box number, SBP=
                        // border-painted switch, SBA= border arc index.
                        case 'B':
                            switch (s.charAt(idx + 2))
                            {
                                case 'C':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // "SBC=#ff0000" stores the string; translation to a
                                            // Color waits until applyColor or getBorder runs.
                                            wColorBg = s.substring(idx + 4,
                                                eqIdx);
                                            break;
                                    }
                                    break;
                                case '=':
                                    // "SB=30" stores code 30, which getBorder builds as a lowered
                                    // etched border; a non-numeric value throws out of parseData.
                                    wBorder = new Integer(s.substring(idx + 3,
                                        eqIdx));
                                    break;
                                case 'N':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // The box number is only stored and reset;
                                            // updateComponent does not pass it on.
                                            wBoxNumber = new Integer(s.substring(idx + 4,
                                                eqIdx));
                                            break;
                                    }
                                    break;
                                case 'P':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // SBP=F forces code 5, the empty border; any other
                                            // value leaves wBorder untouched, and a later SB= key
                                            // replaces the 5 again.
                                            if (s.charAt(idx + 4) == 'F')
                                            {
                                                wBorder = new Integer(5);
                                            }
                                            break;
                                    }
                                    break;
                                case 'A':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // The arc is an index into presetFontSizes: SBA=3
                                            // stores 50 and SBA=20 stores 200. An index of 0, or
                                            // 29 and above, is only reported to stderr and leaves
                                            // the arc unset.
                                            int bArc = Integer.parseInt (s.
                                                substring (idx + 4, eqIdx));

                                            if (bArc >= presetFontSizes.length)
                                            {
                                                bArc = 0;
                                            }

                                            if (bArc > 0)
                                            {
                                                wSetBorderArc = new Integer(
                                                    presetFontSizes[bArc]);
                                            }
                                            else
                                            {
                                            System.err.println (
                                                "MWidget.parseData() Invalid Widget Border Arc = " +
                                                s.substring(idx + 4, eqIdx) +
                                                "for widget = " + widgetData.
                                                toString ());
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SC codes: SCT= endcap type and SCAF= content-area-filled flag.
                        case 'C':
                            switch (s.charAt(idx + 2))
                            {
                                case 'T':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // "SCT=2" stores 2, which updateComponent passes
                                            // unchanged to setEndcapType.
                                            wEndcapType = new Integer(s.substring(idx + 4,
                                                eqIdx));
                                            break;
                                    }
                                    break;
                                case 'A':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'F':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // SCAF=F leads updateComponent to call
                                                    // setOpaque(false), except on an AppxBox without a
                                                    // background color.
                                                    if (s.charAt(idx + 5) == 'F')
                                                    {
                                                        wContentAreaFilled = Boolean.FALSE;
                                                    }
                                                    else
                                                    {
                                                        wContentAreaFilled = Boolean.TRUE;
                                                    }
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SD codes: SDBC= disabled background, SDB= default-button flag, SDFC=
                        // disabled foreground, SDI= disabled icon, SDK= dockable flag, SDND=
                        // drag-and-drop value, SDS drop shadow.
                        case 'D':
                            switch (s.charAt(idx + 2))
                            {
                                case 'B':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Disabled background; getBorder also tints the
                                                    // border of a widget whose enabled flag is false
                                                    // with it.
                                                    wColorBgDisabled =
                                                        s.substring
                                                        (idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                        case '=':
                                            // The default-button flag is applied later only when
                                            // the target is an AbstractButton.
                                            if (s.charAt(idx + 4) == 'F')
                                            {
                                                wDefaultButton = Boolean.FALSE;
                                            }
                                            else
                                            {
                                                wDefaultButton = Boolean.TRUE;
                                            }
                                            break;
                                    }
                                    break;
                                case 'F':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Disabled foreground; it doubles as border color
                                                    // and, for line widgets, as the line color.
                                                    wColorFgDisabled =
                                                        s.substring
                                                        (idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'I':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Icon name only; for picture widgets updateComponent
                                            // installs it as the main icon.
                                            wIconDisabled =
                                                s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'K':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            if (s.charAt(idx + 4) == 'F')
                                            {
                                                // Dockable flag, passed to setDockable on any target
                                                // that has it.
                                                wDockable = Boolean.FALSE;
                                            }
                                            else
                                            {
                                                wDockable = Boolean.TRUE;
                                            }
                                            break;
                                    }
                                    break;
                                case 'N':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'D':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    wDragAndDrop =
                                                        s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                // The shadow list begins at the fifth character, after S, D, S and
                                // one separator character; parseAndSetShadow splits it and fills
                                // defaults.
                                case 'S':
                                    // drop shadow
                                    parseAndSetShadow (s.substring(idx + 4, eqIdx));
                                    break;
                            }
                            break;
                        // SE codes: SEFC= and SEBC= write the same fields as SFC= and SBC=, the
                        // later key winning; SE= is the enabled flag.
                        case 'E':
                            switch (s.charAt(idx + 2))
                            {
                                case 'F':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Same field as SFC=; "SEFC=#000080" and
                                                    // "SFC=#000080" give identical results.
                                                    wColorFg = s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'B':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    wColorBg =
                                                        s.substring
                                                        (idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case '=':
                                    if (s.charAt(idx + 3) == 'F')
                                    {
                                        // SE=F disables the widget; getBorder may then draw the
                                        // border in the disabled background color.
                                        wEnabled = Boolean.FALSE;
                                    }
                                    else
                                    {
                                        wEnabled = Boolean.TRUE;
                                    }
                                    break;
                            }
                            break;
                        // SF codes: SF= font, SFCM= file chooser mode, SFC= foreground, SFF= file
                        // filter, SFIK= frame image key, SFP= focus painted, SFRC= frame class,
                        // SFW= force widget, SFS= form size.
                        case 'F':
                            switch (s.charAt(idx + 2))
                            {
                                case '=':
                                    // The font value is name,style,sizeIndex; fewer than three
                                    // entries throw NoSuchElementException, caught below, so wFont
                                    // keeps its earlier value.
                                    stk = new StringTokenizer(s.substring(idx + 3, eqIdx),
                                        ",");

                                    try
                                    {
                                        String fName = stk.nextToken();
                                        String fStyle =
                                            stk.nextToken().toLowerCase();
                                        int fSize =
                                            Integer.parseInt (stk.nextToken());

                                        // Both spellings of bold plus italic become one style
                                        // word, so "Bold+Italic" and "bold + italic" each give
                                        // "bolditalic".
                                        if (fStyle.equals ("bold+italic") ||
                                                fStyle.equals ("bold + italic"))
                                        {
                                            fStyle = "bolditalic";
                                        }

                                        // Name and lowercased style join with a dash, for example
                                        // "Dialog-bold"; the size is appended below.
                                        fName = fName + "-" + fStyle;

                                        // An index of 29 or more falls back to index 0, i.e. 100
                                        // percent of the normal size.
                                        if (fSize >= presetFontSizes.length)
                                        {
                                            fSize = 0;
                                        }

                                        fSize = presetFontSizes [fSize];
                                        // The size is the percentage of CharView.normalFont's
                                        // size, truncated, plus the widgetFontAdjust option.
                                        // Example: "Dialog,Bold,13" with a 12-point normal font
                                        // and adjust 0 gives 115 percent of 12 = 13.8, truncated
                                        // to 13, so wFont becomes "Dialog-bold-13".
                                        fSize = ((int) (fSize * 0.01 *
                                                    CharView.normalFont.getSize())) +
                                            Globals.getOptionValueInteger ("widgetFontAdjust");

                                        fName = fName + "-" + fSize;
                                        wFont = fName;
                                    }
                                    catch (Exception e)
                                    {
                                        // A negative index or a non-numeric size also lands here;
                                        // the error is logged and wFont keeps any earlier value.
                                        System.err.println (
                                            "MWidget - bad setFont " + e + "," +
                                            s.substring (idx, eqIdx));
                                    }
                                    break;
                                case 'C':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'M':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // File chooser mode is a plain number passed
                                                    // unchanged to setFileChooserMode.
                                                    wFileChooserMode = new Integer(s.substring(idx + 5,
                                                        eqIdx));
                                                    break;
                                            }
                                            break;
                                        case '=':
                                            // SFC= is the foreground key; the fourth character
                                            // tells it apart from SFCM=.
                                            wColorFg = s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'F':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // An empty filter is stored but never applied, since
                                            // updateComponent requires a non-empty string.
                                            wFileFilter =
                                                s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'I':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'K':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Frame image key; applied only to table widgets.
                                                    wFrameImageKey =
                                                        s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'P':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            if (s.charAt(idx + 4) == 'F')
                                            {
                                                // Focus-painted flag; F hides the focus indicator
                                                // through setFocusPainted(false).
                                                wFocusPainted = Boolean.FALSE;
                                            }
                                            else
                                            {
                                                wFocusPainted = Boolean.TRUE;
                                            }
                                            break;
                                    }
                                    break;
                                case 'R':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Frame class number, passed unchanged to
                                                    // setFrameClass.
                                                    wSetFrameClass = new Integer(s.substring(idx + 5,
                                                        eqIdx));
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'W':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // SFW turns force-widget on whatever its value; this
                                            // key cannot send false.
                                            wForceWidget = Boolean.TRUE;
                                            break;
                                    }
                                    break;
                                case 'S':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Form size string kept as sent; image editor frames
                                            // without it get "0.0x0.0" after the loop.
                                            wSetFormSize = s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SL codes: SLFC= lost-focus command, SLN= and SLU= layer, SLUB= line unit
                        // base, SLL= local list, SL= position x,y, SLW= line weight.
                        case 'L':
                            switch (s.charAt(idx + 2))
                            {
                                case 'F':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Lost-focus command, passed to setLostFocusCommand.
                                                    wCommandLostFocus = s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'N':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // SLN= and SLU= both write wLayer; whichever appears
                                            // later wins.
                                            wLayer = new Integer(s.substring(idx + 4, eqIdx));
                                            break;
                                    }
                                    break;
                                // SLU= shares its prefix with SLUB=, so the fourth character
                                // decides between the layer ('=') and the line unit base (B).
                                case 'U':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'B':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Line unit base string, passed to setUnitBase.
                                                    wLineUnitBase =
                                                        s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                        case '=':
                                            wLayer = new Integer(s.substring(idx + 4, eqIdx));
                                            break;
                                    }
                                    break;
                                case 'L':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Local list for combo boxes, stored as sent.
                                            wLocalList = s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case '=':
                                    // Positions are 1-based cells: "SL=5,3" stores x 5 and y 3,
                                    // which updateComponent moves to cell (4,2) on a Display; a
                                    // single number sets only x.
                                    stk = new StringTokenizer(s.substring(idx + 3, eqIdx), ",");
                                    if (stk.hasMoreTokens())
                                    {
                                        wPositionX = new Integer(stk.nextToken());
                                    }
                                    if (stk.hasMoreTokens())
                                    {
                                        wPositionY = new Integer(stk.nextToken());
                                    }
                                    break;
                                case 'W':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Line weight; updateComponent applies it only to line
                                            // widgets.
                                            wSetLineWeight = new Integer(s.substring(idx + 4, eqIdx));
                                            break;
                                    }
                                    break;

                            }
                            break;
                        // SI codes: SI= enabled icon, SINV= invert flag, SIS= image scale index,
                        // SIT= tabable flag.
                        case 'I':
                            switch (s.charAt(idx + 2))
                            {
                                case '=':
                                    // Enabled icon name; how it is applied depends on Display,
                                    // toolbar filter and toolbarStyle.
                                    wIconEnabled = s.substring(idx + 3, eqIdx);
                                    break;
                                case 'N':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'V':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    if (s.charAt(idx + 5) == 'F')
                                                    {
                                                        // Invert flag, passed to setInverted.
                                                        wInvert = Boolean.FALSE;
                                                    }
                                                    else
                                                    {
                                                        wInvert = Boolean.TRUE;
                                                    }
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'S':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Same lookup as SBA=: SIS=13 stores a scale of 115,
                                            // while 0 or an index of 29 and above is only
                                            // reported.
                                            int iSize = Integer.parseInt (s.substring (idx + 4,
                                                eqIdx));

                                            if (iSize >= presetFontSizes.length)
                                            {
                                                iSize = 0;
                                            }
                                            if (iSize > 0)
                                            {
                                                wSetImageScale = new Integer(presetFontSizes[iSize]);
                                            }
                                            else
                                            {
                                                System.err.println (
                                                    "MWidget.parseData() Invalid Widget Image Scale = " +
                                                    s.substring (idx + 4, eqIdx) +
                                                    "for widget = " + widgetData.
                                                    toString ());
                                            }
                                            break;
                                    }
                                    break;
                                case 'T':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            if (s.charAt(idx + 4) == 'F')
                                            {
                                                // Tabable flag, passed to setTabable.
                                                wTabable = Boolean.FALSE;
                                            }
                                            else
                                            {
                                                wTabable = Boolean.TRUE;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SM codes: SMAX= and SMIN= range limits, SMATS= and SMITS= major and
                        // minor tick spacing, SMN= mnemonic, SMV= movable command, SM= margins.
                        case 'M':
                            switch (s.charAt(idx + 2))
                            {
                                case 'A':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'X':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // "SMAX=100" stores 100 for setMaximum.
                                                    wMaxValue = new Integer(s.substring(idx + 5, eqIdx));
                                                    break;
                                            }
                                            break;
                                        case 'T':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case 'S':
                                                    switch (s.charAt(idx + 5))
                                                    {
                                                        case '=':
                                                            // Major tick spacing; the extra T and S characters
                                                            // are matched before '='.
                                                            wTickMajor = new Integer(s.substring(idx + 6,
                                                                eqIdx));
                                                            break;
                                                    }
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'I':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'N':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // "SMIN=0" stores 0 for setMinimum.
                                                    wMinValue = new Integer(s.substring(idx + 5, eqIdx));
                                                    break;
                                            }
                                            break;
                                        case 'T':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case 'S':
                                                    switch (s.charAt(idx + 5))
                                                    {
                                                        case '=':
                                                            // Minor tick spacing, passed to setMinorTickSpacing.
                                                            wTickMinor = new Integer(s.substring(idx + 6,
                                                                eqIdx));
                                                            break;
                                                    }
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'N':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Only the first character of the value is kept:
                                            // "SMN=Save" gives mnemonic 'S'.
                                            wShortcut = new Character(s.charAt(idx + 4));
                                            break;
                                    }
                                    break;
                                case 'V':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // SMV both marks the widget movable and stores the
                                            // command, so the forceWidgetMovable default after the
                                            // loop never applies to it.
                                            wMovable = Boolean.TRUE;
                                            wMovableCommand =
                                                s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case '=':
                                    // Margins arrive as top,left,bottom,right: "SM=50,100" sets
                                    // top 50 and left 100 and leaves bottom and right null.
                                    stk = new StringTokenizer(s.substring(idx + 3, eqIdx), ",");
                                    if (stk.hasMoreTokens())
                                    {
                                        wMarginT = new Integer(stk.nextToken());
                                    }
                                    if (stk.hasMoreTokens())
                                    {
                                        wMarginL = new Integer(stk.nextToken());
                                    }
                                    if (stk.hasMoreTokens())
                                    {
                                        wMarginB = new Integer(stk.nextToken());
                                    }
                                    if (stk.hasMoreTokens())
                                    {
                                        wMarginR = new Integer(stk.nextToken());
                                    }
                                    break;
                            }
                            break;
                        // SR codes: SRI= rollover icon, SRFC= rollover foreground, SRF= resource
                        // font, SRBC= rollover background, SRB= resource bundle, SRS= resizable,
                        // SRSI= rollover-selected icon, SRE= rollover enabled, SREC= editor
                        // config, SRQS= requires selection.
                        case 'R':
                            switch (s.charAt(idx + 2))
                            {
                                case 'I':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Rollover icon name, subject to the toolbar rule in
                                            // updateComponent.
                                            wIconRollover =
                                                s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'F':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // SRFC= and SRF= share a prefix; the fourth
                                                    // character ('C' or '=') picks the rollover
                                                    // foreground or the resource font.
                                                    wColorFgRollover =
                                                        s.substring(idx + 5,
                                                            eqIdx);
                                                    break;
                                            }
                                            break;
                                        case '=':
                                            // Resource font, decoded with decodeResFont after
                                            // wFont and therefore replacing it.
                                            wResFont = s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'B':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // SRBC= and SRB= share a prefix the same way; C
                                                    // selects the rollover background.
                                                    wColorBgRollover =
                                                        s.substring(idx + 5,
                                                            eqIdx);
                                                    break;
                                            }
                                            break;
                                        case '=':
                                            // The resource bundle is stored here; updateComponent
                                            // only reports it.
                                            wResBundle = s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'S':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            if (s.charAt(idx + 4) == 'F')
                                            {
                                                // Resizable flag, passed to setResizable.
                                                wResizable = Boolean.FALSE;
                                            }
                                            else
                                            {
                                                wResizable = Boolean.TRUE;
                                            }
                                            break;
                                        case 'I':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Rollover-selected icon, subject to the toolbar
                                                    // rule.
                                                    wIconRolloverSelected =
                                                        s.substring(idx + 5,
                                                            eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'E':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            if (s.charAt(idx + 4) == 'F')
                                            {
                                                // Rollover-enabled flag; on a toolbar it is applied
                                                // only when toolbarStyle is not Text.
                                                wRolloverEnabled = Boolean.FALSE;
                                            }
                                            else
                                            {
                                                wRolloverEnabled = Boolean.TRUE;
                                            }
                                            break;
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Editor configuration string, logged and passed to
                                                    // setEditorConfig.
                                                    wEditorConfig = s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'Q':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'S':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    if (s.charAt(idx + 5) == 'F')
                                                    {
                                                        // Requires-selection flag, passed to
                                                        // setSelectionRequired.
                                                        wRequiresSelection = Boolean.FALSE;
                                                    }
                                                    else
                                                    {
                                                        wRequiresSelection = Boolean.TRUE;
                                                    }
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // ST codes: STSG= tab subgroup, ST= label, STG= tab group, STM= tiling
                        // mode, STTT= tooltip.
                        case 'T':
                            switch (s.charAt(idx + 2))
                            {
                                case 'S':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'G':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Tab subgroup id, stored and merged;
                                                    // updateComponent does not pass it on.
                                                    wTabSubGroupId = s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case '=':
                                    // The label may itself contain '=' characters, because only an
                                    // '=' after a pending '@' splits pairs.
                                    wLabel = s.substring(idx + 3, eqIdx);
                                    break;
                                case 'G':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Tab group number, stored and merged.
                                            wTabGroup = new Integer(s.substring(idx + 4,
                                                eqIdx));
                                            break;
                                    }
                                    break;
                                case 'M':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Tiling mode; for non-Display targets updateComponent
                                            // turns 1 into 12, and 2 or 12 center the text.
                                            wTilingMode = new Integer(s.substring(idx + 4,
                                                eqIdx));
                                            break;
                                    }
                                    break;
                                case 'T':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'T':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Tooltip text; convertToHtml may add HTML line
                                                    // breaks to it.
                                                    wTooltip = s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SV codes: SV= visible, SVA= vertical alignment, SVAC= value-adjusted
                        // command, SVTP= vertical text position.
                        case 'V':
                            switch (s.charAt(idx + 2))
                            {
                                case '=':
                                    if (s.charAt(idx + 3) == 'F')
                                    {
                                        // On a Display the visible flag controls the title through
                                        // setTitleVisible rather than the whole component.
                                        wVisible = Boolean.FALSE;
                                    }
                                    else
                                    {
                                        wVisible = Boolean.TRUE;
                                    }

                                    break;
                                case 'A':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Alignment and text-position values are
                                            // SwingConstants field names such as TOP or CENTER,
                                            // resolved later by convInt.
                                            wSetVertAlign =
                                                s.substring(idx + 4, eqIdx);
                                            break;
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Value-adjusted command, passed to
                                                    // setValueAdjustedCommand.
                                                    wCommandValueAdjusted =
                                                        s.substring(idx + 5,
                                                            eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'T':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'P':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Vertical text position; a JLabel with both font
                                                    // and icon also gets an icon-text gap of 0 when it
                                                    // is applied.
                                                    wSetVertTextPos =
                                                        s.substring(idx + 5,
                                                            eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SW codes: SWT= widget type, SWBC= wallpaper background color, SWU= usage
                        // mask, SWID= widget id, SWI= wallpaper icon.
                        case 'W':
                            switch (s.charAt(idx + 2))
                            {
                                case 'T':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // "SWT=41" selects a radio button; the type also
                                            // steers layer and border defaults and several
                                            // type-only setters.
                                            wWidgetType = new Integer(s.substring(idx + 4, eqIdx));
                                            break;
                                    }
                                    break;
                                case 'B':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Wallpaper background color, applied through
                                                    // setWallpaperBackground.
                                                    wColorBgWallpaper =
                                                        s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'U':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // "SWU=6" sets the toolbar and popup flags; clear bits
                                            // leave flags as they were rather than setting them
                                            // false.
                                            int mask = Integer.parseInt (s.
                                                substring (idx + 4, eqIdx));

                                            if ((mask & WIDGET_USAGE_MENU) ==
                                                    WIDGET_USAGE_MENU)
                                            {
                                                wUsageMenu =
                                                    new Boolean (true);
                                            }
                                            if ((mask &
                                                    WIDGET_USAGE_TOOLBAR) ==
                                                    WIDGET_USAGE_TOOLBAR)
                                            {
                                                wUsageToolbar =
                                                    new Boolean (true);
                                            }
                                            if ((mask & WIDGET_USAGE_POPUP) ==
                                                    WIDGET_USAGE_POPUP)
                                            {
                                                wUsagePopup =
                                                    new Boolean (true);
                                            }
                                            break;
                                    }
                                    break;
                                case 'I':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'D':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // SWID= and SWI= share a prefix; the fourth
                                                    // character D picks the widget id, '=' the wallpaper
                                                    // icon.
                                                    wWidgetId = s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                        case '=':
                                            // The wallpaper image is loaded with loadImage and so
                                            // keeps the message tiling mode.
                                            wIconWallpaper =
                                                s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SO codes: SO= orientation name and SOFF= offsets.
                        case 'O':
                            switch (s.charAt(idx + 2))
                            {
                                case '=':
                                    // Orientation name such as VERTICAL, resolved by convInt to 1.
                                    wOrientation = s.substring(idx + 3, eqIdx);
                                    break;
                                case 'F':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'F':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Offsets arrive as y,x,w,h, with y first;
                                                    // "SOFF=10,20" sets y 10 and x 20.
                                                    stk = new StringTokenizer(s.substring(idx + 5,
                                                        eqIdx), ",");
                                                    if (stk.hasMoreTokens())
                                                    {
                                                        wOffsetY = new Integer(stk.nextToken());
                                                    }
                                                    if (stk.hasMoreTokens())
                                                    {
                                                        wOffsetX = new Integer(stk.nextToken());
                                                    }
                                                    if (stk.hasMoreTokens())
                                                    {
                                                        wOffsetW = new Integer(stk.nextToken());
                                                    }
                                                    if (stk.hasMoreTokens())
                                                    {
                                                        wOffsetH = new Integer(stk.nextToken());
                                                    }

                                                    // offsets above 127 are negative byte values
                                                    if (wOffsetY != null &&
                                                            wOffsetY.intValue () >
                                                            127)
                                                    {
                                                        // Example: 200 becomes -56 and 255 becomes -1, while
                                                        // 127 and below pass unchanged; all four offsets get
                                                        // the same treatment.
                                                        wOffsetY =
                                                            new Integer (wOffsetY.
                                                                intValue () -
                                                                256);
                                                    }
                                                    if (wOffsetX != null &&
                                                            wOffsetX.intValue () >
                                                            127)
                                                    {
                                                        wOffsetX =
                                                            new Integer (wOffsetX.
                                                                intValue () -
                                                                256);
                                                    }
                                                    if (wOffsetW != null &&
                                                            wOffsetW.intValue () >
                                                            127)
                                                    {
                                                        wOffsetW =
                                                            new Integer (wOffsetW.
                                                                intValue () -
                                                                256);
                                                    }
                                                    if (wOffsetH != null &&
                                                            wOffsetH.intValue () >
                                                            127)
                                                    {
                                                        wOffsetH =
                                                            new Integer (wOffsetH.
                                                                intValue () -
                                                                256);
                                                    }
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SH codes: SHA= horizontal alignment, SHCL= close, SHHL= help, SHMA=
                        // maximize, SHMI= minimize, SHS= hash signature, SHTP= horizontal text
                        // position, SHTM= HTML viewer type, SHOK= OK.
                        case 'H':
                            switch (s.charAt(idx + 2))
                            {
                                case 'A':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // The horizontal alignment also decides the paragraph
                                            // alignment convertToHtml adds to multi-line labels.
                                            wSetHorizAlign = s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'C':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'L':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    if (s.charAt(idx + 5) == 'F')
                                                    {
                                                        // The close, help, maximize, minimize and OK flags
                                                        // feed setCloseable, setHelpable, setMaximizable,
                                                        // setIconifiable and setOKable; any of close, help
                                                        // or OK also makes a Display title visible.
                                                        wShowClose = Boolean.FALSE;
                                                    }
                                                    else
                                                    {
                                                        wShowClose = Boolean.TRUE;
                                                    }
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'H':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'L':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    if (s.charAt(idx + 5) == 'F')
                                                    {
                                                        wShowHelp = Boolean.FALSE;
                                                    }
                                                    else
                                                    {
                                                        wShowHelp = Boolean.TRUE;
                                                    }
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'M':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'A':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    if (s.charAt(idx + 5) == 'F')
                                                    {
                                                        wShowMax = Boolean.FALSE;
                                                    }
                                                    else
                                                    {
                                                        wShowMax = Boolean.TRUE;
                                                    }
                                                    break;
                                            }
                                            break;
                                        case 'I':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    if (s.charAt(idx + 5) == 'F')
                                                    {
                                                        wShowMin = Boolean.FALSE;
                                                    }
                                                    else
                                                    {
                                                        wShowMin = Boolean.TRUE;
                                                    }
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'S':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Hash signature; applied only to table widgets.
                                            wHashSig = new Integer(s.substring(idx + 4,
                                                eqIdx));
                                            break;
                                    }
                                    break;
                                case 'T':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'P':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Horizontal text position; tiling modes 2 and 12
                                                    // replace it with CENTER in updateComponent.
                                                    wSetHorizTextPos =
                                                        s.substring(idx + 5,
                                                            eqIdx);
                                                    break;
                                            }
                                            break;
                                        case 'M':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // SHTP= and SHTM= differ in the fifth character: P
                                                    // selects text position, M the HTML viewer type.
                                                    wHtmlViewerType =
                                                        s.substring(idx + 5,
                                                            eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'O':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'K':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    if (s.charAt(idx + 5) == 'F')
                                                    {
                                                        wShowOk = Boolean.FALSE;
                                                    }
                                                    else
                                                    {
                                                        wShowOk = Boolean.TRUE;
                                                    }
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SP codes: SPI= pressed icon, SPRT= process type, SPCB= PCB id, SPTL=
                        // paint tick labels, SPT= paint ticks.
                        case 'P':
                            switch (s.charAt(idx + 2))
                            {
                                case 'I':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Pressed icon, subject to the toolbar rule.
                                            wIconPressed =
                                                s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'R':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'T':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Process type number, passed to setProcessType.
                                                    wSetProcessType = new Integer(s.substring(idx + 5,
                                                        eqIdx));
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case 'C':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'B':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // PCB id; applied only to table widgets.
                                                    wPcbId = new Integer(s.substring(idx + 5, eqIdx));
                                                    break;
                                            }
                                            break;
                                    }
                                    break;

                                case 'T':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'L':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    if (s.charAt(idx + 5) == 'F')
                                                    {
                                                        // SPTL= and SPT= share a prefix; the fourth
                                                        // character L picks tick labels and '=' picks ticks.
                                                        wPaintTickLabels = Boolean.FALSE;
                                                    }
                                                    else
                                                    {
                                                        wPaintTickLabels = Boolean.TRUE;
                                                    }
                                                    break;
                                            }
                                            break;
                                        case '=':
                                            if (s.charAt(idx + 4) == 'F')
                                            {
                                                // Paint-ticks flag, passed to setPaintTicks.
                                                wPaintTicks = Boolean.FALSE;
                                            }
                                            else
                                            {
                                                wPaintTicks = Boolean.TRUE;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SS codes: SS= selected, SSTT= snap to ticks, SST= short label, SSC=
                        // scroller, SSP= stroke pattern, SSZ= size, SSI= selected icon, SSO stroke
                        // pattern offset, SSU= separator mask.
                        case 'S':
                            switch (s.charAt(idx + 2))
                            {
                                case '=':
                                    if (s.charAt(idx + 3) == 'F')
                                    {
                                        // Selected flag, passed to setSelected.
                                        wSelected = Boolean.FALSE;
                                    }
                                    else
                                    {
                                        wSelected = Boolean.TRUE;
                                    }
                                    break;
                                case 'T':

                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'T':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    if (s.charAt(idx + 5) == 'F')
                                                    {
                                                        // SSTT= and SST= share a prefix; T at the fourth
                                                        // character selects snap to ticks, '=' the short
                                                        // label.
                                                        wSnapToTicks = Boolean.FALSE;
                                                    }
                                                    else
                                                    {
                                                        wSnapToTicks = Boolean.TRUE;
                                                    }
                                                    break;
                                            }
                                            break;
                                        case '=':
                                            // Short label for toolbars.
                                            wShortLabel = s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'C':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // SSC turns the scroller on whatever its value; this
                                            // key cannot send false.
                                            wSetScroller = Boolean.TRUE;
                                            break;
                                    }
                                    break;
                                case 'P':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // After SSP= stores the pattern, the fifth character
                                            // is also tested, so a code with one character between
                                            // SSP and '=' stores a stroke pattern offset from the
                                            // rest.
                                            wStrokePattern =
                                                s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    switch (s.charAt(idx + 4))
                                    {
                                        case '=':
                                            wStrokePatternOffset = new Integer(s.substring(idx + 5, eqIdx));
                                            break;
                                    }
                                    break;
                                case 'Z':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // "SSZ=40,3" sets width 40 and height 3; setCellSize
                                            // is called only when both are present.
                                            stk = new StringTokenizer(s.substring(idx + 4, eqIdx), ",");
                                            if (stk.hasMoreTokens())
                                            {
                                                wSizeW = new Integer(stk.nextToken());
                                            }
                                            if (stk.hasMoreTokens())
                                            {
                                                wSizeH = new Integer(stk.nextToken());
                                            }
                                            break;
                                    }
                                    break;
                                case 'I':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Selected icon, subject to the toolbar rule.
                                            wIconSelected =
                                                s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'O':
                                    // stroke pattern offset
                                    switch (s.charAt(idx + 4))
                                    {
                                        case '=':
                                            // The offset value begins after five characters: S, S,
                                            // O, one more code character and '='.
                                            wStrokePatternOffset = new Integer(s.substring(idx + 5, eqIdx));
                                            break;
                                    }
                                    break;
                                case 'U':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            int mask = Integer.parseInt (s.
                                                substring (idx + 4, eqIdx));

                                            // "SSU=1" asks for a separator before, 2 after, 3
                                            // both.
                                            if ((mask & WIDGET_SEP_BEFORE) ==
                                                    WIDGET_SEP_BEFORE)
                                            {
                                                wSepBefore = Boolean.TRUE;
                                            }
                                            if ((mask & WIDGET_SEP_AFTER) ==
                                                    WIDGET_SEP_AFTER)
                                            {
                                                wSepAfter = Boolean.TRUE;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        // SG codes: SGN= group name, SGFC= got-focus command, SG= show-grid flag.
                        case 'G':
                            switch (s.charAt(idx + 2))
                            {
                                case 'N':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case '=':
                                            // Group name; buttons and menu items do not receive
                                            // it.
                                            wGroupName = s.substring(idx + 4, eqIdx);
                                            break;
                                    }
                                    break;
                                case 'F':
                                    switch (s.charAt(idx + 3))
                                    {
                                        case 'C':
                                            switch (s.charAt(idx + 4))
                                            {
                                                case '=':
                                                    // Got-focus command, passed to setGotFocusCommand.
                                                    wCommandGotFocus = s.substring(idx + 5, eqIdx);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                case '=':
                                    if (s.charAt(idx + 3) == 'F')
                                    {
                                        // Show-grid flag, passed to setShowGrid.
                                        wShowGrid = Boolean.FALSE;
                                    }
                                    else
                                    {
                                        wShowGrid = Boolean.TRUE;
                                    }
                                    break;
                            }
                            break;

                    }
                }

                // Move past the tab; after the final pair eqIdx equals the length and the loop
                // ends, otherwise the next tab ends the next pair or, for the last pair, the
                // string length does.
                idx = eqIdx + 1;

                if (eqIdx == s.length ())
                {
                    eqIdx = -1;
                }
                else
                {
                    eqIdx = s.indexOf (delimiterStr, idx);

                    if (eqIdx < 0)
                    {
                        eqIdx = s.length ();
                    }
                }
            }
        }

        //....................................................
        // Defaults that depend on global options and the widget type

        if (wSetAntiAlias == null)
        {
            // An SAA= key always wins; otherwise the cached forceAntiAliasing option turns
            // antialiasing on, and with the option off the field stays null so the component's own
            // setting is untouched.
            if (forceAntiAlias == -1)
            {
                if (Globals.getOptionValueBoolean ("forceAntiAliasing"))
                {
                    forceAntiAlias = 1;
                }
                else
                {
                    forceAntiAlias = 0;
                }
            }

            if (forceAntiAlias == 1)
            {
                wSetAntiAlias = Boolean.TRUE;
            }
        }

        // Once the option is cached as on, the conversion runs on every parse, whether or not any
        // pair was read.
        if (forceMultiLine == -1)
        {
            if (Globals.getOptionValueBoolean ("convertMultiLine"))
            {
                forceMultiLine = 1;
            }
            else
            {
                forceMultiLine = 0;
            }
        }

        if (forceMultiLine == 1)
        {
            // Labels may get an alignment paragraph; tooltips only get HTML line breaks.
            wLabel = convertToHtml (wLabel, true);
            wTooltip = convertToHtml (wTooltip, false);
        }

        // Image editor frames without an SFS= key get the form size "0.0x0.0".
        if (wWidgetType != null &&
            wWidgetType.intValue () == WIDGET_TYPE_IMG_EDITOR_FRAME &&
            wSetFormSize == null)
        {
            wSetFormSize = "0.0x0.0";
        }

        // An SMV= key always wins; otherwise forceWidgetMovable, when on, makes every widget
        // movable without a move command.
        if (wMovable == null)
        {
            if (forceMovable == -1)
            {
                if (Globals.getOptionValueBoolean ("forceWidgetMovable"))
                {
                    forceMovable = 1;
                }
                else
                {
                    forceMovable = 0;
                }
            }

            if (forceMovable == 1)
            {
                wMovable = Boolean.TRUE;
            }
        }

        // Buttons without a border code get raised bevel 60 when the look-and-feel defines the
        // InsetBorder.aquaVariant border and the allowAquaButtons option is off.
        if (wWidgetType != null &&
            wWidgetType.intValue() == WIDGET_TYPE_BUTTON &&
            wBorder == null &&
            UIManager.getBorder ("InsetBorder.aquaVariant") != null &&
            !Globals.getOptionValueBoolean ("allowAquaButtons"))
        {
            wBorder = 60;
        }

        if (wLayer == null)
        {
            if (wWidgetType == null)
            {
            wLayer = new Integer (10);
            }
            else
            {
                // The Integer type is unboxed for the switch; the null case was handled just
                // above.
                switch (wWidgetType)
                {
                    case WIDGET_TYPE_BUTTON:
                    case WIDGET_TYPE_RAW_TEXT:
                    case WIDGET_TYPE_SPINNER:
                    case WIDGET_TYPE_SLIDER:
                    case WIDGET_TYPE_RADIO_DIAL:
                    case WIDGET_TYPE_PROGRESS_BAR:
                    case WIDGET_TYPE_CHECK_BOX:
                    case WIDGET_TYPE_RADIO_BUTTON:
                    case WIDGET_TYPE_LISTBOX:
                    case WIDGET_TYPE_TOGGLE_BUTTON:
                    case WIDGET_TYPE_PASSWORD:
                    case WIDGET_TYPE_FILE_CHOOSER:
                    case WIDGET_TYPE_COLOR_CHOOSER:
                    case WIDGET_TYPE_TEXT_AREA:
                    case WIDGET_TYPE_HTML_VIEWER:
                    case WIDGET_TYPE_RTF_VIEWER:
                    case WIDGET_TYPE_BUTTON_GROUP:
                    case WIDGET_TYPE_DATE_CHOOSER:
                        wLayer = new Integer (10);
                        break;

                    case WIDGET_TYPE_LABEL:
                    case WIDGET_TYPE_PICTURE:
                    case WIDGET_TYPE_LINE:
                        wLayer = new Integer (20);
                        break;

                    case WIDGET_TYPE_BOX:
                        wLayer = new Integer (30);
                        break;

                    default:
                        wLayer = new Integer (10);
                        break;
                }

                // oldLayerNumbers divides by ten, turning 10, 20 and 30 into 1, 2 and 3; it is not
                // applied when the widget type is absent.
                if (wLayer != null && Globals.getOptionValueBoolean ("oldLayerNumbers"))
                {
                    wLayer =
                        new Integer (wLayer.intValue () / 10);
                }
            }
        }
    }

    // read len bytes from the stream, growing the buffer as data arrives
    private static final byte[] readBytes (DataInputStream is, int len)
        throws IOException
    {
        // Reads exactly len bytes, at most 8192 per read call, because DataInputStream.read may
        // return fewer bytes than requested. For len 20000, three or more reads into the 8192-byte
        // buffer collect all 20000 bytes.
        int chunk = Math.min (len, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream (chunk);
        byte [] buf = new byte [chunk];
        int remaining = len;

        while (remaining > 0)
        {
            // A return of -1 means the stream ended before len bytes arrived; EOFException is
            // thrown so a short payload is never returned.
            int n = is.read (buf, 0, Math.min (remaining, buf.length));
            if (n < 0)
            {
                throw new EOFException ();
            }
            out.write (buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray ();
    }

    // read a widget from the message stream
    public final void read (DataInputStream is) throws IOException
    {
        // The prefix width comes from the constructor argument.
        if (bytesInCount == 2)
        {
            // readShort is signed, so a length above 32767 arrives negative and the payload is
            // then not read.
            widgetLen = is.readShort ();
        }
        else if (bytesInCount == 4)
        {
            widgetLen = is.readInt ();
        }
        else
        {
            // The one-byte prefix is signed too: lengths above 127 arrive negative and skip the
            // payload.
            widgetLen = is.readByte ();
        }

        // With a zero or negative length, widgetData keeps its previous value (null for a new
        // message) and parseData applies only the defaults.
        if (widgetLen > 0)
        {
            byte wData [] = readBytes (is, widgetLen);
            // AppxToolkit.byteToString turns the raw bytes into the text that parseDataIntoPairs
            // and parseData scan.
            widgetData = new StringBuilder(AppxToolkit.byteToString(wData, 4));
        }

        // feature flag for the widget extra data
        if (IOHandler.currentHandler.
                checkForFeature(IOHandler.FEATURE_TABLE_WIDGETS))
        {
            // Under the table-widgets feature a four-byte length and that many bytes of extra data
            // follow the widget data; -1 and 0 both mean none, and widgetExtraData then keeps its
            // previous value.
            widgetExtraLen = is.readInt ();

            if (widgetExtraLen != -1 && widgetExtraLen > 0)
            {
                // Lengths over 2000 are still read in full; the size is only logged.
                if (widgetExtraLen > 2000)
                {
                    System.err.println ("MWidget.extraDataLen=" + widgetExtraLen);
                }

                byte eData [] = readBytes (is, widgetExtraLen);

                widgetExtraData = new StringBuilder(AppxToolkit.byteToString (eData, 4));
            }
        }

        // Parsing runs after all bytes are consumed, so a parse error leaves the stream positioned
        // after this message.
        parseData();
    }

    /**
     * Returns the parsed fields listed here to their initial state, usage flags to false and the
     * rest to null, so setData's re-parse starts clean; without it, values from earlier data would
     * survive wherever the new data has no matching key.
     */
    private final void resetData()
    {
        wLayer = null;
        wWidgetId = null;
        wLabel = null;
        wShortLabel = null;
        wFileFilter = null;
        wTooltip = null;
        wGroupName = null;
        wShortcut = null;
        wCommand = null;
        wCommand2 = null;
        wCommandGotFocus = null;
        wCommandLostFocus = null;
        wCommandValueAdjusted = null;
        wLocalList = null;
        wEnabled = null;
        wSetAntiAlias = null;
        wSetDropShadow = null;
        wSetDropShadowDistance = null;
        wSetDropShadowSize = null;
        wSetDropShadowAngle = null;
        wSetDropShadowOpacity = null;
        wSetDropShadowColor = null;
        // Usage flags go back to false, not null, matching their initializers so merge and SWU=
        // behave as for a fresh message.
        wUsageMenu = new Boolean(false);
        wUsageToolbar = new Boolean(false);
        wUsagePopup = new Boolean(false);
        wSepBefore = null;
        wShowGrid = null;
        wSepAfter = null;
        wRolloverEnabled = null;
        wBorderPainted = null;
        wContentAreaFilled = null;
        wSelected = null;
        wFocusPainted = null;
        wVisible = null;
        wRequiresSelection = null;
        wInvert = null;
        wPaintTicks = null;
        wPaintTickLabels = null;
        wSnapToTicks = null;
        wShowClose = null;
        wShowHelp = null;
        wShowOk = null;
        wShowMax = null;
        wShowMin = null;
        wMovable = null;
        wSetScroller = null;
        
        wForceWidget = null;
        wStrokePattern = null;
        wStrokePatternOffset = null;
        wLineUnitBase = null;
        
        wMovableCommand = null;
        wResizable = null;
        wDockable = null;
        wDefaultButton = null;
        wTabable = null;
        wColorFg = null;
        wColorBg = null;
        wColorFgDisabled = null;
        wColorBgDisabled = null;
        wColorFgRollover = null;
        wColorBgRollover = null;
        wColorBgWallpaper = null;
        wMinValue = null;
        wMaxValue = null;
        wTickMajor = null;
        wTickMinor = null;
        wTilingMode = null;
        wBorder = null;
        wWidgetType = null;
        wMarginT = null;
        wMarginB = null;
        wMarginL = null;
        wMarginR = null;
        wPositionX = null;
        wPositionY = null;
        wSizeW = null;
        wSizeH = null;
        wOffsetX = null;
        wOffsetY = null;
        wOffsetW = null;
        wOffsetH = null;
        wTabGroup = null;
        wTabSubGroupId = null;
        wResFont = null;
        wResBundle = null;
        wEditorConfig = null;
        wIconEnabled = null;
        wIconDisabled = null;
        wIconPressed = null;
        
        wPcbId = null;
        wHashSig = null;
        wFrameImageKey = null;
        
        wIconSelected = null;
        wIconRollover = null;
        wIconRolloverSelected = null;
        wIconWallpaper = null;
        wSetHorizTextPos = null;
        wSetVertTextPos = null;
        wSetHorizAlign = null;
        wSetVertAlign = null;
        wOrientation = null;
        wFont = null;
        wBoxNumber = null;
        wSetProcessType = null;
        wSetFrameClass = null;
        wSetFormSize = null;
        wSetImageScale = null;
        wSetLineWeight = null;
        wSetBorderArc = null;
        wFileChooserMode = null;
        wEndcapType = null;
    }

    /**
     * Replaces the payload with newData and re-parses it; the extra data and the prefix width are
     * left as they were. An empty string gives length 0, so only the defaults run.
     */
    public final void setData (String newData)
    {
        widgetData = new StringBuilder(newData);
        // The length here counts characters, not bytes, since no byte decoding takes place.
        widgetLen = newData.length();

        resetData();
        parseData();
    }

    /**
     * Calls the public method named n whose parameter types exactly match s, found on o's runtime
     * class or its supertypes; invoke unboxes Boolean, Integer and Character arguments for
     * boolean, int and char parameters. Any failure, such as an absent method or an exception
     * inside the setter, is printed and swallowed, which is how updateComponent can offer every
     * setter to every target.
     */
    public final static void setProp (Object o, String n, Class [] s, Object [] a)
    {
        try
        {
            Method m = o.getClass().getMethod (n, s);
            m.invoke (o, a);
        }
        catch (Exception e)
        {
            System.err.println ("MWidget.setProp() e=" + e);
            System.err.println ("o=" + o.getClass());
            System.err.println ("s=" + o.getClass().getSuperclass());
            System.err.println ("n=" + n);
            System.err.println ("a=" + a[0]);
        }
    }

    /**
     * Same lookup as setProp for a getter; null for s and a looks up and calls a no-argument
     * method. On any failure it logs and returns null, which callers treat as not available.
     */
    public final static Object getProp (Object o, String n, Class [] s, Object [] a)
    {
        try
        {
            Method m = o.getClass().getMethod (n, s);
            Object r = m.invoke (o, a);
            return (r);
        }
        catch (Exception e)
        {
            System.err.println ("MWidget.getProp() e=" + e);
            System.err.println ("o=" + o.getClass());
            System.err.println ("n=" + n);
            System.err.println ("a=" + (a == null || a.length == 0 ? null : a[0]));
            return (null);
        }
    }

    /**
     * Shows the payload text, including the tabs that parsing wrote in place of key markers.
     */
    public final String toString()
    {
        return( widgetData.toString() );
    }

    /**
     * Filter 2 selects toolbar handling, as updateToolbarComponent passes; 0 is the normal case.
     */
    public final void updateComponent (CharView v, Object o, int filter)
    {
        updateComponent (v, o, filter, false);
    }

    /**
     * Pushes each field this message has set onto o, mostly through setProp, so a property takes
     * effect only when o has a public setter of that name. Filter 2 marks toolbar use: long label,
     * mnemonic, alignments and text positions are skipped, the short label may be shown, and icons
     * depend on toolbarStyle. Several steps write back into the message (wFont, wVisible,
     * wMarginT, wTilingMode, text positions and, through getBorder, wBorder), so a second call
     * sees the adjusted values.
     */
    public final void updateComponent (CharView v, Object o, int filter,
        boolean restoreDefaults)
    {
        // Local lists go only to AppxComboBox targets, before any other property.
        if (o instanceof AppxComboBox && wLocalList != null)
        {
            ((AppxComboBox) o).setAppxLocalList (wLocalList);
        }

        //---------------------------------------------
        // Fonts

        // A "helvetica" font is replaced by the printer font family when
        // printing, otherwise by the component's own font family.
        
        if (wFont != null && wFont.startsWith("helvetica"))
        {
            // substring(9) drops the nine characters of "helvetica" and keeps style and size:
            // "helvetica-bold-12" on a component whose family is Dialog becomes "Dialog-bold-12".
            // Since wFont is rewritten, later calls no longer see the helvetica prefix.
            if (CharView.topBox.isPrinterAspect() && !(o instanceof AppxBox)) // allow the boxes to override the printer family...
            {
                wFont = v.printerFont.getFamily() + wFont.substring(9);
            }
            else if (((JComponent) o).getFont() == null)
            {
                // fall back to the TitledBorder font family
                System.err.println ("MWidget.getFont() returned null, widget=" + this);
                wFont = UIManager.getFont("TitledBorder.font").getFamily() + wFont.substring(9);
            }
            else
                wFont = ((JComponent) o).getFont().getFamily() + wFont.substring(9); // substring 9 gets the rest, including Style and Size (starting w/ "-")
        }
        
        if (wFont != null && wFont.startsWith("SanSerif-"))
        {
            // substring(8) keeps the text from the dash after "SanSerif": "SanSerif-plain-12"
            // becomes "Helvetica-plain-12".
            wFont = "Helvetica" + wFont.substring(8);
        }
        
        if (o instanceof Display && wVisible == null)
        {
            // A Display title is shown only when a label or one of the OK, close or help settings
            // was sent; the decision is stored in wVisible and applied through setTitleVisible
            // further down.
            if (wLabel == null && wShowOk == null && wShowClose == null &&
                    wShowHelp == null)
            {
                wVisible = new Boolean (false);
            }
            else
            {
                wVisible = new Boolean (true);
            }
        }

        if (o instanceof AppxTextArea && wMarginT == null)
        {
            // Text areas without a top margin get 10, a tenth of a character height once the
            // margin step scales it.
            wMarginT = new Integer (10);
        }

        // setOpaque(false) leaves the background unpainted so the parent shows through.
        if (wContentAreaFilled != null &&
                (!(o instanceof AppxBox) || wColorBg != null))
        {
            // setOpaque is not applied to boxes without a background color
            setProp (o, "setOpaque", new Class[]
            {
                boolean.class
            }, new Object[]
            {
                wContentAreaFilled
            });
        }

        // Line widgets use the disabled foreground as their line color and get no border here; for
        // other widgets either a border code or that color is enough to rebuild the border.
        if (wWidgetType != null &&
            wWidgetType.intValue() == WIDGET_TYPE_LINE && wColorFgDisabled != null)
        {
            // lines use a special color
            applyColor (v, o, "setLineColor", wColorFgDisabled);
        }
        else if (wBorder != null || wColorFgDisabled != null)
        {
            // getBorder may return null, for example when no code was sent and o had no border;
            // setBorder(null) is then called.
            setProp (o, "setBorder", new Class[] {Border.class}, new Object [] {getBorder (v, (Component) o)});
        }
        
        // Runs after setBorder so the arc reaches the border just installed; other border classes
        // ignore the arc.
        if (wSetBorderArc != null && o instanceof JComponent &&
            ((JComponent) o).getBorder() instanceof AppxOval3DBorder)
        {
            setProp (((JComponent) o).getBorder(), "setArc",
                     new Class[] {int.class}, new Object[] {wSetBorderArc});
        }

        if (wLabel != null)
        {
          // File choosers take the label as their dialog title instead of text.
          if (wWidgetType != null &&
              wWidgetType.intValue() == WIDGET_TYPE_FILE_CHOOSER)
          {
            setProp (o, "setDialogTitle", new Class[] {String.class}, new Object[] {wLabel});
          }
          else if (filter != 2)
          {
            // Toolbar items never get the long label; they may get the short label below.
            setProp (o, "setText", new Class[] {String.class}, new Object[] {wLabel});
          }        
        }

        if (wWidgetId != null)
        {
            setProp (o, "setWidgetId", new Class []
            {
                String.class
            }, new Object []
            {
                wWidgetId
            });
        }

        // With toolbarStyle Icons the short label is withheld, leaving only icons; any other style
        // shows it.
        if (wShortLabel != null && filter == 2 &&
                !Globals.getOptionValueString ("toolbarStyle").
                equalsIgnoreCase ("Icons"))
        {
            setProp (o, "setText", new Class[] {String.class}, new Object[] {wShortLabel});
        }

        if (wBorderPainted != null)
        {
            setProp (o, "setBorderPainted", new Class[] {boolean.class}, new Object[] {wBorderPainted});
        }

        // An explicit font wins; otherwise targets other than menus, menu items, JButtons and
        // AppxCheckBox get setFontSize with the normal font size, and a MenuButton always
        // qualifies because of the inner negation.
        if (wFont != null)
        {
            setProp (o, "setFont", new Class[] {Font.class}, new Object[] {v.decodeFont (wFont)});
        }
        else if (! ((o instanceof JMenu || o instanceof JMenuItem ||
                o instanceof JButton || o instanceof AppxCheckBox)
                && !(o instanceof MenuButton)) )
        {
          setProp(o, "setFontSize", new Class []{int.class}, new Object []{new Integer (CharView.normalFont.getSize())});
        }

        // The resource font is applied after wFont and so replaces it; decodeResFont also receives
        // wFont.
        if (wResFont != null)
        {
            setProp (o, "setFont", new Class[] {Font.class}, new Object[] {v.decodeResFont (wResFont,wFont)});
        }

        // Each color goes through applyColor, so an untranslatable string leaves that color
        // unchanged.
        if (wColorFg != null)
        {
            applyColor (v, o, "setForeground", wColorFg);
        }

        if (wColorBg != null)
        {
            applyColor (v, o, "setBackground", wColorBg);
        }

        if (wColorBgDisabled != null)
        {
            applyColor (v, o, "setDisabledBackground", wColorBgDisabled);
        }

        // Line widgets are excluded because their disabled foreground was already used as the line
        // color above.
        if (wColorFgDisabled != null &&
            (wWidgetType == null || wWidgetType.intValue() != WIDGET_TYPE_LINE))
        {
            // lines use a special color
            applyColor (v, o, "setDisabledForeground", wColorFgDisabled);
        }

        if (wColorFgRollover != null)
        {
            applyColor (v, o, "setRolloverForeground", wColorFgRollover);
        }

        if (wColorBgRollover != null)
        {
            applyColor (v, o, "setRolloverBackground", wColorBgRollover);
        }

        if (wColorBgWallpaper != null)
        {
            applyColor (v, o, "setWallpaperBackground", wColorBgWallpaper);
        }

        if (wEnabled != null)
        {
            setProp (o, "setEnabled", new Class[] {boolean.class}, new Object[] {wEnabled});
        }

        if (wSetAntiAlias != null)
        {
            setProp (o, "setAntiAlias", new Class[]
            {
                boolean.class
            }, new Object[]
            {
                wSetAntiAlias
            });
        }

        if (wShowGrid != null)
        {
            setProp (o, "setShowGrid", new Class[]
            {
                boolean.class
            }, new Object[]
            {
                wShowGrid
            });
        }

        // Range and tick values reach any target with these setters; targets without them only get
        // a logged error from setProp.
        if (wMaxValue != null)
        {
            setProp (o, "setMaximum", new Class []
            {
                int.class
            }, new Object []
            {
                wMaxValue
            });
        }

        if (wMinValue != null)
        {
            setProp (o, "setMinimum", new Class []
            {
                int.class
            }, new Object []
            {
                wMinValue
            });
        }

        if (wTickMajor != null)
        {
            setProp (o, "setMajorTickSpacing", new Class []
            {
                int.class
            }, new Object []
            {
                wTickMajor
            });
        }

        if (wTickMinor != null)
        {
            setProp (o, "setMinorTickSpacing", new Class []
            {
                int.class
            }, new Object []
            {
                wTickMinor
            });
        }

        if (wTilingMode != null)
        {
            // A tiling mode of 1 becomes 12 for anything but a Display, and the new value is
            // stored, so the icon loads later in this call pass 12.
            if (wTilingMode.intValue () == 1 && !(o instanceof Display))
            {
                // non-boxes use tiling mode 12 instead of 1
                wTilingMode = new Integer (12);
            }

            setProp (o, "setTilingMode", new Class []
            {
                int.class
            }, new Object []
            {
                wTilingMode
            });

            // Modes 2 and 12 on non-Display targets set both text positions to CENTER; the
            // alignment block below applies them, but toolbars skip that block.
            if (!(o instanceof Display) &&
                    (wTilingMode.intValue () == 2 ||
                     wTilingMode.intValue () == 12))
            {
                // these tiling modes center the text
                wSetHorizTextPos = "CENTER";
                wSetVertTextPos = "CENTER";
            }
        }

        // An empty filter or tooltip is not sent, so it cannot clear an existing one.
        if (wFileFilter != null && wFileFilter.length () > 0)
        {
            setProp (o, "setFileFilter", new Class []
            {
                String.class
            }, new Object []
            {
                wFileFilter
            });
        }

        if (wTooltip != null && wTooltip.length () > 0)
        {
            setProp (o, "setToolTipText", new Class []
            {
                String.class
            }, new Object []
            {
                wTooltip
            });
        }

        // JToggleButton and other non-JButton targets still receive the group name through
        // setGroupName.
        if (wGroupName != null &&
                !(o instanceof JButton || o instanceof JMenuItem))
        {
            // group names are not applied to buttons or menu items
            setProp (o, "setGroupName", new Class []
            {
                String.class
            }, new Object []
            {
                wGroupName
            });
        }

        // Each command goes to its own setter; a target without that setter just logs an error.
        if (wCommand != null)
        {
            setProp (o, "setActionCommand", new Class []
            {
                String.class
            }, new Object []
            {
                wCommand
            });
        }

        if (wCommand2 != null)
        {
            setProp (o, "setActionCommand2", new Class []
            {
                String.class
            }, new Object []
            {
                wCommand2
            });
        }

        if (wMovableCommand != null)
        {
            setProp (o, "setMovableCommand", new Class []
            {
                String.class
            }, new Object []
            {
                wMovableCommand
            });
        }

        if (wCommandGotFocus != null)
        {
            setProp (o, "setGotFocusCommand", new Class []
            {
                String.class
            }, new Object []
            {
                wCommandGotFocus
            });
        }

        if (wCommandLostFocus != null)
        {
            setProp (o, "setLostFocusCommand", new Class []
            {
                String.class
            }, new Object []
            {
                wCommandLostFocus
            });
        }

        if (wCommandValueAdjusted != null)
        {
            setProp (o, "setValueAdjustedCommand", new Class []
            {
                String.class
            }, new Object []
            {
                wCommandValueAdjusted
            });
        }

        // Cell size is set only when both width and height were sent.
        if (wSizeW != null && wSizeH != null)
        {
            setProp (o, "setCellSize", new Class [] {int.class,int.class}, new Object []{wSizeW, wSizeH});
        }

        // Positions are 1-based in the message and 0-based for setCellLocation: (5,3) becomes
        // (4,2); only Display targets take a position.
        if (wPositionX != null && wPositionY != null && o instanceof Display)
        {
            ((Display) o).setCellLocation (wPositionX.intValue () - 1,
                wPositionY.intValue () - 1);
        }

        if (wMarginT != null || wMarginB != null ||
            wMarginL != null || wMarginR != null)
        {
            // Margins are in percent of a character cell; sides not sent start at 0, except on
            // text components.
            int T = 0,
                B = 0,
                L = 0,
                R = 0;

            // Text components default to left 1 and top 10 for sides not sent.
            if (o instanceof JTextComponent)
            {
                L = 1;
                T = 10;
            }

            if (wMarginT != null)
            {
                T = wMarginT.intValue ();
            }

            if (wMarginL != null)
            {
                L = wMarginL.intValue ();
            }

            if (wMarginB != null)
            {
                B = wMarginB.intValue ();
            }

            if (wMarginR != null)
            {
                R = wMarginR.intValue ();
            }

            // Integer scaling truncates: top 50 with a 16-pixel character height gives 8 pixels,
            // and left 1 with an 8-pixel character width gives 0.
            T = (T * CharView.charHeight) / 100;
            B = (B * CharView.charHeight) / 100;
            L = (L * CharView.charWidth) / 100;
            R = (R * CharView.charWidth) / 100;

            // Insets take top, left, bottom, right, matching the order sent in SM=.
            setProp (o, "setMargin", new Class []
            {
                Insets.class
            }, new Object []
            {
                new Insets (T, L, B, R)
            });
        }

        if (wOffsetX != null || wOffsetY != null ||
            wOffsetW != null || wOffsetH != null)
        {
            // Offsets use the same percent scaling, X and W by character width, Y and H by
            // character height.
            int X = 0, Y = 0, W = 0, H = 0;

            if (wOffsetX != null)
            {
                // Negative offsets truncate toward zero: -56 with an 8-pixel width gives -448/100
                // = -4.
                X = (wOffsetX.intValue () * CharView.charWidth) / 100;
            }

            if (wOffsetY != null)
            {
                Y = (wOffsetY.intValue () * CharView.charHeight) / 100;
            }

            if (wOffsetW != null)
            {
                W = (wOffsetW.intValue () * CharView.charWidth) / 100;
            }

            if (wOffsetH != null)
            {
                H = (wOffsetH.intValue () * CharView.charHeight) / 100;
            }

            // The Rectangle carries offsets, not a bounds box; setOffset receives x, y, width and
            // height deltas.
            setProp (o, "setOffset", new Class []
            {
                Rectangle.class
            }, new Object []
            {
                new Rectangle (X, Y, W, H)
            });
        }

        // Toolbar items never get a mnemonic.
        if (wShortcut != null && filter != 2)
        {
            setProp (o, "setMnemonic", new Class []
            {
                char.class
            }, new Object []
            {
                wShortcut
            });
        }

        if (wOrientation != null)
        {
            // Orientation names resolve through convInt, e.g. "VERTICAL" to 1 and "HORIZONTAL" to
            // 0.
            setProp (o, "setOrientation", new Class [] {int.class},
                new Object [] {convInt (o, wOrientation)});
        }

        // Only AppxScaledResource targets receive the image scale.
        if (wSetImageScale != null && o instanceof AppxScaledResource)
        {
            setProp (o, "setImageScale", new Class []
            {
                int.class
            }, new Object []
            {
                wSetImageScale
            });
        }
        
        
        // PCB id, hash signature and frame image key reach only table widgets (type 90).
        if (wPcbId != null && wWidgetType != null &&
            wWidgetType.intValue() == WIDGET_TYPE_TABLE)
        {
            setProp(o, "setPcbId", new Class [] {int.class}, new Object [] {wPcbId});
        }
        
        if (wHashSig != null && wWidgetType != null &&
            wWidgetType.intValue() == WIDGET_TYPE_TABLE)
        {
            setProp(o, "setHashSig", new Class [] {int.class}, new Object [] {wHashSig});
        }
        
        if (wFrameImageKey != null && wWidgetType != null &&
            wWidgetType.intValue() == WIDGET_TYPE_TABLE)
        {
            setProp(o, "setFrameImageKey", new Class [] {String.class}, new Object [] {wFrameImageKey});
        }
        
        // the resource bundle is only reported
        if (wResBundle != null)
        {
            System.err.println("MWidget.updateComponent() wResBundle=" + wResBundle);
            
        }
        
		// The editor configuration is both logged and applied.
		if (wEditorConfig != null)
		{
			System.err.println("MWidget.updateComponent() wEditorConfig=" + wEditorConfig);
			setProp(o, "setEditorConfig", new Class[] { String.class }, new Object[] { wEditorConfig });
		}
        

        // Display targets get the enabled icon through setIcon with no tiling mode, even on a
        // toolbar. Elsewhere this icon and the disabled, selected, rollover, rollover-selected and
        // pressed icons below share one rule: applied unless the target is a toolbar item and
        // toolbarStyle is Text.
        if (wIconEnabled != null)
        {
            if (o instanceof Display)
            {
                setProp (o, "setIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconEnabled, null, o, v)
                });
            }
            else if (filter == 2 &&
                     !Globals.getOptionValueString ("toolbarStyle").
                     equalsIgnoreCase ("Text"))
            {
                setProp (o, "setIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconEnabled, wTilingMode, o, v)
                });
            }
            else if (filter != 2)
            {
                setProp (o, "setIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconEnabled, wTilingMode, o, v)
                });
            }
        }

        if (wIconDisabled != null)
        {
            // For picture widgets the disabled icon becomes the main icon, replacing any set from
            // wIconEnabled just above, whatever the filter or toolbar style.
            if (wWidgetType != null &&
                wWidgetType.intValue() == WIDGET_TYPE_PICTURE)
            {
                setProp (o, "setIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconDisabled, wTilingMode, o, v)
                });
            }
            else if (filter == 2 &&
                     !Globals.getOptionValueString ("toolbarStyle").
                     equalsIgnoreCase ("Text"))
            {
                setProp (o, "setDisabledIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconDisabled, wTilingMode, o, v)
                });
            }
            else if (filter != 2)
            {
                setProp (o, "setDisabledIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconDisabled, wTilingMode, o, v)
                });
            }
        }

        // Selected icon, under the shared toolbar rule.
        if (wIconSelected != null)
        {
            if (filter == 2 &&
                    !Globals.getOptionValueString ("toolbarStyle").
                    equalsIgnoreCase ("Text"))
            {
                setProp (o, "setSelectedIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconSelected, wTilingMode, o, v)
                });
            }
            else if (filter != 2)
            {
                setProp (o, "setSelectedIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconSelected, wTilingMode, o, v)
                });
            }
        }

        if (wIconRollover != null)
        {
            if (filter == 2 &&
                    !Globals.getOptionValueString ("toolbarStyle").
                    equalsIgnoreCase ("Text"))
            {
                setProp (o, "setRolloverIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconRollover, wTilingMode, o, v)
                });
            }
            else if (filter != 2)
            {
                setProp (o, "setRolloverIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconRollover, wTilingMode, o, v)
                });
            }
        }

        if (wIconRolloverSelected != null)
        {
            if (filter == 2 &&
                    !Globals.getOptionValueString ("toolbarStyle").
                    equalsIgnoreCase ("Text"))
            {
                setProp (o, "setRolloverSelectedIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconRolloverSelected, wTilingMode, o, v)
                });
            }
            else if (filter != 2)
            {
                setProp (o, "setRolloverSelectedIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconRolloverSelected, wTilingMode, o, v)
                });
            }
        }

        // The wallpaper image is applied in every mode, toolbars included, and keeps the message
        // tiling mode because loadImage skips the per-class override.
        if (wIconWallpaper != null)
        {
            setProp (o, "setWallpaperImage", new Class []
            {
                Image.class
            }, new Object []
            {
                loadImage (wIconWallpaper, wTilingMode, o, v)
            });
        }

        if (wIconPressed != null)
        {
            if (filter == 2 &&
                    !Globals.getOptionValueString ("toolbarStyle").
                    equalsIgnoreCase ("Text"))
            {
                setProp (o, "setPressedIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconPressed, wTilingMode, o, v)
                });
            }
            else if (filter != 2)
            {
                setProp (o, "setPressedIcon", new Class []
                {
                    Icon.class
                }, new Object []
                {
                    loadIcon (wIconPressed, wTilingMode, o, v)
                });
            }
        }

        // Rollover enabling follows the same toolbar rule as the icons.
        if (wRolloverEnabled != null)
        {
            if (filter == 2 &&
                    !Globals.getOptionValueString ("toolbarStyle").
                    equalsIgnoreCase ("Text"))
            {
                setProp (o, "setRolloverEnabled", new Class []
                {
                    boolean.class
                }, new Object []
                {
                    wRolloverEnabled
                });
            }
            else if (filter != 2)
            {
                setProp (o, "setRolloverEnabled", new Class []
                {
                    boolean.class
                }, new Object []
                {
                    wRolloverEnabled
                });
            }
        }

        // alignments are not set for toolbars
        if (filter != 2)
        {
            // Each alignment name is resolved by convInt; an unknown name yields null, and setProp
            // then logs a failed call.
            if (wSetHorizAlign != null)
            {
                setProp (o, "setHorizontalAlignment", new Class []
                {
                    int.class
                }, new Object []
                {
                    convInt (o, wSetHorizAlign)
                });
            }

            if (wSetVertAlign != null)
            {
                setProp (o, "setVerticalAlignment", new Class [] {int.class},
                         new Object [] {convInt (o, wSetVertAlign)});
            }

            if (wSetHorizTextPos != null)
            {
                setProp (o, "setHorizontalTextPosition",
                         new Class [] {int.class},
                         new Object [] {convInt (o, wSetHorizTextPos)});
            }

            if (wSetVertTextPos != null)
            {
                // labels with both a font and an icon get no icon text gap
                if (o instanceof Component)
                {
                    // Both getters run before the JLabel test; a target lacking them only logs
                    // from getProp, and the gap is set to 0 only for a JLabel that has both font
                    // and icon.
                    Font fnt = (Font) getProp (o, "getFont", null, null);
                    Icon icn = (Icon) getProp (o, "getIcon", null, null);

                    if (fnt != null && icn != null && o instanceof JLabel)
                    {
                        setProp (o, "setIconTextGap", new Class []
                        {
                            int.class
                        }, new Object []
                        {
                            new Integer (0)
                        });
                    }
                }

                // Text positions may be CENTER values forced above by tiling modes 2 and 12.
                setProp (o, "setVerticalTextPosition",
                         new Class [] {int.class},
                         new Object [] {convInt (o, wSetVertTextPos)});
            }
        }

        if (wSelected != null)
        {
            setProp (o, "setSelected", new Class[] {boolean.class}, new Object[] {wSelected});
        }

        if (wFocusPainted != null)
        {
            setProp (o, "setFocusPainted", new Class[] {boolean.class}, new Object[] {wFocusPainted});
        }

        if (wVisible != null)
        {
            // A Display shows or hides its title rather than the whole component, using the
            // default chosen near the start of this method when no SV= key was sent.
            if (o instanceof Display)
            {
                setProp (o, "setTitleVisible", new Class[] {boolean.class}, new Object[] {wVisible});
            }
            else
            {
                setProp (o, "setVisible", new Class[] {boolean.class}, new Object[] {wVisible});
            }
        }

        if (wRequiresSelection != null)
        {
            setProp (o, "setSelectionRequired", new Class[] {boolean.class}, new Object[] {wRequiresSelection});
        }

        if (wInvert != null)
        {
            setProp (o, "setInverted", new Class[] {boolean.class}, new Object[] {wInvert});
        }

        if (wPaintTicks != null)
        {
            setProp (o, "setPaintTicks", new Class[] {boolean.class}, new Object[] {wPaintTicks});
        }

        if (wPaintTickLabels != null)
        {
            setProp (o, "setPaintLabels", new Class[] {boolean.class}, new Object[] {wPaintTickLabels});
        }

        if (wSnapToTicks != null)
        {
            setProp (o, "setSnapToTicks", new Class[] {boolean.class}, new Object[] {wSnapToTicks});
        }

        // The frame-button flags map to setters with other names: minimize to setIconifiable,
        // maximize to setMaximizable, close to setCloseable, help to setHelpable, OK to setOKable.
        if (wShowMin != null)
        {
            setProp (o, "setIconifiable", new Class[] {boolean.class}, new Object[] {wShowMin});
        }

        if (wShowMax != null)
        {
            setProp (o, "setMaximizable", new Class[] {boolean.class}, new Object[] {wShowMax});
        }

        if (wShowClose != null)
        {
            setProp (o, "setCloseable", new Class[] {boolean.class}, new Object[] {wShowClose});
        }

        if (wShowHelp != null)
        {
            setProp (o, "setHelpable", new Class[] {boolean.class}, new Object[] {wShowHelp});
        }

        if (wShowOk != null)
        {
            setProp (o, "setOKable", new Class[] {boolean.class}, new Object[] {wShowOk});
        }

        if (wResizable != null)
        {
            setProp (o, "setResizable", new Class[] {boolean.class}, new Object[] {wResizable});
        }

        if (wMovable != null)
        {
            setProp (o, "setMovable", new Class[] {boolean.class}, new Object[] {wMovable});
        }

        if (wSetScroller != null)
        {
            setProp (o, "setScroller", new Class[] {boolean.class}, new Object[] {wSetScroller});
        }
        
        if (wForceWidget != null)
        {
            setProp (o, "setForceWidget", new Class[] {boolean.class}, new Object[] {wForceWidget});
        }        

        if (wDockable != null)
        {
            setProp (o, "setDockable", new Class[] {boolean.class}, new Object[] {wDockable});
        }

        // Only AbstractButton targets receive the default-button flag.
        if (wDefaultButton != null && o instanceof AbstractButton)
        {
            setProp (o, "setDefaultButton", new Class[] {boolean.class}, new Object[] {wDefaultButton});
        }

        if (wTabable != null)
        {
            setProp (o, "setTabable", new Class[] {boolean.class}, new Object[] {wTabable});
        }

        if (wSetProcessType != null)
        {
            setProp (o, "setProcessType", new Class[] {int.class}, new Object[] {wSetProcessType});
        }

        // Line weight reaches only line widgets; stroke pattern, offset, unit base and endcap
        // below go to any target with those setters.
        if (wSetLineWeight != null && wWidgetType != null &&
            wWidgetType.intValue() == WIDGET_TYPE_LINE)
        {
            setProp (o, "setLineWeight", new Class[] {int.class}, new Object[] {wSetLineWeight});
        }


        if (wStrokePattern != null )
        {
            setProp (o, "setStrokePattern", new Class[] {String.class }, new Object[] {wStrokePattern});
        }

        if (wStrokePatternOffset != null)
        {
            setProp (o, "setStrokePatternOffset", new Class[] {int.class}, new Object[] {wStrokePatternOffset});
        }
        if (wLineUnitBase != null )
        {
            setProp (o, "setUnitBase", new Class[] {String.class }, new Object[] {wLineUnitBase});
        }

        
        if (wEndcapType != null )
        {
            setProp (o, "setEndcapType", new Class[] {int.class }, new Object[] {wEndcapType});
        }

        if (wFileChooserMode != null)
        {
            setProp (o, "setFileChooserMode", new Class [] {int.class},
                     new Object [] {wFileChooserMode});
        }

        if (wSetFrameClass != null)
        {
            setProp (o, "setFrameClass", new Class [] {int.class}, new Object [] {wSetFrameClass});
        }

        if (wSetFormSize != null)
        {
            setProp (o, "setFormSize", new Class [] {String.class}, new Object [] {wSetFormSize});
        }

        // Extra data from read is handed over as one string; setData does not clear it, so a
        // message re-parsed with setData passes on the extra data of an earlier read.
        if (widgetExtraLen > 0 && widgetExtraData != null)
        {
            setProp (o, "setExtraData", new Class []
            {
                String.class
            }, new Object []
            {
                widgetExtraData.toString()
            });
        }

        // The swap needs a JButton painted by WindowsButtonUI, no swing.noxp system property, and
        // a background color or border code; it runs last, after colors and border were applied.
        if (o instanceof JButton && ((JButton) o).getUI() instanceof
            WindowsButtonUI && System.getProperty ("swing.noxp") == null &&
            (wColorBg != null || wBorder != null))
        {
            // replace the Windows button UI when a background color or border is set
            ((JButton) o).setUI (AppxBasicButtonUI.getInstance ());
        }
    }

    /**
     * Non-toolbar update with an explicit restoreDefaults value.
     */
    public final void updateComponent (CharView v, Object o,
        boolean restoreDefaults)
    {
        updateComponent (v, o, 0, restoreDefaults);
    }

    /**
     * Non-toolbar update with filter 0.
     */
    public final void updateComponent (CharView v, Object o)
    {
        updateComponent (v, o, 0, false);
    }

    /**
     * Toolbar update: filter 2 makes updateComponent use the short label, skip alignments and
     * mnemonics, and follow toolbarStyle for icons.
     */
    public final void updateToolbarComponent (CharView v, Object o)
    {
        updateComponent (v, o, 2);
    }

    // Default Constructor
    public MWidget()
    {
        // Uses a two-byte (short) length prefix.
        this (2);
    }

    // convert the text value obtained from widget data to HTML : add <html>
    // if the text contains a pilcrow and, for labels, wrap it in a paragraph
    // tag for horizontal alignment.
    private final String convertToHtml(String data, boolean isLabel)
    {
        // Returns data unchanged unless it contains a pilcrow (0xB6). Otherwise each pilcrow
        // becomes <br>, and text not already starting with <html> in any case gets that prefix;
        // labels aligned CENTER or RIGHT/TRAILING also get a <p align=...> tag and a trailing
        // &nbsp;. Example: label "NamePILCROWDate" with CENTER gives "<html><p
        // align=center>Name<br>Date&nbsp;", and tooltip "APILCROWB" gives "<html>A<br>B". Null
        // passes through.
        String label = data;

        if (label != null)
        {
            boolean htmlAdded = false;
            boolean isLeftAlign = true;

            if (label.length () > 0 && label.indexOf ((char) 0xB6) >= 0)
            {
              // Text already starting with <html> keeps it; the paragraph tag is inserted after
              // those six characters, and htmlAdded stays false, so no &nbsp; is appended later.
              if (! label.toLowerCase ().startsWith ("<html>"))
              {
                  htmlAdded = true;
                  // html tag must be added.
                  if (isLabel && wSetHorizAlign != null &&
                          wSetHorizAlign.equals ("CENTER"))
                  {
                      // paragraph alignment is only needed for labels,
                      // not for tool tips
                      label = "<html><p align=center>" + label;
                      isLeftAlign = false;
                  }
                  else if (isLabel && wSetHorizAlign != null &&
                           (wSetHorizAlign.equals ("RIGHT") ||
                            wSetHorizAlign.equals ("TRAILING")))
                  {
                      // paragraph alignment is only needed for labels,
                      // not for tool tips
                      label = "<html><p align=right>" + label;
                      isLeftAlign = false;
                  }
                  else
                  {
                      label = "<html>" + label;
                  }
              }
              else
              {
                  // insert the paragraph tag after the existing <html>
                  if (isLabel && wSetHorizAlign != null &&
                          wSetHorizAlign.equals ("CENTER"))
                  {
                      // label.substring(0,6) is the existing <html> prefix, whatever its case.
                      label = label.substring (0,6) + "<p align=center>" +
                          label.substring (6);
                      isLeftAlign = false;
                  }
                  else if (isLabel && wSetHorizAlign != null &&
                           (wSetHorizAlign.equals ("RIGHT") ||
                            wSetHorizAlign.equals ("TRAILING")))
                  {
                      label = label.substring (0,6) + "<p align=right>" +
                          label.substring (6);
                      isLeftAlign = false;
                  }
              }

              // now replace the ¶ with a <br>
              int idx = (label.indexOf ((char) 0xB6));

              // Replaces one pilcrow per pass and searches again from the start until none remain,
              // so two pilcrows in a row give "<br><br>".
              while (idx >= 0)
              {
                  if (idx < label.length ())
                  {
                      label = label.substring (0, idx) + "<br>" +
                          label.substring (idx + 1);
                  }
                  else
                  {
                      label = label.substring (0, idx) + "<br>";
                  }

                  idx = (label.indexOf ((char) 0xB6));
              }
            }

            // Skipped when the text ends with <br>, as after a trailing pilcrow, or already ends
            // with &nbsp;.
            if (isLabel && htmlAdded && ! isLeftAlign &&
                ! (label.endsWith ("<br>") || label.endsWith ("&nbsp;")))
            {
                // aligned labels get a trailing non-breaking space
                label += "&nbsp;";
            }
        }

        return label;
    }

    private final StringBuilder parseDataIntoPairs()
    {
        // we need to replace the @ with delimiters
        int offsetSave = -1;
        // The length is fixed before the loop; replacing one character with another never changes
        // it.
        int len = widgetData.length();
        for (int i = 0; i < len; i++)
        {
            if (widgetData.charAt(i) == '@')
            {
                offsetSave = i;
            }

            if (widgetData.charAt(i) == '=' && offsetSave >= 0)
            {
                widgetData.setCharAt(offsetSave, delimiter);
                offsetSave = -1;
            }
        }

        return widgetData;
    }
}
