/*
 * Gathers constants shared across classes so every caller reads and writes the same preference
 * files and keys.
 */
package br.com.quanedor.config;

/**
 * Names of the preference files and keys shared by several classes.
 */
public class Constants {

    /** Base address of the per-student chat's server. */
    public static final String DOMAIN_URL = "https://app.schoolhub.example";

    /**
     * Preference file and key under which the conversation data's last update time is kept.
     */
    public static final String SHARED_CONVERSATION_DATA = "br.com.quanedor.SHARED_CONVERSATION_DATA";
    public static final String SHARED_CONVERSATION_LAST_UPDATE = "SHARED_CONVERSATION_LAST_UPDATE";

    /**
     * Preference file and key under which the user's permissions are stored.
     */
    public static final String SHARED_PERMISSION_DATA = "br.com.quanedor.SHARED_PERMISSION_DATA";
    public static final String SHARED_PERMISSION_KEY = "SHARED_PERMISSION_KEY";
}
