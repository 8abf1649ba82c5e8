/*
 * Routes messages to one of three owners, chosen by the kind passed at construction. Kind 3 runs
 * the live service's player calls on the looper's thread, such as login, cart reads, promotion,
 * room messages and session records, and posts each result back to the service's main handler as a
 * task. Kind 4 fades the overlay hint or broadcasts volume changes. Any other kind drives the
 * platform login helper. The promotion position is the only state kept between messages.
 */
package android.support.v4.media.session;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrato.af_pub.core.CoreService;

import java.util.ArrayList;

import app.control.FloatingWindow;
import app.kuaishou.ProductInfo;
import app.kuaishou.RoomMessage;
import app.live.login.BaseLoginHelper;
import app.live.task.LoginCompletedTask;
import app.live.task.ProcessItemsTask;
import app.live.task.ServiceActionTask;
import app.live.task.TaskRunnable;
import app.session.LiveSessionRecord;
import app.task.DispatchTask;
import interactor.BaseInteractor;

/**
 * The app's message handlers, picked by kind: 3 is the live service's worker thread, 4 the
 * overlay window's main-thread handler and 6 the platform login dialog's main-thread handler.
 */
public final class i extends Handler {
    /** Action of the vocal volume broadcast; the scripts player's receiver listens for it. */
    public static final String ACTION_VOCAL_VOLUME = "vocal_volume_changed";

    /**
     * Cast to CoreService, FloatingWindow or BaseLoginHelper according to kind, so the two must be
     * chosen together.
     */
    public final Object owner;
    public final int kind;
    /** Position in the manual promotion rule of the last promoted product. */
    private int promotionIndex = -1;

    /**
     * The looper decides which thread handleMessage runs on: a worker thread for kind 3, the main
     * thread for the others.
     */
    public i(Object owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any kind other than 3 or 4 falls to the login handler.
        switch (kind) {
            case 3:
                handleWorker((CoreService) owner, msg);
                return;
            case 4:
                handleOverlay((FloatingWindow) owner, msg);
                return;
            default:
                handleLogin((BaseLoginHelper) owner, msg);
        }
    }

    private void handleWorker(CoreService service, Message msg) {
        // Read once per message, so a player swapped on the service takes effect from the next
        // message.
        BaseInteractor player = service.currentPlayer;
        switch (msg.what) {
            case 1: {
                boolean ok = player.login();
                // Login blocks here, and its outcome is handed to the main thread.
                service.mainHandler.post(new LoginCompletedTask(service, player, ok));
                return;
            }
            case 2:
                service.mainHandler.post(new DispatchTask(service, player.getStreamingState(), 6));
                service.mainHandler.post(new ServiceActionTask(service, 3));
                return;
            case 3: {
                ProductInfo[] products = player.getCartProductsInfo();
                // When the cart cannot be read, nothing is posted and the main thread is not told.
                if (products != null) {
                    service.mainHandler.post(new ProcessItemsTask(service, products, 0));
                }
                return;
            }
            case 4:
                promote(service, player);
                // The follow-up action is posted even when promote found nothing to promote.
                service.mainHandler.post(new ServiceActionTask(service, 4));
                return;
            case 5: {
                RoomMessage[] messages = player.fetchRoomMessages();
                service.mainHandler.post(new TaskRunnable(service, 1, messages));
                // The messages are posted before action 1, so the main thread processes them
                // before that action runs.
                service.mainHandler.post(new ServiceActionTask(service, 1));
                return;
            }
            case 6:
                player.sendInteractionMessage((String) msg.obj);
                service.mainHandler.post(new ServiceActionTask(service, 5));
                return;
            // Same send as 6, but without posting action 5 afterwards.
            case 7:
                player.sendInteractionMessage((String) msg.obj);
                return;
            case 8:
                player.muteLiveRoomAudience((String) msg.obj);
                return;
            case 9: {
                LiveSessionRecord record = new LiveSessionRecord();
                record.planId = service.planDetails.getId();
                record.isDemon = service.demonstrationMode;
                record.startTime = System.currentTimeMillis();
                // The end time starts equal to the start time, so a session that is never closed
                // by message 10 has zero length.
                record.endTime = record.startTime;
                record.audienceQAList = new ArrayList();
                // The insert's returned id is narrowed to int.
                record.id = (int) service.sessionHelper.insertSession(record);
                service.webSession = record;
                return;
            }
            case 10:
                if (service.webSession != null) {
                    service.webSession.endTime = System.currentTimeMillis();
                    service.sessionHelper.updateSession(service.webSession);
                    // Clearing the session makes later messages 12 and 13 do nothing until message
                    // 9 opens a new one.
                    service.webSession = null;
                }
                return;
            case 12:
                if (service.webSession != null) {
                    // arg1 carries the credits spent by one use, added to the running total.
                    service.webSession.voiceCreditsUsed += msg.arg1;
                    service.sessionHelper.updateSession(service.webSession);
                }
                return;
            case 13:
                if (service.webSession != null) {
                    // A new list is built with the pair added and then assigned to the record,
                    // rather than adding to the record's existing list.
                    ArrayList list = new ArrayList(service.webSession.audienceQAList);
                    list.add(msg.obj);
                    service.webSession.audienceQAList = list;
                    service.sessionHelper.updateSession(service.webSession);
                }
                return;
            case 14:
                // Only this case checks for a missing player; action 2 is posted either way.
                if (player != null) {
                    player.release();
                }
                service.mainHandler.post(new ServiceActionTask(service, 2));
                return;
            default:
        }
    }

    /**
     * Manual mode walks through the numbered cart positions of the rule in turn; smart mode
     * promotes the cart product that best matches the product being described.
     */
    private void promote(CoreService service, BaseInteractor player) {
        // A non-empty manual rule takes precedence over smart matching.
        int[] positions = service.manualPromotionIds;
        if (positions != null && positions.length > 0) {
            // The index starts at -1, so the first promotion uses positions[0]. With 3 positions
            // it runs 0, 1, 2, 0. If the rule shrinks, the modulo keeps it in range: an index of 5
            // with 3 positions gives 6 % 3 = 0.
            promotionIndex = (promotionIndex + 1) % positions.length;
            player.promoteProductByPosition(positions[promotionIndex]);
        } else if (service.promotionInfo != null && service.scriptScheduler != null) {
            ProductInfo product = service.scriptScheduler.findProduct(service.promotionInfo);
            // Smart mode does nothing when no cart product matches.
            if (product != null) {
                player.promoteProductByProductId(product.id);
            }
        }
    }

    private static void handleOverlay(FloatingWindow window, Message msg) {
        switch (msg.what) {
            case 2:
                // After the 500 ms fade, the hint is set to GONE so it no longer takes up layout
                // space.
                window.hintTextView.animate().alpha(0f).setDuration(500L)
                        .withEndAction(() -> window.hintTextView.setVisibility(View.GONE));
                return;
            case 3:
            case 4: {
                Intent intent = new Intent(msg.what == 3 ? ACTION_VOCAL_VOLUME : "music_volume_changed");
                // msg.obj must be a Float; 3 sends the vocal action and 4 the music action.
                intent.putExtra("new_volume", (Float) msg.obj);
                LocalBroadcastManager.getInstance(window.context).sendBroadcast(intent);
                return;
            }
            default:
        }
    }

    private static void handleLogin(BaseLoginHelper helper, Message msg) {
        switch (msg.what) {
            case 1:
                helper.finishLogin((Boolean) msg.obj);
                return;
            case 2:
                helper.showQrCode((String) msg.obj);
                return;
            case 3:
                helper.showVerifyInput(1, (Boolean) msg.obj);
                return;
            case 4:
                helper.showVerifyInput(2, (Boolean) msg.obj);
                return;
            case 5:
                // The pending flag is cleared before the login restarts from the start URL.
                helper.pending = false;
                helper.startLogin(helper.getStartUrl());
                return;
            case 6:
                helper.webView.loadUrl((String) msg.obj);
                return;
            default:
        }
    }
}
