/*
 * Script block whose items are plain strings.
 */
package app.audio.rewrite;


import java.util.Arrays;

public final class BasicScriptsBlock extends ScriptsBlock {
    public BasicScriptsBlock(String str, Object[] items, int type, float weight) {
        super(str, items, type, weight);
    }

    @Override
    public String[] resolveStrings(Object item) {
        // A drawn array, from a multi-item round, gives one string per element; a single item must
        // already be a String.
        return item instanceof Object[] ? (String[]) Arrays.stream((Object[]) item)
                .map(String::valueOf)
                .toArray(String[]::new) : new String[]{(String) item};
    }
}
