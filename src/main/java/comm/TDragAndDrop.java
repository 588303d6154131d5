package comm;

import comm.msg.MDragAndDrop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/*****************************************************
  Sends a list of drag-and-drop data blocks.  Blocks can be
  supplied to the constructor as a list or added one at a time.
 ******************************************************/
public class TDragAndDrop extends Transaction {
    public static final byte type = 92;

    private Vector<MDragAndDrop> data = new Vector<MDragAndDrop>();


    /**
     * Entries are copied into this transaction's own vector, so later changes to the list are not
     * sent. A null list starts empty.
     */
    public TDragAndDrop(ArrayList<MDragAndDrop> arrayList) {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                data.add(arrayList.get(i));
            }
        }

    }

    public void add(MDragAndDrop mDnD) {
        data.addElement(mDnD);
    }

    /**
     * The count is written even when it is zero. Blocks follow in the order they were added.
     */
    public void start() throws IOException {


        int count = data.size();
        out.writeInt(count);
        if (count > 0) {
            MDragAndDrop dndData = null;
            for (int i = 0; i < count; i++) {
                dndData = data.elementAt(i);
                dndData.write(out);
            }
        }

    }
}
