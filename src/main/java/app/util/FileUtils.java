/*
 * Checks that a path names an existing regular file with at least one byte.
 */
package app.util;

import java.io.File;

public class FileUtils {

    /**
     * True for an existing, non-empty file.
     */
    public static boolean isValidFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
