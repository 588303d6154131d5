/*
 * Reads a block of attribute values into data; when IOHandler.vers is above 2 they arrive as ints,
 * otherwise they are read as shorts and converted to ints.
 */
package comm;

import comm.msg.MDataBlock;

import java.io.IOException;

public class TUpdateAttribute extends Transaction {
  public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TUpdateAttribute.java,v 1.1.2.1 2003/09/25 21:03:03 jdoe Exp $";

  public final static byte type = 0x16;

  public int[] data;


  public void start() throws IOException {
    MDataBlock block = new MDataBlock();
    if (IOHandler.vers > 2) data = block.readInts(in);
    else data = block.readShortsToInts(in);
  }


}
