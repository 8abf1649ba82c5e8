/*
 * Opens the camera when the preview surface becomes available and closes it when the surface is
 * destroyed. On open it fits a 1080x1920 frame to the view with a centre-crop transform.
 */
package app.ui;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.garrato.af_pub.activity.StreamingTrialActivity;

public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    public final StreamingTrialActivity activity;

    public PreviewSurfaceListener(StreamingTrialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        StreamingTrialActivity activity = this.activity;
        activity.openCamera();
        Matrix matrix = new Matrix();
        float scaleX = ((float) width) / 1080f;
        float scaleY = ((float) height) / 1920f;
        // The larger factor fills the view on both axes and crops the other; e.g. a 1080x2400 view
        // gives scaleX 1.0, scaleY 1.25, scale 1.25, so the matrix scales x by 1.25 and y by 1.0.
        float scale = Math.max(scaleX, scaleY);
        // The view already stretches the frame to its own size, so each axis is scaled from that
        // stretch to the uniform scale.
        matrix.setScale(scale / scaleX, scale / scaleY);
        // For that example the x offset is (1080 - 1350) / 2 = -135 and y is 0, splitting the
        // cropped overflow evenly on both sides.
        matrix.postTranslate((((float) width) - (1080f * scale)) / 2f, (((float) height) - (1920f * scale)) / 2f);
        activity.previewView.setTransform(matrix);
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.activity.closeCamera();
        // Returning true tells the TextureView to release the SurfaceTexture once this callback
        // returns.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
