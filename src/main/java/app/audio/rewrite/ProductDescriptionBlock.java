/*
 * Description block whose items are ProductDescItem objects. Each resolved round also records
 * which product the spoken text belongs to, and that record is cleared when a round is skipped or
 * the block is reset.
 */
package app.audio.rewrite;

public final class ProductDescriptionBlock extends ScriptsBlock {

    public ProductDescriptor productInfo;

    public ProductDescriptionBlock(String str, Object[] items, int type, float weight) {
        super(str, items, type, weight);
    }

    @Override
    public void reset() {
        super.reset();
        productInfo = null;
    }

    @Override
    public String[] resolveStrings(Object item) {
        if (item instanceof Object[]) {
            // Only the first element of a drawn array is used.
            item = ((Object[]) item)[0];
        }
        final ProductDescItem descItem = (ProductDescItem) item;
        productInfo = descItem.product;
        return new String[]{descItem.text};
    }

    @Override
    public void onRoundSkipped() {
        productInfo = null;
    }
}
