package util;

/**
 * Short label of an object for log lines: its class name and identity hash, e.g.
 * "ResponseGnFirstEvent@1b6d3586".
 */
public final class ObjectDescriber {
    private ObjectDescriber() {
    }

    public static String describe(Object object) {
        if (object == null) return "null";
        return object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }
}
