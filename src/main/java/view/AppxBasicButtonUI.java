/*
 * Shares one button UI delegate across callers instead of creating one per button.
 */
package view;

import javax.swing.plaf.basic.BasicButtonUI;

public class AppxBasicButtonUI extends BasicButtonUI 
{
    private static AppxBasicButtonUI instance;

    /**
     * Obtain a instance of this control.
     */
    public static AppxBasicButtonUI getInstance()
    {
        // Created on the first request and reused on every later call.
        if ( instance == null )
        {
            instance = new AppxBasicButtonUI();
        }
        return instance;
    }
}
