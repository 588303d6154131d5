/*
 * Reads a run of field records from the transaction's input, each built with the widget flag given
 * to the constructor, until a record with zero columns ends the run. Records carrying the
 * status-message flag go to CharView.stat_msg_fld instead of the list, so a later one replaces an
 * earlier one; the terminating record is discarded.
 */
package comm;

import comm.msg.MFld;

import java.io.IOException;
import java.util.Vector;

import view.CharView;

public class TAddField
  extends Transaction
{
  public static final String what_str = 
    "@(#)Appx $Header: /src/cvs/joe/comm/TAddField.java,v 1.1.2.3 2011/11/21 22:45:15 builder Exp $";

  public static final byte type = 72;

  public Vector<MFld> fldBlocks;

  private boolean readFldWidgets = false;
  
  public Vector<MFld> getList()
  {
    return fldBlocks;
  }

  @Override
  public void start()
    throws IOException
  {
    fldBlocks = new Vector<MFld>();

    MFld fld = new MFld(readFldWidgets);

    fld.read(in);

    while (fld.getCols() != 0)
    {
      // Special flag 8 marks the status message field
      if ((fld.getSpecial() & MFld.FLD_SPEC_STAT_MSG) == MFld.FLD_SPEC_STAT_MSG)
        CharView.stat_msg_fld = fld;
      else
        fldBlocks.addElement(fld);

      fld = new MFld(readFldWidgets);
      fld.read(in);
    }
  }

  public TAddField(boolean fldWidgets)
  {
    readFldWidgets = fldWidgets;
  }
  
};
