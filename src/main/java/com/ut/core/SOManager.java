package com.ut.core;

import android.content.Context;

/**
 * Checks the engine's native parts. This engine's signing and compression run in Java
 * (org.ut.android.utils.NDKUtils), so there is nothing to load and the check succeeds.
 */
public class SOManager {

    public static SOManager getInstance(Context context) {
        return new SOManager();
    }

    public LoadResult validateAndLoad() {
        return new LoadResult(true);
    }

    public static class LoadResult {
        private final boolean success;

        LoadResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
