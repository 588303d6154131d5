/*
 * Routes plain-text clipboard reads and writes for the application through one shared handler. The
 * handler checks whether a security manager grants clipboard access. After a denial it uses a
 * private Clipboard kept per AppContext, so text copied and pasted inside that context still
 * round-trips. The static setClipboardContents and getClipboardContents pass data through the
 * tmpData field, create the shared handler on first use, and wrap the work in Document calls.
 * Writes run on the event dispatch thread while the caller waits.
 */
package doc;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.SwingUtilities;

import sun.awt.AppContext;

import view.CharView;

public class ClipboardHandler {

    /**
     * Clipboard owner that ignores the loss of ownership.
     */
    static class ClipboardObserver implements ClipboardOwner {
        @Override
        public void lostOwnership(Clipboard clip, Transferable clipData) {
            // Do nothing
            }
        }

    /**
     * One owner is passed with every write, so losing ownership to another program triggers no
     * action here.
     */
    private static ClipboardOwner defaultClipboardOwner = new ClipboardObserver();
    /**
     * A fresh Object used only as the lookup key, so it cannot collide with other AppContext
     * entries.
     */
    private static Object SandboxClipboardKey = new Object();
    /**
     * Starts true and turns false for good on the first SecurityException, so later calls skip the
     * permission check and go straight to the sandbox clipboard.
     */
    private boolean canAccessSystemClipboard = true;
    /**
     * Shared by both static entry points and created on first use by getCurrentClipboardHandler.
     */
    static ClipboardHandler currentHandler;

    public ClipboardHandler() {
        canAccessSystemClipboard();
        }

    /**
     * Returns true when no security manager is installed, or when the accessClipboard permission
     * check passes.
     */
    private boolean canAccessSystemClipboard() {
        if( canAccessSystemClipboard ) {
            SecurityManager sm = System.getSecurityManager();
            if (sm != null) {
                try {
                    sm.checkPermission(new java.awt.AWTPermission("accessClipboard"));
                    return true;
                } catch( SecurityException se ) {
                    canAccessSystemClipboard = false;
                    return false;
                    }
                }
            return true;
            }
        return false;
        }

    private Clipboard getClipboard() {
        if( canAccessSystemClipboard() ) {
            return getToolkit().getSystemClipboard();
            }
        else {
            // The sandbox clipboard is created on first need and stored in the AppContext, so
            // later calls in that context reuse it and pasted text matches what was copied.
            Clipboard clipboard =
                (Clipboard) AppContext.getAppContext().get(SandboxClipboardKey);

            if (clipboard == null) {
                clipboard = new Clipboard("Sandboxed Text Component Clipboard");
                AppContext.getAppContext().put(SandboxClipboardKey, clipboard);
                }
            return clipboard;
            }
        }

    /**
     * Retrieves the text data from the clipboard.
     *
     * @return the clipboard text, or null if none is available
     */
    private String getContents() {
        Clipboard clipboard;
        String dstData = null;

        if ((clipboard = getClipboard()) != null) {
            try {
                Transferable content = clipboard.getContents(this);
                if (content != null) {
                    // If the contents offer no string flavor, getTransferData throws, the empty
                    // catch swallows it, and null is returned.
                    dstData = (String)content.getTransferData(DataFlavor.stringFlavor);
                }
            } catch (Exception e) {
                }
            }
        if(dstData == null){
            return null;
        }
        return dstData;
        }

    /**
     * Obtains a toolkit.
     */
    private Toolkit getToolkit() {
        // The toolkit comes from CharView.view_2, so that component must exist before the system
        // clipboard is reached.
        return CharView.view_2.getToolkit();
        }

    /**
     * @param srcData the data to be copied to the clipboard
     */
    void setContents(String srcData) {
        Clipboard clipboard;

        // A null string is ignored, and the clipboard keeps its previous contents.
        if(srcData == null){
            return;
        }
        if ((clipboard = getClipboard()) != null) {
            StringSelection contents = new StringSelection(srcData);
            clipboard.setContents(contents, defaultClipboardOwner);
            }
        }

    public static ClipboardHandler getCurrentClipboardHandler() {
        if(currentHandler == null){
            currentHandler = new ClipboardHandler();
            }
        return(currentHandler);
        }

    static String tmpData;
    /**
     * The text reaches the Runnable only through the static tmpData field.
     * Document.setLocked(false) runs only when the newTypeaheadCode option is off. Exceptions from
     * invokeAndWait, including an interrupted wait, are silently dropped.
     */
    public static final void setClipboardContents( String data ) {
        tmpData = data;
        if( !Globals.getOptionValueBoolean("newTypeaheadCode") )
            Document.setLocked( false );
        try {
            Runnable write = new Runnable() {
                @Override
                public void run() {
                    // Reads tmpData when the Runnable runs, not when it is built.
                    final String d = tmpData;
                    ClipboardHandler.getCurrentClipboardHandler();
                    currentHandler.setContents(d);
                    }
                };
            // written before the server's next command runs (a read of the clipboard must see it)
            if( SwingUtilities.isEventDispatchThread() )
                write.run();
            else
                SwingUtilities.invokeAndWait( write );
            }
        catch( Exception e ) {
            }
        }

    /**
     * Reads on the calling thread without moving to the event dispatch thread, and leaves the
     * result in tmpData too. Document.setProcessingClipboard is set true before the read and false
     * after it.
     */
    public static final String getClipboardContents() {
        Document.setProcessingClipboard( true );
        getCurrentClipboardHandler();
        tmpData = currentHandler.getContents();
        Document.setProcessingClipboard( false );
        return( tmpData );
        }

    }
