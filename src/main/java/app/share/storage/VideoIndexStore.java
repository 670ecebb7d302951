package app.share.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The index kept for each HQ video, by its video id (the SDK's preferences "lg_hq_video_index").
 */
public class VideoIndexStore {
    private static VideoIndexStore instance;
    private final SharedPreferences preferences;

    private VideoIndexStore(Context context) {
        preferences = context.getSharedPreferences("lg_hq_video_index", Context.MODE_PRIVATE);
    }

    public static synchronized VideoIndexStore getInstance(Context context) {
        if (instance == null) {
            instance = new VideoIndexStore(context.getApplicationContext());
        }
        return instance;
    }

    public void saveIndex(int videoId, int index) {
        preferences.edit().putInt(String.valueOf(videoId), index).apply();
    }
}
