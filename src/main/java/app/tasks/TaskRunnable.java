/*
 * A single Runnable that dispatches on type to one of several UI and media jobs, casting target to
 * the object that job needs. Several jobs repeat by posting this same instance back onto the
 * target's handler, so each chain runs until its guard condition fails or its callbacks are
 * removed from that handler. The recording job instead runs once to completion on whichever thread
 * calls run. Types without a case do nothing.
 */
package app.tasks;





import android.media.MediaRecorder;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;


import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.DeviceCheckActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.core.CoreService;







import app.ui.RecordVoiceUiAction;



import app.control.ScriptPanel;
import app.control.TextAdapter;






import app.voice.MusicPlayer;

import app.audio.rewrite.ProductDescriptionBlock;
import app.audio.rewrite.ProductDescriptor;
import app.audio.rewrite.ProductItem;

import app.core3.AppUtils;






import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class TaskRunnable implements Runnable {
    public final int type;
    /**
     * Must be an instance of the class the chosen case casts to, otherwise run throws
     * ClassCastException.
     */
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        Object obj = target;
        switch (type) {
            case 8:
                BaseInfoActivity baseInfoActivity = (BaseInfoActivity) obj;
                // Focuses the plan name field first so the soft keyboard has a target; if the
                // input method service is unavailable, only the focus change happens.
                baseInfoActivity.planNameInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) baseInfoActivity.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(baseInfoActivity.planNameInput, 1);
                    return;
                }
                return;
            case 9:
                DeviceCheckActivity deviceCheckActivity = (DeviceCheckActivity) obj;
                MediaRecorder recorder = deviceCheckActivity.recorder;
                // Polls about every 30 ms while recorder is set; once it becomes null the next run
                // returns without reposting, which ends the loop.
                if (recorder != null) {
                    int maxAmplitude = recorder.getMaxAmplitude();
                    deviceCheckActivity.progressBar.setProgress(maxAmplitude);
                    deviceCheckActivity.mainHandler.postDelayed(this, 30L);
                    return;
                }
                return;
            case 10:
                int idleState = RecordVoiceActivity.STATE_IDLE;
                RecordVoiceActivity recordVoiceActivity = (RecordVoiceActivity) obj;
                recordVoiceActivity.getClass();
                FileOutputStream fileOutputStream = null;
                try {
                    recordVoiceActivity.recordFilePath = recordVoiceActivity.createRecordFile();
                    fileOutputStream = new FileOutputStream(recordVoiceActivity.recordFilePath);
                    byte blockAlign = (byte) ((short) 2 & 255);
                    // WAV 文件头，数据长度字段先写 0
                    fileOutputStream.write(new byte[]{82, 73, 70, 70, 0, 0, 0, 0, 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 1, 0, Byte.MIN_VALUE, 62, 0, 0, 0, 125, 0, 0, blockAlign, 0, (byte) ((short) 16 & 255), 0, 100, 97, 116, 97, 0, 0, 0, 0});
                    int bufferSize = recordVoiceActivity.bufferSize;
                    byte[] buffer = new byte[bufferSize];
                    long totalBytes = 0;
                    // Blocks this thread until isRecording turns false; reads that return zero or
                    // a negative code are skipped, so only bytes actually read are written and
                    // counted in totalBytes.
                    while (recordVoiceActivity.isRecording) {
                        int read = recordVoiceActivity.audioRecord.read(buffer, 0, bufferSize);
                        if (read > 0) {
                            fileOutputStream.write(buffer, 0, read);
                            totalBytes += read;
                        }
                    }
                    // Runs after the loop while the stream is still open, passing the number of
                    // audio bytes appended after the header, e.g. three reads of 1280 bytes give
                    // 3840.
                    recordVoiceActivity.writeWavHeader(totalBytes);
                    try {
                        fileOutputStream.close();
                        return;
                    } catch (IOException closeError) {
                        Log.e("RecordVoiceActivity", "关闭文件流失败: " + closeError.getMessage());
                        return;
                    }
                } catch (IOException writeError) {
                    try {
                        Log.e("RecordVoiceActivity", "文件写入失败: " + writeError.getMessage());
                        recordVoiceActivity.runOnUiThread(new RecordVoiceUiAction(recordVoiceActivity, 0));
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException closeError) {
                                Log.e("RecordVoiceActivity", "关闭文件流失败: " + closeError.getMessage());
                            }
                        }
                    }
                    return;
                } catch (Throwable failure) {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException closeError) {
                            Log.e("RecordVoiceActivity", "关闭文件流失败: " + closeError.getMessage());
                        }
                    }
                    throw failure;
                }
            case 16:
                ScriptPanel panel = (ScriptPanel) obj;
                // Ends the chain when auto-scroll is off or a scroll is in progress, because
                // nothing is reposted on this path.
                if (panel.autoScroll && !panel.isScrolling) {
                    ArrayList<String> arrayList = panel.scriptLines;
                    // The queue is refilled only when empty: each product's text is split into
                    // sentences and appended in product order.
                    if (arrayList.isEmpty()) {
                        ProductItem[] products = panel.scriptsLoader.buildScripts();
                        for (ProductItem product : products) {
                            arrayList.addAll(Arrays.asList(AppUtils.splitSentences(product.text)));
                        }
                        // When products are present, the promotion on the service and the
                        // current-product label are refreshed together with each refill.
                        if (panel.hasProducts) {
                            ProductDescriptionBlock productDescriptionBlock = panel.scriptsLoader.descBlock;
                            ProductDescriptor productDescriptor = productDescriptionBlock != null ? productDescriptionBlock.productInfo : null;
                            CoreService coreService = panel.coreService;
                            if (coreService != null) {
                                coreService.updateTeleprompterPromotion(productDescriptor);
                            }
                            // Only spinner position 0 shows a product name, falling back to 未知
                            // when the descriptor or its name is null or empty; other positions
                            // show the bare prefix.
                            if (panel.productsSpinner.getSelectedItemPosition() == 0) {
                                String name;
                                if (productDescriptor == null || (name = productDescriptor.productName) == null || name.isEmpty()) {
                                    name = "未知";
                                }
                                ((TextView) panel.panelView.findViewById(2131231278)).setText("当前商品：".concat(name));
                            } else {
                                ((TextView) panel.panelView.findViewById(2131231278)).setText("当前商品：");
                            }
                        }
                    }
                    // 逐条显示文本，下一条的延迟与文本长度成正比
                    String line = arrayList.remove(0);
                    TextAdapter textAdapter = panel.textAdapter;
                    textAdapter.items.add(line);
                    int adapterPosition = textAdapter.items.size() - 1;
                    textAdapter.notifyItemInserted(adapterPosition);
                    // Scrolls to the row just inserted so the newest line stays visible.
                    panel.recyclerView.scrollToPosition(panel.textAdapter.items.size() - 1);
                    // Delay is 200 ms per character, e.g. a 12-character line waits 2400 ms before
                    // the next one appears.
                    panel.handler.postDelayed(this, line.length() * 1000L / 5L);
                    return;
                }
                return;
            case 17:
                // 随机跳转播放位置，每 15 秒执行一次
                MusicPlayer musicPlayer = (MusicPlayer) obj;
                long duration = musicPlayer.player.getDuration();
                if (duration > 0) {
                    // Keeps the seek at least 5 s before the end; e.g. duration 60000 gives max
                    // 55000 and a seek in [0, 55000), while durations up to 5001 give max 1 and
                    // always seek to 0.
                    long max = Math.max(duration - 5000, 1L);
                    long seekPosition = (long) (musicPlayer.random.nextDouble() * ((double) max));
                    musicPlayer.player.seekTo(seekPosition);
                }
                // Reposts even when duration is not positive, so the chain continues until its
                // callbacks are removed from the handler.
                musicPlayer.handler.postDelayed(this, 15000L);
                return;
        }
    }
}
