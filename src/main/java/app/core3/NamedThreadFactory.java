/*
 * Creates non-daemon threads named log-writer-1, log-writer-2 and so on. The atomic counter keeps
 * the names unique even when several callers ask for threads at once.
 */
package app.core3;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final String prefix;
    public final AtomicInteger threadCount = new AtomicInteger(1);

    public NamedThreadFactory() {
        this.prefix = "log-writer";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, prefix + "-" + threadCount.getAndIncrement());
        thread.setDaemon(false);
        return thread;
    }
}
