package org.dorvevia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.dorvevia.BSNativeInterface;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    /**
     * Decodes the asset at assetPath, e.g. "share.png"; null when it is absent or not an image.
     */
    public static Bitmap loadBitmapFromAsset(String assetPath) {
        try (InputStream in = BSNativeInterface.activity.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
