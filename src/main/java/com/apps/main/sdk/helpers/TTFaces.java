/*
 * Creates a Typeface from a font file under the app's assets. A null context raises a
 * NullPointerException with a descriptive message.
 */
package com.apps.main.sdk.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class TTFaces {
    public static Typeface getFont(Context ctx, String pathToFont) {
        if (ctx == null) {
            throwExcNull();
        }
        return Typeface.createFromAsset(ctx.getAssets(), pathToFont);
    }

    private static void throwExcNull() {
        throw new NullPointerException("TypeFace Context not set!");
    }
}
