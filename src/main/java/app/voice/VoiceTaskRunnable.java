/*
 * Runs a delayed VoicePlayer step: kind 0 calls playDynamically, and any other kind calls
 * scheduleSecondary.
 */
package app.voice;

public final class VoiceTaskRunnable implements Runnable {
    public final int kind;
    public final VoicePlayer owner;

    public VoiceTaskRunnable(VoicePlayer player, int kind) {
        this.kind = kind;
        owner = player;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> owner.playDynamically();
            default -> owner.scheduleSecondary();
        }
    }
}
