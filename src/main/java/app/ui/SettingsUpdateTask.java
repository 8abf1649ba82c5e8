package app.ui;

import android.content.Context;

import com.garrato.af_pub.activity.SettingsActivity;

import app.audio.PlanManager;
import app.media.MediaUtils;
import app.player.EngineListener;
import app.player.FlagChangedEvent;
import app.player.PlayerEngine;

/**
 * Runnable with two jobs, chosen by mode. With mode 0, target must be a SettingsActivity. With any
 * other mode, target must be a PlanManager whose listener is an EngineListener. Either cast throws
 * ClassCastException if target has the wrong type.
 */
public final class SettingsUpdateTask implements Runnable {

    public final int mode;

    public final Object target;

    public final boolean flag;

    public SettingsUpdateTask(Object target, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean flag = this.flag;
        Object target = this.target;
        switch (mode) {
            case 0: { // SettingsActivity
                SettingsActivity activity = (SettingsActivity) target;
                // When flag is false, no field on screen changes. Keys that are missing show as
                // empty text or "0".
                if (flag) {
                    // 设置到期时间
                    String expirationDate = activity.getSharedPreferences("account_info", Context.MODE_PRIVATE).getString("expiration_date", "");
                    activity.expirationDateText.setText(expirationDate);

                    // 设置声音权益余额
                    int voiceBalance = activity.getSharedPreferences("account_info", Context.MODE_PRIVATE).getInt("voice_credit_balance", 0);
                    activity.voiceCreditBalanceText.setText(String.valueOf(voiceBalance));

                    // 设置可用额度
                    int availableQuota = activity.getSharedPreferences("account_info", Context.MODE_PRIVATE).getInt("available_quota_font", 0);
                    activity.availableQuotaText.setText(String.valueOf(availableQuota));
                } else {
                }
                break;
            }

            default: { // PlanManager
                PlanManager planManager = (PlanManager) target;
                EngineListener engineListener = (EngineListener) planManager.listener;
                String info = MediaUtils.info;
                PlayerEngine playerEngine = engineListener.engine;
                // The field is set and event 23 is sent only when the value actually changes.
                // Running this again with the same flag notifies no listener.
                if (playerEngine.flagEnabled != flag) {
                    playerEngine.flagEnabled = flag;
                    FlagChangedEvent event = new FlagChangedEvent(flag);
                    playerEngine.listeners.sendEvent(23, event);
                }
                break;
            }
        }
    }
}
