/*
 * Keeps one KeywordAdapter row's text in sync with the lists. After each edit it stores the new
 * text in the adapter's texts list at its fixed position. It then looks up sensitive words with
 * AppUtils.findSensitiveWords and, when highlights has that slot, stores them and marks them in
 * the row's edit text. getView removes the watcher before the row is bound to another position.
 */
package app.settings;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.List;

import app.core3.AppUtils;

public final class KeywordTextWatcher implements TextWatcher {
	public final KeywordAdapter adapter;
	public final int position;
	public final RowHolder holder;

	public KeywordTextWatcher(KeywordAdapter adapter, int position, RowHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		int position = this.position;
		if (position >= 0 && position < adapter.texts.size()) {
			adapter.texts.set(position, s.toString());

			String[] keywords = AppUtils.findSensitiveWords(adapter.context, s.toString());
			List highlights = adapter.highlights;
			if (highlights != null && position < highlights.size()) {
				highlights.set(position, keywords);
				AppUtils.highlightKeywords(adapter.context, holder.editText, keywords);
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
