package app.core3;

/**
 * Answer to a warning prompt; AudioWarningConfirmListener stores the flag in preferences.
 */
public interface WarningConfirmListener {
    /**
     * @param dontShowAgain 是否不再提示
     */
    void onWarningResult(boolean dontShowAgain);
}
