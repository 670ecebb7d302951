/* Stand-in for the VE editing SDK (an outside video-editing SDK no registry serves, under the renamed names the app calls): the MV editor. */
package b.j.a.g;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ss.android.ttve.model.MVInfoBean;
import com.ss.android.vesdk.VEListener;
import com.ss.android.vesdk.VEVideoEncodeSettings;

import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import okio.Okio;

/**
 * Makes an MV from a template and the images (or videos, by their first frame) it is given: each one is a slide of
 * the template's length, fitted into the template's size. It plays the slides on its SurfaceView (l() pause, m() play,
 * p() stop, b() destroy, c() position, d() duration in ms) and exports them as an H.264 MP4 through MediaCodec and
 * MediaMuxer. The template is a directory with config.json: {"width", "height", "fps", "slide_ms"}.
 */
public class f_2 implements SurfaceHolder.Callback {

    public enum l { IDLE, INITED, PREPARED, STARTED, PAUSED, SEEKING, COMPLETED, STOPPED }

    public static final int INFO_COMPLETED = 0x1002;
    public static final int INFO_FIRST_FRAME = 0x1014;
    public static final int ERROR_TEMPLATE = -100;
    public static final int ERROR_RESOURCE = -101;
    public static final int ERROR_STATE = -102;
    public static final int ERROR_EXPORT = -103;

    public final String workspace;
    public final SurfaceView surfaceView;
    public volatile l state = l.IDLE;
    public int width = 540;
    public int height = 960;
    public int fps = 15;
    public int slideMs = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Bitmap> slides = new ArrayList<>();
    private d_2 infoListener;
    private boolean surfaceReady;
    private boolean firstFrameSent;
    private int drawnSlide = -1;
    private long startedAt;
    private int positionMs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int duration = d();
            positionMs = (int) Math.min(duration, SystemClock.uptimeMillis() - startedAt);
            draw(Math.min(slides.size() - 1, positionMs / slideMs));
            if (!firstFrameSent) {
                firstFrameSent = true;
                info(INFO_FIRST_FRAME);
            }
            if (positionMs >= duration) {
                state = l.COMPLETED;
                info(INFO_COMPLETED);
            } else {
                handler.postDelayed(this, 1000 / fps);
            }
        }
    };

    public f_2(String workspace, SurfaceView surfaceView) {
        this.workspace = workspace;
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(this);
    }

    public void a(d_2 listener) {
        infoListener = listener;
    }

    /**
     * Loads the template and the resources; 0 when the MV is ready to prepare.
     */
    public int a(String templateDir, String[] resPaths, String[] resTypes) {
        try {
            JSONObject config = new JSONObject(Okio.buffer(Okio.source(new File(templateDir, "config.json"))).readUtf8());
            width = config.optInt("width", width) & ~1;
            height = config.optInt("height", height) & ~1;
            fps = config.optInt("fps", fps);
            slideMs = config.optInt("slide_ms", slideMs);
        } catch (Exception e) {
            return ERROR_TEMPLATE;
        }
        if (resPaths == null || resPaths.length == 0) {
            return ERROR_RESOURCE;
        }
        List<Bitmap> loaded = new ArrayList<>();
        for (String path : resPaths) {
            Bitmap source = decode(path);
            if (source == null) {
                return ERROR_RESOURCE;
            }
            loaded.add(fit(source, width, height));
        }
        synchronized (slides) {
            slides.clear();
            slides.addAll(loaded);
        }
        positionMs = 0;
        state = l.INITED;
        return 0;
    }

    public int n() {
        if (slides.isEmpty()) {
            return ERROR_STATE;
        }
        positionMs = 0;
        state = l.PREPARED;
        return 0;
    }

    public int m() {
        if (slides.isEmpty()) {
            return ERROR_STATE;
        }
        if (state == l.COMPLETED) {
            positionMs = 0;
        }
        state = l.STARTED;
        startedAt = SystemClock.uptimeMillis() - positionMs;
        handler.removeCallbacks(tick);
        handler.post(tick);
        return 0;
    }

    public void l() {
        if (state == l.STARTED) {
            positionMs = c();
        }
        handler.removeCallbacks(tick);
        state = l.PAUSED;
    }

    public void p() {
        handler.removeCallbacks(tick);
        state = l.STOPPED;
    }

    public void b() {
        p();
        surfaceView.getHolder().removeCallback(this);
        synchronized (slides) {
            slides.clear();
        }
        state = l.IDLE;
    }

    public int c() {
        return state == l.STARTED ? (int) Math.min(d(), SystemClock.uptimeMillis() - startedAt) : positionMs;
    }

    public int d() {
        return slides.size() * slideMs;
    }

    public l f() {
        return state;
    }

    public MVInfoBean e() {
        MVInfoBean info = new MVInfoBean();
        info.width = width;
        info.height = height;
        info.fps = fps;
        return info;
    }

    /**
     * Exports the slides to outPath on a worker thread; the listener hears progress, then done or the error.
     */
    public int a(final String outPath, String watermark, final VEVideoEncodeSettings settings, final VEListener.b_2 listener) {
        final List<Bitmap> frames;
        synchronized (slides) {
            frames = new ArrayList<>(slides);
        }
        if (frames.isEmpty()) {
            listener.a(ERROR_STATE, 0, 0f, "no MV to export");
            return ERROR_STATE;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    encode(frames, outPath, settings, listener);
                    listener.a();
                } catch (Exception e) {
                    new File(outPath).delete();
                    listener.a(ERROR_EXPORT, 0, 0f, String.valueOf(e.getMessage()));
                }
            }
        }.start();
        return 0;
    }

    private void encode(List<Bitmap> frames, String outPath, VEVideoEncodeSettings settings, VEListener.b_2 listener) throws Exception {
        int w = (settings.width > 0 ? settings.width : width) & ~1;
        int h = (settings.height > 0 ? settings.height : height) & ~1;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, w * h * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        new File(outPath).getParentFile().mkdirs();
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        boolean muxing = false;
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            int perSlide = Math.max(1, slideMs * fps / 1000);
            int total = frames.size() * perSlide;
            int frame = 0;
            int track = -1;
            byte[][] yuv = null;
            int yuvSlide = -1;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        long timeUs = frame * 1000000L / fps;
                        if (frame == total) {
                            codec.queueInputBuffer(in, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            if (frame / perSlide != yuvSlide) {
                                yuvSlide = frame / perSlide;
                                yuv = toYuv(fit(frames.get(yuvSlide), w, h));
                            }
                            codec.queueInputBuffer(in, 0, fill(codec, in, yuv, w, h), timeUs, 0);
                            frame++;
                            listener.a(frame / (float) total);
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxing = true;
                } else if (out >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(out);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxing) {
                        muxer.writeSampleData(track, data, info);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            codec.release();
            if (muxing) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    /** Writes the Y, U and V planes into the codec's input; returns the byte count. */
    private static int fill(MediaCodec codec, int index, byte[][] yuv, int w, int h) {
        Image image = codec.getInputImage(index);
        if (image == null) {
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.clear();
            for (byte[] plane : yuv) {
                buffer.put(plane, 0, Math.min(plane.length, buffer.remaining()));
            }
            return buffer.position();
        }
        Image.Plane[] planes = image.getPlanes();
        for (int p = 0; p < 3; p++) {
            int pw = p == 0 ? w : w / 2;
            int ph = p == 0 ? h : h / 2;
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw; x++) {
                    buffer.put(y * rowStride + x * pixelStride, yuv[p][y * pw + x]);
                }
            }
        }
        return w * h * 3 / 2;
    }

    /** BT.601 limited-range Y, U and V planes (4:2:0) of a bitmap. */
    private static byte[][] toYuv(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yPlane = new byte[w * h];
        byte[] uPlane = new byte[w * h / 4];
        byte[] vPlane = new byte[w * h / 4];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yPlane[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int k = (j / 2) * (w / 2) + i / 2;
                    uPlane[k] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    vPlane[k] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return new byte[][]{yPlane, uPlane, vPlane};
    }

    private static Bitmap decode(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            return bitmap;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The bitmap fitted, centred, into a black w x h frame. */
    private static Bitmap fit(Bitmap source, int w, int h) {
        if (source.getWidth() == w && source.getHeight() == h) {
            return source;
        }
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        float scale = Math.min(w / (float) source.getWidth(), h / (float) source.getHeight());
        int dw = Math.round(source.getWidth() * scale);
        int dh = Math.round(source.getHeight() * scale);
        canvas.drawBitmap(source, null, new Rect((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2), null);
        return frame;
    }

    private void draw(int slide) {
        if (!surfaceReady || slide == drawnSlide || slide < 0) {
            return;
        }
        SurfaceHolder holder = surfaceView.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(slides.get(slide), null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            holder.unlockCanvasAndPost(canvas);
            drawnSlide = slide;
        }
    }

    private void info(int type) {
        if (infoListener != null) {
            infoListener.a(type, 0, 0f, null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        drawnSlide = -1;
        if (!slides.isEmpty()) {
            draw(Math.min(slides.size() - 1, c() / slideMs));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawnSlide = -1;
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
