package com.fenveza.gmbh.worldvibe.communication;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 * Message Class
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.fenveza.gmbh.worldvibe.communication.messages";
    
    /**
     * The bundle is loaded once at class initialization, so a missing bundle fails there and not
     * in getString.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    private Messages()
    {
        // nothing to do here
    }
    
    /*
     * get String from Resource Bundle
     * @param key identifier for String in Bundle
     * @return the string identifed by the key, or an error string, if not existing
     */
    public static String getString( String key )
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch ( MissingResourceException e )
        {
            // A missing key returns the key wrapped in exclamation marks, for example
            // "!BlueTooth.0!", instead of throwing.
            return '!' + key + '!';
        }
    }
}
