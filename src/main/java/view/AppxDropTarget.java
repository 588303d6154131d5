package view;

import comm.msg.MDragAndDrop;

import de.wim.outldd.OutlookContactItem;
import de.wim.outldd.OutlookDD;
import de.wim.outldd.OutlookData;
import de.wim.outldd.OutlookItem;
import de.wim.outldd.OutlookMsgItem;
import de.wim.outldd.OutlookMsgProperties;
import de.wim.outldd.OutlookNoteItem;

import doc.AppxToolkit;
import doc.Document;
import doc.Globals;
import doc.NativeWindows;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class AppxDropTarget extends DropTargetAdapter {

	/**
	 * Fixed when the class loads, so later changes to the dropCachePath option are not seen.
	 */
	public static final String dirDrop = Globals.getOptionValueString("dropCachePath")+File.separator; // cache directory for dropped items
	public static final String dirTemp = System.getProperty("java.io.tmpdir") + File.separator; 

	private static boolean bFirstCall=true;
	
	public DropTarget dropTarget = new DropTarget(); 
	
	private Border borderBeforeDnD = null;
	
	private int col = 0; 
	private JComponent component = null;
	private String wDragAndDrop = null;
	private Display parent = null;
	private int prntType = 0;
	private int row = 0;
	private String command = null;

	public AppxDropTarget(Display disp,
			int col, 
			int row,
			int prntType,
			JComponent comp, 
			String wDragAndDrop, String command) {
		
		if (null==command || command.length()==0) {
			command = Integer.toString(Document.OPT_DROP);
		}
		// Static flag: OutlookDD is set up once per JVM by the first instance created, even if
		// that instance returns early below.
		if (bFirstCall){
			bFirstCall = false;
			if (Globals.isWindowsOS()) {
				// cache dropped Outlook data in the drop directory
				OutlookDD.setTempDir(new File(dirDrop));
				// cache data streams in memory
				OutlookDD.init(OutlookDD.MODE_MEMORY_STREAMS);
			}
		}
			
		// On an early return, no listener is registered and the fields stay null, so this target
		// never handles drops.
		if (disp == null || comp == null || wDragAndDrop == null)
			return;
		
		this.parent = disp;
		this.col = col;
		this.row = row;
		this.prntType = prntType;
		this.component = comp;
		this.command = command;
		this.wDragAndDrop = wDragAndDrop == null ? "" : wDragAndDrop.toLowerCase();  
		// for multiline edit set up underlying textwiget as DT component
		if ( ( comp instanceof AppxTextArea ) ) {
			// For a text area, the drop target is attached to the inner text widget, not to the
			// wrapper component.
			dropTarget.setComponent( ((AppxTextArea)comp).getTextWidget() );
		} else {
			dropTarget.setComponent(comp);
		}
		try {
			dropTarget.addDropTargetListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Callback when user drops items (MS Windows: list of files/directories)
	 * */

	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			ArrayList<MDragAndDrop> dndData = new ArrayList<MDragAndDrop>();
			 		
			Transferable transferable = dtde.getTransferable();
			int action = isDnDOk(transferable);
			
			// Returns before acceptDrop, but the finally block still calls dropComplete(true).
			if( parent.isScreenLocked() || action == 0 )
				return;
			dtde.acceptDrop( action );

			/*
			 * Dropped data is taken from Outlook if available (Windows only),
			 * otherwise from the Java file list flavor.
			 * */

			if( Globals.isWindowsOS() && OutlookDD.isDataAvail() ) { 
				try {
					OutlookData outlData = OutlookDD.getData();
					List<? extends OutlookItem> items = outlData.getItems();

					if( items.size() != 0 ) {
						int	i = 0;
						for( OutlookItem item : items ) {
							i ++;
							showProgress( i, items.size() );
							
							// Each item is saved to a new cache file that keeps its extension. If
							// that file cannot be created, the item is skipped.
							File tmp = getDropTempFile( item.getFileName() );
							if( tmp != null ) {
								item.saveContent( tmp );
								dndData.add( parseDropFile(tmp, item.getFileName(), item) );
							}
						}
					}
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
				finally {
					// Always release items
					OutlookDD.release();
				}
			}
			else
			if( transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ) {
				List<?> items = (List<?>) transferable.getTransferData(DataFlavor.javaFileListFlavor);

				int	i = 0;
				for( Object o : items ) {
					System.out.println("file="+o);
					if( ! (o instanceof File) )
						continue;
					i++;
					showProgress( i, items.size() );
					
					File item = (File) o;
					/*
					 * [wdnd= "file"]: directories are ignored
					 * [wdnd= "dir"] or [wdnd= "both"]: a directory is returned as a single item
					 * any other value: all files of a directory are returned, recursing into subdirectories
					 * */
					if( item.isDirectory() &&
					    ! wDragAndDrop.equals("file") ) {	// directory and wd not: "file only"
						if( wDragAndDrop.equals("dir") ||	// and wd wanted: "dir only" and "dir + single files"
							wDragAndDrop.equals("both") ) {

							dndData.add(parseDropFile(item, item.getName(), null));	// return top only
						}else{			 // no: return single files
							for( File f: listEntries(item, true) ) // with true return processes all subdirs as well!
								dndData.add(parseDropFile(f, f.getName(), null));
						}
					}else
					// Is it a file and wd not "dir only"? Then add
					if( item.isFile() &&
					    ! wDragAndDrop.equals("dir") ) {
						/* File lies in the temp directory: copy it to a drop cache file (keeps orig extension)
						 * and delete the orig file if successfully copied.
						 * */
						if (item.getCanonicalPath().toLowerCase().contains(new File(dirTemp).getCanonicalPath().toLowerCase())) {
							File ftmp = getDropTempFile(item.getName());
							if (ftmp != null) {
								AppxToolkit.copyURL(item.toURI().toURL(), ftmp); // copy file (from the dir "URL" it points to) 
								if (ftmp.canRead()) { // if successful use the copy for all processing
									item.delete(); // delete source file as it resides in a tmp dir and is not needed any more
									item = ftmp; // use the drop cache file
								}
							}
						}
						
						dndData.add( parseDropFile(item, item.getName(), null) );
					}	
				}
			}

			if(dndData.size() > 0) { // if at least one row for transfer has been found
				// The data is stored before the event is posted, because the event handler reads
				// it from the IO handler.
				CharView.document.getIOHandler().dndData = dndData;
				CharView.view.setStatusText("");
				dragExit(null); // AWT sends no dragExit after a drop: the border of dragEnter goes here
				CharView.view.toFront(); // get AC to front
				System.err.println("AppxDragAndDrop() drop() command=["+command+"]");
				// Deferred so the queued action runs after drop() and dropComplete have returned.
				// The event source is the class of this anonymous Runnable.
				EventQueue.invokeLater( new Runnable() {@Override public void run() {
					// main trigger PL item - called from CharView EventLoop
					ActionEvent e = new ActionEvent(getClass(), ActionEvent.ACTION_PERFORMED, command, 0);
					// dndData set above
	                parent.getView().bufferAppxEvent(e);
				}});
			}else{
				CharView.view.setStatusText( "No valid items dropped" );
				dragExit(null);
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		finally {
			dtde.dropComplete(true);
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		Color clr = Color.RED;

		// Red border for rejected data, green for accepted. The previous border is kept so
		// dragExit can restore it.
		int action = isDnDOk(dtde.getTransferable()); 

		if( action != 0 ) {
			clr = Color.GREEN;
			dtde.acceptDrag( action );
		}
		else
			dtde.rejectDrag();
		
		// Change component border
		borderBeforeDnD = component.getBorder();
		component.setBorder(  BorderFactory.createLineBorder( clr ) );
		component.repaint();
	}

	@Override
	public void dragExit(DropTargetEvent dtde) {
		component.setBorder( borderBeforeDnD );
		component.repaint();
		borderBeforeDnD = null;
	}
	
	// Again, accept/reject dragged data for every component it enters
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		dtde.acceptDrag(isDnDOk(dtde.getTransferable()));
	}


	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		finally {
			dropTarget.removeDropTargetListener(this);	
		}
	}
	
	private static File getDropTempFile(String fileName){
		File		tmp = null;
		try {
            // The suffix is "." plus the lower-case extension. For example, "Report.PDF" gives
            // "dnd<number>.pdf", and a name without an extension gets the suffix ".". Returns null
            // if creation fails.
            tmp = File.createTempFile("dnd", "."+getExtension(fileName) , new File(dirDrop) );
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmp;
	}
	/**
	 * Lower-case text after the last dot of the file name. "a.tar.GZ" gives "gz"; null, "name" and
	 * "name." give "".
	 */
	private static String getExtension(String fileName) {
		if (fileName != null) {
			fileName = new File(fileName).getName();
			if (fileName.contains(".") && !fileName.endsWith("."))
				return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		}
		return "";
	}

	/**
	 * Accept if at least one data flavor is supported
	 * @param transferable the dragged data
	 * @return the accepted drop action, or 0 if the data is not accepted
	 */
	private int isDnDOk(Transferable transferable) { 
		// Copy is the only action ever offered; 0 means the data is rejected.
		final int action = DnDConstants.ACTION_COPY;
		if( transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor) )
			return action;
		else
		if( Globals.isWindowsOS() && OutlookDD.isDataAvail()  )
			return action;
		else
			return 0;
	}

	/*
	 * listEntries: files of a directory, optionally including those of its subdirectories
	 */
	private List<File> listEntries( File topEntry, boolean recursive ){
		// A non-directory yields a one-element list. Subdirectories themselves are never listed,
		// only their files.
		List<File> files = new ArrayList();

		if( topEntry.isDirectory() ) {
			for( File entry: topEntry.listFiles() ) {
			  if( entry.isDirectory() ) {
			    if( recursive )
		    		files.addAll( listEntries( entry, recursive ) );
			  }else
			    files.add( entry );
			}
			return files;
		}else{
			files.add( topEntry );
			return files;
		}
	}
	
	/**
	 * On any exception the fields set so far are kept, so a partial record with empty strings and
	 * size 0 is still returned. Type is "folder", "file" or the Outlook class name, and an unknown
	 * Outlook item type leaves it "".
	 */
	private MDragAndDrop parseDropFile( File file, String name, OutlookItem item ){

		String path="", ext="", type="";
		int size = 0;
		HashMap<String, String> propsmap = new HashMap<String, String>();

		try {
			path = file.getCanonicalPath();
			ext = getExtension(name);
			// Windows console commands
			if (ext != "" && Globals.isWindowsOS()) {
				String wcmd = NativeWindows.getWindowsCommandForExtension(ext, "open");
				if (wcmd != null) {
					propsmap.put("command", wcmd);
				}
			}
			
			size = (int) file.length();

			if( item == null ) {
				if( file.isDirectory() )
					type = "folder";
				else
					type = "file";
			}
			else {
				if( item instanceof OutlookContactItem ) {
					OutlookContactItem	cont = (OutlookContactItem) item;
					for( String prop : cont.getProperties() ) {
						// contact properties are only logged
						System.out.println("OutlookContactItem prop: " +prop);
					}
					type = "OutlookContactItem";
				}else
				if( item instanceof OutlookMsgItem ) {
					OutlookMsgProperties	props = ( (OutlookMsgItem) item ).getProperties();

					// Add properties to map
					for( Enumeration<Object> keys = props.keys(); keys.hasMoreElements(); ) {
						Object key = keys.nextElement();
						// Keys and values are stored as their toString forms.
						propsmap.put( key.toString(), props.get(key).toString() );
					}
					type = "OutlookMsgItem";
				}else
				if( item instanceof OutlookNoteItem ) {
					propsmap.put( "name", (((OutlookNoteItem)item)).getName() );
					type = "OutlookNoteItem";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return new MDragAndDrop( row, col, prntType, path, name, ext, type, size, propsmap);
	}
  
	private void showProgress( int item, int items ) {
		
		// Integer percentage: item 1 of 3 gives 33 and item 3 of 3 gives 100. The callers only
		// call this inside non-empty loops, so items is never 0.
		this.parent.getView().setStatusText("Saving dropped item " + item + " of " + items, item * 100 / items );
	}
}
