/*
 * Runs a platform login inside a dialog whose custom view holds a WebView, a tip text, a QR image,
 * a progress bar and a verification-input area. startLogin builds the dialog on its first call
 * (later calls reset the QR and input views), loads the URL and schedules a TaskRunnable on its
 * own HandlerThread one second later; subclasses supply the start URL, the platform name and the
 * checkLoggedIn test. postQrCode and postLoginResult send messages 2 and 3 to messageHandler,
 * which is built on the main looper. finishLogin tears everything down, guarded by finished, then
 * saves the result and updates ExecutePlanActivity.
 */
package app.live.login;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.session.i;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.webview.CustomWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.platform.PlatformConfig;
import app.playback.DialogParams;
import androidx.appcompat.app.AlertDialog;
import app.core.DialogBuilder;
import app.ui.NegativeButtonListener;
import app.ui.MultiActionClickListener;
import app.ui.PlanActionHandler;
import app.ui.TaskRunnable;

import app.core3.AppUtils;
import app.core3.Logger;

import app.text.StringJoiner;

/**
 * 平台登录助手的基类：在对话框中用 WebView 加载登录页面，按需展示二维码或验证码输入框，
 * 结束时保存登录结果并通知 ExecutePlanActivity。
 * 子类需实现：getStartUrl()、getPlatformName()、checkLoggedIn()。
 */
public abstract class BaseLoginHelper {

    /**
     * Used to inflate the layout, build the dialog, write the QR image through the content
     * resolver or the file system, and save the login state.
     */
    public final Context context;
    /**
     * Key under which finishLogin records the outcome through PlatformConfig.saveLoginState.
     */
    public final String accountId;
    /**
     * Becomes the start of the dialog title, joined with "登录中" in startLogin.
     */
    public final String displayName;
    /**
     * Its activity field is the ExecutePlanActivity that finishLogin toasts on and refreshes after
     * a successful login.
     */
    public final PlanActionHandler activityHost;
    /**
     * Inflated once and reused by every startLogin call; showQrCode and showVerifyInput look up
     * their child views in it on each call.
     */
    public final View rootView;
    public final CustomWebView webView;
    public final TextView tipText;

    /**
     * hashCode of the base64 QR string now handled by showQrCode, or -1 when none is shown;
     * showQrCode compares against it to skip redrawing the same code.
     */
    public int qrHash = -1;
    
    /**
     * Wall-clock milliseconds stamped when startLogin schedules a check and when the long-press
     * toggle hides the WebView again; finishLogin resets it to -1.
     */
    public long lastCheckTime = -1;

    /**
     * In PlatformLoginChecker mode 0, false selects the dashboard and login-page checks and true
     * selects the compass talent check; finishLogin resets it to false.
     */
    public boolean dialogShowing = false;

    /** WebView 是否已展开 */
    public boolean webViewExpanded = false;

    /** 状态检查子线程与 Handler */
    public HandlerThread stateThread;
    /**
     * Created lazily by startLogin when either field is null; finishLogin clears queued callbacks,
     * quits the thread and nulls both.
     */
    public Handler stateHandler;

    public boolean pending = false;
    /**
     * Null until the first startLogin; a non-null value makes later startLogin calls reuse the
     * dialog instead of building another.
     */
    public AlertDialog dialog;

    /**
     * Set once by finishLogin; any later call returns at once, so the result is saved and toasted
     * at most once.
     */
    public boolean finished = false;
    /**
     * Built on the main looper; PlatformLoginChecker also sends it message 5.
     */
    public final i messageHandler;

    public BaseLoginHelper(Context context, String accountId, String displayName, PlanActionHandler activityHost) {
        this.context = context;
        this.accountId = accountId;
        this.displayName = displayName;
        this.activityHost = activityHost;

        // Inflated with no parent because startLogin later sets it as the dialog's custom view.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.component_login_webview, null);

        this.webView = rootView.findViewById(R.id.wbWebView);
        final FrameLayout webViewHiddenLayout = rootView.findViewById(R.id.flHiddenLayout);
        // Shifting the wrapper 9999 px to the right keeps it off screen while it stays in the
        // layout; WebViewSizeToggleListener moves it back to 0 when expanded.
        webViewHiddenLayout.setTranslationX(9999F);

        this.tipText = rootView.findViewById(R.id.tvTips);
        this.tipText.setText("登录过程将持续1~2分钟时间，请耐心等待，不要关闭或离开此页面。");
        // Long-pressing the tip text toggles the WebView between hidden and full screen; mode 0
        // makes the listener treat this object as a BaseLoginHelper.
        this.tipText.setOnLongClickListener(new WebViewSizeToggleListener(this, webViewHiddenLayout, 0));

        this.messageHandler = new i(this, Looper.getMainLooper(), 6);
    }

    // 返回登录后页面的地址。
    public abstract String getStartUrl();

    // 给子类实现以返回平台名称（用于提示文字）。
    public abstract String getPlatformName();

    // 给子类实现以判断是否已经进入目标页面，返回 true 视为登录成功。
    public abstract boolean checkLoggedIn();

    // 可选：返回登录地址
    public String getLoginUrl() {
        // Null means there is no second URL; PlatformLoginChecker returns one for mode 0.
        return null;
    }

    public void onUrlChanged(String url) {
    }

    public void onError(String message) {
    }

    // 为 true 时二维码保存到相册，而不是直接显示
    public boolean usesQrLogin() {
        // True only for WeixinPlanRunner instances unless a subclass overrides it, as
        // PlatformLoginChecker does for mode 1.
        return this instanceof WeixinPlanRunner;
    }

    /**
     * Queued check callbacks are removed and the thread is quit before the WebView is destroyed,
     * so no scheduled check is left queued against a destroyed page. A failed login is saved too,
     * with success false, but only a success refreshes the activity's login status and action
     * button.
     */
    public final void finishLogin(boolean success) {
        if (finished) {
            return;
        }

        dialog.dismiss();
        dialog = null;
        dialogShowing = false;
        webViewExpanded = false;
        qrHash = -1;
        lastCheckTime = -1;

        if (stateHandler != null) {
            stateHandler.removeCallbacksAndMessages(null);
            stateHandler = null;
        }

        if (stateThread != null) {
            stateThread.quit();
            stateThread = null;
        }

        AppUtils.destroyWebView(webView);

        finished = true;

        PlatformConfig.saveLoginState(context, accountId, success);

        ExecutePlanActivity activity = activityHost.activity;

        Toast.makeText(activity, success ? "登录成功" : "登录失败", Toast.LENGTH_SHORT).show();
        if (success) {
            activity.refreshLoginStatus();
            activity.updateActionButton();
        }
    }

    public final void postLoginResult(boolean success) {
        // Boxes success as the message object under code 3, so the result can be posted from the
        // state-check thread and handled on the main looper.
        messageHandler.obtainMessage(3, success).sendToTarget();
    }

    public final void postQrCode(String qrCode) {
        // Sends the base64 QR string under code 2; a null string is passed on the same way.
        messageHandler.obtainMessage(2, qrCode).sendToTarget();
    }

    /**
     * Returns early when the input area is already in the requested state, so repeated calls from
     * polling do not clear text the user has typed. verifyType 1 asks for an SMS code and 2 for a
     * phone number; any other value shows the input but leaves the tip text and hint unchanged.
     */
    public final void showVerifyInput(int verifyType, boolean show) {
        final View rootView = this.rootView;
        final View verifyInputLayout = rootView.findViewById(R.id.llVerifyInput);
        final boolean isVisible = verifyInputLayout.getVisibility() == View.VISIBLE;
        if (show == isVisible) {
            return;
        }

        final ImageView qrCodeImage = rootView.findViewById(R.id.ivQrcode);
        final ProgressBar progressBar = rootView.findViewById(R.id.pbLoading);
        final TextView verifyCodeSentTo = verifyInputLayout.findViewById(R.id.tvVerifyCodeSentTo);
        final Button verifyCodeInputEdit = verifyInputLayout.findViewById(R.id.btnInputVerifyCode);

        final TextView tipText = this.tipText;
        if (show) {
            if (verifyType == 1) { // 短信验证码
                tipText.setText("平台需要短信验证，请使用与当前" + getPlatformName()
                        + "账号绑定的手机接收短信验证码，并将验证码填写在下方输入框中，最后点击“确认”完成验证。");
                verifyCodeSentTo.setHint("请输入短信验证码");
            } else if (verifyType == 2) { // 手机号码
                tipText.setText("平台需要短信验证，请输入与当前" + getPlatformName()
                        + "账号绑定的手机号码，并点击“确认”提交。");
                verifyCodeSentTo.setHint("请输入手机号码");
            }

            qrCodeImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            verifyInputLayout.setVisibility(View.VISIBLE);

            verifyCodeSentTo.setText("");
            // The tag keeps verifyType on the button alongside the listener built with action 11
            // and the input field.
            verifyCodeInputEdit.setTag(verifyType);
            verifyCodeInputEdit.setOnClickListener(new MultiActionClickListener(this,
                    11, verifyCodeSentTo));
        } else {
            // Hiding restores the default tip and spinner, also hides the QR image, and detaches
            // the button listener.
            tipText.setText("登录过程将持续1~2分钟时间，请耐心等待，不要关闭或离开此页面。");
            qrCodeImage.setVisibility(View.GONE);
            verifyInputLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            verifyCodeInputEdit.setOnClickListener(null);
        }
    }

    public final void showQrCode(String qrCode) {
        // Example: the same base64 string arriving on two polls gives equal hashes, so the second
        // call returns and the bitmap is decoded, and possibly saved, only once per distinct code.
        // A null arriving while nothing is shown also returns.
        if (qrCode == null && qrHash == -1 || qrCode != null && qrCode.hashCode() == qrHash) {
            // 1. 前后都是没有二维码。
            // 2. 与当前显示的二维码相同。
            return;
        }

        final View rootView = this.rootView;
        final ImageView qrCodeImage = rootView.findViewById(R.id.ivQrcode);
        final ProgressBar progressBar = rootView.findViewById(R.id.pbLoading);
        final TextView tipText = this.tipText;

        if (qrCode != null) { // 存在二维码
            Logger.debug("LoginHelper", "New QR Code.");
            // Expects a bare base64 payload; PlatformLoginChecker strips the data-URI prefix by
            // taking the part after the comma.
            final byte[] qrCodeBytes = Base64.decode(qrCode, Base64.DEFAULT);
            final Bitmap bitmap = BitmapFactory.decodeByteArray(qrCodeBytes, 0, qrCodeBytes.length);
            if (usesQrLogin()) {
                final String fileName = "登录二维码.png";

                Logger.debug("Utils", "开始保存二维码图片");
                final int sdkVersion = Build.VERSION.SDK_INT;
                final Context context = this.context;
                // On API 29 and above the PNG goes through MediaStore into Pictures; if insert
                // returns null nothing is written, yet the tip still changes and qrHash is still
                // updated.
                if (sdkVersion >= Build.VERSION_CODES.Q) { // Android 10 及以上
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES); // 保存路径
                    
                    final ContentResolver resolver = context.getContentResolver();
                    final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        try (OutputStream os = resolver.openOutputStream(uri)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            Logger.debug("Utils", "二维码图片保存成功");
                        } catch (final Exception e) {
                            Logger.debug("Utils", "Save image to file failed!");
                        }
                    }
                } else { // Android 9 及以下
                    // 应用专属的外部图片目录
                    final File picturesDir = new File(
                            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                            fileName
                    );
                    try (OutputStream os = new FileOutputStream(picturesDir)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        // 通知媒体库更新
                        MediaScannerConnection.scanFile(context, new String[]{picturesDir.getAbsolutePath()}, null, null);
                        Logger.debug("Utils", "二维码图片保存成功");
                    } catch (final Exception e) {
                        Logger.debug("Utils", "Save image to file failed!");
                    }
                }
                getPlatformName();
                final CharSequence text = "平台需要扫码登录，登录二维码已保存至您的相册，请按以下步骤操作：\n " +
                                        "\n" +
                                        " ① 将二维码发送到其他设备（如电脑端微信文件传播助手）\n" +
                                        "  ② 打开本机微信\n" +
                                        "  ③ 扫描发送到其他设备上的二维码\n" +
                                        "  ④ 在微信中确认登录\n" +
                                        "  ⑤ 返回当前页面等待登录结果";
                tipText.setText(text);
            } else {
                // Without gallery saving, the bitmap is shown in the dialog in place of the
                // spinner.
                qrCodeImage.setImageBitmap(bitmap);
                qrCodeImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // 扫码
                tipText.setText("平台需要扫码登录，请使用另一台已登录相同" + getPlatformName() + "账号的手机，打开" + getPlatformName()
                        + "App扫描二维码完成登录，然后返回此页面。");
            }
            // Recorded after handling even when saving failed, so the same code is not written
            // again on the next poll.
            qrHash = qrCode.hashCode();
        } else { // 存在二维码，但消失了。
            // A previously shown code has gone: go back to the spinner and default tip, and reset
            // qrHash so the same code reappearing later is drawn again.
            Logger.debug("LoginHelper", "QR Code hidden.");
            qrCodeImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            tipText.setText("登录过程将持续1~2分钟时间，请耐心等待，不要关闭或离开此页面。");
            qrHash = -1;
        }
    }

    /** 开始登录流程。 */
    public final void startLogin(String url) {
        // The dialog cannot be dismissed by back or by touching outside, so the cancel button
        // built with NegativeButtonListener(1, this) is its only manual exit.
        if (dialog == null) {
            DialogBuilder builder = new DialogBuilder(context);
            final String title = StringJoiner.join(new StringBuilder(), displayName, "登录中");
            final DialogParams params = (DialogParams) builder.data;
            params.title = title;
            builder.setCustomView(rootView);
            final NegativeButtonListener cancelListener = new NegativeButtonListener(1, this);
            params.negativeText = "取消";
            params.negativeListener = cancelListener;
            dialog = builder.createDialog();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            showQrCode(null);
            showVerifyInput(0, false);
        }

        StringJoiner.logWithValue("Loading login url: ", url, "LoginHelper");
        webView.loadUrl(url);

        // ========== 初始化登录状态检测子线程与 Handler ==========
        if (stateThread == null || stateHandler == null) {
            stateThread = new HandlerThread("StateCheckThread");
            stateThread.start();
            stateHandler = new Handler(stateThread.getLooper());
        }

        stateHandler.postDelayed(new TaskRunnable(13, this), 1000);
        lastCheckTime = System.currentTimeMillis();
    }
}
