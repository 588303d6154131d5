/*
 * Handles record-lock file lists as transaction type 29 in two modes chosen by the constructor.
 * With no application id, start reads MFile blocks until one whose first name byte is zero. With
 * an id, it writes that id as three bytes instead.
 */
package comm;

import comm.msg.MFile;

import doc.AppxToolkit;

import java.io.IOException;
import java.util.Vector;

public class TRecordLock extends Transaction
{
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/Attic/TRecordLock.java,v 1.1.2.1 2012/04/26 20:21:54 devuser Exp $";

  public static final byte type = 29;

  public String ap;

  public Vector<MFile> fileBlocks;
  
  public TRecordLock()
  {
    this( null );
  }
  
  public Vector<MFile> getList()
  {
    return fileBlocks;
  }
  
  public TRecordLock( String app )
  {
    ap = app;
  }

  public void start() throws IOException
  {
    if( ap == null )
    {
      fileBlocks = new Vector<MFile>();
      MFile file = new MFile();
      file.read( in );
      // The terminating block with the zero name byte is read but not added to fileBlocks.
      while( file.fname[0] != 0 )
      {
        fileBlocks.addElement( file );
        file = new MFile();
        file.read( in );
      }
    }
    else
    {
      // stringToByteCopy is given a space as filler. An id that does not fit raises
      // IndexOutOfBoundsException, which is logged, and the three-byte buffer is still written.
      byte[] app = new byte[ 3 ];
      try
      {
        AppxToolkit.stringToByteCopy( ap, app, (byte)' ' );
      }
      catch( IndexOutOfBoundsException e )
      {
        System.err.println("app id length too long, exception=" + e );
      }
      out.write( app );
    }
  }
}
