/*
 * Hooks that let TextDrawableHelper redraw its owner and read or re-apply the owner's drawable
 * state.
 */
package app.text;

public interface StatefulCallback {
    void invalidate();

    int[] getState();

    boolean onStateChange(int[] stateSet);
}
