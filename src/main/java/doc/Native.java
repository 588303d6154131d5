/*
 * Operating-system operations the client delegates to a platform class: process launching, file
 * display, printing, single sign-on and default font names. The verb constants name document
 * actions passed to launchDocument.
 */
package doc;

import java.net.Socket;

public interface Native
{
  final static String VERB_OPEN      = "open";
  final static String VERB_PRINT     = "print";
  final static String VERB_PRINTTO   = "printto";

  public String getDefaultInputFontName();
  public String getDefaultPrinterFontName();
  public String authenticateSSO(Socket sock, String login);
  public boolean displayFile(String displayString, String viewer, boolean wait, boolean remove);
  public boolean executeCommand(String execString, boolean wait);
  public boolean launchDocument(String verb, String launchString, boolean wait);
  public boolean showPrintSetupDialog();
  public boolean submitPrintRequest(String submitString);
}
