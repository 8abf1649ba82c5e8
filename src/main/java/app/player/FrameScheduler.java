/*
 * Decides, frame by frame, what happens to queued video output buffers. drainQueue reads the front
 * timestamp of the ring queue and asks the renderer for a release action using the current stream
 * offset. It then renders the host's oldest pending buffer at a chosen time, skips it, or stops.
 * formats and sourceOffsets are queried with the frame's timestamp, and a non-null answer that
 * differs from the current value replaces it. Each render or skip removes one timestamp and one
 * pending host entry together.
 */
package app.player;

import android.os.SystemClock;

import app.core2.E_2;
import app.core2.Z_2;
import app.core2.n_2;
import app.core2.o_2;

import java.util.NoSuchElementException;

public final class FrameScheduler {
  public final A0.x_2 host;

  public final Renderer renderer;
  public final U0.a_2 frameBuffer;
  public final U0.f_2 formats;
  public final U0.f_2 sourceOffsets;
  public final U0.h queue;
  public long lastRenderedUs;
  public Z_2 videoSize;
  public long streamOffset;
  public long outputStartUs;
  public long startTimeUs;

  public FrameScheduler(A0.x_2 host, Renderer renderer) {
    this.host = host;
    this.renderer = renderer;
    this.frameBuffer = new U0.a_2(2);
    this.formats = new U0.f_2();
    this.sourceOffsets = new U0.f_2();
    // Ring buffer of timestamps; capacity is rounded up to a power of two.
    U0.h queue = new U0.h();
    int capacity = 16;
    if (Integer.bitCount(16) != 1) {
      capacity = Integer.highestOneBit(15) << 1;
    }
    queue.b = 0;
    queue.c = -1;
    queue.d = 0;
    queue.f = new long[capacity];
    queue.e = capacity - 1;
    this.queue = queue;
    // -9223372036854775807 equals Long.MIN_VALUE + 1. startTimeUs, lastRenderedUs and
    // outputStartUs all start at it, and drainQueue updates only lastRenderedUs.
    this.startTimeUs = -9223372036854775807L;
    this.videoSize = Z_2.d;
    this.lastRenderedUs = -9223372036854775807L;
    this.outputStartUs = -9223372036854775807L;
  }

  public final void drainQueue(long positionUs, long elapsedRealtimeUs) {
    while (true) {
      U0.h queue = this.queue;
      int size = queue.d;
      if (size == 0) {
        return;
      }
      if (size == 0) {
        throw new NoSuchElementException();
      }
      long nextTimestampUs = ((long[]) queue.f)[queue.b];

      Long offsetWrapper = (Long) this.sourceOffsets.d(nextTimestampUs);
      Renderer renderer = this.renderer;

      // A new offset for this timestamp replaces streamOffset and calls onStreamChanged(2) before
      // the release decision, so that decision already uses the new offset.
      if (offsetWrapper != null && offsetWrapper.longValue() != this.streamOffset) {
        this.streamOffset = offsetWrapper.longValue();
        renderer.onStreamChanged(2);
      }
      long streamOffset = this.streamOffset;

      U0.a_2 frameBuffer = this.frameBuffer;
      int frameStatus =
          renderer.getFrameReleaseAction(
              nextTimestampUs, positionUs, elapsedRealtimeUs, streamOffset, false, false, frameBuffer);

      A0.x_2 host = this.host;
      HostState hostState = (HostState) host.c;

      // Statuses 0 and 1 render the frame. Status 0 releases it at System.nanoTime(). Status 1
      // releases it at frameBuffer.b, read after getFrameReleaseAction received the buffer.
      if (frameStatus == 0 || frameStatus == 1) {
        this.lastRenderedUs = nextTimestampUs;
        boolean releaseImmediately = frameStatus == 0;

        // The value returned here, not the one peeked above, is used for the format query and the
        // frame metadata.
        long framePts = queue.f();

        Z_2 format = (Z_2) this.formats.d(framePts);
        // Only a real and changed size counts: Z_2.d and the current size are ignored. A new size
        // builds an o_2 with type video/raw from the size's a and b, stores it in host.b, and
        // tells listeners on their executor.
        if (format != null && !format.equals(Z_2.d) && !format.equals(this.videoSize)) {
          this.videoSize = format;

          n_2 builder = new n_2();
          builder.t = format.a;
          builder.u = format.b;
          builder.m = E_2.l("video/raw");
          host.b = new o_2(builder);

          hostState.listenerExecutor.execute(new app.live.task.TaskRunnable(host, 16, format));
        }

        long releaseTimeNs;
        if (releaseImmediately) {
          releaseTimeNs = System.nanoTime();
        } else {
          releaseTimeNs = frameBuffer.b;
        }

        // Setting firstFrameState to 3 means that only the first release after any other state
        // posts HostTask kind 0, and only when a listener is set.
        boolean firstRender = renderer.firstFrameState != 3;
        renderer.firstFrameState = 3;
        renderer.lastReleaseRealtimeUs = i0.z_2.E(SystemClock.elapsedRealtime());

        if (firstRender && hostState.listener != null) {
          hostState.listenerExecutor.execute(new HostTask(host, 0));
        }

        // If the host has no format yet, an empty builder supplies one, so the metadata listener
        // always gets a non-null format.
        o_2 formatToRender = (o_2) host.b;
        if (formatToRender == null) {
          n_2 builder = new n_2();
          formatToRender = new o_2(builder);
        }

        hostState.frameMetadataListener.onFrameAboutToRender(framePts, releaseTimeNs, formatToRender, null);

        // The host's oldest pending entry is paired with this timestamp, so both queues must stay
        // the same length.
        Entry entry = (Entry) hostState.pendingFrames.remove();
        entry.target.renderOutputBuffer(entry.codec, entry.bufferIndex, releaseTimeNs);

      } else if (frameStatus == 2 || frameStatus == 3) {
        // Statuses 2 and 3 drop the frame: the timestamp is dequeued, HostTask kind 1 is posted,
        // and the buffer is skipped instead of rendered.
        this.lastRenderedUs = nextTimestampUs;
        queue.f();

        hostState.listenerExecutor.execute(new HostTask(host, 1));

        Entry entry = (Entry) hostState.pendingFrames.remove();
        entry.target.skipOutputBuffer(entry.codec, entry.bufferIndex);

      } else if (frameStatus == 4) {
        this.lastRenderedUs = nextTimestampUs;
        continue;
      } else if (frameStatus == 5) {
        // Status 5 leaves the frame queued and ends this drain, so a later call sees it again.
        return;
      } else {
        // Any status outside 0 to 5 throws with the status value as the message.
        throw new IllegalStateException(String.valueOf(frameStatus));
      }
    }
  }
}
