/*
 * Check box and edit text of one KeywordAdapter row, stored as the row view's tag.
 */
package app.settings;

import android.widget.CheckBox;
import android.widget.EditText;

public final class RowHolder {
	public CheckBox checkBox;
	public EditText editText;
}
