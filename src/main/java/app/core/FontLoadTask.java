/*
 * Callable wrapper around FontLoader.loadTypeface so that a font load can be submitted to an
 * executor. The mode chooses whether a failure escapes the call or is turned into a result.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.Callable;

public final class FontLoadTask implements Callable {
    public final int mode;
    public final String fontName;
    public final Context context;
    public final AudioScriptRenderer request;
    public final int variant;

    public FontLoadTask(String fontName, Context context, AudioScriptRenderer audioScriptRenderer, int variant, int mode) {
        this.mode = mode;
        this.fontName = fontName;
        this.context = context;
        this.request = audioScriptRenderer;
        this.variant = variant;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // In mode 0 any exception propagates out of call(), so a Future caller sees it as an
        // execution failure.
        switch (this.mode) {
            case 0:
                return FontLoader.loadTypeface(this.fontName, this.context, this.request, this.variant);
            default:
                try {
                    return FontLoader.loadTypeface(this.fontName, this.context, this.request, this.variant);
                } catch (Throwable unused) {
                    // Every other mode turns any Throwable into the same -3 result that FontLoader
                    // uses for a failed typeface build.
                    return new RoomMessage(-3);
                }
        }
    }
}
