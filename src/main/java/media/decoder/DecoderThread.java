/*
 * Runs a SimpleDecoder's decode loop on its own named thread, calling decodeNext until it returns
 * false after release or a decode error; an interrupt ends the thread with IllegalStateException.
 */
package media.decoder;

public final class DecoderThread extends Thread {
	public final SimpleDecoder simpleDecoder;

	public DecoderThread(SimpleDecoder simpleDecoder) {
		super("ExoPlayer:SimpleDecoder");
		this.simpleDecoder = simpleDecoder;
	}

	@Override
	public final void run() {
		SimpleDecoder decoder = simpleDecoder;
		decoder.getClass();
		while (true) {
			try {
				if (!decoder.decodeNext()) break;
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
