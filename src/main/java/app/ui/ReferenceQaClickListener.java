/*
 * Click handler for ReferenceQaActivity. Mode 0 closes the screen. Any other mode posts an empty
 * JSON object to the recommended-QA endpoint for the activity's platformType. The reply is handled
 * by a CallbackDispatcher of code 14 bound to the activity.
 */
package app.ui;

import android.view.View;

import app.core2.CallbackDispatcher;
import app.core3.HttpUtils;

import com.garrato.af_pub.activity.ReferenceQaActivity;

public final class ReferenceQaClickListener implements View.OnClickListener {
    public final int mode;
    public final ReferenceQaActivity activity;

    public ReferenceQaClickListener(ReferenceQaActivity referenceQaActivity, int i) {
        this.mode = i;
        this.activity = referenceQaActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ReferenceQaActivity referenceQaActivity = this.activity;
        switch (this.mode) {
            case 0:
                referenceQaActivity.finish();
                break;
            default:
                // The platform type is appended as a path segment; for example, type 3 gives
                // /api/scheme/listRecommendQa/3.
                HttpUtils.postJson("/api/scheme/listRecommendQa/" + referenceQaActivity.platformType, "{}", new CallbackDispatcher(14, referenceQaActivity));
                break;
        }
    }
}
