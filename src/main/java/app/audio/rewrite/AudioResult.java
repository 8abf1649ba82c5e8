/*
 * Immutable result of one audio download: the saved file path, whether the server reported
 * insufficient quota, and the quota it returned.
 */
package app.audio.rewrite;

public final class AudioResult {
    public AudioResult(String path, boolean insufficientQuota, int quota) {
        this.path = path;
        this.insufficientQuota = insufficientQuota;
        this.quota = quota;
    }

    /**
     * Takes the same fields with quota first; only the argument order picks which constructor
     * runs.
     */
    public AudioResult(int quota, String path, boolean insufficientQuota) {
        this.quota = quota;
        this.path = path;
        this.insufficientQuota = insufficientQuota;
    }

    public final String path;
    public final boolean insufficientQuota;
    public final int quota;
}
