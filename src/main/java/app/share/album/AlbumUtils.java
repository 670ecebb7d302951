/*
 * Builds a timestamped .mp4 path in the public DCIM/Camera folder for saving a video.
 */
package app.share.album;

import android.os.Environment;

import java.io.File;

public class AlbumUtils {

    /**
     * A new file path in the gallery's camera folder (DCIM/Camera) for a recorded video; the folder is made if needed.
     */
    public static String getAlbumVideoPath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The result of mkdirs is not checked, so a folder that can't be made shows up only when
        // the file is written.
        dir.mkdirs();
        return new File(dir, "lg_video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
