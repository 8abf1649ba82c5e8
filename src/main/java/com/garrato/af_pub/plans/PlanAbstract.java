/*
 * A lightweight record of a live plan (id, name, platform and the path of its JSON details file)
 * that loads the full PlanDetails lazily and writes it back with Gson. getDetails reads the file
 * on first use. If the scripts version is not 2, it upgrades them and saves at once; if loading
 * gives null, it creates fresh details. saveDetails writes only when the details report changes,
 * then copies the name and platform back into this record. The details field is transient, so Gson
 * skips it when serializing this object.
 */
package com.garrato.af_pub.plans;

import com.google.gson.GsonBuilder;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfoAdapter;

import java.io.File;

import app.core3.AppUtils;

import app.platform.PlatformConfig;

public class PlanAbstract {
    private final String id;
    private final String detailsPath;
    private String displayName;
    private String platformID;
    /**
     * Cached details: null until getDetails loads or creates them, and cleared again by
     * deleteDetailsDirectory.
     */
    private transient PlanDetails detailsObj;
    /**
     * saveDetails sets this to the current time in milliseconds on every call, even when nothing
     * was written.
     */
    private long lastModifiedTime;

    /**
     * 直播计划基本信息构造函数。
     *
     * @param id          直播计划ID。
     * @param displayName 计划显示名称。
     * @param platformID  平台ID。
     * @param detailsPath 直播计划详细信息文件路径。
     * @param detailsObj  直播计划详细信息对象（可为null，此时在获取时从文件加载）。
     */
    public PlanAbstract(String id, String displayName, String platformID, String detailsPath, PlanDetails detailsObj) {
        this.id = id;
        this.displayName = displayName;
        this.platformID = platformID;
        this.detailsPath = detailsPath;
        this.detailsObj = detailsObj;
        // Keeps the supplied details' id in step with this record's id.
        if (this.detailsObj != null) {
            this.detailsObj.setId(id);
        }
    }

    /**
     * 存储计划详情（如果修改过的话）。
     */
    public final void saveDetails() {
        if (detailsObj != null && detailsObj.isModified()) {
            // The same PlanScriptsInfo adapter is registered for loading and saving, so the
            // scripts part round-trips in one format; pretty printing only changes the layout.
            AppUtils.saveObjectToFile(new GsonBuilder().registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter()).setPrettyPrinting().create(), detailsObj, detailsPath);
            // Clearing the flag after writing means a second call with no new changes skips the
            // write.
            detailsObj.clearModified();
            // Pulls the name and platform from the details, so edits made through PlanDetails show
            // up in this record.
            displayName = detailsObj.getDisplayName();
            platformID = detailsObj.getPlatformID();
        }
        lastModifiedTime = System.currentTimeMillis();
    }

    /**
     * 删除直播计划详情所在文件夹。
     * 注意：如果该计划的详情已经加载到内存中，则会被清除。
     *
     * @return 删除结果。
     */
    public final boolean deleteDetailsDirectory() {
        detailsObj = null;
        // Deletes the parent folder of the details file, so each plan's file needs a folder of its
        // own. The cached details are dropped first, so a later getDetails reloads or recreates
        // them.
        return AppUtils.deleteRecursively(new File(detailsPath).getParent());
    }

    /**
     * 获取直播计划显示名称。
     *
     * @return 显示名称。
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * 获取直播计划ID。
     *
     * @return  ID。
     */
    public final String getId() {
        return id;
    }

    /**
     * 获取直播计划最后修改时间。
     *
     * @return 时间戳（毫秒）。
     */
    public final long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * 获取直播计划详情对象。
     *
     * @return 直播计划详情对象。
     */
    public final PlanDetails getDetails() {
        if (detailsObj == null) {
            detailsObj = (PlanDetails) AppUtils.loadObjectFromFile(new GsonBuilder().registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter()).create(), detailsPath, PlanDetails.class);
            if (detailsObj != null) {
                // Version 2 is treated as current. Older data is upgraded and passed to
                // saveDetails, which writes only if the details then report being modified.
                // Otherwise the flag is cleared so the data just loaded is not rewritten.
                PlanScriptsInfo scriptsInfo = detailsObj.getScriptsInfo();
                // 话术信息版本不为2时先升级再保存
                if (scriptsInfo.getVersion() != 2) {
                    scriptsInfo.upgradeToCurrentVersion();
                    saveDetails();
                } else {
                    detailsObj.clearModified();
                }
            } else {
                // When loading gives null, new empty details are built from this record's fields;
                // nothing is written until saveDetails sees a change.
                detailsObj = new PlanDetails(id, displayName, platformID);
            }
        }
        return detailsObj;
    }

    /**
     * 获取直播计划详情对象配置文件。
     *
     * @return 配置文件。
     */
    public final File getDetailsFile() {
        return new File(detailsPath);
    }

    /**
     * 获取平台ID。
     *
     * @return  平台ID。
     */
    public final String getPlatformID() {
        return platformID;
    }

    /**
     * 获取平台Key。
     *
     * @return  平台Key。
     */
    public final String getPlatformKey() {
        // The key is whatever PlatformConfig.getPlatformName returns for the stored platform ID.
        return PlatformConfig.getPlatformName(platformID);
    }
}
