/*
 * Caches one resource, identified by a dotted id, in memory and on disk under the
 * resourceCachePath option. The data table maps "default" to the fetched resource and "WxH" keys
 * to scaled Images or to the paths of their serialized copies. loadFromCache reads a
 * comma-separated index file and throws all of it away when its stored signature differs from
 * cacheSig. loadFromServer fetches the resource and rewrites the index. getImageData picks a
 * target size from the scale type, then returns a memory copy, a disk copy read back through a
 * class-restricted object stream, or a freshly scaled image. When the source lies in the cache
 * directory it also saves the new disk copy and the index.
 */
package doc;

import comm.IOHandler;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.ImageIcon;

import view.CharView;

public class ResourceCacheEntry 
{
    //----------------------------------------------------
    // Data
    //----------------------------------------------------  

    private String appName;
    /**
     * Third dotted part of cacheId; getCacheName joins appName, version and this value.
     */
    private String cacheBase;
    /**
     * Full dotted id, written as the first field of the index header.
     */
    private String cacheId;
    /**
     * Fourth dotted part of cacheId as text; state holds its value read as hex, so "a" gives 10.
     */
    private String stateStr;
    private int state;
    
    // CacheEntry states by index
    public static final int WDGT_STATE_PICTURE = 0;
    public static final int WDGT_STATE_ENABLED = 1;
    public static final int WDGT_STATE_DISABLED = 2;
    public static final int WDGT_STATE_SELECTED = 3;
    public static final int WDGT_STATE_ROLLOVER = 4;
    public static final int WDGT_STATE_ROLLOVER_SELECTED = 5;
    public static final int WDGT_STATE_PRESSED = 6; 
    public static final int WDGT_STATE_WALLPAPER = 7;
    public static final int WDGT_STATE_FONT = 8;
    public static final int WDGT_STATE_RES_BUNDLE = 9;   
    public static final int WDGT_STATE_EDITOR_CONFIG = 10;    
    
    /**
     * Count of the states above, one more than the highest index, 10.
     */
    public static final int WDGT_STATE_MAX = 11;
    
    /**
     * Built lazily by getCacheName and never reset, so the id parts fixed at construction decide
     * every file name.
     */
    private String cacheName = null;
    /**
     * Signature that loadFromCache compares, lower-cased, with the index header; setCacheSig
     * replaces it.
     */
    private String cacheSig;
    /**
     * Replaced wholesale by loadFromCache; entries read from the index hold path Strings until
     * getImageData swaps them for Images.
     */
    private Hashtable<String, Object> data = new Hashtable<String, Object>();
    /**
     * Last server group used; loadFromServer overwrites it before fetching.
     */
    private String group;
    private String version;

    /**
     * Splits id on dots: "App.2.Logo.a" gives appName "App", version "2", cacheBase "Logo" and
     * state 10. Fewer than four parts makes nextElement throw NoSuchElementException, and extra
     * parts are ignored.
     */
    public ResourceCacheEntry(String id, String sig, String group, ResourceCache rCache)
    {
        cacheId = id;
        cacheSig = sig;
        this.group = group;
        
        StringTokenizer t = new StringTokenizer(cacheId, ".");
        appName = (String)t.nextElement();
        version = (String)t.nextElement();
        cacheBase = (String)t.nextElement();
        stateStr = (String)t.nextElement();

        state = Integer.parseInt(stateStr, 16);
    }

    /*
     * Cache file name built from application, version and cache base, in lower case
     */
    private final String getCacheName()
    {
        if (cacheName == null)
        {
            // Example: "App", "2" and "Logo" give "app2logo", which is both the index file name
            // and the prefix of each image file.
            cacheName = (appName + version + cacheBase).toLowerCase();
        }
        return cacheName;
    }

    /*
     * Object stream that only resolves the classes making up a serialized ImageIcon
     */
    private static ObjectInputStream openImageStream(InputStream in) throws IOException
    {
        return new ObjectInputStream(in)
        {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                String iconName = ImageIcon.class.getName();
                // Allows only ImageIcon, its nested classes (names with "$") and int arrays
                // ("[I"). Any other class in the stream stops reading with InvalidClassException
                // before that class is loaded.
                if (!name.equals(iconName) && !name.startsWith(iconName + "$") && !name.equals("[I"))
                {
                    throw new InvalidClassException(name, "Unexpected class in image cache file");
                }
                return super.resolveClass(desc);
            }

            // Dynamic proxy descriptors are refused outright, whatever interfaces they list.
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
            {
                throw new InvalidClassException("Unexpected proxy class in image cache file");
            }
        };
    }

	/**
	 * Reads the gzip-compressed ImageIcon that saveImage wrote to
	 * <cachePath>/<cacheName>-<key>.dat, for example "app2logo-200x200.dat". Any failure,
	 * including a missing file or a rejected class, is printed and gives null.
	 */
	private final synchronized Image readImage(CharView v, String key) 
	{
		ImageIcon imgIcon = null;
		String imgName = new StringBuilder(String.valueOf(Globals.getOptionValueString("resourceCachePath"))).append(File.separatorChar).append(
				getCacheName()).append("-").append(key).append(".dat").toString();

		try {
			ObjectInputStream ois = openImageStream(new GZIPInputStream(new FileInputStream(imgName)));
			imgIcon = (ImageIcon) ois.readObject();
			ois.close();
			return imgIcon.getImage();
		} catch (Exception e) {
			System.err.println(new StringBuilder("ResourceCacheEntry.readImage() key=").append(key).append(", Exception=").append(e).toString());
			return null;
		}
	}

    /**
     * Names the file after the image's own width and height, the same name readImage builds for
     * key "WxH", so a 200 by 200 image goes to "app2logo-200x200.dat". Failures are only printed.
     */
    private final synchronized void saveImage(Image image)
    {
        ImageIcon imgIcon = new ImageIcon(image);

        String imgName = new StringBuilder(String.valueOf(Globals.getOptionValueString("resourceCachePath"))).append(File.separatorChar).append(
				getCacheName()).append("-").append(image.getWidth(null)).append("x")
                .append(image.getHeight(null)).append(".dat").toString();

        try 
        {
            ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(imgName)));
            out.writeObject(imgIcon);
            out.close();
        } 
        catch (Exception e) 
        {
            System.err.println(new StringBuilder("ResourceCacheEntry.saveImage() name=").append(imgName).append(", Exception=").append(e).toString());
        }
    } // saveImage 

 

    //-----------------------------------------------------------
    // getData
    //-----------------------------------------------------------------------------
    public final String getData()
    {
        // The cast holds only while "default" is a String; the unscaled path of getImageData may
        // replace it with an Image.
        return (String)data.get("default");
    }

    //-----------------------------------------------------------
    // getImageData
    //-----------------------------------------------------------------------------
    public final Image getImageData(CharView v, float scaleWidth, float scaleHeight, char scaleType)
    {
        // A blank scale type, or '*' with factor 1 on both axes, means original size, so no sized
        // copies are looked up or made.
        if (scaleType == ' ' || (scaleWidth == 1.0 && scaleHeight == 1.0 && scaleType == '*'))
        {
            // With cacheImagesToMemory on, the first call swaps the "default" path for the loaded
            // Image so later calls skip loading. Otherwise the image is loaded from the path on
            // every call.
            if (Globals.getOptionValueBoolean("cacheImagesToMemory") == true)
            {
                Object tmp = data.get("default");
                if (!(tmp instanceof Image))
                {
                    tmp = v.loadImage((String)data.get("default"));
                    data.remove("default");
                    data.put("default", tmp);
                }
                return (Image)tmp;
            }

            //load each time     
            return v.loadImage((String)data.get("default"));
        }

        //set default and stretched x and y
        Object tmp = data.get("default");

        Image image = null;
        String def = null;

        // When "default" already holds an Image, def stays null. The scaled result is then kept
        // only in memory, since the disk step below needs a path.
        if (tmp instanceof Image)
        {
            image = (Image)tmp;
        }
        else
        {
            def = (String)tmp;
        }

        // Any other scale type treats the factors as target pixels, truncated, so 64.7 by 32.2
        // gives 64x32. The branches below overwrite these values once the image loads.
        int x = (int)scaleWidth;
        int y = (int)scaleHeight;

        // scale image relative to original
        if (scaleType == '*')
        {
            // '*' multiplies the original size: factors 0.5 and 0.5 on a 200 by 100 image give
            // 100x50. If loading fails, x and y keep the truncated factors.
            if (image == null)
            {
                image = v.loadImage(def);
            }

            if (image != null)
            {
                x = (int)(scaleWidth * image.getWidth(null));
                y = (int)(scaleHeight * image.getHeight(null));
            }
        }

        // scale height to a percentage, width follows the original aspect ratio
        if(scaleType == '%'){

            if (image == null)
            {
                image = v.loadImage(def);
            }

            if (image != null)
            {
                // Height is scaleHeight percent of scaleWidth, and width keeps the original
                // proportion. scaleWidth 50 and scaleHeight 400 give y 200, and a 300 by 400 image
                // then scales by 0.5 to x 150.
                y = (int)(scaleHeight * scaleWidth / 100);
                float scale = (float)y / image.getHeight(null);
                x = (int)(scale * image.getWidth(null));
            }
        }

        // Scale image relative to original to maintain aspect ratio
        if(scaleType == '+'){

            if (image == null)
            {
                image = v.loadImage(def);
            }

            if (image != null)
            {
                // Fits the image inside a scaleWidth by scaleHeight box and keeps its aspect
                // ratio. A 300 by 300 image in a 400 by 200 box has ratios 2 and 1, so height
                // limits it to 200x200. A 300 by 100 image in a 200 by 400 box gets 200x66.
                float ratioX = scaleWidth / scaleHeight;
                float ratioY = (float)image.getWidth(null) / image.getHeight(null);
                if(ratioX > ratioY){
                    //scale relative y axis
                    x = (int)(scaleHeight * ratioY);
                    y = (int)scaleHeight;
                }
                else if(ratioX < ratioY){
                    //scale relative x axis
                    x = (int)scaleWidth;
                    y = (int)(scaleWidth / ratioY);
                }
                else {
                    // set x and y to scale.
                    // means aspect ratio of viewed image already matches aspects ratio of original image.
                    x = (int)scaleWidth;
                    y = (int)scaleHeight;
                }
             }
        }

        // An Image under a key like "200x200" is returned at once. A String there was left by
        // loadFromCache and points at a disk copy, which readImage loads and stores in place of
        // the path.
        Object tmpImage = data.get(x + "x" + y);
        if (tmpImage != null)
        {
            if (tmpImage instanceof Image)
            {
                return (Image)tmpImage;
            }

            image = readImage(v, x + "x" + y);
            // If the disk copy can't be read, control falls through and the image is scaled from
            // the original again.
            if (image != null)
            {
                data.remove(x + "x" + y);
                data.put(x + "x" + y, image);
                return image;
            }
        }

        // Loads the original when no scale branch did, as happens for the other scale types.
        if (image == null)
        {
            image = v.loadImage(def);
        }

        if (image != null)
        {
            // Scaling runs only when the size differs; the status text shown meanwhile is cleared
            // before returning.
            if (image.getHeight(null) != y || image.getWidth(null) != x)
            {
                v.setStatusText("Scaling Image...");
                image = v.scaleImage(image, x, y);
            }

            // Only sources stored under resourceCachePath get a disk copy and a rewritten index,
            // so the next loadFromCache finds the "WxH" entry. Other sources keep the scaled image
            // in memory only.
            if (def != null && def.startsWith(Globals.getOptionValueString("resourceCachePath")))
            {
                saveImage(image);

                data.put(x + "x" + y, image);
                saveToCache();
            }
            else
            {
                data.put(x + "x" + y, image);
            }
        }

        v.setStatusText("");
        return image;
    }


    public String getCacheSig()
    {
        return cacheSig;
    }


    /**
     * Changing the signature leaves the files alone. The next saveToCache writes it into the
     * header, and the next loadFromCache compares against it.
     */
    public void setCacheSig(String newCacheSig)
    {
        cacheSig = newCacheSig;
    }

    //-----------------------------------------------------------
    // loadFromCache
    //-----------------------------------------------------------------------------
    public final boolean loadFromCache()
    {
        // Index file path <cachePath>/<cacheName>; this is also the file deleted when the index is
        // stale.
        String dPath = new StringBuilder(String.valueOf(Globals.getOptionValueString("resourceCachePath"))).append(File.separatorChar).append(getCacheName()).toString();
        BufferedReader br = null;

        boolean current = true;
        // Starts from an empty table, so earlier entries are dropped even when loading fails.
        data = new Hashtable<String, Object>();

        try 
        {
            br = new BufferedReader(new FileReader(new StringBuilder(String.valueOf(Globals.getOptionValueString("resourceCachePath")))
                    .append(File.separatorChar).append(getCacheName()).toString()));

            String line = br.readLine();
            // An empty index file counts as a miss.
            if (line == null)
            {
                return false;
            }

            StringTokenizer lineTokens = new StringTokenizer(line, ",");
            // The header is "cacheId,cacheSig", lower-cased by saveToCache; the first token is
            // skipped and only the signature is compared.
            lineTokens.nextElement();
            String cSig = (String)lineTokens.nextElement();
            if (!cSig.equals(cacheSig.toLowerCase()))
            {
                current = false;
            }

            String dataLine;
            // Each later line is "key,value". On a match the value is stored as a String. On a
            // mismatch, any value path under resourceCachePath is flushed from the toolkit image
            // cache and its file deleted.
            while ((dataLine = br.readLine()) != null)
            {
                StringTokenizer dataTokens = new StringTokenizer(dataLine, ",");
                String key = (String)dataTokens.nextElement();
                String dat = (String)dataTokens.nextElement();

                if (key == null || dat == null)
                {
                    continue;
                }

                if (current)
                {
                    data.put(key, dat);
                }
                else
                {
                    if (dat.startsWith(Globals.getOptionValueString("resourceCachePath")))
                    {
                        Image image = CharView.view_2.getToolkit().getImage(dat);
                        image.flush();

                        File f = new File(dat);
                        f.delete();
                    }
                }
            }

            br.close();
            // A stale index is itself flushed and deleted, and the table is emptied, so the caller
            // sees a miss.
            if (!current)
            {
                Image image = CharView.view_2.getToolkit().getImage(dPath);
                image.flush();

                File f = new File(dPath);
                f.delete();

                data = new Hashtable<String, Object>();
                return false;
            }
            return true;

        } 
        catch (Exception e) 
        {
            // Any failure, such as a missing index or a header without a comma, is a miss.
            return false;
        }
    } // loadFromCache


    //-----------------------------------------------------------
    // loadFromServer
    //-----------------------------------------------------------------------------
    public final boolean loadFromServer(IOHandler io, String serverGroup)
    {
        // serverGroup is stored before the fetch, so it changes even when the fetch fails.
        group = serverGroup;
        try
        {
            // getResource receives the id, the group and the cache directory with a trailing
            // separator, and its result becomes "default". A null result makes Hashtable.put throw
            // NullPointerException, which the catch turns into false.
            data.put("default", io.getResource(cacheId, group, new StringBuilder(String.valueOf(Globals.getOptionValueString("resourceCachePath"))).append(File.separatorChar).toString()));
        }             
        catch (Exception e) 
        {
            System.err.println(new StringBuilder("doc.ResourceCacheEntry.loadFromServer() exception=").append(e).toString());
            return false;
        }
        if (data.get("default") == null)
        {
            return false;
        }

        // Success rewrites the index so the next loadFromCache finds the entry.
        saveToCache();
        return true;
    } // loadFromServer


    //-----------------------------------------------------------
    // saveToCache
    //-----------------------------------------------------------------------------
    public final void saveToCache()
    {
        // Writes the index that loadFromCache reads: a lower-cased "cacheId,cacheSig" header, then
        // "default,<value>". Each sized key gets "<key>,<dPath>-<key>.dat", the file saveImage
        // writes, such as "200x200,<dPath>-200x200.dat".
        String dPath = new StringBuilder(String.valueOf(Globals.getOptionValueString("resourceCachePath"))).append(File.separatorChar).append(getCacheName()).toString();
        BufferedWriter bw = null;

        try 
        {
            // FileWriter truncates any existing index first. All errors are swallowed, so callers
            // can't tell that a save failed.
            bw = new BufferedWriter(new FileWriter(new StringBuilder(String.valueOf(Globals.getOptionValueString("resourceCachePath")))
                    .append(File.separatorChar).append(getCacheName()).toString()));
            bw.write(new StringBuilder(String.valueOf(cacheId)).append(",").append(cacheSig).toString().toLowerCase());
            bw.newLine();

            String key;
            Object dat;

            Enumeration dataKeys = data.keys();
            while (dataKeys.hasMoreElements())
            {
                key = (String)dataKeys.nextElement();
                if (key == null)
                {
                    continue;
                }

                dat = data.get(key);
                if (dat == null)
                {
                    continue;
                }

                if (key.equals("default"))
                {
                    // Requires "default" to hold a String; otherwise the cast throws and the catch
                    // drops the rest of the write.
                    bw.write(new StringBuilder(String.valueOf(key)).append(",").append((String)dat).toString());
                    bw.newLine();
                }
                else
                {
                    bw.write(new StringBuilder(String.valueOf(key)).append(",").append(dPath).append("-").append(key).append(".dat").toString());
                    bw.newLine();
                }
            }

            bw.close();
        } 
        catch (Exception e) 
        {
        }
    } // saveToCache 


} // class
