/*
 * Reuses all the Linux process, display and printing behavior, changing only both default font
 * names to the logical Monospaced font.
 */
package doc;

public class NativeMac extends NativeLinux implements Native
{
  public NativeMac()
  {
  }

  public String getDefaultInputFontName()
  {
    return "Monospaced";
  }
  public String getDefaultPrinterFontName()
  {
    return "Monospaced";
  }
}
