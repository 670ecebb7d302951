/*
 * Builds directory paths under the app's internal files directory for shared content, creating the
 * music and effects subdirectories on demand.
 */
package app.effect.loader;

import android.content.Context;

import java.io.File;

/**
 * @描述:路径获取
 **/
public class PathUtils {
    public static String getMusicDir(Context context) {
        // Example: a files dir of /data/f gives /data/f/ttgame/dy_share/music/ with a trailing
        // separator. An empty string is returned when mkdirs fails.
        String dir = getShareDir(context) + File.separator + "music" + File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                return "";
            }
        }
        return dir;
    }

    public static String getEffectsDir(Context context) {
        String path = getShareDir(context) + File.separator + "effects" + File.separator;
        File file = new File(path);
        if(!file.exists()){
            boolean mkdirs = file.mkdirs();
            if(!mkdirs){
                return "";
            }
        }
        return path;
    }

    public static String getShareDir(Context context) {
        // No trailing separator, and the directory is not created here.
        return context.getFilesDir() + File.separator + "ttgame" + File.separator + "dy_share";
    }
}
