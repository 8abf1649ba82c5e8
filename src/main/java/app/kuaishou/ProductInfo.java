package app.kuaishou;

/**
 * A product in the live room's cart, as an interactor reads it.
 */
public final class ProductInfo {
    public final String title;
    public final String id;

    public ProductInfo(String title, String id) {
        this.title = title;
        this.id = id;
    }
}
