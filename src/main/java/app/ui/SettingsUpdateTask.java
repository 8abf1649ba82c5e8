/*
 * A Runnable that copies saved account figures onto the settings screen's text views. Only mode 0
 * with flag true does anything. It reads the expiration date, the voice credit balance and the
 * available quota from the "account_info" preferences and sets them as text. With flag false, or
 * any other mode, the screen is left unchanged.
 */
package app.ui;

import android.content.Context;

import com.garrato.af_pub.activity.SettingsActivity;


/**
 * Shows the fetched account figures on the settings screen (mode 0, target a SettingsActivity).
 */
public final class SettingsUpdateTask implements Runnable {

    public final int mode;

    public final Object target;

    /**
     * True refreshes the figures; false makes run do nothing.
     */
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
                // Missing keys show as an empty date and as 0 for both counts, because those are
                // the defaults passed to the reads.
                if (flag) {
                    // 设置到期时间
                    String expirationDate = activity.getSharedPreferences("account_info", Context.MODE_PRIVATE).getString("expiration_date", "");
                    activity.expirationDateText.setText(expirationDate);

                    // 设置声音权益余额
                    int voiceBalance = activity.getSharedPreferences("account_info", Context.MODE_PRIVATE).getInt("voice_credit_balance", 0);
                    // Numbers are turned into strings first, because TextView.setText with an int
                    // treats it as a resource id.
                    activity.voiceCreditBalanceText.setText(String.valueOf(voiceBalance));

                    // 设置可用额度
                    int availableQuota = activity.getSharedPreferences("account_info", Context.MODE_PRIVATE).getInt("available_quota_font", 0);
                    activity.availableQuotaText.setText(String.valueOf(availableQuota));
                } else {
                }
                break;
            }

        }
    }
}
