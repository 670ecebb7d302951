package app.share.storage;

import java.io.File;

public class TempFileHelper {

    /**
     * A new file path in the app's temp directory (its cache directory on Android) for a copy of a video.
     */
    public static String getTempPath() {
        return new File(System.getProperty("java.io.tmpdir"), "lg_video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
