package app.core3;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap {

    public final int maxEntries;

    // Access-ordered LinkedHashMap; the least recently accessed entry
    // is evicted once the size exceeds maxEntries.
    public LruMap() {
        // Initial capacity 5001 leaves room for the entry inserted just before eviction. true
        // selects access order.
        super(5001, 0.75f, true);
        this.maxEntries = 5000;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry entry) {
        return size() > maxEntries;
    }

}
