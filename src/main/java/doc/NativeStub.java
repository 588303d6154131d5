/*
 * Fallback LocalPrint uses when no platform class loads; inherits all NativeLinux behavior
 * unchanged.
 */
package doc;

public class NativeStub extends NativeLinux implements Native
{
  public NativeStub()
  {
  }
}
