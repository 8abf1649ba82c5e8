/*
 * Contract for a buffer-passing decoder: take an input buffer, queue it back filled, poll decoded
 * output, flush or release.
 */
package media.decoder;

import input.SampleInputBuffer;

public interface Decoder {
	Object dequeueInputBuffer();
	void queueInputBuffer(SampleInputBuffer inputBuffer);
	Object dequeueOutputBuffer();
	void setOutputStartTimeUs(long outputStartTimeUs);
	void flush();
	void release();
}
