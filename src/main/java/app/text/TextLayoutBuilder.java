/*
 * Collects options for one StaticLayout over a text, paint and width; build normalizes them and
 * hands them to StaticLayout.Builder. Defaults are normal alignment, unlimited lines, spacing
 * multiplier 1 and includePad on.
 */
package app.text;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

public final class TextLayoutBuilder {
    public CharSequence text;
    public final TextPaint paint;
    public final int width;
    public Layout.Alignment alignment;
    public int maxLines;
    public boolean rtl;
    public float lineSpacing;
    public int end;
    public int hyphenationFrequency;
    public boolean includePad;
    public TextUtils.TruncateAt ellipsize;

    public TextLayoutBuilder(CharSequence charSequence, TextPaint paint, int width) {
        this.text = charSequence;
        this.paint = paint;
        this.width = width;
        // End starts at the full length, so the constructor needs non-null text; build later
        // clamps it.
        this.end = charSequence.length();
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.maxLines = Integer.MAX_VALUE;
        this.lineSpacing = 1.0F;
        this.hyphenationFrequency = 1;
        this.includePad = true;
        this.ellipsize = null;
    }

    public final StaticLayout build() {
        if (this.text == null) {
            this.text = "";
        }

        // A negative width is clamped to 0.
        int width = Math.max(0, this.width);

        CharSequence text = this.text;

        if (this.maxLines == 1) {
            // Single-line text is ellipsized up front to fit the width; a 10-character text cut to
            // 6 characters drops end from 10 to 6 at the next step.
            text = TextUtils.ellipsize(this.text, this.paint, width, this.ellipsize);
        }

        this.end = Math.min(text.length(), this.end);
        if (this.rtl && this.maxLines == 1) {
            // Single-line RTL text is aligned opposite; this overwrites the alignment field for
            // later builds too.
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }

        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, this.end, this.paint, width);
        builder.setAlignment(this.alignment);

        builder.setIncludePad(this.includePad);

        TextDirectionHeuristic textDirection = this.rtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
        builder.setTextDirection(textDirection);

        if (this.ellipsize != null) {
            builder.setEllipsize(this.ellipsize);
        }

        builder.setMaxLines(this.maxLines);

        if (this.lineSpacing != 1.0F) {
            // Spacing is applied as a multiplier with no extra pixels, and only when it differs
            // from 1.
            builder.setLineSpacing(0.0F, this.lineSpacing);
        }

        if (this.maxLines > 1) {
            // Hyphenation is set only for multi-line layouts.
            builder.setHyphenationFrequency(this.hyphenationFrequency);
        }

        return builder.build();
    }
}
