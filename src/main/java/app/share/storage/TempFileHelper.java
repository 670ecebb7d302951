/*
 * Names a timestamped .mp4 file in the cache directory of LoginManager's context.
 */
package app.share.storage;

import java.io.File;

import app.fragmentresult.LoginManager;

public class TempFileHelper {

    /**
     * A new file path in the app's cache directory for a copy of a video.
     */
    public static String getTempPath() {
        // Two calls in the same millisecond give the same name.
        return new File(LoginManager.getInstance().getContext().getCacheDir(), "lg_video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
