/*
 * Answers a ping, transaction type 25, by writing a status built from a zero byte and false to the
 * output stream.
 */
package comm;

import comm.msg.MStatus;

import java.io.IOException;

public class TPing extends Transaction
{
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TPing.java,v 1.1.2.1 2003/09/25 21:03:04 devuser Exp $";

  public static final byte type = 25;

  public TPing()
  {
  }

  public void start() throws IOException
  {
    MStatus status = new MStatus( (byte) 0, false );
    status.write( out );
  }
}
