package doc;

import comm.AppxTrustManager;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

/**   The <B><i>Globals</i></B> class stores the system-wide option values.
The values are loaded from and saved to an ini file, and they can only be
obtained or changed by calling the static methods of the Globals class.
*/
public class Globals
	{

	//************************************************************************************
	//*          I N I    F I L E    V A R I A B L E    H A N D L I N G
	//************************************************************************************
public  static final  int              getOptionValueInteger(String optionTag)               {
                                                                                                int intValue = 0;
                                                                                                Object obj;
    if (optionPointers == null)                                                                 return intValue;
    Integer ptr = (Integer) optionPointers.get(optionTag);
    if (ptr == null)                                                                            {
                                                                                                System.err.println("Globals.getOptionValueInteger() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
    else                                                                                        {
                                                                                                int o = (ptr).intValue();
                                                                                                obj = (Object) options[o][10];
                                                                                                if   (obj==null)                                   obj = options[o][11];
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          intValue = Integer.parseInt((String)obj);
                                                                                                else if (options[o][8]==Integer.class)                      intValue = ((Integer)obj).intValue();
                                                                                                else if (options[o][8]==Float.class)                        intValue = ((Float)obj).intValue();
                                                                                                else if (options[o][8]==Boolean.class)                      intValue = ((Boolean)obj).booleanValue() ? 1 : 0;
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.getOptionValueInteger() failed.  Exception=" + exc);
                                                                                                }
                                                                                                }
    return intValue;                                                                            }


	//************************************************************************************
public  static final  String           getOptionValueString(String optionTag)                {
                                                                                                return getOptionValueString(optionTag, true);
                                                                                                }
	//************************************************************************************
public  static final  String           getOptionValueString(String optionTag                ,
                                                            boolean         expand)           {
                                                                                                return getOptionValueString(optionTag, expand, true);
                                                                                                }
	//************************************************************************************
public  static final  String           getRawOptionValueListString(String optionTag            ,
                                                            	boolean        expand)          {
                                                                                                String strValue = null;
                                                                                                Object obj;
    Integer ptr = (Integer) optionPointers.get(optionTag);
    if (ptr==null)                                                                              {
                                                                                                System.err.println("Globals.getRawOptionValueListString() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
    else                                                                                        {
                                                                                                int o = (ptr).intValue();
                                                                                                obj = (Object) options[o][10];
                                                                                                if   (obj==null && expand)                         obj = options[o][11];
                                                                                                if   (obj==null)                                   return null;
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          strValue = (String)obj;
                                                                                                else if (options[o][8]==Integer.class)                      {
                                                                                                                                                            String[] list = (String[])options[o][9];
                                                                                                                                                            strValue = list[((Integer)obj).intValue()];
                                                                                                                                                            }
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.getRawOptionValueListString() failed.  Exception=" + exc);
                                                                                                }
                                                                                                }
    return strValue;                                                                            }
	//************************************************************************************
public  static final  String           getOptionValueListString(String optionTag               ,
                                                            	boolean         expand          ,
                                                            	boolean         useStringCache) {
                                                                                                String strValue = null;
                                                                                                Object obj;
    Integer ptr = (Integer) optionPointers.get(optionTag);
    if (ptr==null)                                                                              {
                                                                                                System.err.println("Globals.getOptionValueListString() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
    else                                                                                        {
                                                                                                int o = (ptr).intValue();
                                                                                                if   (expandedCache[o]==null || !useStringCache)
                                                                                                                                                            {
                                                                                                obj = (Object) options[o][10];
                                                                                                if   (obj==null && expand)                         obj = options[o][11];
                                                                                                if   (obj==null)                                   return null;
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          strValue = (String)obj;
                                                                                                else if (options[o][8]==Integer.class)                      {
                                                                                                                                                            String[] list = (String[])options[o][9];
                                                                                                                                                            strValue = list[((Integer)obj).intValue()];
                                                                                                                                                            }
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.getOptionValueListString() failed.  Exception=" + exc);
                                                                                                }
                                                                                                if  (useStringCache)                                        {
                                                                                                if   (options[o][6]==Boolean.TRUE)                          expandedCache[o] = expandAppxString(strValue, false);
                                                                                                else                                                        expandedCache[o] = strValue;
                                                                                                if   (options[o][7]==Boolean.TRUE)                          Secure.createDirs(expandedCache[o]);
                                                                                                }
                                                                                                                                                            }
                                                                                                if  (useStringCache)                                        strValue = expandedCache[o];
                                                                                                }
    return strValue;                                                                            }

	//************************************************************************************
public  static final  String           getRawOptionValueString(String optionTag                ,
                                                            	boolean         expand)         {
                                                                                                String strValue = null;
                                                                                                Object obj;
    Integer ptr = (Integer) optionPointers.get(optionTag);
    if (ptr==null)                                                                              {
                                                                                                System.err.println("Globals.getRawOptionValueString() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
    else                                                                                        {
                                                                                                int o = (ptr).intValue();
                                                                                                obj = (Object) options[o][10];
                                                                                                if   (obj==null && expand)                         obj = options[o][11];
                                                                                                if   (obj==null)                                   return null;
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          strValue = (String)obj;
                                                                                                else if (options[o][8]==Integer.class)                      strValue = ((Integer)obj).toString();
                                                                                                else if (options[o][8]==Float.class)                        strValue = ((Float)obj).toString();
                                                                                                else if (options[o][8]==Boolean.class)                      strValue = ((Boolean)obj).toString();
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.getRawOptionValueString() failed.  Exception=" + exc);
                                                                                                }
                                                                                                }
    return strValue;                                                                            }

	//************************************************************************************
public  static final  String           getOptionValueString(String optionTag                ,
                                                            boolean         expand           ,
                                                            boolean         useStringCache)  {
                                                                                                String strValue = null;
                                                                                                Object obj;
    Integer ptr = (Integer) optionPointers.get(optionTag);
    if (ptr==null)                                                                              {
                                                                                                System.err.println("Globals.getOptionValueString() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
    else                                                                                        {
                                                                                                int o = (ptr).intValue();
                                                                                                if   (expandedCache[o]==null || !useStringCache)
                                                                                                                                                            {
                                                                                                obj = (Object) options[o][10];
                                                                                                if   (obj==null && expand)                         obj = options[o][11];
                                                                                                if   (obj==null)                                   return null;
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          strValue = (String)obj;
                                                                                                else if (options[o][8]==Integer.class)                      strValue = ((Integer)obj).toString();
                                                                                                else if (options[o][8]==Float.class)                        strValue = ((Float)obj).toString();
                                                                                                else if (options[o][8]==Boolean.class)                      strValue = ((Boolean)obj).toString();
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.getOptionValueString() failed.  Exception=" + exc);
                                                                                                }
                                                                                                if  (useStringCache)                                        {
                                                                                                if   (options[o][6]==Boolean.TRUE)                          expandedCache[o] = expandAppxString(strValue, false);
                                                                                                else                                                        expandedCache[o] = strValue;
                                                                                                if   (options[o][7]==Boolean.TRUE)                          Secure.createDirs(expandedCache[o]);
                                                                                                }
                                                                                                else                                                        {
                                                                                                if   (options[o][6]==Boolean.TRUE)                          strValue = expandAppxString(strValue, false);
                                                                                                if   (options[o][7]==Boolean.TRUE)                          Secure.createDirs(strValue);
                                                                                                }
                                                                                                                                                            }
                                                                                                if  (useStringCache)                                        strValue = expandedCache[o];
                                                                                                }
    return strValue;                                                                            }

	//************************************************************************************
private static final  String           getSysProp(String key) 
	{
	String val = Secure.getSystemProperty(key);
	return val;                                                                           		}

    
	//************************************************************************************
	//*          J A V A    C O N T R O L   S T R I N G    H A N D L I N G
	//************************************************************************************
	// Besides the ISO control characters, '!' through '(' also count as control characters.
public  static        boolean          isISOControl(char c)                                  {
    if   (Character.isISOControl(c))                                                            return true;
    if   (c > ' ' && c <= '(')                                                                  return true;
    return false;                                                                               }
public  static        boolean          isWindowsOS()                                         {
    if   (System.getProperty("os.name").indexOf("Windows") != -1)                               return true;
    return false;                                                                               }
public  static        boolean          isMacOS()                                             {
    if   (System.getProperty("os.name").indexOf("Mac") != -1)                                   return true;
    return false;																				}

    
	//************************************************************************************
	//*          G L O B A L    V A R I A B L E    H A N D L I N G    A N D    M E T H O D S
	//************************************************************************************
public  static final  void             launchEditor()                                        {
                                                                                                populateScanLists();
                                                                                                new PropertySheet(true,null);
                                                                                                }
public static final void launchEditorNoSave() {
											  String app = null;
                                              launchEditorNoSave(app);                                 
                                              }
public static final void launchEditorNoSave(String app) {
                                                                                                populateScanLists();
                                                                                                new PropertySheet(false,null);
                                                                                                }

    
public static final String now(String date_format)                                   {
     Calendar cal = Calendar.getInstance(TimeZone.getDefault());
       SimpleDateFormat sdf;
       if (date_format==null)                                                                        {
       sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
       } else {
       sdf = new SimpleDateFormat(date_format);
       }
		sdf.setTimeZone(TimeZone.getDefault());
		String formatted = sdf.format(cal.getTime());
		return formatted.substring(0,Math.min(16,formatted.length()));
	}
public static final String replace(String str,String pattern,String replace) {
                                                                                    if   (str==null || pattern==null) return str;
		                                                                        int findPos = str.toLowerCase().indexOf(pattern.toLowerCase());
		                                                                        if   (findPos<0)                  return str;
        	                                                                        String pre      = (findPos>0                       ) ? str.substring(0,findPos)                                       : "";       
				                                                                String repl     = (replace != null                ) ? replace                                                         : "";       
        				                                                        String post     = (findPos+pattern.length()<str.length()) ? str.substring(findPos+pattern.length())            : ""; 
                                                                                    return  pre+repl+post; }
	//************************************************************************************
	//*          I N T E R N A L    V A R I A B L E S    A N D    M E T H O D S
	//************************************************************************************
private static Globals                   currentGlobals                                    ;
private static Hashtable<Object,Integer> optionPointers                                    ;

public  static final  void             resetExpandedCache()                                  { expandedCache = new String[options.length];

                                                                                               }

	//************************************************************************************
public  static final  void             reset()                                               { defaultEditInsets = null;
                                                                                               currentGlobals = new Globals();
                                                                                               optionPointers = new Hashtable<Object,Integer>();
                                                                                               for (int i=0;i<options.length;i++)
                                                                                               optionPointers.put(options[i][1], new Integer((int)i));
																							   resetExpandedCache();
																							   }

	//************************************************************************************
public  static final  void             save(String app)                                      { getCurrentGlobals().saveToIniFile(app,false);
                                                                                               }
public  static final  void             save(String app, boolean realSave)                    { getCurrentGlobals().saveToIniFile(app,realSave);
                                                                                               }

	//************************************************************************************
public  static void                    setCurrentGlobals(Globals current)                    { currentGlobals = current; }

	//************************************************************************************
public  static final  void             setIniFile(String newIniFile, String profileName)                 { reset();
                                                                                               getCurrentGlobals();
                                                                                               currentGlobals.iniFile = newIniFile;
                                                                                               currentGlobals.loadFromIniFile(profileName);
                                                                                               }

	//************************************************************************************
public  static final  void             setOptionOldValue(String optionTag, String newValue)  {
                                                                                                Integer ptr = (Integer) optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (newValue==null)                                       options[o][10] = options[o][13];
                                                                                                else                                                        {
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          options[o][10] = newValue;
                                                                                                else if (options[o][8]==Integer.class)                      options[o][10] = new Integer(newValue);
                                                                                                else if (options[o][8]==Float.class)                        options[o][10] = new Float(newValue);
                                                                                                else if (options[o][8]==Boolean.class)                      options[o][10] = new Boolean(newValue);
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionOldValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionOldValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                Thread.dumpStack();
                                                                                                }
                                                                                                }

	//************************************************************************************
public  static final  void             setOptionValue(String optionTag, boolean newValue)    { setOptionValue(optionTag, newValue, false); }
public  static final  void             setOptionValue(String optionTag, boolean newValue, boolean override)
                                                                                             {
                                                                                                Integer ptr = (Integer) optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (override)                                             options[o][5] = Boolean.TRUE;
                                                                                                else                                                        options[o][5] = options[o][4];
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          options[o][10] = ""+newValue;
                                                                                                else if (options[o][8]==Integer.class)                      options[o][10] = new Integer(newValue ? 1 : 0);
                                                                                                else if (options[o][8]==Float.class)                        options[o][10] = new Float(newValue ? 1 : 0);
                                                                                                else if (options[o][8]==Boolean.class)                      options[o][10] = new Boolean(newValue);
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                }
                                                                                                }

	//************************************************************************************
public  static final  void             setOptionValue(String optionTag, float newValue)    { setOptionValue(optionTag, newValue, false); }
public  static final  void             setOptionValue(String optionTag, float newValue, boolean override)
                                                                                             {
                                                                                                Integer ptr = (Integer) optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (override)                                             options[o][5] = Boolean.TRUE;
                                                                                                else                                                        options[o][5] = options[o][4];
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          options[o][10] = ""+newValue;
                                                                                                else if (options[o][8]==Integer.class)                      options[o][10] = new Integer((int)newValue);
                                                                                                else if (options[o][8]==Float.class)                        options[o][10] = new Float(newValue);
                                                                                                else if (options[o][8]==Boolean.class)                      options[o][10] = new Boolean(newValue!=0.0f);
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                }
                                                                                                }

	//************************************************************************************
public  static final  void             setOptionValue(String optionTag, int newValue)        { setOptionValue(optionTag, newValue, false); }
public  static final  void             setOptionValue(String optionTag, int newValue, boolean override)
                                                                                             {
                                                                                                Integer ptr = (Integer) optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (override)                                             options[o][5] = Boolean.TRUE;
                                                                                                else                                                        options[o][5] = options[o][4];
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          options[o][10] = ""+newValue;
                                                                                                else if (options[o][8]==Integer.class)                      options[o][10] = new Integer(newValue);
                                                                                                else if (options[o][8]==Float.class)                        options[o][10] = new Float(newValue);
                                                                                                else if (options[o][8]==Boolean.class)                      options[o][10] = new Boolean(newValue!=0);
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                }
                                                                                                }

	//************************************************************************************
public  static final  void             setOptionValue(String optionTag, String newValue)     { setOptionValue(optionTag, newValue, false); }
private static final  void             setOptionList(String optionTag, String[] newList)     {
                                                                                                Integer ptr = (Integer) optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                options[o][9] = newList;
                                                                                                }
                                                                                              }
public  static final  void             setOptionListValue(String optionTag, String newValue, boolean override)    
                                                                                             {
                                                                                                Integer ptr = (Integer) optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (override)                                             options[o][5] = Boolean.TRUE;
                                                                                                else                                                        options[o][5] = options[o][4];
                                                                                                if   (newValue == null || newValue.length()==0)              {
                                                                                                options[o][10] = null;
                                                                                                return;
                                                                                                }
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          options[o][10] = newValue;
                                                                                                else if (options[o][8]==Integer.class)                      {
		                                                                                                                String[] list = (String[])options[o][9];
		                                                                                                                for (int i = 0; i < list.length; i++) {
		                                                                                                                if   (list[i].equals(newValue))             {
		                                                                                                                options[o][10] = new Integer(i);
		                                                                                                                return;
		                                                                                                                }
		                                                                                                                }
                                                                                                                                                            }
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionListValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionListValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                }
                                                                                                }
public  static final  void             setOptionValue(String optionTag, String newValue, boolean override) 
                                                                                             {
                                                                                                Integer ptr = (Integer) optionPointers.get(optionTag);
                                                                                                if   (ptr!=null)                                            {
                                                                                                int  o = (int) ptr;
                                                                                                expandedCache[o] = null;
                                                                                                if   (override)                                             options[o][5] = Boolean.TRUE;
                                                                                                else                                                        options[o][5] = options[o][4];
                                                                                                if   (newValue == null || newValue.length() == 0)           {
                                                                                                options[o][10] = null;
                                                                                                return;
                                                                                                }
                                                                                                try                                                         {
                                                                                                if   (options[o][8]==String.class)                          options[o][10] = newValue;
                                                                                                else if (options[o][8]==Integer.class)                      options[o][10] = new Integer(newValue);
                                                                                                else if (options[o][8]==Float.class)                        options[o][10] = new Float(newValue);
                                                                                                else if (options[o][8]==Boolean.class)                      options[o][10] = new Boolean(newValue);
                                                                                                }catch (Exception exc)                                      {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Exception=" +  exc);
                                                                                                }
                                                                                                }
                                                                                                else                                                        {
                                                                                                System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + optionTag);
                                                                                                }
                                                                                                }

	//************************************************************************************
	//*          S T R I N G    D A T A    M E M B E R S
	//************************************************************************************
private          static   Object[][]     options;

	//************************************************************************************
	//*          E X P A N D E D    S T R I N G     C A C H E
	//************************************************************************************
private static          String[]         expandedCache;

private static          Insets           defaultEditInsets;
private                 String           iniFile;

	//************************************************************************************
	//* LOCAL VARIABLES DATA MEMBERS
	//************************************************************************************
private        boolean          iniFileLoaded      = false;
private        Hashtable<String,String> serverConstants;

private static GraphicsConfiguration
               currentGC;
private static int              currentDisplayNumber;


private         static String[] encodings;
private         static X509Certificate
                       currentCertificate;
private        static  AppxTrustManager.TrustLevel trustlevel;

}
