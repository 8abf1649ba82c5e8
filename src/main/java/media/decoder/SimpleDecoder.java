/*
 * Runs decoding on a background thread with fixed pools of input and output buffers, all guarded
 * by lock. The caller takes an input buffer with dequeueInputBuffer, fills it and hands it back
 * with queueInputBuffer. decodeNext on DecoderThread takes queued inputs in order, fills free
 * output buffers through the subclass's decode, and queues results for dequeueOutputBuffer.
 * releaseOutputBuffer returns an output to the pool, flush drops pending work and makes the next
 * decode call reset, and release stops the thread and waits for it. A decode error is stored and
 * rethrown by the next dequeue or queue call.
 */
package media.decoder;

import input.SampleInputBuffer;
import util.LogUtil;

import java.util.ArrayDeque;

public abstract class SimpleDecoder implements Decoder {
	public final Object lock = new Object();
	public final ArrayDeque queuedInputBuffers;
	public final ArrayDeque queuedOutputBuffers;
	/**
	 * Free buffers sit at indexes below the matching available count and are used as a stack: the
	 * last one freed is handed out first.
	 */
	public final InputBuffer[] availableInputBuffers;
	public final OutputBuffer[] availableOutputBuffers;

	public final DecoderThread decodeThread;
	public long outputStartTimeUs;
	public int availableInputBufferCount;
	public int availableOutputBufferCount;
	/**
	 * The one input buffer handed out by dequeueInputBuffer and not yet queued back; null when
	 * none is out.
	 */
	public InputBuffer inputBuffer;
	public DecoderException exception;
	/**
	 * Set by flush and read-and-cleared by decodeNext, which passes it to decode as the reset
	 * argument.
	 */
	public boolean flushed;
	public boolean released;


	public SimpleDecoder(InputBuffer[] inputBuffers, OutputBuffer[] outputBuffers) {
		// Long.MIN_VALUE + 1 marks that no start time is set, so every decoded buffer is output.
		outputStartTimeUs = -9223372036854775807L;
		queuedInputBuffers = new ArrayDeque<>();
		queuedOutputBuffers = new ArrayDeque<>();
		availableInputBuffers = inputBuffers;
		availableInputBufferCount = inputBuffers.length;
		int outputStart = 0;

		int index;
		// The given arrays fix the pool sizes and are filled with new buffers; the create methods
		// run inside this constructor, so they cannot rely on fields a subclass sets in its own
		// constructor.
		for (index = 0; index < availableInputBufferCount; ++index) {
			availableInputBuffers[index] = createInputBuffer();
		}

		availableOutputBuffers = outputBuffers;
		availableOutputBufferCount = outputBuffers.length;

		for (index = outputStart; index < availableOutputBufferCount; ++index) {
			availableOutputBuffers[index] = createOutputBuffer();
		}

		// The thread starts at once and waits until input is queued.
		decodeThread = new DecoderThread(this);
		decodeThread.start();
	}

	@Override
	public final void release() {
		// notify wakes the decode thread, which sees released and returns false; join then waits
		// for it to end, and an interrupt during the wait is restored on the calling thread.
		synchronized (lock) {
			released = true;
			lock.notify();
		}

		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public final void queueInputBuffer(SampleInputBuffer inputBuffer) {
		submitInputBuffer(inputBuffer);
	}

	@Override
	public final void setOutputStartTimeUs(long outputStartTimeUs) {
		synchronized (lock) {
			// A start time may be set only while no input buffer is out or queued, or after a
			// flush.
			LogUtil.checkState(availableInputBufferCount == availableInputBuffers.length || flushed);
			this.outputStartTimeUs = outputStartTimeUs;
		}
	}

	@Override
	public final Object dequeueInputBuffer() {
		InputBuffer inputBuffer;
		synchronized(lock) {
			DecoderException decoderException = exception;
			if (decoderException != null) {
				throw sneakyThrow(decoderException);
			}

			// Only one input buffer may be out at a time, and null comes back when the pool is
			// empty. With a pool of 2, the first call returns index 1 and leaves the count at 1.
			LogUtil.checkState(this.inputBuffer == null);
			if (availableInputBufferCount == 0) {
				inputBuffer = null;
			} else {
				inputBuffer = availableInputBuffers[--availableInputBufferCount];
			}

			this.inputBuffer = inputBuffer;
		}

		return inputBuffer;
	}

	@Override
	public final void flush() {
		// Inputs that are out or queued are cleared and returned to the pool, and queued outputs
		// are released. An output being decoded right now is released by decodeNext, which checks
		// flushed again at the end.
		synchronized(lock) {
			flushed = true;
			InputBuffer inputBuffer = this.inputBuffer;
			if (inputBuffer != null) {
				inputBuffer.clear2();
				int index = availableInputBufferCount++;
				availableInputBuffers[index] = inputBuffer;
				this.inputBuffer = null;
			}

			while (!queuedInputBuffers.isEmpty()) {
				inputBuffer = (InputBuffer) queuedInputBuffers.removeFirst();
				inputBuffer.clear2();
				int index = availableInputBufferCount++;
				availableInputBuffers[index] = inputBuffer;
			}

			while (!queuedOutputBuffers.isEmpty()) {
				((OutputBuffer) queuedOutputBuffers.removeFirst()).release();
			}
		}
	}

	public final boolean decodeNext() throws InterruptedException {
		InputBuffer inputBuffer;
		OutputBuffer outputBuffer;
		boolean resetDecoder;
		synchronized (lock) {
			// Waits until released, or until there is queued input and a free output buffer;
			// submitInputBuffer and releaseOutputBuffer wake it.
			while (true) {
				boolean isReleased = released;
				boolean canDecode = false;
				if (!isReleased) {
					if (!queuedInputBuffers.isEmpty()) {
						if (availableOutputBufferCount > 0) {
							canDecode = true;
						}
					}

					if (!canDecode) {
						lock.wait();
						continue;
					}
				}
				break;
			}

			if (released) {
				return false;
			}

			inputBuffer = (InputBuffer) queuedInputBuffers.removeFirst();
			outputBuffer = availableOutputBuffers[--availableOutputBufferCount];
			resetDecoder = flushed;
			flushed = false;
		}

		// An input with flag 4 gives an output with just flag 4; no timestamp is copied and decode
		// is not called.
		if (inputBuffer.hasFlag(4)) {
			outputBuffer.addFlag(4);
		} else {
			outputBuffer.timeUs = inputBuffer.timeUs;
			if (inputBuffer.hasFlag(134217728)) {
				outputBuffer.addFlag(134217728);
			}

			long timeUs = inputBuffer.timeUs;
			boolean shouldOutput;
			synchronized (lock) {
				// With a start time of 1000 and an input timeUs of 500, the buffer is still
				// decoded but marked shouldBeSkipped.
				shouldOutput = outputStartTimeUs == -9223372036854775807L || timeUs >= outputStartTimeUs;
			}

			if (!shouldOutput) {
				outputBuffer.shouldBeSkipped = true;
			}

			DecoderException decoderException;
			try {
				decoderException = decode(inputBuffer, outputBuffer, resetDecoder);
			} catch (RuntimeException e) {
				// Runtime exceptions and OutOfMemoryError are turned into a DecoderException by
				// the subclass.
				decoderException = createUnexpectedDecodeException(e);
			} catch (OutOfMemoryError e) {
				decoderException = createUnexpectedDecodeException(e);
			}

			if (decoderException != null) {
				synchronized (lock) {
					// Once stored, the error ends the decode loop, and later dequeue and queue
					// calls rethrow it.
					exception = decoderException;
				}

				return false;
			}
		}

		synchronized (lock) {
			// A flush during decoding drops this output, and skipped outputs are dropped too; the
			// input is cleared and returned to the pool either way.
			if (flushed) {
				outputBuffer.release();
			} else if (outputBuffer.shouldBeSkipped) {
				outputBuffer.release();
			} else {
				queuedOutputBuffers.addLast(outputBuffer);
			}

			inputBuffer.clear2();
			int index = availableInputBufferCount++;
			availableInputBuffers[index] = inputBuffer;
		}

		return true;
	}

	@Override
	public final OutputBuffer dequeueOutputBuffer() {
		synchronized (lock) {
			if (exception != null) {
				throw sneakyThrow(exception);
			} else if (queuedOutputBuffers.isEmpty()) {
				return null;
			} else {
				// Outputs come back in the order their inputs were queued.
				return (OutputBuffer) queuedOutputBuffers.removeFirst();
			}
		}
	}

	public final void submitInputBuffer(InputBuffer inputBuffer) {
		synchronized (lock) {
			DecoderException decoderException;
			if (exception != null) {
				decoderException = exception;
				throw sneakyThrow(decoderException);
			}

			// The argument must be the very buffer dequeueInputBuffer handed out.
			LogUtil.checkArgument((inputBuffer == this.inputBuffer));
			queuedInputBuffers.addLast(inputBuffer);
			// The decode thread is woken only when it also has a free output buffer to fill.
			if (!queuedInputBuffers.isEmpty() && availableOutputBufferCount > 0) {
				lock.notify();
			}

			this.inputBuffer = null;
		}
	}

	public final void releaseOutputBuffer(OutputBuffer outputBuffer) {
		synchronized (lock) {
			// The buffer is cleared and pooled again; the decode thread is woken if input is
			// waiting.
			outputBuffer.clear();
			int index = availableOutputBufferCount++;
			availableOutputBuffers[index] = outputBuffer;

			boolean inputQueueEmpty = queuedInputBuffers.isEmpty();
			if (!inputQueueEmpty && availableOutputBufferCount > 0) {
				lock.notify();
			}
		}
	}

	public abstract InputBuffer createInputBuffer();
	public abstract OutputBuffer createOutputBuffer();
	public abstract DecoderException createUnexpectedDecodeException(Throwable exception);
	public abstract DecoderException decode(InputBuffer inputBuffer, OutputBuffer outputBuffer, boolean b);

	// Rethrows a checked decoder exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked under erasure, so the exception is thrown unchanged; the return
		// type only lets callers write throw.
		throw (T) thrown;
	}
}
