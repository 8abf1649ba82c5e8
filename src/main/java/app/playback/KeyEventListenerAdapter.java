/*
 * Forwards each key event to the owning PageLoadClient and returns its answer as whether the event
 * was handled.
 */
package app.playback;

import android.view.KeyEvent;

import app.common.KeyEventHandler;

public final class KeyEventListenerAdapter implements KeyEventHandler {

    public final PageLoadClient owner;

    public KeyEventListenerAdapter(final PageLoadClient owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(final KeyEvent event) {
        return owner.onKeyEvent(event);
    }
}
