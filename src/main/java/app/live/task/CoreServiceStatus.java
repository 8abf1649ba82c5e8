/*
 * Binder interface for asking the running service for its plan identifier.
 */
package app.live.task;

import android.os.IInterface;
import android.os.RemoteException;

public interface CoreServiceStatus extends IInterface {
    String getPlanId() throws RemoteException;
}
