/*
 * Names a DelayedRunnable built from a load exception and an integer, and adds no behavior of its
 * own.
 */
package app.failure;

public final class LoadFailure extends DelayedRunnable {

    public LoadFailure(final Exception e, final int i) {
        super(e, i);
    }
}
