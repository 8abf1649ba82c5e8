package app.audio.rewrite;

/**
 * A line to speak: its text, the script type it comes from (1-5 blocks, 7 interaction), and
 * whether it is built in (interaction lines are not).
 */
public final class ProductItem {
    public final String text;
    public final int type;
    public final boolean builtIn;

    public ProductItem(String text, int type, boolean builtIn) {
        this.text = text;
        this.type = type;
        this.builtIn = builtIn;
    }
}
