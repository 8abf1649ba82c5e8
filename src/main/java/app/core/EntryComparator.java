package app.core;

import java.util.Comparator;

import app.control.TimestampedItem;

/**
 * Orders the overlay's error entries newest first. Kind 5 is the only ordering there is.
 */
public final class EntryComparator implements Comparator<TimestampedItem> {
    public final int kind;

    public EntryComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(TimestampedItem first, TimestampedItem second) {
        return Long.compare(second.timestamp, first.timestamp);
    }
}
