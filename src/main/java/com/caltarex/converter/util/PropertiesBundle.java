package com.caltarex.converter.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class gives an access to a <code>ResourceBundle</code>
 */
public class PropertiesBundle {

    final static String TRUE = "true";
    final static String ON = "on";

    ResourceBundle bundle;

    /**
     * Constructor
     */
    public PropertiesBundle(String resource) throws MissingResourceException {
        // Any failure while loading is turned into the MissingResourceException below, so callers
        // see a single exception type.
        try {
            bundle = ResourceBundle.getBundle(resource);
        } catch (Exception e) {
            bundle = null;
        }

        if (bundle == null) {
            System.out.println("ERROR!! Cannot load resource bundle " + resource);
            throw new MissingResourceException("ERROR!! Cannot load resource bundle", getClass().getName(), resource);
        }
    }

    /**
     * Returns the string whose key is a parameter.
     * 
     * @param key
     * @return the trimmed string value of the key
     * @throws MissingResourceException
     *             if the key was not found
     */
    public String getString(String key) throws MissingResourceException {
        String value = null;
        // Throws MissingResourceException when the key is absent; callers below rely on this to
        // apply defaults.
        value = bundle.getString(key);
        if (value != null)
            value = value.trim();
        return value;
    }

    /**
     * Returns the string whose key is a parameter or null if the key was not found.
     * 
     * @param key
     * @return the string value of the key
     */
    public String getOptionalString(String key) {
        return getOptionalString(key, null);
    }

    /**
     * Only a missing key falls back to def.
     */
    public String getOptionalString(String key, String def) {
        String value = def;
        try {
            value = getString(key);
        } catch (MissingResourceException e) {
        }

        return value;
    }

    /**
     * Returns the int value of the string whose key is a parameter.
     * 
     * @param key
     * @return the int value of the key
     */
    public int getInt(String key) throws MissingResourceException, NumberFormatException {
        return Integer.parseInt(getString(key));
    }

    /**
     * Returns the int value of the string whose key is a parameter.
     * 
     * @param key
     * @return the int value of the key, or -1 if missing or invalid.
     */
    public int getOptionalInt(String key) {
        return getOptionalInt(key, -1);
    }

    /**
     * Catches both a missing key and a non-numeric value, e.g. "12a" yields def.
     */
    public int getOptionalInt(String key, int def) {
        int value = def;
        try {
            value = getInt(key);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns the boolean value of the key.
     * 
     * @param key
     * @return true if string value of the key is "true" or "on". false in the other cases.
     */
    public boolean getBoolean(String key) {
        boolean value = false;
        String strValue = getOptionalString(key);
        if (strValue != null) {
            // Case-insensitive and applied to the trimmed value, e.g. " ON " gives true; anything
            // else, or a missing key, gives false.
            if (strValue.equalsIgnoreCase(TRUE) || strValue.equalsIgnoreCase(ON)) {
                value = true;
            }
        }
        return value;
    }

    /**
     * Returns a Vector containing the tokens of a CSV String value of the key. The separator is comma (",").
     * 
     * @return null if the key was not found.
     */
    public Vector getCSVAsVector(String key) {
        // Only the whole value is trimmed, not each token. StringTokenizer skips empty tokens, so
        // "a,,b" gives [a, b], while "a, b" gives ["a", " b"].
        String value = getValue(key);
        if (value != null) {
            StringTokenizer tokenizer = new StringTokenizer(value, ",");
            int size = tokenizer.countTokens();
            Vector retval = new Vector(size);
            for (int i = 0; i < size; i++)
                retval.addElement(tokenizer.nextToken());
            return retval;
        }
        return null;
    }

    /**
     * Return value of the key if it exists or null if not
     */
    public String getValue(String key) {
        String value = null;
        try {
            value = getString(key);
        } catch (MissingResourceException e) {
        }
        return value;
    }
}
