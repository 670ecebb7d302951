/*
 * A Key that wraps a non-null object. Equality and hash come from the object's equals and
 * hashCode, and digest bytes come from its toString.
 */
package app.cache.key;

import app.cache.Preconditions;
import app.cache.base.Key;

import java.security.MessageDigest;

/**
 * A key that is identified by an object of an arbitrary type.
 */
public final class ObjectKey implements Key {
    public final Object object;

    public ObjectKey(Object object) {
        Preconditions.checkNotNull(object);
        this.object = object;
    }

    /**
     * Two objects with the same toString output feed the same bytes, even when equals says they
     * differ.
     */
    @Override
    public void updateDigest(MessageDigest messageDigest) {
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ObjectKey) {
            ObjectKey objKey = (ObjectKey) other;
            return object.equals(objKey.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }
}
