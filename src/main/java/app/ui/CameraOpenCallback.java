/*
 * Reacts to the camera opening by building a preview pipeline: the opened device is stored on the
 * activity, a preview request is built that targets the preview view's texture, and a capture
 * session is created whose CameraSessionCallback later starts the repeating request. Disconnect
 * and error close the device. Every callback path ends by calling releaseOpenLock on the activity.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import app.core3.Logger;
import com.garrato.af_pub.activity.StreamingTrialActivity;

import java.util.Collections;

public final class CameraOpenCallback extends CameraDevice.StateCallback 
{
    public final StreamingTrialActivity activity;

    public CameraOpenCallback(StreamingTrialActivity _activity) 
    {
        this.activity=_activity;
    }

    @Override
    public void onOpened(CameraDevice camera)
    {
        StreamingTrialActivity streamingTrialActivity=this.activity;
        // Stored before the try, so the activity holds the device even if request or session setup
        // throws.
        streamingTrialActivity.cameraDevice=camera;
        try 
        {
            //创建预览请求
            SurfaceTexture surface=streamingTrialActivity.previewView.getSurfaceTexture();
            surface.setDefaultBufferSize(1920, 1080);
            Surface surface2=new Surface(surface);
            // The builder is kept on the activity because CameraSessionCallback later sets its
            // control mode and builds the repeating request from it.
            streamingTrialActivity.requestBuilder=streamingTrialActivity.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            streamingTrialActivity.requestBuilder.addTarget(surface2);

            //创建捕获会话
            streamingTrialActivity.cameraDevice.createCaptureSession(Collections.singletonList(surface2), new CameraSessionCallback(streamingTrialActivity), streamingTrialActivity.cameraHandler);
        } 
        catch(Exception e) 
        {
            Logger.errorWithException("StreamingTrailActivity", "Error starting camera preview: ", e);
        }
        streamingTrialActivity.releaseOpenLock();
    }
    
    @Override
    public void onDisconnected(CameraDevice camera) 
    {
        camera.close();
        activity.releaseOpenLock();
    }
    
    
    @Override
    public void onError(CameraDevice camera, int error) 
    {
        camera.close();
        activity.releaseOpenLock();
    }
}
