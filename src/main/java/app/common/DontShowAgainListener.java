package app.common;

import app.core3.OnFinishedListener;

/**
 * Cancel action of the audio cost warning: the dialog just closes and nothing is stored.
 */
public final class DontShowAgainListener implements OnFinishedListener {
    public final int kind;

    public DontShowAgainListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFinished() {
    }
}
