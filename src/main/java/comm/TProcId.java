/*
 * Reads a process id for transaction type 69 as a short length followed by that many bytes. The
 * bytes are converted with AppxToolkit.byteToString and kept for pid().
 */
package comm;

import doc.AppxToolkit;

import java.io.IOException;

public class TProcId extends Transaction
{
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TProcId.java,v 1.1.2.4 2011/12/10 19:29:55 devuser Exp $";

  public static final byte type = 69;

  private String pid;
  
  public TProcId()
  {
  }
  
  public String pid()
  {
    return pid;
  }
  
  public void start() throws IOException
  {
    int length = in.readShort();
    byte[] data = new byte[length];
    in.readFully(data);
    pid = AppxToolkit.byteToString( data, 1 );
  }
}
