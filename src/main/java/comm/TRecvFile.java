/*
 * Sends a client file to the server, transaction type 73. start reads a name length; zero opens a
 * file dialog, otherwise the name is read and expanded. It then writes a true status and the size,
 * streams the file as length-prefixed chunks of up to 2048 bytes, and ends with a zero length, the
 * name and a second true status. Any exception in that sequence writes a false status instead.
 * Progress reaches the view both from the send loop and from a Swing timer that reads the shared
 * bytesRead and fileSize fields.
 */
package comm;

import comm.msg.MStatus;

import debug.AppxDebug;

import doc.AppxToolkit;
import doc.Document;
import doc.Globals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.Timer;

public class TRecvFile extends Transaction
{
public static final byte type = 73;
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TRecvFile.java,v 1.1.2.13 2011/12/10 19:29:55 devuser Exp $";

  /**
   * Running total of bytes written, which the timer reads to compute the percentage.
   */
  protected int bytesRead = 0;
  int fileSize = 0;
  String src;
  int pctComplete = 0;
  String sizeString;
  private Timer updateTimer;

  /**
   * Runs on the Swing event thread every 750 ms while the loop in start sends data. For example,
   * 51200 of 204800 bytes gives 25 percent.
   */
  class TRecvFileTimer implements ActionListener
  {
    public void actionPerformed(ActionEvent evt)
    {
      try
      {
        pctComplete = (int)((float)bytesRead / (float)fileSize * 100);
        view.setStatusText("send: " + src + ", " + pctComplete +
                           "% of " + sizeString + " bytes sent", pctComplete );
        view.repaint();
      }
      catch( Exception e )
      {
        System.err.println("e=" + e );
      }
    }
  }

  public void start() throws IOException
  {
    AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER, "TRecvFile.start() Server request to Receive a file from the Client", 1 );
    int count;
    byte[] buf = new byte[2048];

    count = in.readInt();

    if( count == 0 )
    {
      // The server is telling the client to open a file dialog, and the
      // client should send back size and file name if a file is selected.
      JFileChooser chooser = new JFileChooser();
      chooser.rescanCurrentDirectory();

      // The document lock is released only while the modal dialog is open and is taken again after
      // it closes.
      Document.setLocked( false );
      int retVal = chooser.showDialog( view, "Open" );
      Document.setLocked( true );

      // If the dialog is cancelled, src stays null; new File(src) below then throws and the catch
      // sends the false status.
      if( retVal == JFileChooser.APPROVE_OPTION)
      {
        File newfile = chooser.getSelectedFile();
        src = newfile.toString();
      }
    }
    else
    {
      byte[] srcBuf = new byte[count];
      in.readFully( srcBuf );
      src = AppxToolkit.byteToString( srcBuf, 4 );
      AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER, "TRecvFile.start() src=" + src, 1 );
      src = Globals.expandAppxString( src, true );
    }
    AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER, "TRecvFile.start() expanded src=" + src, 1 );

    try
    {
      File srcFile = new File( src );
      // File.length is 0 for a missing file, but FileInputStream below then throws, so nothing but
      // the false status is sent.
      fileSize = new Long( srcFile.length() ).intValue();

      // sizeString is for display only and uses powers of 1000 with integer division: 2500000
      // shows as 2M, 45000 as 45K and 999 as 999.
      if( fileSize > 1000000 )
      {
        sizeString = new String( Integer.toString( fileSize/1000000 ) + "M" );
      }
      else if( fileSize > 1000 )
      {
        sizeString = new String( Integer.toString( fileSize/1000 ) + "K" );
      }
      else
      {
        sizeString = new String( Integer.toString(fileSize) );
      }

      // The stream is opened before anything is written, so an unreadable file yields only the
      // false status from the catch.
      FileInputStream fi = new FileInputStream( src );

      // We can read this file okay, send confirmation to server
      MStatus stat = new MStatus( MStatus.CLIENT, true );
      stat.write( out );

      // tell server file size
      out.writeInt( fileSize );

      AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER, "send: " + src + ", 0% of " + sizeString + " bytes sent", 1 );
      view.setStatusText("send: " + src + ", 0% of " + sizeString + " bytes sent", 0);
      view.paintNow();
      count = fi.read( buf );

      updateTimer = new Timer( 750, new TRecvFileTimer() );
      updateTimer.start();

      int bytesSinceUpdate = 0;
      // The loop flushes and repaints after more than a twentieth of the file has been read since
      // the last update. For 204800 bytes that means over 10240 bytes.
      int bytesPerUpdate = fileSize / 20;
      int blocks = 0;

      while (count > 0)
      {
        // The length of count plus the data
        out.writeInt( count );
        out.write( buf, 0, count );
        bytesRead += count;
        count = fi.read( buf );
        bytesSinceUpdate += count;

        if( bytesSinceUpdate > bytesPerUpdate || blocks > 500 )
        {
          try
          {
            out.flush();
            pctComplete = (int)((float)bytesRead / (float)fileSize * 100);
            AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER, "send: " +
                                src + ", " + pctComplete +
                                "% of " +
                                sizeString + " bytes sent", 1 );

            view.setStatusText("send: " + src + ", "
                             + pctComplete + "% of "
                             + sizeString + " bytes sent",
                             pctComplete
                             );
            view.paintNow();
          }
          catch( Exception e )
          {
            System.err.println("e=" + e );
          }
          bytesSinceUpdate = 0;
          blocks = 0;
        }
      }

      // terminate file transfer with an EOF zero size followed by file name length
      out.writeInt(0);

      updateTimer.stop();

      AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER, "send: " + src + ", 100% of " + sizeString + " bytes sent", 1 );
      view.setStatusText("send: " + src + ", 100% of " + sizeString + " bytes sent", 100);
      view.paintNow();
      fi.close();

      // The name goes out as an int length followed by writeBytes, which writes one low byte per
      // char.
      out.writeInt( src.length() );
      out.writeBytes( src );
      // We sent the whole file, send confirmation to server
      stat = new MStatus( MStatus.CLIENT, true );
      stat.write( out );

    }
    catch( Exception e)
    {
      // could not read the file, tell the server
      MStatus stat = new MStatus( MStatus.CLIENT, false );
      // Any exception in the try, whether from opening the file or from a later write, ends with
      // this single false status.
      stat.write( out );
    }
  }

}
