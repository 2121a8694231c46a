package com.ut.module.data;

import com.ut.core.Logger;
import com.ut.core.UTContext;

import java.io.File;
import java.nio.file.Files;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts the kept packages, oldest first, to the collector's signed upload URL and drops each one
 * that it accepts. It stops at the first one refused, which stays for the next upload.
 */
public class DataUploader {
    private final UTContext runtime;
    private boolean destroyed = false;

    private DataUploader(UTContext runtime) {
        this.runtime = runtime;
    }

    /** One uploader for the runtime, which keeps it. */
    public static DataUploader getInstance(UTContext runtime) {
        return new DataUploader(runtime);
    }

    public synchronized void destroy() {
        destroyed = true;
    }

    @SuppressWarnings("deprecation")
    public synchronized void upload() {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            for (File kept : runtime.getPackageSender().kept()) {
                if (destroyed) {
                    return;
                }
                HttpPost post = new HttpPost(runtime.getUrlBuilder().getUrUrl());
                post.setEntity(new ByteArrayEntity(Files.readAllBytes(kept.toPath())));
                HttpResponse response = client.execute(post);
                String answer = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (response.getStatusLine().getStatusCode() != 200) {
                    Logger.log(1, "DataUploader", "refused: " + answer);
                    return;
                }
                kept.delete();
            }
        } catch (Exception e) {
            Logger.log(1, "DataUploader", "upload failed: " + e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
