package doc;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The JTable class does not automatically provide tooltips on a cell by cell basis for
 * multiline entries.  This class provides that function.
 *
 * This table also provides per-row cell editors and contrast shading of rows.
 */
public class JTableX extends JTable
{
  private static final long serialVersionUID = -5784436906245369794L;

  protected RowEditorModel rm;

  public JTableX()
  {
    super();
    rm = null;
  }

  public JTableX(TableModel tm)
  {
    super(tm);
    rm = null;
  }

  public JTableX(TableModel tm,TableColumnModel cm)
  {
    super(tm,cm);
    rm = null;
  }

  public JTableX(TableModel tm,TableColumnModel cm,ListSelectionModel sm)
  {
    super(tm,cm,sm);
    rm = null;
  }

  public JTableX(int rows,int cols)
  {
    super(rows,cols);
    rm = null;
  }

  public JTableX(Vector rowData,Vector columnNames)
  {
    super(rowData,columnNames);
    rm = null;
  }

  public JTableX(Object[][] rowData,Object[] colNames)
  {
    super(rowData,colNames);
    rm = null;
  }

  public JTableX(TableModel tm,RowEditorModel rm)
  {
    super(tm,(TableColumnModel)null,(ListSelectionModel)null);
    this.rm = rm;
  }

  public void setRowEditorModel(RowEditorModel rm)
  {
    this.rm = rm;
  }

  public RowEditorModel getRowEditorModel()
  {
    return rm;
  }

  public TableCellEditor getCellEditor(int row,int col)
  {
    TableCellEditor tmpEditor = null;

    if(rm!=null) tmpEditor = rm.getEditor(row);

    if(tmpEditor!=null) return tmpEditor;

    return super.getCellEditor(row,col);
  }

  public int getRowIndex(Point p)
  {
    return rowAtPoint(p);
  }

  public int getColIndex(Point p)
  {
    return convertColumnIndexToModel(columnAtPoint(p));
  }

  public String getToolTipText(MouseEvent e)
  {
    Point p = e.getPoint();
    int row = getRowIndex(p), col = getColIndex(p);

    // no tip outside the cells; the row of the view is converted to the model's, like the column
    if(row<0 || col<0) return null;
    Object value = getModel().getValueAt(convertRowIndexToModel(row),col);
    return value==null ? null : value.toString();
  }

  private Object valueAt(int row, int col)
  {
    if(getValueAt(row,col)==null) return "";

    return getValueAt(row,col);
  }

  private Color disabledBg = new Color(230,230,230);
  private Color disabledDiffBg = new Color(200,200,100);

  /**
   * Override rendering method to shade named rows and to highlight
   * changed values in column 1.
   */
  public TableCellRenderer getCellRenderer(int row, int column)
  {
    TableCellRenderer comp = super.getCellRenderer(row, column);

    // Shade named line segments with a color

    if(comp instanceof JLabel && ((String)valueAt(row, 0)).startsWith("["))
    {
      ((JLabel)comp).setForeground(Color.white);
      ((JLabel)comp).setBackground(Color.blue);
    }

    // Paint changed background

    else if(column==1 && comp instanceof JLabel)
    {
      if(isCellEditable(row, column))
      {
        if(valueAt(row, 1).equals(valueAt(row, 2)))
        {
          ((JLabel)comp).setForeground(Color.black);
          ((JLabel)comp).setBackground(Color.white);
        }
        else
        {
          ((JLabel)comp).setForeground(Color.black);
          ((JLabel)comp).setBackground(Color.yellow);
        }
      }
      else
      {
        if(valueAt(row, 1).equals(valueAt(row, 2)))
        {
          ((JLabel)comp).setForeground(Color.black);
          ((JLabel)comp).setBackground(disabledBg);
        }
        else
        {
          ((JLabel)comp).setForeground(Color.black);
          ((JLabel)comp).setBackground(disabledDiffBg);
        }
      }
    }

    // Default to normal rendering

    else
    {
      ((JLabel)comp).setForeground(Color.black);
      ((JLabel)comp).setBackground(disabledBg);
    }

    return comp;
  }
}
