/*
 * Computes a file's MD5 digest, which is 16 bytes, and renders it through toHex as a 32-character
 * string. hashFile returns an empty string when the path is not a regular file or reading fails,
 * and toHex does the same for null or empty input.
 */
package util.hash;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileHasher {

    /**
     * 计算文件的 MD5 值
     */
    public static String hashFile(File file) {
        // isFile is false for directories and missing paths, which yield the same empty string as
        // a read error.
        if (!file.isFile()) {
            return "";
        } else {
            MessageDigest messagedigest = null;
            BufferedInputStream in = null;
            byte[] buffer = new byte[1024];
            int len;
            try {
                messagedigest = MessageDigest.getInstance("MD5");
                in = new BufferedInputStream(new FileInputStream(file));
                // Feeds the digest in chunks of up to 1024 bytes, passing only len bytes so a
                // short last read adds no stale buffer data.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    messagedigest.update(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return toHex(messagedigest.digest());
        }
    }

    public static String toHex(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            // Sixteen characters indexed by a 4-bit value from 0 to 15.
            char[] HEX_CHARS = new char[]{(char) 48, (char) 49, (char) 50, (char) 51, (char) 52, (char) 53, (char) 54, (char) 55, (char) 56, (char) 57, (char) 97, (char) 98, (char) 99, (char) 100, (char) 101, (char) 102};
            char[] hex = new char[bytes.length * 2];
            int index = 0;
            for (byte b : bytes) {
                // b is sign-extended to int, so the & 15 is needed: for b = -1, b >>> 4 is
                // 0x0FFFFFFF and masking leaves 15.
                int high = b >>> 4 & 15;
                int low = b & 15;
                hex[index++] = HEX_CHARS[high];
                hex[index++] = HEX_CHARS[low];
            }

            return new String(hex);
        } else {
            return "";
        }
    }

}
