/*
 * Presents a floating frame with a tree of data objects that is filled on demand from the
 * CharView, and lets the user drag an entry onto that view. The constructor builds the tree and
 * asks the view for applications, which arrive through loadAppList. The first expansion of an
 * application, file or work-field node asks the view for its files or fields, which arrive through
 * loadFileList or loadFieldList. Those callbacks add children under the shared lastNode, so an
 * answer that comes after a later expansion lands under the later node. On mouse release after an
 * accepted drag, the selected node is encoded as a tagged name string and passed to
 * view.stringDrop at the pointer's screen position.
 */
package view;

import comm.msg.MApp;
import comm.msg.MField;
import comm.msg.MFile;

import doc.Globals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class DataPalette extends JFrame implements TreeExpansionListener,
                                                   TreeSelectionListener {
	private static final long serialVersionUID = 1775706872902320360L;
	/**
	 * The frame itself, which the inner listeners pass to the view as the receiver of its list
	 * callbacks.
	 */
	protected DataPalette dp;
    protected JTree jt;
    protected CharView view;
    private DefaultMutableTreeNode rootNode;
    /**
     * Set on every expansion; the load callbacks insert their children under it.
     */
    protected DefaultMutableTreeNode lastNode;
    private JToggleButton[] tools;
    /**
     * Reflects only the latest drag motion event; a release drops only when that event was over an
     * accepted spot.
     */
    protected boolean dragInProgress = false;
    
    /**
     * Tree payload holding the display text, an optional description, a NODE_ constant as its
     * kind, and a data type that selects its icon.
     */
    private class AppxNode {
    	private String text;
    	private String desc;
    	private int type;
    	private int dataType;
    	
    	// Controls whether we have to call APPX to get more info
    	// or not
    	private boolean alreadyFilled = false;
    	
    	public AppxNode(String txt, String dsc, int nodeType, int dType) {
    		super();
    		text = txt;
    		desc = dsc;
    		type = nodeType;
    		dataType = dType;
    	}
    	
       	public AppxNode(String txt, int nodeType, int dType) {
    		this(txt, null, nodeType, dType);
    	}
       	
       	/**
       	 * Used for kinds that carry no data type, which defaults to 0.
       	 */
       	public AppxNode(String txt, int nodeType) {
    		this(txt, null, nodeType, 0);
    	}

		/**
		 * The text is both what the tree shows and the name used in requests and drop strings.
		 */
		public String toString() {
    		return text;
    	}
		
		public int getDataType () {
			return dataType;
		}
		
		public int getType() {
			return type;
		}
		
		public String getDesc() {
			return desc;
		}

		public boolean isAlreadyFilled() {
			return alreadyFilled;
		}

		public void setAlreadyFilled(boolean state) {
			this.alreadyFilled = state;
		}
    }
    
    private class ExpansionListener implements TreeExpansionListener {
    	public void treeExpanded(TreeExpansionEvent evt) {
    		// lastNode is updated even for nodes already filled, because the load callbacks rely
    		// on it.
    		lastNode = (DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
    		AppxNode node = (AppxNode) lastNode.getUserObject();

    		// The flag is set before the request, so expanding again while waiting does not ask a
    		// second time.
    		if (!node.isAlreadyFilled()) {
    			node.setAlreadyFilled(true);
    			switch (node.getType()) {
    			case NODE_APPLICATION:
    				// An application asks for its files by name, and a file asks for its fields by
    				// application and file name.
    				view.getFileList(dp, node.toString()); break;
    			case NODE_FILE: {
					AppxNode parent = (AppxNode)((DefaultMutableTreeNode)lastNode.getParent()).getUserObject();
    				view.getFieldList(dp, parent.toString(), node.toString()); break; }
       			case NODE_WORK: {
    				AppxNode parent = (AppxNode)((DefaultMutableTreeNode)lastNode.getParent()).getUserObject();
    				// Work fields are requested with an eight-space file name under the parent
    				// application.
    				view.getFieldList(dp, parent.toString(), "        "); break; }
    			}
    		}

    	}
    	
    	public void treeCollapsed(TreeExpansionEvent evt) {
    		
    	}
    }
    
    public static final int NODE_ROOT = 0,
							NODE_APPLICATION = 1,
							NODE_FILE = 2,
							NODE_WORK = 3,
							NODE_FIELD = 4,
							NODE_VERSION = 5;
    
    public void loadAppList(Vector<MApp> appList) {
    	Iterator<MApp> iter = appList.iterator();
    	
    	while (iter.hasNext()) {
    		MApp app = iter.next();
            // Each application gets a Work Fields child that holds a "loading..." placeholder, so
            // both show an expand handle before any data is loaded.
            DefaultMutableTreeNode tn = new DefaultMutableTreeNode(new AppxNode(app.getAp(), NODE_APPLICATION));
            DefaultMutableTreeNode tnw = new DefaultMutableTreeNode(new AppxNode("Work Fields", NODE_WORK));
            tnw.add(new DefaultMutableTreeNode(new AppxNode("loading...", NODE_FILE)));
            tn.add(tnw);
            rootNode.add(tn);    		
    	}
    	// Expands the root row so the applications are visible at once.
    	jt.expandRow(0);
    }
    
    public void loadFieldList(Vector<MField> fieldList) {
    	DefaultTreeModel model = (DefaultTreeModel)jt.getModel();
    	// We know the fields always appear, we just don't know how many.
    	int[] list = new int[fieldList.size()];

    	// Delete the "loading..." node.
    	lastNode.remove(0);
    	
    	// Assumes the placeholder is child 0. Fields are then appended in order, and
    	// reload(lastNode) redraws the subtree, which has had a child removed as well as added.
    	for (int i=0; i<fieldList.size(); i++) {
    		list[i] = i;
    		MField field = fieldList.elementAt(i);
    		
    		// Manufacture a new node with loaded data.
            DefaultMutableTreeNode tn = new DefaultMutableTreeNode(new AppxNode(field.getFieldname(), field.getDesc(), NODE_FIELD, field.getType()));
            lastNode.insert(tn, lastNode.getChildCount());
    	}
		model.reload(lastNode);
    }
    
    public void loadFileList(Vector<MFile> fileList) {
    	DefaultTreeModel model = (DefaultTreeModel)jt.getModel();
    	// We know the files always appear, we just don't know how many.
    	int[] list = new int[fileList.size()];
    	
    	for (int i=0; i<fileList.size(); i++) {
    		// Offsets by one because Work Fields stays at index 0. For example, two files report
    		// indices {1,2}.
    		list[i] = i+1;
    		MFile file = fileList.elementAt(i);
    		// Manufacture a new node with loaded data.
            DefaultMutableTreeNode tn = new DefaultMutableTreeNode(new AppxNode(file.getFilename(), NODE_FILE, file.getType()));
            // Each file gets its own placeholder so it can be expanded to load fields.
            tn.add(new DefaultMutableTreeNode(new AppxNode("loading...", NODE_FILE)));
            lastNode.insert(tn, lastNode.getChildCount());
    	}
		model.nodesWereInserted(lastNode, list);
    }
    
    public DataPalette(CharView v, String title) {
    	// Builds the frame on the configured graphics device.
    	super(title, Globals.getGraphicsConfiguration());
        JPanel cp;

        dp = this;
        view = v;
    	cp = (JPanel)getContentPane();
        cp.setLayout(new BorderLayout());
 
        // Root node
        rootNode = new DefaultMutableTreeNode(new AppxNode("APPX Data Objects", NODE_ROOT));
        JScrollPane js = new JScrollPane();
        // Make a tree list with the root node.
        jt = new JTree(rootNode);
        jt.addTreeExpansionListener(new ExpansionListener());

        // Intercept the renderer so we can change the icons.
        final TreeCellRenderer oldRenderer = jt.getCellRenderer();
        TreeCellRenderer r = new TreeCellRenderer() {

			@Override
			public Component getTreeCellRendererComponent(JTree tree,
                    Object value,boolean selected, boolean expanded,
                    boolean leaf, int row, boolean hasFocus) {            
                Component c = oldRenderer.getTreeCellRendererComponent(tree, 
                value, selected,expanded, leaf, row, hasFocus);
                           
                if (c instanceof JLabel) {
                    JLabel l = (JLabel) c;
                    Object o = ((DefaultMutableTreeNode)value).getUserObject();
                    
                    if (o instanceof AppxNode) {
                        AppxNode an = (AppxNode)o;
                        // Only file and field nodes reach the data-type switch below, since file
                        // nodes continue past the first switch; other kinds are returned
                        // unchanged.
                        switch (an.getType()) {
                        case NODE_FILE:
                            // Data types 0, 1 and 2 choose a file icon when it is loaded; a null
                            // icon leaves the default. Placeholders have data type 0, so they get
                            // the first of these.
                            switch (an.getDataType()) {
                            case 0:
                                if (dp.view.fileNoneIcon != null)
                                    l.setIcon(dp.view.fileNoneIcon);
                                break;
                            case 1:
                                if (dp.view.fileDiskIcon != null)
                                    l.setIcon(dp.view.fileDiskIcon);
                                break;
                            case 2:
                                if (dp.view.fileMemIcon != null)
                                    l.setIcon(dp.view.fileMemIcon);
                                break;
                            }
                        case NODE_FIELD:
                            break;
                        default:
                        	return c;                        	
                        }
                        // Data types 9, 10 and 11 choose their icons; any other value keeps the
                        // icon chosen so far.
                        switch (an.getDataType()) {
                        case 9:
                            if (dp.view.alphaIcon != null)
                                l.setIcon(dp.view.alphaIcon);
                            break;
                        case 10:
                            if (dp.view.numericIcon != null)
                                l.setIcon(dp.view.numericIcon);
                            break;
                        case 11:
                            if (dp.view.dateIcon != null)
                                l.setIcon(dp.view.dateIcon);
                            break;
                        }
                    }
                }
                return c;
            }
       }; 
       jt.setCellRenderer(r);

        // Track drags to show whether the view accepts a drop at the pointer
       MouseMotionListener mml = new MouseMotionAdapter() {
    	   public void mouseDragged(MouseEvent e) {
    		   // Event coordinates are relative to the tree, so the tree's screen origin is added.
    		   // For example, a tree at (1670,30) with an event at (40,100) checks (1710,130).
    		   Point p = jt.getLocationOnScreen();
       		
	        	if (view.dropOk(p.x + e.getX(), p.y + e.getY())) {
	        		dragInProgress = true;
	        		jt.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	        	} else {
	        		jt.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	        		dragInProgress = false;
	        	}
    	   }
       };
       
               // Listen for double clicks to reset global cursor
        MouseListener ml = new MouseAdapter() {
        	public void mouseClicked(MouseEvent e) {
                // A double click also resets the tree cursor.
                if (e.getClickCount() == 2) {
                    jt.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               }
            }

        	public void mouseReleased(MouseEvent e) {
        		Point p = jt.getLocationOnScreen();
        		String s = null, desc = null;
        		
       			// The cursor is reset on every release, whether or not anything is dropped.
       			jt.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        		
        		if (dragInProgress) {
        			// The node comes from the tree selection, not from the pointer position.
        			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)jt.getSelectionPath().getLastPathComponent();
        			AppxNode node = (AppxNode)treeNode.getUserObject();

        			// Cleared first, so the next drag has to be accepted again.
        			dragInProgress = false;
        			switch (node.getType()) {
        			case NODE_APPLICATION:
        				// The tag is chosen by kind. For example, field NAME in file CUST of
        				// application AB gives "#4ABCUSTNAME".
        				s = new String("#2" + node.toString());
        				break;
        			case NODE_FILE: {
        				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)treeNode.getParent();
        				AppxNode parent = (AppxNode)parentNode.getUserObject();
        				s = new String("#3" + parent.toString() + node.toString());
        				break; }
           			case NODE_FIELD: {
           				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)treeNode.getParent();
           				DefaultMutableTreeNode grandParentNode = (DefaultMutableTreeNode)parentNode.getParent();
           				AppxNode parent = (AppxNode)parentNode.getUserObject();
           				AppxNode grandParent = (AppxNode)grandParentNode.getUserObject();

           				// For work fields, eight spaces take the file name's place, the same name
           				// used when their fields were requested.
           				if (parent.getType() == NODE_WORK) {
           					s = new String("#4" + grandParent.toString() + "        " + node.toString());
           				} else {
           					s = new String("#4" + grandParent.toString() + parent.toString() + node.toString());
           				}
           				break; }
        			}
       				
        			// Root and Work Fields nodes leave s null, so nothing is dropped.
        			if (s != null) {
        				if (((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) && desc != null) {
                            view.pasteString(p.x + e.getX(), p.y + e.getY(), desc, true);
        				}
                        view.stringDrop(p.x + e.getX(), p.y + e.getY(), s);
                   }
        		} 
        	}
        } ;   

        jt.addMouseListener(ml);
        jt.addMouseMotionListener(mml);
        js.getViewport().add(jt);
        cp.add(js, BorderLayout.CENTER);
        
        Dimension screenSize = Globals.getGraphicsConfiguration().getBounds().getSize();
        
        pack();
        // Docks the frame at the right screen edge, 250 wide and 90% high; this replaces the
        // packed size. For example, a 1920x1080 screen gives x=1670 and height 972.
        setBounds(screenSize.width - 250, 0, 250, (int)(screenSize.height * .90));

        // Make the application and file lists.
        view.getAppList(this);
    }
    
    public DataPalette(CharView v) {
    	this(v, "APPX Data Palette");
    }

    public void setTool(int tool) {
    	 tools[tool].setSelected(true);       	     	
    }
    
	/**
	 * Tree expansion is handled by the ExpansionListener registered in the constructor; the frame
	 * itself is not added as a tree listener, so these stay empty.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		
	}

	public void treeCollapsed(TreeExpansionEvent event) {
		
	}

	public void treeExpanded(TreeExpansionEvent event) {
		
	}
}
