/*
 * Tests VideoPreviewActivity's three starters (a recorded file, an HQ video with a cover, and an
 * MV built from images), MvEditor's Douyin share and export, and MobileActivity's screen-capture
 * flow. setUp points the SDK at the StandInServer, starts AdsSdk, builds a host activity and
 * installs a package under Douyin's package name, which the share checks for. Every page the host
 * starts is opened by hand from its intent, and the activities Douyin answers through are opened
 * the same way by answer. ShadowProjectionManager supplies the MediaProjection that capture
 * records with. tearDown releases the MvEditor singleton's share and player state so it does not
 * carry over to the next test.
 */
package com.prilarel.minigame;

import static com.prilarel.minigame.SdkPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ss.union.game.sdk.model.HqVideoInfo;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.activity.VideoPreviewActivity;
import com.ss.union.sdk.video.VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.base.AdsSdk;
import app.effect.loader.MvEditor;
import app.effect.loader.ProjectionHolder;
import app.login.AuthManager;
import app.share.callback.ShareResultListener;
import app.share.error.DouyinErrorMessages;
import app.share.model.ShareRequest;

/**
 * The video previews as the game opens them (VideoPreviewActivity's starters) after the app's start: each plays its
 * files, its share returns to the game, which shares the file through Douyin (the stand-in) and hears the answer;
 * a first share signs in to Douyin; a missing file shows its error; screen capture starts and stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoShareTest.ShadowProjectionManager.class)
public class VideoShareTest {
    /**
     * Holds the video and image files each test writes, and is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    FragmentActivity game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkServer.use(app);
        AdsSdk.start(app);
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An empty package record is enough, because only its presence under that name is checked.
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        douyin.applicationInfo = new ApplicationInfo();
        douyin.applicationInfo.packageName = douyin.packageName;
        shadowOf(app.getPackageManager()).installPackage(douyin);
    }

    @After
    public void tearDown() {
        MvEditor.getInstance().releaseShare();
        MvEditor.getInstance().release();
    }

    /** The page the game's starter opened. */
    VideoPreviewActivity open() {
        // Throws a NullPointerException if the starter started nothing.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    /** Opens the activity (Douyin's answer) that the given one started, as the system would. */
    static void answer(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is read from the intent's component, so one helper covers whichever activity
        // the request named.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** A Douyin sign-in, as an earlier share made it: afterwards the shares need none. */
    void signIn() throws Exception {
        // Both callbacks are ignored; answer(game) opens the entry activity the request started,
        // which completes the sign-in.
        AuthManager.getInstance().dyOauthLogin(game, new AuthManager.AuthCallback() {
            public void onSuccess(String code) {
            }

            public void onFail(int code, String msg) {
            }
        });
        answer(game);
    }

    /** Taps share, and lets Douyin and the server answer until the page closes. */
    static void share(Activity page) throws Exception {
        page.findViewById(R.id.share).performClick();
        // The entry activity is opened only if the share started one, as a first share with no
        // sign-in does; otherwise the page goes straight to the server.
        if (shadowOf(page).peekNextStartedActivity() != null) {
            answer(page);
        }
        waitFor(page::isFinishing);
    }

    /** The game shares the file to Douyin as the preview's result tells it; what the game hears. */
    List<String> shareToDouyin(String path) throws Exception {
        // Each listener call is recorded as a short string so a test can compare the whole
        // sequence. For example, onSuccess with one path and then onCancel with code 0 give "saved
        // 1" and "done 0 " followed by the message.
        List<String> heard = new ArrayList<>();
        ShareRequest request = new ShareRequest();
        request.activity = game;
        request.mediaType = ShareRequest.MediaType.VIDEO;
        request.mediaPaths = new ArrayList<>(Arrays.asList(path));
        MvEditor.getInstance().share(new ShareResultListener() {
            public void onSuccess(ArrayList<String> paths) {
                heard.add("saved " + paths.size());
            }

            public void onError(DouyinErrorMessages error) {
                heard.add("error " + error.getCode());
            }

            public void onCancel(DouyinErrorMessages error) {
                heard.add("done " + error.getCode() + " " + error.getMessage());
            }
        }, request);
        // With the file missing or Douyin absent, nothing is started and only the error is
        // recorded.
        if (shadowOf(game).peekNextStartedActivity() != null) {
            answer(game);
        }
        return heard;
    }

    String file(String name) throws Exception {
        // Four bytes are enough because ShadowMediaPlayer fakes playback; it is told the file
        // lasts 3000 ms with no preparation delay.
        File file = tmp.newFile(name);
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return file.getPath();
    }

    String image(String name, int color) throws Exception {
        File file = tmp.newFile(name);
        // A real 90 by 160 PNG in a single color, so code that decodes the cover or the MV images
        // gets a valid bitmap.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static boolean playing(Activity page) {
        VideoPlayer player = page.findViewById(R.id.video_player);
        // Counts as playing only when a media player exists, reports that it is playing, and the
        // error view is hidden.
        return player.mediaPlayer != null && player.mediaPlayer.isPlaying()
                && player.controller.errorView.getVisibility() == View.GONE;
    }

    @Test
    public void aRecordedVideoPlaysAndTheGameSharesItThroughDouyin() throws Exception {
        String video = file("lg_screen_record_1.mp4");
        // Signed in before the page opens, so the share skips Douyin's sign-in step.
        signIn();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

        VideoPreviewActivity.startVideoPreview(game, 1, video, 7);
        VideoPreviewActivity page = open();
        assertTrue(playing(page));
        share(page);

        Intent result = shadowOf(page).getResultIntent();
        assertEquals("dy_share_success", result.getStringExtra("result_code"));
        // The result hands the file path back so the game can share that file next.
        assertEquals(video, result.getStringExtra("path"));
        // For a recorded file the game hears onSuccess with one path and then the publish message.
        assertEquals(Arrays.asList("saved 1", "done 0 内容发布成功"), shareToDouyin(video));
    }

    @Test
    public void anHqVideoShowsItsCoverPlaysAndItsShareReturnsTheVideo() throws Exception {
        HqVideoInfo hq = new HqVideoInfo();
        hq.url = image("cover.png", 0xff3366ff);
        hq.videoId = 9;
        hq.path = file("hq_9.mp4");
        signIn();

        VideoPreviewActivity.startVideoPreviewHq(game, 2, hq, 8);
        VideoPreviewActivity page = open();
        VideoPlayer player = page.findViewById(R.id.video_player);
        // The cover arrives asynchronously, so the check waits before asserting on the drawable.
        waitFor(() -> player.controller.thumbnailView.getDrawable() instanceof BitmapDrawable);
        assertTrue("the cover reached its view", player.controller.thumbnailView.getDrawable() instanceof BitmapDrawable);
        assertTrue(playing(page));
        share(page);

        Intent result = shadowOf(page).getResultIntent();
        assertEquals("dy_share_success", result.getStringExtra("result_code"));
        // The HQ result returns the video id instead of a path, and sharing it records no saved
        // step.
        assertEquals(9, result.getIntExtra("video_id", 0));
        assertEquals(Arrays.asList("done 0 内容发布成功"), shareToDouyin(hq.path));
    }

    @Test
    public void anMvOfTheGivenImagesPlaysAndAFirstShareSignsInToDouyin() throws Exception {
        // No signIn here, so the share below first opens Douyin's sign-in entry activity.
        VideoPreviewActivity.startVideoPreviewPaths(game, 3, new String[]{image("a.png", 0xffff0000), image("b.png", 0xff0000ff)}, 9);
        VideoPreviewActivity page = open();
        View loading = page.findViewById(R.id.layout_loading);
        // The MV is built asynchronously, and the loading layout is hidden once it is ready.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("ready: the MV is shown", View.VISIBLE, page.findViewById(R.id.mv_surfaceview).getVisibility());
        // Five seconds of looper time play the MV to its end, and then the play button shows
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("played to its end", View.VISIBLE, page.findViewById(R.id.mv_play).getVisibility());
        share(page);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("error_code", -1));
        b.j.a.g.f_2 mv = MvEditor.getInstance().player;
        // The frame count comes from the MV player's fields, and the exported file must hold 512
        // bytes for each frame.
        long frames = mv.d() * mv.fps / 1000;
        List<String> exported = new ArrayList<>();
        MvEditor.getInstance().exportVideo(new MvEditor.ExportListener() {
            public void onProgress(float progress) {
            }

            public void onSuccess(String path) {
                exported.add(path);
            }

            public void onError(String message) {
                exported.add(message);
            }
        });
        waitFor(() -> !exported.isEmpty());
        assertTrue(exported.get(0), exported.get(0).endsWith(".mp4"));
        assertEquals("a sample a frame: Robolectric's codec passes the first 512 bytes of each raw frame through",
                frames * 512, new File(exported.get(0)).length());
        assertEquals(Arrays.asList("done 0 内容发布成功"), shareToDouyin(exported.get(0)));
    }

    @Test
    public void aMissingFileOrDouyinStopsWithItsError() throws Exception {
        // Nothing is ever written to this path, so the file does not exist.
        String gone = new File(tmp.getRoot(), "gone.mp4").getPath();
        VideoPreviewActivity.startVideoPreview(game, 1, gone, 7);
        VideoPreviewActivity page = open();
        VideoPlayer player = page.findViewById(R.id.video_player);
        assertEquals("视频文件不存在", player.controller.errorView.getText().toString());
        page.findViewById(R.id.image_close).performClick();
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("dy_share_fail", result.getStringExtra("result_code"));
        // Closing a page that shows the missing-file error reports dy_share_fail with error code
        // -2.
        assertEquals(-2, result.getIntExtra("error_code", 0));

        // One missing image out of two makes the MV build fail: the page finishes cancelled with
        // -101 and never leaves its loading state.
        VideoPreviewActivity.startVideoPreviewPaths(game, 3, new String[]{image("a.png", 0xffff0000), gone}, 9);
        VideoPreviewActivity mv = open();
        waitFor(mv::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mv).getResultCode());
        assertEquals(-101, shadowOf(mv).getResultIntent().getIntExtra("error_code", 0));
        assertEquals("loading until then", View.VISIBLE, mv.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(View.GONE, mv.findViewById(R.id.mv_surfaceview).getVisibility());

        // A missing file fails with -1004 before Douyin is involved. After the package is removed
        // even an existing file gives -1001, and no activity is started.
        assertEquals(Arrays.asList("error -1004"), shareToDouyin(gone));
        shadowOf(app.getPackageManager()).deletePackage("com.ss.android.ugc.aweme");
        assertEquals(Arrays.asList("error -1001"), shareToDouyin(file("a.mp4")));
        assertNull("Douyin is not asked", shadowOf(game).getNextStartedActivity());
    }

    MobileActivity startCapture() {
        MobileActivity.startScreenRecord(game, 15);
        return Robolectric.buildActivity(MobileActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void screenCaptureStartsWhenGrantedAndStops() {
        MobileActivity page = startCapture();
        // The page asks for capture permission with a result request, and answering RESULT_OK
        // grants it, so the page reports error code 0.
        Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(ask, Activity.RESULT_OK, new Intent());
        assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("error_code", -1));

        // The grant started ProjectionHolder. It is built from that service intent and given a
        // start command, which begins recording.
        ProjectionHolder recorder = Robolectric.buildService(ProjectionHolder.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder.recorder).getState());
        // MSG_STOP, sent through MvEditor's record handler, ends the recording. The service stops
        // itself with result 0, and its output path is one that matchesSource accepts.
        MvEditor.getInstance().getRecordHandler().sendEmptyMessage(ProjectionHolder.MSG_STOP);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(recorder).isStoppedBySelf());
        assertEquals(0, recorder.resultCode);
        assertTrue(ProjectionHolder.matchesSource(recorder.outputPath));
    }

    @Test
    public void aRefusedScreenCaptureTellsTheGame() {
        MobileActivity page = startCapture();
        // Cancelling the permission request makes the page report -2010 and finish.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(-2010, shadowOf(page).getResultIntent().getIntExtra("error_code", 0));
        assertTrue(page.isFinishing());
    }

    /** The system's screen capture session: the grant gives a projection that records until it is stopped. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // The one-element array lets the lambda keep the callback passed to start or
            // registerCallback, so a later stop can call onStop on it and end the session.
            IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
            IMediaProjection session = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "start":
                            case "registerCallback":
                                callback[0] = (IMediaProjectionCallback) args[0];
                                return null;
                            case "stop":
                                callback[0].onStop();
                                return null;
                            case "asBinder":
                                return new Binder();
                            case "applyVirtualDisplayFlags":
                                // The flags come back unchanged.
                                return args[0];
                            default:
                                // Every other method returns a default: true for boolean, 0 for
                                // int, and null otherwise.
                                return method.getReturnType() == boolean.class ? true
                                        : method.getReturnType() == int.class ? 0 : null;
                        }
                    });
            // The proxy is wrapped in a real MediaProjection, so the service uses it through the
            // normal MediaProjection methods.
            return new MediaProjection(RuntimeEnvironment.getApplication(), session);
        }
    }
}
