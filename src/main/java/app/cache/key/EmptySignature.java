/*
 * A Key that adds no bytes to a digest. INSTANCE is the one shared object, and toString returns a
 * fixed name.
 */
package app.cache.key;

import app.cache.base.Key;

import java.security.MessageDigest;

/**
 * A singleton that just does nothing.
 */
public final class EmptySignature implements Key {
    public static final EmptySignature INSTANCE = new EmptySignature();

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    /**
     * Leaving the digest untouched means a digest that includes this key matches one built without
     * it.
     */
    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
