/*
 * Reads the frame at time 0 with a MediaMetadataRetriever; any failure while reading yields a
 * thumbnail with a null bitmap instead of an exception.
 */
package platform.media.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * A video's first frame; bitmap is null when the file can't be read.
 */
public class ThumbnailLoader {
    public Bitmap bitmap;

    public static ThumbnailLoader load(String path) {
        ThumbnailLoader thumbnail = new ThumbnailLoader();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            thumbnail.bitmap = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            thumbnail.bitmap = null;
        } finally {
            try {
                // The retriever is released on every path, and a failing release is ignored so the
                // result still returns.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return thumbnail;
    }
}
