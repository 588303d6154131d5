/*
 * Static helpers for creating directories and reading JVM system properties; the class is
 * abstract, so it cannot be instantiated directly.
 */
package doc;

import java.io.File;
import java.util.Properties;

//----------------------------------------------------
// Secure
//----------------------------------------------------
public abstract class Secure
{
    //-----------------------------------------------------------
    // createDirs
    //-----------------------------------------------------------------------------
    public static void createDirs(String path)
    {
        try 
        {
            // mkdirs also creates missing parent folders and leaves an existing path alone.
            // Exceptions such as SecurityException are printed, not thrown.
            File fl = new File(path);                      
            if(!fl.exists()){
                 fl.mkdirs();
            }
        } 
        catch (Exception e)
        {
             System.err.println("Secure.createDirs(): Can't create "+path+" exception="+e);                
        }
    } // createDirs


     //-----------------------------------------------------------
    // getSystemProperty
    //-----------------------------------------------------------------------------
    public static String getSystemProperty(String key)
    {
        Properties props = System.getProperties();
        // Returns null when the key is not set.
        return props.getProperty(key);
    }
} // class
