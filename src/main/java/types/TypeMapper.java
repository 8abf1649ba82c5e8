package types;

/**
 * Script and message type codes 1-5 as 0-based positions (message types 2, 3, 4 give the enter,
 * gift and like lists 1, 2, 3); any other code gives -1.
 */
public final class TypeMapper {
    private TypeMapper() {
    }

    public static int ordinalOf(int code) {
        return code >= 1 && code <= 5 ? code - 1 : -1;
    }
}
