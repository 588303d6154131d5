// Stand-in for the Windows-only Outlook drag-and-drop library (de.wim.outldd), which cannot be had here.
// There is no Outlook on this machine, so the stand-in never holds Outlook data.
package de.wim.outldd;

public abstract class OutlookMsgItem extends OutlookItem {
    public abstract OutlookMsgProperties getProperties();
}
