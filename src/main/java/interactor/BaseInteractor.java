package interactor;

import android.view.View;

import app.kuaishou.ProductInfo;
import app.kuaishou.RoomMessage;

/**
 * What CoreService asks of a platform's live console: log in, tell whether the room is live, read
 * and send room messages, mute a viewer, read the cart and point the room at a product. Each
 * subclass drives one platform's web console; the calls run on the live worker thread.
 */
public abstract class BaseInteractor {
    public final Object context;
    private View contentView;
    private int streamingState;

    public BaseInteractor(Object context) {
        this.context = context;
    }

    /**
     * The view that holds the console's WebView, made once.
     */
    public final View getContentView() {
        if (contentView == null) {
            contentView = createView();
        }
        return contentView;
    }

    /**
     * Records the live state the service decided on; a change reaches onStreamingStatesChanged.
     */
    public final void updateStreamingState(int state) {
        if (state != streamingState) {
            streamingState = state;
            onStreamingStatesChanged(state);
        }
    }

    public void onStreamingStatesChanged(int state) {
    }

    public boolean muteLiveRoomAudience(String userName) {
        return false;
    }

    public abstract View createView();

    public abstract void release();

    public abstract boolean login();

    /**
     * 1 live, 2 not live, 3 the state could not be read.
     */
    public abstract int getStreamingState();

    public abstract RoomMessage[] fetchRoomMessages();

    public abstract boolean sendInteractionMessage(String message);

    public abstract ProductInfo[] getCartProductsInfo();

    public abstract ProductInfo[] peekCartProductsInfo();

    public abstract boolean promoteProductByProductId(String productId);

    public abstract boolean promoteProductByPosition(int position);
}
