/*
 * Coalesces sheet state changes into one animation-frame callback for either a bottom sheet or a
 * side sheet. The constructor fixes kind and builds the matching callback around this instance.
 * scheduleSettle records the requested state in pendingState and posts that callback to the
 * sheet's view at most once while posted stays true. Calls made before the callback runs only
 * overwrite pendingState, so the last requested state is the one left for it.
 */
package app.tasks;

import app.sheet.SheetBehaviorRef;

import app.text.DispatchRunnable;

import app.view.ViewHelper;
import app.view.ViewTagStore;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

public final class SheetSettler {
    public final SheetBehaviorRef sheet;

    public final Runnable settleCallback;

    /**
     * Set once a callback is posted; nothing in this class clears it, so once it is true,
     * scheduleSettle only updates pendingState.
     */
    public boolean posted;

    public int pendingState;

    /**
     * 0 comes from the bottom-sheet constructor and 1 from the side-sheet one; scheduleSettle
     * treats every value other than 0 as a side sheet.
     */
    public final int kind;

    public SheetSettler(BottomSheetBehavior<?> behavior) {
        this.kind = 0;
        this.sheet = behavior;
        this.settleCallback = new TaskRunnable(0, this);
    }

    public SheetSettler(SideSheetBehavior<?> behavior) {
        this.kind = 1;
        this.sheet = behavior;
        this.settleCallback = new DispatchRunnable(2, this);
    }

    public final void scheduleSettle(int state) {
        Runnable callback = this.settleCallback;
        SheetBehaviorRef behaviorRef = this.sheet;
        switch (this.kind) {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behaviorRef;
                Reference reference = bottomSheetBehavior.U;
                // If the reference is missing or already cleared there is no view to post on, so
                // the call returns without even recording the state.
                if (reference != null && reference.get() != null) {
                    this.pendingState = state;
                    // Example: calls with states A then B before the frame runs post only once and
                    // leave pendingState at B.
                    if (!this.posted) {
                        View view = (View) bottomSheetBehavior.U.get();
                        TaskRunnable runnable = (TaskRunnable) callback;
                        WeakHashMap tags = ViewTagStore.tags;
                        ViewHelper.postOnAnimation(view, runnable);
                        this.posted = true;
                        return;
                    }
                    return;
                }
                return;
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) behaviorRef;
                Reference sideReference = sideSheetBehavior.p;
                // Same rule as the bottom-sheet branch: with no live view, nothing is recorded or
                // posted.
                if (sideReference != null && sideReference.get() != null) {
                    this.pendingState = state;
                    if (!this.posted) {
                        View sideView = (View) sideSheetBehavior.p.get();
                        DispatchRunnable sideRunnable = (DispatchRunnable) callback;
                        WeakHashMap sideTags = ViewTagStore.tags;
                        ViewHelper.postOnAnimation(sideView, sideRunnable);
                        this.posted = true;
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
