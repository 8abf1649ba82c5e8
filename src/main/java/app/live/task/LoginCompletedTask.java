/*
 * Applies a login result to the service when run: a result from a superseded interactor is
 * dropped; otherwise paused is cleared and, unless the service is stopping, success updates the
 * overlay status and posts a message to the worker handler, while failure saves a failed login
 * state, stops the plan and broadcasts a login-failed intent.
 */
package app.live.task;

import android.content.Intent;

import com.garrato.af_pub.core.CoreService;

import interactor.BaseInteractor;

import app.platform.PlatformConfig;

import app.core3.Logger;

public final class LoginCompletedTask implements Runnable {
    public final CoreService service;
    public final BaseInteractor interactor;
    public final boolean loginSucceeded;

    public LoginCompletedTask(CoreService coreService, BaseInteractor baseInteractor, boolean z) {
        this.service = coreService;
        this.interactor = baseInteractor;
        this.loginSucceeded = z;
    }

    @Override
    public final void run() {
        CoreService coreService = this.service;
        BaseInteractor baseInteractor = this.interactor;
        boolean z = this.loginSucceeded;
        // Identity check: a result that arrives after currentPlayer was replaced belongs to the
        // old interactor and must not touch the new session.
        if (baseInteractor != coreService.currentPlayer) {
            Logger.error("CoreService", "handleLoginCompleted during new Interactor launch, ignore.");
            return;
        }
        // Cleared before the stopping check, so even an ignored login leaves the service unpaused.
        coreService.paused = false;
        if (!coreService.stopping) {
            if (z) {
                Logger.debug("CoreService", "Login Success.");
                coreService.overlayController.setStatusText(coreService.getString(2131755081));
                coreService.workerHandler.obtainMessage(2).sendToTarget();
                return;
            }
            Logger.warn("CoreService", "Login failed.");
            PlatformConfig.saveLoginState(coreService, coreService.planDetails.getPlatformID(), false);
            coreService.handleStop();
            Intent intent = new Intent("com.garrato.af_pub.login_failed");
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(coreService.getPackageName());
            coreService.sendBroadcast(intent);
            return;
        }
        Logger.warn("CoreService", "Login done while service is being stopped, ignore...");
    }
}
