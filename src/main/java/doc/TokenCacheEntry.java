/*
 * Holds the string elements of one token group in memory and mirrors them to a text file under the
 * tokenCachePath option. loadFromCache fills the array from that file when the stored signature
 * matches cacheSig. loadFromServer fetches the group through IOHandler and writes the file through
 * saveToCache. The enumeration from getTokenElements walks the elements up to elementCount, and
 * saveToCache uses it to write one line per element.
 */
package doc;

import comm.IOHandler;
import comm.msg.MToken;
import comm.msg.MTokenItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

//----------------------------------------------------
// TokenCacheEntry
//----------------------------------------------------
public class TokenCacheEntry 
{
    //----------------------------------------------------
    // data
    //----------------------------------------------------
    private String cacheId;
    private String cacheSig;
    private String appName;
    private String version;
    /**
     * Null until a load runs; after a successful load its length equals elementCount.
     */
    private String elements[];
    /**
     * Number of elements the enumerator hands out and saveToCache writes.
     */
    private int elementCount;
    private int group;
    private String language;
    private String cacheName = null;

    //-----------------------------------------------------------
    // getCacheName
    //-----------------------------------------------------------------------------
    private String getCacheName()
    {        
        // Example: "App", "2", "menu" and "en" give "app2menu-en", and without a language
        // "app2menu"; the name is computed once.
        if (cacheName == null)
        {
            if (language != null)
                cacheName = (appName + version + cacheId + "-" + language).toLowerCase();
            else
                cacheName = (appName + version + cacheId).toLowerCase();
        }
        return cacheName;
    } // getCacheName
    
    //-----------------------------------------------------------
    // getElementCount
    //-----------------------------------------------------------------------------
    public int getElementCount()
    {
        return elementCount;
    } // getElementCount 
    
    
    //-----------------------------------------------------------
    // getElementDataArray
    //-----------------------------------------------------------------------------
    public Object[] getElementDataArray()
    {
        // Returns the internal array itself, so changes made through it show up in later reads and
        // saves; it is null before any load.
        return elements;
    } // getElementDataArray 
        
    
    //-----------------------------------------------------------
    // getElementData
    //-----------------------------------------------------------------------------
    public Object getElementData(int pos)
    {
        // pos must lie from 0 to elementCount - 1, else ArrayIndexOutOfBoundsException.
        return elements[pos];
    } // getElementData
    
    
    //-----------------------------------------------------------
    // getGroup
    //-----------------------------------------------------------------------------
    public int getGroup()
    {
        return group;
    } // getGroup 
    
    
    //-----------------------------------------------------------
    // getTokenElements
    //-----------------------------------------------------------------------------
    public Enumeration<Object> getTokenElements()
    {
        // Each call gives a new enumerator that starts at the first element.
        return new TokenCacheEntryEnumerator(this);              
    } // getTokenElements


    //-----------------------------------------------------------
    // TokenCacheEntry
    //
    // group (ie: 1) is the token 
    //-----------------------------------------------------------------------------
    public TokenCacheEntry(int group, String appName, String version, String cacheIdent, String cacheSignature, TokenCache tCache,
                                            String lang)                               
    {        
        // Only stores identity fields; elements stay null until loadFromCache or loadFromServer
        // fills them.
        this.appName = appName;
        this.version = version;               
        cacheId = cacheIdent;
        cacheSig = cacheSignature;
        this.group = group;        
        language = lang;        
    } // TokenCacheEntry 



      
    //-----------------------------------------------------------
    // TokenCacheEntry -- leaves every field unset
    //-----------------------------------------------------------------------------
    public TokenCacheEntry(TokenCache tCache )                               
    {    
       
    } // TokenCacheEntry 
    
    
    //-----------------------------------------------------------
    // loadFromCache
    //-----------------------------------------------------------------------------
    public boolean loadFromCache()
    {

        BufferedReader br = null;

        try 
        {
            // File format: a lower-cased header "appName,version,cacheId,sig,count" followed by
            // count lines, one element each.
            br = new BufferedReader(new FileReader((Globals.getOptionValueString("tokenCachePath") + File.separatorChar
                                                                                 + getCacheName())));
            String line = br.readLine();

            StringTokenizer lineTokens = new StringTokenizer(line,",");
            // Skips appName, version and cacheId, then takes the signature and the count.
            lineTokens.nextElement();
            lineTokens.nextElement();
            lineTokens.nextElement();
            String cSig = (String)lineTokens.nextElement();
            int cCnt = Integer.parseInt((String)lineTokens.nextElement());

            // A signature mismatch is a miss; the stale file stays until saveToCache overwrites
            // it.
            if(!cSig.equals(cacheSig.toLowerCase())){
                br.close();
                return false;    
            }

            // Each element is trimmed. A missing file, a short header, a non-numeric count or
            // fewer lines than the count throws, and the catch reports a miss.
            elements = new String[cCnt];
            elementCount = cCnt;
            for(int i=0; i<cCnt; i++){              
                if((elements[i] = br.readLine().trim()) == null){
                    break;
                }
            }
            br.close();
            return true;            

        } 
        catch(Exception e) 
        {
            return false;
        }

    } // loadFromCache        
     
    
    //-----------------------------------------------------------
    // loadFromServer
    //-----------------------------------------------------------------------------
    public boolean loadFromServer(IOHandler io)
    {
        
        // Asks for the whole group, with both extra arguments 0; a null reply or group 0 means
        // failure.
        MToken token = io.getToken(group, 0, 0);
        if(token == null || group == 0){
            return false;    
        }
        
        Vector<MTokenItem> items = token.getTokenBlock();
        int count = token.getTokenCount();
        elements = new String[count];
        elementCount = 0;
        // Copies getTokenCount items in order, so the block must hold at least that many or
        // elementAt throws.
        for(int i=0; i<count; i++){
            MTokenItem item = items.elementAt(i);
            elements[i] = item.getVal();  
            elementCount++;
        }    
        // Writes the fetched elements so the next loadFromCache can reuse them.
        saveToCache();                  
        return true;

    } // loadFromServer
    
    
    //-----------------------------------------------------------
	// saveToCache
	// -----------------------------------------------------------------------------
	public void saveToCache() 
	{
		BufferedWriter bw = null;

		try {
			// All write errors are ignored, and callers get no signal.
			bw = new BufferedWriter(new FileWriter(new StringBuilder(String.valueOf(Globals.getOptionValueString("tokenCachePath"))).append(
					File.separatorChar).append(getCacheName()).toString()));
			bw.write(new StringBuilder(String.valueOf(appName)).append(",").append(version).append(",").append(cacheId).append(",").append(cacheSig)
					.append(",").append(elementCount).toString().toLowerCase());
			bw.newLine();

			// Writes through the enumerator, so exactly elementCount lines follow the header, each
			// trimmed to match what loadFromCache reads back.
			Enumeration<Object> tokens = getTokenElements();
			while (tokens.hasMoreElements()) 
			{
				bw.write(tokens.nextElement().toString().trim());
				bw.newLine();
			}

			bw.close();
		} catch (Exception e) {
		}
	} // saveToCache 


    
    //-----------------------------------------------------------
    // setGroup
    //-----------------------------------------------------------------------------
    public void setGroup(int newGroup )
    {
        // Changes which group loadFromServer asks for; cacheName and the file name don't include
        // the group.
        group = newGroup;
    } // setGroup
    
}
