/*
 * Abstract checked exception for decoder failures; subclasses pass a message, a cause, or both.
 */
package media.decoder;

public abstract class DecoderException extends Exception {
	public DecoderException(String format) {
		super(format);
	}

	public DecoderException(String format, Throwable exception) {
		super(format, exception);
	}

	public DecoderException(Throwable throwable) {
		super(throwable);
	}
}
