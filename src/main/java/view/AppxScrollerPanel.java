/*
 * An empty JPanel subclass that adds no members of its own.
 */
package view;

import javax.swing.JPanel;

public class AppxScrollerPanel extends JPanel {
}
