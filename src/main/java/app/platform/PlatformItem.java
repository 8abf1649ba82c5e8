package app.platform;

/**
 * A live platform: the id plans store and the name shown for it.
 */
public final class PlatformItem {
    public final String id;
    public final String label;

    public PlatformItem(String id, String label) {
        this.id = id;
        this.label = label;
    }
}
