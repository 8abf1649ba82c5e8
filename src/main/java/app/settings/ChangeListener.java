/*
 * No-argument callback that the KeywordAdapter row check box handler calls after a row's checked
 * state changes.
 */
package app.settings;

public interface ChangeListener {
	void onChanged();
}
