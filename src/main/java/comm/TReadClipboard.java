/*
 * Answers a server request for clipboard contents as transaction type 88. start reads a clip type,
 * a maximum length and a send-data flag. It then writes a size and a client status, and the bytes
 * only when asked for.
 */
package comm;

import comm.msg.MStatus;

import doc.AppxToolkit;
import doc.ClipboardHandler;

import java.io.IOException;

public class TReadClipboard extends Transaction
{
public static final byte type = 88;
public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TReadClipboard.java,v 1.4.2.6 2002/01/10 20:42:19 devuser Exp $";

  private byte[] data;
  private int cliptype = 0;
  private int clipSize = 0;
  private int maxLength = 0;
  private byte sendData = 0;
  private MStatus stat;

  public void start() throws IOException
  {
    cliptype = in.readInt();
    maxLength = in.readInt();
    sendData = in.readByte();

    // Only clip type 1 reads the clipboard. Every other type gets size zero and a false status.
    switch( cliptype )
    {
      case 1:
      {
        String clipText = ClipboardHandler.getClipboardContents();
        if( clipText == null )
        {
          data = null;
          clipSize = 0;
        }
        else
        {
          data = AppxToolkit.stringToBytes( clipText, 4 );
          clipSize = data.length;
        }

        // A maxLength of 0 means no limit. For example, maxLength 100 with 150 bytes of data gives
        // size 0 and false, while maxLength 0 reports 150 and true.
        if( ( maxLength < clipSize && maxLength != 0 ) || clipSize <= 0 )
        {
          // clip size exceeds the maximum length or the clipboard is empty
          out.writeInt(0);
          stat = new MStatus( MStatus.CLIENT, false );
          stat.write(out);
        }
        else
        {
          out.writeInt( clipSize );
          stat = new MStatus( MStatus.CLIENT, true );
          stat.write(out);
          // The data bytes follow the status only when sendData is positive; otherwise the server
          // learns just the size.
          if( sendData > 0 && clipSize > 0 )
          {
            out.write( data );
          }
        }
        break;
      }

      default:
        out.writeInt(0);
        stat = new MStatus( MStatus.CLIENT, false );
        stat.write(out);
        break;
    }
  }
}
