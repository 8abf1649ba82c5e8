/*
 * Handles animation events for an ActionBarContextView held as a plain Object. A started flag
 * decides whether the end callback does its work, and the caller must set actionBarContextView and
 * visibility before events arrive.
 */
package app.util;

import app.common.ViewAnimationListener;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

public final class ContextBarAnimatorListener implements ViewAnimationListener {

    public boolean animationStarted;

    public int visibility;

    public Object actionBarContextView;

    @Override
    public void onAnimationEnd() {
        // The end work runs only while animationStarted is false, e.g. after a cancel has reset
        // it; an end that follows a start does nothing.
        if (animationStarted) {
            return;
        }

        final ActionBarContextView thiz = (ActionBarContextView) actionBarContextView;
        // Clears f_3 before calling b with the stored visibility.
        thiz.f_3 = null;
        ActionBarContextView.b(thiz, visibility);
    }

    @Override
    public void onAnimationStart(final View view) {
        this.animationStarted = true;
    }

    @Override
    public void onAnimationCancel() {
        ActionBarContextView.a((ActionBarContextView) actionBarContextView);
        this.animationStarted = false;
    }
}
