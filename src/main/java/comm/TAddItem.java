/*
 * Writes one MAddItem message built from the four constructor arguments when the transaction
 * starts; an instance built with the no-argument constructor writes nothing.
 */
package comm;

import comm.msg.MAddItem;

import java.io.IOException;

public class TAddItem
  extends Transaction
{
  public static final String what_str = 
    "@(#)Appx $Header: /src/cvs/joe/comm/TAddItem.java,v 1.1.2.1 2003/09/25 21:03:04 builder Exp $";

  public static final byte type = 70;

  public boolean success = true;

  private MAddItem addItem;

  public TAddItem(String ap, String fld, int r, int c)
  {
    this();

    addItem = new MAddItem(ap, fld, r, c);
  }
  
  @Override
  public void start()
    throws IOException
  {
    if (addItem != null)
    {
      addItem.write(out);
    }
  }

  public TAddItem()
  {
  }  
};
