/*
 * One-shot attach listener: on the first attach of a view to a window it unregisters itself and
 * passes the view to G_2.c, and it ignores detach.
 */
package app.text;

import L.G_2;
import L.V_2;

import android.view.View;

import java.util.WeakHashMap;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        WeakHashMap weakHashMap = V_2.a;
        G_2.c(view);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
