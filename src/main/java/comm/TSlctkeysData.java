/*
 * Sends a list of MSlctkeysData entries: the constructor copies the given ArrayList into a Vector,
 * add() appends more, and start() writes the entry count as an int followed by each entry's own
 * serialization, in order.
 */
package comm;

import comm.msg.MSlctkeysData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class TSlctkeysData extends Transaction {
  public final static String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/Attic/TSlctkeysData.java,v 1.1.2.1 2012/04/26 20:21:54 jdoe Exp $";

  public final static byte type = 'Z';  // Selectkeys
  private Vector<MSlctkeysData> data;

  public void add(int prnttype, int row, int col, int sno, String value) {
    data.addElement(new MSlctkeysData(prnttype, row, col, sno, value));
  }

  public void start() throws IOException {
    int count = data.size();
    out.writeInt(count);
    if (count > 0) {
    	MSlctkeysData slctkeysData = null;
		for (int i = 0; i < count; i++){
			slctkeysData = data.elementAt(i);
			slctkeysData.write(out);
		}
    }
    return;
  }

  public TSlctkeysData(ArrayList<MSlctkeysData> arrayList) {
	data = new Vector<MSlctkeysData>();
	
    // A null list leaves the Vector empty, so start() then writes only a count of zero.
    if(arrayList != null) {
  		for(int i=0; i<arrayList.size(); i++) {
  			data.add(arrayList.get(i));
  		}
    }
  }
}
