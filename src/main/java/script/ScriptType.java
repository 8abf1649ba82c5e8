package script;

/**
 * Which kind of script a product template is completed for; CreateProductInfo reads it by
 * ordinal (1 product description, 4 room message).
 */
public enum ScriptType {
    TRANSITION,
    PRODUCT_DESC,
    PROMOTION,
    AFTER_SALE,
    ROOM_MESSAGE
}
