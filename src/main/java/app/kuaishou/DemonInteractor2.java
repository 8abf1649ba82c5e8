/*
 * Stands in for a live room: it reports being logged in and live, logs product and message
 * requests without acting on them, and hands out at most three scripted room messages, one per
 * poll, spaced more than 15 seconds apart. The first call to getStreamingState starts the clock.
 * fetchRoomMessages then emits a join, a comment taken from the plan details, and a like, in that
 * order, tracked by three flags.
 */
package app.kuaishou;

import interactor.BaseInteractor;

import app.text.StringJoiner;

import android.content.Context;
import android.view.View;

import com.garrato.af_pub.plans.PlanDetails;

public class DemonInteractor2
        extends BaseInteractor {
    /**
     * Milliseconds of the last emitted message; -1 means the clock has not started. Since now
     * minus -1 exceeds 15 s, a poll made before any state query fires at once.
     */
    public long lastFetchTime;
    public PlanDetails planDetails;

    public DemonInteractor2(Context context) {
        super(context);
        this.lastFetchTime = -1L;
    }

    public DemonInteractor2(Context context, PlanDetails planDetails) {
        this(context);
        this.planDetails = planDetails;
    }

    @Override
    public void release() {

    }

    @Override
    public View createView() {
        return null;
    }

    @Override
    public int getStreamingState() {
        // Only the first call sets the clock, so the first scripted message comes more than 15 s
        // after it; later calls leave the time alone.
        if (this.lastFetchTime < 0L)
            this.lastFetchTime = System.currentTimeMillis();
        return 1;
    }

    @Override
    public final boolean login() {
        return true;
    }

    // 每隔 15 秒依次模拟一次进入、评论、点赞
    @Override
    public RoomMessage[] fetchRoomMessages() {
        RoomMessage roomMessage = null;

        // Example: state is queried at t=0 and polls come at 10 s, 16 s and 20 s, giving null, a
        // join, then null; the next message needs t past 31 s.
        if (((!this.joinSent) || (!this.commentSent) || (!this.likeSent)) &&
                (System.currentTimeMillis() - this.lastFetchTime > 15L * 1000L)
        ) {
            if (!this.joinSent) {
                roomMessage = new RoomMessage("盛夏光年", 2, null);
                this.joinSent = true;
            } else if (!this.commentSent) {
                String s = null;
                if (this.planDetails != null) {
                    String[] texts = this.planDetails.getInteractionInfo().getRoomMessageInteraction().getMessages();
                    if (texts != null) {
                        s = texts[0];
                    }
                }
                // Without plan details or message texts the comment slot is still used up below,
                // so that poll returns null and the like follows 15 s later.
                if (s != null) {
                    roomMessage = new RoomMessage(
                            "盛夏光年",
                            1,
                            s);
                }
                this.commentSent = true;
            } else if (!this.likeSent) {
                roomMessage = new RoomMessage("盛夏光年", 4, null);
                this.likeSent = true;
            }
            // The clock resets even when the comment slot produced no message.
            this.lastFetchTime = System.currentTimeMillis();
        }

        return (roomMessage != null) ? new RoomMessage[]{roomMessage} : null;
    }

    @Override
    public ProductInfo[] getCartProductsInfo() {
        return null;
    }

    @Override
    public final ProductInfo[] peekCartProductsInfo() {
        return null;
    }

    @Override
    public final boolean promoteProductByProductId(String productId) {
        StringJoiner.logWithValue("Demon promoteProduct: ",
                productId,
                "DemonInteractor");
        return true;
    }

    @Override
    public boolean promoteProductByPosition(int position) {
        return true;
    }

    @Override
    public final boolean sendInteractionMessage(String message) {
        StringJoiner.logWithValue("Demon sendInteractionMessage: ",
                message,
                "DemonInteractor");
        return true;
    }

    /**
     * These default to false; once all three are set, every later poll returns null.
     */
    public boolean commentSent;
    public boolean likeSent;
    public boolean joinSent;
}
