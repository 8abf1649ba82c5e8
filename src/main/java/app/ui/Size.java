/*
 * Immutable width and height pair, passed to ItemAdapter.setRange.
 */
package app.ui;

public final class Size {

    public final int height;

    public final int width;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
