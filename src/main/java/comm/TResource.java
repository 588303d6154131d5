/*
 * Requests a resource identified by a cache signature and a group string, transaction type 83. The
 * constructor parses both dot-separated strings into fixed-width byte fields and numbers. start
 * writes the request and then reads the reply. Depending on the location type in the reply, the
 * content is kept as a string, saved to a .dat file under the cache path, or skipped. getResource
 * returns that string or the file path.
 */
package comm;

import doc.AppxToolkit;

import java.io.FileOutputStream;
import java.util.StringTokenizer;

public class TResource extends Transaction
{
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TResource.java,v 1.1.2.6 2011/12/10 19:29:55 devuser Exp $";

  public static final byte type = 83;

  public static final byte RES_LOC_CLI_URL = (byte)0x01;
  public static final byte RES_LOC_CLI_FI = (byte)0x02;
  public static final byte RES_LOC_DIRECT = (byte)0x03;
  public static final byte RES_LOC_SRV_URL = (byte)0x04;
  public static final byte RES_LOC_SRV_FI = (byte)0x05;
  public static final byte RES_LOC_DSGN = (byte)0x06;

  public static final byte RES_EXT_JPG = (byte)0x01;
  public static final byte RES_EXT_GIF = (byte)0x02;

  String sig;
  String path;

  byte[] ap = new byte[3];
  byte[] ver = new byte[2];
  byte[] cacheId = new byte[8];
  byte state;
  int  ctx;
  short  id;
  byte res_type;

  byte loc_type;
  byte ext;
  int len;

  String data;
  String cacheName;

  /**
   * Copies the low byte of each char, cuts longer sources and pads shorter ones with spaces. For
   * example, 'AB' into 3 bytes gives 'A', 'B', ' '.
   */
  private void fillBytes( byte[] dst, String src )
  {
    int dstLen = dst.length;
    int srcLen = src.length();

    for( int i = 0; i < dstLen; i++ )
    {
      if( i < srcLen )
      {
        dst[i] = (byte)src.charAt( i );
      }
      else
      {
        dst[i] = (byte)' ';
      }
    }
  }

  public String getResource()
  {
    return data;
  }

  /**
   * cacheSig needs four dot-separated parts: app, version, cache name and a hex state. group needs
   * three hex parts: context, id and resource type. For example, '1F.2.3' gives ctx 31, id 2 and
   * res_type 3. Fewer parts make nextElement throw NoSuchElementException.
   */
  public TResource( String cacheSig, String group, String cachePath )
  {
    sig = cacheSig;

    StringTokenizer tokens = new StringTokenizer( cacheSig, "." );
    fillBytes( ap, (String)tokens.nextElement() );
    fillBytes( ver, (String)tokens.nextElement() );
    cacheName = (String)tokens.nextElement();
    fillBytes( cacheId, cacheName );
    // Byte.decode rejects values above 0x7F, so the state part must fit a signed byte.
    state =  Byte.decode( "0x" + (String)tokens.nextElement() ).byteValue();

    tokens = new StringTokenizer( group, "." );
    ctx =  Integer.decode( "0x" + (String)tokens.nextElement() ).intValue();
    id =  Short.decode( "0x" + (String)tokens.nextElement() ).shortValue();
    res_type =  Byte.decode( "0x" + (String)tokens.nextElement() ).byteValue();

    path = cachePath;
  }

  /**
   * The reply header overwrites ap, ver, cacheId and state from the constructor; cacheName keeps
   * its constructor value.
   */
  private void read()
  {
    try
    {
      in.readFully( ap );
      in.readFully( ver );
      in.readFully( cacheId );
      state = in.readByte();
      loc_type = in.readByte();
      ext = in.readByte();
      len = in.readInt();

      switch( loc_type )
      {
        // Client-side locations carry len bytes of location text, which become data.
        case RES_LOC_CLI_URL:
        case RES_LOC_CLI_FI:
          {
            byte[] buf = new byte[len];
            in.readFully( buf );
            data = AppxToolkit.byteToString( buf, 1 );
          }
          break;

        case RES_LOC_DSGN:
        case RES_LOC_DIRECT:
        case RES_LOC_SRV_URL:
        case RES_LOC_SRV_FI:
          {
            // For these types the reply carries the content itself. data becomes a file path: path
            // followed by the lowercased app, version and cache name, and the switch below appends
            // .dat for every extension.
            data = path + ( AppxToolkit.byteToString( ap, 1 ) +
                          AppxToolkit.byteToString( ver, 1 ) +
                          cacheName ).toLowerCase();

            switch( ext )
            {
              case RES_EXT_JPG:
                data += ".dat";
                break;

              case RES_EXT_GIF:
                data += ".dat";
                break;

              default:
                data += ".dat";
                break;
            }

            byte[] buf = new byte[2048];
            FileOutputStream fo = new FileOutputStream( data );
            int worklen = len;
            int block = 2048;

            // Copies len bytes in blocks of at most 2048. For example, len 5000 reads 2048, 2048
            // and then 904.
            while( worklen != 0 )
            {
              if( worklen >= 2048 )
              {
                block = 2048;
              }
              else
              {
                block = worklen;
              }

              in.readFully( buf, 0, block );
              fo.write( buf, 0, block );
              worklen -= block;
            }
            fo.close();
          }
          break;

        // Other location types drain len bytes, so the stream stays aligned with the next message.
        default:
          int remaining = len;
          while( remaining != 0 )
          {
            in.readByte();
            remaining--;
          }
          break;
      }
    }
    catch( Exception e )
    {
      // Errors are logged and swallowed, so start returns normally and getResource may return
      // null.
      System.err.println("TResource.read Error, e=" + e );
    }
  }

  /**
   * The request is written first, and then the reply to it is read.
   */
  public void start()
  {
    write();
    read();
  }

  /**
   * Request layout: 3-byte app, 2-byte version, 8-byte cache id, state byte, short id, int ctx,
   * resource type byte and three space bytes, 24 bytes in all. Here id comes before ctx, unlike
   * their order in the group string.
   */
  private void write()
  {
    try
    {
      byte filler = (byte)' ';
      out.write( ap );
      out.write( ver );
      out.write( cacheId );
      out.write( state );
      out.writeShort( id );
      out.writeInt( ctx );
      out.write( res_type );
      out.write( filler );
      out.write( filler );
      out.write( filler );
    }
    catch( Exception e )
    {
      System.err.println("TResource.write Error, e=" + e );
    }
  }
}
