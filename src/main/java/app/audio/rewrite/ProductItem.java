package app.audio.rewrite;

/**
 * A line to speak: its text, the script type it comes from (1-5 blocks, 7 interaction), and
 * whether it names a viewer. Such a line is not kept (its audio goes to the cache) and is billed to
 * the day's limit on named lines; the flag is read as builtIn and as billable.
 */
public final class ProductItem {
    public final String text;
    public final int type;
    public final boolean builtIn;
    public final boolean billable;

    public ProductItem(String text, int type, boolean builtIn) {
        this.text = text;
        this.type = type;
        this.builtIn = builtIn;
        this.billable = builtIn;
    }
}
