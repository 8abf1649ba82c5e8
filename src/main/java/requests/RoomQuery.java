package requests;

import app.core3.Logger;
import app.core3.ResponseCallback;

/**
 * The answer to deleting an unsaved cloned voice: nothing waits for it, so it is only logged.
 */
public final class RoomQuery implements ResponseCallback {
    public final String audioId;

    public RoomQuery(String audioId, byte unused) {
        this.audioId = audioId;
    }

    @Override
    public void onSuccess(String response) {
        Logger.debug("RecordVoiceActivity", "已删除未保存的克隆声音: " + audioId);
    }

    @Override
    public void onFailure(int code, String message) {
        Logger.warn("RecordVoiceActivity", "删除克隆声音失败: " + audioId + " " + code + " " + message);
    }
}
