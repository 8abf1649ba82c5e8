package app.interaction;

import android.content.Context;

import com.garrato.af_pub.core.CoreService;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.audio.rewrite.ProductDescriptor;
import app.core3.Logger;
import app.kuaishou.ProductInfo;
import app.live.task.TaskRunnable;

/**
 * Matches the product the voice is describing to a product in the live room's cart, by the
 * embeddings of the product titles. productTags are the plan's product description tags.
 */
public final class ExecutorHolder {
    public final Context context;
    public final String[] productTags;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile float[][] titleVectors;
    public volatile ProductInfo[] products;
    public ProductDescriptor activeProduct;

    public ExecutorHolder(CoreService service, String[] productTags) {
        this.context = service.getApplicationContext();
        this.productTags = productTags;
    }

    /** Title vectors are kept in files named after the title's hash; null if none can be made. */
    public File getVectorDir() {
        File dir = new File(context.getFilesDir(), "p_vectors");
        return dir.exists() || dir.mkdirs() ? dir : null;
    }

    /** Takes the cart's products and loads their title vectors in the background. */
    public void enqueue(ProductInfo[] products) {
        this.products = products;
        this.titleVectors = null;
        executor.execute(new TaskRunnable(this, 14, products));
    }

    public void setActiveProduct(ProductDescriptor product) {
        this.activeProduct = product;
    }

    /**
     * The cart product whose title is closest to the described product's name, or null when the
     * titles are not loaded yet or the name cannot be embedded. Blocks on the server call.
     */
    public ProductInfo findProduct(ProductDescriptor described) {
        ProductInfo[] cart = products;
        float[][] vectors = titleVectors;
        if (described == null || cart == null || vectors == null || vectors.length != cart.length) {
            return null;
        }
        float[][] name = VectorStore.fetchVectors(context, new String[]{described.productName});
        if (name == null || name.length == 0) {
            return null;
        }
        int best = -1;
        float bestScore = -2f;
        for (int i = 0; i < vectors.length; i++) {
            float score = VectorStore.cosine(name[0], vectors[i]);
            if (score > bestScore) {
                bestScore = score;
                best = i;
            }
        }
        Logger.debug("PromotionMatcher", "Best match for " + described.productName + ": " + (best < 0 ? null : cart[best].title));
        setActiveProduct(described);
        return best < 0 ? null : cart[best];
    }
}
