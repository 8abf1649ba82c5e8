/*
 * Delivers camera-motion samples from the track's source to a registered MotionListener during
 * playback. render reads samples ahead of the playback position and decodes each 16-byte sample
 * into three floats. It reports each decoded sample with its time shifted by streamOffsetUs. The
 * listener arrives through handleMessage, and both disabling and a position reset tell it to
 * reset.
 */
package camera;

import media.decoder.InputBuffer;

import format.TrackFormat;

import java.nio.ByteBuffer;

import mediautil.ByteReader;
import mediautil.MediaUtil;

import player.PlanManager;

import renderer.AbstractRenderer;
import renderer.MotionListener;

public final class CameraMotionRenderer extends AbstractRenderer {
    public MotionListener listener;
    /**
     * Time of the last sample read. It is set to Long.MIN_VALUE on a position reset so that the
     * next render reads again at once.
     */
    public long lastTimestampUs;
    public final InputBuffer buffer;
    public final ByteReader byteReader;

    public CameraMotionRenderer() {
        super(6);
        this.buffer = new InputBuffer(1);
        this.byteReader = new ByteReader();
    }

    @Override
    public final int supportsFormat(TrackFormat format) {
        return "application/x-camera-motion".equals(format.mimeType) ?
                AbstractRenderer.capabilities(4, 0, 0, 0)
                : AbstractRenderer.capabilities(0, 0, 0, 0);
    }

    @Override
    public final void render(long positionUs, long elapsedRealtimeUs) {
        // Reads ahead until a sample lies 100000 µs past the position. For example, at positionUs
        // 2000000 it keeps reading while the last sample is before 2100000.
        while (!isSourceEnded() && lastTimestampUs < positionUs + 100000L) {
            buffer.clear();
            PlanManager planManager = this.planManager;
            planManager.clear();
            // Any read result other than -4, or a buffer with flag 4 set, ends this call without
            // delivering a sample.
            if (readSource(planManager, buffer, 0) != -4
                    || buffer.hasFlag(4)) {
                return;
            }

            lastTimestampUs = buffer.timeUs;
            // Samples before the stream start still advance lastTimestampUs but are never passed
            // to the listener.
            boolean isBeforeStart = lastTimestampUs < streamStartUs;
            if (listener != null && !isBeforeStart) {
                buffer.flip();
                ByteBuffer data = buffer.data;
                String mimeType = MediaUtil.MIME_TYPE;
                float[] sample;
                // A sample is 16 bytes: a 4-byte header followed by three floats.
                if (data.remaining() != 16) {
                    sample = null;
                } else {
                    byte[] bytes = data.array();
                    int limit = data.limit();
                    byteReader.reset(limit, bytes);
                    // Skips the 4-byte header, counted from the offset of the buffer's backing
                    // array.
                    byteReader.setPosition(data.arrayOffset() + 4);
                    sample = new float[3];
                    for (int i = 0; i < 3; i++) {
                        // The bits of each int are reinterpreted as a float, not converted
                        // numerically.
                        sample[i] = Float.intBitsToFloat(byteReader.readInt());
                    }
                }
                if (sample != null) {
                    // The reported time is relative to streamOffsetUs, not the raw sample time.
                    listener.onMotion(lastTimestampUs - streamOffsetUs, sample);
                }
            }
        }
    }

    @Override
    public final void handleMessage(int messageType, Object message) {
        if (messageType == 8) {
            listener = (MotionListener) message;
        }
    }

    @Override
    public final String getName() {
        return "CameraMotionRenderer";
    }

    @Override
    public final boolean isEnded() {
        return isSourceEnded();
    }

    /**
     * Reports ready whatever has been read.
     */
    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void onDisabled() {
        MotionListener listener = this.listener;
        if (listener != null) {
            listener.onReset();
        }
    }

    @Override
    public final void onPositionReset(long positionUs, boolean joining) {
        lastTimestampUs = Long.MIN_VALUE;
        MotionListener listener = this.listener;
        if (listener != null) {
            listener.onReset();
        }
    }
}
