/*
 * Implementers feed their identity into a shared MessageDigest, so two keys feeding the same bytes
 * hash alike.
 */
package app.cache.base;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A cache key: it adds its identifying bytes to a digest, encoding text in CHARSET.
 */
public interface Key {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);
}
