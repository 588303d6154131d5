package comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import view.CharView;

/**
 * <p>
 *
 * This is the base class of different types of transaction objects for the
 * different tasks that Joe needs to perform on the client and server actions.
 *
 */
public abstract class Transaction {
  public final static String what_str =
      "@(#)Appx $Header: /src/cvs/joe/comm/Transaction.java,v 1.1.2.3 2011/11/21 22:41:04 jdoe Exp $";
  protected DataInputStream in;
  protected DataOutputStream out;
  protected java.net.Socket socket;
  /**
   * Static, so one view is shared by every transaction. TSendFile draws its progress through it,
   * so setView() must run before a file transfer.
   */
  protected static CharView view = null;

  /**
   * Central routine for all Transactions to obtain the setup streams for
   * their processing to be conducted
   *
   * @param inStr DataInputStream object that is designed to read in data
   * @param outStr DataOutputStream that is designed to write the data
   * @param socket Socket the streams belong to
   */
  protected void setStreams(DataInputStream inStr,
      DataOutputStream outStr, Socket socket) {
    // Stored as given, so this transaction shares these streams with whoever set them.
    this.in = inStr;
    this.out = outStr;
    this.socket = socket;
  }

  /**
   * Allows the Transaction to use generic InputStream and OutputStream objects
   * as DataInput and DataOutput streams
   *
   * @param in
   * @param out
   * @param socket
   */
  protected void setStreams(InputStream in, OutputStream out,Socket socket) {
    // DataInputStream adds no buffering of its own, so wrapping the raw stream does not consume
    // bytes beyond what the transaction reads.
    this.in = new DataInputStream(in);
    this.out = new DataOutputStream(out);
    this.socket = socket;
  }

  /**
   * Setups the view object to be used when a transaction needs to make
   * modifications to the interface object
   *
   * @param v CharView
   */
  protected static void setView(CharView v) {
    view = v;
  }

  /**
   * Subclasses read from in and/or write to out, so setStreams() must be called first or those
   * fields are null.
   */
  public abstract void start() throws IOException;

}
