package comm;

import comm.msg.MToken;

import java.io.IOException;

/**
 * <p>
 *
 * Exchanges an MToken with the other side of the connection.
 *
 */
public class TToken
    extends Transaction {
  public final static String what_str =
      "@(#)Appx $Header: /src/cvs/joe/comm/TToken.java,v 1.1.2.2 2003/09/25 21:03:03 jdoe Exp $";
  public final static byte type = 'O';
  private MToken token;  // Instance Variables

// BEGIN TToken() ---constructor
  public TToken() {
    super();
  } // END TToken

// BEGIN getToken()
  /**
   * Gets the MToken to be used for communicating between the two versions of
   * Joe on client and server.
   *
   * @return MToken containing the version information to be used for the
   *     communication
   */
  public MToken getToken() {
    return token;
  } // END getToken()

  /** Constructor that creates the MToken to be sent
   *
   * @param group
   * @param start
   * @param max
   */
  public TToken(int group, int start, int max) {
    this();
    // group is narrowed to short, so 65537 becomes 1.
    token = new MToken( (short) group, start, max);
  }

  // BEGIN setToken
  /**
   * Sets the instance MToken to be used for communication
   *
   * @param newToken MToken object with the tokens to be used when
   *                         communcation between two Joes
   */
  public void setToken(MToken newToken) {
    token = newToken;
  } // END setToken()

  // BEGIN start()
  /**
   * Reads the MToken from the stream when none is set, otherwise writes the
   * set MToken.
   *
   * @throws java.io.IOException - Read error with a stream
   */
  public void start()
      throws IOException {
    // The direction depends on token. The no-argument constructor leaves it null, so start() reads
    // one and keeps it for getToken(). The three-argument constructor or setToken() makes start()
    // write it instead.
    if (this.token == null) {
      this.token = new MToken();
      this.token.read(in);
    }
    else {
      this.token.write(out);
    }
  } // END start()

}
