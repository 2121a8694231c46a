package org.persist.store.config.impl;

import android.content.SharedPreferences;

/**
 * Long values over SharedPreferences. Puts take effect at commit.
 */
public class PersistentConfig {
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PersistentConfig(SharedPreferences preferences) {
        this.preferences = preferences;
        this.editor = preferences.edit();
    }

    /** 0 when the key has no value. */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
    }

    public void commit() {
        editor.commit();
    }
}
