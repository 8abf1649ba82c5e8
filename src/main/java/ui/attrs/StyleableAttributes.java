/*
 * Public, shared, mutable array of twelve attribute ids; a change by any writer is seen by every
 * user.
 */
package ui.attrs;

public abstract class StyleableAttributes {
	public static final int[] attributeIds = new int[] {
		16842948,
		16842987,
		16842993,
		2130903507,
		2130903508,
		2130903509,
		2130903510,
		2130903511,
		2130903661,
		2130903965,
		2130904021,
		2130904033
	};

}
