/*
 * Callback interface whose only method, onFinished, takes no arguments and returns nothing.
 */
package app.core3;

public interface OnFinishedListener {
    void onFinished();
}
