/*
 * Holds one encoded sample in data, with optional supplementalData, a timestamp, crypto info and
 * flags. ensureSpaceForWrite grows data on demand through createBuffer, whose behavior
 * bufferReplacementMode picks: 1 for heap, 2 for direct, and any other value throws. clear2
 * readies the buffer for reuse, and flip2 switches both buffers from writing to reading.
 */
package media.decoder;

import app.core2.CryptoInfo;
import app.core2.ModuleRegistry;

import buffer.FlaggedBuffer;

import java.nio.ByteBuffer;

public class InputBuffer extends FlaggedBuffer {
	public final int bufferReplacementMode;
	public boolean endOfStream;
	public long timeUs;
	public ByteBuffer data;
	public ByteBuffer supplementalData;
	public CryptoInfo cryptoInfo;
	public final FormatHolder formatHolder = new FormatHolder();

	static {
		ModuleRegistry.register("media3.decoder");
	}

	public InputBuffer(int bufferReplacementMode) {
		this.bufferReplacementMode = bufferReplacementMode;
	}

	/**
	 * Resets flags, buffer positions and endOfStream; timeUs and cryptoInfo keep their values.
	 */
	public void clear2() {
		flags = 0;
		if (data != null) {
			data.clear();
		}
		if (supplementalData != null) {
			supplementalData.clear();
		}
		endOfStream = false;
	}

	public final java.nio.ByteBuffer createBuffer(int size) {
		int mode = bufferReplacementMode;
		if (mode != 1) {
			if (mode == 2) {
				return java.nio.ByteBuffer.allocateDirect(size);
			} else {
				int cap = (data == null) ? 0 : data.capacity();
				// The message reports the current capacity, or 0 when there is no data buffer yet.
				throw new BufferTooSmallException("Buffer too small (" + cap + " < " + size + ")");
			}
		} else {
			return java.nio.ByteBuffer.allocate(size);
		}
	}

	public final void ensureSpaceForWrite(int size) {
		if (data == null) {
			data = createBuffer(size);
			return;
		}
		int oldCap = data.capacity();
		int pos = data.position();
		// Growth keeps the bytes already written. With capacity 100, position 80 and size 50,
		// required is 130, so a 130-byte buffer receives the 80 bytes and continues at position
		// 80; the byte order is carried over.
		int required = pos + size;
		if (oldCap >= required) {
			data = data;
			return;
		}
		ByteBuffer newBuffer = createBuffer(required);
		newBuffer.order(data.order());
		if (pos > 0) {
			data.flip();
			newBuffer.put(data);
		}
		data = newBuffer;
	}

	public final void flip2() {
		if (data != null) data.flip();
		if (supplementalData != null) supplementalData.flip();
	}
}
