/*
 * Hosts a popup panel's content and hands key events and outside touches to a DebounceTask, which
 * owns the panel state and closes it.
 */
package app.playback;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

import app.res.DrawableResolver;
import app.theme.ThemeOverlayContext;

public final class PopupContentFrame extends ContentFrameLayout {

    public final DebounceTask popupDelegate;

    public PopupContentFrame(final DebounceTask popupDelegate, final ThemeOverlayContext context) {
        super(context, null);
        this.popupDelegate = popupDelegate;
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        // The delegate sees the key first; normal dispatch runs only if it did not consume it.
        return popupDelegate.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    // A touch that starts outside the frame closes the panel
    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Only the initial down touch (action 0) is checked. The 5 pixel margin keeps touches near
        // the edge inside: with width 100, x = 104 stays, x = 106 closes.
        if (ev.getAction() == 0) {
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            if (x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5) {
                final DebounceTask delegate = popupDelegate;
                delegate.closePanel(delegate.getPanelState(0), true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final void setBackgroundResource(final int resid) {
        // Resource ids go through DrawableResolver, not the framework loader.
        setBackgroundDrawable(DrawableResolver.resolve(getContext(), resid));
    }
}
