/*
 * Returns the outcome of an object event as transaction type 67. Both setters fill one
 * MObjectEvent, which whichever setter runs first creates, and start writes that block to the
 * output stream.
 */
package comm;

import comm.msg.MObjectEvent;

import java.io.IOException;

public class TObjectEvent extends Transaction
{
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TObjectEvent.java,v 1.1.2.2 2003/09/25 21:03:04 devuser Exp $";

  public static final byte type = 67;

  private MObjectEvent retBlock;

  public TObjectEvent()
  {
  }

  public void setReturnError( int error_code )
  {
    if( retBlock == null )
    {
      retBlock = new MObjectEvent();
    }
    retBlock.setError( error_code );
  }

  public void setReturnHandle( int return_handle )
  {
    if( retBlock == null )
    {
      retBlock = new MObjectEvent();
    }
    retBlock.setHandle( return_handle );
  }

  /**
   * At least one setter must run before start, because retBlock stays null until then.
   */
  public void start() throws IOException
  {
    retBlock.write( out );
  }
}
