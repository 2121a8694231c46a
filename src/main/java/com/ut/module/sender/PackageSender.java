package com.ut.module.sender;

import com.ut.core.Logger;
import com.ut.core.PersistentStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Keeps each package (a Base64 frame and its send level) in a file of the store's directory until
 * the uploader has delivered it, so that packages survive a restart.
 */
public class PackageSender {
    private final File directory;
    private int count = 0;

    public PackageSender(PersistentStore store) {
        directory = new File(store.getDirectory(), "packages");
    }

    public synchronized void send(int level, String base64) {
        directory.mkdirs();
        File file = new File(directory, String.format("%013d-%06d-%d", System.currentTimeMillis(), count++, level));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(base64.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.log(1, "PackageSender", "can't keep the package: " + e);
        }
    }

    /** The kept packages, oldest first. */
    public synchronized File[] kept() {
        File[] files = directory.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
