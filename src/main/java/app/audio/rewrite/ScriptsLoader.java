/*
 * Builds the spoken script lines for one round from a plan's script blocks. The constructor turns
 * each plan script with non-zero weight into a ScriptsBlock and records the largest weight.
 * buildScripts then goes through the blocks in order; for each it either rolls a chance or takes a
 * fixed count of items from the block's shuffled pool, and wraps the resulting strings as
 * ProductItems. replaceDescBlock can rebuild the product description block for new tags and keeps
 * its place in the list.
 */
package app.audio.rewrite;

import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.ProductDescriptionScripts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import app.core3.AppUtils;
import app.core3.Logger;

public final class ScriptsLoader {
    public final ArrayList blocks = new ArrayList<>();
    public final PlanScriptsInfo planInfo;

    /**
     * The last block built by buildDescBlock, or null when no rows matched.
     */
    public ProductDescriptionBlock descBlock;
    /**
     * Largest weight seen in the constructor. It includes the description script's weight even
     * when that script produced no block, and buildScripts scales against it.
     */
    public float maxWeight;

    public ScriptsLoader(PlanScriptsInfo planInfo) {
        this.planInfo = planInfo;

        // Blocks keep the plan's sorted order, which is also the order in which lines are emitted.
        BasicScripts[] allScripts = planInfo.getSortedBlocks();
        if (allScripts != null) {
            maxWeight = 0;

            for (BasicScripts script : allScripts) {
                String[] scriptsStrings;
                float weight = script.getWeight();

                // Ignore blocks with zero weight.
                if (weight == 0) {
                    Logger.warn("ScriptsLoader", "Skip scripts:" + script.getName() + " since it's weight is 0.");
                    continue;
                }
                if (weight > maxWeight) {
                    maxWeight = weight;
                }

                if (script instanceof ProductDescriptionScripts) {
                    buildDescBlock((ProductDescriptionScripts) script, planInfo.getProductDescriptionActivatedTags());
                    if (descBlock != null) blocks.add(descBlock);
                    continue;
                }

                scriptsStrings = script.getFilteredNames();
                if (scriptsStrings != null && scriptsStrings.length > 0) {
                    String name = script.getName();
                    // Map the script type to the block type; unknown types become 9.
                    int blockType;
                    // Types 1 to 4 keep their number and 999 becomes 5, the only type allowed more
                    // than one line per round; any other type becomes 9.
                    switch (script.getType()) {
                        case 1:
                            blockType = 1;
                            break;
                        case 2:
                            blockType = 2;
                            break;
                        case 3:
                            blockType = 3;
                            break;
                        case 4:
                            blockType = 4;
                            break;
                        case 999:
                            blockType = 5;
                            break;
                        default:
                            blockType = 9;
                    }
                    ScriptsBlock block = new BasicScriptsBlock(
                            name,
                            scriptsStrings,
                            blockType,
                            weight);

                    blocks.add(block);
                }
            }
            Logger.verbose("ScriptsLoader", String.format("maxScriptsBlockWeight: %f", maxWeight));
        }
    }

    public final ProductItem[] buildScripts() {
        if (blocks.isEmpty()) {
            Logger.warn("ScriptsLoader", "No Scripts Blocks.");
            return new ProductItem[0];
        }

        ArrayList items = new ArrayList<>();
        for (final ScriptsBlock block : (ArrayList<ScriptsBlock>) blocks) {
            String[] strings = null;

            // When every weight is below 1, weights are scaled so the heaviest becomes 1; for
            // example, 0.2 and 0.5 become 0.4 and 1.0. When maxWeight is 1 or more, raw weights
            // are used, so 0.5 stays a 50% chance.
            final float weightedValue = maxWeight < 1 ? (block.weight / maxWeight) : block.weight;
            final ArrayList remaining = block.remaining;

            if (block.items != null && block.items.length > 0) {
                // Block size larger than zero.

                if (weightedValue < 1) {
                    // Linear probability.
                    if ((new Random()).nextFloat() <= weightedValue) {
                        // Reached with probability weightedValue; a value of 0.4 passes on about
                        // 40% of rounds. One item is drawn and passed on alone, not in an array.
                        if (remaining.isEmpty()) {
                            // Put all scripts into the shuffled pool.
                            remaining.addAll(Arrays.asList(block.items));
                            Collections.shuffle(remaining);
                        }
                        strings = block.resolveStrings(remaining.remove(0));
                    } else {
                        // Lets the description block drop its current product when it says nothing
                        // this round.
                        block.onRoundSkipped();
                    }
                } else {
                    // A weight of 1 or more becomes an item count: 2.6 rounds to 3 items, 1.4 to
                    // 1.
                    int size = Math.round(weightedValue);
                    // Only type 5 blocks may take more than one item. Any other block throws when
                    // AppUtils.enabled is set and is clamped to 1 otherwise.
                    if (size > 1 && block.type != 5) {
                        if (AppUtils.enabled) {
                            throw new AssertionError("Only customized scripts block support weight larger than 1.");
                        } else {
                            size = 1;
                        }
                    }

                    final Object[] tmp = new Object[size];
                    for (int i = 0; i < size; i++) {
                        // The pool refills mid-loop if it runs dry, so a batch can hold a repeat
                        // when size exceeds the number of items.
                        if (remaining.isEmpty()) {
                            remaining.addAll(Arrays.asList(block.items));
                            Collections.shuffle(remaining);
                        }
                        tmp[i] = remaining.remove(0);
                    }

                    strings = block.resolveStrings(tmp);
                }
            }

            if (strings != null) {
                for (String string : strings) {
                    items.add(new ProductItem(string, block.type, false));
                }
            } else {
                // Blocks with no items, or whose chance roll failed, end up here and add no lines.
                Logger.debug("ScriptsLoader",
                        String.format("Round scripts is empty for %s, weight: %f",
                                block.str, block.weight));
            }
        }

        return (ProductItem[]) items.toArray(new ProductItem[0]);
    }

    /**
     * 从所有的商品脚本选出所有有效的商品，对应第 2 类简版脚本块。
     */
    public final ProductDescriptionBlock buildDescBlock(final ProductDescriptionScripts productsScriptsBlock, final String[] activatedTags) {
        // Cleared first, so a build with no matching rows leaves the field null rather than
        // holding the previous block.
        descBlock = null;

        if (productsScriptsBlock != null) {
            final String[][] names = productsScriptsBlock.getMatchingRows(activatedTags);
            int len;
            if (names != null && (len = names.length) > 0) {
                final ProductDescItem[] result = new ProductDescItem[len];
                for (int i = 0; i < len; i++) {
                    // Columns used from each row: 0 is the spoken text, 2 and 3 are the product
                    // name and id; column 1 is not read.
                    result[i] = new ProductDescItem(names[i][0], new ProductDescriptor(names[i][2], names[i][3]));
                }
                // Always type 2 and named productsDesc, with the script's own weight, which is not
                // checked for zero here.
                descBlock = new ProductDescriptionBlock("productsDesc", result, 2, productsScriptsBlock.getWeight());
            }
        }
        return descBlock;
    }

    /**
     * 更新简版商品描述脚本块。
     */
    public final void replaceDescBlock(String[] tags) {
        // Only the first description block found is replaced; if none exists, the call does
        // nothing, even when the new tags would match rows.
        int descScriptsBlockIdx = -1;
        for (int i = 0; i < blocks.size(); i++) {
            ScriptsBlock block = (ScriptsBlock) blocks.get(i);
            if (block instanceof ProductDescriptionBlock) {
                ((ProductDescriptionBlock) block).reset();
                descScriptsBlockIdx = i;
                break;
            }
        }
        if (descScriptsBlockIdx >= 0) {
            // The new block goes back in at the same index to keep block order; if no rows match,
            // the block is simply dropped. maxWeight is not recomputed, so the new block is scaled
            // by the weight found at construction.
            blocks.remove(descScriptsBlockIdx);
            ProductDescriptionBlock newBlock =
                    buildDescBlock((ProductDescriptionScripts) planInfo.getBlockByType(2), tags);
            if (newBlock != null) {
                blocks.add(descScriptsBlockIdx, newBlock);
            }
        }
    }
}
