package doc;

import comm.IOHandler;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import view.CharView;

// ResourceCache is the cache of resources, which can be icon images or globs of data.
public class ResourceCache {

	// Cache entries, keyed by resource id
	private Hashtable<String, ResourceCacheEntry> groups;
	private IOHandler io;
	
	public ResourceCache(IOHandler ioh, Document doc) {
		io = ioh;
		groups = new Hashtable<String, ResourceCacheEntry>();

	}

	public final void flushMemoryCache() {
		// Every entry is reloaded from the cache file only, and each result is ignored; nothing
		// falls back to the server here.
		Enumeration<ResourceCacheEntry> caches = groups.elements();
		while (caches.hasMoreElements() ) {
			ResourceCacheEntry rc = caches.nextElement();
			if (rc != null) {
				rc.loadFromCache();
			}
		}
	}

	public final Image getImageResource(CharView v, String raw, float scaleWidth, float scaleHeight, char scaleType) {
		// raw is "id,sig,group", for example "logo,ab12,icons". Fewer than three tokens throws
		// NoSuchElementException, and extra tokens are ignored.
		StringTokenizer tokens = new StringTokenizer(raw, ",");
		return getImageResource(v,(String)tokens.nextElement(), (String)tokens.nextElement(), (String)tokens.nextElement(), scaleWidth, scaleHeight, scaleType);
	}
	
	public final Image getImageResource(CharView v, String id, String sig, String group, float scaleWidth, float scaleHeight, char scaleType) {
		return getEntry(id, sig, group).getImageData(v, scaleWidth, scaleHeight, scaleType);
	}

	/** The cached entry of the resource id, loaded (from the cache file, else the server) when new or when its signature changed. */
	private ResourceCacheEntry getEntry(String id, String sig, String group) {
		ResourceCacheEntry resource=null;
		// Entries are keyed by id alone, so the same id under two groups shares one entry.
		if (!groups.containsKey(id)) {
			resource = new ResourceCacheEntry(id,sig, group, this);
			if (!resource.loadFromCache()) {
				resource.loadFromServer(io, group);
			}
			groups.put(id,resource);
		} else {
			resource = groups.get(id);
			if (resource!=null) {
				// When the signature differs, the new one is stored before reloading, so the cache
				// file is tried first, then the server.
				if (!resource.getCacheSig().equals(sig)) {
					resource.setCacheSig(sig);
					// reload
					if (!resource.loadFromCache()) {
						resource.loadFromServer(io,group);
					}
				}
			}
		}
		return resource;
	}

	
	public final String getResource(String raw) {
		StringTokenizer tokens = new StringTokenizer(raw, ",");
		return getResource((String)tokens.nextElement(), (String)tokens.nextElement(), (String)tokens.nextElement());
	}
	
	public final String getResource(String id, String sig, String group) {
		return getEntry(id, sig, group).getData();
	}
	
}
