/*
 * Resolves a font name to a Typeface and caches successes in memory. loadTypeface checks the
 * cache, fetches font data, maps fetch and per-font codes to one status, and builds and caches the
 * typeface on success. The static executor, lock and pending-callback map are shared with
 * ResultCallback, which removes and runs waiters registered for a font name.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.cache.MemoryCache;
import app.collection.SimpleMap;
import app.typeface.TypefaceFactory;

public abstract class FontLoader {
    public static final MemoryCache typefaces;
    public static final ThreadPoolExecutor executor;
    public static final Object lock;
    public static final SimpleMap pendingCallbacks;

    static {
        NamedThreadFactory factory = new NamedThreadFactory();
        factory.name = "fonts-androidx";
        factory.priority = 10;
        // The pool has zero core threads and at most one worker. It is at normal thread priority.
        executor = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), factory);
        // allowCoreThreadTimeOut lets idle threads end after the 10-second keep-alive, so the pool
        // holds no thread while no fonts are loading.
        executor.allowCoreThreadTimeOut(true);
        // Holds up to 16 typefaces keyed by font name. Only successful builds are stored, so a
        // failure is retried on the next request.
        typefaces = new MemoryCache(16);
        lock = new Object();
        pendingCallbacks = new SimpleMap();
    }

    public static RoomMessage loadTypeface(String fontName, Context context, AudioScriptRenderer audioScriptRenderer, int variant) {
        MemoryCache cache = typefaces;
        Typeface cachedTypeface = (Typeface) cache.get(fontName);
        if (cachedTypeface != null) {
            return new RoomMessage(cachedTypeface);
        }
        DialogBuilder fontResult;
        try {
            fontResult = FontProvider.fetchFonts(context, audioScriptRenderer);
        } catch (PackageManager.NameNotFoundException unused) {
            // A missing font provider package is reported as -1.
            return new RoomMessage(-1);
        }
        // 0 means every font was fetched; otherwise the first failing result code
        int status = 1;
        // A fetch status of 1 maps to -2, and any other nonzero value maps to -3. A status of 0
        // leaves the per-font checks to decide.
        int statusCode = fontResult.count;
        if (statusCode == 0) {
            FontInfo[] fonts = (FontInfo[]) fontResult.data;
            // A null or empty font list leaves status at 1, which is returned as a failure.
            if (fonts != null && fonts.length != 0) {
                status = 0;
                for (FontInfo font : fonts) {
                    int resultCode = font.resultCode;
                    if (resultCode != 0) {
                        // A negative per-font code becomes -3. A positive one is returned as is,
                        // and the loop stops at the first nonzero code.
                        if (resultCode < 0) {
                            status = -3;
                        } else {
                            status = resultCode;
                        }
                        break;
                    }
                }
            }
        } else if (statusCode == 1) {
            status = -2;
        } else {
            status = -3;
        }
        if (status != 0) {
            return new RoomMessage(status);
        }
        Typeface typeface = TypefaceFactory.instance.createFromFonts(context, (FontInfo[]) fontResult.data, variant);
        if (typeface != null) {
            cache.put(fontName, typeface);
            return new RoomMessage(typeface);
        }
        // The factory returning null is also reported as -3, and nothing is cached.
        return new RoomMessage(-3);
    }
}
