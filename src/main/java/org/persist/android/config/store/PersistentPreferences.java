package org.persist.android.config.store;

import android.content.SharedPreferences;

/**
 * Int and String values over SharedPreferences. Puts and removes take effect at commit.
 */
public class PersistentPreferences {
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PersistentPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        this.editor = preferences.edit();
    }

    /** 0 when the key has no value. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    /** null when the key has no value. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void remove(String key) {
        editor.remove(key);
    }

    public void commit() {
        editor.commit();
    }
}
