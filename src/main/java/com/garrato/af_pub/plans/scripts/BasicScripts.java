/*
 * A named, ordered block of scripts with a weight, a tag filter and status thresholds. Rows are
 * normally String[] with the content in column 0 and the tag in getTagColumn(), and the tag and
 * filtering methods cast the list to that shape. getStatus compares getScriptCount with errorLimit
 * and warnLimit. The constructor calls the overridable setWeight, so an override runs before the
 * subclass's own fields are assigned.
 */
package com.garrato.af_pub.plans.scripts;

import android.text.TextUtils;

import app.core3.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicScripts<T> {

    public static final int PREDEFINED_SCRIPT_TYPE_TRANSITION = 1;
    public static final int PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC = 2;
    public static final int PREDEFINED_SCRIPT_TYPE_PROMOTION = 3;
    public static final int PREDEFINED_SCRIPT_TYPE_AFTER_SALE = 4;

    /**
     * Suggested minimum row counts: below the error limit a block is ERROR, and below the warn
     * limit it is WARN.
     */
    public static final int
            SUGGESTED_SCRIPTS_ERROR_LIMIT_ORDINARY = 10,
            SUGGESTED_SCRIPTS_ERROR_LIMIT_PRODUCT_DESC = 15,
            SUGGESTED_SCRIPTS_WARN_LIMIT_ORDINARY = 20,
            SUGGESTED_SCRIPTS_WARN_LIMIT_PRODUCT_DESC = 30;

    /**
     * Pseudo-tag for rows whose tag column is empty; getAvailableTags adds it last, and
     * getFilteredNames matches it against empty tags.
     */
    public static final String NO_TAG_DISPLAY_NAME = "无标签  ";
    public static final String
            PREDEFINED_SCRIPT_NAME_TRANSITION = "开场/转场",
            PREDEFINED_SCRIPT_NAME_PRODUCT_DESC = "商品描述",
            PREDEFINED_SCRIPT_NAME_PROMOTION = "优惠促销",
            PREDEFINED_SCRIPT_NAME_AFTER_SALE = "售后";
    public static final int
            PREDEFINED_SCRIPT_AUTO_QA = 5;
    public static final int PREDEFINED_SCRIPT_TYPE_CUSTOMIZE = 999;

    /**
     * Defaults to weight 1 and the ordinary limits 10 and 20.
     */
    public BasicScripts(String name, int type, int order) {
        this(name, type, order, 1.0f,
                SUGGESTED_SCRIPTS_ERROR_LIMIT_ORDINARY, SUGGESTED_SCRIPTS_WARN_LIMIT_ORDINARY);
    }

    public BasicScripts(String name, int type, int order, float weight, int errLimit, int warnLimit) {
        this.name = name;
        this.type = type;
        this.order = order;
        // Virtual call: a subclass override sees its own fields still unset at this point.
        setWeight(weight);
        this.errorLimit = errLimit;
        this.warnLimit = warnLimit;
    }

    /**
     * Null means no tag filter. It is package-private, so PlanScriptsInfo and
     * ProductDescriptionScripts read it directly.
     */
    String[] activatedTags;
    protected List<T> scripts;
    private String name;
    private int order, type, errorLimit, warnLimit;
    private float weight;

    @SuppressWarnings("unchecked")
    public final void appendScripts(Object[] scripts) {
        var list = this.scripts;
        // The insertion point comes from getScriptCount() rather than the list size, so a subclass
        // that overrides the count changes where rows go; with a null list the base count is 0,
        // matching the new empty list.
        var count = getScriptCount();
        if (list == null) list = new ArrayList<>();
        // The unchecked cast is not checked here; a wrong element type only fails later, when a
        // row is read as T.
        list.addAll(count, Arrays.asList((T[]) scripts));
        this.scripts = list;
        AppUtils.listToArray(list);
    }

    @SuppressWarnings("unchecked")
    public final void prependScripts(Object[] scripts) {
        var list = this.scripts;
        if (list == null) list = new ArrayList<>();
        list.addAll(0, Arrays.asList((T[]) scripts));
        this.scripts = list;
        AppUtils.listToArray(list);
    }

    public final void insertScript(int index, T object) {
        var list = AppUtils.insertIntoList(scripts, index, object);
        scripts = list;
        AppUtils.listToArray(list);
    }

    public final void appendScript(T object) {
        // Appends at getScriptCount(), with the same dependence on an overridden count as
        // appendScripts.
        var list = AppUtils.insertIntoList(scripts, getScriptCount(), object);
        scripts = list;
        AppUtils.listToArray(list);
    }

    public int getScriptCount() {
        return scripts != null ? scripts.size() : 0;
    }

    public final void removeScriptAt(int index) {
        AppUtils.removeRangeToArray(index, 1, scripts);
    }

    public final void removeLeadingScripts(int count) {
        AppUtils.removeRangeToArray(0, count, scripts);
    }

    public final String[] getActivatedTags() {
        return activatedTags;
    }

    public final int getErrorLimit() {
        return errorLimit;
    }

    public String[] getAvailableTags() {

        // Tags are only collected when the first row is a String[]; a null, empty or non-array
        // list gives null.
        if (scripts != null && !scripts.isEmpty()) {
            if (scripts.get(0) instanceof String[]) {
                ArrayList<String> tagList = new ArrayList<>();
                var hasNoTag = false;
                // noinspection unchecked
                final var scripts = (List<String[]>) (List<?>) this.scripts;

                for (String[] row : scripts) {
                    // Each row needs at least getTagColumn()+1 entries.
                    String rawTag = row[getTagColumn()];
                    if (TextUtils.isEmpty(rawTag)) {
                        hasNoTag = true;
                        continue;
                    }
                    // Keeps first-seen order without duplicates; e.g. tags [a, "", b, a] give [a,
                    // b, NO_TAG_DISPLAY_NAME].
                    if (!tagList.contains(rawTag))
                        tagList.add(rawTag);
                }

                if (hasNoTag) tagList.add(NO_TAG_DISPLAY_NAME);
                return AppUtils.listToArray(tagList);
            }
        }
        return null;
    }

    public int getTagColumn() {
        return 1;
    }

    public final String[] getFilteredNames() {
        final var scripts = this.scripts;
        if (scripts == null || scripts.isEmpty())
            return null;

        final var tags = activatedTags;
        if (tags == null) { // No tag filter: take the content of every script
            // noinspection unchecked
            return Arrays.stream(AppUtils.listToArray((List<String[]>) (List<?>) scripts))
                    .map(e -> e[0]).toArray(String[]::new);
        }

        final var tagsList = Arrays.asList(tags);
        final var containsNoTag = tagsList.contains(NO_TAG_DISPLAY_NAME);
        final var res = new ArrayList<String>();
        // noinspection unchecked
        for (var row : (List<String[]>) (List<?>) scripts) {
            final String content = row[0], tag = row[getTagColumn()];
            // && binds before ||, so a row is kept if it is untagged while the no-tag pseudo-tag
            // is active, or if its tag is listed; e.g. tags [x, NO_TAG_DISPLAY_NAME] keep rows
            // tagged x and untagged rows, and an empty tags array keeps none.
            if (containsNoTag && TextUtils.isEmpty(tag) || tagsList.contains(tag))
                res.add(content);
        }
        return AppUtils.listToArray(res);
    }

    public final String getName() {
        return name;
    }

    public final int getOrder() {
        return order;
    }

    public final Object[] getScriptsArray() {
        return AppUtils.listToArray(scripts);
    }

    public final PlanScriptsInfo.ScriptsStatus getStatus() {
        var count = getScriptCount();
        // E.g. with limits 10 and 20: 9 rows give ERROR, 10 to 19 give WARN and 20 or more give
        // OK.
        if (count < errorLimit) return PlanScriptsInfo.ScriptsStatus.ERROR;
        return count < warnLimit ? PlanScriptsInfo.ScriptsStatus.WARN : PlanScriptsInfo.ScriptsStatus.OK;
    }

    public final int getType() {
        return type;
    }

    public final int getWarnLimit() {
        return warnLimit;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        // E.g. 0.0000004 becomes 0, 0.9999995 becomes 1, -0.3 is clamped to 0, and 0.5 is kept.
        float zeroDelta = 1e-6f;
        // 与 0 差距足够小，就是 0
        if (Math.abs(weight) < zeroDelta) weight = 0.0f;
        // 与 1 差距足够小，就是 1
        else if (Math.abs(weight - 1.0f) < zeroDelta) weight = 1.0f;
            // 最小值为 0
        else weight = Math.max(0.0f, weight);
        this.weight = weight;
    }

    public final void setActivatedTags(String[] activatedTags) {
        this.activatedTags = activatedTags;
    }

    public final void setErrorLimit(int errorLimit) {
        this.errorLimit = errorLimit;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setWarnLimit(int warnLimit) {
        this.warnLimit = warnLimit;
    }
}
