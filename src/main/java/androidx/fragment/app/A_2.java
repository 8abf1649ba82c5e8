package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import com.garrato.af_pub.activity.OpenWebPageActivity;
import com.garrato.af_pub.core.CoreService;

/**
 * The app's Back handlers (despite the package, this is app code): 1 steps back in the help
 * page's history before leaving it; 2 stops the trial run, whose screen closes when the plan stops.
 */
public final class A_2 extends OnBackPressedCallback {
    public final Activity activity;
    public final int kind;

    public A_2(Activity activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        if (kind == 1) {
            OpenWebPageActivity page = (OpenWebPageActivity) activity;
            if (page.webView != null && page.webView.canGoBack()) {
                page.webView.goBack();
            } else {
                page.finish();
            }
            return;
        }
        activity.startService(new Intent(activity, CoreService.class).setAction("ACTION_STOP"));
    }
}
