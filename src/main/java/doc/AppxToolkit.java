package doc;

import debug.AppxDebug;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.IconUIResource;

/**
 * Typically static methods used app-wide
 */
public final class AppxToolkit {

    /**
     * @param newLook a string representing the target look.  null selects the
     *    "appx" look.  "native" specifies that the operating system's look-and-feel
     *    should be used.  "java" uses the metal look, "aqua" uses the Mac look.
     * @param root a <code>Component</code> that will receive <code>updateComponentTreeUi()</code>
     *    to redraw.  Typically the applications's root frame.
     * @return true if <code>updateComponentTreeUi()</code> succeeded on the specified root.
     */
    public final static boolean setLook(String newLook, Component root) {

        // assume success by default
        boolean result = true;

        // If given a null value, make a default appx look for the UI
        if( newLook == null )
            { newLook = new String("appx"); }

        // Store the new value to the universal GUI look variable
        Globals.setOptionValue( "guiLook", newLook.toLowerCase() );

        // Identify which UIManager.*LookAndFeel() call to use for selected look
        String lookString = null;
        if( newLook.equals("skin") ) { /* keep the current look */ }
        else if( newLook.equals("appx") )
            {
            // Disables the windows XP theme.
            System.setProperty("swing.noxp", "true");
            lookString = new String("view.AppxLookAndFeel");
            }
        else if( newLook.equals("java") )
            { lookString = new String("javax.swing.plaf.metal.MetalLookAndFeel"); }
        else if( newLook.equals("aqua") )
            {
            lookString = new String("com.apple.mrj.swing.MacLookAndFeel");
            }
        else if( newLook.equals("web") )
            { lookString = new String("javax.swing.plaf.metal.MetalLookAndFeel"); }
        else if( newLook.equals("native") )
            {
            // Re-enable the windows XP theme if allowed.
            if( Globals.getOptionValueBoolean("allowXpTheme") )
                System.clearProperty("swing.noxp");
            lookString = UIManager.getSystemLookAndFeelClassName();
            }
        else if( newLook.equals("windows") )
            {
            // Re-enable the windows XP theme if allowed.
            if( Globals.getOptionValueBoolean("allowXpTheme") )
                System.clearProperty("swing.noxp");
            lookString = new String("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
        else
            { lookString = new String("javax.swing.plaf.metal.MetalLookAndFeel"); }

        // re-initialize the current look
        if( UIManager.getLookAndFeel() != null )
            { UIManager.getLookAndFeel().initialize(); }
        // set the new look for the entire application (easily painted over)
        if( lookString != null ) {

            // if caller asked for the windows or appx look, and this is not the
            // windows o/s, lie to the l&f so it thinks it's being run on
            // win95 and will deactivate some extra windows40 features that
            // really only apply to windows distributions.
            String osVer = null;
            if( (newLook.equals("windows")  ||  newLook.equals("appx"))
                    &&  !Globals.isWindowsOS() ) {
                osVer = System.getProperty("os.version");
                System.setProperty( "os.version", "4" );
                }

            try {
                UIManager.setLookAndFeel( lookString );
                UIManager.getLookAndFeel().initialize();
                SwingUtilities.updateComponentTreeUI( root );
                }
            catch( Exception e ) {
                result = false;
                System.err.println( "LookAndFeel load error: "+ e );
                e.printStackTrace();
                }

            // Restore the previous o/s version string
            if( osVer != null )
                System.setProperty( "os.version", osVer );
            }

        // Reset the look and feel UI Defaults to the one's we want.
        if( ! newLook.equals("skin") ){
            ColorUIResource uiColor = new ColorUIResource( 0, 0, 0 );
            if( uiColor != null ) {
                AppxToolkit.setDefault("TextField.inactiveForeground",         uiColor );
                AppxToolkit.setDefault("TextPane.inactiveForeground",          uiColor );
                AppxToolkit.setDefault("TextArea.inactiveForeground",          uiColor );
                AppxToolkit.setDefault("PasswordField.inactiveForeground",     uiColor );
                AppxToolkit.setDefault("EditorPane.inactiveForeground",        uiColor );
                AppxToolkit.setDefault("textInactiveText",                     uiColor );
                AppxToolkit.setDefault("ComboBox.disabledForeground",          uiColor );
                }
            }

        // Checkbox icon; skin and aqua keep their own
        if( newLook.equals("windows") )
            { AppxToolkit.setDefault("CheckBox.icon", new AppxWindowsCheckBoxIcon()); }
        else if( !newLook.equals("skin")  &&  !newLook.equals("aqua") )
            { AppxToolkit.setDefault("CheckBox.icon", new AppxMetalCheckBoxIcon()); }

        // Fix missing icons for dialogs
        if( UIManager.getDefaults().get("OptionPane.errorIcon") == null )
            { AppxToolkit.setDefault("OptionPane.errorIcon",         new IconUIResource(AppxResource.Gfx.ERROR_ICON.icon())); }
        if( UIManager.getDefaults().get("OptionPane.warningIcon") == null )
            { AppxToolkit.setDefault("OptionPane.warningIcon",       new IconUIResource(AppxResource.Gfx.WARNING_ICON.icon())); }
        if( UIManager.getDefaults().get("OptionPane.informationIcon") == null )
            { AppxToolkit.setDefault("OptionPane.informationIcon",   new IconUIResource(AppxResource.Gfx.INFO_ICON.icon())); }
        if( UIManager.getDefaults().get("OptionPane.questionIcon") == null )
            { AppxToolkit.setDefault("OptionPane.questionIcon",      new IconUIResource(AppxResource.Gfx.QUESTION_ICON.icon())); }

        // some of the look and feel's will change the window size, so adjust
        // to the new optimal size and repaint
        if( root instanceof Window )
            ((Window) root).pack();
        root.repaint();

        return( result );

        }

    private static final void setDefault( Object key, Object value ) {
        UIManager.getDefaults().remove( key );
        UIManager.getDefaults().put( key, value );
        }

    // GUI Look is appx, which is the default
    public final static boolean isAppxLook()
        { return( Globals.getOptionValueString("guiLook").equals("appx") );  }

    // GUI Look is java
    public final static boolean isJavaLook()
        { return( Globals.getOptionValueString("guiLook").equals("java") );  }

    // GUI Look is native
    public final static boolean isNativeLook()
        { return( Globals.getOptionValueString("guiLook").equals("native") );  }

    // GUI Look is aqua
    public final static boolean isAquaLook()
        { return( Globals.getOptionValueString("guiLook").equals("aqua") );  }

    // GUI Look is web
    public final static boolean isWebLook()
        { return( Globals.getOptionValueString("guiLook").equals("web") );  }

    // GUI Look is windows
    public final static boolean isWindowsLook()
        { return( Globals.getOptionValueString("guiLook").equals("windows") );  }

    public final static int adjBounds( int value, int low, int high )
        { return( Math.min( Math.max(low,value), high ) ); }

    public final static Image iconToImage( Icon icon ) {
        if( icon == null )
            return null;
        else if( icon instanceof ImageIcon )
            return( ((ImageIcon) icon).getImage() );
        else{
            BufferedImage returnImage =
                new BufferedImage(icon.getIconWidth(),icon.getIconHeight(),
                            BufferedImage.TYPE_INT_ARGB);
            Graphics g = returnImage.getGraphics();

            // paintIcon() requires that the Component argument implement ImageObserver, which JLabel does
            JLabel dummyLabel = new JLabel();
            icon.paintIcon( dummyLabel, g, 0, 0 );
            g.dispose();

            return( returnImage );
            }
        }

    public static void copyURL( URL url, File localfile )
        {
        if( url == null  ||  localfile == null ) {
            System.err.println("usage: copyURL( URL=["+ url +"] File=["+ localfile +"])");
            return;
            }
        try {

            url.openConnection();
            InputStream is = url.openStream();
            System.out.flush();

            FileOutputStream fos = null;
            fos = new FileOutputStream( localfile );

                AppxDebug.log( "copyURL outputStream=["+ fos.toString() +"]" );

            byte[] buf = new byte[1024];
            int len;
            while( (len = is.read(buf)) > 0 ) {
                fos.write( buf, 0, len );
                }

            is.close();
            fos.close();

            }
        catch( MalformedURLException e ) {
            System.err.println( e.toString() );
            }
        catch( IOException e ) {
            System.err.println( e.toString() );
            }

        }

    /**
     * Remove all files in the specified directory (but do not remove
     * the directory)
     */
    public static void removeFiles( String directory ) {
        File rootDir = new File( directory );
        removeFiles( rootDir );
        }

    /**
     * Remove all files in the specified directory; when recursive, also
     * remove subdirectories and the directory itself
     */
    public static void removeFiles( String directory, boolean recursive ) {
        File rootDir = new File( directory );
        removeFiles( rootDir, recursive );
        }

    /**
     * Remove all files in the specified directory
     */
    public static void removeFiles( String directory, boolean recursive, boolean removeDirs ) {
        File rootDir = new File( directory );
        removeFiles( rootDir, recursive, removeDirs );
        }

    /**
     * Remove all files in the specified directory (but do not remove
     * the directory)
     */
    public static void removeFiles( File rootDir ) {
        removeFiles( rootDir, false, false );
        }

    /**
     * Remove all files in the specified directory; when recursive, also
     * remove subdirectories and the directory itself
     */
    public static void removeFiles( File rootDir, boolean recursive ) {
        removeFiles( rootDir, recursive, recursive );
        }

    /**
     * Remove all files in the specified directory
     *
     * @param rootDir The root directory where we're starting the removal
     * @param recursive Will recursively traverse directories if true
     * @param removeDir Will also remove the (non-empty) directories that were processed if true
     */
    public static void removeFiles( File rootDir, boolean recursive, boolean removeDir ) {
        if(!rootDir.exists())
            return;

        File[] nodes = rootDir.listFiles();
        if( nodes == null )
            return;
        for( File fi : nodes ) {
            if( fi.isFile() ) {
                fi.delete();
                }
            else if( fi.isDirectory() ) {
                if( recursive ) {
                    removeFiles( fi, recursive, removeDir );
                    }
                }
            }
        if( removeDir )
            rootDir.delete();
        }

    // **************************************************************************
    // **                  String and Byte Conversion functions                **
    // **************************************************************************

    /**
     * Converts the given byte array to a string
     *
     * @param bytes the input bytes
     * @param off starting offset location in byte array
     * @param len number of bytes to convert
     * @return the String version of byte array
     */
    public final static String byteToString(byte bytes[], int off, int len, int encoding)
        {
        try {
            return( new String(bytes,off,len,Globals.getEncodingFor(encoding)) );
            }
        catch( UnsupportedEncodingException e ) {
            System.err.println("doc.AppxToolkit.byteToString() failed.  Exception="+ e );
            e.printStackTrace();
            return( new String(bytes,off,len) );
            }
        }

    /**
     * Converts given byte array to a String
     *
     * @param bytes the byte array to convert
     * @return the String version of byte array
     */
    public final static String byteToString(byte bytes[], int encoding)
        {
        try {
            return( new String(bytes,Globals.getEncodingFor(encoding)) );
            }
        catch( UnsupportedEncodingException e ) {
            System.err.println("doc.AppxToolkit.byteToString() failed.  Exception="+ e );
            e.printStackTrace();
            return( new String(bytes) );
            }
        }

    /**
     * Converts given byte value to an interpreted char
     *
     * @param bytes the byte to convert
     * @return the Char version of the byte
     */
    public final static char byteToChar( byte bytes, int encoding )
        {
        byte[] single = new byte[1];
        single[0] = bytes;
        try {
            return( new String(single,Globals.getEncodingFor(encoding)).charAt(0) );
            }
        catch( UnsupportedEncodingException e ) {
            System.err.println("doc.AppxToolkit.byteToString() failed.  Exception="+ e );
            e.printStackTrace();
            return( new String(single).charAt(0) );
            }
        }

    /**
     * Performs a byte to byte copy from a string to a byte array
     * that enforces the copy to the max of either the string
     * length or the destination length
     */
    public final static void stringToByteCopy( String src, byte dst[], byte pad )
                throws IndexOutOfBoundsException
        {
        stringToByteCopy( src, 0, dst, pad, Globals.ENCODING_NONE );
        }

    /**
     * Performs a byte to byte copy from a string to a byte array
     * that enforces the copy to the max of either the string
     * length or the destination length
     */
    public final static void stringToByteCopy( String src, int offset, byte dst[], byte pad, int encoding )
                throws IndexOutOfBoundsException
        {
        // Convert the String to a byte[] array
        byte[] workBytes = AppxToolkit.stringToBytes( src, dst.length, false, encoding );

        // Fill the byte[] array with the pad byte
        Arrays.fill( dst, pad );
        System.arraycopy( workBytes, 0, dst, offset, workBytes.length );
        }

    /**
     * Performs a byte to byte copy from a string to a byte array
     * that enforces the copy to the max of either the string
     * length or the destination length
     */
    public final static void stringToByteCopy( String src, int offset, byte dst[], int maxlen, byte pad, int encoding )
                throws IndexOutOfBoundsException
        {
        // Convert the String to a byte[] array
        byte[] workBytes = AppxToolkit.stringToBytes( src, maxlen, false, encoding );

        // Fill the byte[] array with the pad byte
        Arrays.fill( dst, offset, offset + maxlen, pad );
        System.arraycopy( workBytes, 0, dst, offset, workBytes.length );
        }

    /**
     * Performs a byte to byte copy from a string to a byte array
     * that enforces the copy to the max of either the string
     * length or the destination length
     */
    public final static void stringToByteCopy( String src, byte dst[], int encoding )
                throws IndexOutOfBoundsException
        {
        stringToByteCopy( src, 0, dst, encoding );
        }

    /**
     * Performs a byte to byte copy from a string to a byte array
     * that enforces the copy to the max of either the string
     * length or the destination length
     */
    public final static void stringToByteCopy( String src, int offset, byte dst[], int encoding )
                throws IndexOutOfBoundsException
        {
        // Convert the String to a byte[] array
        byte[] workBytes = AppxToolkit.stringToBytes( src, dst.length, false, encoding );

        System.arraycopy( workBytes, 0, dst, offset, workBytes.length );
        }

    /**
     * Performs a byte to byte copy from a string to a byte array
     * that enforces the copy to the max of either the string
     * length or the destination length
     */
    public final static void stringToByteCopy( String src, int offset, byte dst[], int maxlen, int encoding )
                throws IndexOutOfBoundsException
        {
        // Convert the String to a byte[] array
        byte[] workBytes = AppxToolkit.stringToBytes( src, maxlen, false, encoding );

        System.arraycopy( workBytes, 0, dst, offset, workBytes.length );
        }

    /**
     * Convert the given string to an array of bytes
     * This version does not enforce a maximum string length or any padding
     *
     * @param text the string to convert
     * @return the byte array version of string
     */
    final static public byte[] stringToBytes(String text, int encoding)
        {
        byte[] results = null;
        try {
            results = stringToBytes(text,0,false,encoding);
            }
        catch( IndexOutOfBoundsException e ) {
            System.err.println("exception="+ e);
            }
        return( results );
        }

    /**
     * Convert the given string to an array of bytes
     * This version enforces a maximum string length and does or does not add padding
     *
     * @param text the string to convert
     * @param maxlen The maximum length of the string.  If the converted string is larger than maxlen, an IndexOutOfBoundsException is thrown
     * @param pad Pad the result out to maxlen.  The pad character is ' '
     * @return the byte array version of string
     */
    final static public byte[] stringToBytes(String text, int maxlen, boolean pad, int encoding ) throws IndexOutOfBoundsException
        {
        byte[] result = (byte[]) null;
        try {
            result = text.getBytes( Globals.getEncodingFor(encoding) );
            }
        catch( UnsupportedEncodingException e ) {
            System.err.println("doc.AppxToolkit.stringToBytes() failed.  Exception="+ e );
            e.printStackTrace();
            result = text.getBytes();
            }

        // If the calling routine asked us to enforce a maximum size and the result is larger
        // than that size, then reject it.
        if( (maxlen > 0)  &&  (result != null)  &&  (result.length > maxlen) )
            {
            throw new IndexOutOfBoundsException(
                "Converting string ["+ text +"] to bytes resulted in "+ result.length
                +" bytes which exceeds the callers stated max length of "+ maxlen +" bytes.");
            }

        // If the calling module asked for padding, we pad the input string to the expected maximum
        // width.
        if( pad )
            {
            byte[] paddedResult = new byte[maxlen];
            Arrays.fill( paddedResult, (byte)' ');
            System.arraycopy( result, 0, paddedResult, 0, result.length );
            result = paddedResult;
            }

        return( result );
        }

    final static public byte charToByte(char ch, int encoding)
        {
        byte[] result = (byte[]) null;
        byte bresult = (byte) 0;
        try {
            result = (new StringBuilder()).append(ch).toString().getBytes(Globals.getEncodingFor(encoding));
            bresult = result[0];
            }
        catch( UnsupportedEncodingException e ) {
            System.err.println("doc.AppxToolkit.stringToBytes() failed.  Exception="+ e );
            e.printStackTrace();
            result = (new StringBuilder()).append(ch).toString().getBytes();
            bresult = result[0];
            }
        return( bresult );
        }

    }
