// Stand-in for the Windows-only Outlook drag-and-drop library (de.wim.outldd), which cannot be had here.
// There is no Outlook on this machine, so the stand-in never holds Outlook data.
package de.wim.outldd;

import java.io.File;
import java.io.IOException;

public abstract class OutlookItem {
    public abstract String getFileName();
    public abstract void saveContent(File file) throws IOException;
}
