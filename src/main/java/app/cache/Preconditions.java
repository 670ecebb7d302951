/*
 * Holds a null check that callers can use inline, since it hands back the argument it has just
 * verified.
 */
package app.cache;

public final class Preconditions {

    /**
     * Throws NullPointerException for null, else returns the argument.
     */
    public static <T> T checkNotNull(T arg) {
        if (arg == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return arg;
    }
}
