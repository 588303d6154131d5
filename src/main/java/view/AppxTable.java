package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import comm.msg.MSlctkeysData;
import comm.msg.MWidget;

/**
 * The table widget (widget type 90): rows of a file shown in a scrollable table.
 * The user selects rows and sorts by clicking a column heading; the keys of the
 * selected rows go back to the server with every answer (getSelectedKeys()).
 * The table persists across screens (CharView.widgetPersist), so selection and
 * sort order survive a redisplay with the same rows.
 *
 * The content comes in the widget's extra data (setExtraData): lines separated
 * by newlines (or \u00b6), cells separated by tabs. The first line holds the
 * column headings; every other line is a row whose first cell is the record key,
 * as a hex string, followed by the cells shown. The key column is not shown.
 */
public class AppxTable extends JScrollPane implements AppxControl {
	private static final long serialVersionUID = 1L;

	Rectangle bounds;
	Display parent;
	private boolean touched = false;
	private boolean movable = false;
	private Rectangle offset = new Rectangle(0, 0, 0, 0);
	private JTable table;
	private DefaultTableModel model;
	private TableRowSorter<DefaultTableModel> sorter;
	private Vector<String> keys = new Vector<String>();	// record key of each model row
	private boolean loading = false;
	private int pcbId = 0;
	private int hashSig = 0;
	private String frameImageKey = null;
	private String actionCommand = null;

	/** Sorts numbers by value and everything else as case-insensitive text */
	private static final Comparator<Object> cellOrder = new Comparator<Object>() {
		public int compare(Object a, Object b) {
			String s1 = a == null ? "" : a.toString().trim(), s2 = b == null ? "" : b.toString().trim();
			Double d1 = toNumber(s1), d2 = toNumber(s2);
			if (d1 != null && d2 != null) return Double.compare(d1, d2);
			if (d1 != null || d2 != null) return d1 != null ? -1 : 1;
			return s1.compareToIgnoreCase(s2);
		}

		private Double toNumber(String s) {
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				return null;
			}
		}
	};

	/**
	 * @param disp the parent Display
	 * @param x column of the table in char cells
	 * @param y line of the table in char cells
	 * @param width width in char cells
	 * @param height height in char cells
	 */
	public AppxTable(Display disp, int x, int y, int width, int height) {
		parent = disp;
		setCellBounds(x, y, width, height);

		model = new DefaultTableModel() {
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row, int column) { return false; }
		};
		table = new JTable(model) {
			private static final long serialVersionUID = 1L;

			public String getToolTipText(MouseEvent e) {
				int row = rowAtPoint(e.getPoint()), col = columnAtPoint(e.getPoint());
				if (row < 0 || col < 0) return null;
				Object v = getModel().getValueAt(convertRowIndexToModel(row), convertColumnIndexToModel(col));
				return v == null || v.toString().trim().length() == 0 ? null : v.toString();
			}
		};
		sorter = new TableRowSorter<DefaultTableModel>(model);
		table.setRowSorter(sorter);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setFillsViewportHeight(true);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!loading && !e.getValueIsAdjusting()) setTouched(true);
			}
		});
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && actionCommand != null && table.rowAtPoint(e.getPoint()) >= 0 && table.isEnabled())
					parent.getView().bufferAppxEvent(new ActionEvent(AppxTable.this, ActionEvent.ACTION_PERFORMED, actionCommand));
			}
		});
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER && !evt.isControlDown()) {
					parent.getView().bufferAppxEvent(evt);
					evt.consume();
				}
			}

			public void keyTyped(KeyEvent evt) {
				AppxControlUtils.keyTyped(evt, parent);
			}
		});
		table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				AppxControlUtils.focusGained(parent);
			}
		});
		setViewportView(table);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				CharView.view_2.mousePressed(e);
			}
		});
		addMouseMotionListener(CharView.view_2);
	}

	/** Default content of a table the server sends no data for (e.g. in the image editor) */
	public static String getTestData() {
		return "Key\tColumn 1\tColumn 2\tColumn 3\n"
			+ "01\tRow 1\tA\t1\n"
			+ "02\tRow 2\tB\t2\n"
			+ "03\tRow 3\tC\t3";
	}

	/**
	 * Loads the rows of the table (format in the class comment). Rows whose key was
	 * selected stay selected, and the sort order is kept.
	 */
	public void setExtraData(String data) {
		HashSet<String> selected = new HashSet<String>(getSelectedKeyList());
		List<? extends RowSorter.SortKey> sortKeys = sorter.getSortKeys();
		int oldCols = model.getColumnCount();

		String[] lines = data == null ? new String[0] : data.replace('\u00b6', '\n').split("\r?\n");
		Vector<String> headings = new Vector<String>();
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		keys = new Vector<String>();
		for (int i = 0; i < lines.length; i++) {
			String[] cells = lines[i].split("\t", -1);
			if (i == 0) {
				for (int c = 1; c < cells.length; c++) headings.add(cells[c]);
			} else if (lines[i].length() > 0) {
				Vector<Object> row = new Vector<Object>();
				for (int c = 1; c <= headings.size(); c++) row.add(c < cells.length ? cells[c] : "");
				rows.add(row);
				keys.add(cells[0].trim());
			}
		}

		loading = true;
		try {
			model.setDataVector(rows, headings);
			for (int c = 0; c < headings.size(); c++) sorter.setComparator(c, cellOrder);
			if (oldCols == headings.size()) sorter.setSortKeys(sortKeys);
			for (int r = 0; r < keys.size(); r++) {
				if (selected.contains(keys.get(r))) {
					int v = table.convertRowIndexToView(r);
					table.addRowSelectionInterval(v, v);
				}
			}
		} finally {
			loading = false;
		}
	}

	/** keys of the selected rows, in display order */
	private ArrayList<String> getSelectedKeyList() {
		ArrayList<String> list = new ArrayList<String>();
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			int r = table.convertRowIndexToModel(rows[i]);
			if (r >= 0 && r < keys.size()) list.add(keys.get(r));
		}
		return list;
	}

	/**
	 * The selected rows, as sent to the server after an answer: the table's position
	 * (1-based), the number of the selection (1-based) and the record key.
	 */
	public ArrayList<MSlctkeysData> getSelectedKeys() {
		ArrayList<MSlctkeysData> list = new ArrayList<MSlctkeysData>();
		ArrayList<String> sel = getSelectedKeyList();
		for (int i = 0; i < sel.size(); i++) {
			list.add(new MSlctkeysData(MWidget.WIDGET_PRNT_TYPE_WIDGET, bounds.y + 1, bounds.x + 1, i + 1, sel.get(i)));
		}
		return list;
	}

	public void setPcbId(int id) { pcbId = id; }
	public int getPcbId() { return pcbId; }
	public void setHashSig(int sig) { hashSig = sig; }
	public int getHashSig() { return hashSig; }
	public void setFrameImageKey(String key) { frameImageKey = key; }
	public String getFrameImageKey() { return frameImageKey; }

	/** option sent when a row is double-clicked */
	public void setActionCommand(String cmd) { actionCommand = cmd; }
	public String getActionCommand() { return actionCommand; }

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (table != null) table.setEnabled(b);
	}

	public void setBackground(Color c) {
		super.setBackground(c);
		if (table != null) table.setBackground(c);
	}

	public void setForeground(Color c) {
		super.setForeground(c);
		if (table != null) table.setForeground(c);
	}

	public void setFont(Font font) {
		super.setFont(font);
		if (table != null && font != null) {
			table.setFont(font);
			table.getTableHeader().setFont(font);
			table.setRowHeight(table.getFontMetrics(font).getHeight() + 2);
		}
	}

	public void addScanButton(boolean add) {
	}

	public boolean containsCell(int x, int y) {
		return bounds.contains(new Point(x, y));
	}

	/** @return the key of the first selected row, "" if none */
	public String getAppxText() {
		ArrayList<String> sel = getSelectedKeyList();
		return sel.isEmpty() ? "" : sel.get(0);
	}

	/** selects the row with the key str */
	public void setAppxText(String str) {
		loading = true;
		try {
			table.clearSelection();
			int r = keys.indexOf(str == null ? "" : str.trim());
			if (r >= 0) {
				int v = table.convertRowIndexToView(r);
				table.setRowSelectionInterval(v, v);
				table.scrollRectToVisible(table.getCellRect(v, 0, true));
			}
		} finally {
			loading = false;
		}
	}

	public Rectangle getCellBounds() {
		return bounds;
	}

	public void setCellBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x, y, width, height);
	}

	/** returns the pixel location of the component */
	public Point getLocation() {
		return new Point(bounds.x * CharView.charWidth + offset.x, bounds.y * CharView.charHeight + offset.y);
	}

	/** returns the preferred size, in pixels, of the component */
	public Dimension getPreferredSize() {
		return new Dimension(bounds.width * CharView.charWidth + offset.width, bounds.height * CharView.charHeight + offset.height);
	}

	public Rectangle getOffset() {
		return offset;
	}

	public void setOffset(Rectangle r) {
		offset = r;
	}

	public void setOffsetLocation(int x, int y) {
		offset.x = x;
		offset.y = y;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean newTouched) {
		if (touched != newTouched) {
			AppxControlUtils.setTouched(newTouched);
		}
		touched = newTouched;
	}

	public void setMargin(java.awt.Insets insets) {
		AppxControlUtils.setMargin(this, insets);
	}

	public boolean isMovable() { return movable; }
	public void setMovable(boolean b) { movable = b; }

	public void requestFocus() {
		table.requestFocus();
	}
}
