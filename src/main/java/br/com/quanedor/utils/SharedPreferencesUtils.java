/*
 * Wraps one private SharedPreferences file, opened by name in the constructor, for storing,
 * reading, testing and removing string and boolean values by key; each write opens a fresh editor
 * and commits it before returning.
 */
package br.com.quanedor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private SharedPreferences sharedPrefs;

    public SharedPreferencesUtils(Context context, String fileName) {
        sharedPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void clearAllData() {
        sharedPrefs.edit().clear().commit();
    }

    public void storeString(String key, String value) {
        sharedPrefs.edit().putString(key, value).commit();
    }

    public void storeBoolean(String key, Boolean value) {
        // The value is unboxed to a primitive, so a null Boolean throws NullPointerException.
        sharedPrefs.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return sharedPrefs.getString(key, defValue);
    }

    public Boolean getBoolean(String key, Boolean defValue) {

        // The default is unboxed as well, so it must not be null.
        return sharedPrefs.getBoolean(key, defValue);
    }

    /**
     * Checks whether the key exists in the shared preferences
     */
    public Boolean keyExists(String key)
    {
        return sharedPrefs.contains(key);
    }
    public void deleteKey(String key)
    {
        sharedPrefs.edit().remove(key).commit();
    }
}
