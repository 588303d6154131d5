// Stand-in for the Windows look and feel, which only Windows JDKs ship.
// It draws with the JDK's cross-platform Metal look, so that view.AppxLookAndFeel runs here.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
    private static final long serialVersionUID = 1L;
}
