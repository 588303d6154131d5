/*
 * Wraps one embedded native component (web browser, CKEditor-based HTML editor, syntax
 * highlighter, Flash, Windows Media or VLC player) in a Swing panel placed on a character-cell
 * grid. The main constructor chooses the component by testing the lowercased viewer type for
 * substrings, then adds it to an inner panel that carries the border. Text moves in through
 * setText and out through getText, each branching on the component's class. Keys typed into the
 * native component go to AppxControlUtils, and navigation or editor changes set the touched flag.
 * Inline editors get a side button that opens a popup full editor whose OK copies content back.
 */
package view;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NSPanelComponent;
import chrriis.dj.nativeswing.swtimpl.components.HTMLEditorAdapter;
import chrriis.dj.nativeswing.swtimpl.components.HTMLEditorDirtyStateEvent;
import chrriis.dj.nativeswing.swtimpl.components.JFlashPlayer;
import chrriis.dj.nativeswing.swtimpl.components.JHTMLEditor;
import chrriis.dj.nativeswing.swtimpl.components.JSyntaxHighlighter;
import chrriis.dj.nativeswing.swtimpl.components.JVLCPlayer;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserAdapter;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserNavigationEvent;
import chrriis.dj.nativeswing.swtimpl.components.win32.JWMediaPlayer;

import doc.AppxResource;
import doc.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Serves as a grid control (position, touched flag, tab order) and as the key and focus listener
 * for its own native component.
 */
public class AppxHtmlControl extends JPanel implements AppxControl, AppxControlItem, FocusListener, KeyListener {

	private static final long serialVersionUID = 2686899945799131653L;
	/**
	 * Display whose screen lock suppresses immediate painting here and in every created component,
	 * and which receives forwarded key events.
	 */
	Display parent = null;
	/**
	 * The embedded native component; null until the seven-argument constructor creates it.
	 */
	private NSPanelComponent ctrl = null, ctrl2 = null;
	/**
	 * Last text set or read; getText returns it as-is for players and the syntax highlighter.
	 */
	private String text = null;
	/**
	 * Lowercased viewer type; substring tests on it choose the component, browser bars and
	 * highlighter language.
	 */
	private String type = null;
	/**
	 * CKEditor config file path; when non-null both editor factories take their options from this
	 * file instead of built-in defaults.
	 */
	private String editorConfig = null;
	/**
	 * Holds ctrl in its centre and receives every border set through setBorder, so the edit button
	 * stays outside that border.
	 */
	private JPanel editorPanel = null;
	/**
	 * 0 for the inline editor (the only mode that gets the popup button), 1 for every other
	 * component created by the main constructor.
	 */
	private int editorMode = -1;
  
  /**
   * Shows a non-modal dialog holding a full editor seeded with the inline editor's HTML; OK copies
   * the edited HTML back, Cancel discards it.
   */
  private void launchHTMLeditor() {
  	JHTMLEditor            popupCtrl;
  	JPanel                 popupCtrlPanel, popupBtnPanel;
  	JButton                popupOkButton, popupCancelButton;
  	JDialog                popupDialog;
  	HTMLTracker            popupOkTracker, popupCancelTracker;
  	JPanel                 popupFooterPanel;
  	int                    popH, popW;
  	
  	popupCtrl = createEditorFull();
		
		popupCtrlPanel = null;
		popupBtnPanel = null;
		popupOkButton = null;
		popupCancelButton = null;
		popupDialog = new JDialog();
		popupOkTracker = null;
		popupCancelTracker = null;
		popupFooterPanel = null;
		
		// Dialog size comes from the editorWidth and editorHeight options, and the same numbers
		// are used for centring below.
		popH = Globals.getOptionValueInteger("editorHeight");
		popW = Globals.getOptionValueInteger("editorWidth");
		// The cast holds because this method is reached only from the button that the constructor
		// adds when ctrl is an inline JHTMLEditor.
		popupCtrl.setHTMLContent(((JHTMLEditor) ctrl).getHTMLContent());
		if (popupCtrlPanel == null) {
			popupCtrlPanel = new JPanel(new BorderLayout());
			popupCtrlPanel.setPreferredSize(new Dimension(popW, popH));
			popupCtrlPanel.add(popupCtrl, BorderLayout.CENTER);
			popupBtnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			popupOkButton = new JButton(AppxResource.Gfx.DIA_OK_ICON.icon());
			popupCancelButton = new JButton(AppxResource.Gfx.DIA_CAN_ICON.icon());
			popupDialog.setModal(false);
			// OK hides and closes the dialog, then writes the popup's HTML into the inline editor.
			popupOkTracker = new HTMLTracker(popupDialog) {
				public void actionPerformed(ActionEvent e) {
          popupDialog.setVisible(false);
	  			popupDialog.dispatchEvent(new WindowEvent(popupDialog, WindowEvent.WINDOW_CLOSED));
          ((JHTMLEditor) ctrl).setHTMLContent(popupCtrl.getHTMLContent());
	  		}
			};
			// Cancel only hides and closes; the inline editor keeps its previous content.
			popupCancelTracker = new HTMLTracker(popupDialog) {
	  		public void actionPerformed(ActionEvent e) {
		  		popupDialog.setVisible(false);
		  		popupDialog.dispatchEvent(new WindowEvent(popupDialog, WindowEvent.WINDOW_CLOSED));
				}
	  	};
			popupOkButton.addActionListener(popupOkTracker);
      popupCancelButton.addActionListener(popupCancelTracker);
			popupBtnPanel.add(popupOkButton);
			popupBtnPanel.add(popupCancelButton);
      popupFooterPanel = new JPanel(new BorderLayout());
	  	popupFooterPanel.add(popupBtnPanel, BorderLayout.EAST);
    	popupCtrlPanel.add(popupFooterPanel, BorderLayout.SOUTH);
  		popupDialog.add(popupCtrlPanel);
			popupDialog.pack();
		}
		
		// Centres the dialog over the main view, clamped to non-negative coordinates. Example:
		// view at x=100 and 800 wide with popW 600 gives x = 100 + 100 = 200; a 500-wide view at
		// x=0 gives -50, clamped to 0.
		Rectangle rect = CharView.view_2.getBounds();
    Point loc = CharView.view_2.getLocation();
    loc.x += (rect.width - popW)/2;
    loc.y += (rect.height - popH)/2;
    if (loc.x < 0)
    	loc.x = 0;
    if (loc.y < 0)
    	loc.y = 0;
    popupDialog.setLocation(loc);
    popupDialog.setVisible(true);
    // When the tracker reports a save, the inline editor is rebuilt and refilled; the key listener
    // is re-attached because it belonged to the old component's native peer.
    if (popupOkTracker.isSaved()) {
    	editorPanel.remove(ctrl);
	    ctrl = createEditor();
	    ctrl.getNativeComponent().addKeyListener(this);
	    editorPanel.add(ctrl, BorderLayout.CENTER);
      ((JHTMLEditor) ctrl).setHTMLContent(popupCtrl.getHTMLContent());
    }
  }
  
  /**
   * Builds only the outer panel; ctrl stays null, so the focus methods and finalize depend on the
   * seven-argument constructor having run.
   */
  public AppxHtmlControl(Display disp, int rows, int cols) {
    super(new BorderLayout());
    editorPanel = new JPanel(new BorderLayout());
    editorPanel.setOpaque(true);
    this.add(editorPanel, BorderLayout.CENTER);
	  // super is called because the overrides below redirect border and opacity to the inner panel
	  // and to ctrl.
	  super.setBorder(BorderFactory.createEmptyBorder());
	  super.setOpaque(false);
	  parent = disp;
  }

	/**
	 * Opacity goes to the native component; calls made while ctrl is still null are ignored.
	 */
	@Override
  public void setOpaque(boolean b) {
		if (ctrl == null) {
			return;
		}
		ctrl.setOpaque(b);
  }
  
  /**
   * Background also goes to ctrl and is ignored before ctrl exists; getBackground still reads this
   * panel's own colour.
   */
  public void setBackground(Color c) {
		if (ctrl == null) {
			return;
		}
		ctrl.setBackground(c);
  }

	/**
	 * Calls that arrive before the constructor assigns editorPanel are ignored.
	 */
	@Override
  public void setBorder(Border border) {
  	if (editorPanel == null) return;
    editorPanel.setBorder(border);
  }

	/**
	 * Returns a fresh empty border whatever was set, so updateOptions hands an empty border to the
	 * target control.
	 */
	@Override
  public Border getBorder() {
    return BorderFactory.createEmptyBorder();
  }

  public AppxHtmlControl(Display disp, int x, int y, int width, int height, String wHtmlViewerType) {
    this(disp, x, y, width, height, wHtmlViewerType, null);
  }
  
  /**
   * Holds the popup-edit button; non-null only for inline editors, where getPreferredSize adds its
   * width.
   */
  JPanel rightPanel = null;

  /**
   * Main constructor: height and width go to the base constructor as rows and columns, and the
   * cell bounds must be set before any sizing call. wHtmlViewerType must be non-null.
   */
  public AppxHtmlControl(Display disp, int x, int y, int width, int height, String wHtmlViewerType, String config) {
    this(disp, height, width);
    
    type = wHtmlViewerType.toLowerCase();
    editorConfig = CharView.view_2.getEditorConfig(config);
    
    setCellBounds(x, y, width, height);
    setEnabled(true);

    // "autoedit" is replaced outright: fewer rows than editorFullMinRows gives "inline", otherwise
    // "edit". Example: height 3 with a minimum of 5 gives inline.
    if (type.contains("autoedit"))
    	if (height < Globals.getOptionValueFloat("editorFullMinRows"))
    		type = "inline";
    	else
    		type = "edit";
    
    // First matching substring wins, so "code" beats every later test and a type containing both
    // "edit" and "inline" gets the full editor; anything unmatched becomes a browser.
    editorMode = 1;
    if (type.contains("code"))
    	ctrl = createSyntaxHighlighter();
    else if (type.contains("edit"))
      ctrl = createEditorFull();
    else if (type.contains("inline")) {
    	ctrl = createEditor();
    	editorMode = 0;
    }
    else if (type.contains("flash"))
      ctrl = createFlashPlayer();
    else if (type.contains("media"))
      ctrl = createMediaPlayer();
    else if (type.contains("vlc"))
      ctrl = createVLCPlayer();
    else
    	ctrl = createBrowser();
    
    // Listening on the native component routes keys typed inside it through keyPressed,
    // keyReleased and keyTyped here.
    ctrl.getNativeComponent().addKeyListener(this);
    editorPanel.add(ctrl, BorderLayout.CENTER);
    if (ctrl instanceof JHTMLEditor && editorMode == 0) {
    	JButton jb = new JButton(AppxResource.Gfx.HTMLEDIT_ICON.icon());
	    jb.addActionListener(new ActionListener() {
			
				@Override
				public void actionPerformed(ActionEvent e) {
					launchHTMLeditor();
				}
	    	
	    });
	    jb.setActionCommand("edit");
	    jb.setBorder(BorderFactory.createEmptyBorder());
	    jb.setMargin(new Insets(0, 0, 0, 0));
	    jb.setOpaque(false);
	    rightPanel = new JPanel(new BorderLayout());
	    rightPanel.add(jb, BorderLayout.NORTH);
	    rightPanel.setOpaque(false);
	    super.add(rightPanel, BorderLayout.EAST);
    }
    // Uses the overriding setBorder, so the text-field border surrounds only the editor panel.
    setBorder(UIManager.getBorder("TextField.border"));
  }
  
  /**
   * All focus requests are redirected to ctrl, which must already exist.
   */
  @Override
  public void requestFocus() {
	  ctrl.requestFocus();
  }

  @Override
  public boolean requestFocus(boolean temporary) {
	  return ctrl.requestFocus(temporary);
  }

  @Override
  public boolean requestFocusInWindow() {
	  return ctrl.requestFocusInWindow();
  }

  @Override
  public boolean requestDefaultFocus() {
	  return ctrl.requestDefaultFocus();
  }
  
  /**
   * Runs finalize on demand; anything it throws is printed rather than passed to the caller.
   */
  public void runFinalize() {
    try {
      finalize();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /** 
   * Disposes the native peer of the embedded component.
   */
  protected void finalize() throws Throwable {
      super.finalize();
      // Releases the native peer; ctrl must be non-null here.
      ctrl.disposeNativePeer();
  }

  private JWebBrowser createBrowser() {
    // The override skips immediate repaints while the parent's screen is locked; every factory
    // below does the same.
    JWebBrowser jwb = new JWebBrowser(new NSOption[]{}) {
      public void paintImmediately(int x, int y, int w, int h) {
        if (!parent.isScreenLocked())
          super.paintImmediately(x, y, w, h);
      }
    };
    // Navigation bars appear only when the type contains "browse"; the menu bar is hidden either
    // way.
    if (type.contains("browse"))
      jwb.setBarsVisible(true);
    else
      jwb.setBarsVisible(false);
    jwb.setMenuBarVisible(false);
    jwb.addWebBrowserListener(new WebBrowserAdapter() {
    	public void locationChanging(WebBrowserNavigationEvent e) {
    		super.locationChanging(e);
        String url = e.getNewResourceLocation();
        // numeric locations (optionally after "about:") are server requests
        int c = url.startsWith("about:") ? 6 : 0;
        // Example: "about:12" gives c=6 and option 12, while "7" gives c=0 and option 7. The
        // location needs a character at index c, and all text after it must parse as an integer.
        if (Character.isDigit(url.charAt(c))) {
        	// Consuming cancels the navigation, so the page stays put while the number is handed
        	// to the server.
        	e.consume();
        	final int option = Integer.parseInt(url.substring(c));
        	// after the browser's callback: the page's text can't be read inside it
    			SwingUtilities.invokeLater(() -> CharView.view_2.accessServer(option));
        }
    	}
      // A completed navigation counts as a user change to the control.
      public void locationChanged(WebBrowserNavigationEvent evt) {
      	super.locationChanged(evt);
      	setTouched(true);
    	}
    });
    return jwb;
  }
  
  private JHTMLEditor createEditorFull() {
  	JHTMLEditor.HTMLEditorImplementation hei = null;
  	NSOption nso = null;
  	
  	hei = JHTMLEditor.HTMLEditorImplementation.CKEditor;
		Map<String, String> optionMap = new HashMap<>();
		boolean loadConfig = true;
		// Option values are JavaScript literals, which is why strings keep their inner quotes.
		if (editorConfig == null) {
			optionMap.put("skin", "'v2'");
			optionMap.put("toolbar", "[" + 
			  "  ['Font','FontSize'],['TextColor','BGColor','Bold','Italic','-','Source'],"  +
				"  ['JustifyLeft','JustifyCenter','JustifyRight','JustifyBlock','-',"           +
				"  'NumberedList','BulletedList','-','Outdent','Indent'],"                      + 
				"  ['Cut','Copy','Paste','-','Undo','Redo','-','Link','Table','HorizontalRule']]");
		} else {
			// The config file replaces the defaults entirely; nothing from the default map is
			// merged in.
			loadConfigFile(optionMap, editorConfig);
		}
		nso = JHTMLEditor.CKEditorOptions.setOptions(optionMap);
		
    JHTMLEditor jhe = new JHTMLEditor(hei, new NSOption[] {nso}) {
      public void paintImmediately(int x, int y, int w, int h) {
        if (!parent.isScreenLocked())
          super.paintImmediately(x, y, w, h);
      }
    };
    // Any change in the editor's dirty state marks the control touched.
    jhe.addHTMLEditorListener(new HTMLEditorAdapter() {
  		public void notifyDirtyStateChanged(HTMLEditorDirtyStateEvent e) {
  			setTouched(true);
  		}
  	});
    return jhe;
  }
  /**
   * Inline variant: by default the toolbar and element path are removed, resizing and automatic
   * paragraphs are off, and a body class is applied.
   */
  private JHTMLEditor createEditor() {
  	JHTMLEditor.HTMLEditorImplementation hei = null;
  	NSOption nso = null;
  	
  	hei = JHTMLEditor.HTMLEditorImplementation.CKEditor;
		Map<String, String> optionMap = new HashMap<>();
		boolean loadConfig = true;
		if (editorConfig == null) {
			optionMap.put("skin", "'v2'");  
			optionMap.put("removePlugins", "'elementspath,toolbar'");
			optionMap.put("bodyClass", "'zzzz'");
			optionMap.put("resize_enabled", "false");
			optionMap.put("autoParagraph", "false");
			optionMap.put("toolbar", "");
		} else {
			loadConfigFile(optionMap, editorConfig);
		}
		nso = JHTMLEditor.CKEditorOptions.setOptions(optionMap);
		
    JHTMLEditor jhe = new JHTMLEditor(hei, new NSOption[] {nso}) {
      public void paintImmediately(int x, int y, int w, int h) {
        if (!parent.isScreenLocked())
          super.paintImmediately(x, y, w, h);
      }
    };
    jhe.addHTMLEditorListener(new HTMLEditorAdapter() {
  		public void notifyDirtyStateChanged(HTMLEditorDirtyStateEvent e) {
  			setTouched(true);
  		}
  	});
    return jhe;
  }
  
  public void setEditorConfig(String config) {
  }
  
  /**
   * Reads "keyword: value," entries from a CKEditor config file into the map,
   * skipping block comments.
   */
  private boolean loadConfigFile(Map<String, String> map, String path) {
  	// A null path returns false and leaves the map unchanged.
  	if (path == null)
  		return false;
  	
    BufferedReader br;
    String keyword, value;
    int colon;
    char lastChar;
    boolean comment;
    String line;
    try {
      // An unopenable file also returns false before anything is read.
      br = new BufferedReader(new FileReader(path));
      keyword = ""; value = ""; colon = 0; lastChar = 0; comment = false; line = null;
    } catch (Exception e) {
      return false;
    }
  	do {
  		try {
        line = br.readLine();
        // Empty lines are skipped; lines that are only whitespace trim to empty and are then
        // ignored.
        if (line != null && line.length() >= 1) {
  		    line = line.trim();
		      System.err.println(line);
  		    // A line opening a block comment is dropped whole, together with any setting on it;
  		    // the comment stays open until a line containing the closing marker, which is also
  		    // dropped.
  		    if (!comment && line.matches(".*[/][*].*")) {
 				    if (!line.matches(".*[*][/].*"))
 					    comment = true;
  		    } else if (comment && line.matches(".*[*][/].*"))
  			    comment = false;
  		    else if (!comment && line.length() > 0) {
  			    // Only lines ending in ':', ',' or '+' are used, and that last character is
  			    // removed. ',' ends an entry, '+' continues the value and ':' starts a keyword.
  			    lastChar = line.charAt(line.length() - 1);
  			    if (lastChar == ':' || lastChar == ',' || lastChar == '+') {
  				    line = line.substring(0, line.length() - 1).trim();
	  			    // Example: "skin: 'v2'," gives keyword skin and value 'v2', stored at once.
	  			    // "toolbar:" only sets the keyword, then "['Bold'] +" and "['Italic']," join
	  			    // into ['Bold']['Italic'].
	  			    if (keyword.length() == 0) {
			  	      colon = line.indexOf(":");
				  	    if (colon < 0) {
				  	      if (lastChar == ':')
						        keyword = line;
						      // continue jumps to the loop test; a colon-free line ending in ','
						      // or '+' with no pending keyword is discarded.
						      continue;
			  	      }
			  	      keyword = line.substring(0, colon).trim();
				  	    line = line.substring(colon + 1).trim();
	  			    }
  				    // Continued pieces are joined with no separator between them.
  				    value += line;
  				    if (lastChar == ',') {
  	  			    System.err.println("keyword=[" + keyword + "], value=[" + value + "]");
  	  			    map.put(keyword, value);
  					    keyword = ""; value = "";
  				    }
  			    }
          }
        }
  		} catch (Exception e) {
  			// A read error ends the loop as if the file had ended.
  			line = null;
  		}
  	} while (line != null);
  	// An entry still open at end of file, with no closing comma, is stored as-is.
  	if (keyword.length() > 0)
  		map.put(keyword, value);
  	return true;
  }
  
  private JFlashPlayer createFlashPlayer() {
    return new JFlashPlayer(new NSOption[]{}) {
      public void paintImmediately(int x, int y, int w, int h) {
        if (!parent.isScreenLocked())
          super.paintImmediately(x, y, w, h);
      }
    };
  }
  
  private JWMediaPlayer createMediaPlayer() {
    JWMediaPlayer jmp = new JWMediaPlayer(new NSOption[]{}) {
      public void paintImmediately(int x, int y, int w, int h) {
        if (!parent.isScreenLocked())
          super.paintImmediately(x, y, w, h);
      }
    };
    // The media player and the VLC player show their control bars; Flash and the highlighter have
    // no such setting.
    jmp.setControlBarVisible(true);
    return jmp;
  }
  
  private JSyntaxHighlighter createSyntaxHighlighter() {
    return new JSyntaxHighlighter(new NSOption[] {}) {
      public void paintImmediately(int x, int y, int w, int h) {
        if (!parent.isScreenLocked())
          super.paintImmediately(x, y, w, h);
      }
    };
  }
  
  private JVLCPlayer createVLCPlayer() {
    JVLCPlayer jvp = new JVLCPlayer(new NSOption[]{}) {
      public void paintImmediately(int x, int y, int w, int h) {
        if (!parent.isScreenLocked())
          super.paintImmediately(x, y, w, h);
      }
    };
    jvp.setControlBarVisible(true);
    return jvp;
  }
  
  public Point getLocation() {
    // Pixel position is cell coordinate times character size plus offset. Example: x cell 10,
    // charWidth 8, offset.x 3 gives 83.
    return new Point(bounds.x * CharView.charWidth + offset.x, bounds.y * CharView.charHeight + offset.y);
  }
  
  public Dimension getPreferredSize() {
  	if (ctrl != null && ctrl instanceof JHTMLEditor && rightPanel != null) {
    	// Example: 40 columns at charWidth 8 with no offset gives 320 + 5 = 325, plus the button
    	// panel's width for an inline editor.
    	return new Dimension(bounds.width * CharView.charWidth + 5 + offset.width + rightPanel.getPreferredSize().width,
                           bounds.height * CharView.charHeight + offset.height);
  	}
    return new Dimension(bounds.width * CharView.charWidth + 5 + offset.width,
                         bounds.height *CharView.charHeight + offset.height);
  }
  
  public String getText() {
  	// A browser reports its URL only when the type contains "browse" and the location is real;
  	// otherwise it reports the page HTML.
  	if (ctrl instanceof JWebBrowser) {
  		text = ((JWebBrowser) ctrl).getResourceLocation();
    	if (text == null || text.equals("about:blank") || !type.contains("browse"))
    		text = ((JWebBrowser) ctrl).getHTMLContent();
  	} else if (ctrl instanceof JHTMLEditor)
  		text = ((JHTMLEditor) ctrl).getHTMLContent();
  	return text;
  }

  /**
   * Always enabled, so isFocusable is always true as well.
   */
  public boolean isEnabled() {
    return true;
  }
  
	@Override
  public boolean isFocusable() {
		return isEnabled();
  }
    
  public void paintImmediately(int x, int y, int w, int h) {
    if (!parent.isScreenLocked())
      super.paintImmediately(x, y, w, h);
  }
  
  /**
   * Changes the current bounds in place; setCellBounds must have created them first.
   */
  public void setCellSize(int w, int h) {
    bounds.width = w;
    bounds.height = h;
  }

  public void setFontSize(int s) {
  }

  public void setText(String txt) {
    text = txt;
    if (txt != null) {
	    try {
	      // Only http, https and file strings make a browser navigate; any other string reaches
	      // the later JWebBrowser branch as HTML content.
	      if (ctrl instanceof JWebBrowser && (txt.startsWith("http://") || txt.startsWith("https://") || txt.startsWith("file://")))
	        ((JWebBrowser) ctrl).navigate(txt);
	      else if (ctrl instanceof JFlashPlayer) 
	        ((JFlashPlayer) ctrl).load(txt);
	      else if (ctrl instanceof JWMediaPlayer)
	        ((JWMediaPlayer) ctrl).load(txt);
	      else if (ctrl instanceof JSyntaxHighlighter) {
	      	// Java is the default, and the first matching substring wins. Example: "codepy"
	      	// selects Python, and any type containing "js" selects Javascript.
	      	JSyntaxHighlighter.ContentLanguage cl = JSyntaxHighlighter.ContentLanguage.Java;
	      	if (type.contains("cpp"))             cl = JSyntaxHighlighter.ContentLanguage.Cpp;
	      	else if (type.contains("csharp"))     cl = JSyntaxHighlighter.ContentLanguage.CSharp;
	     		else if (type.contains("css"))        cl = JSyntaxHighlighter.ContentLanguage.CSS;
	      	else if (type.contains("delphi"))     cl = JSyntaxHighlighter.ContentLanguage.Delphi;
	      	else if (type.contains("htm"))        cl = JSyntaxHighlighter.ContentLanguage.HTML;
	      	else if (type.contains("javascript")||type.contains("js"))
	      		                                  cl = JSyntaxHighlighter.ContentLanguage.Javascript;
	      	else if (type.contains("php"))        cl = JSyntaxHighlighter.ContentLanguage.PHP;
	      	else if (type.contains("python")||type.contains("py"))
	      		                                  cl = JSyntaxHighlighter.ContentLanguage.Python;
	      	else if (type.contains("ruby"))       cl = JSyntaxHighlighter.ContentLanguage.Ruby;
	      	else if (type.contains("sql"))        cl = JSyntaxHighlighter.ContentLanguage.SQL;
	      	else if (type.contains("vb"))         cl = JSyntaxHighlighter.ContentLanguage.VB;
	      	else if (type.contains("xml"))        cl = JSyntaxHighlighter.ContentLanguage.XML;
	        ((JSyntaxHighlighter) ctrl).setContent(txt, cl);
	      } else if (ctrl instanceof JVLCPlayer)
	        ((JVLCPlayer) ctrl).load(txt);
	      else if (ctrl instanceof JWebBrowser)
	      	((JWebBrowser) ctrl).setHTMLContent(txt);
	      else if (ctrl instanceof JHTMLEditor) {
	      	((JHTMLEditor) ctrl).setHTMLContent(txt);
	      }
	    } catch (Exception e) {
	      // Failures from the native component are printed; the text field keeps the new value
	      // anyway.
	      System.err.println("HTML Exception = " + e);
	    }
    }
  }
  
  public void updateOptions(AppxControl ac) {
  	// The source must be an AppxHtmlControl or the cast throws.
  	AppxHtmlControl ahc = (AppxHtmlControl) ac;
  	
    setBackground(ahc.getBackground());
    setBorder(ahc.getBorder());
    setEnabled(ahc.isEnabled());
    setFont(ahc.getFont());
    setForeground(ahc.getForeground());
    setText(ahc.getText());
    setToolTipText(ahc.getToolTipText());
  }
  
  private boolean movable = false;
  /**
   * bounds is in grid cells and stays null until setCellBounds; offset is a pixel adjustment added
   * to position and size.
   */
  private Rectangle offset = new Rectangle(0, 0, 0, 0), bounds;
  private boolean touched = false;

	@Override
	public void addScanButton(boolean add) {
	}

	@Override
	public boolean containsCell(int x, int y) {
		return bounds.contains(new Point(x, y));
	}

	@Override
	public String getAppxText() {
		return getText();
	}

	@Override
	public Rectangle getCellBounds() {
		// Returns the live rectangle, so caller changes move the control.
		return bounds;
	}

	@Override
	public Rectangle getOffset() {
		return offset;
	}

	@Override
	public boolean isTouched() {
		return touched;
	}

	@Override
	public void setAppxText(String txt) {
		setText(txt);
	}

	@Override
	public void setCellBounds(int x, int y, int width, int height) {
		// Replaces the rectangle rather than mutating it, so references obtained earlier stop
		// tracking the control.
		bounds = new Rectangle(x, y, width, height);
	}

	@Override
	public void setOffset(Rectangle r) {
		offset = r;
	}

  @Override
  public void setTouched(boolean newTouched) {
    // AppxControlUtils is told only on an actual change; repeated calls with the same value stay
    // local.
    if (touched != newTouched)
    	AppxControlUtils.setTouched(newTouched);
    touched = newTouched;
  }
  
	@Override
  public void setMargin(Insets insets) {
      AppxControlUtils.setMargin(this, insets);
  }

	@Override
  public boolean isMovable() {
	  return movable;
  }

	@Override
  public void setMovable(boolean b) {
		movable = b;
  }

	@Override
  public void setOffsetLocation(int x, int y) {
		// Mutates the current offset object, which may be the rectangle a caller passed to
		// setOffset.
		offset.x = x;
		offset.y = y;
  }

	/**
	 * Tab order state is kept in a helper; getTabable resolves it against the parent display.
	 */
	private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();
  
	@Override
	public int getTabable() {
		return appxControlItemObj.getTabable(parent);
	}

	@Override
	public void setTabable(int tab) {
		appxControlItemObj.setTabable(tab);
	}
	@Override
	public void setTabable(boolean tab) {
		appxControlItemObj.setTabable(tab);
	}
	
	@Override
	public void focusGained(FocusEvent arg0) {
		// Focus reaching this panel is passed on to the native component.
		ctrl.requestFocus();
  }

	@Override
	public void focusLost(FocusEvent arg0) {
	}

	
	@Override
	public void keyPressed(KeyEvent e) {
	  AppxControlUtils.keyPressed(e, parent);
	  // While CharView.view_2.seqIdx is positive the event is consumed after forwarding, so later
	  // handlers skip it; the two key handlers below follow the same rule.
	  if (CharView.view_2.seqIdx > 0) {
	  	e.consume();
      return;
	  }
	}
	@Override
	public void keyReleased(KeyEvent e) {
	  AppxControlUtils.keyReleased(e, parent);
	  if (CharView.view_2.seqIdx > 0) {
	  	e.consume();
      return;
	  }
	}
	@Override
	public void keyTyped(KeyEvent e) {
	  AppxControlUtils.keyTyped(e, parent);
	  if (CharView.view_2.seqIdx > 0) {
	  	e.consume();
      return;
	  }
	}
	
	/**
	 * Holds the colour saved by the first push; later pushes are ignored until popBgColor.
	 * Example: push red, then push blue, and the panel stays red; pop restores the original
	 * colour.
	 */
	private Color pushedBg;
	
	@Override
	public void pushBgColor(Color c) {
		if (pushedBg == null) {
			// Reads and writes this panel's own colour through super, not the native component's.
			pushedBg = super.getBackground();
			super.setBackground(c);
		}
	}

	@Override
	public void popBgColor() {
		if (pushedBg != null)
			super.setBackground(pushedBg);
		pushedBg = null;
	}
}
