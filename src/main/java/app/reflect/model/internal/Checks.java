/*
 * Forwards to Preconditions.checkNotNull and returns what it returns, keeping the argument's type.
 */
package app.reflect.model.internal;

import app.cache.Preconditions;

/**
 * The same null check as Preconditions.checkNotNull.
 */
public final class Checks {

    public static <T> T check(T arg) {
        return Preconditions.checkNotNull(arg);
    }
}
