/*
 * Checks the streaming trial screen opened for a stored plan with the camera permission granted.
 * It must start CoreService flagged as a demonstration, scale its camera preview to fill the view,
 * and finish once the plan-stopped broadcast arrives. The service start is read right after setup,
 * the surface callback is then called by hand to size the preview, and the broadcast comes last.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.garrato.af_pub.activity.StreamingTrialActivity;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrialRunTest {
    @Test
    public void aTrialStartsADemonstrationRunAndClosesWhenThePlanStops() throws Exception {
        Plans.resetStore();
        Context context = RuntimeEnvironment.getApplication();
        String planId = Plans.add(new PlanDetails("x", "试播方案", "douyin"));
        // Granted before setup, so the activity's camera permission check passes while it is being
        // created.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Intent intent = new Intent(context, StreamingTrialActivity.class).putExtra("planId", planId);
        StreamingTrialActivity trial = Robolectric.buildActivity(StreamingTrialActivity.class, intent).setup().get();
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
        // The demonstration extra must be present and true; a missing extra would read as false
        // and fail.
        assertTrue(service.getBooleanExtra("***demonstration***", false));
        // The camera's 9:16 frame fills a 720×1600 preview at its own aspect, cropped at the sides.
        trial.textureListener.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 720, 1600);
        float[] scale = new float[9];
        trial.previewView.getTransform(null).getValues(scale);
        // At the full height of 1600, a 9:16 frame is 900 wide, and 900 / 720 = 1.25, so x is
        // stretched by 1.25 while y stays at 1; 0.001 absorbs float rounding.
        assertEquals(1.25f, scale[android.graphics.Matrix.MSCALE_X], 0.001f);
        assertEquals(1f, scale[android.graphics.Matrix.MSCALE_Y], 0.001f);
        // Sent app-wide; idling the main looper delivers it to the activity's receiver, which must
        // finish the screen.
        context.sendBroadcast(new Intent("com.garrato.af_pub.plan_stopped"));
        ShadowLooper.idleMainLooper();
        assertTrue(trial.isFinishing());
    }
}
