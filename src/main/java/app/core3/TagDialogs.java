/*
 * Builds the sentence-processing dialog. The sentence is split into parts, shown once in an
 * editable field with colored circled-number prefixes and once in a list backed by TagListAdapter.
 * When tag selection is enabled, a spinner offers tags from TagManager. showTagDialog inflates and
 * shows the dialog, wires the cancel action, a delayed text watcher and the dismiss listener, and
 * then calls setupTagSpinner. The same one-element selectedTagItem array is handed to both the
 * ConfirmAction and the confirm-button listener. The static tagWatcher is replaced each time a
 * dialog is shown.
 */
package app.core3;

import com.garrato.af_pub.R;
import app.core.DialogBuilder;
import app.playback.DialogParams;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.ConfirmAction;
import app.audio.rewrite.AudioScriptHelper;
import app.sheet.DeferredAction;
import app.settings.SpinnerTextAdapter;
import app.text.StringJoiner;
import app.ui.BaseAudioScriptsActivity;
import app.ui.DelayedTextWatcher;
import app.ui.DismissDialogListener;

public abstract class TagDialogs {

    public static androidx.emoji2.text.k_2 emojiCompat;
    public static DelayedTextWatcher tagWatcher;

    /**
     * Color applied only to the circled-number prefix in buildTagSpans.
     */
    public static final int highlightColor = Color.parseColor("#FF4CAF50");
    /**
     * Twenty markers. Indexes wrap by modulo, so the 21st item reuses the first marker, here and
     * in TagListAdapter.
     */
    public static final String[] circledNumbers = {
            "①","②","③","④","⑤","⑥","⑦","⑧","⑨","⑩",
            "⑪","⑫","⑬","⑭","⑮","⑯","⑰","⑱","⑲","⑳"
    };

    /**
     * 构建彩色序号的 SpannableStringBuilder
     * @param tags 标签列表
     * @return 包含彩色序号的 SpannableStringBuilder
     */
    public static SpannableStringBuilder buildTagSpans(List tags) {
        // Each item becomes the marker joined with its text through StringJoiner.concat. Only the
        // first numberCircle.length() characters are colored, and the spans are appended back to
        // back. For two items, the result holds ① before the first text and ② before the second.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int j = 0; j < tags.size(); j++) {
            String numberCircle = TagDialogs.circledNumbers[j % TagDialogs.circledNumbers.length];
            String number = StringJoiner.concat(numberCircle, (String) tags.get(j));
            SpannableString span = new SpannableString(number);
            span.setSpan(new ForegroundColorSpan(highlightColor), 0, numberCircle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(span);
        }
        return builder;
    }

    /**
     * @param context 上下文
     * @param spinner 标签下拉框
     * @param tagManager 标签管理器
     * @param tagItems 标签列表
     * @param selectedGroupTag 选中的分组标签
     * @param confirm 选中标签的回调
     */
    public static void setupTagSpinner(final BaseAudioScriptsActivity context, Spinner spinner, final TagManager tagManager, final List tagItems, String selectedGroupTag, final ConfirmAction confirm) {
        // 构建列表
        final ArrayList tags = new ArrayList<>();

        // 用于显示的标签列表
        tags.add("请选择标签");
        // Positions 0 and 1 are fixed entries, so the TagItem at list index i appears at spinner
        // position i + 2.
        tags.add("新建标签");

        // 标签从位置 2 开始显示
        for (TagItem item : (List<TagItem>)tagItems) {
            tags.add(item.name);
        }
        spinner.setAdapter(new SpinnerTextAdapter(context, tags, 1));

        // 没有标签
        // 无匹配选中项，使用默认
        int position = 0;
        if (!TextUtils.isEmpty(selectedGroupTag)) {
            // Example: with tag names [A, B] and selectedGroupTag B, the match is at i = 1, so
            // position and the selection become 3. With no match, the selection is 0 and position
            // stays 0.
            for (int i = 0; ; i++) {
                if (i >= tagItems.size()) {
                    // 匹配失败
                    // 设置选择框默认值
                    spinner.setSelection(0);
                    break;
                }

                // 匹配成功
                // 设置名称对应的位置并更新标签值
                if (((TagItem) tagItems.get(i)).name.equals(selectedGroupTag)) {
                    // 设置
                    position = i + 2; // 加偏移量
                    // 设置选择框默认值
                    spinner.setSelection(2 + i);
                    break;
                }
            }
        } else {
            // 匹配失败
            // 设置选择框默认值
            spinner.setSelection(0);
        }
        // position is either 0 or at least 2, so confirm is told the initial choice exactly once
        // before the listener is attached: the matched TagItem, or null.
        if (position >= 2 && position - 2 >= 0 && position - 2 < tagItems.size()) {
            confirm.onTagSelected((TagItem) tagItems.get(position - 2));
        } else if (position == 0) {
            confirm.onTagSelected(null);
        }
        // A mutable one-element holder that gives the listener the initial position to start from.
        final int[] lastSelectPosition = new int[]{position};
        spinner.setOnItemSelectedListener(new TagSpinnerSelectionListener(spinner, lastSelectPosition, context, tagManager, selectedGroupTag, confirm, tagItems));
    }

    /**
     * @param context 上下文
     * @param keepSpacing 是否显示原因区域
     * @param rowIdentifier 处理id
     * @param sentence 待处理的句子
     * @param tag 待处理的文字
     * @param existingTag 归属标签
     * @param rootDir 本地资源文件根目录
     * @param rootPath 文件路径
     * @param enableTagSelection 是否启用标签选择
     * @param delayExecutor 延迟执行器
     */
    public static void showTagDialog(final BaseAudioScriptsActivity context,
                                      final boolean keepSpacing,
                                      String rowIdentifier,
                                      String sentence,
                                      String tag,
                                      String existingTag,
                                      String rootDir, 
                                      String rootPath,
                                      boolean enableTagSelection,
                                      DeferredAction delayExecutor) {

        final TagManager tagManager;

        // The same helper is passed to the list adapter, the text watcher and the dismiss
        // listener.
        final AudioScriptHelper fileHelper = new AudioScriptHelper(context, rowIdentifier);

        DialogBuilder builder = new DialogBuilder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_word_process, null);
        builder.setCustomView(dialogView);
        DialogParams params = (DialogParams) builder.data;
        params.cancelable = false;
        androidx.appcompat.app.AlertDialog dialog = builder.createDialog();
        dialog.show();

        Spinner spinner = dialogView.findViewById(R.id.sp_tags);

        // 设置是否显示标签选择
        spinner.setVisibility(enableTagSelection ? View.VISIBLE : View.GONE);
        // The label is shown or hidden together with the spinner.
        dialogView.findViewById(R.id.tv_tag_label).setVisibility(enableTagSelection ? View.VISIBLE : View.GONE);

        Window window = dialog.getWindow();
        // getWindow can return null, so the background is applied only when a window exists.
        if (window != null) {
            // 背景
            window.setBackgroundDrawableResource(R.drawable.bg_modal);
        }

        final TextView confirmTextView = dialogView.findViewById(R.id.tv_confirm);
        TextView cancelTextView = dialogView.findViewById(R.id.tv_cancel);
        final EditText wordEditText = dialogView.findViewById(R.id.et_word);
        final LinearLayout reasonLayout = dialogView.findViewById(R.id.ll_reason);
        final TextView reasonText = dialogView.findViewById(R.id.tv_reason);
        ListView sentencesListView = dialogView.findViewById(R.id.lv_sentences);

        // keepSpacing shows or hides the reason section, whose text is the tag argument.
        reasonLayout.setVisibility(keepSpacing ? View.VISIBLE : View.GONE);
        reasonText.setText(tag);

        // 构建彩色序号句子列表
        ArrayList sentences = new ArrayList<>(Arrays.asList(AppUtils.splitSentences(sentence)));

        // splitSentences is copied into a mutable list. The field text and the adapter are both
        // built from this list, and the adapter makes its own copy.
        wordEditText.setText(buildTagSpans(sentences));
        TagListAdapter adapter = new TagListAdapter(context, sentences, fileHelper, rootDir, rowIdentifier, rootPath);
        sentencesListView.setAdapter(adapter);
        // 绑定取消点击事件
        cancelTextView.setOnClickListener(new DismissDialogListener(dialog, 5));
        // 绑定文本输入实时监听
        Handler handler = new Handler(Looper.getMainLooper());
        // Added after setText, so the initial numbered text does not trigger the watcher. It
        // receives the adapter and helper, and it is also stored in the static field.
        wordEditText.addTextChangedListener(tagWatcher = new DelayedTextWatcher(handler, wordEditText, adapter, fileHelper));
        // The dismiss listener receives the adapter and helper, so it can act on them whenever the
        // dialog closes.
        dialog.setOnDismissListener(new DismissListener(adapter, fileHelper));

        if (enableTagSelection) {
            // Obtained only when selection is enabled; otherwise null is what the confirm listener
            // receives.
            tagManager = TagManager.getInstance(context);
        } else {
            tagManager = null;
        }
        // A one-element holder that lets the objects built from it share one mutable selection. It
        // starts as null.
        final TagItem[] selectedTagItem = new TagItem[1];

        // 获取标签列表
        if (enableTagSelection) {

            // 获取标签列表
            final List tagItems = tagManager.getTagItems();

            // 找到当前标签
            if (!TextUtils.isEmpty(existingTag)) {
                // A linear scan where the first exact name match wins. The holder stays null when
                // existingTag is empty or not found.
                for (int j = 0; j < tagItems.size(); j++) {
                    if (((TagItem) tagItems.get(j)).name.equals(existingTag)) {
                        selectedTagItem[0] = (TagItem) tagItems.get(j);
                        break;
                    }
                }
            }

            // 设置标签下拉框
            setupTagSpinner(context, spinner, tagManager, tagItems, existingTag, new ConfirmAction(5, selectedTagItem));
        }
        // The spinner and tagManager are passed even when selection is disabled, in which case the
        // spinner is hidden and tagManager is null.
        confirmTextView.setOnClickListener(new SensitiveWordClickListener(keepSpacing, wordEditText, reasonText, spinner, enableTagSelection, selectedTagItem, delayExecutor, dialog, tagManager));
    }

}
