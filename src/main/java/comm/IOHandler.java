package comm;

import comm.msg.Compressor;
import comm.msg.MDragAndDrop;
import comm.msg.MGuiEditCmd;
import comm.msg.MStatus;
import comm.msg.MToken;

import debug.AppxDebug;

import doc.AppxToolkit;
import doc.Document;
import doc.Globals;

import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import netscape.security.PrivilegeManager;

import view.AppxMain;
import view.CharView;
import view.UserDialog;

public class IOHandler implements Runnable {
   public static final String what_str =
"@(#)Appx $Header: /src/cvs/joe/comm/IOHandler.java,v 1.2.2.75 2013/11/14 06:06:06 builder Exp $"; 
   public static IOHandler currentHandler = null;
   private Socket socket;
   Document doc;
   public CharView view;
   private InputStream in;
   private OutputStream out;
   public DataInputStream inStr;
   public DataOutputStream outStr;
   private byte localCache[][];
   private byte answer[];
   private byte answerNull[];
   private byte answerNullCompressed[];
   private int srvFeatureMask = 0;				// Features supported by the Server
   private int cliFeatureMask = DEFAULT_FEATURE_MASK;  // Default Features supported by the Client
   private int comFeatureMask = 0;				// Features which are in common between Server and Client
   private int srvFeature2Mask = 0;				// 2nd Tier Server Features
   private int cliFeature2Mask = DEFAULT_FEATURE2_MASK;            // 2nd Tier Default Client Feature mask
   private int comFeature2Mask = 0;				// 2nd Tier Common Features between Server and Client
   private byte ssl;
   private TLongData longData = null;
   private TSlctkeysData slctkeysData = null;
   public ArrayList<MDragAndDrop> dndData = null;
   protected static int vers;
   public TShow show;
 
   public static String module = new String("comm.IOHandler");
   public static final int E_IO_ERROR            = 1;
   public static final int E_CONNECTION_REFUSED  = 2;
   public static final int E_LOGIN_INCORRECT     = 3;
   public static final int E_SERVER_ERROR        = 4;
   public static final int E_HOSTNAME_ERROR      = 5;
   public static final int E_SSL_HANDSHAKE_ERROR = 6;

   
   /**
     *  NOTE:  All features after {@code FEATURE_TABLE_WIDGETS} are
     *           referenced via the {@code comFeature2Mask}, a second tier
     *           bitmask for the additional features.<p>
     *  
     */
   public static final int DEFAULT_FEATURE_MASK           = 0xFFFFFFFB;		// Default Client Mask
   public static final int MAX_FEATURE_MASK               = 0xFFFFFFFB;		// Top for getComFeatureMask()
   public static final int MIN_FEATURE_MASK               = 0x00002472;		// Bottom for getComFeatureMask()
   /**
    * All four 2nd tier bits, 0x01 to 0x08.
    */
   public static final int DEFAULT_FEATURE2_MASK          = 0x0F;			// Default 2nd. Tier Client Mask
   public static final int MAX_FEATURE2_MASK              = 0x0F;			// Top for getComFeature2Mask()
   public static final int MIN_FEATURE2_MASK              = 0;				// Bottom for getComFeature2Mask()

// Lower 16 bits
   public static final int FEATURE_RUNNING_GUI_CLIENT     = 0x00000001;	// COM Sends Attach Msg to server if it's set
   public static final int FEATURE_PASS_PROC_ID_ON_INIT   = 0x00000002;	// COM Sends procID on initialization to server
   public static final int FEATURE_LOAD_KEYMAP_FROM_SERVER = 0x00000004;	// COM Loads keymap from server's KeymapDirectory
   public static final int FEATURE_RUN_VIA_RT_LOAD        = 0x00000008;	// COM Starts server via RT/LOAD in CharView
   
// Backward Compatibility Support Flags
   public static final int FEATURE_DATA_PALETTE_SUPPORT   = 0x00000010;	// Backward Compatibility -- Backround/Foreground Color
   public static final int FEATURE_DOWNLOAD_FILE          = 0x00000020;	// Backward Compatibility -- Send File to Client
   public static final int FEATURE_UPLOAD_FILE            = 0x00000040;	// Backward Compatibility -- Receive File from Client
   
// Control Feature Activations
   public static final int FEATURE_ADD_FIELD              = 0x00000080;	// Activates Automatic submission of TAddField
   public static final int FEATURE_GET_LANG_BLK           = 0x00000100;	// Calls TLangBlockLoad to load application language data
   public static final int FEATURE_BUTTONS                = 0x00000200;	// activates TButton support in the COM
   public static final int FEATURE_CLI_PRINT              = 0x00000400;	// Activates TPrint Processing in the COM
   public static final int FEATURE_REL41P1_SELECT         = 0x00000800;	// Activates Selection List Mgt Processing
   public static final int FEATURE_REL41P2_TOKENS         = 0x00001000;	// Activates Quick Chars/Tokens
   public static final int FEATURE_FILTER_BOXES           = 0x00002000;	// Activates Filter boxes in selection lists
   public static final int FEATURE_DATE_CHOOSER           = 0x00004000;	// Activates date chooser
   
// Dynamic Menu Feature Activations
   public static final int FEATURE_AUTO_MENUS             = 0x00008000;	// Activates Dynamic Menu processing
   public static final int FEATURE_BOX_ITM_WDGT           = 0x00010000;	// Send Widget Suggestion to Server
   public static final int FEATURE_GUI_EDIT_CMD           = 0x00020000;	// activates GUI edit commands
   public static final int FEATURE_LONG_DATA              = 0x00040000;	// activate long data packet transaction
   public static final int FEATURE_TOKEN_SCANS            = 0x00080000;	// activates token scans
   public static final int FEATURE_JOE2_GUI_CLIENT        = 0x00100000;	// COM Sends Attach Msg to server if it's set
   public static final int FEATURE_NO_END_PARAG           = 0x00200000;	// suppress return to next line command at end of paragraph
   public static final int FEATURE_CLIENT_CLIPBOARD       = 0x00400000;	// activate the GUI client clipboard option
   public static final int FEATURE_CONSTANTS_EXCH         = 0x00800000;	// activate the built-in constants exchange
   public static final int FEATURE_SERVER_TOOLBARS        = 0x01000000;	// the server will send a toolbar description
   
// Additional Control Feature Activations
   public static final int FEATURE_CLIENT_PATH_EXPANSION  = 0x02000000;	// Client expansion of env variables in paths
   public static final int FEATURE_ALPHA_CHANNEL_COLORS   = 0x04000000;	// Enable use of alpha channel in RGB color definitions from server
   public static final int FEATURE_LONG_TOKENS            = 0x08000000;	// Enables use of canned USTS (Name,Ticker,Sedol sets) of tokens.
   public static final int FEATURE_SERVER_PULLDOWNS       = 0x10000000;	// Downloads Pulldown lists from AppxServer to the Expert Client's filebar
   public static final int FEATURE_LOGIN_FAILURE_MESSAGE  = 0x20000000;	// Enables Login Failure message display
   public static final int FEATURE_TABLE_WIDGETS          = 0x40000000;	// Enable clients which support "Table Widget XREF Processing"
   
// Feature2 Activation
   public static final int FEATURE_FEATURE2               = 0x80000000;	// Enable Feature2 Support for 2nd Tier Feature Set
   
// 2nd Tier Features
   public static final int FEATURE2_RECONNECT             = 0x00000001;	//	Enable Session Reconnections
   public static final int FEATURE2_INTERRUPT             = 0x00000002;	//	Enable AppxServer interrupts
   public static final int FEATURE2_SCROLLPANE_RESIZE     = 0x00000004;	//	Enable Client MainWindowPane Resize
   public static final int FEATURE2_TABLE_SORTDATA        = 0x00000008;	//	Enable SORTDAT option on Table Widgets

   public static final char COM_END_PARAG_DFLT            = (char)0xB6;	//	no end of paragraph default

   public static final int VERSION = 4;
   private static final String[] errorMessage = {"Network I/O error", "Connection refused by host", "Incorrect login information", "Network server error", "Unknown Host error", "SSL Handshake or Certificate error" };
   private String lastHost;
   private int lastPort;
   
   /**
     *  Returns the Socket that has been established in {@code connect}
     * 
     *  @return  the Socket that has been established in {@code connect}
     */     

	public Socket getSocket() { return socket; }

   /**
     *  Asks the server to add an Image Object.
     *  
     *  @param ap  The Application Id of the image
     *  @param fld  The Field Id of the image
     *  @param r  The Row of the image
     *  @param c  The Col of the image
     *  
     */

public void addImageItem(String ap, String fld,int r,int c) {
  TAddItem	addItem = new TAddItem(ap,fld,r,c);
  try {
    // No serverLoop call follows, so the reply is left for the running loop.
    initiate(new TCommand(3,(byte)70));
    initiate(addItem);
  } catch(IOException e) { System.err.println(module+".addImageItem() IOException = "+e); }
}

/**
 * Values build up here until the next sendShow sends and clears them.
 */
public void addLongData(int row,int col,byte[] value) {
	if (longData == null) {
		longData = new TLongData();
	}
	longData.add(row,col,value);
}

public void addLongData(int row,int col,String value) {
	if (longData == null) {
		longData = new TLongData();
	}
	longData.add(row,col,value);
}

/**
 * True only if every bit in featureMask is in the common mask. A mask of 0 always passes.
 */
public boolean checkForFeature(int featureMask) {

	if((comFeatureMask & featureMask) == featureMask) {		// Check that the feature is available
		return true;
	}
	return false;
}

/**
 * Same rule as checkForFeature, applied to the 2nd tier common mask.
 */
public boolean checkForFeature2(int feature2Mask) {

    if((comFeature2Mask & feature2Mask) == feature2Mask) {		// Check that the feature is available
        return true;
    }
    return false;
}

public boolean connected() {
  if (in == null || vers == 0) return false;
  return true;
}

public String connect(String host, int port,String user, String password, String startAP, String startDB, String startTY, String startPR, boolean remap, UserDialog ud, int reconnectid) {

// Cleared first so that a plaintext or failed connection never reports the trust level or
// certificate of an earlier connection. They are set again only after a successful handshake in
// secureConnection.
AppxTrustManager.setTrustLevel(null);
Globals.setTrustLevel(null);
Globals.setCurrentCertificate(null);

lastHost = host;
lastPort = port;

  if (CharView.browserID == 1) {
    try {
      PrivilegeManager.enablePrivilege("TerminalEmulator");
      PrivilegeManager.enablePrivilege("DatabaseAccess");
    } catch (Exception e) { System.err.println("oops e="+e); }
  }

  // vers is static and shared by every handler. Anything outside 2..4, including 0, is reset to
  // VERSION before login. connected() treats 0 as not connected.
  if (vers<2 || vers>4) {
    vers=VERSION;
  }

if (! host.equals("invoke")) {			// The 'invoke' host means that a separate process has to be
    // started and it connects back to a local server socket
  try {												// Try opening a connection to the given host and port
    InetAddress               inetAddr     = InetAddress.getByName(host);
    InetSocketAddress         inetSockAddr = new InetSocketAddress(inetAddr, port);
    socket=new Socket();
    // Connection attempts give up after 3000 ms.
    socket.connect(inetSockAddr, 3000);
    socket.setTcpNoDelay(Globals.getOptionValueBoolean("tcpNoDelay"));
    socket.setKeepAlive(true);
      ssl=negotiateSslType(socket.getOutputStream(),socket.getInputStream());
      // If we were talking to a pre-SSL version of the server
      // we reopen the socket before continuing.
      if (ssl == 'X') {
	socket.shutdownInput();
	socket.shutdownOutput();
        socket.close();
        socket=new Socket();           // open using default (non-SSL) socket
        socket.connect(inetSockAddr, 3000);
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(Globals.getOptionValueBoolean("tcpNoDelay"));
        System.err.println("IOHandler.connect() socket.setTcpNoDelay("+socket.getTcpNoDelay()+")");
      }
      // No negotiation was sent, treat it like a server without SSL support.
      if (ssl == 'x') {
        ssl='X';
      }
      System.err.print("SSL Negotiation: Client="+Globals.getOptionValueString("SSLMode")+", Server Negotiated=");
      if (ssl == 'R') System.err.println("Rejected");
      if (ssl == 'P') System.err.println("Plaintext");
      if (ssl == 'S') System.err.println("SSL");
      if (ssl == 'X') System.err.println("Plaintext, pre-4.3 server");

      // If the server rejected our connection attempt we must abort
      // to prevent the server from getting confused.
      if (ssl == 'R') return "SSL Connection Type rejected by server";

      // If the Client is configured for SSL_DISABLED but the server
      // is negotiating an SSL connection we must reject it.
      if (ssl == 'S' && Globals.getOptionValueString("SSLMode").equals("disabled")) {
        // ans starts as 1 (JOptionPane.NO_OPTION), so when no mismatch is allowed and only the
        // message is shown, the connection is rejected.
        int ans=1;
        if (Globals.getOptionValueBoolean("SSLMismatchAllowed")) {
           ans = JOptionPane.showConfirmDialog(CharView.view_2,
                                  "The server that you are connecting to requires SSL\n" +
                                  "connections.  If you continue with this connection the\n" +
                                  "data sent over the network will be secure using SSL.\n\n" +
                                  "Continue to connect using SSL?",
                                  "SSL Handshake Mismatch",
                                  JOptionPane.YES_NO_OPTION,
                                  JOptionPane.INFORMATION_MESSAGE);
        } else {
           JOptionPane.showMessageDialog(CharView.view_2,
                                  "The server that you are connecting to requires SSL\n" +
                                  "connections.  Your client is configured to disable\n" +
                                  "SSL connections.  You must change your client SSL\n" +
                                  "settings if you wish to connect to this server.",
                                  "SSL Handshake Mismatch",
                                  JOptionPane.ERROR_MESSAGE);
        }
        if (ans==1) {
          socket.shutdownInput();
          socket.shutdownOutput();
          socket.close();
          return "Connection rejected, Server requires SSL";
        }
      }
      // If the Client is configured for SSL_REQUIRED but the server
      // is not negotiating an SSL connection we must reject it.
      if ((ssl == 'P' || ssl == 'X') && Globals.getOptionValueString("SSLMode").equals("required")) {
        // ans starts as 1, which is not YES_OPTION, so the message-only path rejects.
        int ans=1;
        if (Globals.getOptionValueBoolean("SSLMismatchAllowed")) {
           ans = JOptionPane.showConfirmDialog(CharView.view_2,
                                  "The server that you are connecting to does not support SSL\n" +
                                  "connections.  If you continue with this connection the\n" +
                                  "data sent over the network will not be secure.\n\n" +
                                  "Continue to connect without using SSL?",
                                  "SSL Handshake Mismatch",
                                  JOptionPane.YES_NO_OPTION,
                                  JOptionPane.WARNING_MESSAGE);
        } else {
           JOptionPane.showMessageDialog(CharView.view_2,
                                  "The server that you are connecting to does not support\n" +
                                  "SSL connections.  Your client is configured to require\n" +
                                  "SSL connections.  You must change your client SSL\n" +
                                  "settings if you wish to connect to this server.",
                                  "SSL Handshake Mismatch",
                                  JOptionPane.ERROR_MESSAGE);
        }
        if (ans!=JOptionPane.YES_OPTION) {
          socket.shutdownInput();
          socket.shutdownOutput();
          socket.close();
          return "Connection rejected, Server requires non-SSL";
        }
      }

    if (ssl != 'S') {
      out = new AppxOutputStream( socket.getOutputStream() );
      in = new AppxInputStream( socket.getInputStream(), (AppxOutputStream)out );
      inStr = new DataInputStream( in );
      outStr = new DataOutputStream( out );
    } else {
      if (!secureConnection()) {
        return "Failed to secure SSL connection";
      }
      if ((inStr == null) || (outStr == null)) {
        return xlateMessage(E_SSL_HANDSHAKE_ERROR );                                                // Connection Error
      }
    } 
  } catch(UnknownHostException e) {
    System.err.println(Thread.currentThread()+" "+module+".connect(): Unknown Host");
    return xlateMessage( E_HOSTNAME_ERROR);  // Connection Error
  } catch(IOException e) {
    System.err.println(Thread.currentThread()+" "+module+".connect(): Connection Error");
    e.printStackTrace();
    return xlateMessage( E_CONNECTION_REFUSED );  // Connection Error
  }
  try {												// Try logging into the existing port/host

    TLogin login = (TLogin)initiate(new TLogin(user,password,startAP,startDB,startTY,startPR,remap,vers,ud,reconnectid));
    if(login.loginOK == false) {  // User ID incorrect
      if( login.getFailureMessage() == null )  return xlateMessage( E_LOGIN_INCORRECT );   // Default failure message
      return login.getFailureMessage();
    }
    if (login.serverOK == true) {  // Server is an Appx Server
      // The protocol version is lowered to the server's version when that is older, and never
      // raised.
      if (login.remote_version < vers)
        vers = login.remote_version;

      return null;
    } else {
      return xlateMessage( E_SERVER_ERROR );  // Not an AppxServer
    }
  } catch(IOException e) {
    e.printStackTrace();
    return xlateMessage( E_IO_ERROR );                                                            // Non-conversational I/O Error
  }
} else {
  try {												// Start new Appx Server in the given app,file,proc
    // Port 0 lets the system choose a free port, and 5 is the backlog. The started process is told
    // this port with -x.
    ServerSocket server = new ServerSocket(0,5);  // Create a server socket on a system chosen port number
    String startupArgs = "";
    if (Globals.getOptionValueString("runApplication") != null) {
      startupArgs = startupArgs + " -a=" + Globals.getOptionValueString("runApplication");
    }
    if (Globals.getOptionValueString("runDatabase") != null) {
      startupArgs = startupArgs + " -d=" + Globals.getOptionValueString("runDatabase");
    }
    if (Globals.getOptionValueString("runProcessType") != null) {
      startupArgs = startupArgs + " -t=" + Globals.getOptionValueString("runProcessType");
    }
    if (Globals.getOptionValueString("runProcess") != null) {
      startupArgs = startupArgs + " -p=" + Globals.getOptionValueString("runProcess");
    }
    // user holds the command line that is run, not a login name.
    Runtime.getRuntime().exec(user+" -x=localhost:"+server.getLocalPort()+" -m=WINDOWS"+startupArgs);
    // accept has no timeout, so this blocks until the started process connects back.
    socket = server.accept();				// Wait for Appx server to connect to our socket
    socket.setTcpNoDelay(Globals.getOptionValueBoolean("tcpNoDelay"));
    System.err.println("IOHandler.connect() socket.setTcpNoDelay("+socket.getTcpNoDelay()+")");
    out = new AppxOutputStream( socket.getOutputStream() );
    in = new AppxInputStream( socket.getInputStream(), (AppxOutputStream)out );
    inStr = new DataInputStream( in );
    outStr = new DataOutputStream( out );
    // The server sends one MStatus first; it is read here so the next read starts at the first
    // real command.
    MStatus stat = new MStatus();		// Force software to read the 0 MStatus the server sends
    stat.read(in);
    return null;
  } catch(IOException e) {			// Non-conversational I/O Error or connection was refused by the Appx server
    System.err.println(Thread.currentThread()+" "+module+".connect(): Unknown Host");
    e.printStackTrace();
    return xlateMessage( E_CONNECTION_REFUSED );
  }
}
}

/**
 * Do the SSL Socket type Negotiation, if the user has enabled secure SSL connections
 * we must see if the server will negotiate an SSL Socket.  If SSL is disabled
 * no negotiation is sent.
 */
private byte negotiateSslType(OutputStream os, InputStream is) {
  if (Globals.getOptionValueString("SSLMode").equalsIgnoreCase("disabled")) {
    return 'x';
  }
  byte req[] = new byte[2];
  byte rsp[] = new byte[2];
  req[0]=4;
  if (Globals.getOptionValueString("SSLMode").equalsIgnoreCase("required")) {
    req[1]='s';
  } else if (Globals.getOptionValueString("SSLMode").equalsIgnoreCase("optional")) {
    req[1]='s';
  } else if (Globals.getOptionValueString("SSLMode").equalsIgnoreCase("disabled")) {
    req[1]='p';
  } else {
    req[1]='s';
  }
  try {
    os.write(req);
    // if the server does not negotiate wait on the socket!
    BufferedInputStream bis = new BufferedInputStream( is );
    int cnt = Globals.getOptionValueInteger("SSLHandshakeTimeout");
    // Polls once a second, so SSLHandshakeTimeout=5 waits at most about 5 seconds. A reply of only
    // 1 byte also ends as 'X'.
    while (cnt>0 && bis.available()!=2) {
      Thread.sleep(1000);
      cnt--;
    }
    if (bis.available() != 2) {
      return 'X';
    }
    bis.read(rsp);
  } catch (Exception e) {
    return 'R';
  }
  return rsp[1];
}

private SSLSocketFactory sslsocketfactory = null;
private SSLSocket sslsocket = null;
public boolean secureConnection() {
  try {
     sslsocketfactory = AppxTrustManager.getAppxSSLSocketFactory();
     // The false argument keeps the plain socket open when the SSL socket is closed, which lets
     // secureConnection2 run a new handshake over the same connection.
     sslsocket = (SSLSocket) sslsocketfactory.createSocket(socket, lastHost, lastPort, false);
     sslsocket.startHandshake();

     // assign the trust level and the current certificate to the Globals object
     Globals.setTrustLevel(AppxTrustManager.getTrustLevel());
     Globals.setCurrentCertificate(AppxTrustManager.getCurrentCertificate());

     out = new AppxOutputStream( sslsocket.getOutputStream());
     in = new AppxInputStream( sslsocket.getInputStream(), (AppxOutputStream)out);

  } catch(Exception e) {
      System.err.println("IOHandler.connect(ssl error) e="+e);
      in = null;
      out = null;
      return false;                                                                                    // Connection Error
   }

  if ((in == null) || (out == null)) {
      inStr = null;
      outStr = null;
      return false;
  } else {
      inStr = new DataInputStream( in );
      outStr = new DataOutputStream( out );
      return true;
  }
}

public boolean secureConnection2() {
   if (ssl=='P' || ssl=='X') return true;
   try {
     // Invalidating the session stops the next handshake from resuming it. Plaintext connections
     // ('P' or 'X') return true without touching any stream.
     sslsocket.getSession().invalidate();
     sslsocket.close();
     return secureConnection();
   } catch(Exception e) {
      System.err.println("IOHandler.connect(ssl error) e="+e);
      return false;                                                                                    // Connection Error
   }
}

public void deferEdit(int row, int col, int height, int width, int op) {
  TDeferEdit edit = new TDeferEdit(row, col, height, width, op);
  try {
    // Each request sends a TCommand header before its payload. Under newTypeaheadCode the reply is
    // read here by running serverLoop.
    initiate(new TCommand(3, (byte)78));
    initiate(edit);
    if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
      serverLoop();
    }
  } catch(IOException e) {
    System.err.println(module+".deferEdit() IOException = "+e);
  }
}

public void disconnect() throws IOException {

  // Sets socket to null, so a second call throws NullPointerException.
  socket.close();
  in = null; out = null;
  socket = null;
}

public void fireObjectEvent(int handle, int return_code) {

  TObjectEvent evt = new TObjectEvent();
  evt.setReturnHandle(handle);
  evt.setReturnError(return_code);
  try {
    initiate(evt);
    if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
      serverLoop();
    }
  } catch (IOException e) { System.err.println(module+".filreObjectEvent() IOException = "+e); }
}

public void formatDate(int row, int col,byte[] rawDate) {

TFormatDate tran = new TFormatDate(row, col, rawDate);
try {
    initiate(new TCommand(3, (byte)84));
    initiate(tran);
    if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
      serverLoop();
    }
} catch(IOException e) { System.err.println("IOHandler.formatDate(): IOException "+e); }
}

   public void fireServerInterrupt() {

      // Sent only when the interrupt feature was negotiated in case 94; otherwise nothing is
      // written.
      if (checkForFeature2(FEATURE2_INTERRUPT)) {
         try {
            initiate(new TCommand(0, (byte)95));
            outStr.flush();                  // the server loop may be blocked reading: send it now
         } catch (IOException e) { System.err.println("fireServerInterrupt(): IOException "+e); }
      }
   }

public void getAppList() {
  try {
    initiate(new TCommand(0,(byte)28));
    if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
      serverLoop();
    }
  } catch(IOException e) { System.err.println("sendAppListReq(): IOException "+e); }
}

public int getCliFeatureMask() {
   return cliFeatureMask;
}

public int getComFeatureMask() {
   return comFeatureMask;
}

public void getFieldList(String app, String file) {
  try {
    initiate(new TCommand(3,(byte)49));
    initiate(new TFieldList(app,file));
    if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
      serverLoop();
    }
  } catch(IOException e) { System.err.println("sendFieldListReq(): IOException "+e); }
}

public void getFileList(String app) {
  try {
    initiate(new TCommand(3,(byte)29));
    initiate(new TFileList(app));
    if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
      serverLoop();
    }
  } catch(IOException e) { System.err.println("sendFileListReq(): IOException "+e); }
}

public String getResource(String cacheSig, String group, String cachePath) {
  TResource resource = new TResource(cacheSig, group, cachePath);
  try {
    initiate(new TCommand(3,(byte)83));
    initiate(resource);
    // The reply is read inside the transaction, so no serverLoop call is needed.
    return resource.getResource();
  } catch(IOException e) { System.err.println("sendResourceReq(): IOException "+e); }
  return null;
}

public int getSrvFeatureMask() {
   return srvFeatureMask;
}

public MToken getToken(int group, int start, int max) {

TToken token = new TToken(group, start, max);
try {
    initiate(new TCommand(3, (byte)79));
    // The first TToken carries the request; a fresh TToken then reads the reply.
    initiate(token); token = new TToken();
    initiate(token);
    return token.getToken();
} catch(IOException e) { System.err.println("sendTokenReq(): IOException "+e); }
return null;
}

/**
 * Streams are bound on every call, so transactions started after secureConnection use the SSL
 * streams. Returns the same object so callers can cast it to read the reply.
 */
public Transaction initiate(Transaction t) throws IOException {
  t.setStreams(inStr,outStr,socket);
  t.start();
  return t;
}

public void setDocument( Document document ) {
  doc = document;
  doc.registerIOHandler(this);
}

/**
 * Also sets the view used by every Transaction, not just this handler.
 */
public void setView (CharView v) { view=v; Transaction.setView(v); }

   /**
    * Sets the static currentHandler and the shared static vers, so the latest handler built wins
    * for both.
    */
   public IOHandler(Document document, CharView v, int ver) {
      currentHandler = this;
      doc = document;
      view = v;
      vers = ver;
      if (doc != null) {
         doc.registerIOHandler(this);
      }
      if (view != null) {
         Transaction.setView(v);
      }
   }

   public IOHandler(Document document, CharView v) {
      this(document,v,VERSION);
   }

/**
 *  Asks the server to move an image item on the screen.
 *
 *  @param oldRow original row on the screen holding the image
 *  @param oldCol  original col on the screen holding the image
 *  @param newRow  screen Row of where to move the image
 *  @param newCol  screen Col of where to move the image
 */

public void moveImageItem(int oldRow, int oldCol, int newRow, int newCol) {
  TMoveItem moveItem = new TMoveItem(oldRow,oldCol,newRow,newCol);
  try {
    initiate(new TCommand(3,(byte)76));
    initiate(moveItem);
    if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
      serverLoop();
    }
  } catch(IOException e) { System.err.println(module+".moveImageItem() IOException = "+e); }
}

/**
 *   Asks the server to resize an image item on the screen.
 *
 *   @param oldRow  previous Row of the image
 *   @param oldCol  previous Col of the image
 *   @param newRow  new Row coordinate where image (top left) should appear on the screen
 *   @param newCol  new Col coordinate where image (top left) should appear on the screen
 *   @param newRows  new Height of the image in rows
 *   @param newCols  new Width of the image in cols
 */

public void resizeImageItem(int oldRow, int oldCol, int newRow, int newCol, int newRows, int newCols) {
  TResizeItem resizeItem = new TResizeItem( oldRow, oldCol, newRow, newCol, newRows, newCols );
  try {
    initiate(new TCommand(3,(byte)77));
    initiate(resizeItem);
    if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
      serverLoop();
    }
  } catch(IOException e) { System.err.println(module+".resizeImageItem() IOException = "+e); }
}

// run()  allows use of java.lang.Thread

public void run() {
  serverLoop();                                                                               // Run the loop a separate thread
}

/**
 * Builds a GUI edit command and sends it to the server.
 * 
 * @param cmd   Server Command code
 * @param subCmd  Server Sub Command (Determines type of operation)
 * @param pOldRow  Original Row Location
 * @param pOldCol  Original Col Location
 * @param pNewRow  Destination Row Location
 * @param pNewCol  Destination Col Location
 * @param sRows  Size in Rows (or new Height)
 * @param sCols  Size in Cols (or new Width)
 * @param ap  Application of object
 * @param fld  Image Object's fieldId
 */

public void sendGuiEditCmd(int cmd, int subCmd, int pOldRow, int pOldCol, int pNewRow, int pNewCol, int sRows, int sCols, String ap, String fld) {
  MGuiEditCmd editCmd = new MGuiEditCmd( cmd, subCmd, pOldRow, pOldCol, pNewRow, pNewCol, sRows, sCols, ap, fld );

  sendGuiEditCmd( editCmd );
}

/**
 * Sends a GUI edit command to the server, if the server supports it.
 * 
 * @param editCmd  The GUI edit command describing the image object being manipulated.
 */

public void sendGuiEditCmd( MGuiEditCmd editCmd) {
  // Nothing is sent when the server did not agree to GUI edit commands.
  if (checkForFeature(FEATURE_GUI_EDIT_CMD) ) {
    TGuiEditCmd       tForm = new TGuiEditCmd(editCmd);

    try {
        initiate(new TCommand(3, (byte)82));
        initiate(tForm);
    } catch(IOException e) { System.err.println(module+".sendGuiEditCmd() IOException = "+e); }
  }
}

/**
 * Builds a reply where 0 means the cell is unchanged since the screen snapshot taken at the last
 * show (case 12), and any other value is the new byte. In non-WAIT modes an all-zero compressed
 * buffer is sent instead of the diff.
 */
public void sendShow() {
  Document.setLocked(true);
  if ((doc.display.mode&TShow.M_COMPARE)!=0) {
    show.success = false;
    for (int r = 0; r<Document.sizMax.height; r++) {
      for (int c = 0; c<Document.sizMax.width; c++) {
        if (doc.screen[r][c] == localCache[r][c]) {
          answer[r*Document.sizMax.width + c] = 0;
        } else {
          answer[r*Document.sizMax.width + c] = doc.screen[r][c];
        }
        if (! show.success) {
          // success turns true only when some cell differs from doc.cache outside the last three
          // rows. For example, with a height of 25 only rows 0 to 21 count.
          if (r < (Document.sizMax.height-3) && doc.screen[r][c] != doc.cache[r][c]) {
            show.success = true;
          }
        }
      }
    }
  } else if ((doc.display.mode&TShow.M_WAIT)!=0) {
    show.success=true;
    for (int r = 0; r<Document.sizMax.height; r++) {
      for (int c = 0; c<Document.sizMax.width; c++) {
        if (doc.screen[r][c] == localCache[r][c]) {
          answer[r*Document.sizMax.width + c] = 0;
        } else {
          answer[r*Document.sizMax.width + c] = doc.screen[r][c];
        }
      }
    }
  } else {
    show.success=true;
  }
  try {
    initiate(new TCommand(2,(byte)12));
    if ((doc.display.mode&TShow.M_WAIT)==0) initiate(new TUpdateScreen(answerNullCompressed,true));
    else initiate(new TUpdateScreen(answer));
    initiate(show);
  } catch (IOException e) { System.err.println("sendShow(): IOException "+e); System.exit(0); }
  // The cache is refreshed only after the show is sent, so the comparison above always runs
  // against the previously saved screen.
  if ((doc.display.mode&TShow.M_SAVE)!=0) {
    for (int r = 0; r<Document.sizMax.height; r++) {
        System.arraycopy(doc.screen[r],0,doc.cache[r],0,Document.sizMax.width);
    }
  }
  // Long data is sent with every show while the feature is active, as an empty TLongData if
  // nothing was added. It is then dropped so the next show starts empty.
  if (checkForFeature(FEATURE_LONG_DATA)) {
    try {
      initiate(new TCommand(2,(byte)86));
      if (longData == null) longData = new TLongData();
      initiate(longData);
      longData = null;
    } catch (IOException e) { System.err.println("sendShow(): IOException "+e); }
  }
  // Selected keys and drag-and-drop data are sent once and cleared, so each show carries only data
  // gathered since the previous one.
  if (checkForFeature(FEATURE_TABLE_WIDGETS)) {
    try {
      initiate(new TCommand(2,(byte)90));
      if (slctkeysData == null) slctkeysData = new TSlctkeysData(CharView.view_2.getSelectedKeys());		// Construct
      initiate(slctkeysData);
      slctkeysData = null;
	  initiate(new TCommand(2,(byte)92));
	  initiate(new TDragAndDrop(dndData));
	  dndData = null;
    } catch (IOException e) { System.err.println("sendShow(): IOException "+e); }
  }
  doc.resetMenus();
  return;
}

	/**
	 * Reads server commands until a read fails or a command ends the loop. With newTypeaheadCode
	 * it also returns as soon as the Document is unlocked, which lets the request methods call it
	 * to consume their reply on the caller's thread.
	 */
	public void serverLoop() {
    boolean finished = false;
		TCommand command = null;
      // Allocated only once so the snapshot from the last show survives between calls. The answer
      // buffers are rebuilt on every call from the current sizMax.
      if (localCache == null) localCache = new byte[Document.sizMax.height][Document.sizMax.width];	// a loop for a request (84) keeps the screen of the show
		answer = new byte[Document.sizMax.height*Document.sizMax.width];
		answerNull = new byte[Document.sizMax.height*Document.sizMax.width];
      for (int i = Document.sizMax.height*Document.sizMax.width-1; i >= 0; i--)
         answerNull[i] = 0;
		answerNullCompressed = Compressor.compress(answerNull);

		do {
        try {

          // The lock is set again on every pass. Under newTypeaheadCode only a case that unlocks
          // lets the loop exit early.
          Document.setLocked(true);
          if (doc.isServerInterrupt()) {
             doc.setServerInterrupt(false);
          }
      
          command = (TCommand)initiate(new TCommand());

          Document.setLocked(true);
          Document.setGotTimeout(false);

				switch (command.command) {
					// The loop ends on a timeout only when a view and a top box exist. Otherwise
					// it keeps reading.
					case -1: {                                            // Timeout: hand focus back to the top box
          if (view != null) { if (CharView.topBox != null) {
             EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
             ComponentEvent event = new ComponentEvent(CharView.topBox.getCatchFocus(),
                                         ComponentEvent.COMPONENT_MOVED);
             queue.postEvent(event);

             Document.setGotTimeout(true);
             Document.setLocked(false);
             finished = true;
          }}

						break;
					}
				   case 10: {                                            // Negotiate the GUI options
						view.setStatusText("Negotiating GUI Interface options...");
						view.repaint();
						initiate(new TInit());
					break;
					}
					case 12: {                                            // Show the screen
						show = (TShow)initiate(new TShow(checkForFeature(IOHandler.FEATURE_BOX_ITM_WDGT), doc.button));
						if ((show.display.mode & TShow.M_ALARM) == TShow.M_ALARM) {
							view.beep();
						}
						doc.display = show.display;
						// This snapshot is the baseline that sendShow diffs against.
						for (int r = 0; r < Document.sizMax.height; r++) {
							System.arraycopy(doc.screen[r],0,localCache[r],0,Document.sizMax.width);
						}
						// The screen is redrawn when the M_SHOW bit is set or the mode is exactly
						// M_COMPARE. Only WAIT modes unlock and replay typeahead.
						if ((doc.display.mode & TShow.M_SHOW) != 0 || doc.display.mode == TShow.M_COMPARE) {
							doc.update();
							if ((doc.display.mode & TShow.M_WAIT) != 0) {
								Document.setLocked(false);
								view.processTypeaheadBuffer();
							}
						}
					break;
					}
					case 14: {                                            // Server ends the session
					  doc.finish = true;
					  disconnect();
						if (Globals.getOptionValueBoolean("clearCache")) {
							if (AppxDebug.isLoggingEnabled()) {
								System.err.println("Clearing cachePath="+Globals.getOptionValueString("cachePath"));
							}
							AppxToolkit.removeFiles(Globals.getOptionValueString("cachePath"),true,true);
						}
					finished = true;
					AppxMain.appxmain.cleanup();
					System.exit(0);
               if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
                 Document.setLocked(false);
               }

					break;
					}
					case 17: {                                            // Attach to the server session
						view.setStatusText("Attaching GUI interface to server session...");
						view.repaint();
						initiate(new TAttach(Document.siz, Document.sizMin, Document.sizMax));
						view.newConnection();
					break;
					}
					case 19: {                                            // Load a keymap
						view.setStatusText("Loading Initialization data from server...");
						view.repaint();

  						if (doc.keymap == null) {
  							doc.keymap = new Hashtable<>();
  						}

						TKeymap tk = (TKeymap)initiate(new TKeymap());
  						doc.keymap.put(tk.map.id, tk.map);  // Get keymap
						// Once more than three keymaps are held, each further keymap is followed
						// by a bare TCommand.
						if (doc.keymap.size() > 3) {
							initiate(new TCommand());  // send release
						}
					break;
					}
					case 21: {
						TUpdateScreen scr = (TUpdateScreen)initiate(new TUpdateScreen());
						// Row r occupies data[r*width] to data[r*width+width-1]; with width 80,
						// row 2 starts at index 160. Schanges gets the raw row, while screen takes
						// only nonzero bytes, so 0 means "leave this cell".
						for (int r = 0; r < Document.sizMax.height; r++) {
						  try {
							   System.arraycopy(scr.data, r*Document.sizMax.width,doc.Schanges[r],0,
                             Document.sizMax.width);
						  } catch (Exception e) {
						    System.err.println("IOHandler.serverLoop() arraycopy() exception: "+e);
						    System.err.println("-->System.arraycopy(scr.data, "+
                              "r * Document.sizMax.width, "+
                              "doc.Schanges[r], 0, "+
                              "Document.sizMax.width);");
     					    System.err.println("-->  scr.data.length="+scr.data.length+", "+
                               "r="+r+", "+
                               "Document.sizMax.width="+Document.sizMax.width+", "+
                               "doc.Schanges[r].length="+doc.Schanges[r].length);
   						    AppxDebug.logBytes(scr.data);
                      Thread.dumpStack();
						  }
							for (int c = 0; c < Document.sizMax.width; c++) {
								if (scr.data[r*Document.sizMax.width+c] != 0x00) {
									doc.screen[r][c] = scr.data[r*Document.sizMax.width+c];
								}
							}
						}
						break;
					}
					case 22: {
                  TUpdateAttribute attr = (TUpdateAttribute)initiate(new TUpdateAttribute());
						for (int r = 0; r < Document.sizMax.height; r++) {
							for (int c = 0; c < Document.sizMax.width; c++) {
								// A value of -1 leaves the cell's attributes as they were.
								// Otherwise only the low 32 bits are replaced and the extended
								// half is kept.
								if (attr.data[r*Document.sizMax.width+c] != -1) {
									doc.attributes[r][c] = (doc.attributes[r][c] & 0xFFFFFFFF00000000L) |
                                      ((long)attr.data[r*Document.sizMax.width+c] & 0x00000000FFFFFFFFL);
								}
							}
						}
						for (int c = 0; c < Document.sizMax.width; c++) {              // Turn off blink in the attribute field row
							// The int mask sign-extends to 0xFFFFFFFFFFFFFEFF, so only bit 0x100
							// is cleared and the upper 32 bits survive.
							doc.attributes[Document.sizMax.height-4][c] = (doc.attributes[Document.sizMax.height-4][c] & 0xFFFFFEFF);
						}
						break;
					}
					case 25: {
					initiate(new TPing());
					if (!Globals.getOptionValueBoolean("newTypeaheadCode")) {
						Document.setLocked(false);
					}
					break;
					}
				case 26: {

                    TLoadUrl load = new TLoadUrl();
                    initiate(load);
                    doc.loadUrl(load.url());
 							break;
					}
					case 27: {
                  TUpdateExtendedAttribute attrX = (TUpdateExtendedAttribute)initiate(new TUpdateExtendedAttribute());
						for (int r = 0; r < Document.sizMax.height; r++) {
							for (int c = 0; c < Document.sizMax.width; c++) {
								// The mirror of case 22: -1 means unchanged, and the value goes
								// into the upper 32 bits while the low half is kept.
								if (attrX.data[r*Document.sizMax.width+c] != -1) {
									doc.attributes[r][c] = (doc.attributes[r][c] & 0x00000000FFFFFFFFL) |
                                      ((long)attrX.data[r*Document.sizMax.width+c]<<32 & 0xFFFFFFFF00000000L);
								}
							}
						}
						break;
					}
					case 28: {
						view.setStatusText("Downloading App List...");
						view.repaint();

						TAppList appList = new TAppList();
						initiate(appList);
						doc.loadAppList(appList.getList());

						view.setStatusText("");
						view.repaint();
						Document.setLocked(false);
						break;
					}
					case 29: {
						view.setStatusText("Downloading File List...");
						view.repaint();

						TFileList fileList = new TFileList();
						initiate(fileList);
						doc.loadFileList(fileList.getList());

						view.setStatusText("");
						view.repaint();
						Document.setLocked(false);
						break;
					}
					case 49: {
						view.setStatusText("Downloading Field List...");
						view.repaint();

						TFieldList fieldList = new TFieldList();
						initiate(fieldList);
						doc.loadFieldList(fieldList.getList());

						view.setStatusText("");
						view.repaint();
						Document.setLocked(false);
						break;
					}
				   case 64: {                                            // Create a local object
						TCreateObject objectSpecs = new TCreateObject();
						initiate(objectSpecs);
        			doc.createLocalObject(objectSpecs);
						// The same object is sent back carrying the result of createLocalObject.
						initiate(objectSpecs);  // Send back return code
      				if (!Globals.getOptionValueBoolean("newTypeaheadCode")) {
    					  Document.setLocked(false);
      				}
					break;
					}
	 			   case 65: {                                            // Invoke a local method
						TInvokeMethod methodSpecs = new TInvokeMethod();
						initiate(methodSpecs);
        			doc.invokeLocalMethod(methodSpecs);
							initiate(methodSpecs);  // Send back return code
						if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
							if (methodSpecs != null) {
							  // Under newTypeaheadCode only a method whose name contains
							  // "showTheList" unlocks here. Other methods keep the loop reading.
							  if (methodSpecs.getMethodName().indexOf("showTheList") >=0) {
								  Document.setLocked(false);
								  CharView.view_2.repaint();
							  }
							}
						} else {
							Document.setLocked(false);
						}
					break;
					}
	 			   case 66: {                                            // Destroy a local object
						TDestroyObject objectSpecsD = new TDestroyObject();
						initiate(objectSpecsD);
        			doc.destroyLocalObject(objectSpecsD);
  					  if (!Globals.getOptionValueBoolean("newTypeaheadCode")) {
						  Document.setLocked(false);
					    }
					break;
					}
				   case 68: {		// Exchange FEATURE set between client and server
						// Order matters: the server mask is read first, the common mask is the AND
						// of both, and only then is the client mask sent back. For example, a
						// server at 0x00002472 with the default client mask gives 0x00002472.
						TFeatureExch feature = new TFeatureExch();
						initiate(feature);					// Send and get the features back
						srvFeatureMask = feature.getSrvMask();
						comFeatureMask = (srvFeatureMask & cliFeatureMask);
						feature.setCliMask(cliFeatureMask);
						initiate(feature);
						if(AppxDebug.isLoggingEnabled()) {
							System.err.println("Feature Exchange: Server="+Integer.toHexString(srvFeatureMask));
							System.err.println("Feature Exchange: Client="+Integer.toHexString(cliFeatureMask));
							System.err.println("Feature Exchange: Merged="+Integer.toHexString(comFeatureMask));
						}
						if (! Globals.getOptionValueBoolean("presentationMode")) {
   							view.makeMenubar();
   							view.makeToolbar();
  							if (Globals.getOptionValueBoolean("showToolbar")) {
								view.getContentPane().add("North", view.toolBar);
							}
						}
						// A default toolbar is built only when the server will not describe one.
						if( ! checkForFeature(IOHandler.FEATURE_SERVER_TOOLBARS) ) {  // If there is no specification from the server
							view.createDefaultToolbar();
						}
					break;
  				   }
					case 69: {
						TProcId procId = new TProcId();
						initiate(procId);
        			doc.setProcId(procId.pid());
						Globals.setOptionValue("lastPid",procId.pid());
					  	// Rebuild the expanded cache set
					  	Globals.resetExpandedCache();
						// Update title using data from server
						view.setTitle(Globals.getOptionValueString("windowTitle",true,false));
						break;
					}
					case 71: {
						view.setStatusText("Downloading File...");
						view.repaint();
						TSendFile sendFile = new TSendFile();
						initiate(sendFile);
						view.setStatusText("");
						view.paintNow();  // Reset the screen once again.
			   	break;
					}
					case 72: {
						TAddField addField = new TAddField(checkForFeature(IOHandler.FEATURE_BOX_ITM_WDGT));
						initiate(addField);
						doc.addField(addField.getList());
					break;
					}
					case 73: {
						view.setStatusText("uploading File...");
						view.repaint();
						TRecvFile recvFile = new TRecvFile();
						initiate(recvFile);
						view.setStatusText("");
						view.paintNow();
        		break;
					}
					case 74: {
						TUpdateLangId lang = (TUpdateLangId)initiate(new TUpdateLangId());
        			      doc.updateLangId(lang);
						break;
						}
					case 75: {
						TButton button = (TButton)initiate(new TButton());
						doc.button = button.button;
						break;
					}
					case 81: {
						TMenu menu = (TMenu)initiate(new TMenu());
						doc.addMenu(menu);
				 	break;
					}
					case 85: {
						TSetField setField = new TSetField();
						initiate(setField);
						// Without newTypeaheadCode the field update and unlock run later on the
						// event thread. With it they run at once on this thread.
						if (Globals.getOptionValueBoolean("newTypeaheadCode")) {
							doc.setField(setField.getRow(),setField.getCol(),setField.getValue());
							Document.setLocked(false);
						} else {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() { 
									doc.setField(setField.getRow(),setField.getCol(),setField.getValue());
									Document.setLocked(false);
									view.repaint(); 
								}
							});
						}
						break;
					}
					case 87: {
						view.setStatusText("Loading clipboard from server...");
						view.repaint();
						initiate(new TWriteClipboard());
						break;
					}
					case 88: {
						view.setStatusText("Sending clipboard to server...");
						view.repaint();
						initiate(new TReadClipboard());
						break;
					}
					case 89: {		// Exchange constants between client and server
						TConstantsExch constantsTran = new TConstantsExch();
						Hashtable<String, String> clientConstants = null;
						// With netcardLockupFix set, only the five separator and OS entries added
						// below are sent.
						if (!Globals.getOptionValueBoolean("netcardLockupFix")) {
							int optionCount = Globals.getOptionCount();
							int[] optionMap = Globals.getOptionMapping();
							int prefCount = 0;
							for (int i1 = 0; i1 < optionCount; i1++) {
								String keyword = Globals.getOptionTag(optionMap[i1]);
								if (keyword.charAt(0) != '[' && Globals.getOptionHidden(optionMap[i1]) == Boolean.FALSE) {
									prefCount++;
								}
							}
							GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
							GraphicsDevice[] gDevs = ge.getScreenDevices();
							int numberOfDisplays = gDevs.length;
							// Capacity is 19 fixed entries, 4 per display and one per visible
							// preference. With 2 displays and 30 preferences that is 57.
							clientConstants = new Hashtable<>(19 + numberOfDisplays * 4 + prefCount);
							for (int i1 = 0; i1 < optionCount; i1++) {
								String keyword = Globals.getOptionTag(optionMap[i1]);
								// Tags starting with '[' and hidden options are never sent.
								if (keyword.charAt(0) != '[' && Globals.getOptionHidden(optionMap[i1]) == Boolean.FALSE) {
									String datavalue = Globals.getOptionValueString(keyword);
									// Hashtable rejects null values, so an unset preference is
									// sent as "(null)".
									clientConstants.put("pref."+keyword, datavalue == null ? "(null)" : datavalue);
								}
							}
							clientConstants.put("sun.cpu.endian", System.getProperty("sun.cpu.endian"));
							clientConstants.put("user.name", System.getProperty("user.name"));
							clientConstants.put("user.language", System.getProperty("user.language"));
							clientConstants.put("os.arch", System.getProperty("os.arch"));
							clientConstants.put("user.dir", System.getProperty("user.dir"));
							clientConstants.put("java.io.tmpdir", System.getProperty("java.io.tmpdir"));
							clientConstants.put("java.home", System.getProperty("java.home"));
							clientConstants.put("java.vm.version", System.getProperty("java.vm.version"));
							clientConstants.put("user.home", Globals.getOptionValueString("userHome"));
							clientConstants.put("clientHome", Globals.getOptionValueString("clientHome"));
							clientConstants.put("client.version", "5.3.0a");
							clientConstants.put("client.version.num", "050300.15");
							clientConstants.put("client.address", socket.getLocalAddress().toString());
							clientConstants.put("server.address", socket.getInetAddress().toString());
							clientConstants.put("client.port", ""+socket.getLocalPort());
							clientConstants.put("server.port", ""+socket.getPort());
							clientConstants.put("display.count", ""+numberOfDisplays);
							for (int dispNo = 0; dispNo < numberOfDisplays; dispNo++) {
								GraphicsConfiguration currentGC = gDevs[dispNo].getDefaultConfiguration();
								clientConstants.put("display."+dispNo+".x", ""+currentGC.getBounds().x);
								clientConstants.put("display."+dispNo+".y", ""+currentGC.getBounds().y);
								clientConstants.put("display."+dispNo+".width", ""+currentGC.getBounds().width);
								clientConstants.put("display."+dispNo+".height", ""+currentGC.getBounds().height);
							}
						} else {
							clientConstants = new Hashtable<>(6);
						}
						clientConstants.put("file.separator", System.getProperty("file.separator"));
						clientConstants.put("line.separator", System.getProperty("line.separator"));
						clientConstants.put("path.separator", System.getProperty("path.separator"));
						clientConstants.put("os.name", System.getProperty("os.name"));
						clientConstants.put("os.version", System.getProperty("os.version"));
						constantsTran.setClientList(clientConstants);
						initiate(constantsTran);
						Globals.getCurrentGlobals().setServerConstants(constantsTran.getServerList());
						break;
					}
					case 91: {
						TDisplayMessages dsplMsgs = new TDisplayMessages();
						initiate(dsplMsgs);
						doc.loadDisplayMessages(dsplMsgs.getMessages());
						break;
					}
					case 93: {
						TPcbStack pcbStack = (TPcbStack)initiate(new TPcbStack());
						doc.setPcbList(pcbStack.getPcbList());
						break;
			   		}
     				case 94: {		// Exchange 2nd tier FEATURE set between client and server
        				TFeature2Exch feature2 = new TFeature2Exch();
        				initiate(feature2);                        // Send and get the features back
        				srvFeature2Mask = feature2.getSrvMask();
       					// The resize bit is removed from the client mask before the AND. With the
       					// default 0x0F this gives 0x0B, so the common mask can never contain it.
       					if (Globals.getOptionValueBoolean("resizeMainWindowPane") == Boolean.FALSE.booleanValue())
       					   cliFeature2Mask -= FEATURE2_SCROLLPANE_RESIZE;
        				comFeature2Mask = (srvFeature2Mask & cliFeature2Mask);
        				feature2.setCliMask(cliFeature2Mask);
        				initiate(feature2);
       					   if(AppxDebug.isLoggingEnabled()) {
          					System.err.println("Feature2 Exchange: Server="+Integer.toHexString(srvFeature2Mask));
          					System.err.println("Feature2 Exchange: Client="+Integer.toHexString(cliFeature2Mask));
          					System.err.println("Feature2 Exchange: Merged="+Integer.toHexString(comFeature2Mask));
        				   }
        				break;
     				   }
					default:
						break;
				}
		} catch( IOException e ) { finished = true; }
		} while (Globals.getOptionValueBoolean("newTypeaheadCode") ? (Document.isLocked() && (! finished)) : (! finished));
	}

	public void setCliFeatureMask(int newValue) {
		cliFeatureMask = newValue;
	}

	public void setComFeatureMask(int newValue) {
		comFeatureMask = newValue;
	}

	public void setSrvFeatureMask(int newValue) {
		srvFeatureMask = newValue;
	}

/******************/
/* xlateMessage() */
/******************/

   public String xlateMessage( int retCode )
   {
      // retCode must be one of the E_ codes 1 to 6; it maps to index retCode-1, and other values
      // throw ArrayIndexOutOfBoundsException.
      return errorMessage[retCode-1];
   }
}
