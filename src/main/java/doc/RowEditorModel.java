package doc;

import java.util.Hashtable;

import javax.swing.table.TableCellEditor;

/**
 * Holds the cell editors of individual rows of a JTableX; a row without an
 * editor here uses the table's normal column editor.
 */
public class RowEditorModel
{
  private Hashtable<Integer, TableCellEditor> data = new Hashtable<Integer, TableCellEditor>();

  public void addEditorForRow(int row, TableCellEditor e)
  {
    data.put(Integer.valueOf(row), e);
  }

  public TableCellEditor getEditor(int row)
  {
    return data.get(Integer.valueOf(row));
  }
}
