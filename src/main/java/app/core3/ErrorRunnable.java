/*
 * Is posted to a handler so that a failed recognition is reported through showError on that
 * handler's thread. AsrResponseCallback uses kind 0 for a failed request and 1 for an unparsable
 * reply.
 */
package app.core3;

public final class ErrorRunnable implements Runnable {
    public final int kind;
    public final VoiceResultCallback callback;

    public ErrorRunnable(VoiceResultCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                callback.showError("语音识别请求失败，请重试");
                return;
            default:
                callback.showError("语音识别请求失败，请重试");
                return;
        }
    }
}
