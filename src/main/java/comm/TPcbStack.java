/*
 * Reads a list of integer ids from the input stream as transaction type 93 and stops at the first
 * zero id.
 */
package comm;

import java.io.IOException;
import java.util.Hashtable;

public class TPcbStack extends Transaction
{
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/Attic/TPcbStack.java,v 1.1.2.2 2012/10/26 07:10:45 devuser Exp $";

  public static final byte type = 93;

  private Hashtable<Integer, String> pcbList;

  public TPcbStack()
  {
  }

  public Hashtable<Integer, String> getPcbList()
  {
    return pcbList;
  }

  public void start() throws IOException
  {
    pcbList = new Hashtable<Integer, String>();
    int id = in.readInt();
    // Each id maps to an empty string. The zero terminator is not stored, and a repeated id keeps
    // one entry.
    while (id != 0)
    {
      pcbList.put(id, "");
      id = in.readInt();
    }
  }
}
