/*
 * Bundles the four interaction configurations of a plan (welcome, thanks, question and timed room
 * messages) with a background-music folder, and folds their separate status checks into one
 * overall status. The constructor creates all four configurations, and the getters hand out those
 * same objects, so callers edit them in place. The folder is kept as a string and converted to and
 * from a Uri only at its accessors.
 */
package com.garrato.af_pub.plans.Interactions;

import android.net.Uri;

public class PlanInteractionInfo {
    private WelcomeInteraction welcomeInteraction;
    private ThankfulInteraction thankfulInteraction;
    private QuestionInteraction questionInteraction;
    private RoomMessageInteraction roomMessageInteraction;

    /**
     * Stored as the Uri's string form; null means no folder is set, and the getter then returns
     * null instead of parsing.
     */
    private String bgMusicDir;

    public PlanInteractionInfo() {
        welcomeInteraction = new WelcomeInteraction();
        thankfulInteraction = new ThankfulInteraction();
        questionInteraction = new QuestionInteraction();
        roomMessageInteraction = new RoomMessageInteraction();
    }

    /**
     * 获取交互配置中背景音乐所在文件夹。
     *
     * @return  背景音乐所在文件夹。
     */
    public final Uri getBgMusicDir(){
        return bgMusicDir!=null ? Uri.parse(bgMusicDir):null;
    }

    /**
     * 获取交互对象总体状态。
     *
     * @return 交互对象信息内部最严重的状态值。
     */
    public final InteractionStatus getInteractionStatus() {
        // Starts at OK, the least severe constant, and keeps whichever status compares higher by
        // enum order. For example, statuses OK, WARN, OK, ERROR from the four parts give ERROR,
        // and OK, WARN, OK, OK give WARN.
        InteractionStatus status = InteractionStatus.OK;
        InteractionStatus[] statusArray = new InteractionStatus[]{
                welcomeInteraction.getInteractionStatus(),
                thankfulInteraction.getInteractionStatus(),
                questionInteraction.getInteractionStatus(),
                roomMessageInteraction.getInteractionStatus()
        };

        for (InteractionStatus itemStatus : statusArray) {
            if (itemStatus.compareTo(status) > 0)
                status = itemStatus;
        }

        return status;
    }

    /**
     * 获取提问对接内容配置对象。
     *
     * @return 配置对象。
     */
    public final QuestionInteraction getQuestionInteraction() {
        return questionInteraction;
    }

    /**
     * 获取房间消息对接内容配置对象。
     *
     * @return  配置对象。
     */
    public final RoomMessageInteraction getRoomMessageInteraction() {
        return roomMessageInteraction;
    }

    /**
     * 获取感谢对接内容配置对象。
     *
     * @return 配置对象。
     */
    public final ThankfulInteraction getThankfulInteraction() {
        return thankfulInteraction;
    }

    /**
     * 获取欢迎对接内容配置对象。
     *
     * @return 配置对象。
     */
    public final WelcomeInteraction getWelcomeInteraction() {
        return welcomeInteraction;
    }

    /**
     * 设置交互配置中背景音乐所在文件夹。
     *
     * @param uri 背景音乐所在文件夹；若为null值则清除设置。
     *
     */
    public final void setBgMusicDir(Uri uri){
        // A null Uri clears the stored string, which makes getBgMusicDir return null again.
        if(uri==null)
            bgMusicDir = null;
        else
            bgMusicDir = uri.toString();
    }

    /**
     * Severity follows declaration order (OK, then WARN, then ERROR), and getInteractionStatus
     * relies on it through compareTo; reordering the constants changes which status wins.
     */
    public enum InteractionStatus {
        OK, // 正常。
        WARN, // 警告。
        ERROR // 错误。
    }
}
