/*
 * Value object that names a product by its name and id and tags description scripts.
 */
package app.audio.rewrite;

import java.util.Objects;

public final class ProductDescriptor {
    public final String productName;
    public final String productId;

    public ProductDescriptor(String pName, String pId) {
        productName = pName;
        productId = pId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ProductDescriptor that = (ProductDescriptor) o;
        // Compares both fields null-safely. The exact-class check means a subclass instance never
        // equals a ProductDescriptor.
        return Objects.equals(productName, that.productName) &&
                Objects.equals(productId, that.productId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal descriptors get equal hashes.
        return Objects.hash(productName, productId);
    }

    @Override
    public String toString() {
        return "ProductDescScriptInfo{" +
                "pName='" + productName + '\'' +
                ", pId='" + productId + '\'' +
                '}';
    }
}
