package view;
import comm.msg.MFld;
import comm.msg.MWidget;

import doc.AppxToolkit;
import doc.Globals;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

public final class Display extends JPanel implements AppxControl,AppxScaledResource, MouseListener, 
 AppxAntiAliasControl{

private MFld firstField = null;
private CharView parent = null;
private AppxControl defaultFocus   = null;
private Rectangle activeRegion = null;
private Rectangle bound = new Rectangle(0, 0, 0, 0);
private Rectangle rootBound = new Rectangle(0, 0, 0, 0);
protected Rectangle scroller = null;
private Vector<MFld> fields     = new Vector<>();
private Vector<AppxButton> scans      = new Vector<>();
private Vector<ImgPanel> pictures = new Vector<>();
private Vector<ImgPanel> tempPic = new Vector<>();
private Vector<SortComp> sortWdgts = new Vector<>();

private boolean isFocusBox = false;
private boolean ilfEditor = false;
private boolean imageEditor = false;
private boolean scrollerSeps = false;
private int cursorX = 0;
private int cursorY = 0;
public long[][] charAttributes;

private byte[][] charArray;

class SortComp {
   JComponent comp = null;
   int layer = 0;

   public SortComp(JComponent c, int l) {
      comp = c;
      layer = l;
   }

   public JComponent getComponent() {
      return comp;
   }

   public int getLayer() {
      return layer;
   }
}

/**
 * Places the field on the character grid, creating its widget or image panel,
 * and marks the grid cells that it covers.
 *
 * @param fld The field to add
 */
public void addField(MFld fld) {
   try {
      int  l = fld.getRow();
      int  c = fld.getCol();

      int  rows = fld.getRows();
      int  cols = fld.getCols();

      int  fType = fld.getType();
      boolean isNullOk = fld.isNullOk();
      String  fData    = fld.getData();
      int  wType   = fld.getWidgetType();
      MWidget wdgtData = fld.getWidgetData();
      
      DropShadowPanel dp = null;
      if (imageEditor) charAttributes[l][c] |= 0x00000004;
      if (isImageEditor()) return;
      
      fld.setRow(l - 1 - rootBound.y);
      l = fld.getRow();
      
      fld.setCol(c - 1 - rootBound.x);
      c = fld.getCol();
      
      if (l < 0) {
         l = 0;
         fld.setRow(0);
      }
      
      if (l >= bound.height) {
         fld.setRow(bound.height - 1);
         l = fld.getRow();
      }
      
      if ((l + rows) >= bound.height) fld.setRows(bound.height - l);
      
      if (c < 0) {
         fld.setCol(0);
         c = 0;
      }
      
      if (c >= bound.width) {
         fld.setCol(bound.width - 1);
         c = fld.getCol();
      }
      
      if ((c + cols) >= bound.width) {
         fld.setCols(bound.width - fld.getCol());
         cols = fld.getCols();
      }
      
      int   addr = cols;
      long  currAttr = charAttributes[l][c];
      
      int   layer = (Globals.getOptionValueBoolean("oldLayerNumbers")) ? 1 : 10;

      if ((wdgtData != null) && (wdgtData.wLayer != null)) {
         layer = ((Integer) wdgtData.wLayer).intValue();
      }
      
      int   p = 0;
      while ((p < cols) && ((currAttr & 3L) != 0x3L)) {
         currAttr = charAttributes[l][c + p];
         ++p;
      }

      if ((scroller != null) && ((wdgtData != null) && ((wdgtData.wSepBefore != null && wdgtData.wSepBefore) || 
          (wdgtData.wSepAfter != null && wdgtData.wSepAfter)))) scrollerSeps = true; 
          
          
      if ((scroller != null) && scroller.contains(c, l)) {
         if ((wdgtData != null)) {
            if ((wdgtData.wSepBefore != null && wdgtData.wSepBefore) && ((c-1) > scroller.x)) charAttributes[scroller.y-1][c-1] |= 0x10000000L;
            if ((wdgtData.wSepAfter  != null && wdgtData.wSepAfter)  && (c+cols) < (scroller.x + scroller.width - 1)) {
               if (wdgtData.wWidgetType != null && wdgtData.wWidgetType.intValue() == 40) charAttributes[scroller.y-1][c + cols + 1] |= 0x10000000L;
               else charAttributes[scroller.y-1][c + cols] |= 0x10000000L;
            }
         }
      }

      if ((Globals.getOptionValueBoolean("guiInterface")) && (!ilfEditor || ((wdgtData != null) && (wdgtData.wForceWidget != null) && (wdgtData.wForceWidget)))) {
         AppxControl gFld = null;
         fld.setAttributes(currAttr);

         if ((fData == null) && ((currAttr & 0x00100000) == 0)) {
             fld.setData(charArray);
             fData = fld.getData();
         }

         if (((fld.getAttributes() & 0x30L)  == 0) && ((currAttr & 0x00100000) == 0)) {
            int pad = 0;
            
            System.err.print("");

            if (isCellEmpty(l, c + cols + 0))  {
                pad = 1; 
                if (isCellEmpty(l, c + cols + 1)) {
                    pad = 2;
                }
            }

            if ((cols + pad) < 5) {
               if (isCellEmpty(l, c + cols + pad)) ++pad;
               else if (fld.isScannable() && fld.getFieldType() == 70) fld.setSpecial(fld.getSpecial() ^ 0x02);
            }
            
            switch (fld.getFieldType()) {
               case 10:
                  switch (wType) {
                     case 3:
                        gFld = (AppxControl) createPicture();
                                                                                                   
                        ((AppxLabel)gFld).setCellBounds(c, l, cols, rows);
                        fld.setData("");
                        fData="";
                        break; // picture
                     case 34:
                        gFld = new AppxScrollbar(this, c, l, cols, rows);
                        break; // scroller
                     case 50:
                        gFld = (AppxControl) parent.allocWidget("view.AppxPassword", this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                        ((AppxPassword)gFld).setMaxLen(fld.getMaxLen());
                        ((AppxPassword)gFld).setFld(fld);
                        break; // password
                     case 51:
                        gFld = (AppxControl) parent.allocWidget("view.AppxField", this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                        ((AppxField)gFld).setMaxLen(fld.getMaxLen());
                        ((AppxField)gFld).setFld(fld);
                        gFld.addScanButton(true);
                        
                        AppxButton m = new AppxButton(this, c + addr, l, 8);
                        m.setField(gFld);
                        scans.addElement(m);
                        m.addActionListener(parent);
                        m.addKeyListener(parent);
                        if (!isFocusBox()) m.setEnabled(false);
                        sortWdgts.addElement(new SortComp(m, layer));
                        break; // text field
                     case 52:
                        if ( scroller != null && scroller.contains(c,l) && (fld.getAttributes() & 3L ) != 3L) break;
                        gFld = new AppxColorBox(this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0, pad);
                        if (fData != null) {
                           wdgtData.wColorBg = fData.trim();
                           if (wdgtData.wColorBg.length() == 9) wdgtData.wColorBg = fData.trim().substring(0, 7);
                        }
                        break; // color box
                     case 60:
                        if (wdgtData.wHtmlViewerType == null) {
                           gFld = (AppxControl) new AppxHtmlArea( this, c, l, cols, rows);
                           ((AppxHtmlArea)gFld).setMaxLen(fld.getMaxLen());
                           ((AppxHtmlArea)gFld).getEditorPane().addHyperlinkListener(getView());
                        }
                        else gFld = new AppxHtmlControl(this, c, l, cols, rows, wdgtData.wHtmlViewerType, wdgtData.wEditorConfig);
                        break; //html text
                     
                     case 90:
                        String hashKey = wdgtData.wWidgetId;
                        if (hashKey == null) hashKey = new StringBuilder()
                        .append("pcb").append(wdgtData.wPcbId == null ? 0 : wdgtData.wPcbId.intValue())
                        .append("fik").append(wdgtData.wPcbId == null ? "0:0" : wdgtData.wFrameImageKey)
                        .append("sig").append(wdgtData.wHashSig == null ? "0" : wdgtData.wHashSig)
                        .append("r").append(l + 1).append("c").append(c)
                        .append("h").append(rows - 1).append("w").append(cols).toString();
                        
                        if (CharView.view.widgetPersist.containsKey(hashKey)) {
                             gFld = (AppxControl)CharView.view.widgetPersist.get(hashKey);
                             ((AppxTable)gFld).setEnabled(true);
                             CharView.view.widgetPersist.remove(hashKey);
                        }
                        else {
                             gFld =  new AppxTable( this, c,l + 1, cols, rows - 1);
                        }
                        
                        CharView.view.widgetPersistNew.put(hashKey, (AppxTable)gFld);
                        if (fld.getWidgetData().widgetExtraLen == 0) ((AppxTable)gFld).setExtraData(AppxTable.getTestData());
                               
                        break;   //table
                  }
               break;
               case 20:
                  if (wType == 80 && (scroller == null || (!scroller.contains(c, l) || (fld.getAttributes() & 3L) == 3L))) {
                     gFld = new AppxFormatField( this, c, l, cols, rows, (fld.getAttributes() & 0x400L) != 0);
                     ((AppxFormatField) gFld).setMask( getMaskForFormatterOld(l, c, cols) );
                     ((AppxFormatField) gFld).setRawDate(fld.getRawDate());
                     ((AppxFormatField) gFld).setFld(fld);

                     if ((fld.getDateHi() > 5) && (parent.checkForFeature(16384))) {
                        gFld.addScanButton(true);
                        AppxButton m = new AppxButton(this, c + addr, l, 4);
                        m.setField(gFld);
                        scans.addElement(m);
                        m.addActionListener(parent);
                        m.addKeyListener(parent);
                        ((AppxFormatField)gFld).setScanButton(m);
                        if (!isFocusBox()) m.setEnabled(false);
                        sortWdgts.addElement(new SortComp(m, layer));
                   }
                }
               break;
               case 30:
                  switch (wType) {
                     case 31:
                        gFld = new AppxSlider(this, c, l, cols, rows);
                        break; // slider
                     case 33:
                        gFld = new AppxProgressBar(this, c, l, cols, rows);
                        break; // progress bar
                        
                     case 34:
                        gFld = new AppxScrollbar(this, c, l, cols, rows);
                        break; // scrollbar
                  }
               break;
               case 40:
                  switch (wType) {
                     case 20:
                        break;
                     case 43:
                        gFld = (AppxControl) parent.allocWidget("view.AppxToggleButton", this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                        break;   // toggle button
                     default:
                       gFld = (AppxControl) parent.allocWidget("view.AppxCheckBox", this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                        if (!isNullOk) ((AppxCheckBox) gFld).setNullOk(false);
                        else  ((AppxCheckBox) gFld).setNullOk(true);
                        break;
                  }
               break;
                                       
               case 60:
                  switch (wType) {
                     case 2:
                        break;
                     case 3:                                     
                        gFld = (AppxControl) createPicture();
                        ((AppxLabel)gFld).setCellBounds(c, l, cols, rows);
                        fld.setData("");
                        fData="";
                        break; // picture
                     case 60:
                        if (wdgtData.wHtmlViewerType == null) {
                           gFld = (AppxControl) new AppxHtmlArea( this, c, l, cols, rows);
                           ((AppxHtmlArea)gFld).setMaxLen(fld.getMaxLen());
                           ((AppxHtmlArea)gFld).getEditorPane().addHyperlinkListener(getView());
                        }
                        else gFld = new AppxHtmlControl(this, c, l, cols, rows, wdgtData.wHtmlViewerType, wdgtData.wEditorConfig);
                        break; //html selector

                     case 61:
                        gFld = (AppxControl) new AppxRtfArea( this, c, l,  cols, rows);
                        ((AppxRtfArea)gFld).setMaxLen(fld.getMaxLen());
                        break;   // rtf
                        
                     case 90:
                        String hashKey = wdgtData.wWidgetId;
                        if (hashKey == null) hashKey = new StringBuilder()
                        .append("pcb").append(wdgtData.wPcbId == null ? 0 : wdgtData.wPcbId.intValue())
                        .append("fik").append(wdgtData.wPcbId == null ? "0:0" : wdgtData.wFrameImageKey)
                        .append("sig").append(wdgtData.wHashSig == null ? "0" : wdgtData.wHashSig)
                        .append("r").append(l + 1).append("c").append(c)
                        .append("h").append(rows - 1).append("w").append(cols).toString();
                        
                        if (CharView.view.widgetPersist.containsKey(hashKey)) {
                             gFld = (AppxControl)CharView.view.widgetPersist.get(hashKey);
                             ((AppxTable)gFld).setEnabled(true);
                             CharView.view.widgetPersist.remove(hashKey);
                        }
                        else {
                             gFld =  new AppxTable( this, c,l + 1, cols, rows - 1);
                        }
                        
                        CharView.view.widgetPersistNew.put(hashKey, (AppxTable)gFld);
                        if (fld.getWidgetData().widgetExtraLen == 0) ((AppxTable)gFld).setExtraData(AppxTable.getTestData());
                               
                        break;   //table
                        
                     default:
                        gFld = new AppxTextArea( this, c, l ,cols, rows, (fld.getAttributes() & 0x400L) != 0);
                        ((AppxTextArea)gFld).setMaxLen(fld.getMaxLen());
                        ((AppxTextArea)gFld).setFld(fld);
                     break;
                  }
                  
               break;
               case 70:
                  if (wType != 2 && wType != 20 && (scroller == null || (!scroller.contains(c, l) || (fld.getAttributes() & 3L) == 3L))) {
                     if ((cols + pad) > 4) {
                        gFld = new AppxComboBox( this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0, pad);
                        if (!isNullOk) ((AppxComboBox)gFld).setNullOk(false);
                        else ((AppxComboBox)gFld).setNullOk(true);
                        ((AppxComboBox)gFld).setTokenKey(fld.getAp(), fld.getVer(), fld.getId(), fld.getSig(), fld.getGroup());
                        if ((fld.isTableValueRequired()) && (parent.checkForFeature(262144))) {
                           ((AppxComboBox)gFld).setEditable(true);
                        }
                        else ((AppxComboBox)gFld).setEditable(false);
                        break;
                     }
                  }
                  fld.setMaxLen(0);
              break; // drop down
              default:
              break;
            }

            if (gFld == null) { // Catchall for link field or other
               int addrCount = 0;
               int realCount = 0; 
               
               for (int i=0;i<cols;i++) {
                  if ((charAttributes[l][c+i] & 0x3000L) != 0x3000L) ++addrCount;
                  if ((charAttributes[l][c+i] & 3L) == 3L) ++realCount;
               }

               if ((wType == 0) && ((currAttr & 3L) != 0x3L)) ;
               else if (wType == 2) {
                  gFld = (AppxControl) createLabel();
                  ((AppxLabel)gFld).setCellBounds(c, l, cols, rows);
               }
               else if (wType == 1) {
                  gFld = (AppxControl) createButton();
                  ((MenuButton)gFld).setCellBounds(c, l, cols, rows);
               }
               else if ((addrCount > 0) && (realCount > 0)) {
                  gFld = new AppxFormatField( this, c, l,  cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                  ((AppxFormatField) gFld).setFld(fld);
                  ((AppxFormatField) gFld).setMask( getMaskForFormatterOld(l, c, cols) );
               }
               else {
                  gFld = (AppxControl) parent.allocWidget("view.AppxField", this, c, l, cols, rows, (fld.getAttributes() & 0x400L ) != 0);
                  ((AppxField)gFld).setMaxLen(fld.getMaxLen());
                  ((AppxField)gFld).setFld(fld);
               }
            }
            if (gFld != null) {
               if (wdgtData != null && wdgtData.wSetDropShadow != null && wdgtData.wSetDropShadow) {
                  dp = new DropShadowPanel();
                  if (wdgtData.wSetDropShadowDistance != null) dp.setDistance((int) (wdgtData.wSetDropShadowDistance * 0.01 * ((CharView.charHeight + CharView.charWidth)/2)));
                  if (wdgtData.wSetDropShadowAngle != null) dp.setAngle(wdgtData.wSetDropShadowAngle);
                  if (wdgtData.wSetDropShadowSize != null) dp.getShadowFactory().setSize((int) (wdgtData.wSetDropShadowSize * 0.01 * ((CharView.charHeight + CharView.charWidth)/2)));
                  if (wdgtData.wSetDropShadowOpacity != null) dp.getShadowFactory().setOpacity(wdgtData.wSetDropShadowOpacity);
                  if (wdgtData.wSetDropShadowColor != null) dp.getShadowFactory().setColor(CharView.xlateColor(wdgtData.wSetDropShadowColor));
                  dp.setChild((JComponent) gFld);
                  
                  fld.setGuiField(dp);
               }
               else {
                  fld.setGuiField((JComponent) gFld);
                 if (wdgtData != null && wdgtData.wDragAndDrop != null) {
                     CharView.view.vDnD.add(new AppxDropTarget(this, c, l, 5, (JComponent) gFld, wdgtData.wDragAndDrop, wdgtData.wCommandValueAdjusted));
                  }
               }
               
               if ((currAttr & 0x000000f000000000L) != 0) ((JComponent) gFld).setForeground(CharView.colorTable[(int) (((currAttr & 0x000000f000000000L) >> 36)) - 1]);
               if ((currAttr & 0x0000000f00000000L) != 0) {
                  ((JComponent) gFld).setBackground(CharView.colorTable[(int) (((currAttr & 0x0000000f00000000L) >> 32)) - 1]);
               }
               else if (((gFld instanceof AppxSlider) || (gFld instanceof AppxScrollbar) || (gFld instanceof AppxProgressBar) || (gFld instanceof AppxLabel)) );
               else {
                  ((JComponent) gFld).setBackground(parent.editBgColor);
               }

               switch (fld.getJustification()) {
                  case 4:
                  case 8:
                     MWidget.setProp(gFld, "setHorizontalAlignment", new Class[]{Integer.TYPE}, new Object[]{ new Integer(SwingConstants.RIGHT)});
                  break;
                  case 16:
                       MWidget.setProp(gFld, "setHorizontalAlignment", new Class[]{Integer.TYPE}, new Object[]{ new Integer(SwingConstants.CENTER)});
                  break;
               }
                                                           
               if ((gFld instanceof AppxControlItem) && wdgtData != null && ((currAttr & 0x4) != 0)) wdgtData.wTabable = new Boolean(true);
       
               if (gFld instanceof JTextComponent) {
                  ((JTextComponent) gFld).setMargin( Globals.getDefaultEditInsets());
                  ((JTextComponent) gFld).setCaretColor(CharView.xlateColor(Globals.getOptionValueString("caretColor")));
               }
               
               if (wdgtData != null) wdgtData.updateComponent(parent, gFld);
               
               if ((fld.getAttributes() & 3L ) == 3L) ;
               else if (gFld instanceof AppxLabel) ;
               else if (gFld instanceof MenuButton) ;
               else ((JComponent) gFld).setEnabled(false);
               
               if (!isFocusBox()) ((JComponent) gFld).setEnabled(false);
               if ((wdgtData == null) || (wdgtData.wVisible == null) || (wdgtData.wVisible == true)) ((JComponent) gFld).setVisible(true);

               if (fld.isScannable() &&
                   (((charAttributes[l][c] & 3L) == 3L) || (gFld instanceof AppxFormatField)) &&
                   (((fld.getSpecial() & 2) == 0) || (parent.checkForFeature(524288))) &&
                   (addr + c) < bound.width &&
                   ((charArray[l][addr + c] == 32) || ((charAttributes[l][addr + c] & 0x30L) != 0)) &&
                   ((addr + c + 1) >= bound.width ||
                    (((charArray[l][addr + c + 1] == 32) || ((charAttributes[l][addr + c + 1] & 0x30L) != 0)) &&
                    (charAttributes[l][addr + c + 1] & 3L) != 3L)) &&
                   Globals.getOptionValueBoolean("showScanButtons")) {
                  ((AppxControl) fld.getGuiField()).addScanButton(true);

                  AppxButton m = new AppxButton(this, c + addr, l, 2);
                  scans.addElement(m);
                  m.addActionListener(parent);
                  m.addKeyListener(parent);
                  m.setField(gFld);
                  if (!isFocusBox()) m.setEnabled(false);
                  sortWdgts.addElement(new SortComp(m, layer));
               }

               gFld.setTouched(false);
               
               if (dp == null) sortWdgts.addElement(new SortComp((JComponent)gFld, layer));
               else sortWdgts.addElement(new SortComp(dp, layer));
               
               if (gFld.containsCell(cursorX, cursorY)) {
                  if (((JComponent) gFld).isFocusable()) {
                     defaultFocus = (AppxControl)gFld;
                  }
               }

               if (scroller != null && scroller.contains(c,l)) {
                  if (fld.getGuiField() instanceof AppxControlItem) {
                     if ((fld.getAttributes() & 3L) != 3L) {
                       if (activeRegion != null && activeRegion.contains(c,l)) ((JComponent) gFld).setBackground(CharView.xlateColor(Globals.getOptionValueString("colorScrollBgActive")));
                       else ((JComponent) gFld).setBackground(CharView.xlateColor(Globals.getOptionValueString("colorScrollBg")));
                       fld.getGuiField().setBorder(BorderFactory.createLineBorder(((JComponent) gFld).getBackground()));
                     }
                     else fld.getGuiField().setBorder(BorderFactory.createLineBorder(Color.lightGray));
                  }
               }
               
               if (((currAttr & 0x000000f000000000L)) != 0) ((JComponent) gFld).setForeground(CharView.colorTable[(int) (((currAttr & 0x000000f000000000L) >> 36)) - 1]);
               if (((currAttr & 0x0000000f00000000L)) != 0) ((JComponent) gFld).setBackground(CharView.colorTable[(int) (((currAttr & 0x0000000f00000000L) >> 32)) - 1]);

               if (fData != null && !(gFld instanceof AppxTable)) {
                  String fieldData = fData;
                  if (fieldData.length() > 0 && Character.isWhitespace(fieldData.charAt(0))) {
                     String content = fieldData.trim();
                     int leading = fieldData.indexOf(content);
                     gFld.setAppxText(fieldData.substring(0, leading + content.length()));
                  } else {
                     gFld.setAppxText(fData.trim());
                  }
               }

               long mask = 0xFFFFFFFFFFFFEFFFL;

               // Clear the covered cells so the widget is drawn over blank grid space
               for  (int l1 = l;(l1 < (l + rows)) && (l1 < bound.height); l1++) {
                  for (int c1 = c; (c1 < (c + cols)) && (c1 < bound.width); c1++) {
                     charAttributes[l1][c1] = charAttributes[l1][c1] & mask;
                     charArray[l1][c1] = 32;
                  }
               }
               
               if (gFld instanceof AppxControlItem) {
                  ((JComponent) gFld).removeMouseListener(CharView.view);
                  ((JComponent) gFld).addMouseListener(CharView.view);
               }
               
               if (firstField == null && ((JComponent) gFld).isEnabled() && ((JComponent) gFld).isFocusable()) firstField = fld;
            }         
         }

      }

      if (((currAttr & 0x30L ) != 0) && (currAttr & 0x00100000) == 0) return;

      try {
         for (int j=0;j<rows;j++)  {
            for (int k=0;k<cols;k++) {
               if (fType == 11)  charAttributes[l+j][c+k] |= 0xb000000000000000L;
               else charAttributes[l+j][c+k] |= 0x1000000000000000L;
               if (isNullOk) charAttributes[l+j][c+k]  |= 0x0800000000000000L;
            }
         }
      }
      catch (ArrayIndexOutOfBoundsException ex) {
      }

       if (((currAttr & 0x00100000) != 0) && (rows > 0) && (cols > 0)) { // Image
           if (fData == null) {
                String workData = AppxToolkit.byteToString(charArray[l], c, cols, 2);
                for (int workRow = 1; workRow < rows; workRow++) {
                    workData = workData + AppxToolkit.byteToString(charArray[l + workRow], c, cols, 2);
                }
                fld.setData(workData.trim());
                fData = fld.getData();
           }
     
            String url = fData;
            
            if (url != null && url.startsWith("@")) addTokenizedButton(url, l, c, rows, addr);
            else if (url != null && url.startsWith("$")) setTileImage(parent.loadImage(url.substring(1), true), true);
            else {
                ImgPanel tmpImg = null;
                for (int i = (pictures.size() - 1); i>=0 && tmpImg == null; i--) {
                    tmpImg =  (ImgPanel) pictures.elementAt(i);
                    Rectangle cb = tmpImg.getCellBounds();
                    if ((c == cb.x && l == cb.y)) {
                        pictures.removeElementAt(i);
                    }
                    else tmpImg = null;
                }
                try {
                    Applet ap = parent.getMainApplet();
                    if (tempPic == null) tempPic = new Vector<>();
                    if (tmpImg == null) {
                        ImgPanel ip = new ImgPanel( ap, url, c, l,  addr, rows, (currAttr & 0x00000100) != 0);
                        sortWdgts.addElement(new SortComp(ip, layer));
                        tempPic.addElement(ip);
                    }
                    else {
                         tempPic.addElement(tmpImg);
                        tmpImg.setURL(ap, url, (currAttr & 0x00000100) != 0);
                    }
                }
           catch (Exception e) {
               System.err.println("Display.addField() ImagePanel creation failed - Null Pointer");
               e.printStackTrace();
           }
        }

      }   
      else {
         fields.addElement(fld);
         if (fType == 11 && Globals.getOptionValueBoolean("guiInterface")) charAttributes[l][c]   |= 0x10L;
      }
   }
   catch (Exception e) {
      System.err.println("Display.addField() Exception="+e);
      e.printStackTrace();
   }
}

}
