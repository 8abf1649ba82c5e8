/*
 * Holds two switches, both on by default, that decide whether the variant of a script with the
 * viewer's name and the variant without it are used. The welcome and thanks configurations extend
 * this class and read the switches when they count scripts for their status and their text-length
 * totals.
 */
package com.garrato.af_pub.plans.Interactions;

public class BasicInteraction {
    private boolean applyWithAudienceNameInteraction;
    private boolean applyWithoutAudienceNameInteraction;

    /**
     * Both switches start on, so a new object counts every script list until a caller turns one of
     * them off.
     */
    public BasicInteraction() {
        this.applyWithAudienceNameInteraction = true;
        this.applyWithoutAudienceNameInteraction = true;
    }

    /**
     * 判断是否使用带观众名字的互动。
     *
     * @return 判断结果。
     */
    public final boolean isApplyWithAudienceNameInteraction() { return applyWithAudienceNameInteraction; }

    /**
     * 判断是否使用无观众名字的互动。
     *
     * @return 判断结果。
     */
    public final boolean isApplyWithoutAudienceNameInteraction() { return applyWithoutAudienceNameInteraction; }

    /**
     * 设置是否使用带观众名字的互动。
     *
     * @param applyWithAudienceNameInteraction 设置结果。
     */
    public final void setApplyWithAudienceNameInteraction(boolean applyWithAudienceNameInteraction) { this.applyWithAudienceNameInteraction = applyWithAudienceNameInteraction; }

    /**
     * 设置是否使用无观众名字的互动。
     *
     * @param applyWithoutAudienceNameInteraction 设置结果。
     */
    public final void setApplyWithoutAudienceNameInteraction(boolean applyWithoutAudienceNameInteraction) { this.applyWithoutAudienceNameInteraction = applyWithoutAudienceNameInteraction; }
}
