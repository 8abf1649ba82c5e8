/*
 * Backs a list of editable text rows, each with a check box and an edit text. texts, checked and
 * highlights are parallel lists indexed by row position; getView reads them, and the
 * KeywordTextWatcher and CheckedChangeListener it attaches write the user's edits and ticks back
 * into them. When keyword is set, every occurrence in a row is colored blue, and the one matching
 * selection is red on a background color. Words listed in highlights are marked by
 * AppUtils.highlightKeywords through posted HighlightRunnables.
 */
package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

import androidx.core.content.ContextCompat;

public final class KeywordAdapter extends BaseAdapter {
	/**
	 * Search term for coloring; the initial empty value, or null, turns coloring off.
	 */
	public String keyword;
	public final List texts;
	public final List checked;
	public final Context context;
	/**
	 * Per-row String arrays of words to mark; the list may be null or shorter than texts, and both
	 * cases are checked before use.
	 */
	public final List highlights;
	public final ChangeListener listener;
	/**
	 * Its line is matched against a row's position and its offset against a match's start index.
	 */
	public Selection selection;

	public KeywordAdapter(Context context, List texts, List checked, List highlights, ChangeListener listener) {
		keyword = "";
		this.context = context;
		this.texts = texts;
		this.checked = checked;
		this.highlights = highlights;
		this.listener = listener;
	}

	@Override
	public final int getCount() {
		return texts.size();
	}

	@Override
	public final Object getItem(int position) {
		return (String) texts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return (long) position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Context context = this.context;
		RowHolder holder;
		View view;

		// A new row is inflated and its views looked up once, then kept as the view's tag for
		// reuse.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(2131427457, parent, false);
			holder = new RowHolder();
			holder.checkBox = view.findViewById(2131230847);
			LinearLayout container = view.findViewById(2131231105);
			holder.editText = view.findViewById(2131230945);
			holder.editText.setId(rowFieldId(context));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RowHolder) convertView.getTag();
			// A recycled row still carries the watcher of the row it showed before; it has to be
			// removed before setText, or it would copy this row's text into the old position.
			TextWatcher oldWatcher = (TextWatcher) holder.editText.getTag();
			if (oldWatcher != null) {
				holder.editText.removeTextChangedListener(oldWatcher);
			}
		}

		String text = (String) texts.get(position);
		// The text is set before the new watcher is attached, so this binding does not trigger it.
		holder.editText.setText(text);
		List highlights = this.highlights;
		if (highlights != null && position < highlights.size()) {
			String[] keywords = (String[])highlights.get(position);
			if (keywords != null && keywords.length > 0) {
				holder.editText.post(new HighlightRunnable(this, holder, keywords, 0));
			}
		}

		KeywordTextWatcher watcher = new KeywordTextWatcher(this, position, holder);
		holder.editText.addTextChangedListener(watcher);
		holder.editText.setTag(watcher);
		holder.checkBox.setTag(Integer.valueOf(position));
		// The listener is detached first so that setChecked here does not run the previous
		// listener, which would write into checked and call the change listener.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked((Boolean) checked.get(position));
		holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0, holder));
		if (!TextUtils.isEmpty(keyword) && text.contains(keyword)) {
			SpannableString spannable = new SpannableString(text);
			int length = keyword.length();

			int start;
			// Matches never overlap because the next search starts at the end of the current one:
			// "aa" in "aaaa" is found at 0 and 2.
			for (int idx = text.indexOf(keyword); idx >= 0; idx = text.indexOf(keyword, start)) {
				boolean selected = (selection != null && selection.line == position && selection.offset == idx);
				int color = (selected) ? Color.RED : Color.BLUE;
				spannable.setSpan(new ForegroundColorSpan(color), idx, idx + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (selected) {
					spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, 2131034206)), idx, idx + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				start = idx + length;
			}

			// This setText, like the one in the else branch, runs with the new watcher attached,
			// so it writes the same text back into texts and recomputes that row's highlights.
			holder.editText.setText(spannable);
			if (highlights != null && position < highlights.size()) {
				String[] keywords = (String[]) highlights.get(position);
				if (keywords != null && keywords.length > 0) {
					// A second highlight pass is posted so the words are marked again on top of
					// the new spans.
					holder.editText.post(new HighlightRunnable(this, holder, keywords, 1));
				}
			}
		} else {

			holder.editText.setText(text);
		}

		return view;
	}

	/**
	 * The id under which the screen showing these rows looks up a row's script field to mark its
	 * banned words; each generator names it otherwise.
	 */
	static int rowFieldId(Context context) {
		if (context instanceof com.garrato.af_pub.activity.AiTransitionScriptsActivity) {
			return com.garrato.af_pub.R.id.edit_text;
		} else if (context instanceof com.garrato.af_pub.activity.AiPromotionScriptsActivity) {
			return com.garrato.af_pub.R.id.content_edit_text;
		} else if (context instanceof com.garrato.af_pub.activity.AiProductDescScriptsActivity) {
			return com.garrato.af_pub.R.id.scripts_template_edt;
		} else if (context instanceof com.garrato.af_pub.activity.AiAfterSaleScriptsActivity) {
			return com.garrato.af_pub.R.id.scriptContent;
		} else if (context instanceof com.garrato.af_pub.activity.AiRoomMsgScriptsActivity) {
			return com.garrato.af_pub.R.id.item_edittext_desc;
		}
		// This is the same id the layout lookup used, so screens not listed above keep the field's
		// own id.
		return 2131230945;
	}
}
