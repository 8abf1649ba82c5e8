/*
 * Service side of the plan-status Binder interface: onTransact checks the caller's descriptor,
 * answers the interface query and routes code 1 to getPlanId, which reads the service's current
 * plan.
 */
package app.live.task;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanDetails;

public final class PlanStatusStub extends Binder implements CoreServiceStatus {
    public static final int defaultId = 0;
    public final CoreService service;

    public PlanStatusStub(CoreService coreService) {
        super();
        this.service = coreService;
        // Registering this object lets an in-process queryLocalInterface return it directly
        // instead of a proxy.
        attachInterface(this, "com.garrato.af_pub.core.CoreServiceStatus");
    }

    @Override
    public final String getPlanId() {
        PlanDetails planDetails = this.service.planDetails;
        // With no plan loaded the caller gets an empty string rather than an exception.
        return planDetails != null ? planDetails.getId() : "";
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String interfaceDescriptor = "com.garrato.af_pub.core.CoreServiceStatus";
        // 16777215 is IBinder.LAST_CALL_TRANSACTION, so only user-call codes must carry the
        // descriptor the proxy writes.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(interfaceDescriptor);
        }
        // 1598968902 is IBinder.INTERFACE_TRANSACTION, the framework's descriptor query, answered
        // without a descriptor check.
        if (code == 1598968902) {
            reply.writeString(interfaceDescriptor);
            return true;
        }
        if (code == 1) {
            String planId = getPlanId();
            // Write order mirrors the proxy's reads: the no-exception marker first, then the id.
            reply.writeNoException();
            reply.writeString(planId);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
