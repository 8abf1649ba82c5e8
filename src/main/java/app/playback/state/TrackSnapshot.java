/*
 * Immutable value object with ten fields: four longs, two ints, two TimelineHolder and two
 * MediaSourceKey references, all final and set only by the constructor. equals and hashCode use
 * every field, so two snapshots built from equal arguments are interchangeable as map keys.
 */
package app.playback.state;

import app.core2.TimelineHolder;

import java.util.Objects;

import source.MediaSourceKey;

public final class TrackSnapshot {
    public final long positionMs;
    public final TimelineHolder format;
    public final int rendererIndex;
    public final MediaSourceKey mediaSource;
    public final long bufferedMs;
    public final TimelineHolder secondaryFormat;
    public final int secondaryRendererIndex;
    public final MediaSourceKey secondaryMediaSource;
    public final long startMs;
    public final long endMs;

    /**
     * References are stored as passed, without copying or null checks, so null values are
     * accepted.
     */
    public TrackSnapshot(long positionMs, TimelineHolder format, int rendererIndex,
                         MediaSourceKey mediaSource, long bufferedMs, TimelineHolder secondaryFormat,
                         int secondaryRendererIndex, MediaSourceKey secondaryMediaSource,
                         long startMs, long endMs) {
        this.positionMs = positionMs;
        this.format = format;
        this.rendererIndex = rendererIndex;
        this.mediaSource = mediaSource;
        this.bufferedMs = bufferedMs;
        this.secondaryFormat = secondaryFormat;
        this.secondaryRendererIndex = secondaryRendererIndex;
        this.secondaryMediaSource = secondaryMediaSource;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // getClass rather than instanceof; with the class final, both give the same result.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        final TrackSnapshot that = (TrackSnapshot) other;
        // Primitive comparisons come first; Objects.equals then treats two null references as
        // equal. Example: snapshots differing only in endMs, 1000 versus 1001, compare unequal.
        return positionMs == that.positionMs &&
                rendererIndex == that.rendererIndex &&
                bufferedMs == that.bufferedMs &&
                secondaryRendererIndex == that.secondaryRendererIndex &&
                startMs == that.startMs &&
                endMs == that.endMs &&
                Objects.equals(format, that.format) &&
                Objects.equals(mediaSource, that.mediaSource) &&
                Objects.equals(secondaryFormat, that.secondaryFormat) &&
                Objects.equals(secondaryMediaSource, that.secondaryMediaSource);
    }

    @Override
    public final int hashCode() {
        // Objects.hash boxes each value into an array and covers exactly the fields equals
        // compares, so equal snapshots always hash alike.
        return Objects.hash(positionMs, format, rendererIndex, mediaSource,
                bufferedMs, secondaryFormat, secondaryRendererIndex,
                secondaryMediaSource, startMs, endMs);
    }
}
