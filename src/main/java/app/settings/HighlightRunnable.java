/*
 * Runs AppUtils.highlightKeywords on one KeywordAdapter row's edit text with the given words;
 * getView posts it to the edit text, so it runs on the UI thread after the current binding. Both
 * kinds do the same work.
 */
package app.settings;

import app.core3.AppUtils;

public final class HighlightRunnable implements Runnable {
	public final KeywordAdapter adapter;
	public final RowHolder holder;
	public final String[] keywords;
	public final int kind;

	public HighlightRunnable(KeywordAdapter adapter, RowHolder holder, String[] keywords, int kind) {
		this.kind = kind;
		this.adapter = adapter;
		this.holder = holder;
		this.keywords = keywords;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				AppUtils.highlightKeywords(adapter.context, holder.editText, keywords);
				break;
			}
			default: {
				AppUtils.highlightKeywords(adapter.context, holder.editText, keywords);
			}
		}
	}
}
