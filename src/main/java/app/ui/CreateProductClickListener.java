/*
 * Click handler for CreateProductInfo. Modes 0 and 1 both close the screen. Any other mode starts
 * voice input, with its result going to a CallbackDispatcher of code 12 bound to the activity.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.core2.CallbackDispatcher;
import app.core3.AppUtils;

import com.garrato.af_pub.activity.CreateProductInfo;

public final class CreateProductClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor; selects the branch taken in onClick.
     */
    public final int mode;
    public final CreateProductInfo activity;

    public CreateProductClickListener(CreateProductInfo createProductInfo, int i) {
        this.mode = i;
        this.activity = createProductInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.finish();
                break;
            default:
                AppUtils.startVoiceInput(activity, new CallbackDispatcher(12, activity));
                break;
        }
    }
}
