/*
 * Hands a batch of products to the service's script scheduler when run, but only while the service
 * reports it is live; otherwise the batch is dropped.
 */
package app.live.task;

import com.garrato.af_pub.core.CoreService;

import app.kuaishou.ProductInfo;

public final class ProcessItemsTask implements Runnable {
    public final int action;
    public final CoreService service;
    public final ProductInfo[] items;

    public ProcessItemsTask(CoreService coreService, ProductInfo[] productInfoArr, int i) {
        this.action = i;
        this.service = coreService;
        this.items = productInfoArr;
    }

    @Override
    public final void run() {
        CoreService coreService = this.service;
        ProductInfo[] productInfoArr = this.items;
        // Every action value, 0 or otherwise, takes the same path, so action does not change the
        // outcome.
        switch (this.action) {
            case 0:
                String[] strArr = CoreService.chatMessages;
                // The live check happens when the task runs, not when it is created, so items
                // queued before a stop are discarded.
                if (coreService.isLive()) {
                    coreService.scriptScheduler.enqueue(productInfoArr);
                    return;
                }
                return;
            default:
                String[] strArr2 = CoreService.chatMessages;
                if (coreService.isLive()) {
                    coreService.scriptScheduler.enqueue(productInfoArr);
                    return;
                }
                return;
        }
    }
}
