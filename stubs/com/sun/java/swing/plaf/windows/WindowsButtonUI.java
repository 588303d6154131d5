// Stand-in for the Windows button UI, which only Windows JDKs ship; no button here ever has it.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicButtonUI;

public class WindowsButtonUI extends BasicButtonUI {
}
