/*
 * Reads application records from the transaction's input until one whose first ap byte is zero;
 * that terminating record is not kept. getList returns null until start has run.
 */
package comm;

import comm.msg.MApp;

import java.io.IOException;
import java.util.Vector;

public class TAppList
  extends Transaction
{
  public static final String what_str = 
    "@(#)Appx $Header: /src/cvs/joe/comm/TAppList.java,v 1.1.2.2 2007/08/02 15:10:23 builder Exp $";

  public static final byte type = 28;

  public Vector<MApp> appBlocks;

  public Vector<MApp> getList()
  {
    return appBlocks;
  }

  @Override
  public void start()
    throws IOException
  {
    appBlocks = new Vector<MApp>();

    MApp app = new MApp();

    app.read(in);

    while (app.ap[0] != 0)
    {
      appBlocks.addElement(app);

      app = new MApp();

      app.read(in);
    }
  }
};
