package view;
import comm.msg.MFld;
import comm.msg.MWidget;

import doc.AppxToolkit;
import doc.Globals;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 
 * <p>TITLE: Display </p>
 * <p>DESCRIPTION: JPanel that implements an x,y plane to which controls (so
 *    buttons, labels, etc.) are positioned via x,y coordinates </p>
 */
final public class Display extends JPanel implements AppxControl, AppxScaledResource,
                                                     MouseListener, AppxAntiAliasControl
{
    private CharView      parent        = null;
    public  JButton       defaultButton = null;
    private AppxTitlebar  titlebar      = null;
    private MWidget       workWidget    = null;
    private Rectangle     activeRegion  = null;
    private Rectangle     bound         = new Rectangle(0,0,0,0);
    protected Rectangle   scroller      = null;
    private Vector<MFld>  fields        = new Vector<MFld>();
    private Vector<AppxButton> scans    = new Vector<AppxButton>();
    private Vector<AppxControl> iconButtons = new Vector<AppxControl>();
    private Vector<AppxControl> tempBtn     = new Vector<AppxControl>();
    private Vector<Rectangle>  scrollReg    = new Vector<Rectangle>();
    private Vector<SortComp> sortWdgts      = new Vector<SortComp>();
    private String accelUsed    = null;
    private String accelList    = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private boolean isFocusBox  = false;
    private boolean wpColorSet  = false;
    private boolean imageEditor = false;
    private boolean regionFudged = false;
    private boolean scrollerSeps = false;
    private int     tilingMode    = 0;
//---------------------------------------------------------------------------
    class SortComp {
        JComponent comp  = null;
        int        layer = 0;
        public SortComp(JComponent c, int l){
            comp = c;
            layer = l;
        }
        public JComponent getComponent(){
            return comp;
        }
        public int getLayer(){
            return layer;
        }
    }
//---------------------------------------------------------------------------

    public long   [][] charAttributes;
    private byte   [][] charArray;

    private String getMaskForFormatterNew(int l,int c,int cols){
        String      result = null;
        int         len    = 0;
        int         ptr    = 0;
        byte[]      mask;
        byte        ch;
        int         i;

        //- find out how many escapes
        for (i=0; i<cols; i++) {
            if ((charAttributes[l][c + i] & 3L) != 3L){
                ch = charArray[l][c + i];
                switch (ch){
                    case 'A':
                    case 'H':
                    case 'U':
                    case 'L':
                    case '#':
                    case '?':
                    case '\'':
                    case '*':
                        len++;
                    default:
                }
            }
        }

        //- create mask array
        mask = new byte[cols + len];
        ptr = 0;
        for (i=0; i<cols; i++) {
            if ((charAttributes[l][c + i] & 3L) != 3L){
                ch = charArray[l][c + i];
                switch (ch){
                case 'A':
                case 'H':
                case 'U':
                case 'L':
                case '#':
                case '?':
                case '\'':
                case '*':
                    mask[ptr++] = '\'';
                    break;
                default:
                }
                mask[ptr++] = charArray[l][c + i];
            }
            else{
                mask[ptr++] = '*';
            }
        }

        //- convert into a string
        result = AppxToolkit.byteToString(mask,1);
        return result;
    }
//---------------------------------------------------------------------------

    private String getMaskForFormatterOld(int l,int c,int cols){
        String      result = null;
        int         len    = 0;
        int         ptr    = 0;
        byte[]      mask;
        byte        ch;
        int         i;

        //- find out how many escapes are needed
        for (i=0; i<cols; i++) {
            if ((charAttributes[l][c + i] & 0x3000L) != 0x3000L){
                len++;
            }
        }

        //- create mask array
        mask = new byte[cols + len];
        ptr = 0;
        for (i=0; i<cols; i++) {
            if ((charAttributes[l][c + i] & 0x3000L) != 0x3000L){
                mask[ptr++] = '\\';
                mask[ptr++] = charArray[l][c + i];
            }
            else{
                mask[ptr++] = 'C';
            }
        }

        //- convert into a string
        result = AppxToolkit.byteToString(mask,1);
        return result;
    }

//---------------------------------------------------------------------------

    public void addScrollingRegion(Rectangle reg)
    {
        scrollReg.addElement(reg);
    }

//---------------------------------------------------------------------------
    public void addTokenizedButton(MWidget widget,int l,int c,int rows,int cols)
    {
        AppxControl wdgt  = null;
        boolean     persist = false;
        int layer = (Globals.getOptionValueBoolean("oldLayerNumbers"))?1:10;
        if(widget != null && widget.wLayer != null){
            layer = widget.wLayer.intValue();
        }

        int c1 = c;
        int l1 = l;
        int i;

        c = AppxToolkit.adjBounds(c, 0, bound.width-1);
        l = AppxToolkit.adjBounds(l, 0, bound.height);

        //- IMPORTANT: when widget type is 90,objects are
        //- only added once to the current display object.
        if(
            widget != null && widget.wWidgetType != null &&
            widget.wWidgetType.intValue() == 90
        ){
            //- if a table at the same position has been added
            //- earlier to the display object, reuse it instead
            //- of creating it again
            for(i=iconButtons.size()-1; i>=0; i--)
            {
                Object obj = iconButtons.get(i);
                if(obj instanceof AppxTable && widget.wWidgetType.intValue() == 90)
                {
                    AppxTable t = (AppxTable)obj;
                    if(
                        ((AppxTable)obj).getCellBounds().getX() == c &&
                        ((AppxTable)obj).getCellBounds().getY() == l
                    ){
                        iconButtons.remove(i);
                        sortWdgts.addElement(new SortComp((JComponent)obj,layer));
                        return;
                    }
                }
            }
        }

        if (imageEditor) {
            charAttributes[l][c] |= 4;
        }

        //- image editor separators
        if (
            (imageEditor||scroller != null) && widget != null && (
            (widget.wSepBefore != null && widget.wSepBefore == true)||
            (widget.wSepAfter  != null && widget.wSepAfter  == true)
        ))scrollerSeps = true;

        if (imageEditor && widget != null) {
            if (widget.wSepBefore != null && widget.wSepBefore == true && c-1 > 0)         charAttributes[0][c-1] |= 0x10000000;
            if (widget.wSepAfter  != null && widget.wSepAfter  == true && c+cols < bound.width)  charAttributes[0][c+cols] |= 0x10000000;
        }

        int widgetType = 1;
        if (isImageEditor() && !Globals.getOptionValueBoolean("showOptionNumbers")) {
            widgetType = 20;
        }
        if (widget != null && widget.wWidgetType != null) {
            widgetType = widget.wWidgetType.intValue();
        }

        switch (widgetType)
        {
          case 1:       //- basic button
              wdgt = createButton();
              if(imageEditor && parent.showImgEditorControls && widget.wBorder != null && widget.wBorder.intValue() == 5)
              {
                  widget.wBorder = new Integer(90);
                  widget.wBorderPainted   = new Boolean(true);
              }
            break;
          case 20:      //- basic field
              wdgt = (AppxControl) parent.allocWidget(
                	"view.AppxField", this, c, l, cols, rows, true);

              if (imageEditor && parent.showImgEditorControls && widget.wBorder != null && widget.wBorder.intValue() == 5) {
                  widget.wBorder = new Integer(90);
                  widget.wBorderPainted = new Boolean(true);
              }
            break;
          case 80:      //- field with attached button
              {
                  wdgt = (AppxControl) parent.allocWidget(
                			"view.AppxField", this, c, l, cols, rows, true);

                  AppxButton m = new AppxButton(this, c+cols, l, 4);
                  m.setField(wdgt);
                  scans.addElement(m);
                  sortWdgts.addElement(new SortComp(m,layer));
              }
            break;
          case 51:      //- field with attached button
              {
                  wdgt = (AppxControl) parent.allocWidget(
                			"view.AppxField", this, c, l, cols, rows, true);

                  AppxButton m = new AppxButton(this, c+cols, l, 8);
                  m.setField(wdgt);
                  scans.addElement(m);
                  sortWdgts.addElement(new SortComp(m,layer));
              }
            break;
          case 52:      //- field with attached button
              {
                  wdgt = (AppxControl) parent.allocWidget(
                		"view.AppxField", this, c, l, cols, rows, true);

                  AppxButton m = new AppxButton(this, c+cols, l, 6);
                  m.setField(wdgt);
                  scans.addElement(m);
                  sortWdgts.addElement(new SortComp(m,layer));
              }
            break;
          case 50:      //- password field
              wdgt = (AppxControl) parent.allocWidget(
                		"view.AppxPassword", this, c, l, cols, rows, true);
            break;
          case 31:      //- slider
              wdgt = new AppxSlider(this, l, c, rows, cols);
              int low = ((AppxSlider)wdgt).getMinimum();
              int high = ((AppxSlider)wdgt).getMaximum();
              if(widget != null){
                  if(widget.wMinValue != null){
                      low = widget.wMinValue.intValue();
                  }
                  if(widget.wMaxValue != null){
                      high = widget.wMaxValue.intValue();
                  }
              }
              wdgt.setAppxText(""+(low + ((high-low)/2)));
            break;
          case 33:      //- progressbar
              wdgt = new AppxProgressBar(this, l, c, rows, cols);
              low = ((AppxProgressBar)wdgt).getMinimum();
              high = ((AppxProgressBar)wdgt).getMaximum();
              if(widget != null){
                  if(widget.wMinValue != null){
                      low = widget.wMinValue.intValue();
                  }
                  if(widget.wMaxValue != null){
                      high = widget.wMaxValue.intValue();
                  }
              }
              wdgt.setAppxText(""+(low + ((high-low)/2)));
            break;
          case 34:      //- scrollbar
              wdgt = new AppxScrollbar(this, l, c, rows, cols);
              low = ((AppxScrollbar)wdgt).getMinimum();
              high = ((AppxScrollbar)wdgt).getMaximum();
              if(widget != null){
                  if(widget.wMinValue != null){
                      low = widget.wMinValue.intValue();
                  }
                  if(widget.wMaxValue != null){
                      high = widget.wMaxValue.intValue();
                  }
              }
              wdgt.setAppxText(""+(low + ((high-low)/2)));
            break;
          case 90:      //- table
              String hashKey = widget.wWidgetId;
              if(hashKey == null){
                hashKey =
                    "pcb"+(widget.wPcbId==null?0:widget.wPcbId.intValue())+
                    "fik"+(widget.wPcbId==null?"0:0":widget.wFrameImageKey)+
                    "sig"+(widget.wHashSig==null?"0":widget.wHashSig.intValue())+
                    "r"  +l+"c"+c+"h"+rows+"w"+cols;
              }

              if(CharView.view.widgetPersist.containsKey(hashKey)){
                  wdgt = (AppxTable)CharView.view.widgetPersist.get(hashKey);
                  ((AppxTable)wdgt).setEnabled(true);

                  CharView.view.widgetPersist.remove(hashKey);
                  persist = true;
              }
              else{
                  wdgt = new AppxTable(this, c, l,cols,rows);
              }
              CharView.view.widgetPersistNew.put(hashKey,(AppxTable)wdgt);

              //- set default table data
              if(widget.widgetExtraLen == 0)
              {
                  ((AppxTable)wdgt).setExtraData(AppxTable.getTestData());
              }

            break;
          case 4:       //- box
              wdgt = (AppxControl) parent.allocWidget(
                	"view.AppxBox", this, c, l, cols, rows, true);
              if(imageEditor && parent.showImgEditorControls && widget.wBorder != null && widget.wBorder.intValue() == 5){
                  widget.wBorder = new Integer(90);
                  widget.wBorderPainted   = new Boolean(true);
              }
            break;
          case 40:      //- checkbox
              wdgt = (AppxControl) parent.allocWidget(
                  	"view.AppxCheckBox", this, c, l, cols, rows, true);
            break;
          case 43:      //- togglebutton
              wdgt = (AppxControl) parent.allocWidget(
                	"view.AppxToggleButton", this, c, l, cols, rows, true);
            break;
          case 42:      //- combo box
              wdgt = new AppxComboBox(this,l, c, rows, cols, false, 2);
            break;
          case 5:       //- line
              wdgt = (AppxControl) parent.allocWidget(
                	"view.AppxLine", this, c, l, cols, rows, true);
            break;
          case 3:       //- picture
              wdgt = createPicture();
              if(widget.wIconDisabled == null){
                  ((AppxLabel)wdgt).setBorder(BorderFactory.createLineBorder(Color.black));
                  ((AppxLabel)wdgt).setBackground(Color.white);
                  ((AppxLabel)wdgt).setOpaque(true);
                  ((AppxLabel)wdgt).setDisabledIcon(parent.alphaIcon);
                  ((AppxLabel)wdgt).setHorizontalAlignment(0);
              }
              if(imageEditor && parent.showImgEditorControls && widget.wBorder != null && widget.wBorder.intValue() == 5){
                  widget.wBorder = new Integer(90);
                  widget.wBorderPainted   = new Boolean(true);
              }
            break;
          case 2:       //- basic label
              wdgt = createLabel();
              if(imageEditor && parent.showImgEditorControls && ((widget.wBorder == null) || widget.wBorder.intValue() == 5)){
                  widget.wBorder = new Integer(90);
              }
            break;
          case 61:      //- textarea
          case 60:      //- textarea
          case 59:      //- textarea
              wdgt = new AppxTextArea(this, c, l, cols, rows, true);
              if(imageEditor && parent.showImgEditorControls && widget.wBorder != null && widget.wBorder.intValue() == 5){
                  widget.wBorder = new Integer(90);
                  widget.wBorderPainted   = new Boolean(true);
              }
              break;
          default:
        }

        if(wdgt != null)
        {
            wdgt.setCellBounds(c1,l1,cols,rows);

            if(widget != null)
            {
                widget.updateComponent (parent, wdgt, persist);
                if(widget.wDragAndDrop != null){
                    CharView.view.vDnD.add(new AppxDropTarget(this, c, l, 6,
                                                              (JComponent)wdgt,
                                                              widget.wDragAndDrop,
                                                              widget.wCommandValueAdjusted));
                }
            }

            // blast away the characters under the control unless it's a box
            if(widgetType != 4)
            {
                for (int zapRow = l; zapRow < l + rows && zapRow < bound.height; zapRow++)
                {
                    for (int zapCol = c; zapCol < c + cols && zapCol < bound.width; zapCol++)
                    {
                        charArray[zapRow][zapCol] = ' ';

                        if ((charAttributes[zapRow][zapCol] & 0x1000L) != 0)
                        {
                            charAttributes[zapRow][zapCol] ^= 0x1000L;
                        }
                    }
                }
            }//if
            try{
                if(tempBtn == null){
                	tempBtn = new Vector<AppxControl>();
                }

                try{
                    if(wdgt instanceof MenuButton && ((MenuButton)wdgt).isEnabled()) {
                        String opt = ((MenuButton)wdgt).getActionCommand();
                        if(opt !=null && opt.length() > 0 && Integer.parseInt(opt) == 304){
                            defaultButton = (JButton) wdgt;
                        }
                        else if(((MenuButton)wdgt).isDefaultButton()){
                            defaultButton = (JButton) wdgt;
                        }
                    }
                }
                catch(NumberFormatException e){}

                if(widget != null && widget.wSetDropShadow != null && widget.wSetDropShadow.booleanValue() == true)
                {
                    DropShadowPanel dp = new DropShadowPanel();

                    if(widget.wSetDropShadowDistance != null){
                        dp.setDistance((int)(widget.wSetDropShadowDistance.floatValue() * 0.01 * ((CharView.charHeight+CharView.charWidth)/2)));
                    }
                    if(widget.wSetDropShadowAngle != null){
                        dp.setAngle(widget.wSetDropShadowAngle.intValue());
                    }
                    if(widget.wSetDropShadowSize != null){
                        dp.getShadowFactory().setSize((int)(widget.wSetDropShadowSize.floatValue() * 0.01 * ((CharView.charHeight+CharView.charWidth)/2)));
                    }
                    if(widget.wSetDropShadowOpacity != null){
                        dp.getShadowFactory().setOpacity(widget.wSetDropShadowOpacity.floatValue());
                    }
                    if(widget.wSetDropShadowColor != null){
                        dp.getShadowFactory().setColor(CharView.xlateColor(widget.wSetDropShadowColor.intValue()));
                    }

                    ((Component)wdgt).setVisible(true);
                    dp.setChild(wdgt);
                    sortWdgts.addElement(new SortComp(dp,layer));
                    tempBtn.addElement(dp);
                    dp.setVisible(true);
                }
                else
                {
                    sortWdgts.addElement(new SortComp((JComponent)wdgt,layer));
                	tempBtn.addElement(wdgt);
                }

                ((Component)wdgt).setVisible(true);

                if (wdgt instanceof AbstractButton) {
                    this.appendAccelUsed((char)((AbstractButton)wdgt).getMnemonic());
                }
                if(!isFocusBox()){
                    ((Component)wdgt).setEnabled(false);
                }

            }
            catch(Exception e){
                System.err.println("Display.addWidget() e="+e);
            }
        }

        if (imageEditor) {
            charAttributes[l][c] |= 4;
        }
    }
//---------------------------------------------------------------------------

    public void addTokenizedButton(
    		    String url, int l, int c, int rows, int cols)
    {
        workWidget.setData(url);
        this.addTokenizedButton(workWidget, l, c, rows, cols);
    }
//---------------------------------------------------------------------------

    public void appendAccelUsed(char c)
    {
        if (accelList.indexOf(c) >= 0) {
            accelUsed += c;
        }
    }
//---------------------------------------------------------------------------

    public final int adjCellColumn(int value)
    {
        return AppxToolkit.adjBounds(value, 0, bound.width-1);
    }
//---------------------------------------------------------------------------

    public final int adjCellRow(int value)
    {
        return AppxToolkit.adjBounds(value, 0, bound.height-1);
    }
//---------------------------------------------------------------------------

    public void cleanup()
    {
        AppxControl tmpBtn = null;
        AppxControl tmpFld = null;

        defaultButton = null;
        setOffset(new Rectangle(0,0,0,0));
        scrollReg.removeAllElements();
        activeRegion = null;
        regionFudged  = false;
        if (titlebar != null) {
            titlebar.cleanup();
        }
        tilingMode = parent.basemode;
        wpColorSet = false;

        // Remove all iconButtons
        if (iconButtons != null)
        {
            tmpBtn = null;
            for (int i = iconButtons.size()-1; i >= 0; i--)
            {
                try
                {
                    tmpBtn = iconButtons.elementAt(i);
                    if(tmpBtn != null){
                        this.remove((Component)tmpBtn);
                    }
                    iconButtons.removeElementAt(i);
                    releaseButton(tmpBtn);
                }
                catch (ClassCastException e)
                {
                    System.err.println("Display.cleanup() iconButtons ClassCastException obj="+tmpBtn);
                }
            }
        }

        // Remove all tempButtons
        if (tempBtn != null)
        {
            for (int i = tempBtn.size()-1; i >= 0; i--)
            {
                try
                {
                    tmpBtn = tempBtn.elementAt(i);
                    if(tmpBtn != null){
                        this.remove((Component)tmpBtn);
                    }
                    tempBtn.removeElementAt(i);
                    releaseButton(tmpBtn);
                }
                catch (ClassCastException e)
                {
                    System.err.println("Display.cleanup() tempBtn ClassCastException");
                }
            }
        }

        // Remove all fields
        if (fields != null)
        {
            for (int i = fields.size()-1; i >= 0; i--)
            {
                try {
                    tmpFld = (AppxControl)fields.elementAt(i).getGuiField();
                    if (tmpFld != null) {
                        this.remove((Component)tmpFld);
                    }
                    fields.removeElementAt(i);

                    if(tmpFld instanceof DropShadowPanel){
                        tmpFld = ((DropShadowPanel)tmpFld).getChild();
                    }
                    if (tmpFld instanceof AppxControlCache) {
                        if (tmpFld instanceof MenuButton) {
                            releaseButton(tmpFld);
                        }
                        else {
                            parent.freeWidget((AppxControlCache)tmpFld);
                        }
                    }
                }
                catch (ClassCastException e)
                {
                    System.err.println("Display.cleanup() fields ClassCastException obj="+fields.elementAt(i));
                }
            }
        }

    }
//---------------------------------------------------------------------------

    public void clearRegion(int x, int y, int width, int height)
    {
        Point start = new Point(x-1, y-1);
        Point end   = new Point(x + width, y + height);
        Point bStart = new Point(bound.x,           bound.y);
        Point bEnd   = new Point(bound.x + bound.width -1, bound.y + bound.height);

        if (end.x < bStart.x || end.y < bStart.y || start.x > bEnd.x || start.y > bEnd.y) {
            return;
        }
        if (start.x < bStart.x) {
            start.x = bStart.x;
        }
        if (start.y < bStart.y) {
            start.y = bStart.y;
        }
        if (end.x   > bEnd.x) {
            end.x = bEnd.x;
        }
        if (end.y   > bEnd.y) {
            end.y = bEnd.y;
        }

        start.x -= bound.x;
        start.y -= bound.y;
        end.x   -= bound.x;
        end.y   -= bound.y;

        for (int r=start.y; r<=end.y; r++) {
            for (int c=start.x; c<=end.x; c++) {
                charArray  [r][c] = ' ';
                charAttributes[r][c] = 0L;
            }
        }

    }
//---------------------------------------------------------------------------

    public void clearRegionAbsolute(int x, int y, int width, int height)
    {
        Point start = new Point(x-1, y-1);
        Point end   = new Point(x + width, y + height);
        Point bStart = new Point(bound.x,           bound.y);
        Point bEnd   = new Point(bound.x + bound.width -1, bound.y + bound.height);


        if (end.x < bStart.x || end.y < bStart.y || start.x > bEnd.x || start.y > bEnd.y) {
            return;
        }
        if (start.x < bStart.x) {
            start.x = bStart.x;
        }
        if (start.y < bStart.y) {
            start.y = bStart.y;
        }
        if (end.x   > bEnd.x) {
            end.x = bEnd.x;
        }
        if (end.y   > bEnd.y) {
            end.y = bEnd.y;
        }

        start.x -= bound.x;
        start.y -= bound.y;
        end.x   -= bound.x;
        end.y   -= bound.y;

        for (int r=start.y; r<=end.y; r++) {
            for (int c=start.x; c<=end.x; c++) {
                charArray    [r][c] = ' ';
                charAttributes[r][c] = 0L;
            }
        }

    }
//---------------------------------------------------------------------------

    /**
    * Builds plain text from a drop string according to its type digit.
    *
    * @param  drop String
    * @return String
    */
    private String convertDropToPlainText(String drop){
        String combined = null;

        if(drop.charAt(1) == '2'){
            combined = new String(drop.substring(2,5));
        }
        else if(drop.charAt(1) == '3'){
            combined = new String(
                    drop.substring(2,5) + ":" +
                    drop.substring(5,13));
        }
        else if(drop.charAt(1) == '4'){
            combined = new String(
                    drop.substring(2,5) + ":" +
                    drop.substring(13,35));
        }
        else{
            combined = new String("");
        }
        return combined.trim();
    }
    }
