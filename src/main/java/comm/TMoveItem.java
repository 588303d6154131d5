/*
 * Sends a move of an item from one row and column to another as transaction type 76. start writes
 * the MMoveItem built by the four-argument constructor, and writes nothing after the no-argument
 * constructor.
 */
package comm;

import comm.msg.MMoveItem;

import java.io.IOException;

public class TMoveItem extends Transaction
{
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TMoveItem.java,v 1.1.2.1 2003/09/25 21:03:03 devuser Exp $";

  public static final byte type = 76;

  public boolean success = true;

  private MMoveItem moveItem;

  public TMoveItem()
  {
  }

  public TMoveItem(int oldRow, int oldCol, int newRow, int newCol)
  {
    this();

    moveItem = new MMoveItem(oldRow, oldCol, newRow, newCol);

  }

  public void start() throws IOException
  {
    if (moveItem != null)
    {
      moveItem.write(out);
    }
  }
}
