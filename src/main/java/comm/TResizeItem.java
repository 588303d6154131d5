/*
 * Sends a resize of an item as transaction type 77. start writes the MResizeItem built from the
 * old position, new position and new size. After the no-argument constructor it writes nothing.
 */
package comm;

import comm.msg.MResizeItem;

import java.io.IOException;

public class TResizeItem extends Transaction
{
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TResizeItem.java,v 1.1.2.1 2003/09/25 21:03:03 devuser Exp $";

  public static final byte type = 77;

  public boolean success = true;

  private MResizeItem resizeItem;

  public TResizeItem()
  {
  }

  public TResizeItem(int oldRow, int oldCol, int newRow, int newCol, int newRows, int newCols)
  {
    this();

    resizeItem = new MResizeItem(oldRow, oldCol, newRow, newCol, newRows, newCols);

  }

  public void start() throws IOException
  {
    if (resizeItem != null)
    {
      resizeItem.write(out);
    }
  }
}
