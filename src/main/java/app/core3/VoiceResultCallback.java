/*
 * Receives the outcome of voice input: either the recognized text or a message to show the user.
 */
package app.core3;

public interface VoiceResultCallback {
    void onResult(String text);
    void showError(String msg);
}
