/*
 * Does one of two jobs chosen by kind. Kind 0 fills a VoiceActivity container with a two-column
 * grid of voice items. It highlights the plan's voice and wires each item's play button, its
 * optional delete button and its own click. Any other kind settles the result of a voice
 * generation for a NoMoreTasksCallback. It counts used credits, keeps a per-day usage total in
 * SharedPreferences and charges them to CoreService. It then updates the overlay state or adds a
 * quota or failure entry to the floating window's error list.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.rewrite.AudioResult;
import app.audio.rewrite.NoMoreTasksCallback;
import app.audio.rewrite.ProductItem;
import androidx.core.content.ContextCompat;
import app.control.FloatingWindow;
import app.control.TimedEntryAdapter;
import app.core.EntryComparator;
import app.core2.CallbackDispatcher;
import app.click.ClickCallback;
import app.shared.ScriptPolishCallback;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.core.CoreService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Holds all inputs as fields so the work can run later; the cast types of target, source and data
 * depend on kind.
 */
public final class VoiceTaskRunnable implements Runnable {

    /**
     * 0 builds the voice grid; any other value does credit accounting.
     */
    public final int kind;

    public final Object target;
    /**
     * In kind 0 it shows delete buttons; otherwise it selects overlay states 3 and 4 instead of an
     * error entry.
     */
    public final boolean enabled;
    public final Object source;
    public final Object data;

    public VoiceTaskRunnable(Object target, Object source, Object data, boolean enabled, int kind) {
        this.kind = kind;
        this.target = target;
        this.source = source;
        this.data = data;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                VoiceActivity activity = (VoiceActivity) this.target;
                activity.getClass();
                LinearLayout linearLayout = (LinearLayout) this.source;
                // getWidth() is 0 before the container is laid out, so this expects to run after
                // layout.
                int width = linearLayout.getWidth();
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so spacing is 16dp in pixels. At density
                // 2.0 that is 32px, and a 1000px width gives itemWidth (1000 - 32) / 2 = 484.
                int spacing = (int) TypedValue.applyDimension(1, 16.0f, activity.getResources().getDisplayMetrics());
                int itemWidth = (width - spacing) / 2;
                activity.selectedAudioId = activity.planDetails.getVoiceId();
                LinearLayout row = null;
                // Two voice items per row
                for (int index = 0; index < ((ArrayList) this.data).size(); index++) {
                    // Even indexes start a new horizontal row. Five items therefore make three
                    // rows, the last holding one item, and every row but the first gets a top
                    // margin of spacing.
                    if (index % 2 == 0) {
                        row = new LinearLayout(activity);
                        row.setOrientation(0);
                        row.setGravity(Gravity.START);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                        if (index != 0) {
                            rowParams.topMargin = spacing;
                        }
                        linearLayout.addView(row, rowParams);
                    }
                    // Inflated without attaching so itemParams, set below, decide its size.
                    View itemView = LayoutInflater.from(activity).inflate(R.layout._item_voice, row, false);
                    VoiceItem voiceItem = (VoiceItem) ((ArrayList) this.data).get(index);
                    String selectedId = activity.selectedAudioId;
                    // Only the item whose id equals the plan's voice id is highlighted and
                    // stored as selectedItemView. A null id highlights none.
                    if (selectedId != null && selectedId.equals(voiceItem.id)) {
                        activity.selectedItemView = itemView;
                        itemView.setBackgroundResource(R.drawable._round_devider_selected);
                        ((TextView) itemView.findViewById(R.id.tv_voice_name)).setTextColor(ContextCompat.getColor(activity, R.color.teal_700));
                        activity.selectedItemView = itemView;
                    }
                    ((TextView) itemView.findViewById(R.id.tv_voice_name)).setText(voiceItem.name);
                    ImageView playButton = itemView.findViewById(R.id.iv_voice_play);
                    // MultiActionClickListener kind 9 reads this URL from the tag to play the
                    // sample.
                    playButton.setTag(voiceItem.url);
                    playButton.setOnClickListener(new MultiActionClickListener(activity, 9, playButton));
                    if (this.enabled) {
                        ImageView deleteButton = itemView.findViewById(R.id.iv_voice_delete);
                        // 0 is View.VISIBLE.
                        deleteButton.setVisibility(0);
                        // The index is into data, but ItemActionClickListener looks it up in the
                        // activity's voiceList, so both lists must be in the same order.
                        deleteButton.setOnClickListener(new ItemActionClickListener(activity, index, 0));
                    }
                    // The whole VoiceItem is kept as the view's tag for the item click handler.
                    itemView.setTag(voiceItem);
                    itemView.setOnClickListener(new ClickCallback(16, activity));
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, -2);
                    // The left item gets half the spacing at its end and the right item half at
                    // its start. Together they make one full spacing gap, so two items plus the
                    // gap fill the width: 484 + 16 + 16 + 484 = 1000.
                    if (index % 2 == 0) {
                        itemParams.setMarginEnd(spacing / 2);
                    } else {
                        itemParams.setMarginStart(spacing / 2);
                    }
                    row.addView(itemView, itemParams);
                }
                return;
            }
            default: {
                NoMoreTasksCallback callback = (NoMoreTasksCallback) this.target;
                callback.getClass();
                AudioResult audioResult = (AudioResult) this.source;
                // Only a positive quota is counted; zero or negative leaves every counter
                // unchanged.
                int credits = audioResult.quota;
                CoreService coreService = callback.service;
                if (credits > 0) {
                    // Only billable products add to the callback's counters and the daily total;
                    // consumeVoiceCredit below runs either way.
                    if ((((ProductItem) this.data).billable)) {
                        callback.totalUsed += credits;
                        callback.userNameCount += credits;
                        Context context = callback.context;
                        SharedPreferences sharedPreferences = context.getSharedPreferences("daily_interaction_usage", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                        String lastDate = sharedPreferences.getString("last_date", "");
                        // The stored total carries on only if it was written on the same formatted
                        // day. For example, a stored 40 plus 5 credits gives 45 on the same day,
                        // but only 5 on a new day.
                        int usedToday = today.equals(lastDate) ? sharedPreferences.getInt("total_usage", 0) : 0;
                        // A new day starts the usage count over
                        if (!(today.equals(lastDate))) {
                            // The clear is applied before editor.apply(), so the last_date and
                            // total_usage written below remain afterwards.
                            context.getSharedPreferences("daily_interaction_usage", 0).edit().clear().apply();
                        }
                        editor.putString("last_date", today);
                        editor.putInt("total_usage", usedToday + credits);
                        editor.apply();
                    }
                    if (coreService != null) {
                        coreService.consumeVoiceCredit(credits);
                    }
                }
                if (coreService != null) {
                    // With no CoreService no overlay update or error entry is made.
                    if (this.enabled) {
                        // States 3 then 4 are sent in that order.
                        coreService.updateOverlayState(3);
                        coreService.updateOverlayState(4);
                    } else if ((audioResult.insufficientQuota)) {
                        FloatingWindow floatingWindow = coreService.overlayController;
                        if (floatingWindow != null) {
                            ScriptPolishCallback errorList = floatingWindow.errorRecords;
                            ArrayList list1 = (ArrayList) errorList.items;
                            ScriptPolishCallback.addEntry(3, "语音点数不足，直播质量可能受到影响。建议您及时补足语音点数。", list1);
                            // The entry goes into both items and pendingItems, but only items is
                            // sorted for display.
                            ScriptPolishCallback.addEntry(3, "语音点数不足，直播质量可能受到影响。建议您及时补足语音点数。", (ArrayList) errorList.pendingItems);
                            TimedEntryAdapter adapter = (TimedEntryAdapter) errorList.adapter;
                            // Sorting and refresh happen only when an adapter is attached; the
                            // badge is updated regardless.
                            if (adapter != null) {
                                Collections.sort(list1, new EntryComparator(5));
                                adapter.notifyDataSetChanged();
                            }
                            floatingWindow.updateBadge();
                        }
                    } else {
                        FloatingWindow floatingWindow2 = coreService.overlayController;
                        if (floatingWindow2 != null) {
                            ScriptPolishCallback errorList2 = floatingWindow2.errorRecords;
                            ArrayList list2 = (ArrayList) errorList2.items;
                            ScriptPolishCallback.addEntry(4, "智能语音生成失败，若此错误长期存在，请联系售后人员。", list2);
                            ScriptPolishCallback.addEntry(4, "智能语音生成失败，若此错误长期存在，请联系售后人员。", (ArrayList) errorList2.pendingItems);
                            TimedEntryAdapter adapter = (TimedEntryAdapter) errorList2.adapter;
                            if (adapter != null) {
                                // Same steps as the insufficient-quota branch, with entry type 4
                                // and a different message.
                                Collections.sort(list2, new EntryComparator(5));
                                adapter.notifyDataSetChanged();
                            }
                            floatingWindow2.updateBadge();
                        }
                    }
                }
            }
        }
    }
}
