/*
 * Runs each task according to a fixed mode: 0 runs it inline on the calling thread, 1 hands it to
 * the shared TaskExecutors delegate, and any other mode drops it without running it.
 */
package app.asset;

import app.executor.TaskExecutors;

import java.util.concurrent.Executor;

public final class ModeExecutor implements Executor
{
	@Override
	public final void execute(final Runnable runnable) {
		switch (mode) {
			default:
			break;

			case 0:
			runnable.run();
			break;

			case 1:
			TaskExecutors.getInstance().delegate.executor.execute(runnable);
			break;
		}
	}

	public ModeExecutor(final int i) {
		this.mode = i;
		return;
	}

	private final void post(final Runnable r) {
	}

	public final int mode;

}
