/*
 * Enumerates a TokenCacheEntry's elements in index order, using a private cursor that starts at 0
 * and only moves forward.
 */
package doc;

import java.util.Enumeration;
import java.util.NoSuchElementException;

//----------------------------------------------------
// TokenCacheEntryEnumerator
//----------------------------------------------------
final class TokenCacheEntryEnumerator implements Enumeration<Object>
{
    
        /**
         * The shared entry; nextElement locks on it while fetching.
         */
        TokenCacheEntry token;
        int count;

    //-----------------------------------------------------------
    // TokenCacheEntryEnumerator
    //-----------------------------------------------------------------------------
        TokenCacheEntryEnumerator(TokenCacheEntry tok)
        {
            token = tok;
            count = 0;
        } // TokenCacheEntryEnumerator 

    //-----------------------------------------------------------
    // hasMoreElements
    //-----------------------------------------------------------------------------
        public boolean hasMoreElements()
        {
            // Reads elementCount on each call, so a reload that changes the count affects an
            // enumeration already in progress.
            if(count < token.getElementCount()){
                return true;    
            }
            return false;
        } // hasMoreElements 

    //-----------------------------------------------------------
    // nextElement
    //-----------------------------------------------------------------------------
        public Object nextElement()
        {
            // The check and the fetch happen under the entry's lock. Past the end the method
            // throws NoSuchElementException, as the Enumeration contract expects.
            synchronized(token){
                if(count < token.getElementCount()){
                    return token.getElementData(count++);                    
                }
            }
            throw new NoSuchElementException("TokenCacheEntryEnumerator");
        } // nextElement
    
} // class
