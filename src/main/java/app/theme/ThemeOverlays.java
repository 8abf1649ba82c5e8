/*
 * Returns a context that carries a theme overlay named by the attribute set or default styles. A d
 * wrapper is created only when an overlay id is found and the given context is not already a d
 * with that same id; in every other case the original context comes back untouched. A freshly
 * created wrapper then gets the android:theme style applied on top, or the second attribute's
 * style when android:theme is unset.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import j.d;

public abstract class ThemeOverlays {

    public static final int[] themeAttrs = {android.R.attr.theme, 2130904173};
    public static final int[] wrapperAttrs = {2130903804};

    public static Context createThemedContext(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
        Context context = paramContext;
        TypedArray wrapperAttrs = context.obtainStyledAttributes(paramAttributeSet, ThemeOverlays.wrapperAttrs, paramInt1, paramInt2);
        int themeId = wrapperAttrs.getResourceId(0, 0);
        wrapperAttrs.recycle();

        // No new wrapper when the context already carries this overlay
        boolean needWrap = true;
        if (paramContext instanceof d) {
            d ctx = (d) paramContext;
            if (ctx.a == themeId) {
                needWrap = false;
            }
        }
        if (themeId != 0 && needWrap) {
            context = new d(context, themeId);
        } else {
            return paramContext;
        }

        // Read from the original context, not from the new wrapper.
        TypedArray tempTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, themeAttrs);
        int idTheme = tempTypedArray.getResourceId(0, 0);
        int idFallbackTheme = tempTypedArray.getResourceId(1, 0);
        tempTypedArray.recycle();
        // Falls back to the second attribute when android:theme is not set
        if (idTheme == 0) {
            idTheme = idFallbackTheme;
        }
        if (idTheme != 0) {
            context.getTheme().applyStyle(idTheme, true);
        }
        return context;
    }
}
