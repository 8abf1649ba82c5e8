/*
 * An entry stamped with the wall-clock time, in milliseconds, at which it was created.
 */
package app.control;

public final class TimestampedItem {
    public final int code;
    public final String label;
    public long timestamp;

    public TimestampedItem(int code, String label) {
        this.code = code;
        this.label = label;
		this.timestamp = System.currentTimeMillis();
    }
}
