/*
 * Starts the camera preview once the capture session is configured: it stores the session on the
 * activity, sets auto control mode on the request builder that CameraOpenCallback prepared, and
 * submits the request as a repeating request.
 */
package app.ui;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import app.core3.Logger;
import com.garrato.af_pub.activity.StreamingTrialActivity;

public final class CameraSessionCallback extends CameraCaptureSession.StateCallback 
{
    public final StreamingTrialActivity activity;

    public CameraSessionCallback(StreamingTrialActivity _activity) 
    {
        this.activity=_activity;
    }
    
    @Override
    public void onConfigured(CameraCaptureSession session)
    {
        StreamingTrialActivity streamingTrialActivity=this.activity;
        streamingTrialActivity.captureSession=session;
        // Must be set before build(), since the built request is a snapshot of the builder at that
        // moment.
        streamingTrialActivity.requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

        try 
        {
            //启动预览
            streamingTrialActivity.captureSession.setRepeatingRequest(streamingTrialActivity.requestBuilder.build(), null, streamingTrialActivity.cameraHandler);
        } 
        catch(Exception e)
        {
            // A failure is only logged, which leaves the session with no repeating request.
            Logger.errorWithException("StreamingTrailActivity", "Error updating preview: ", e);
        }
    }


    @Override
    public void onConfigureFailed(CameraCaptureSession session)
    {
        return;
    }
}
