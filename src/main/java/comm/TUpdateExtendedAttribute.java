/*
 * Reads a block of ints into data through MDataBlock; unlike TUpdateAttribute, it makes no
 * protocol-version check before choosing the int form.
 */
package comm;

import comm.msg.MDataBlock;

import java.io.IOException;

public class TUpdateExtendedAttribute extends Transaction {
  public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TUpdateExtendedAttribute.java,v 1.1.2.1 2003/09/25 21:03:03 jdoe Exp $";
  public final static byte type = 0x1b;

  public int[] data;

  public void start() throws IOException {
    MDataBlock block = new MDataBlock();
    data = block.readInts(in);
  }


}
