package br.com.quanedor.utils.bitmaps;

import java.io.File;

/**
 * Key-value cache whose entries are read back as files, so callers decode or stream from disk
 * instead of receiving bytes.
 */
public interface EMCache {
    /**
     * Retrieves an entry from the cache.
     * @param key Cache key
     * @return File holding entry data, or null if not found.
     */
    public File get(String key);

    /**
     * Initializes the cache.
     */
    public void initialize();

    /**
     * Adds or replaces an entry to the cache.
     * @param key Cache key
     * @param data Data to store
     */
    public void put(String key, byte[] data);

    /**
     * Removes an entry from the cache.
     * @param key Cache key
     */
    public void remove(String key);

    /**
     * Empties the cache.
     */
    public void clear();

    /**
     * Invalidates an entry in the cache.
     * @param key Cache key
     * @param fullExpire True to fully expire the entry, false to soft expire
     */
    public void invalidate(String key, boolean fullExpire);
}
