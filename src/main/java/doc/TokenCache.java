/*
 * Keeps one TokenCacheEntry per token group and language for the session. Each entry is filled
 * from the disk cache or, failing that, from the server through the shared IOHandler. Both public
 * lookups go through getTokenCacheEntry and return null when neither source yields the entry.
 * Otherwise one returns the element array and the other an enumeration over the same entry.
 */
package doc;

import comm.IOHandler;

import java.util.Enumeration;
import java.util.Hashtable;

//----------------------------------------------------
// TokenCache
//----------------------------------------------------
public class TokenCache 
{
	// ----------------------------------------------------
	// data
	// ----------------------------------------------------
	Hashtable<String, TokenCacheEntry> groups;
	Document document;
	IOHandler io;

	// -----------------------------------------------------------
	// getTokenCacheEntry
	// -----------------------------------------------------------------------------
	private TokenCacheEntry getTokenCacheEntry(String appName, String version, String id,
			String sig, int group, String lang) 
	{

		TokenCacheEntry token = null;

		// The key joins group and language, so group 12 with "en" gives "12en". The other
		// arguments matter only when the entry is first built, so a later call with the same key
		// gets the stored entry whatever id or signature it passes.
		String key = group + lang;
		if (!groups.containsKey(key)) 
		{
			token = new TokenCacheEntry(group, appName, version, id, sig, this, lang);
			if (!token.loadFromCache()) 
			{
				if (!token.loadFromServer(io))
				{
					return null;
				}
			}

			// Failed loads are not stored, so the next call with that key tries disk and server
			// again.
			groups.put(key, token);
		} 
		else
		{
			token = groups.get(key);
		}
		return token;

	} // getTokenCacheEntry

	// -----------------------------------------------------------
	// getTokenElementsArray
	// -----------------------------------------------------------------------------
	public Object[] getTokenElementsArray(String appName, String version, String id, String sig,
			int group, String lang) 
	{
		TokenCacheEntry token = getTokenCacheEntry(appName, version, id, sig, group, lang);
		if (token == null) 
		{
			return null;
		}

		return token.getElementDataArray();
	} // getTokenElementsArray

	// -----------------------------------------------------------
	// getTokenElements
	// -----------------------------------------------------------------------------
	public Enumeration<Object> getTokenElements(String appName, String version, String id, String sig,
			int group, String lang) 
	{
		TokenCacheEntry token = getTokenCacheEntry(appName, version, id, sig, group, lang);
		if (token == null) 
		{
			return null;
		}

		return token.getTokenElements();
	} // getTokenElements
	
	// -----------------------------------------------------------
	// TokenCache
	// -----------------------------------------------------------------------------
	public TokenCache(IOHandler handler, Document doc) 
	{
		document = doc;
		io = handler;

		groups = new Hashtable<String, TokenCacheEntry>();
	} // TokenCache
} // class
