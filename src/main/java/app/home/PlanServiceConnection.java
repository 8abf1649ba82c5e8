/*
 * When the live service binds, reads the id of the plan it is running and stores it on the
 * fragment. If the plan list adapter exists, the id is also set as the adapter's runningPlanId and
 * the list is refreshed.
 */
package app.home;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.garrato.af_pub.fragment.HomeFragmentPlan;

import app.core3.Logger;
import app.live.task.CoreServiceStatus;
import app.live.task.PlanStatusProxy;

/**
 * Asks the live service which plan it runs, so the plans tab can mark it.
 */
public final class PlanServiceConnection implements ServiceConnection {
    public final HomeFragmentPlan fragment;

    public PlanServiceConnection(HomeFragmentPlan fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // In the same process the binder returns the local object. Otherwise a PlanStatusProxy
        // wraps the binder so the call crosses processes.
        IInterface local = binder.queryLocalInterface("com.garrato.af_pub.core.CoreServiceStatus");
        CoreServiceStatus status;
        if (local instanceof CoreServiceStatus) {
            status = (CoreServiceStatus) local;
        } else {
            PlanStatusProxy proxy = new PlanStatusProxy();
            proxy.remote = binder;
            status = proxy;
        }
        try {
            fragment.activePlanId = status.getPlanId();
        } catch (RemoteException e) {
            Logger.errorWithException("HomeFragmentPlan", "getPlanId failed", e);
            // If the call fails, the adapter keeps its previous running plan.
            return;
        }
        // The adapter may not exist yet. activePlanId is stored anyway, and taps on plans pass it
        // along.
        if (fragment.planAdapter != null) {
            fragment.planAdapter.runningPlanId = fragment.activePlanId;
            fragment.planAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
