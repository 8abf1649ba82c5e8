package app.settings;

/**
 * A search hit: the row it is in and where in the row's text it starts.
 */
public final class Selection {
    public final int line;
    public final int offset;

    public Selection(int line, int offset) {
        this.line = line;
        this.offset = offset;
    }
}
