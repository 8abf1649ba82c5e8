/*
 * Holds the full settings of one live plan: its scripts, its interaction configuration, its voice
 * choices and its identity fields. The modified flag that PlanAbstract checks and clears comes
 * from PlanBase, since this class defines no such methods. The two sub-objects are final and
 * created in the constructor, so callers change them in place through the getters, and
 * PlanAbstract loads and saves the whole object as JSON.
 */
package com.garrato.af_pub.plans;

import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import base.PlanBase;

import app.platform.PlatformConfig;

public class PlanDetails extends PlanBase {
    /**
     * Final and built in the constructor; when PlanAbstract loads or saves, this part goes through
     * PlanScriptsInfoAdapter.
     */
    private final PlanScriptsInfo scriptsInfo;
    private final PlanInteractionInfo interactionInfo;
    private String voiceId;
    private String voiceName;
    private String secondaryVoice;
    private String id;
    private String displayName;
    /**
     * Defaults to 0, and no method in this class changes it.
     */
    private int voiceSwitchIntervalInMinute = 0;

    /**
     * Kept apart from voiceId and secondaryVoice; no method in this class sets it.
     */
    private String supplementaryVoiceId;

    private String platformID;

    /**
     * Both sub-objects start with their own defaults, such as a 180 message interval and a 0.5
     * auto-answer ratio.
     */
    public PlanDetails(String id, String displayName, String platformID) {
        scriptsInfo = new PlanScriptsInfo();
        interactionInfo = new PlanInteractionInfo();

        this.id = id;
        this.displayName = displayName;
        this.platformID = platformID;
    }

    /**
     * 获取直播计划展示名称。
     *
     * @return 配置中定义的Name属性值。
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * 获取直播计划id。
     *
     * @return 配置中定义的id属性值。
     */
    public final String getId() {
        return id;
    }

    /**
     * 获取本次直播交互内容。
     *
     * @return 交互对象信息说明。
     */
    public final PlanInteractionInfo getInteractionInfo() {
        return interactionInfo;
    }

    /**
     * 获取直播平台ID。
     *
     * @return 平台ID。
     */
    public final String getPlatformID() {
        return platformID;
    }

    /**
     * 获取直播平台Key。
     *
     * @return 平台Key。
     */
    public final String getPlatformKey() {
        // Looks up the name for the stored platform ID through PlatformConfig, the same lookup
        // PlanAbstract.getPlatformKey performs.
        return PlatformConfig.getPlatformName(getPlatformID());
    }

    /**
     * 获取直播话术信息。
     *
     * @return 话术信息对象。
     */
    public final PlanScriptsInfo getScriptsInfo() {
        return scriptsInfo;
    }

    /**
     * 获取第二发音人。
     *
     * @return 第二发音人。
     */
    public final String getSecondaryVoice() {
        return secondaryVoice;
    }

    /**
     * 获取补充语音ID值。
     *
     * @return 补充语音ID。
     */
    public final String getSupplementaryVoiceId() {
        return supplementaryVoiceId;
    }

    /**
     * 获取配置文件中定义的语音ID值。
     *
     * @return 语音ID值。
     */
    public final String getVoiceId() {
        return voiceId;
    }

    /**
     * 获取配置文件中定义的语音Name。
     *
     * @return 语音Name值。
     */
    public final String getVoiceName() {
        return voiceName;
    }

    /**
     * 获取语音切换的时间间隔（单位：分钟）。
     *
     * @return 语音切换的时间间隔（单位：分钟）。
     */
    public final int getVoiceSwitchIntervalInMinute() {
        return voiceSwitchIntervalInMinute;
    }

    /**
     * After a write, PlanAbstract.saveDetails copies this value back into its own record.
     */
    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * PlanAbstract calls this so the details carry the same id as the record that owns them.
     */
    public final void setId(String id) {
        this.id = id;
    }

    public final void setPlatformID(String platformID) {
        this.platformID = platformID;
    }

    /**
     * 设置本次直播语音对象信息。
     *
     * @param voiceId         语音朗读的发音人ID。
     * @param voiceName       语音朗读的发音人Name。
     * @param secondaryVoice  第二发音人。
     */
    public final void setVoice(String voiceId, String voiceName, String secondaryVoice) {
        // Sets all three voice fields together, so a null argument clears the matching field.
        this.voiceId = voiceId;
        this.voiceName = voiceName;
        this.secondaryVoice = secondaryVoice;
    }
}
