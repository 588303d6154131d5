/*
 * Wraps an input stream so that every read first flushes a paired AppxOutputStream, pushing any
 * buffered outgoing bytes onto the connection before blocking for incoming data. All other
 * operations (available, skip, mark, reset, close) pass straight to the wrapped stream without
 * flushing. The paired output stream must be supplied, by the two-argument constructor or
 * setOutStream, before the first read.
 */
package comm;

import java.io.IOException;
import java.io.InputStream;

public class AppxInputStream
  extends InputStream
{
  public static final String what_str = 
    "@(#)Appx $Header: /src/cvs/joe/comm/AppxInputStream.java,v 1.1.2.6 2012/04/18 14:16:14 builder Exp $";
  private InputStream stream;
  /**
   * Flushed before each read; a read while it is still null throws NullPointerException.
   */
  private AppxOutputStream outStream;

  public final void setOutStream(AppxOutputStream outStream)
  {
    this.outStream = outStream;
  }
  
  public int available()
    throws IOException
  {
    int r = stream.available();
    
    return(r);
  }

  public void close()
    throws IOException
  {
    stream.close();
  }

  public AppxInputStream(InputStream str)
  {
    stream = str;
  }

  public AppxInputStream(InputStream str, AppxOutputStream out)
  {
    stream = str;
    outStream = out;
  }

  public synchronized void mark(int readlimit)
  {
    stream.mark(readlimit);
  }

  public boolean markSupported()
  {
    boolean r = stream.markSupported();
    
    return(r);
  }

  public int read(byte[] b)
    throws IOException
  {
    // Flushing here rather than after each write lets a request built from many small writes go
    // out in one piece just before its reply is awaited.
    outStream.flush();
    
    int r = stream.read(b);

    return(r);
  }

  public int read(byte[] b, int off, int len)
    throws IOException
  {
    outStream.flush();
    
    int r = stream.read(b, off, len);

    return(r);
  }
  
  public int read()
    throws IOException
  {
    outStream.flush();

    int r = stream.read();

    return(r);
  }

  public synchronized void reset()
    throws IOException
  {
    stream.reset();
  }

  public long skip(long n)
    throws IOException
  {
    long r = stream.skip(n);

    return(r);
  }
};
