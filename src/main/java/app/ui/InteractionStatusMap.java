/*
 * Precomputes a table from each InteractionStatus ordinal to a fixed case number (OK 1, WARN 2,
 * ERROR 3), so a switch can branch on stable ints that do not depend on the enum's order.
 */
package app.ui;

import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;

// Maps interaction statuses to switch case indices
public abstract class InteractionStatusMap {
    public static final int[] $SwitchMap$com$garrato$af_pub$plans$Interactions$PlanInteractionInfo$InteractionStatus = new int[PlanInteractionInfo.InteractionStatus.values().length];

    static {
        // Each entry has its own try, so a constant missing from the enum loaded at run time
        // leaves the others filled; an unmapped slot stays 0.
        try {
            $SwitchMap$com$garrato$af_pub$plans$Interactions$PlanInteractionInfo$InteractionStatus[PlanInteractionInfo.InteractionStatus.OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garrato$af_pub$plans$Interactions$PlanInteractionInfo$InteractionStatus[PlanInteractionInfo.InteractionStatus.WARN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$garrato$af_pub$plans$Interactions$PlanInteractionInfo$InteractionStatus[PlanInteractionInfo.InteractionStatus.ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
