/*
 * Holds four script lists for thanking viewers: gift scripts and like scripts, each with and
 * without the viewer's name. Single adds append, the insert methods place an entry through
 * AppUtils.setListElement, and the removes drop one entry at a position. Single-entry mutators
 * return an array snapshot, while the array adds return nothing. The inherited switches decide
 * which lists count toward the status and toward the no-name text-length totals, so turning a
 * switch off makes its lists look empty to those checks.
 */
package com.garrato.af_pub.plans.Interactions;

import java.util.List;

import app.core3.AppUtils;

public class ThankfulInteraction extends BasicInteraction {
    /**
     * All four lists start null and are created by AppUtils on the first add or insert; the status
     * and length methods treat null as empty.
     */
    private List<String> withAudienceNameGiftScripts;
    private List<String> withoutAudienceNameGiftScripts;
    private List<String> withAudienceNameLikeScripts;
    private List<String> withoutAudienceNameLikeScripts;

    /**
     * 感谢模块构造函数。
     */
    public ThankfulInteraction() {

    }

    /**
     * 插入不包含观众名称的点赞话术。
     *
     * @param where  插入位置。
     * @param script 话术。
     * @return 插入后的数据集。
     */
    public final String[] insertWithoutAudienceNameLikeScript(int where, String script) {
        // Goes through setListElement, whereas QuestionInteraction's inserts use insertIntoList;
        // the returned array shows the list as it is after the call.
        withoutAudienceNameLikeScripts = AppUtils.setListElement(withoutAudienceNameLikeScripts, where, script);
        return getWithoutAudienceNameLikeScripts();
    }

    /**
     * 添加送礼带有观众名称的话术数组。
     *
     * @param scriptArray 话术数组。
     */
    public final void addWithAudienceNameGiftScripts(String[] scriptArray) {
        // Appends the whole array in one call; unlike the single-script add, it returns no
        // snapshot.
        withAudienceNameGiftScripts = AppUtils.addAllToList(withAudienceNameGiftScripts, scriptArray);
        getWithAudienceNameGiftScripts();
    }

    /**
     * 添加送礼带有观众名称的话术。
     *
     * @param script 话术。
     * @return 添加后的数据集。
     */
    public final String[] addWithAudienceNameGiftScript(String script) {
        // The list AppUtils returns replaces the field, so a null list becomes a one-element list
        // here.
        withAudienceNameGiftScripts = AppUtils.appendToList(withAudienceNameGiftScripts, script);
        return getWithAudienceNameGiftScripts();
    }

    /**
     * 添加点赞带有观众名称的话术数组。
     *
     * @param scriptArray 话术数组。
     */
    public final void addWithAudienceNameLikeScripts(String[] scriptArray) {
        withAudienceNameLikeScripts = AppUtils.addAllToList(withAudienceNameLikeScripts, scriptArray);
        getWithAudienceNameLikeScripts();
    }

    /**
     * 添加点赞带有观众名称的话术。
     *
     * @param script 话术。
     * @return 添加后的数据集。
     */
    public final String[] addWithAudienceNameLikeScript(String script) {
        withAudienceNameLikeScripts = AppUtils.appendToList(withAudienceNameLikeScripts, script);
        return getWithAudienceNameLikeScripts();
    }

    /**
     * 添加送礼不带观众名称的话术数组。
     *
     * @param scriptArray 话术数组。
     */
    public final void addWithoutAudienceNameGiftScripts(String[] scriptArray) {
        withoutAudienceNameGiftScripts = AppUtils.addAllToList(withoutAudienceNameGiftScripts, scriptArray);
        getWithoutAudienceNameGiftScripts();
    }

    /**
     * 添加送礼不带观众名称的话术。
     *
     * @param script 话术。
     * @return 添加后的数据集。
     */
    public final String[] addWithoutAudienceNameGiftScript(String script) {
        withoutAudienceNameGiftScripts = AppUtils.appendToList(withoutAudienceNameGiftScripts, script);
        return getWithoutAudienceNameGiftScripts();
    }

    /**
     * 添加点赞不带观众名称的话术数组。
     *
     * @param scriptArray 话术数组。
     */
    public final void addWithoutAudienceNameLikeScripts(String[] scriptArray) {
        withoutAudienceNameLikeScripts = AppUtils.addAllToList(withoutAudienceNameLikeScripts, scriptArray);
        getWithoutAudienceNameLikeScripts();
    }

    /**
     * 添加点赞不带观众名称的话术。
     *
     * @param script 话术。
     * @return 添加后的数据集。
     */
    public final String[] addWithoutAudienceNameLikeScript(String script) {
        withoutAudienceNameLikeScripts = AppUtils.appendToList(withoutAudienceNameLikeScripts, script);
        return getWithoutAudienceNameLikeScripts();
    }

    /**
     * 删除某条送礼带有观众名称的话术。
     *
     * @param where 需要删除的话术位置。
     * @return 删除操作后最终版本话术集合。
     */
    public final String[] removeWithAudienceNameGiftScript(int where) {
        // The cast needs removeRangeToArray to produce a String[] at runtime.
        return (String[]) AppUtils.removeRangeToArray(where, 1, withAudienceNameGiftScripts);
    }

    /**
     * 删除某条点赞带有观众名称的话术。
     *
     * @param where 需要删除的话术位置。
     * @return 删除操作后最终版本话术集合。
     */
    public final String[] removeWithAudienceNameLikeScript(int where) {
        return (String[]) AppUtils.removeRangeToArray(where, 1, withAudienceNameLikeScripts);
    }

    /**
     * 删除某条送礼不带观众名称的话术。
     *
     * @param where 需要删除的话术位置。
     * @return 删除操作后最终版本话术集合。
     */
    public final String[] removeWithoutAudienceNameGiftScript(int where) {
        return (String[]) AppUtils.removeRangeToArray(where, 1, withoutAudienceNameGiftScripts);
    }

    /**
     * 删除某条点赞不带观众名称的话术。
     *
     * @param where 需要删除的话术位置。
     * @return 删除操作后最终版本话术集合。
     */
    public final String[] removeWithoutAudienceNameLikeScript(int where) {
        return (String[]) AppUtils.removeRangeToArray(where, 1, withoutAudienceNameLikeScripts);
    }

    /**
     * 获取交互配置文件状态。
     *
     * @return 配置文件状态。
     */
    public final PlanInteractionInfo.InteractionStatus getInteractionStatus() {
        // The gift total counts the named list only when named scripts are enabled, and the
        // no-name list only when no-name scripts are enabled. withNameGiftCount is kept separately
        // for the WARN check below.
        int withNameGiftCount = 0;

        if (isApplyWithAudienceNameInteraction() && withAudienceNameGiftScripts != null)
            withNameGiftCount = withAudienceNameGiftScripts.size();

        int count = withNameGiftCount;

        if (isApplyWithoutAudienceNameInteraction() && withoutAudienceNameGiftScripts != null)
            count += withoutAudienceNameGiftScripts.size();

        // Likes are counted the same way as gifts, with withNameLikeCount kept apart for the WARN
        // check.
        int withNameLikeCount = 0;

        if (isApplyWithAudienceNameInteraction() && withAudienceNameLikeScripts != null)
            withNameLikeCount = withAudienceNameLikeScripts.size();

        int otherCount = withNameLikeCount;

        if (isApplyWithoutAudienceNameInteraction() && withoutAudienceNameLikeScripts != null)
            otherCount += withoutAudienceNameLikeScripts.size();

        // The result is ERROR when gifts or likes have no usable script at all. It is WARN when
        // both kinds have some scripts but either kind lacks a named one, which includes the named
        // switch being off. Otherwise it is OK. For example, with both switches on, 2 named gift
        // scripts, no no-name gift scripts, no named like scripts and 3 no-name like scripts:
        // count is 2, otherCount is 3 and withNameLikeCount is 0, so the result is WARN.
        if (count == 0 || otherCount == 0)
            return PlanInteractionInfo.InteractionStatus.ERROR;
        else if (withNameGiftCount == 0 || withNameLikeCount == 0)
            return PlanInteractionInfo.InteractionStatus.WARN;

        return PlanInteractionInfo.InteractionStatus.OK;
    }

    /**
     * 获取送礼带有观众名称话术。
     *
     * @return 话术列表。
     */
    public final String[] getWithAudienceNameGiftScripts() {
        return (String[]) AppUtils.listToArray(withAudienceNameGiftScripts);
    }

    /**
     * 获取点赞带有观众名称话术。
     *
     * @return 话术列表。
     */
    public final String[] getWithAudienceNameLikeScripts() {
        return (String[]) AppUtils.listToArray(withAudienceNameLikeScripts);
    }

    /**
     * 获取所有送礼物不带观众名称话术文字总字数。
     *
     * @return 字符总数。
     */
    public final int getWithoutAudienceNameGiftTextLength() {
        int count = 0;

        // The total is 0 whenever the no-name switch is off, even if scripts exist. Each script
        // must be non-null; for example, "谢谢" and "thanks" give 2 + 6 = 8.
        if (isApplyWithoutAudienceNameInteraction() && withoutAudienceNameGiftScripts != null)
            for (String script : withoutAudienceNameGiftScripts) {
                count += script.length();
            }

        return count;
    }

    /**
     * 获取送礼不带观众名称话术。
     *
     * @return 话术列表。
     */
    public final String[] getWithoutAudienceNameGiftScripts() {
        return (String[]) AppUtils.listToArray(withoutAudienceNameGiftScripts);
    }

    /**
     * 获取所有点赞不带观众名称话术文字总字数。
     *
     * @return 字符总数。
     */
    public final int getWithoutAudienceNameLikeTextLength() {
        int count = 0;

        // Works like the gift total above, but sums the no-name like scripts and is gated by the
        // same switch.
        if (isApplyWithoutAudienceNameInteraction() && withoutAudienceNameLikeScripts != null)
            for (String script : withoutAudienceNameLikeScripts) {
                count += script.length();
            }

        return count;
    }

    /**
     * 获取点赞不带观众名称话术。
     *
     * @return 话术列表。
     */
    public final String[] getWithoutAudienceNameLikeScripts() {
        return (String[]) AppUtils.listToArray(withoutAudienceNameLikeScripts);
    }

    /**
     * 插入一条带有观众名称的送礼物话术。
     *
     * @param where        待插入位置。
     * @param wordTemplate 待插入话术模板。
     * @return 插入后的数据集。
     */
    public final String[] insertWithAudienceNameGiftScript(int where, String wordTemplate) {
        // Uses setListElement on the named gift list and returns the resulting snapshot, like the
        // other insert methods here.
        withAudienceNameGiftScripts = AppUtils.setListElement(withAudienceNameGiftScripts, where, wordTemplate);
        return getWithAudienceNameGiftScripts();
    }

    /**
     * 插入一条带有观众名称的点赞话术。
     *
     * @param where        待插入位置。
     * @param wordTemplate 待插入话术模板。
     * @return 插入后的数据集。
     */
    public final String[] insertWithAudienceNameLikeScript(int where, String wordTemplate) {
        withAudienceNameLikeScripts = AppUtils.setListElement(withAudienceNameLikeScripts, where, wordTemplate);
        return getWithAudienceNameLikeScripts();
    }

    /**
     * 插入一条不带有观众名称的送礼物话术。
     *
     * @param where        待插入位置。
     * @param wordTemplate 待插入话术模板。
     * @return 插入后的数据集。
     */
    public final String[] insertWithoutAudienceNameGiftScript(int where, String wordTemplate) {
        withoutAudienceNameGiftScripts = AppUtils.setListElement(withoutAudienceNameGiftScripts, where, wordTemplate);
        return getWithoutAudienceNameGiftScripts();
    }
}
