/*
 * Holds one int content type as a value that is compared and hashed by that int alone, and caches
 * a lazily built dispatcher on each instance.
 */
package app.core2;

import app.util.StringJoiner;
import app.mediautil.MediaUtil;

public final class AudioConfig {
    /**
     * Built during class initialisation before the static block below runs, since static
     * initialisers execute in textual order.
     */
    public static final AudioConfig DEFAULT = new AudioConfig(0);
    public CallbackDispatcher cached;
    public final int contentType;

    static {
        StringJoiner.checkValues(0, 1, 2, 3, 4);
        MediaUtil.initialize(5);
    }

    public AudioConfig(int i) {
        this.contentType = i;
    }

    /**
     * Builds the dispatcher on the first call, then returns that same cached instance.
     */
    public final CallbackDispatcher getAttributes() {
        if (this.cached == null) {
            this.cached = new CallbackDispatcher(this);
        }
        return this.cached;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || AudioConfig.class != obj.getClass()) {
            return false;
        }
        AudioConfig audioConfig = (AudioConfig) obj;
        if (this.contentType != audioConfig.contentType) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return (((((this.contentType + 527) * 961) + 1) * 31) + 1) * 961;
    }
}
