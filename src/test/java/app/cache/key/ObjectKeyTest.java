/*
 * Checks that ObjectKey compares by its wrapped object's equals and hash, and that what it feeds a
 * digest is just the object's UTF-8 text.
 */
package app.cache.key;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ObjectKeyTest {

    @Test
    public void keysAreEqualByTheirObjectAndDigestItsText() throws Exception {
        ObjectKey key = new ObjectKey("k1");
        // A new String makes a distinct instance, so this checks equals, not identity.
        ObjectKey same = new ObjectKey(new String("k1"));
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        assertNotEquals(key, new ObjectKey("k2"));
        assertNotEquals(key, "k1");

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDigest(digest);
        // EmptySignature adds nothing: the combined digest equals SHA-256 of "k1" alone.
        EmptySignature.getInstance().updateDigest(digest);
        byte[] expected = MessageDigest.getInstance("SHA-256").digest("k1".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(expected, digest.digest());

        // A null object is refused when the key is built.
        assertThrows(NullPointerException.class, () -> new ObjectKey(null));
    }
}
