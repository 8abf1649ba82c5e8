/*
 * Text size choices passed to the floating window's setDisplaySize.
 */
package app.control;

public enum TextSize {
	small, medium, large;
}
