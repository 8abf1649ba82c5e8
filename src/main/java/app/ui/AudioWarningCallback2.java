/*
 * Serves two roles, depending on which interface method is called. As an l_2, b checks each entry
 * of a P_2 against a viewport and builds a Y_2 holding one n_2 per entry. As a warning listener,
 * it saves the user's choice and starts audio generation. The four untyped fields are cast per
 * role: for b, config is a v0.i, sizes an int[] and maxSize an optional Point; for
 * onWarningResult, config is an AudioScriptRenderer, tag a String, sizes a File and maxSize a
 * TextView.
 */
package app.ui;

import android.content.Context;
import android.graphics.Point;
import android.widget.TextView;

import app.core.AudioScriptRenderer;
import app.core3.WarningConfirmListener;
import app.playback.BaseActivity;
import e2.D_2;
import e2.G_2;
import e2.Y_2;
import app.core2.P_2;
import app.core2.o_2;
import i0.z_2;
import v0.l_2;
import v0.n_2;

import java.io.File;
import java.io.Serializable;

public final class AudioWarningCallback2 implements l_2, WarningConfirmListener {
    public final Serializable tag;
    public final Object sizes;
    public final Object maxSize;
    public final Object config;

    public AudioWarningCallback2(Object obj, Serializable zeroW, Object zeroH, Object minPx) {
        config = obj;
        tag = zeroW;
        sizes = zeroH;
        maxSize = minPx;
    }

    @Override
    public Y_2 b(int input, P_2 flow, int[] indices) {
        Point static_source = (Point) this.maxSize;
        int size = ((int[])this.sizes)[input];
        v0.i previous = (v0.i) this.config;
        int zeroW;
        int zeroH;
        boolean minPx;
        int maxPx;
        // The viewport comes from maxSize when that is non-null, otherwise from config's e and f;
        // config's h allows an entry to be matched against the viewport turned sideways.
        zeroW = static_source != null ? static_source.x : previous.e;
        zeroH = static_source != null ? static_source.y : previous.f;
        minPx = previous.h;
        maxPx = Integer.MAX_VALUE;
        // Find the smallest pixel count among formats large enough for the viewport
        if(zeroW != Integer.MAX_VALUE && zeroH != Integer.MAX_VALUE ) {
            for(int i = 0; i < flow.a; ++i) {
                o_2 item = flow.d[i];
                if(item.u > 0 && item.v > 0) {
                    // When h is set and the entry's orientation (u > v) differs from the
                    // viewport's, the viewport sides are swapped: with a 1080x1920 viewport, a
                    // 1920x1080 entry is fitted against 1920x1080.
                    boolean biggerWidth = minPx && (item.u > item.v != zeroW > zeroH);
                    int fitWidth = biggerWidth ? zeroH : zeroW;
                    int fitHeight = biggerWidth ? zeroW : zeroH;
                    int scaledWidth = item.u * fitHeight;
                    int scaledHeight = item.v * fitWidth;
                    Point fitted;
                    if(scaledWidth >= scaledHeight) {
                        fitted = new Point(fitWidth, z_2.e(scaledHeight, item.u));
                    } else {
                        fitted = new Point(z_2.e(scaledWidth, item.v), fitHeight);
                    }

                    int pixels = item.u * item.v;
                    // An entry counts as large enough when both sides reach 98% of the fitted
                    // size, truncated, so a fitted width of 1920 needs u of at least 1881; the
                    // smallest u*v that passes becomes maxPx.
                    if(item.u >= (int)((float)fitted.x * 0.98F) && item.v >= (int)((float)fitted.y * 0.98F) && pixels < maxPx) {
                        maxPx = pixels;
                    }
                }
            }
        }

        D_2 tag1 = G_2.h();

        for(int i = 0; i < flow.a; i++) {
            int size1 = flow.d[i].b();
            // An entry is allowed when no bound was found (a viewport side is unbounded or no
            // entry was large enough), or when its b() is not -1 and is at most maxPx.
            boolean availableSize = maxPx == Integer.MAX_VALUE || size1 != -1 && size1 <= maxPx;
            tag1.a(new n_2(input, flow, i, previous, indices[i], (String)this.tag, size, availableSize));
        }

        Y_2 build = tag1.g();
        return build;
    }

    @Override
    public void onWarningResult(boolean confirmed) {
        // The flag is stored under dont_show_audio_warning, and generation starts whatever the
        // answer was.
        AudioScriptRenderer owner = (AudioScriptRenderer) this.config;
        ((BaseActivity) owner.source).getSharedPreferences("AudioScriptsPrefs", Context.MODE_PRIVATE).edit().putBoolean("dont_show_audio_warning", confirmed).apply();
        owner.generate((String) this.tag, (File) this.sizes, (TextView) this.maxSize, null, -1, null);
    }
}
