/*
 * Hands a script's result back to a waiting thread. The string value is passed through p_2.e, and
 * the JSONObject is placed in slot 0 of the holder's target array. The holder's latch is then
 * counted down.
 */
package webview;

import androidx.activity.p_2;

import com.tencent.smtt.sdk.ValueCallback;

import app.ui.ConfirmClickListener;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class JsonResultCallback implements ValueCallback {
    public final int mode;
    public final ConfirmClickListener resultHolder;

    public JsonResultCallback(ConfirmClickListener resultHolder, int mode) {
        this.mode = mode;
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (mode) {
            case 0: {
                // Both modes store the result the same way. The mode only marks which path in
                // ElementHelperCallback created this callback.
                JSONObject json = p_2.e((String) value);
                ConfirmClickListener holder = resultHolder;
                ((JSONObject[]) holder.target)[0] = json;
                ((CountDownLatch) holder.data).countDown();
                return;
            }
            default: {
                JSONObject json = p_2.e((String) value);
                ConfirmClickListener holder = resultHolder;
                ((JSONObject[]) holder.target)[0] = json;
                ((CountDownLatch) holder.data).countDown();
            }
        }
    }
}
