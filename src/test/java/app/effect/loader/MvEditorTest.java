package app.effect.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MvEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    private MvEditor startMv(String... paths) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView surface = new SurfaceView(activity);
        activity.setContentView(surface);
        MvEditor editor = MvEditor.getInstance();
        editor.setVeListener(() -> events.add("ready"));
        editor.setPlayListener(() -> events.add("complete"));
        editor.setErrorListener((code, msg) -> events.add("error " + code));
        editor.init(activity, surface);
        editor.loadEffects(activity, paths, new String[]{"video", "video"});
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return editor;
    }

    private String image(String name, int color) throws Exception {
        File file = tmp.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void playsTheMvMadeFromTheGivenImagesToTheEnd() throws Exception {
        MvEditor editor = startMv(image("a.png", 0xffff0000), image("b.png", 0xff0000ff));

        assertEquals("[ready]", events.toString());
        assertTrue(editor.isPlayerReady());
        assertEquals(4000, editor.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[ready, complete]", events.toString());
        assertEquals(4000, editor.getCurrentPosition());
        editor.release();
    }

    @Test
    public void exportsTheMvToAnMp4() throws Exception {
        MvEditor editor = startMv(image("a.png", 0xff00ff00), image("b.png", 0xffffffff));
        List<String> export = new ArrayList<>();
        editor.exportVideo(new MvEditor.ExportListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(String outputPath) {
                export.add(outputPath.endsWith(".mp4") + " " + (new File(outputPath).length() > 0));
            }

            @Override
            public void onError(String message) {
                export.add(message);
            }
        });
        for (int i = 0; i < 1000 && export.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("[true true]", export.toString());
    }

    @Test
    public void aMissingImageIsReportedAsThePlayersError() throws Exception {
        MvEditor editor = startMv(image("a.png", 0xffff0000), new File(tmp.getRoot(), "gone.png").getPath());

        assertEquals("[error -101]", events.toString());
        editor.release();
    }
}
