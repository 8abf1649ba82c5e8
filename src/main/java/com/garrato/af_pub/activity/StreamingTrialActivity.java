/*
 * Shows a Camera2 preview of the first camera on a TextureView while CoreService runs the plan
 * named by the "planId" extra, with an extra boolean flag set. The service starts once camera
 * permission is granted, either at once in onCreate or later from the permission result.
 * openCamera and closeCamera share a one-permit semaphore. The permit is taken when an open begins
 * and returned through releaseOpenLock when the result arrives or the open throws. Because of
 * this, closeCamera in onPause waits for an open still in progress before it closes the session
 * and device and stops the camera thread.
 */
package com.garrato.af_pub.activity;

import app.listener.ClickListener;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import java.util.concurrent.Semaphore;

import androidx.fragment.app.A_2;

import com.garrato.af_pub.R;
import com.garrato.af_pub.core.CoreService;

import app.playback.BaseActivity;
import app.playback.PlaybackControlReceiver;

import app.ui.PreviewSurfaceListener;
import app.ui.CameraOpenCallback;

import app.core3.AppUtils;
import app.core3.Logger;

import app.click.ClickCallback;

/**
 * 方案试播页面：显示相机预览，并启动 CoreService 试播所选方案。
 */
public class StreamingTrialActivity extends BaseActivity {



    public TextureView previewView;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder requestBuilder;
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    
    public Dialog planDialog;

    public final PlaybackControlReceiver stopReceiver = new PlaybackControlReceiver(2, this);


    public final PreviewSurfaceListener textureListener = new PreviewSurfaceListener(this);

    public final CameraOpenCallback cameraStateCallback = new CameraOpenCallback(this);

    // Held from openCamera until the open result arrives, so closeCamera waits for a pending open.
    private final Semaphore cameraOpenLock = new Semaphore(1);
    /**
     * Volatile because it is set on the calling thread and cleared where the open result is
     * handled, which can be the camera handler thread.
     */
    private volatile boolean openPending;

    /**
     * Called with the open result, whichever it is; a later result of the same device finds
     * nothing pending.
     */
    public final void releaseOpenLock() {
        // The flag makes the release happen at most once per open, so the semaphore never gains a
        // second permit.
        if (openPending) {
            openPending = false;
            cameraOpenLock.release();
        }
    }

    public final void openCamera() {
        // Blocks while another open is still waiting for its result or while closeCamera holds the
        // permit.
        cameraOpenLock.acquireUninterruptibly();
        openPending = true;
        // Each open starts a new handler thread, and camera callbacks are delivered on it through
        // cameraHandler.
        cameraThread = new HandlerThread("Camera2");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());

        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // 打开第一个摄像头
            String cameraId = manager.getCameraIdList()[0];
            manager.openCamera(cameraId, cameraStateCallback, cameraHandler);
        } catch (Exception e) {
            // No result arrives after a throw, so the permit must be returned here; otherwise the
            // next closeCamera would block forever.
            releaseOpenLock();
            Logger.errorWithException("StreamingTrailActivity", "Error opening camera: ", e);
        }
    }

    public final void closeCamera() {
        // Waits for any pending open to report before touching the session and the device.
        cameraOpenLock.acquireUninterruptibly();
        try {
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (Exception ignored) {}
        cameraOpenLock.release();

        // The thread is stopped only after the permit is released; join blocks the calling thread
        // until the looper thread ends.
        if (cameraThread != null) {
            cameraThread.quitSafely();
            try {
                cameraThread.join();
            } catch (Exception ignored) {}
        }
    }

    public final void startPlanService() {
        // 展示试播提示弹窗
        String dialogMsg = getString(R.string.plan_start_msg);
        planDialog = AppUtils.showConfirmDialog(this, "方案试播提示", dialogMsg, "我知道了", "", 
            new ClickListener(18, this), null);

        // 直接在这里启动 CoreService
        String planId = getIntent().getExtras().getString("planId");
        Intent centralServiceIntent = new Intent(this, CoreService.class);
        centralServiceIntent.putExtra("plan_id", planId);
        centralServiceIntent.putExtra("***demonstration***", true);
        startService(centralServiceIntent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_trial);

        previewView = findViewById(R.id.previewView);

        // 1. “停止运行”按钮
        View btnStop = findViewById(R.id.btnStopRun);
        btnStop.setOnClickListener(new ClickCallback(15, this));

        // 2. 注册返回键回调
        A_2 callback = new A_2(this, 2);
        getOnBackPressedDispatcher().addCallback(this, callback);

        // 3. 注册方案停止广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garrato.af_pub.plan_stopped");
        // From Android 13 on, the receiver is registered as not exported, so only broadcasts from
        // within the app reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopReceiver, filter);
        }

        // 4. 检查相机权限
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 123 must match the check in onRequestPermissionsResult; the plan
            // service does not start until a grant arrives.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 123);
        } else {
            startPlanService();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When the texture is not yet available, the camera is not opened here; only
        // textureListener is attached.
        if (previewView.isAvailable()) {
            openCamera();
        } else {
            previewView.setSurfaceTextureListener(textureListener);
        }
    }

    @Override
    public final void onPause() {
        // The camera is closed before super.onPause, and this call can block the main thread until
        // a pending open reports.
        closeCamera();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(stopReceiver);
    }



    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, leaves the activity open
        // without starting the service.
        if (requestCode == 123 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPlanService();
            } else {
                // A denial shows a toast and closes the activity.
                Toast.makeText(this, "请在设置中允许程序使用相机。", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
