/*
 * Turns touches on the overlay into either a drag or a tap, keeping its state in fields of the
 * FloatingWindow. ACTION_DOWN records the start window position, the raw finger position and the
 * time. ACTION_MOVE moves the window only once the finger has gone more than 10 px on an axis.
 * ACTION_UP either saves the new position or, for a short still tap, cycles the size, so a DOWN
 * must come first for MOVE and UP to work from the right values.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.control.FloatingWindow;
import app.control.TextSize;

/**
 * Drags the overlay window. The gravity is top-end, so moving right lowers x. The new position is
 * saved as floating_win_x/y when the finger lifts. A short tap that did not move switches to the next
 * size: small, medium (the controls), large (the interactor's page), then small again.
 */
public final class FloatingTouchListener implements View.OnTouchListener {
    public final int kind;
    public final FloatingWindow window;
    /**
     * Raw screen coordinates are used so the delta is not thrown off as the window itself moves
     * under the finger.
     */
    private float downRawX, downRawY;

    public FloatingTouchListener(int kind, FloatingWindow window) {
        this.kind = kind;
        this.window = window;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                window.initialX = window.windowParams.x;
                window.initialY = window.windowParams.y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                window.touchDownTime = System.currentTimeMillis();
                window.touchMoving = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                // Once set, the flag stays true until UP, so a drag keeps going even if the finger
                // comes back within 10 px of its start.
                if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                    window.touchMoving = true;
                }
                if (window.touchMoving) {
                    // For example, with a start x of 100 and the finger 30 px to the right, dx is
                    // 30 and x becomes 70; both values are clamped at 0.
                    window.windowParams.x = Math.max(0, window.initialX - dx);
                    window.windowParams.y = Math.max(0, window.initialY + dy);
                    window.windowManager.updateViewLayout(window.rootView, window.windowParams);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                window.touchHandled = window.touchMoving;
                // A tap must end within the long-press timeout; a longer still press neither
                // resizes nor saves.
                if (!window.touchMoving && System.currentTimeMillis() - window.touchDownTime < ViewConfiguration.getLongPressTimeout()) {
                    TextSize[] sizes = TextSize.values();
                    // The modulo wraps the last size back to the first.
                    window.setDisplaySize(sizes[(window.displaySize.ordinal() + 1) % sizes.length]);
                    window.touchHandled = true;
                }
                if (window.touchMoving) {
                    window.context.getSharedPreferences("common_settings", 0).edit()
                            .putInt("floating_win_x", window.windowParams.x)
                            .putInt("floating_win_y", window.windowParams.y).apply();
                }
                window.touchMoving = false;
                // Returns true after a drag or a tap, and false for a long still press.
                return window.touchHandled;
            default:
                return false;
        }
    }
}
