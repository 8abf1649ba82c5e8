/*
 * Pairs one spoken description text with the product it describes.
 */
package app.audio.rewrite;

public final class ProductDescItem {
    public final String text;
    public final ProductDescriptor product;

    public ProductDescItem(String text, ProductDescriptor product) {
        this.text = text;
        this.product = product;
    }
}
