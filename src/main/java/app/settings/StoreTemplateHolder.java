/*
 * Caches a store template row's name view and delete view so the row can be reused.
 */
package app.settings;

import android.widget.TextView;

public final class StoreTemplateHolder {

	public TextView nameView;

	public TextView actionView;
}
