package comm;

import comm.msg.MStatus;

import debug.AppxDebug;

import doc.AppxToolkit;
import doc.Globals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Receives a file pushed by the server. It reads the size, then a length-prefixed destination
 * name, then length-prefixed blocks until a length of zero arrives. A status goes back once the
 * file is open, and another after the last block.
 */
public class TSendFile extends Transaction {
	public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TSendFile.java,v 1.1.2.14 2011/12/10 19:29:55 jdoe Exp $";
	// Instance Variables
	public final static byte type = 'G';
	String dst;
	int fileSize = 0;
	String sizeString;
	int bytesRead = 0;
	int pctComplete = 0;
	// Timer for the progress display
	  private javax.swing.Timer updateTimer;
	  class TSendFileTimer implements ActionListener {
		  public void actionPerformed(ActionEvent evt)
		  {
			  try {
				  // Runs on the Swing timer thread while start() is still updating bytesRead. For
				  // example, 512000 of 2048000 bytes gives 25.
				  pctComplete = (int)(((float) bytesRead / (float) fileSize) *
			  			  100);
				  view.setStatusText("recv: " + dst
							+ ", " + pctComplete + "% of " + sizeString
							+ " bytes read", pctComplete);
				  view.repaint();
			  } catch ( Exception e ){
				  System.err.println("e="+e);
				  // ignore, in case view has restarted
			  }
		  }
	  } 

	public void start() throws IOException {
		AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER,"TSendFile.start() "
				+"Server request to Send a file to the Client", 1);
		MStatus stat;
		byte[] buf = new byte[2048];

		fileSize = in.readInt();
		// The label truncates and uses strict bounds: 2500000 gives "2M", 2500 gives "2K", and
		// exactly 1000000 gives "1000K".
		if ( fileSize > 1000000 ) sizeString = new String(Integer.toString(fileSize / 1000000)+"M");
		else if ( fileSize > 1000 ) sizeString = new String(Integer.toString(fileSize / 1000)+"K");
		else sizeString = new String(Integer.toString(fileSize));
		int dstLen = in.readInt();
		byte dstBuf[] = new byte[dstLen]; 
		in.readFully(dstBuf);
		dst = AppxToolkit.byteToString(dstBuf,1);
		AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER,"TSendFile.start() dst="+dst, 1);
		
		// A zero-length name means the server gave no destination, so the user picks one with a
		// file chooser.
		if ( dstLen == 0 ) {
			// No destination given: ask the user where to save the file
        	JFileChooser chooser = new JFileChooser();
        	chooser.rescanCurrentDirectory();
        	int retVal = chooser.showDialog(view,"Save");
        	if (retVal == JFileChooser.APPROVE_OPTION) {
        		File newfile = chooser.getSelectedFile();
        		dst = newfile.toString();
        	} // end if APPROVE_OPTION
		} // end if dstLen == 0
		else dst =  Globals.expandAppxString(dst,true);
		
		AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER,"TSendFile.start() expanded dst=" +
				dst, 1);
		// The success status is written only after the output file has opened. If opening fails,
		// control drops to the failure status before any block is read.
		try{
			FileOutputStream fo = new FileOutputStream(dst);
			// Send successful confirmation
			stat = new MStatus(MStatus.CLIENT, true);
			stat.write(out);
			
			int blockLen = in.readInt();
			AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER,"recv: " + dst
					+ ", " + "0% of " + sizeString + " bytes read", 
					1);
			view.setStatusText("recv: " + dst
					+ ", " + "0% of " + sizeString + " bytes read", 0);
			view.paintNow();
			
			// Refresh the progress display every 750 ms
			updateTimer = new javax.swing.Timer(750,new TSendFileTimer()); 
			updateTimer.start();
			
			// Read file from socket
			int bytesSinceUpdate = 0; // bytes announced since the last progress update
			// For example, a 2000000-byte file gives 100000 here. The blocks limit below also
			// forces a refresh after more than 500 blocks, about 1M bytes at 2048 per block.
			int bytesPerUpdate = fileSize / 20; // i.e. analyse % every 5 percent of file
			int blocks = 0; // i.e. 500 x 2048 = 1M bytes is enough for the UI to breath!
			while ( blockLen != 0 ){
				// A block longer than buf (2048) makes readFully throw, and the catch then sends
				// the failure status.
				in.readFully(buf,0,blockLen);
				bytesRead += blockLen;
				fo.write(buf, 0, blockLen);
				blockLen = in.readInt();
				// This counts the length just announced for the next block, not the block already
				// written.
				bytesSinceUpdate+=blockLen;
				blocks++;
				if ( (bytesSinceUpdate > bytesPerUpdate) || (blocks > 500) ){
					try {
						pctComplete = (int)(((float) bytesRead / (float) fileSize) *
						  			  100);
						AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER,"recv: " + dst
								+ ", " + pctComplete + "% of " + sizeString + " bytes read", 
								1);
						view.setStatusText("recv: " + dst
								+ ", " + pctComplete + "% of " + sizeString + " bytes read",pctComplete);
						view.paintNow();
					} catch ( Exception e ){
						System.err.println("e="+e);
						// ignore, in case view has gone away or a new version has started
					}
					bytesSinceUpdate = 0; // don't update again until another 5 percent has been completed
					blocks = 0; // reset the block counter for the next section of file
				}
			}
			// Close the Timer
			updateTimer.stop();
			// Set Progress bar to 100 percent
			AppxDebug.log(AppxDebug.TYPE_FILE_TRANSFER,"recv: " + dst
					+ ", " + "100% of " + sizeString + " bytes read", 
					1);
			view.setStatusText("recv: " + dst
					+ ", " + "100% of " + sizeString + " bytes read",100);
			
			fo.close();
			// On success the final path is echoed as an int length plus one byte per char, then
			// the success status follows.
			out.writeInt(dst.length());
			out.writeBytes(dst);
			stat = new MStatus(MStatus.CLIENT, true);
			stat.write(out);
			return;
		} catch ( Exception e ){
			System.err.println("TSendFile.start() Exception="+e);
			// Stops the timer so it no longer repaints progress after a failure.
			if (updateTimer != null) updateTimer.stop();
		}
		// FAILURE: write an unsuccessful MStatus to server and return.
		stat = new MStatus(MStatus.CLIENT, false);
		stat.write(out);
		return;
	} // END start()
// END TSendFile class
}
