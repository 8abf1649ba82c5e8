/*
 * Holds a text paint and the cached size of text drawn with it, for an owner implementing
 * StatefulCallback. setAppearance applies a new appearance to the paint and notifies the owner;
 * measure then recomputes width and height and clears the stale flag.
 */
package app.text;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public final class TextDrawableHelper {
    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public final L1.b_2 callback = new L1.b_2(1, this);

    /**
     * Marks the cached size as out of date; measure clears it and applying a non-null appearance
     * sets it again.
     */
    public boolean stale = true;

    public float textWidth;
    public float textHeight;
    public T1.d appearance;
    public WeakReference viewRef = new WeakReference(null);

    public TextDrawableHelper(StatefulCallback viewCallback) {
        this.viewRef = new WeakReference(viewCallback);
    }

    public final void measure(String text) {
        this.textWidth = text == null ? 0.0F : this.paint.measureText(text, 0, text.length());
        // Height is the absolute ascent, since ascent is negative above the baseline; null text
        // gives 0 for both sizes.
        this.textHeight = text == null ? 0.0F : Math.abs(this.paint.getFontMetrics().ascent);
        this.stale = false;
    }

    public final void setAppearance(T1.d textAppearance, Context context) {
        if (this.appearance != textAppearance) {
            this.appearance = textAppearance;
            if (textAppearance != null) {
                TextPaint paint = this.paint;
                L1.b_2 callback = this.callback;
                textAppearance.f(context, paint, callback);

                StatefulCallback viewCallback = (StatefulCallback) this.viewRef.get();
                if (viewCallback != null) {
                    // The owner's state is copied onto the paint between the two appearance calls,
                    // so the second call sees it.
                    paint.drawableState = viewCallback.getState();
                }

                textAppearance.e(context, paint, callback);
                this.stale = true;
            }

            // The owner is notified even when the appearance became null, but not when the same
            // appearance is set again.
            StatefulCallback viewCallback = (StatefulCallback) this.viewRef.get();
            if (viewCallback != null) {
                viewCallback.invalidate();
                viewCallback.onStateChange(viewCallback.getState());
            }
        }
    }
}
