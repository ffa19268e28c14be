/*
 * Fetches a text resource by trying a primary address first and falling back to a second one.
 * Falling back happens when the first request fails or has not answered within five seconds. The
 * shared downloaded flag decides which of the response, error or timer callbacks may act, so only
 * one of them starts the next step. The listener then gets a Response whose tryCount is 0 for the
 * primary source and 1 for the fallback.
 */
package com.apps.main.sdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.sdk.singleton.GlobalSingleton;

public class IgnitionDownloadManager {

    public interface OnDownloadListener {
        void finishedDownload(Response resp);
    }

    /**
     * paths needs at least two entries: index 0 is the primary source and index 1 the fallback.
     * The Handler is built with no Looper argument, so the calling thread must have one, such as
     * the main thread.
     */
    public void downloadFromPaths(String[] paths, Context ctx, IgnitionDownloadManager.OnDownloadListener listener) {
        downloaded = false;
        GlobalSingleton.getRequestQueue(ctx).add(new StringRequest(Request.Method.GET, paths[0], response -> {
            // A primary answer that arrives after the timer has already started the fallback is
            // dropped here.
            if (downloaded) return;
            listener.finishedDownload(new IgnitionDownloadManager.Response(response, 0, null));
            downloaded = true;
        }, error -> {
            if (downloaded) return;
            downloadDelayed(ctx, paths[1], listener);
            downloaded = true;
        }));

        // If the primary request fails first, the error handler sets downloaded and this timer
        // does nothing. If it is still pending after 5000 ms, the fallback starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!downloaded) {
                    downloadDelayed(ctx, paths[1], listener);
                }
                downloaded = true;
            }
        },5000);
    }

    /**
     * The fallback is the last attempt. On error the listener gets a null body with a message
     * instead of a further retry.
     */
    private void downloadDelayed(Context ctx, String path, OnDownloadListener listener) {
        GlobalSingleton.getRequestQueue(ctx).add(new StringRequest(Request.Method.GET, path, response -> {
            listener.finishedDownload(new IgnitionDownloadManager.Response(response, 1, null));
        }, error -> {
            listener.finishedDownload(new IgnitionDownloadManager.Response(null, 1, "Please try again later!"));
        }));
    }

    public class Response {
        public int tryCount;
        public String err;
        public String body;

        public Response (String userBody, int userTryCount, String err) {
            this.body = userBody;
            tryCount = userTryCount;
            this.err = err;
        }
    }

    /**
     * Shared by all three callbacks of one download. It is reset at the start of each call, so
     * overlapping downloads on one instance share it.
     */
    boolean downloaded = false;

}
