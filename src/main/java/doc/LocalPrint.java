package doc;

import java.net.Socket;

/**
 * Static entry points that delegate to a platform Native implementation created on first use.
 */
public class LocalPrint
{
  private static Native nat = null;

  /**
   * Loads "doc.Native" plus a name parsed from os.name. If loading or instantiating fails,
   * NativeStub is used, so the result is never null once this has run.
   */
  private static final Native getNative()
  {
    if(nat==null)
    {
      String className = null;

      try
      {
        className = "doc.Native"+Globals.parseFirstQuotedString(System.getProperty("os.name"));

        nat = (Native)Class.forName(className).newInstance();
      }
      catch (Exception e)
      {
        System.err.println("CharView.allocWidget("+className+") Exception="+e);
      }

      if(nat==null)
      {
        nat = new NativeStub();
      }
    }

    return nat;
  } // getNative()

  /**
   * Authenticates a user using the specified socket.
   *
   * @param   sock        Socket to talk to. Already opened to login server.
   * @param   login       Login text to present for authentication.
   */
  public static final String authenticateSSO(
      Socket sock, String login)
  {
    return getNative().authenticateSSO(sock, login);
  }

  /**
   * Displays a file, using the configured viewer for .pdf and .txt files.
   */
  public static final boolean displayFile(String displayStringIn)
  {
    String viewer = null;
    String displayStringTrimmed = displayStringIn.trim();
    String displayString = displayStringTrimmed;

    // Both bare names and names ending in a closing quote are matched. Any other extension leaves
    // viewer null.
    if(displayString.endsWith(".pdf") || displayString.endsWith(".pdf\""))
    {
      viewer = Globals.getOptionValueString("pdfReportViewer");
    }
    else if(displayString.endsWith(".txt") || displayString.endsWith(".txt\""))
    {
      viewer = Globals.getOptionValueString("txtReportViewer");
    }

    System.err.println("displayFile() Information");
    System.err.println("    StringIn=["+displayStringIn+"]");
    System.err.println("    Trimmed =["+displayString+"]");
    System.err.println("    Viewer  =["+viewer+"]");

    // The file is not waited for, and removal is requested.
    return getNative().displayFile(displayString, viewer, false, true);
  }

  /**
   * Launches document with the given verb. A leading "/w " means wait for completion.
   */
  public static final boolean execWindowsDocument(String verb, String execString)
  {
    boolean wait = false;
    String launchString = execString;

    // The prefix match ignores case, so "/W " also works. The three characters are stripped and
    // the rest trimmed, e.g. "/w  a.doc" becomes "a.doc".
    if(execString.toLowerCase().startsWith("/w "))
    {
      wait = true;
      launchString = execString.substring(3).trim();
    }

    return getNative().launchDocument(verb, launchString, wait);
  }

  public static final boolean showPrintSetupDialog()
  {
    return getNative().showPrintSetupDialog();
  }

  /**
   * Executes a command. A leading "/w " means wait for completion.
   */
  public static final boolean startWindowsDocument(String startString)
  {
    boolean wait = false;
    String launchString = startString;

    if(startString.toLowerCase().startsWith("/w "))
    {
      wait = true;
      launchString = startString.substring(3).trim();
    }

    return getNative().executeCommand(launchString, wait);
  }

  /**
   * Submits a print request.
   *
   * @returns               true on success, false if job could not be printed.
   */
  public static final boolean submitPrintRequest(String submitString)
  {
    return getNative().submitPrintRequest(submitString);
  }

  public static String getDefaultInputFontName()
  {
    return getNative().getDefaultInputFontName();
  }

  public static String getDefaultPrinterFontName()
  {
    return getNative().getDefaultPrinterFontName();
  }
}
