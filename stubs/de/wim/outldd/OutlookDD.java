// Stand-in for the Windows-only Outlook drag-and-drop library (de.wim.outldd), which cannot be had here.
// There is no Outlook on this machine, so the stand-in never holds Outlook data.
package de.wim.outldd;

import java.io.File;

public class OutlookDD {
    public static final int MODE_MEMORY_STREAMS = 1;

    public static void setTempDir(File dir) { }
    public static void init(int mode) { }
    /** No Outlook here: a drop never carries Outlook data. */
    public static boolean isDataAvail() { return false; }
    public static OutlookData getData() { return new OutlookData(); }
    public static void release() { }
    public static void done() { }
}
