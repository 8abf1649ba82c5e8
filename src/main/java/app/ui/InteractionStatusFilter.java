/*
 * A predicate over interaction statuses: mode 0 accepts only OK, every other mode accepts only
 * ERROR, and any other status is rejected; an argument that is not a status fails the cast.
 */
package app.ui;

import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;

import java.util.function.Predicate;

public final class InteractionStatusFilter implements Predicate {

    public final int mode;

    public InteractionStatusFilter(int mode) {this.mode = mode;}

    public final boolean test(Object v) {
        PlanInteractionInfo.InteractionStatus status = (PlanInteractionInfo.InteractionStatus) v;
        switch (mode) {
            case 0: {
                return status == PlanInteractionInfo.InteractionStatus.OK;
            } 
            default: {
                return status == PlanInteractionInfo.InteractionStatus.ERROR;
            } 
        }
    }
}
