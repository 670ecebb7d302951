package app.effect.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import app.fragmentresult.LoginManager;
import app.share.callback.ShareResultListener;
import app.share.error.DouyinErrorMessages;
import app.share.model.ShareRequest;

import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DouyinShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private final ShareResultListener listener = new ShareResultListener() {
        @Override
        public void onSuccess(ArrayList<String> shareIds) {
            results.add("success " + shareIds);
        }

        @Override
        public void onError(DouyinErrorMessages error) {
            results.add("error " + error.getCode());
        }

        @Override
        public void onCancel(DouyinErrorMessages error) {
            results.add("cancel " + error.getCode() + " " + error.getMessage());
        }
    };

    @Before
    public void setUp() {
        LoginManager.setInstance(new LoginManager(RuntimeEnvironment.getApplication()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        MvEditor.getInstance().releaseShare();
    }

    private ShareRequest request(String path) {
        ShareRequest request = new ShareRequest();
        request.activity = activity;
        request.mediaType = ShareRequest.MediaType.VIDEO;
        request.mediaPaths = new ArrayList<>(Arrays.asList(path));
        return request;
    }

    private void installDouyin() {
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        douyin.applicationInfo = new ApplicationInfo();
        douyin.applicationInfo.packageName = douyin.packageName;
        shadowOf(activity.getPackageManager()).installPackage(douyin);
    }

    @Test
    public void publishedShareComesBackThroughTheEntryActivityToTheCaller() throws Exception {
        installDouyin();
        File video = tmp.newFile("game_mv_1.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});

        MvEditor.getInstance().share(listener, request(video.getPath()));

        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TikTokShareEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(TikTokShareEntryActivity.class, answer).setup();
        assertEquals(Arrays.asList("cancel 0 内容发布成功"), results);
        assertNull(MvEditor.getInstance().getShareCallback());
    }

    @Test
    public void shareStopsWithItsCodeWithoutDouyinOrWithoutAFile() throws Exception {
        MvEditor.getInstance().share(listener, request(tmp.newFile("a.mp4").getPath()));
        installDouyin();
        MvEditor.getInstance().share(listener, request(new File(tmp.getRoot(), "missing.mp4").getPath()));

        assertEquals(Arrays.asList("error -1001", "error -1004"), results);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
