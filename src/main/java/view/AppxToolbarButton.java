package view;

import doc.Globals;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

/**
 * An extension of JButton for toolbars.
 * 
 * <br>
 * <br>
 * This extension differs from JButton in that its preferred, minimum and
 * maximum size use the toolbar content height as given by
 * Globals.getToolbarContentHeight() plus 4.
 * 
 */
public class AppxToolbarButton extends JButton implements AppxAntiAliasControl {
    private static final long serialVersionUID = 8015631939198771865L;
    private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();

    @Override
    public boolean isAntiAlias() {
        return antiAlias.isAntiAlias();
    }

    @Override
    public void setAntiAlias(boolean b) {
        antiAlias.setAntiAlias(b);
    }
    
    public void setActionCommand2(String s) {
        
    }

    public void paintComponent(Graphics g) {
        // The anti-alias settings are restored at the end so they do not carry over to later
        // painting with the same Graphics.
        antiAlias.adjustGraphics((Graphics2D) g);
        AppxControlUtils.paintUiComponent(this, g, isContentAreaFilled());
        super.paintComponent(g);
        antiAlias.restoreGraphics((Graphics2D) g);
    }

    public boolean isFocusable() {
        // Clicking a toolbar button never takes focus away from the screen.
        return false;
    }

    @Override
    public Dimension size() {
        // Uses super.getPreferredSize because getPreferredSize calls size(). Calling it here would
        // recurse.
        return new Dimension(super.getPreferredSize().width, Globals.getToolbarContentHeight() + 4);
    }

    @Override
    public Dimension getPreferredSize() {
        return size();
    }

    @Override
    public Dimension getSize() {
        return size();
    }

    @Override
    public Dimension getMinimumSize() {
        return size();
    }

    @Override
    public Dimension getMaximumSize() {
        return size();
    }
}
