/*
 * Keeps the list of timed room messages and the interval between sends, and reports a status from
 * the message count. The list is null until the first add; adds go through AppUtils and then
 * return a new array from getMessages. Unlike the other interaction types, it does not extend
 * BasicInteraction, so no name switches apply.
 */
package com.garrato.af_pub.plans.Interactions;

import java.util.List;

import app.core3.AppUtils;

public class RoomMessageInteraction {
    /**
     * Defaults to 180, and setMessageSendInterval stores any value without a range check.
     */
    private long messageSendInterval;
    private List<String> messages;

    public RoomMessageInteraction() {
        messageSendInterval = 180;
    }

    /**
     * 添加一条消息至当前列表。
     *
     * @param message 待添加文本内容。
     * @return 添加成功后已包括所有元素的新列表。
     */
    public final String[] addMessage(String message) {
        messages = AppUtils.appendToList(messages, message);
        return getMessages();
    }

    /**
     * 添加多条消息至当前列表。
     *
     * @param messageArray 待添加文本内容列表。
     * @return 添加成功后已包括所有元素的新列表。
     */
    public final String[] addMessages(String[] messageArray) {
        // Appends every entry of the array in one call and returns the combined snapshot.
        messages = AppUtils.addAllToList(messages, messageArray);
        return getMessages();
    }

    /**
     * 删除某1条消息。
     *
     * @param messageIndex 信息位置。
     * @return 删除成功后已包括所有元素的新列表。
     */
    public final String[] removeMessage(int messageIndex) {
        return (String[]) AppUtils.removeRangeToArray(messageIndex, 1, messages);
    }

    /**
     * 获取信息发送时间间隔。
     *
     * @return 时间间隔。
     */
    public final long getMessageSendInterval() {
        return messageSendInterval;
    }

    /**
     * 获取所有定时房间消息。
     *
     * @return 返回包括所有房间消息文本的数组对象。
     */
    public final String[] getMessages() {
        return (String[]) AppUtils.listToArray(messages);
    }

    /**
     * 获取交互对象的状态。
     *
     * @return 当前交互配置文件的状态。
     */
    public final PlanInteractionInfo.InteractionStatus getInteractionStatus() {
        // A null list counts as zero messages. Zero gives ERROR, 1 to 4 give WARN and 5 or more
        // give OK; for example, 3 messages give WARN.
        int totalMessageCount = messages != null ? messages.size() : 0;

        if (totalMessageCount == 0)
            return PlanInteractionInfo.InteractionStatus.ERROR;
        else if (totalMessageCount < 5)
            return PlanInteractionInfo.InteractionStatus.WARN;
        else
            return PlanInteractionInfo.InteractionStatus.OK;
    }

    /**
     * 设置定时发送消息时间间隔。
     *
     * @param interval 定时发送消息时间间隔。
     */
    public final void setMessageSendInterval(long interval) {
        messageSendInterval = interval;
    }
}
