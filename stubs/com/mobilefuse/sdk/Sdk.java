// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk): shared plumbing of the ads below. Not the real SDK.
package com.mobilefuse.sdk;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Posts callbacks to the main looper and prints what the SDK is told. */
final class Sdk {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Sdk() {}

    static void post(Runnable r) { MAIN.post(r); }

    static void postDelayed(Runnable r, long millis) { MAIN.postDelayed(r, millis); }

    static void log(String message) { System.out.println("[mobilefuse sdk] " + message); }

    static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }

    /** A drawable from a file: URL or path; other URLs are not fetched (no network here). */
    static Drawable drawable(String url) {
        if (isBlank(url)) return null;
        Uri uri = Uri.parse(url);
        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) return null;
        return Drawable.createFromPath(uri.getPath());
    }
}
