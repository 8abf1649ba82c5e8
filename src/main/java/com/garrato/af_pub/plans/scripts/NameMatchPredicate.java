/*
 * Tests whether a BasicScripts block has a given name: mode 0 compares it with the name of another
 * block held in value, and any other mode compares it with a String value.
 */
package com.garrato.af_pub.plans.scripts;

import java.util.function.Predicate;

public final class NameMatchPredicate implements Predicate {
    public final int mode;
    public final Object value;

    public NameMatchPredicate(int mode, Object value) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final boolean test(Object object) {
        switch (mode) {
            case 0:
                return ((BasicScripts) value).getName().equals(((BasicScripts<?>) object).getName());
            default:
                return ((String) value).equals(((BasicScripts<?>) object).getName());
        }
    }
}
