/*
 * Base for weighted script blocks that ScriptsLoader draws from each round; subclasses turn the
 * drawn items into text.
 */
package app.audio.rewrite;

import java.util.ArrayList;

public abstract class ScriptsBlock {
    public final String str;
    public final Object[] items;
    public final int type;
    public final float weight;

    /**
     * Shuffled pool of items not yet drawn. It refills when empty, so items repeat only after all
     * have been used.
     */
    public final ArrayList remaining = new ArrayList<>();

    public ScriptsBlock(String str, Object[] items, int type, float weight) {
        this.str = str;
        this.items = items;
        this.type = type;
        this.weight = weight;
    }

    public void reset() {
        remaining.clear();
    }

    public abstract String[] resolveStrings(Object obj);

    public void onRoundSkipped() {
    /* Do nothing.*/
    }
}
