/*
 * Maps a value to an int: mode 0 reads a BasicScripts block's order, and any other mode unboxes
 * the value itself as an Integer.
 */
package com.garrato.af_pub.plans.scripts;

import java.util.function.ToIntFunction;

public final class ScriptOrderFunction implements ToIntFunction {
    public final int mode;

    public ScriptOrderFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final int applyAsInt(Object object) {
        switch (mode) {
            case 0:
                return ((BasicScripts) object).getOrder();
            default:
                return (int) object;
        }
    }
}
