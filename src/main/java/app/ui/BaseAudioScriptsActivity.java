/*
 * Base screen for the audio scripts of one plan, with in-list find and replace, a tag or product
 * search overlay, per-item sentence audio preview, delete and rewrite actions. onCreate binds the
 * views, reads the plan id from the launching Intent and loads the plan. It then hands adapter
 * setup and data loading to the subclass, which also reads and writes script text by position
 * through getScriptText and updateScriptText. Search state lives in matches and currentMatchIndex
 * and is pushed to the adapter as a highlighted range after every change. Preview playback is
 * tracked by the static generatedIndex, which stopGeneration clears on pause, on destroy and on a
 * repeat tap.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.utils.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.text.StringJoiner;
import app.audio.rewrite.AudioScriptHelper;
import app.common.DontShowAgainListener;
import app.plan.PlanManager;
import app.core.DialogBuilder;
import app.core3.AppUtils;
import app.core3.Logger;
import app.dialog.ConfirmAction;
import app.playback.BaseActivity;
import app.sheet.DeferredAction;
import app.core3.SearchTextWatcher;

public abstract class BaseAudioScriptsActivity extends BaseActivity
        implements View.OnClickListener {

    public String planId;//方案id
    public int scriptsType;
    public String scriptsTypeName;
    public String pageType;//页面类型

    /**
     * Position of the item whose audio is playing, or -1 when none; being static, it is shared by
     * every instance of every subclass.
     */
    public static int generatedIndex = -1;
    public PlanManager planRepository;
    public PlanDetails planDetails;
    public PlanScriptsInfo scriptsInfo;
    public String planName; // 方案名
    public TextView previewButton;

    public AudioScriptHelper audioGenerator;

    public ProgressDialog progressDialog;

    public View moreMenuView;

    public PopupWindow moreMenuPopup;

    public ExecutorService executor;

    public ListView scriptList;

    public LinearLayout contentContainer;

    public FrameLayout searchOverlay;
    public EditText tagSearchInput;
    public FlowLayout tagContainer;
    public TextView tagSearchTitle;
    public View searchRootView;

    /**
     * Empty means no active search, in which case performSearch clears all highlighting instead of
     * scanning.
     */
    public String searchQuery = "";
    public String replaceText = "";
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread even when posted from a
     * background thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RelativeLayout searchPanel;
    public EditText searchInput;
    public EditText replaceInput;
    public ImageView prevArrow;
    public ImageView nextArrow;
    public TextView replaceBtn;
    public TextView replaceAllBtn;
    public TextView resultCountText;

    /**
     * Each match keeps the item position in width and the character offset inside that item's
     * script in height; both replace paths rely on this pairing.
     */
    public final ArrayList<Size> matches = new ArrayList<>();
    /**
     * Stays -1 while matches is empty, otherwise indexes into matches and is shown 1-based in the
     * result count.
     */
    public int currentMatchIndex = -1;

    public BaseAdapter itemAdapter;//模板 - 列表视图适配器
    public Object[] extraArgs;
    public abstract int getLayoutId();
    public abstract void onItemEditClick(View view);
    public abstract void updateScript(String script, String finalReplaceText);
    public abstract void initData();
    public abstract void onPreviewClick();
    public abstract void onConfirmClick();
    public abstract void onAddClick();
    public abstract void onSearchQueryChanged(String query);
    public abstract void updateScriptText(int position, String newText);
    public abstract String getScriptText(int position);
    public abstract String getProductName(int position);
    public abstract void applyTag(String productName, String description);
    public abstract void refreshAudioState();
    public abstract void refreshAfterResult();
    public abstract void initAdapter();
    public abstract void onScriptSelected(int position);

    /**
     * Must run after setContentView, because every control is looked up in the inflated layout;
     * the buttons all route their clicks to onClick.
     */
    public void bindViews() {
        scriptList = findViewById(R.id.script_list);
        previewButton = findViewById(R.id.btn_preview);
        contentContainer = findViewById(R.id.ll_content_container);

        previewButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.iv_search_close).setOnClickListener(this);

        searchInput = findViewById(R.id.et_search);
        replaceInput = findViewById(R.id.et_replace);
        prevArrow = findViewById(R.id.iv_result_prev);
        nextArrow = findViewById(R.id.iv_result_next);
        replaceBtn = findViewById(R.id.btn_replace_one);
        replaceAllBtn = findViewById(R.id.btn_replace_all);
        searchPanel = findViewById(R.id.rl_search);
        resultCountText = findViewById(R.id.tv_result_count);

        replaceBtn.setOnClickListener(this);
        replaceAllBtn.setOnClickListener(this);
        prevArrow.setOnClickListener(this);
        nextArrow.setOnClickListener(this);

        searchInput.addTextChangedListener(new SearchTextWatcher(this, 1));
    }

    /**
     * Hides the find panel and also resets the query, the input text and the adapter highlight, so
     * no stale match stays marked.
     */
    public final void closeSearchPanel() {
        searchPanel.setVisibility(View.GONE);
        if (searchPanel.getVisibility() == View.GONE) {
            searchQuery = "";
            searchInput.setText("");
            ((ItemAdapter)itemAdapter).removeItem("");
            ((ItemAdapter)itemAdapter).setRange(null);
            ((ItemAdapter)itemAdapter).notifyDataSetChanged();
        }
    }

    /**
     * Steps through matches cyclically, then scrolls to the new current match and highlights it.
     */
    public final void moveToMatch(boolean forward) {
        if (matches.isEmpty()) return;

        if (forward) {
            // Wraps past the last match to the first: with 3 matches, index 2 moving forward
            // becomes 0.
            currentMatchIndex = (currentMatchIndex + 1) % matches.size();
        } else {
            // Adding the size keeps the value non-negative before the modulo: with 3 matches,
            // index 0 moving back gives (0-1+3)%3 = 2.
            currentMatchIndex = (currentMatchIndex - 1 + matches.size()) % matches.size();
        }

        Size current = matches.get(currentMatchIndex);
        // width holds the item position, which scrollToMatch converts to a list row.
        scrollToMatch(current.width);

        ((ItemAdapter)itemAdapter).setRange(current);
        ((ItemAdapter)itemAdapter).notifyDataSetChanged();

        updateResultCount();
    }

    /**
     * Rebuilds every match from scratch on each call, so it must run again whenever scripts change
     * outside the replace-one path.
     */
    public final void performSearch() {
        matches.clear();
        currentMatchIndex = -1;

        if (TextUtils.isEmpty(searchQuery)) {
            ((ItemAdapter)itemAdapter).removeItem("");
            ((ItemAdapter)itemAdapter).setRange(null);
            ((ItemAdapter)itemAdapter).notifyDataSetChanged();
            updateResultCount();
            return;
        }

        // Scans from the highest item position down; since scrollToMatch maps the highest position
        // to the top row, the first match lands on the topmost displayed row.
        for (int i = ((ItemAdapter)itemAdapter).getCount() - 1; i >= 0; i--) {
            String script = getScriptText(i);
            int offset = script.indexOf(searchQuery);
            while (offset != -1) {
                matches.add(new Size(i, offset));
                // Resumes after the end of the found text, so matches never overlap: searching
                // "aa" in "aaaa" yields offsets 0 and 2 only.
                offset = script.indexOf(searchQuery, offset + searchQuery.length());
            }
        }

        if (!matches.isEmpty()) {
            // The first match becomes current, so the count reads 1/N and the list scrolls to it
            // straight away.
            currentMatchIndex = 0;
            scrollToMatch(matches.get(0).width);
        }

        ((ItemAdapter)itemAdapter).removeItem(searchQuery);
        ((ItemAdapter)itemAdapter).setRange(!matches.isEmpty() ? matches.get(currentMatchIndex) : null);
        ((ItemAdapter)itemAdapter).notifyDataSetChanged();

        updateResultCount();
    }

    public final void updateResultCount() {
        // Guards against calls made before bindViews has found the count view.
        if (resultCountText == null) return;

        if (matches.isEmpty()) {
            resultCountText.setText("无结果");
        } else {
            // Shown 1-based: current index 0 of 4 matches reads 1/4.
            resultCountText.setText((currentMatchIndex + 1) + "/" + matches.size());
        }
    }

    public final void scrollToMatch(int index) {
        if (itemAdapter == null || scriptList == null) return;

        // Script positions map to list rows in reverse: with 5 items, script position 1 is row
        // 5-1-1 = 3.
        int reversePos = ((ItemAdapter)itemAdapter).getCount() - 1 - index;

        // 直接滚动到目标位置，不需要检查可见性
        scriptList.smoothScrollToPositionFromTop(reversePos, 500, 100);
    }

    /**
     * 关闭标签搜索面板
     */
    public final void closeTagSearch() {
        // The overlay is only built in onCreate, so earlier calls do nothing.
        if (searchOverlay == null) return;
        searchOverlay.setVisibility(View.GONE);

        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The token of the tag input's window is used because that field took focus when the
            // overlay opened.
            imm.hideSoftInputFromWindow(tagSearchInput.getWindowToken(), 0);
        }

        // Restores the list and buttons that the tag search hid when it opened.
        scriptList.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
        View emptyView = findViewById(R.id.tv_empty_text);
        // Then chooses between the list and the empty text by item count, overriding the VISIBLE
        // set above when the adapter is empty.
        if (emptyView != null && itemAdapter != null) {
            if (itemAdapter.getCount() == 0) {
                scriptList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                scriptList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the rewrite screen started from item_icon2 and refreshes whatever it
        // returns; request 0 refreshes only on RESULT_OK.
        if ((requestCode == 0 && resultCode == RESULT_OK) || requestCode == 1) {
            refreshAfterResult();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back closes the tag overlay first and leaves the screen only when the overlay is already
        // hidden.
        if (searchOverlay.getVisibility() == View.VISIBLE) {
            closeTagSearch();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_search_replace) {//菜单中的搜索替换点击
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
            }
            // Toggles the find panel; closing it through this path also clears the query and the
            // highlight.
            searchPanel.setVisibility(searchPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (searchPanel.getVisibility() == View.GONE) {
                searchQuery = "";
                searchInput.setText("");
                ((ItemAdapter)itemAdapter).removeItem("");
                ((ItemAdapter)itemAdapter).setRange(null);
                ((ItemAdapter)itemAdapter).notifyDataSetChanged();
            }
        }else if (id == R.id.tv_search_by_tag) {

            //点击标签搜索
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
            }
            // Runs only once onCreate has built the overlay.
            if (searchOverlay != null && contentContainer != null) {
                // 延迟100毫秒显示，确保布局准备好
                new Handler().postDelayed(() -> searchOverlay.setVisibility(View.VISIBLE), 100);
                // Hides the find bar so it does not show behind the overlay.
                findViewById(R.id.ll_search_container).setVisibility(View.GONE);
                // 覆盖在整个结果页面
                searchOverlay.setVisibility(View.VISIBLE);
                //为flowlayout加载标签
                tagContainer.removeAllViews();
                String[] tags;
                // Type 2 searches product descriptions under a product title; every other type
                // searches all plan tags.
                if(scriptsType == 2){
                    tagSearchTitle.setText("商品搜索");
                    tags = scriptsInfo.getProductDescriptionTags();

                }else{
                    tagSearchTitle.setText("标签搜索");
                    tags = scriptsInfo.getAllTags(true);
                }
                Logger.debug("BaseAudioScriptsActivity", "loadTags: " + Arrays.deepToString(tags));
                // A null or empty tag array shows a single placeholder text instead of tag chips.
                if (tags == null || tags.length == 0) {
                    TextView emptyText = new TextView(this);
                    if(scriptsType == 2){
                        emptyText.setText("该方案内暂无商品");
                    }else{
                        emptyText.setText("该方案内暂无标签");
                    }
                    emptyText.setTextColor(getResources().getColor(R.color.tag_other_fragment_tv_empty_text));
                    emptyText.setTextSize(12);
                    tagContainer.addView(emptyText);
                }else{
                    for (String tag : tags) {
                        View itemView = null;
                        // The no-tag entry, matched with its two trailing spaces, is shown without
                        // them and passes an empty tag value to applyTag.
                        if(Objects.equals(tag, "无标签  ")){
                            itemView = createTagView("无标签", "");
                        }else{
                            itemView = createTagView(tag, tag);
                        }
                        tagContainer.addView(itemView);
                    }

                }

                // 显示键盘
                tagSearchInput.requestFocus();
                // The input was focused first so the keyboard attaches to it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(tagSearchInput, InputMethodManager.SHOW_IMPLICIT);
                }

                // 隐藏其他UI（确保不可见）
                scriptList.setVisibility(View.GONE);
                // The list and action buttons are hidden so the white overlay is the only thing
                // visible.
                findViewById(R.id.btn_confirm).setVisibility(View.GONE);
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                View emptyView = findViewById(R.id.tv_empty_text);
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }else if (id == R.id.btn_more) {
            // Opening the menu always closes the find panel and resets its search.
            closeSearchPanel();
            if(moreMenuPopup != null && moreMenuPopup.isShowing()){
                moreMenuPopup.dismiss();
            }
            // Any open popup was just dismissed above, so in practice each tap reopens the menu
            // anchored under the button.
            if(moreMenuPopup != null && !moreMenuPopup.isShowing()){
                // 测量popup的尺寸
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // Measuring with unspecified specs gives the menu view its natural size before it
                // is anchored.
                moreMenuView.measure(widthMeasureSpec, heightMeasureSpec);

                // 显示弹出窗口
                int xOffset = 0;
                int yOffset = 0;

                moreMenuPopup.showAsDropDown(v, xOffset, yOffset);
            }
        }else if (id == R.id.iv_search_close) {
            closeSearchPanel();
        }else if (id == R.id.iv_result_prev) {
            moveToMatch(false);
        } else if (id == R.id.iv_result_next) {
            moveToMatch(true);
        } else if (id == R.id.btn_replace_one) {
            replaceText = StringJoiner.textOf(replaceInput);
            //检查替换内容是否为空
            if (TextUtils.isEmpty(replaceText)) {
                Toast.makeText(this, "请输入替换内容", Toast.LENGTH_SHORT).show();
                return;
            }
            //检查匹配列表是否为空
            if (matches.isEmpty() || currentMatchIndex < 0) {
                Toast.makeText(this, "没有可替换的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            //获取指定位置的字符串
            Size match = matches.get(currentMatchIndex);
            int index = match.width;
            String script = getScriptText(index);
            // The new text is spliced around the match: in "abcabc" with query "bc" at offset 1
            // and replacement "xyz", the result is "axyzabc".
            int searchLength = searchQuery.length();
            //在适当的位置进行替换
            String newScript =
                    script.substring(0, match.height) +
                    replaceText +
                    script.substring(match.height + searchLength);
            //更新字符串
            updateScriptText(index, newScript);
            // The list is refreshed from the updated script before the adapter selects the new
            // text and the plan is saved.
            refreshAfterResult();
            ((ItemAdapter)itemAdapter).selectItem(newScript);
            //保存方案
            planRepository.savePlan(planDetails);
            //移除已替换的匹配项
            matches.remove(currentMatchIndex);
            // Later matches in the same script move by the length the replacement added.
            for (int i = 0; i < matches.size(); i++) {
                Size later = matches.get(i);
                if (later.width == index && later.height > match.height) {
                    // In the example above the second match moves from offset 4 to 4+3-2 = 5,
                    // which is where "bc" now starts in "axyzabc".
                    matches.set(i, new Size(index, later.height + replaceText.length() - searchLength));
                }
            }
            //设置新的位置
            if (currentMatchIndex >= matches.size()) {
                // After the removal, the following match has slid into currentMatchIndex; only
                // replacing the last match needs this clamp back to the new end.
                currentMatchIndex = matches.size() - 1;
            }
            //检查匹配项是否为空
            if (matches.isEmpty()) {
                // Keeps the -1 invariant once nothing is left to replace.
                currentMatchIndex = -1;
                ((ItemAdapter)itemAdapter).setRange(null);
                resultCountText.setText("无结果");
            } else {
                match = matches.get(currentMatchIndex);
                ((ItemAdapter)itemAdapter).setRange(match);
                scrollToMatch(match.width);
                resultCountText.setText((currentMatchIndex + 1) + "/" + matches.size());
            }
            //检查匹配项是否为空
            if (!matches.isEmpty()) {
                // Re-applies the current highlight and scroll before a single adapter redraw.
                match = matches.get(currentMatchIndex);
                ((ItemAdapter)itemAdapter).setRange(match);
                scrollToMatch(match.width);
            } else {
                ((ItemAdapter)itemAdapter).setRange(null);
            }
            ((ItemAdapter)itemAdapter).notifyDataSetChanged();
            updateResultCount();
        } else if (id == R.id.btn_replace_all) {
            // Validates the replacement and the match list before asking for confirmation.
            replaceText = StringJoiner.textOf(replaceInput);
            //检查替换内容是否为空
            if (TextUtils.isEmpty(replaceText)) {
                Toast.makeText(this, "请输入替换内容", Toast.LENGTH_SHORT).show();
                return;
            }
            //检查匹配列表是否为空
            if (matches.isEmpty()) {
                Toast.makeText(this, "没有可替换的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            //弹出确认对话框
            AppUtils.showConfirmDialog(
                this,
                "提示",
                "确定替换所有内容吗？",
                "确定",
                "取消",
                new ConfirmDialogListener(this, 0),
                null
            );
        } else if (id == R.id.btn_preview) {
            onPreviewClick();
        } else if (id == R.id.btn_confirm) {
            onConfirmClick();
        } else if (id == R.id.btn_add) {
            onAddClick();
        } else if (id == R.id.item_check_icon) {
            // 点播放，进行预览
            int idx = (Integer) v.getTag();
            // Tapping the item that is already playing stops it instead of restarting it.
            if (generatedIndex == idx) {//重复点击该按钮
                stopGeneration();
            } else {
                String text = getScriptText(idx);
                // The script is split into sentences, each with its own audio file.
                String[] segs = AppUtils.splitSentences(text);
                File[] vfs = new File[segs.length];//定义一个文件数组
                ArrayList<Integer> msIdx = new ArrayList<>();//存放未生成音频的片段索引
                for (int i = 0; i < segs.length; i++) {
                    // Files not yet on disk are recorded by segment index, so only those segments
                    // need generating.
                    vfs[i] = audioGenerator.getAudioFile(segs[i], true);
                    //对vfs进行初始化
                    if (!vfs[i].exists()) {
                        msIdx.add(i);
                    }
                }
                DialogBuilder builder = new DialogBuilder(idx, this);
                // 有未生成的片段，提示
                if (!msIdx.isEmpty()) {
                    // 检查是否应该跳过提示
                    SharedPreferences prefs = getSharedPreferences("AudioScriptsPrefs", MODE_PRIVATE);
                    boolean dontShowAgain = prefs.getBoolean("dont_show_audio_warning", false);
                    if (!dontShowAgain) {
                        AudioWarningCallback onConfirm = new AudioWarningCallback(idx, builder, msIdx, this, vfs, segs);
                        AppUtils.showDialogWithOptionalCheckbox(
                                this,
                                "提示",
                                "生成语音将消耗语音额度，是否继续？",
                                "继续",
                                "取消",
                                true,
                                new ConfirmAction(7, onConfirm),
                                new DontShowAgainListener(29)
                        );
                    } else {
                        // 如果用户选择了不再提示，直接执行生成操作
                        generateAudio(segs, vfs, msIdx, builder, idx);
                    }

                } else {
                    // 全部已生成
                    //就播放
                    audioGenerator.play(vfs, builder);
                    generatedIndex = idx;
                    progressDialog.dismiss();
                    refreshAudioState();

                }
            }
        } else if (id == R.id.item_icon) {
            // Any preview playback is stopped before the delete confirmation appears.
            stopGeneration();

            // 点删除
            int position = (Integer) v.getTag();

            AppUtils.showConfirmDialog(
                    this,
                    "确认删除",
                    "确定要删除该条目吗？",
                    "确定",
                    "取消",
                    new DeferredAction(this, position, 1),
                    null
            );
        } else if (id == R.id.item_icon2) {
            Integer position = (Integer) v.getTag();

            // The current script and its product name are handed to the rewrite screen as extras.
            String script = getScriptText(position);
            String productName = getProductName(position);
            Logger.debug("BaseAudioScriptsActivity", "handleClickSearch: 当前话术：" + script);
            // 创建跳转TranscriptScriptActivity的Intent
            Intent intent = new Intent(this, TranscriptScriptActivity.class);
            // Launched with request code 1, so onActivityResult refreshes the list whatever result
            // comes back.
            intent.putExtra("planId", planId);
            intent.putExtra("type", scriptsType);
            intent.putExtra("origScript", script);
            intent.putExtra("scriptsTypeName", scriptsTypeName);
            intent.putExtra("productName", productName);

            // 启动Activity
            startActivityForResult(intent, 1);

        } else if (id == R.id.btn_back) {
            finish();

        } else if (id == R.id.item_arrow) {
            onItemEditClick(v);
        }
    }

    /**
     * 停止当前试听播放
     */
    public final void stopGeneration() {
        // Does nothing when nothing is playing, so onPause, onDestroy and the delete path can call
        // it freely.
        if (generatedIndex != -1) {
            audioGenerator.releasePlayer();
            generatedIndex = -1;
            refreshAudioState();
        }
    }

    /**
     * 创建单个标签视图
     */
    public final View createTagView(String tagName, String currentTag) {
        // Inflated against tagContainer for its layout params but not attached; the caller adds it
        // to the container.
        View tagView = LayoutInflater.from(this).inflate(R.layout.item_tag_search, tagContainer, false);

        TextView tagText = tagView.findViewById(R.id.tv_tag_text);
        tagText.setText(tagName);

        // A tap hands the display name and the tag value to the subclass, and the two differ only
        // for the no-tag entry.
        tagView.setOnClickListener(v -> applyTag(tagName, currentTag));

        return tagView;
    }


    /**
     * 生成/合成语音
     */
    public final void generateAudio(String[] segs, File[] vfs, ArrayList<Integer> msIdx, DialogBuilder mediaPlayDialog, int idx) {
        //判断当前是否选择了音色，若没有，提示用户进行配音设置
        if(planDetails.getVoiceId() == null){
            // With no voice chosen nothing is generated: the edit page offers a settings shortcut,
            // while other pages show only a notice.
            if(Objects.equals(pageType, "edit")){
                AppUtils.showConfirmDialog(
                    this,
                    "提示",
                    "请先完成语音设置",
                    "去设置",
                    "取消",
                    new ConfirmDialogListener(this, 1),
                    null);
            }else{
                AppUtils.showConfirmDialog(
                    this,
                    "提示",
                    "请完成语音设置后，再进行语音话术的生成与试听",
                    "知道了",
                    "",
                    null,
                    null
                );
            }
            return;
        }
        // The spinner is shown before the background task starts and cannot be cancelled by the
        // user.
        progressDialog.show();
        // Created lazily and single-threaded, so generation tasks run one at a time in tap order;
        // onDestroy shuts it down and nulls it.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new AudioDownloadTask(idx, mediaPlayDialog, msIdx, this, vfs, segs));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must contain every id that bindViews and this method look up.
        setContentView(getLayoutId());

        View rootView = findViewById(R.id.main);
        // The root view needs the id main for the insets handler to attach.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new ActivityInsetsHandler(0));

        bindViews();


        
        // 初始化contentContainer
        contentContainer = findViewById(R.id.ll_content_container);

        // 使用ViewGroup.LayoutParams.MATCH_PARENT
        searchOverlay = new FrameLayout(this);
        // A full-size white frame is created in code to hold the tag search content and cover the
        // list beneath it.
        searchOverlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        searchOverlay.setBackgroundColor(Color.WHITE);
        searchOverlay.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the overlay for its layout params, then attached explicitly on the next
        // line.
        searchRootView = inflater.inflate(R.layout.layout_tag_search_content, searchOverlay, false);
        searchOverlay.addView(searchRootView);

        // 添加到现有布局
        contentContainer.addView(searchOverlay);

        // 初始化控件
        tagSearchInput = searchRootView.findViewById(R.id.et_tag_search);
        tagContainer = searchRootView.findViewById(R.id.tag_flow_layout);
        tagSearchTitle = searchRootView.findViewById(R.id.tv_tag_search_title);
        TextView closeButton = searchRootView.findViewById(R.id.iv_tag_search_close);
        
        // 设置关闭按钮
        closeButton.setOnClickListener(v -> closeTagSearch());
        
        // 设置搜索框监听器
        tagSearchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == 3) {// IME_ACTION_SEARCH
                // Returning true consumes the keyboard's search key, so nothing further happens
                // when it is pressed.
                return true;
            }
            return false;
        });
        
        // 监听返回键事件，确保能够关闭搜索界面
        searchRootView.setFocusableInTouchMode(true);
        // The search root takes focus so its key listener can receive back presses.
        searchRootView.requestFocus();
        searchRootView.setOnKeyListener((v, keyCode, event) -> {
            // Reacting only to ACTION_UP closes the overlay once per press rather than on both key
            // events.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (searchOverlay.getVisibility() == View.VISIBLE) {
                    closeTagSearch();
                    return true;
                }
            }
            return false;
        });

        Intent it = getIntent();
        planId = it.getStringExtra("planId");
        pageType = it.getStringExtra("pageType");
        // A missing type extra defaults to 0.
        scriptsType = it.getIntExtra("type", 0);
        scriptsTypeName = it.getStringExtra("scriptsTypeName");

        Logger.debug("BaseAudioScriptsActivity", "onCreate: planId:" + planId);
        Logger.debug("BaseAudioScriptsActivity", "onCreate: pageType:" + pageType);
        Logger.debug("BaseAudioScriptsActivity", "onCreate: type:" + scriptsType);
        Logger.debug("BaseAudioScriptsActivity", "onCreate: scriptsTypeName:" + scriptsTypeName);

        // Type 999 takes its title from the scriptsTypeName extra instead of the layout text.
        if(scriptsType == 999){
            TextView titleText = findViewById(R.id.tv_audio__scripts_title);
            titleText.setText(scriptsTypeName);
        }

        planRepository = PlanManager.getInstance(getBaseContext());
        // The plan is looked up by the Intent's planId, and its details are used straight away on
        // the lines below.
        planDetails = planRepository.getPlan(planId);
        scriptsInfo = planDetails.getScriptsInfo();
        planName = planDetails.getPlatformID();
        // The audio helper is bound to the plan's voice id as it stands right now.
        audioGenerator = new AudioScriptHelper(this, planDetails.getVoiceId());

        // The adapter must exist before initData fills it, and before the search and playback code
        // casts it to ItemAdapter.
        initAdapter();
        initData();

        // 初始化进度框
        progressDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);//设置自定义主题
        // Not cancelable, so the back key does not close it while generation is running.
        progressDialog.setMessage("正在生成语音...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        LayoutInflater inflaterMenu = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; onClick measures it before each showing.
        moreMenuView = inflaterMenu.inflate(R.layout.layout_more_menu, null);

        // 创建PopupWindow
        moreMenuPopup = new PopupWindow(
                moreMenuView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        moreMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        moreMenuPopup.setElevation(16f);

        // 点击外部自动关闭
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setFocusable(true);

        // Both menu items route back into onClick.
        moreMenuView.findViewById(R.id.tv_search_replace).setOnClickListener(this);
        moreMenuView.findViewById(R.id.tv_search_by_tag).setOnClickListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Playback is released before the executor is shut down.
        stopGeneration();
        if (executor != null) {
            // shutdownNow interrupts any running generation task and drops queued ones.
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public final void onPause() {
        // Leaving the screen always stops any preview playback.
        super.onPause();
        stopGeneration();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(planDetails != null){
            // Rebuilt with the plan's current voice id, so a voice chosen on another screen takes
            // effect on return.
            audioGenerator = new AudioScriptHelper(this, planDetails.getVoiceId());
        }
    }

}
