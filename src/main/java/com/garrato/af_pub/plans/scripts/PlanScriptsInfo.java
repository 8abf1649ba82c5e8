/*
 * Holds a plan's script blocks and plan-wide settings, and answers queries over them: it collects
 * filtered script contents, merges tags, finds blocks by name or type and rolls block statuses
 * into one. addBlock keeps block names unique. version starts at 0 and is raised to
 * CURRENT_VERSION by upgradeToCurrentVersion, which PlanScriptsInfoAdapter calls before
 * serializing.
 */
package com.garrato.af_pub.plans.scripts;

import android.text.TextUtils;

import app.core3.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PlanScriptsInfo {

    public static final int PREV_VERSION_ZERO = 0, PREV_VERSION_ONE = 1;
    public static final int CURRENT_VERSION = 2;

    // <editor-fold desc="Fields">

    final List<BasicScripts<?>> scriptsBlocks;
    private int version = PREV_VERSION_ZERO,
            blocksInterval, timeReportInterval;
    private float rewriteRatio; // 分解文案的比例

    {
        // Runs on every construction, including when Gson uses the implicit no-arg constructor, so
        // fields missing from the JSON keep these values.
        scriptsBlocks = new ArrayList<>();
        blocksInterval = 1;
        timeReportInterval = -1;
        rewriteRatio = 0;
    }

    // </editor-fold>

    // <editor-fold desc="Enums">

    public enum ScriptsStatus {
        OK, WARN, ERROR, DEFAULT
    }

    // </editor-fold>

    // <editor-fold desc="Methods">

    public final void addBlock(BasicScripts<?> block) {
        // Blocks with an empty name, or with a name already present, are dropped without notice.
        if (TextUtils.isEmpty(block.getName()))
            return;
        // 文案块不允许重名
        for (var scripts : scriptsBlocks)
            if (block.getName().equals(scripts.getName()))
                return;
        scriptsBlocks.add(block);
    }

    public final void removeBlock(String blockName) {
        if (!TextUtils.isEmpty(blockName))
            scriptsBlocks.removeIf(block -> blockName.equals(block.getName()));
    }

    public final String[] collectScriptNames() {
        final var list = new ArrayList<String>();
        for (var block : scriptsBlocks) {
            // Blocks with no rows or a weight not above 0 contribute nothing; within a block,
            // getFilteredNames applies its activated tags.
            if (block.getScriptCount() > 0 && block.getWeight() > 0) {
                final var names = block.getFilteredNames();
                if (names != null)
                    list.addAll(Arrays.asList(names));
            }
        }
        return AppUtils.listToArray(list);
    }

    public final String[] getProductDescriptionTags() {
        var block = getBlockByType(BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC);
        // The cast requires the type-2 block to be a ProductDescriptionScripts; a plain
        // BasicScripts of that type throws ClassCastException.
        return block != null ? ((ProductDescriptionScripts) block).getAvailableTags() : null;
    }

    public final BasicScripts[] getSortedBlocks() {
        // Sorts the stored list in place, so later iteration in the other methods also follows
        // this order.
        scriptsBlocks.sort(Comparator.comparingInt(BasicScripts::getOrder)); // 按顺序排序
        return AppUtils.listToArray(scriptsBlocks);
    }

    public final String[] getAllTags(boolean contributeNoTags) {
        final var list = new ArrayList<String>();
        String[] tags;
        // Skips the product-description block, empty tags, duplicates and, unless contributeNoTags
        // is set, the no-tag pseudo-tag; tags keep first-seen order across blocks.
        for (var block : scriptsBlocks) {
            // 商品描述标签特别显示
            if (block.getType() != BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC
                    && (tags = block.getAvailableTags()) != null)
                for (var tag : tags)
                    if (!TextUtils.isEmpty(tag)
                            && (!BasicScripts.NO_TAG_DISPLAY_NAME.equals(tag) || contributeNoTags)
                            && !list.contains(tag)) list.add(tag);
        }
        return AppUtils.listToArray(list);
    }

    public final int getBlocksInterval() {
        return blocksInterval;
    }

    public final ScriptsStatus getStatus() {
        // No blocks gives ERROR, and the first ERROR block returns at once; otherwise the highest
        // enum ordinal wins, e.g. [OK, WARN, OK] gives WARN.
        if (scriptsBlocks.isEmpty()) return ScriptsStatus.ERROR;
        var status = ScriptsStatus.OK;
        ScriptsStatus s;
        for (var block : scriptsBlocks) {
            s = block.getStatus();
            if (s == ScriptsStatus.ERROR) return s;
            if (s.compareTo(status) > 0) status = s;
        }
        return status;
    }

    public final float getRewriteRatio() {
        return rewriteRatio;
    }

    public final BasicScripts getBlockByName(String blockName) {
        if (!scriptsBlocks.isEmpty() && !TextUtils.isEmpty(blockName))
            for (var s : scriptsBlocks)
                if (blockName.equals(s.getName()))
                    return s;
        return null;
    }

    public final BasicScripts getBlockByType(int type) {
        // Only the predefined types 1 to 4 are accepted; AUTO_QA (5), CUSTOMIZE (999) and any
        // other value throw. The first matching block is returned.
        if (type != BasicScripts.PREDEFINED_SCRIPT_TYPE_TRANSITION
                && type != BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC
                && type != BasicScripts.PREDEFINED_SCRIPT_TYPE_PROMOTION
                && type != BasicScripts.PREDEFINED_SCRIPT_TYPE_AFTER_SALE)
            throw new IllegalArgumentException("Unsupported scripts block type!");
        for (var scripts : scriptsBlocks)
            if (type == scripts.getType())
                return scripts;
        return null;
    }

    public final String[] getProductDescriptionActivatedTags() {
        var scripts = (ProductDescriptionScripts) getBlockByType(BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC);
        return scripts != null ? scripts.activatedTags : null;
    }

    public final int getTimeReportInterval() {
        return timeReportInterval;
    }

    public final int getTotalScriptCount() {
        if (scriptsBlocks.isEmpty()) return 0;

        int count = 0;
        for (var scripts : scriptsBlocks)
            count += scripts.getScriptCount();
        return count;
    }

    public final int getVersion() {
        return version;
    }

    public final void setBlocksInterval(int blocksInterval) {
        this.blocksInterval = blocksInterval;
    }

    public final void upgradeToCurrentVersion() {
        this.version = PlanScriptsInfo.CURRENT_VERSION;
    }

    // </editor-fold>
}
