/*
 * Digests come from the platform MessageDigest; sign hashes the UTF-8 bytes of its text.
 */
package app.account.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import util.hash.FileHasher;

/**
 * MD5 digests as lower-case hex.
 */
public class HashUtils {

    public static String hash(byte[] data) {
        try {
            return FileHasher.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return "";
        }
    }

    public static String sign(String text) {
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }
}
