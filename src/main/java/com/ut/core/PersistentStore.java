package com.ut.core;

import android.content.Context;

import org.persist.android.config.store.PersistentPreferences;
import org.persist.store.config.impl.PersistentConfig;

import java.io.File;

/**
 * What one engine keeps across restarts: the config (R_IDX), the preferences (RPSeq, TSBuffer,
 * D_START, APP_STATUS), both over the app's SharedPreferences and named by the app key, and the
 * directory of kept packages. Both stores are null after release.
 */
public class PersistentStore {
    private PersistentConfig config;
    private PersistentPreferences preferences;
    private final File directory;

    public PersistentStore(Context context, String appKey, String dir) {
        config = new PersistentConfig(context.getSharedPreferences("ut_config_" + appKey, Context.MODE_PRIVATE));
        preferences = new PersistentPreferences(context.getSharedPreferences("ut_prefs_" + appKey, Context.MODE_PRIVATE));
        directory = new File(context.getFilesDir(), dir);
    }

    public PersistentConfig getPersistentConfig() {
        return config;
    }

    public PersistentPreferences getPreferences() {
        return preferences;
    }

    public File getDirectory() {
        return directory;
    }

    public void release() {
        config = null;
        preferences = null;
    }
}
