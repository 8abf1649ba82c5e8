/*
 * One Runnable type carries a kind and an untyped target, and each branch casts the target to the
 * class that kind needs. A mismatched pair throws ClassCastException. Kinds 13 and the default
 * re-post the same instance every second on the helper's handler, so one object drives a whole
 * polling loop. The loop ends when that handler field is null, when the check succeeds, or when
 * three minutes have passed. Kinds with no branch of their own fall to the default logout poll.
 */
package app.ui;

import android.widget.Toast;

import androidx.activity.p_2;

import com.garrato.af_pub.floating_window.FloatingWindowService;
import com.garrato.af_pub.fragment.HomeFragmentReview;

import java.util.ArrayList;

import app.core2.CallbackDispatcher;
import app.core3.Logger;
import app.kuaishou.DouyinInteractor;
import app.kuaishou.DouyinXdInteractor;
import app.kuaishou.InteractorWebViewClient;
import app.kuaishou.LiveRoomInteractor;
import app.kuaishou.PageStartedScriptClient;
import app.live.login.BaseLoginHelper;
import app.logout.LogoutHelper;
import app.session.LiveSessionDao;
import com.garrato.af_pub.activity.TranscriptScriptActivity;

/**
 * Background and delayed steps: 0 reports an unreadable rewrite reply; 6 shows that the test
 * overlay is up; 8 loads the review list; 10-12 prepare a platform's live room once it is live;
 * 13 and 14 poll a platform login or logout page until it is done or times out.
 */
public final class TaskRunnable implements Runnable {
    /**
     * How long a login or logout page may take before it counts as failed.
     */
    public static final long PAGE_CHECK_TIMEOUT_MS = 3 * 60 * 1000L;

    public final int kind;
    /**
     * Cast per kind: a CallbackDispatcher, the service, the fragment, an interactor or a login or
     * logout helper.
     */
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // The dispatcher's payload holds the activity the toast is shown on.
                TranscriptScriptActivity activity = (TranscriptScriptActivity) ((CallbackDispatcher) target).payload;
                Toast.makeText(activity, "改写结果解析失败，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            case 6: {
                FloatingWindowService service = (FloatingWindowService) target;
                // showCount is read when this runs, so the text shows the count at that moment.
                service.floatingHelper.setStatusText("悬浮窗已显示（第" + service.showCount + "次）");
                return;
            }
            case 8: {
                HomeFragmentReview fragment = (HomeFragmentReview) target;
                // Sessions are read and the items built on whatever thread runs this. Only the
                // hand-off of the result goes through the fragment's main handler, as kind 9 of
                // the other TaskRunnable class.
                ArrayList items = fragment.buildReviewItems(new LiveSessionDao(fragment.requireContext()).getSessions());
                fragment.mainHandler.post(new app.live.task.TaskRunnable(fragment, 9, items));
                return;
            }
            case 10: {
                DouyinInteractor interactor = (DouyinInteractor) target;
                p_2 liveEntry = p_2.t(interactor.selfWebView, "//a[contains(@href,'live.douyin.com')]", 10000);
                // A null lookup result leaves url null, which leads to the warning branch below.
                String url = liveEntry == null ? null : liveEntry.k("href");
                // The room URL and prepareStarted change under the interactor's lock.
                // prepareStarted is cleared on both paths, so a miss does not leave the prepare
                // marked as running.
                synchronized (interactor.lock) {
                    if (url != null) {
                        interactor.roomUrl = url;
                        p_2.o(interactor.selfWebView, url);
                    } else {
                        Logger.warn("DYBase", "[startPrepareLiveRoom] 未找到直播间入口");
                    }
                    interactor.prepareStarted = false;
                }
                return;
            }
            case 11: {
                DouyinXdInteractor interactor = (DouyinXdInteractor) target;
                // WebView calls are posted to the view's own thread. The client is replaced before
                // reload, so events of the reloaded page reach the new client.
                interactor.talentWebView.post(() -> {
                    interactor.talentWebView.setWebViewClient(new InteractorWebViewClient(interactor, 0));
                    interactor.talentWebView.reload();
                });
                return;
            }
            case 12: {
                LiveRoomInteractor interactor = (LiveRoomInteractor) target;
                interactor.mWebView.post(() -> {
                    interactor.mWebView.setWebViewClient(new PageStartedScriptClient(interactor, 1));
                    interactor.mWebView.reload();
                });
                return;
            }
            case 13: {
                BaseLoginHelper helper = (BaseLoginHelper) target;
                // A null handler means polling was stopped elsewhere. Returning without re-posting
                // ends the loop.
                if (helper.stateHandler == null) {
                    return;
                }
                // When the check reports logged in and the web view is not expanded: with a login
                // URL, the first pass sends message 6 once and keeps polling. A later pass, or a
                // pass without a URL, sends message 1 with true and stops. For example, pass one
                // sends 6, pass two finds dialogShowing set and finishes.
                if (!helper.webViewExpanded && helper.checkLoggedIn()) {
                    if (helper.getLoginUrl() != null && !helper.dialogShowing) {
                        helper.dialogShowing = true;
                        helper.messageHandler.obtainMessage(6, helper.getLoginUrl()).sendToTarget();
                    } else {
                        helper.messageHandler.obtainMessage(1, true).sendToTarget();
                        return;
                    }
                } else if (System.currentTimeMillis() - helper.lastCheckTime > PAGE_CHECK_TIMEOUT_MS) {
                    helper.messageHandler.obtainMessage(1, false).sendToTarget();
                    return;
                }
                // Every case that did not stop checks again 1000 ms later.
                helper.stateHandler.postDelayed(this, 1000);
                return;
            }
            default: {
                LogoutHelper helper = (LogoutHelper) target;
                if (helper.stateCheckHandler == null) {
                    return;
                }
                // The logged-out check comes before the timeout, so a success on the last tick
                // still counts as success.
                if (helper.checkLoggedOut()) {
                    helper.finish(true);
                } else if (System.currentTimeMillis() - helper.startTime > PAGE_CHECK_TIMEOUT_MS) {
                    helper.finish(false);
                } else {
                    helper.stateCheckHandler.postDelayed(this, 1000);
                }
            }
        }
    }
}
