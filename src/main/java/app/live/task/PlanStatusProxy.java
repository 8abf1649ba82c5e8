/*
 * Client side of the plan-status Binder call: getPlanId marshals a request to remote and
 * unmarshals the reply, so remote must be set before any call.
 */
package app.live.task;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class PlanStatusProxy implements CoreServiceStatus {
    public IBinder remote;

    @Override
    public final String getPlanId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garrato.af_pub.core.CoreServiceStatus");
            remote.transact(1, data, reply, 0);
            // Rethrows an exception the stub reported, before the string is read.
            reply.readException();
            String planId = reply.readString();
            return planId;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
