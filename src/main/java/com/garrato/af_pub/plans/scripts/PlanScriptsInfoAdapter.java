/*
 * Reads and writes PlanScriptsInfo JSON across three format versions. Deserializing reads the
 * version (0 when absent) and parses the whole object with a Gson whose BasicScripts adapter picks
 * each block's concrete type. For version 0 it then builds the four predefined blocks from legacy
 * top-level keys, and for versions up to 1 it rewrites every block into two-column String[] rows.
 * Serializing first stamps the current version onto the source object, then writes it with a plain
 * Gson.
 */
package com.garrato.af_pub.plans.scripts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import app.core3.AppUtils;

import java.lang.reflect.Type;
import java.util.Arrays;

public class PlanScriptsInfoAdapter implements
        JsonDeserializer<PlanScriptsInfo>, JsonSerializer<PlanScriptsInfo> {

    // region Classes
    public static class BasicScriptsAdapter implements JsonDeserializer<BasicScripts<?>> {

        /**
         * Version of the enclosing document; it decides the row element type of blocks that are
         * not product description.
         */
        private final int targetVersion;

        public BasicScriptsAdapter(int targetVersion) {
            this.targetVersion = targetVersion;
        }

        @Override
        public final BasicScripts<?> deserialize(JsonElement json, Type typeOfT,
                                                 JsonDeserializationContext context) {
            // Type 2 becomes ProductDescriptionScripts. Other blocks get String[] rows in the
            // current version and String rows before it, which the version ≤ 1 step converts
            // later. A block without a "type" field fails here.
            Type type = json.getAsJsonObject().get("type").getAsInt()
                    == BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC ?
                    new TypeToken<ProductDescriptionScripts>() {
                    }.getType() :
                    targetVersion == PlanScriptsInfo.CURRENT_VERSION ?
                            new TypeToken<BasicScripts<String[]>>() {
                            }.getType() :
                            new TypeToken<BasicScripts<String>>() {
                            }.getType();
            // A plain Gson without this adapter, so the block's own fields are read by default
            // reflection.
            return new Gson().fromJson(json, type);
        }
    }
    // endregion

    public static void configureBlock(BasicScripts<?> block, String blockName, int blockType,
                                      int blockOrder, int errLimit, int warnLimit) {
        // Overwrites the name, type, order and limits and resets the weight to 1, so a legacy
        // block gets its predefined settings whatever its JSON held.
        block.setName(blockName);
        block.setType(blockType);
        block.setOrder(blockOrder);
        block.setWeight(1.0f);
        block.setErrorLimit(errLimit);
        block.setWarnLimit(warnLimit);
    }

    @Override
    public final PlanScriptsInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        int version;
        final var scriptsJsonObj = json.getAsJsonObject();
        if (scriptsJsonObj.has("version"))
            version = scriptsJsonObj.get("version").getAsInt();
        else
            version = PlanScriptsInfo.PREV_VERSION_ZERO;

        var gBuilder = new GsonBuilder()
                .registerTypeAdapter(BasicScripts.class, new BasicScriptsAdapter(version));
        // The builder does not register PlanScriptsInfoAdapter, so this call does not recurse into
        // deserialize. Each element of scriptsBlocks goes through BasicScriptsAdapter.
        PlanScriptsInfo scriptsInfo = gBuilder.create().fromJson(json, PlanScriptsInfo.class);

        // <editor-fold desc="兼容 <= 0 的版本">

        if (version == PlanScriptsInfo.PREV_VERSION_ZERO) {
            // Version 0 kept blocks under fixed top-level keys. Each key present becomes a block
            // with a fixed order from 0 to 3 and the suggested limits. Product description rows
            // are read as String[] and the other blocks as String; all four then pass through the
            // version ≤ 1 step below.
            var gson = new Gson();
            var typeAdapter0 = new TypeToken<BasicScripts<String>>() {
            }.getType();
            var typeAdapter1 = new TypeToken<BasicScripts<String[]>>() {
            }.getType();
            var jsonObj = json.getAsJsonObject();
            BasicScripts<?> block;
            if (jsonObj.has("transitions")) {   // 开场转场
                block = gson.fromJson(jsonObj.get("transitions"), typeAdapter0);
                configureBlock(block, BasicScripts.PREDEFINED_SCRIPT_NAME_TRANSITION,
                        BasicScripts.PREDEFINED_SCRIPT_TYPE_TRANSITION, 0,
                        BasicScripts.SUGGESTED_SCRIPTS_ERROR_LIMIT_ORDINARY,
                        BasicScripts.SUGGESTED_SCRIPTS_WARN_LIMIT_ORDINARY);
                scriptsInfo.scriptsBlocks.add(block);
            }
            if (jsonObj.has("productsDesc")) {  // 商品描述
                block = gson.fromJson(jsonObj.get("productsDesc"), typeAdapter1);
                configureBlock(block, BasicScripts.PREDEFINED_SCRIPT_NAME_PRODUCT_DESC,
                        BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC, 1,
                        BasicScripts.SUGGESTED_SCRIPTS_ERROR_LIMIT_PRODUCT_DESC,
                        BasicScripts.SUGGESTED_SCRIPTS_WARN_LIMIT_PRODUCT_DESC);
                scriptsInfo.scriptsBlocks.add(block);
            }
            if (jsonObj.has("promotions")) {    // 优惠促销
                block = gson.fromJson(jsonObj.get("promotions"), typeAdapter0);
                configureBlock(block, BasicScripts.PREDEFINED_SCRIPT_NAME_PROMOTION,
                        BasicScripts.PREDEFINED_SCRIPT_TYPE_PROMOTION, 2,
                        BasicScripts.SUGGESTED_SCRIPTS_ERROR_LIMIT_ORDINARY,
                        BasicScripts.SUGGESTED_SCRIPTS_WARN_LIMIT_ORDINARY);
                scriptsInfo.scriptsBlocks.add(block);
            }
            if (jsonObj.has("afterSale")) { // 售后文案
                block = gson.fromJson(jsonObj.get("afterSale"), typeAdapter0);
                configureBlock(block, BasicScripts.PREDEFINED_SCRIPT_NAME_AFTER_SALE,
                        BasicScripts.PREDEFINED_SCRIPT_TYPE_AFTER_SALE, 3,
                        BasicScripts.SUGGESTED_SCRIPTS_ERROR_LIMIT_ORDINARY,
                        BasicScripts.SUGGESTED_SCRIPTS_WARN_LIMIT_ORDINARY);
                scriptsInfo.scriptsBlocks.add(block);
            }
        }

        // </editor-fold>

        // <editor-fold desc="兼容 <= 1 的版本">

        if (version <= PlanScriptsInfo.PREV_VERSION_ONE) {
            // Replaces each block in place through the list iterator. Product description rows
            // move into a new ProductDescriptionScripts that keeps the order and weight. Other
            // blocks must hold String rows and become two-column rows with an empty tag, e.g. "hi"
            // becomes ["hi", ""].
            var iterator = scriptsInfo.scriptsBlocks.listIterator();
            BasicScripts block;
            while (iterator.hasNext()) {
                block = iterator.next();
                Object[] origData = AppUtils.listToArray(block.scripts);
                if (block.getType() == BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC) {
                    // The new block takes its fixed name and the limits 15 and 15 from its
                    // constructor, not from the JSON.
                    ProductDescriptionScripts scripts = new ProductDescriptionScripts(block.getOrder(), block.getWeight());
                    if (origData != null)
                        scripts.appendScripts(Arrays.stream(origData).map(o -> (String[]) o).toArray(String[][]::new));
                    block = scripts;
                } else {
                    // Only the type of the first row is checked.
                    if (origData != null && !(origData[0] instanceof String)) {
                        // When AppUtils.enabled is set this throws; otherwise the block is
                        // replaced by null in the list.
                        if (AppUtils.enabled)
                            throw new AssertionError("Fix scripts block error: unsupported scripts data.");
                        block = null;
                    } else {
                        var scripts = new BasicScripts<>(block.getName(), block.getType(), block.getOrder(),
                                block.getWeight(), block.getErrorLimit(), block.getWarnLimit());
                        if (origData != null)
                            scripts.appendScripts(Arrays.stream(origData)
                                    .map(o -> new String[]{(String) o, ""}).toArray(String[][]::new));
                        block = scripts;
                    }
                }
                // set is valid here because it follows next() with no structural change in
                // between.
                iterator.set(block);
            }
        }

        // </editor-fold>

        return scriptsInfo;
    }

    @Override
    public final JsonElement serialize(PlanScriptsInfo src, Type typeOfSrc, JsonSerializationContext context) {
        // Mutates src: its version becomes CURRENT_VERSION before writing, so both the written
        // JSON and the in-memory object carry version 2.
        src.upgradeToCurrentVersion();
        // A plain Gson, so serialization does not recurse into this adapter.
        return new Gson().toJsonTree(src).getAsJsonObject();
    }
}
