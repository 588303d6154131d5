/*
 * Reads reconnect settings for transaction type 6 and always answers with an empty reply. The
 * incoming block starts with a value delimiter byte and a pair delimiter byte. Delimited pairs
 * follow, and the R and C pairs set rows and cols.
 */
package comm;

import java.io.IOException;

public class TReconnect extends Transaction
{
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/Attic/TReconnect.java,v 1.1.2.1 2013/08/12 15:42:24 devuser Exp $";

  public static final byte type = 6;

  private int rows = 0;
  private int cols = 0;

  public TReconnect()
  {
  }

  public int getRows()
  {
    return rows;
  }

  public int getCols()
  {
    return cols;
  }

  public void start() throws IOException
  {
    int len = 0;
    
    len = in.readInt();
    if (len > 0)
    {
      byte[] buf = new byte[len];
      in.readFully(buf);

      System.err.println("recon data=[" + new String(buf) + "]");

      // The delimiters are used inside regular expressions. For example, '=;R=27;C=80' gives
      // valueDel '=', pairDel ';', rows 24 and cols 80.
      String valueDel = new String(buf, 0, 1);
      String pairDel = new String(buf, 1, 1);
      String rawdata = new String(buf).substring(2);

      String[] pairList = rawdata.split("\\s*" + pairDel + "\\s*");
  
      for (String pair : pairList)
      {
        String[] split = pair.split("\\s*" + valueDel + "\\s*");
        if (split[0].equalsIgnoreCase("R"))
        {
          // Three is subtracted from the row count sent.
          rows = Integer.parseInt(split[1]) - 3;
        }
        else if (split[0].equalsIgnoreCase("C"))
        {
          cols = Integer.parseInt(split[1]);
        }
      }
    }

    // The reply is a zero length with no data bytes.
    len = 0;
    out.writeInt(len);
    if (len > 0)
    {
      byte[] buf = new byte[len];
      out.write(buf);
    }
  }
}
