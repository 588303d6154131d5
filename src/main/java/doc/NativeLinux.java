/*
 * Linux implementation of Native that performs display and printing by running external programs
 * through Runtime.exec. Outside offline mode, the helper scripts appx_display and appx_print are
 * copied from bundled resources into the client root on first use and made executable, and later
 * calls reuse them. displayFile prefers a configured viewer and falls back to appx_display.
 * launchDocument routes the open verb to displayFile, and submitPrintRequest always waits for
 * appx_print to finish. Both font methods return the Java logical font DialogInput.
 */
package doc;

import debug.AppxDebug;

import java.io.File;
import java.net.Socket;
import java.util.regex.Matcher;

import view.CharView;

public class NativeLinux implements Native
{
  public NativeLinux()
  {
  }

  public String authenticateSSO(Socket sock, String login)
  {
    // Single sign-on is not supported here. Callers get this message text instead of an
    // authentication result.
    return new String("Not implemented for Linux");
  }

  public boolean displayFile(String displayString, String viewer, boolean wait, boolean remove)
  {
    String filename = Globals.stripQuotesFromString(Globals.parseFirstQuotedString(displayString));

    AppxDebug.log(0,"NativeLinux.displayFile() string="+displayString+", wait="+wait+", remove="+remove,1);

    // always use the local viewer if one is configured

    if(viewer!=null)
    {
      String command;

      // A viewer containing %1 or $1 has its first such placeholder replaced by the quoted
      // filename; otherwise the quoted filename is appended. For viewer "xpdf %1" and file
      // /tmp/r.pdf, the command becomes xpdf "/tmp/r.pdf".
      if(viewer.matches(".*[$%]1.*"))
      {
        // quoteReplacement keeps any $ or backslash in the filename literal in the replacement
        // text.
        command = viewer.replaceFirst("[%$]1", Matcher.quoteReplacement("\""+filename+"\""));
      }
      else
      {
        command = viewer+" \""+filename+"\"";
      }
      
      try
      {
        AppxDebug.log(0,"NativeLinux.displayFile() running="+command,1);

        // The command string is split into an argument array by
        // Globals.parseQuotedStringsRemovingQuotes. True here only means the viewer process
        // started.
        Runtime.getRuntime().exec(Globals.parseQuotedStringsRemovingQuotes(command));
      }
      catch(Exception e)
      {
        System.err.println("LocalPrint.displayFile("+displayString+") failed. command="+command+", error="+e);
        
        return false;
      }
      
      return true;
    }

    String path;

    // Offline mode, with neither applet nor Web Start, runs the script from the working directory
    // and installs nothing.
    if(CharView.view.applet==null && CharView.view.webstartEnabled==false)	// Offline mode
    {
      path = System.getProperty("user.dir")+File.separator;
    }
    else
    {
      path = Globals.getOptionValueString("userClientRoot")+File.separator;

      File scriptFile = new File(path+"appx_display");

      // The script is installed only when absent, so an existing copy is never refreshed.
      if(scriptFile.exists()==false)
      {
        if(CharView.view.webstartEnabled==true)
        {
          AppxToolkit.copyURL(CharView.view.getClass().getResource("/scripts/appx_display"),scriptFile);
        }
        else
        {
          AppxToolkit.copyURL(CharView.view.applet.getClass().getResource("/appx_display"),scriptFile);
        }

        // Waits for chmod so the script is executable before it is run below.
        executeCommand("chmod 755 \""+scriptFile.getAbsolutePath()+"\"",true);
      }
    }

    // The -delete flag is passed to appx_display when the caller asks for the file to be removed.
    if(remove)
    {
      String[] runString = new String[] {path+"appx_display","-delete",filename};
      return executeCommand(runString, wait);
    }
    else
    {
      String[] runString = new String[] {path+"appx_display",filename};
      return executeCommand(runString, wait);
    }
  }

  public boolean executeCommand(String execString, boolean wait)
  {
    String[] args = Globals.parseQuotedStringsRemovingQuotes(execString);

    return executeCommand(args, wait);
  }

  public boolean executeCommand(String[] args, boolean wait)
  {
    Process pr;
    Runtime rt = Runtime.getRuntime();

    // Each argument is logged to standard error before launch.
    for(int ii=0; ii<args.length; ii++)
    {
      System.err.println("  arg["+ii+"]=["+args[ii]+"]"); 
    }

    try
    {
      pr = rt.exec(args);

      if(wait && pr!=null)
      {
        try
        {
          pr.waitFor();
        }
        catch(Exception e)
        {
          System.err.println("doc.NativeLinux.executeCommand(1) failed, exception="+e);
        }
      }

      // True means the process started. Its exit status is not checked, and a failed waitFor is
      // only logged.
      return true;
    }
    catch(Exception e)
    {
      System.err.println("doc.NativeLinux.executeCommand(2) failed, exception="+e);
    }

    return false;
  }

  public boolean launchDocument(String verb, String launchString, boolean wait)
  {
    // A null verb is treated as open. Every other verb is unsupported and returns false.
    if(verb==null) verb=VERB_OPEN;

    if(VERB_OPEN.equals(verb))
    {
      // No viewer is passed, so opening always goes through the appx_display script and never
      // deletes the file.
      return displayFile(launchString, null, wait, false); 
    }
    else
    {
      return false;
    }
  }

  public boolean showPrintSetupDialog()
  {
    // No print setup dialog exists on this platform; false tells the caller none was shown.
    return false;
  }

  public boolean submitPrintRequest(String submitString)
  {
    String path;

    if(CharView.view.applet==null && CharView.view.webstartEnabled==false)	// Offline mode
    {
      path = System.getProperty("user.dir")+File.separator;
      AppxDebug.log("Local path=["+path+"]");
    }
    else
    {
      path = Globals.getOptionValueString("userClientRoot")+File.separator;

      File scriptFile = new File(path+"appx_print");

      AppxDebug.log("WebStart path=["+path+"]");

      // The filter scripts under filters/ASI are installed together with appx_print, and only when
      // appx_print itself is missing.
      if(scriptFile.exists()==false)
      {
        if(CharView.view.webstartEnabled==true)
        {
          AppxToolkit.copyURL(CharView.view.getClass().getResource("/scripts/appx_print"),scriptFile);
        }
        else
        {
          AppxToolkit.copyURL(CharView.view.applet.getClass().getResource("/appx_print"),scriptFile);
        }

        executeCommand("chmod 755 \""+scriptFile.getAbsolutePath()+"\"",true);

        Secure.createDirs(path+"filters");
        Secure.createDirs(path+"filters"+File.separator+"ASI");

        scriptFile = new File(path+"filters"+File.separator+"ASI"+File.separator+"PCL");

        if(CharView.view.webstartEnabled==true)
        {
          AppxToolkit.copyURL(CharView.view.getClass().getResource("/scripts/filters/ASI/PCL"),scriptFile);
        }
        else
        {
          AppxToolkit.copyURL(CharView.view.applet.getClass().getResource("/filters/ASI/PCL"),scriptFile);
        }

        executeCommand("chmod 755 \""+scriptFile.getAbsolutePath()+"\"",true);

        scriptFile = new File(path+"filters"+File.separator+"ASI"+File.separator+"MPAGE");

        if(CharView.view.webstartEnabled==true)
        {
          AppxToolkit.copyURL(CharView.view.getClass().getResource("/scripts/filters/ASI/MPAGE"),scriptFile);
        }
        else
        {
          AppxToolkit.copyURL(CharView.view.applet.getClass().getResource("/filters/ASI/MPAGE"),scriptFile);
        }

        executeCommand("chmod 755 \""+scriptFile.getAbsolutePath()+"\"",true);

        scriptFile = new File(path+"filters"+File.separator+"ASI"+File.separator+"PDF");

        if(CharView.view.webstartEnabled==true)
        {
          AppxToolkit.copyURL(CharView.view.getClass().getResource("/scripts/filters/ASI/PDF"),scriptFile);
        }
        else
        {
          AppxToolkit.copyURL(CharView.view.applet.getClass().getResource("/filters/ASI/PDF"),scriptFile);
        }

        executeCommand("chmod 755 \""+scriptFile.getAbsolutePath()+"\"",true);
      }
    }

    // The script path is prepended to the parsed arguments, so arguments [a, b] become
    // [path+appx_print, a, b]. The call always waits for printing to finish.
    String[] submitArgs = Globals.parseQuotedStringsRemovingQuotes(submitString);
    String[] runString = new String[submitArgs.length+1];
    runString[0] = path+"appx_print";
    System.arraycopy(submitArgs,0,runString,1,submitArgs.length);
    return executeCommand(runString,true);
  }

  public String getDefaultInputFontName()
  {
    return "DialogInput";
  }

  public String getDefaultPrinterFontName()
  {
    return "DialogInput";
  }
}
