/*
 * Loads images stored as raw resources, looked up by name, and decodes them into bitmaps. By
 * default they are scaled to a 512-pixel width with the aspect ratio kept. getImageRawAsync runs
 * the same blocking load through an AsyncTask and hands the result to the listener on the main
 * thread.
 */
package com.apps.main.sdk.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ImageHelper {
    /**
     * Passing this as the dimension returns the decoded bitmap at its own size, with no scaling.
     */
    public static final int DIMEN_ACTUAL = -1;

    Context context;

    public interface ImageListeners {
        void onBitmapExtracted(Bitmap bitmap);
    }

    public ImageHelper(Context genericContext) {
        context = genericContext;
    }

    public void getImageRawAsync(String imgName, ImageListeners listeners) {
        getImageRawAsync(imgName, 512, listeners);
    }

    /**
     * The loading runs in doInBackground, off the main thread. onPostExecute delivers the bitmap,
     * which may be null, on the main thread.
     */
    public void getImageRawAsync(String imgName, int dimension, ImageListeners listeners) {
        class ExtractImg extends AsyncTask<String, String, Bitmap> {

            @Override
            protected Bitmap doInBackground(String... strings) {
                return getImageRaw(imgName, dimension);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (listeners != null) {
                    listeners.onBitmapExtracted(bitmap);
                }
            }
        }

        new ExtractImg().execute();
    }

    public Bitmap getImageRaw(String imgName) {
        return getImageRaw(imgName, 512);
    }

    /**
     * Returns null for a null or empty name, for a name with no raw resource, and for any
     * exception, which is swallowed.
     */
    public Bitmap getImageRaw(String imgName, int dimension) {
        if (imgName == null) return null;
        if (imgName.length() == 0) return null;

        // Lowercased because Android resource names are lowercase, so mixed-case input still
        // resolves.
        imgName = imgName.toLowerCase();
        try {
            // getIdentifier returns 0 when no resource by that name exists, which falls through to
            // the null return.
            int id = context.getResources().getIdentifier(imgName, "raw", context.getPackageName());
            if (id != 0) {
                InputStream ist = context.getResources().openRawResource(id);
                Bitmap src = BitmapFactory.decodeStream(new BufferedInputStream(ist));
                ist.close();

                if (dimension == DIMEN_ACTUAL) {
                    return src;
                }

                int dest_w = dimension;
                // The height follows the width ratio. For example, a 1024x768 source at dimension
                // 512 gives a ratio of 0.5 and a height of 384.
                int dest_h = (int)(src.getHeight() * ((float)dest_w / src.getWidth()));

                return Bitmap.createScaledBitmap(src, dest_w, dest_h, true);
            }
        } catch (Exception e) {}
        return null;
    }
}
