/*
 * Holds two welcome-script lists, one with the viewer's name and one without, and reads and
 * changes them through AppUtils helpers in the same way as ThankfulInteraction. Single-entry
 * mutators return a fresh array snapshot, while array adds return nothing. Status and the no-name
 * text length follow the inherited switches, so a disabled list counts as empty.
 */
package com.garrato.af_pub.plans.Interactions;

import java.util.List;

import app.core3.AppUtils;

public class WelcomeInteraction extends BasicInteraction {
    /**
     * Both lists are null until the first add or insert; the status and length methods treat null
     * as empty.
     */
    private List<String> withAudienceNameWelcomeScripts;
    private List<String> withoutAudienceNameWelcomeScripts;

    public WelcomeInteraction() {

    }

    /**
     * 添加带有观众名称话术组。
     *
     * @param scriptWordArray 话术词组。
     */
    public final void addWithAudienceNameWelcomeScripts(String[] scriptWordArray) {
        // Appends every entry of the array at once; no snapshot is returned, unlike the
        // single-entry add.
        withAudienceNameWelcomeScripts = AppUtils.addAllToList(withAudienceNameWelcomeScripts, scriptWordArray);
        getWithAudienceNameWelcomeScripts();
    }

    /**
     * 添加带有观众名称话术。
     *
     * @param scriptWord 话术词。
     * @return 添加后的话术集合。
     */
    public final String[] addWithAudienceNameWelcomeScript(String scriptWord) {
        // The field takes the list that appendToList returns, so the first add creates the list.
        withAudienceNameWelcomeScripts = AppUtils.appendToList(withAudienceNameWelcomeScripts, scriptWord);
        return getWithAudienceNameWelcomeScripts();
    }

    /**
     * 添加无观众名称话术组。
     *
     * @param scriptWordArray 话术词组。
     */
    public final void addWithoutAudienceNameWelcomeScripts(String[] scriptWordArray) {
        withoutAudienceNameWelcomeScripts = AppUtils.addAllToList(withoutAudienceNameWelcomeScripts, scriptWordArray);
        getWithoutAudienceNameWelcomeScripts();
    }

    /**
     * 添加无观众名称话术。
     *
     * @param scriptWord 话术词。
     * @return 添加后的话术集合。
     */
    public final String[] addWithoutAudienceNameWelcomeScript(String scriptWord) {
        withoutAudienceNameWelcomeScripts = AppUtils.appendToList(withoutAudienceNameWelcomeScripts, scriptWord);
        return getWithoutAudienceNameWelcomeScripts();
    }

    /**
     * 删除带有观众名称话术。
     *
     * @param where 待删除话术位置。
     * @return 删除结果。
     */
    public final String[] removeWithAudienceNameWelcomeScript(int where) {
        // The result is cast to String[], which requires AppUtils to return an array of that
        // runtime type.
        return (String[]) AppUtils.removeRangeToArray(where, 1, withAudienceNameWelcomeScripts);
    }

    /**
     * 删除无观众名称话术。
     *
     * @param where 待删除话术位置。
     * @return 删除结果。
     */
    public final String[] removeWithoutAudienceNameWelcomeScript(int where) {
        return (String[]) AppUtils.removeRangeToArray(where, 1, withoutAudienceNameWelcomeScripts);
    }

    /**
     * 获取当前交互状态。
     *
     * @return 状态结果。
     */
    public final PlanInteractionInfo.InteractionStatus getInteractionStatus() {
        // The named list counts only when named scripts are enabled. Its count is kept separately
        // so that WARN can flag a missing named variant.
        int withNameCount = 0;
        if (isApplyWithAudienceNameInteraction() && (withAudienceNameWelcomeScripts != null))
            withNameCount = withAudienceNameWelcomeScripts.size();

        int count = withNameCount;
        if (isApplyWithoutAudienceNameInteraction() && (withoutAudienceNameWelcomeScripts != null))
            count += withoutAudienceNameWelcomeScripts.size();

        // The result is ERROR when neither list has a usable script, WARN when only no-name
        // scripts count, and OK otherwise. For example, with the named switch off and 4 no-name
        // scripts, withNameCount is 0 and count is 4, so the result is WARN; with both switches on
        // and 1 named script, it is OK.
        if (count == 0)
            return PlanInteractionInfo.InteractionStatus.ERROR;
        else if (withNameCount == 0)
            return PlanInteractionInfo.InteractionStatus.WARN;
        else
            return PlanInteractionInfo.InteractionStatus.OK;
    }

    /**
     * 获取带有观众名称话术。
     *
     * @return 话术数组。
     */
    public final String[] getWithAudienceNameWelcomeScripts() {
        return (String[]) AppUtils.listToArray(withAudienceNameWelcomeScripts);
    }

    /**
     * 获取所有不带观众名称话术文字总字数。
     *
     * @return 字符总数。
     */
    public final int getWithoutAudienceNameWelcomeTextLength() {
        int count = 0;

        // Sums String.length() over the no-name scripts, only when the no-name switch is on. For
        // example, "hi" and "你好" give 4; with the switch off, the result is 0.
        if (isApplyWithoutAudienceNameInteraction() && withoutAudienceNameWelcomeScripts != null)
            for (String script : withoutAudienceNameWelcomeScripts) {
                count += script.length();
            }

        return count;
    }

    /**
     * 获取不带观众名称话术。
     *
     * @return 话术数组。
     */
    public final String[] getWithoutAudienceNameWelcomeScripts() {
        return (String[]) AppUtils.listToArray(withoutAudienceNameWelcomeScripts);
    }

    /**
     * 插入一条带有观众名称的话术。
     *
     * @param index        插入位置。
     * @param wordTemplate 待插入话术模板。
     * @return 插入结果。
     */
    public final String[] insertWithAudienceNameWelcomeScript(int index, String wordTemplate) {
        // Uses setListElement on the named list and returns the array as it is after the call.
        withAudienceNameWelcomeScripts = AppUtils.setListElement(withAudienceNameWelcomeScripts, index, wordTemplate);
        return getWithAudienceNameWelcomeScripts();
    }

    /**
     * 插入一条不带有观众名称的话术。
     *
     * @param index        插入位置。
     * @param wordTemplate 待插入话术模板。
     * @return 插入结果。
     */
    public final String[] insertWithoutAudienceNameWelcomeScript(int index, String wordTemplate) {
        // Same as the named insert above, applied to the no-name list.
        withoutAudienceNameWelcomeScripts = AppUtils.setListElement(withoutAudienceNameWelcomeScripts, index, wordTemplate);
        return getWithoutAudienceNameWelcomeScripts();
    }
}
