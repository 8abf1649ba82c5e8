/*
 * Saves each switch change straight into the "common_settings" preferences. Variant 0 writes the
 * checked state to auto_purify_comments, and any other variant writes it to auto_mute_audience.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.garrato.af_pub.activity.MuteWordsActivity;

// 屏蔽词页面"自动净化评论"和"自动禁言观众"开关的监听器
public final class MuteSettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int variant;
    public final MuteWordsActivity activity;

    public MuteSettingsCheckListener(MuteWordsActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean z) {
        SharedPreferences.Editor editor;
        Context context = this.activity;
        switch (this.variant) {
            case 0:
                editor = context.getSharedPreferences("common_settings", 0).edit();
                editor.putBoolean("auto_purify_comments", z);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after this already sees the new value.
                editor.apply();
                break;
            default:
                editor = context.getSharedPreferences("common_settings", 0).edit();
                editor.putBoolean("auto_mute_audience", z);
                editor.apply();
                break;
        }
    }
}
