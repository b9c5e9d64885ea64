/*
 * Keeps a process-wide registry that maps names to codec instances and picks one for a conversion.
 * load clears the registry and refills it. When the argument names an existing file it is read as
 * a properties file; otherwise the argument itself is parsed as lines of a name and a class name.
 * Each class is instantiated once by reflection, and getConverter hands that same instance to
 * every caller. getConverter prefers a specific source-to-destination entry and falls back to one
 * keyed by the destination type alone, so load must run before it can return anything.
 */
package com.caltarex.converter.nxtranscoder.image;

import com.caltarex.converter.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class PluginManager {
    /**
     * Maps a name, either a destination type or sourceType_to_destType, to a codec instance; it is
     * emptied at the start of every load.
     */
    private static final Hashtable CONVERTERS = new Hashtable();
    private static final PluginManager PLUGIN_MANAGER = new PluginManager();
    
    private PluginManager() {
    }  
    
    public static boolean load(String propertyFileName) {
        CONVERTERS.clear();
        File f = new File(propertyFileName);
        if(f.exists()) {   
            try {
                FileInputStream in=new FileInputStream(f);
                Properties p=new Properties();  
                p.load(in);
                in.close();
                Enumeration propertyNames = p.propertyNames();
                String key = null;
                while (propertyNames.hasMoreElements()) { 
        	        key = (String)propertyNames.nextElement();
        	        String propertyValue = p.getProperty(key);
        	        // If a class cannot be found, instantiated or cast to CodecItf, control jumps
        	        // to the catch and load returns false, but entries put before it stay
        	        // registered.
        	        CodecItf conv = (CodecItf) Class.forName(propertyValue).newInstance();
        	        CONVERTERS.put(key, conv);
                    if (Debug.isDebugEnabled()) 
                    	Debug.println(Debug.DEBUG, PLUGIN_MANAGER, "load:" + key + "=>" + propertyValue + " sucessfully loaded !");
                }
                // True even when the file holds no entries.
                return true;
            } catch (Exception e) {
                if (Debug.isDebugEnabled()) 
                    Debug.println(Debug.ERROR, PLUGIN_MANAGER, e.getMessage());
                e.printStackTrace();
            } 
        } 
        else {
            // not a file: the argument holds the plugin definitions, one "key class" pair per line
            if (Debug.isDebugEnabled()) 
            	Debug.println(Debug.DEBUG, PLUGIN_MANAGER, "loading from stream:\n"+propertyFileName);
            StringReader sReader = new StringReader(propertyFileName);
            BufferedReader bReader = new BufferedReader(sReader);
            String line = null;
            boolean res = false;
            try {
                while((line = bReader.readLine()) != null) {
                    line = line.trim();
                    if(line.length() == 0 || line.charAt(0) == '#')
                        continue;
                    // Splits at the first space only, so a line without a space, including a
                    // tab-separated one, is skipped; the class name is everything after that
                    // space, trimmed.
                    int idx = line.indexOf(" ");
                    if(idx <= 0)
                        continue;
                    String key = line.substring(0,idx).trim();
                    String propertyValue = line.substring(idx+1).trim();
                    CodecItf conv = (CodecItf) Class.forName(propertyValue).newInstance();
                    CONVERTERS.put(key, conv);
                    if (Debug.isDebugEnabled()) 
                        Debug.println(Debug.DEBUG, PLUGIN_MANAGER, "load:" + key + "=>" + propertyValue + " sucessfully loaded !");
                    res = true;
                }
                // True only if at least one line registered a codec; a failing line ends the loop
                // through the catch, and load then returns false.
                return res;
            } catch(Exception e) {
                if (Debug.isErrorEnabled()) 
                    Debug.println(Debug.ERROR, PLUGIN_MANAGER, e.getMessage());
                e.printStackTrace();
            }
        }
        return false;
    }
    
    public static CodecItf getConverter(String sourceType, String destType) {
        CodecItf c = null;
        // First check whether a converter has been specified
        if (sourceType!=null)
        {
        	// For example TIFF and JPEG give the key TIFF_to_JPEG; when that is absent the lookup
        	// falls through to the plain JPEG entry, and null is returned if neither exists.
        	String converterName = sourceType + "_to_" + destType;
            if(CONVERTERS.containsKey(converterName)) {
            	c = (CodecItf) CONVERTERS.get(converterName);
                if (Debug.isInfoEnabled()) 
                	Debug.println(Debug.INFO,PLUGIN_MANAGER, "Specfic Image Converter found " + c.getClass().getName());
                return c;
            } 
        }
        // else use the default converter  
        if(CONVERTERS.containsKey(destType))
        {
            c = (CodecItf) CONVERTERS.get(destType);
            if (Debug.isInfoEnabled()) 
            	Debug.println(Debug.INFO,PLUGIN_MANAGER, "Using Default Image Converter " + c.getClass().getName());
        }
        return c;
    }
    
    private static Hashtable getConverters() {
        return CONVERTERS;
    } 
    
    public static void main(String[] args) {
        PluginManager m = new PluginManager();
        // When this relative path does not exist from the working directory, load parses the path
        // string itself as plugin text; it has no space, so nothing registers and load returns
        // false.
        String s = "classes/imageconverter/config/plugins.properties";
        m.load(s);
    }
}
