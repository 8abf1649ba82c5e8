package app.audio.queue;

/**
 * A clip in the voice player's queue: its file or URL, the script type it speaks (1-5 blocks,
 * 7 interaction, 8 silence), its place in its round (0 starts a round) and, for silence, how long
 * it lasts in milliseconds.
 */
public final class AudioTask {
    public final String url;
    public final int type;
    public final int priority;
    public final long durationMs;

    public AudioTask(String url, int type, int priority, long durationMs) {
        this.url = url;
        this.type = type;
        this.priority = priority;
        this.durationMs = durationMs;
    }

    @Override
    public String toString() {
        return "AudioTask{type=" + type + ", priority=" + priority + ", url=" + url + "}";
    }
}
