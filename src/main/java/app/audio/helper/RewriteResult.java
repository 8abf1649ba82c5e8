package app.audio.helper;

/**
 * The text a rewrite returned; empty when the script was not rewritten.
 */
public final class RewriteResult {
    public final String text;
    public final byte flags;

    public RewriteResult(String text, byte flags) {
        this.text = text;
        this.flags = flags;
    }
}
