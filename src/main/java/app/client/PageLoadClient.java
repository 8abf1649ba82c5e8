package app.client;

/**
 * Position of a status level in the colour and icon tables: level 1 (OK) is 0, 2 (WARN) is 1 and
 * 3 (ERROR) is 2; any other level gives -1.
 */
public final class PageLoadClient {
    private PageLoadClient() {
    }

    public static int ordinal(int level) {
        return level >= 1 && level <= 3 ? level - 1 : -1;
    }
}
