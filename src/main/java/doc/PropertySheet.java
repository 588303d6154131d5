package doc;

import debug.AppxDebug;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import view.CharView;

//***************************************************************
// Show the currently set properties, and allow them to be edited.
//***************************************************************
public class PropertySheet extends JPanel {
	private static final long serialVersionUID = -6301628811455458424L;
	
	private String sectionName;
	private JTableX table;
	private DefaultTableModel model;
	private String[] col_names = {"Option", "Value", "Default Value", "Description"};
	private String[] boolean_values = {"true", "false"};
	JComboBox bool_b = new JComboBox(boolean_values);
	JComboBox dbgLevel_b = new JComboBox(AppxDebug.sevTxt);
	DefaultCellEditor bool_ed = new DefaultCellEditor(bool_b);
	DefaultCellEditor dbgLevel_ed = new DefaultCellEditor(dbgLevel_b);

	protected boolean saveChanges;

	// Create Graphic User Interface
	private void createGUI() {
		// Use a BorderLayout
		this.setLayout(new BorderLayout());
		this.setBorder(null); // No visible border area

		int optionCount = Globals.getOptionCount(sectionName);
		// optionMap turns a table row into an option index. Every model lookup goes through it, so
		// the table has exactly optionCount rows.
		final int optionMap[] = Globals.getOptionMapping(sectionName);

		// Creating the table
		model = new DefaultTableModel(col_names, optionCount) {
			private static final long serialVersionUID = 5157470182917814563L;

			// Cells are read live from Globals rather than from the model's own storage, so option
			// changes made elsewhere show on the next repaint.
			public Object getValueAt(int row, int col) {
				String tag = Globals.getOptionTag(optionMap[row]);
				if (col == 0) {
					return tag;
				} else if (col == 1) {
					if (Globals.getOptionDataList(optionMap[row]) != null) {
						return Globals.getRawOptionValueListString(tag, true);
					} else {
						return Globals.getRawOptionValueString(tag, true);
					}
				} else if (col == 2) {
					if (Globals.getOptionDataList(optionMap[row]) != null) {
						return Globals.getOptionDefaultValueListString(optionMap[row]);
					} else {
						return Globals.getOptionDefaultValueString(optionMap[row]);
					}
				} else if (col == 3) {
					return Globals.getOptionDescription(optionMap[row]);
				} else if (col == 12) {
					return Globals.getOptionDescription(optionMap[row]);
				} else {
					return "";
				}
			} // end of getValueAt()

			// Edits are written straight into Globals; the cast assumes every editor yields a
			// String. The event repaints only the edited cell.
			public void setValueAt(Object aValue, int row, int column) {
				// if the options contains a list of values as its data type, then use the List.
				if (Globals.getOptionDataList(optionMap[row]) != null) {
					Globals.setOptionListValue(Globals.getOptionTag(optionMap[row]), (String)aValue, true);
				} else {
					Globals.setOptionValue(Globals.getOptionTag(optionMap[row]), (String)aValue, true);
				}
				fireTableChanged(new TableModelEvent(this, row, row, column));
			}

			public boolean isCellEditable(int row, int col) {
				// Don't allow any of the [ColumnHeaders] to be edited
				if ( ((String)getValueAt(row, 0)).charAt(0) ==  '[' ) {
					return false;
				// Only the Value column can be edited
				} else if (col == 1) {
					return Globals.getOptionEditable(optionMap[row]);
				} else {
					return false;
				}
			}
		};

		table = new JTableX( model );
		// Ensure the user can select only one cell at a time
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		
		// Set the preferred column widths, with the Description column the widest
		TableColumn column = null;
		// This assumes exactly the four columns in col_names.
		for (int i = 0; i < 4; i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 3) {
				column.setPreferredWidth(340);
			} else if (i == 0) {
				column.setPreferredWidth(200);
			} else {
				column.setPreferredWidth(100);
			}
		}

		// Attach per-row editors for list and boolean options
		RowEditorModel rm = new RowEditorModel();
		// List options get a combo box of their allowed values, and Boolean options share one
		// true/false editor. All other rows keep the table's default text editor.
		table.setRowEditorModel(rm);
		for ( int i=0; i < optionCount; ++i ) {
			if (Globals.getOptionDataList(optionMap[i]) != null) {
				rm.addEditorForRow(i, new DefaultCellEditor( new JComboBox( (String[])Globals.getOptionDataList(optionMap[i]) ) ));
			} else if ( Globals.getOptionDataType(optionMap[i]) == Boolean.class ) {
				rm.addEditorForRow(i, bool_ed );
			}
		}

		// Add the table to a scroll pane
		JScrollPane sp = new JScrollPane(table);
		
		this.add(sp, BorderLayout.CENTER);
	}

	public PropertySheet(boolean save, String section) {
		sectionName = section;
		createGUI();
		JFrame f = new JFrame("Client Preferences: " + Globals.getIniFile());
		f.setSize(640, 640);
		f.getContentPane().add(this, BorderLayout.CENTER);
		saveChanges = save;
		// Closing always refreshes the view and the debug mask. The ini file is written only when
		// save was true.
		f.addWindowListener( new WindowAdapter()  {
			public void windowClosing(WindowEvent e) {
				if (saveChanges) {
					Globals.save(null, true);
				}
				if (CharView.view_2 != null) {
					CharView.view_2.kickScreen();
				}
				Globals.updateDebugMask();
			}
		} );
		f.setVisible(true);
	}

	public static void main(String[] args) {
	}

}
