package view;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the cells of the AppxScroller table: a cell holding a component (an
 * AppxScrollerPanel with the widgets of one row) is painted as that component,
 * with the table's selection colours; any other value uses the default renderer.
 */
public class AppxScrollerEditor implements TableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (!(value instanceof Component)) {
			return table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}
		Component c = (Component) value;
		c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		c.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return c;
	}
}
