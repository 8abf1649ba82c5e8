/*
 * Receives a font-load result and dispatches it by mode. Mode 0 delivers it to a PlanManager. Any
 * other mode treats the target as a font name, takes all callbacks pending for that name from
 * FontLoader's shared map, and passes the same result to each of them.
 */
package app.core;

import app.collection.SimpleMap;
import app.engine.PlanManager;

import java.util.ArrayList;

public final class ResultCallback {
    public final int mode;
    public final Object target;

    public ResultCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public final void onResult(Object obj) {
        switch (this.mode) {
            case 0:
                RoomMessage roomMessage = (RoomMessage) obj;
                if (roomMessage == null) {
                    // A null result is replaced with code -3, so onFontResult never receives null.
                    roomMessage = new RoomMessage(-3);
                }
                ((PlanManager) this.target).onFontResult(roomMessage);
                break;
            default:
                RoomMessage result = (RoomMessage) obj;
                ArrayList callbacks;
                synchronized (FontLoader.lock) {
                    SimpleMap pending = FontLoader.pendingCallbacks;
                    callbacks = (ArrayList) pending.getOrDefault((String) this.target, null);
                    // With no entry for the key, another delivery already took the list, so
                    // nothing runs and each waiter is notified at most once.
                    if (callbacks == null) {
                        return;
                    }
                    // Removing the list while holding the lock means that callbacks registered
                    // after this point start a new list rather than being lost in this delivery.
                    pending.remove((String) this.target);
                }
                // Callbacks run outside the lock
                for (int i = 0; i < callbacks.size(); i++) {
                    ((ResultCallback) callbacks.get(i)).onResult(result);
                }
                break;
        }
    }
}
