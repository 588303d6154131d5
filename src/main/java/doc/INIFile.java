/*
 * Keeps INI-style settings in memory in one Hashtable keyed "section.key", and reads and writes
 * them to a text file. setIniFileName or load fills the table by parsing "[section]" headers and
 * "key = value" lines. The typed getters and setters then read and change entries, and save writes
 * every entry back grouped by section with aligned keys. Null values are stored as a sentinel
 * string because Hashtable cannot hold null, and the getters turn it back into the caller's
 * default. The table is only created by setIniFileName or load, so one of them must run before any
 * getter or setter.
 */
package doc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class INIFile {

    /**
     * Constants used by setIniFileName()
     *
     * NO_LOAD = Don't load contents of an existing file.
     * AUTOLOAD = Load contents of an existing file.
     */
    public final static int NO_LOAD = 0;
    /**
     * setIniFileName tests only the AUTOLOAD bit. MERGE has the same value zero as NO_LOAD, and
     * CLEAR is bit 2, which no method here reads.
     */
    public final static int AUTOLOAD = 1;
    public final static int MERGE = 0;
    public final static int CLEAR = 2;
    
    /**
     * A value that is literally this text in the file also reads back as null, so the caller's
     * default is returned.
     */
    private final static String NULL_VALUE = "{default}";
    /**
     * Values loaded from disk are trimmed, and a later duplicate key overwrites an earlier one.
     */
    private Hashtable<String, String> masterList;
    private String iniFileName;

    public String getIniFileName() {
        return(iniFileName);
        }

    public boolean setIniFileName(String iniFileName) {
        return(setIniFileName( iniFileName, INIFile.AUTOLOAD ));
        }

    /**
     * With AUTOLOAD it returns the result of loadFromDisk. Otherwise it discards all entries,
     * starts an empty table and returns false. For example, CLEAR gives 2 & 1 = 0, so nothing is
     * loaded.
     */
    public boolean setIniFileName(String iniFileName, int options) {
        this.iniFileName = iniFileName;
        if ((options & INIFile.AUTOLOAD) == INIFile.AUTOLOAD) {
            return(loadFromDisk());
            }
        masterList = new Hashtable<String,String>();
        return(false);
        }

    /**
     * Load the previously selected INI file
     *
     * @return A TRUE value is returned if the input file existed
     */
    public boolean load() {
        // Replaces every in-memory entry with the file's contents, so unsaved changes are lost. A
        // missing file leaves the table empty.
        return( loadFromDisk() );
        }

    /**
     * Writes nothing when the table is empty, so an existing file is left untouched.
     */
    public void save() {
        saveToDisk();
        }

    public Boolean getIniBoolean(String sectionname, String keyname, Boolean defaultvalue) {
        String data;
        Boolean result = defaultvalue;

        data = getProfileData(sectionname, keyname);
        if (data != null) {
            try {
                // Boolean.valueOf never throws. "true" in any case gives TRUE, and any other
                // stored text gives FALSE, not the default.
                result = Boolean.valueOf(data);
                } catch (Exception e) {}
            }
        return(result);
        }

    public Integer getIniInteger(String sectionname, String keyname, Integer defaultvalue) {
        String data;
        Integer result = defaultvalue;

        data = getProfileData(sectionname, keyname);
        if (data != null) {
            try {
                // Text that does not parse as a decimal int, such as "12a", keeps the default.
                result = new Integer(data);
                } catch (NumberFormatException e) {}
            }
        return(result);
        }

    public void removeKey(String sectionname, String keyname) {
        removeProfileData(sectionname, keyname);
        }

    public String getIniString(String sectionname, String keyname, String defaultvalue) {
        String data;
        String result = defaultvalue;

        data = getProfileData(sectionname, keyname);
        if (data != null) {
            result = data;
            }
        return(result);
        }

    public void setIniBoolean(String sectionname, String keyname, Boolean value) {
        // A null value is stored as the sentinel rather than removing the key, so later gets
        // return the default while the key is still saved.
        setProfileData(sectionname, keyname, (value == null) ? null : value.toString());
        }

    public void setIniInteger(String sectionname, String keyname, Integer value) {
        setProfileData(sectionname, keyname, (value == null) ? null : value.toString());
        }

    public void setIniString(String sectionname, String keyname, String value) {
        setProfileData(sectionname, keyname, value);
        }

    private String getProfileData(String sectionname, String keyname) {
        String result;

        // For example, section "main" and key "font" look up "main.font".
        result = masterList.get( sectionname+"."+keyname );
        if (result != null && result.equals(INIFile.NULL_VALUE)) {
            result = null;
            }
        return(result);
        }

    private void removeProfileData(String sectionname, String keyname) {
        masterList.remove( sectionname+"."+keyname );
        }

    /**
     * The sentinel replaces null because Hashtable rejects null values.
     */
    private void setProfileData(String sectionname, String keyname, String value) {
        // Remove the key from the hash table if it already exists
        removeProfileData(sectionname, keyname);
        // Now put the section.keyname in the master list
        masterList.put( sectionname+"."+keyname, ((value == null) ? INIFile.NULL_VALUE : value) );
        }

    private boolean loadFromDisk() {
        String line = null;
        BufferedReader d;
        String sectionname = null;
        int brace, endbrace, equaloffset;

        // Create an empty hash table
        masterList = new Hashtable<String,String>();

        // The table has already been reset, so a null name leaves it empty and returns false.
        if (iniFileName == null) {
            return(false);
            }

        brace = 0;
        endbrace = 0;
        equaloffset = 0;
        try {
            d = new BufferedReader( new FileReader( iniFileName ) );
        } catch(Exception e1) {
            return(false);
            }
        do {
            try {
                line = d.readLine();
                // Whitespace-only lines trim to empty, every indexOf returns -1, and the line is
                // skipped.
                if (line != null && line.length() > 0) {
                    line = line.trim();
                    brace = line.indexOf("[");
                    endbrace = line.indexOf("]");
                    equaloffset = line.indexOf("=");

                    // A line is a header only when '[' is its first character and a ']' follows
                    // it. The name is trimmed, so "[ main ]" gives "main".
                    if (brace == 0 && endbrace >= 0 && endbrace > brace) {
                        sectionname = line.substring(brace + 1, endbrace).trim();
                        }
                    else if (equaloffset > 0) {
                        masterList.put( sectionname+"."+line.substring(0, equaloffset).trim(), line.substring(equaloffset + 1).trim() );
                        }
                    }
                } catch (Exception e) {
                    // A read error ends the loop the same way end of file does. Entries read so
                    // far are kept, and the method still returns true.
                    line = null;
                    }
            } while(line != null);
        try {
            d.close();
        } catch (Exception e) {}
        return(true);
        }

    @SuppressWarnings("unchecked")
    private void saveToDisk() {
        BufferedWriter bw = null;
        String sectionname = null;
        String sectionnamework = null;
        StringBuffer filler;
        String[] index;
        String[] value;
        int i;
        int dot;
        int longestIndex;
        Enumeration keys;

        // An empty table writes nothing, so the file is not truncated.
        if (iniFileName == null || masterList == null || masterList.isEmpty())
            return;   // Nothing to do

        // Open the INI file
        try {
            bw = new BufferedWriter( new FileWriter(iniFileName) );
        }
        catch( Exception e1 ) {
            return;   // No more work to do
            }

        index = new String[masterList.size()];
        value = new String[masterList.size()];

        // Load all of the master list members into one-dimensional arrays
        keys = masterList.keys();
        longestIndex = 0;
        // Keys are enumerated once, with each value kept at the same index. longestIndex is the
        // key length after the dot plus one: "main.fontsize" gives 13 - 4 = 9.
        for( i=0; i<masterList.size(); ++i )
            {
            index[i] = ((String) keys.nextElement()).trim();
            value[i] = masterList.get(index[i]).trim();
            // Find the longest index string to the right of the dot
            dot = index[i].indexOf( "." );
            if( index[i].length() - dot > longestIndex )
                longestIndex = index[i].length() - dot;
            }

        // Sort the keys together with their values so entries of a section are written together
        Sorter.sort( index, value );
        // Create a string filled with spaces to enable name alignment in the ini file
        filler = new StringBuffer( longestIndex );
        filler.setLength( longestIndex );
        for( i=0; i<longestIndex; ++i )
            { filler.setCharAt( i, ' ' ); }

        // Now write the index[*]==value[*] pairs to the output file
        try {
            // A header is written whenever the section name differs from the previous entry's.
            // Sorted order keeps each section in one block, and a blank line goes before every
            // header but the first.
            for( i=0; i<masterList.size(); ++i )
                {
                dot = index[i].indexOf(".");
                sectionnamework = index[i].substring(0,dot);
                if( sectionname == null  ||  sectionname.compareTo(sectionnamework) != 0 ) {
                    if( sectionname != null ) {
                        // Pad out previous section output with empty line
                        bw.write( System.getProperty("line.separator") +"" );
                        }
                    // Write new section header
                    sectionname = sectionnamework;
                    bw.write( "[" + sectionname +"]"+ System.getProperty("line.separator") );
                    }

                // Each key is padded to longestIndex - 1 characters. With a longest value of 9,
                // "main.font" (dot 4, length 9) takes filler.substring(5), which is 4 spaces, so
                // "font" matches the 8-character width of "fontsize".
                bw.write( index[i].substring(dot+1) + filler.substring(index[i].length()-dot) +" = "+ value[i] + System.getProperty("line.separator") );
                }

        }
        catch( Exception e1 ) {
                // A write failure stops output partway through, but close still runs below.
                System.err.println("exception="+ e1);
            }
        try {
            bw.close();
        }
        catch( Exception e1 ) { }
        return;
        }
}
