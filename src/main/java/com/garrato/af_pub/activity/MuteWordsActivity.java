/*
 * Manages the list of banned comment keywords and two switches for auto-purifying comments and
 * auto-muting audience members. The words live in the "common_settings" preferences under
 * "banned_words" as one string joined with "/#/". onCreate splits that string into bannedWords and
 * hands the array to a SwitchableListAdapter. showWordDialog adds or edits a word, writes the
 * joined string back and points the adapter at the new array. The floating add button opens the
 * dialog in add mode with position -1 and null content.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrato.af_pub.R;

import app.playback.BaseActivity;

import java.util.Arrays;
import java.util.WeakHashMap;

import app.ui.ActivityInsetsHandler;
import app.ui.MuteSettingsCheckListener;

import app.settings.SwitchableListAdapter;

public class MuteWordsActivity extends BaseActivity implements View.OnClickListener {
    public EmptyView emptyView;
    public ListView wordList;
    /**
     * Kept in step with the adapter's data and with the stored string; every dialog save replaces
     * the array reference and then updates both.
     */
    public String[] bannedWords;
    public Switch autoPurifySwitch;
    public Switch autoMuteSwitch;
    public SwitchableListAdapter adapter;

    /**
     * A null wordContent means add mode: the title says add, the field starts empty and position
     * is ignored. Otherwise the word at position is edited and the field starts with its text,
     * with the cursor at the end.
     */
    public final void showWordDialog(int position, @Nullable String wordContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mute_settings_word_add, null);
        ((TextView) view.findViewById(R.id.header_mute_settings_word_add)).setText(wordContent == null ? "添加黑评关键词" : "编辑黑评关键词");
        EditText wordInput = view.findViewById(R.id.field_mute_settings_word_content);
        // 预填值
        if (wordContent != null) {
            wordInput.setText(wordContent);
            wordInput.setSelection(wordContent.length());
        }
        // 构建配置对象
        builder.setView(view);
        builder.setPositiveButton("保存", null);
        builder.setNegativeButton("取消", null);
        // 显示
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.card_dialog_background);
            // The dialog takes 80% of the screen width; on a 1080-pixel-wide screen that is 864
            // pixels.
            int dialogWidth = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.8f);
            int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(dialogWidth, dialogHeight);
        }
        // 自定义按钮点击事件
        dialog.setOnShowListener((v) -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener((s) -> {
                // Input is trimmed, so whitespace-only text counts as empty.
                String newContent = wordInput.getText().toString().trim();
                if (!newContent.isEmpty()) {
                    if (wordContent == null) {
                        // 新增时需要检查是已经存在
                        for (String word : bannedWords) {
                            if (newContent.equals(word)) {
                                wordInput.setError("不能重复添加");
                                return;
                            }
                        }
                        // Add mode grows the array by one slot and puts the new word last, e.g.
                        // ["a","b"] becomes ["a","b","c"].
                        bannedWords = Arrays.copyOf(bannedWords, bannedWords.length + 1);
                        bannedWords[bannedWords.length - 1] = newContent;
                    } else {
                        // 编辑时检查是否与已存在的重复
                        for (String word : bannedWords) {
                            if (newContent.equals(word)) {
                                wordInput.setError("不能重复添加");
                                return;
                            }
                        }
                        bannedWords[position] = newContent;
                    }
                    // 保存并刷新列表
                    String newBannedWords = String.join("/#/", bannedWords);
                    SharedPreferences.Editor editor = this.getSharedPreferences("common_settings", MODE_PRIVATE).edit();
                    editor.putString("banned_words", newBannedWords);
                    editor.apply();
                    // The adapter gets the new array reference, because the add branch creates a
                    // new array that the adapter would not otherwise see.
                    adapter.data = bannedWords;
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    wordInput.setError("请输入关键词");
                }
            });
            Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button2.setOnClickListener((s) -> {
                dialog.dismiss();
            });
        });
        dialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_mute_words);
        // 自动适应通知栏的安全区域
        View contentView = findViewById(R.id.layout_activity_playback);
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(13);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsHandler);
        // 关联视图
        wordList = findViewById(R.id.list_settings_mute_words);
        autoPurifySwitch = findViewById(R.id.switch_settings_mute_settings_comments);
        autoMuteSwitch = findViewById(R.id.switch_settings_mute_settings_audience);
        emptyView = findViewById(R.id.empty_view_settings_mute_words);
        // 绑定事件监听
        findViewById(R.id.button_activity_back).setOnClickListener(this);
        findViewById(R.id.button_activity_main_floating_action_add).setOnClickListener(this);
        // 加载黑评关键词
        SharedPreferences settings = this.getSharedPreferences("common_settings", MODE_PRIVATE);
        String bannedWordsString = settings.getString("banned_words", "");
        // The empty check is needed because "".split("/#/") returns one empty string rather than
        // an empty array; with it, no stored value gives zero words.
        bannedWords = TextUtils.isEmpty(bannedWordsString) ? new String[0] : bannedWordsString.split("/#/");
        // adapter is still null at this point in onCreate, so only the new adapter below gets the
        // loaded words.
        if (adapter != null) {
            adapter.data = bannedWords;
            adapter.notifyDataSetChanged();
        }
        adapter = new SwitchableListAdapter(this, bannedWords, this);
        wordList.setAdapter(adapter);
        // The empty view is shown in place of the list whenever the adapter has no words.
        wordList.setEmptyView(emptyView);
        // 加载配置值（自动处理黑评）
        autoPurifySwitch.setChecked(this.getSharedPreferences("common_settings", MODE_PRIVATE).getBoolean("auto_purify_comments", true));
        autoPurifySwitch.setOnCheckedChangeListener(new MuteSettingsCheckListener(this, 0));
        autoMuteSwitch.setChecked(this.getSharedPreferences("common_settings", MODE_PRIVATE).getBoolean("auto_mute_audience", true));
        autoMuteSwitch.setOnCheckedChangeListener(new MuteSettingsCheckListener(this, 1));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_activity_back) {
            finish();
        } else if (v.getId() == R.id.button_activity_main_floating_action_add) {
            showWordDialog(-1, null);
        }
    }
}
