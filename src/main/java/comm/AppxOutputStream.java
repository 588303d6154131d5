/*
 * Collects everything written into an in-memory buffer and hands it to the wrapped stream only on
 * flush or close, as one write followed by a flush of the wrapped stream.
 */
package comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AppxOutputStream
  extends OutputStream
{
  public static final String what_str = 
    "@(#)Appx $Header: /src/cvs/joe/comm/AppxOutputStream.java,v 1.1.2.4 2007/12/11 19:31:33 builder Exp $";

  private OutputStream stream;
  private ByteArrayOutputStream byteSave = new ByteArrayOutputStream();
  
  public void close()
    throws IOException
  {
    try
    {
      flush();
    }
    finally
    {
      // Runs even when flushing the buffered bytes fails, so the wrapped stream is always closed.
      stream.close();
    }
  }
  
  public void flush()
    throws IOException
  {
    // With nothing buffered, flush does not touch the wrapped stream at all, not even to flush it.
    if (byteSave.size() > 0)
    {
      stream.write(byteSave.toByteArray());
      
      // Reset only after the write succeeds, so if the write throws, the bytes stay buffered for
      // the next flush.
      byteSave.reset();
      
      stream.flush();
    }
  }

  public AppxOutputStream(OutputStream str)
  {
    stream = str;
  }

  public void write(byte[] b, int off, int len)
    throws IOException
  {
    byteSave.write(b, off, len);
  }

  public void write(byte[] b)
    throws IOException
  {
    byteSave.write(b);
  }

  public void write(int b)
    throws IOException
  {
    byteSave.write(b);
  }
};
