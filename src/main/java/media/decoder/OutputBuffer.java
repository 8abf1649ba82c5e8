/*
 * Decoded output with its timestamp; SimpleDecoder sets shouldBeSkipped, clears it before reuse
 * and releases dropped ones.
 */
package media.decoder;

import buffer.FlaggedBuffer;

public abstract class OutputBuffer extends FlaggedBuffer {
	public long timeUs;
	public boolean shouldBeSkipped;

	public abstract void clear();

	public abstract void release();
}
