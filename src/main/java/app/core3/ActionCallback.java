package app.core3;

/**
 * What a confirm button runs.
 */
public interface ActionCallback {
    void onConfirm();
}
