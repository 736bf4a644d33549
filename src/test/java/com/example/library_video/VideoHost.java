/*
 * Acts as the device and as the app calling the video library: it seeds videos into a media store
 * provider and the Robolectric media shadows, and replaces the codecs, the player's video size and
 * the opening of files with shadows. It keeps its own stack of activity controllers: start()
 * builds or reuses an activity and hands its views their surfaces, and follow() starts queued
 * intents and tears down finished activities until the screens settle. The step helpers (pick,
 * trim, filter, cover, finish) chain taps with these calls in the order the screens come. Statics
 * here and in the library outlive a test, so stop() clears them.
 */
package com.example.library_video;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.library_video.config.PreviewState;
import com.example.library_video.filter.helper.FilterFactory;
import com.example.library_video.filter.media.VideoClipper;
import com.example.library_video.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.dalteza.manager.AppHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the video library under Robolectric, as the device and an app calling
 * the library would: the device's videos (file, media store row, and what the media shadows give
 * for it: the extractor's track, the player's length and size, the retriever's size, length and a
 * frame every FRAME_US), the surfaces the screens draw on, the activities started with their
 * launch modes, pauses and results, and the device's codecs (DeviceCodecs), player (DevicePlayer)
 * and files (DeviceFiles). Printing, idling and the end of the process are AppHost's.
 */
public class VideoHost extends AppHost {

    /**
     * Gap between the frames given to the retriever: a 2 s video gets frames at 0, 0.1 s and so on
     * up to 2 s, 21 in all.
     */
    static final long FRAME_US = 100000;

    private final boolean print;
    /**
     * Controllers of the open activities, bottom first; the last entry is the top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Views that already got a surface, so repeated start() calls never give one twice.
     */
    private final Set<View> surfaced = new HashSet<>();
    /**
     * Videos added so far, used to space their DATE_ADDED values.
     */
    private int videos;
    /**
     * Views that are GL renderers themselves, drawn by draw().
     */
    private final List<GLSurfaceView.Renderer> renderers = new ArrayList<>();
    /** The media players the screens created, in order. */
    public final List<MediaPlayer> players = new ArrayList<>();
    /** What VideoActivity returned to its caller, once it has closed. */
    public Integer resultCode;
    public Intent result;

    public VideoHost(boolean print) throws Exception {
        super(print);
        this.print = print;
        // The media store authority now resolves to MediaStoreProvider, so the rows addVideo
        // inserts are what queries read.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so this reports GL ES 2.0
        // to the screens.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // Every MediaPlayer created from now on is added to players, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Ends the process: the library's statics start afresh, as in a new one. */
    @Override
    public void stop() throws Exception {
        // After AppHost's stop, the statics kept outside any activity are cleared: the preview
        // state, the filter index and switch flag, the clip log and the player sizes.
        super.stop();
        PreviewState.reset();
        FilterFactory.currentIndex = 0;
        FilterFactory.switching = false;
        DeviceCodecs.clips.clear();
        DevicePlayer.formats.clear();
    }

    /** Where addVideo puts the video of that name. */
    public static String path(String name) {
        // Under the public Movies directory of external storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name).getPath();
    }

    /** Puts an H.264 video on the device: its file, its media store row and its media data. */
    public void addVideo(String name, int width, int height, long durationMs) throws IOException {
        File file = new File(path(name));
        file.getParentFile().mkdirs();
        // The file's content is only its name; the media data comes from the shadows, and the file
        // must exist for DeviceFiles to open it.
        Files.write(file.toPath(), name.getBytes());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        // Each video is a minute newer than the one added before it.
        row.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000 + 60 * videos++);
        context().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // The duration goes from ms to µs here, and with no source video the frames are the solid
        // coloured ones.
        describe(file.getPath(), MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height), durationMs * 1000, null, 0);
    }

    /**
     * Tells the media shadows of a video at path: the frames are those of the video from, from
     * fromUs on, or, with no video from, a solid picture whose red is 12 times its second.
     */
    static void describe(String path, MediaFormat format, long durationUs, String from, long fromUs) {
        // Every shadow is keyed by the same DataSource built from the path, so a later open of
        // that path finds all of this.
        DataSource source = DataSource.toDataSource(path);
        // The path's bytes serve as the track's sample data.
        ShadowMediaExtractor.addTrack(source, format, path.getBytes());
        // The player reports the length in ms; MediaInfo's second argument, 0, is its preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) (durationUs / 1000), 0));
        DevicePlayer.formats.put(source, format);
        // The retriever answers width, height and length in ms as strings, as a real one does.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + format.getInteger(MediaFormat.KEY_WIDTH));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + format.getInteger(MediaFormat.KEY_HEIGHT));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationUs / 1000);
        MediaMetadataRetriever original = new MediaMetadataRetriever();
        if (from != null) {
            original.setDataSource(from);
        }
        // The bound is inclusive, so a 1 s video gets 11 frames, the last at its end.
        for (long t = 0; t <= durationUs; t += FRAME_US) {
            Bitmap frame;
            if (from != null) {
                // With a source video, output frame t is the source's frame at fromUs + t, so a
                // clip from 2 s begins with the source's 2 s frame.
                frame = original.getFrameAtTime(fromUs + t, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } else {
                frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
                // t / 1000000 is whole seconds by long division, so red is 0 in the first second,
                // 12 in the next, and wraps at 22 s (264 % 256 = 8).
                frame.eraseColor(Color.rgb((int) (t / 1000000 * 12 % 256), 128, 200));
            }
            ShadowMediaMetadataRetriever.addFrame(source, t, frame);
            // getFrameAtTime() with no time asks for 1 µs: the first frame.
            if (t == 0) {
                ShadowMediaMetadataRetriever.addFrame(source, 1, frame);
            }
        }
    }

    /**
     * The device's codecs and GL renderer, which Robolectric has not: VideoClipper's transcoding
     * (decoder, GL filter, H.264 encoder, muxer) copies the input file and describes the output to
     * the media shadows as the input from startUs to endUs, its frames unfiltered. Each clip is
     * noted in clips as "FILTER startUs-endUs".
     */
    @Implements(VideoClipper.class)
    public static class DeviceCodecs {
        /**
         * Clips in call order, kept in a synchronized list for access from more than one thread.
         */
        public static final List<String> clips = Collections.synchronizedList(new ArrayList<String>());

        /**
         * The real VideoClipper object behind this shadow, whose private fields are read below.
         */
        @RealObject
        private VideoClipper clipper;

        @Implementation
        protected void transcode(MediaExtractor extractor, long startUs, long endUs) throws IOException {
            // The paths and the filter type are private fields of VideoClipper, read by name
            // through reflection.
            String input = ReflectionHelpers.getField(clipper, "inputPath");
            String output = ReflectionHelpers.getField(clipper, "outputPath");
            clips.add(ReflectionHelpers.getField(clipper, "filterType") + " " + startUs + "-" + endUs);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(input);
            // The input's length comes from what describe stored for it, turned from ms to µs; an
            // input never described has no such value and parseLong throws.
            long lengthUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            new File(output).getParentFile().mkdirs();
            Files.copy(new File(input).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The output's length is the window cut at the input's end: a 10 s input clipped from
            // 2 s to 15 s gives 8 s. The track format is the input's first track.
            describe(output, extractor.getTrackFormat(0), Math.min(endUs, lengthUs) - startUs, input, startUs);
        }
    }

    /** The device's media player: it knows the size of the video it plays. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        /**
         * Formats by data source, filled by describe; a source not in it reports a size of 0.
         */
        static final Map<DataSource, MediaFormat> formats = new ConcurrentHashMap<>();

        @Implementation
        @Override
        protected int getVideoWidth() {
            return formats.containsKey(getDataSource()) ? formats.get(getDataSource()).getInteger(MediaFormat.KEY_WIDTH) : 0;
        }

        @Implementation
        @Override
        protected int getVideoHeight() {
            return formats.containsKey(getDataSource()) ? formats.get(getDataSource()).getInteger(MediaFormat.KEY_HEIGHT) : 0;
        }
    }

    /** The device's media extractor: a file that is not there can't be opened. */
    @Implements(MediaExtractor.class)
    public static class DeviceFiles extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            // A missing path fails as the device's extractor does, with an IOException.
            if (!new File(path).exists()) {
                DeviceFiles.<RuntimeException>raise(new IOException("can't open " + path));
            }
            super.setDataSource(path);
        }

        /** Throws the device's IOException, which the shadow's signature does not declare. */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable e) throws E {
            // E is inferred as RuntimeException at the call, so no throws clause is needed;
            // erasure makes this cast do nothing, and the IOException itself propagates.
            throw (E) e;
        }
    }

    /** The device's media store, holding the videos this host puts on the device. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, empty for each provider instance.
            db = SQLiteDatabase.create(null);
            // The column names are those of MediaStore.Video.Media, so the ContentValues from
            // addVideo insert as they are.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, duration INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The uri is ignored: every query reads the video table with the caller's projection,
            // selection and order.
            return db.query("video", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The uri with the new row id appended, or with -1 if the insert failed.
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deleting and updating change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The activity on top, with its controller; null when all have closed. */
    public ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns, and
        // with no activity open top() is null and this throws a NullPointerException.
        return (T) top().get().findViewById(id);
    }

    /**
     * Starts an activity as Android would and prints its screen: a singleTop activity on top takes
     * the intent in its existing instance; otherwise the top one pauses under the new one.
     */
    public Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> top = top();
        // The intent must name a component; its manifest entry gives the class name and the launch
        // mode.
        ActivityInfo info = context().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // Only a singleTop activity of the same component on top gets onNewIntent; any other
        // start, even of the top's own class, adds a new instance.
        if (top != null && top.get().getComponentName().equals(intent.getComponent()) && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            top.newIntent(intent);
        } else {
            if (top != null) {
                top.pause();
            }
            // setup() runs create, start and resume and makes the activity visible.
            stack.add(Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup());
        }
        idle(100);
        // Surfaces are given once the new screen has idled, and the second idle runs the work that
        // follows from their callbacks.
        giveSurfaces(top().get().getWindow().getDecorView());
        idle(100);
        show(top().get());
        return top().get();
    }

    /**
     * Follows the screens: starts each activity they ask for; when the top one finishes, the one
     * below resumes (VideoActivity's result goes to its caller). Returns the top activity.
     */
    public Activity follow() throws Exception {
        // Each round idles, then starts the next queued intent or, if the top activity is
        // finishing, tears it down and resumes the one below; it stops at a top that is not
        // finishing.
        while (true) {
            idle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                start(next);
                continue;
            }
            ActivityController<? extends Activity> top = top();
            // A null return means every activity has closed, which finish() waits for.
            if (top == null || !top.get().isFinishing()) {
                return top == null ? null : top.get();
            }
            stack.remove(top);
            // Driving the controller through pause, stop and destroy gives the finished activity
            // its remaining lifecycle callbacks.
            top.pause().stop().destroy();
            if (top.get() instanceof com.example.library_video.activity.VideoActivity) {
                // The result is kept on this host; it is not delivered to the activity below.
                resultCode = shadowOf(top.get()).getResultCode();
                result = shadowOf(top.get()).getResultIntent();
                if (print) {
                    System.out.println("== result to the caller: " + resultCode + (result == null ? "" : " " + result.getExtras()));
                }
            }
            // The next activity down resumes and is printed, and the loop goes on in case it
            // finishes or starts something too.
            if (top() != null) {
                top().resume();
                show(top().get());
            }
        }
    }

    /**
     * Gives each TextureView its SurfaceTexture and each GL view its surface, as the device's
     * compositor and GL thread would.
     */
    private void giveSurfaces(View view) {
        // Only TextureViews with a listener get a SurfaceTexture, sized as the view is laid out,
        // and each only once thanks to surfaced.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null && surfaced.add(view)) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        }
        // A view that is itself a GL renderer gets onSurfaceCreated and onSurfaceChanged with no
        // GL object, then joins renderers for draw().
        if (view instanceof GLSurfaceView.Renderer && surfaced.add(view)) {
            GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) view;
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
            renderers.add(renderer);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Prints the screen, and which of the library's steps it shows. */
    @Override
    public void show(Activity activity) {
        // Visible support fragments are printed only when printing, before AppHost prints the
        // screen itself.
        if (print && activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    System.out.println("-- " + fragment.getClass().getSimpleName());
                }
            }
        }
        super.show(activity);
    }

    /** The user allows the permissions that the top screen asks for. */
    public void allow() throws Exception {
        Activity activity = top().get();
        // The system's permission screen that the request opened.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity's last permission request; with none, asked is null and the next line
        // throws.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        // The answer goes to the activity's callback with the request's own code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        idle(100);
        if (print) {
            System.out.println("-- the user allows " + Arrays.toString(asked.requestedPermissions));
        }
        show(activity);
    }

    /** Lets the GL thread draw a frame every 40 ms for the given time. */
    public void draw(long millis) {
        // One round per 40 ms step: draw(400) draws each renderer 10 times, idling 40 ms after
        // each round.
        for (long t = 0; t < millis; t += 40) {
            for (GLSurfaceView.Renderer renderer : renderers) {
                renderer.onDrawFrame(null);
            }
            idle(40);
        }
    }

    /** Taps a view as a user does, not faster than the library's double-tap guard allows. */
    public void tap(View view) {
        // Clearing the library's last click time makes each tap look long after the one before, so
        // the guard never drops it.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        view.performClick();
    }

    /** On the pick screen: taps the index-th video; the trim screen opens and its player starts. */
    public void pick(int index) throws Exception {
        // index counts the grid's attached child views, not adapter positions, so that video must
        // be on screen.
        GridView grid = find(R.id.gridview_media_video);
        tap(grid.getChildAt(index).findViewById(R.id.iv_media_video));
        follow();
        // The extra idle gives the trim screen's player time to start.
        idle(500);
    }

    /** On the trim screen: taps 完成; the window is clipped and the preview plays the clip. */
    public void trim() throws Exception {
        tap(find(R.id.video_tailor_finish));
        // Each poll follows the screens first, so the preview is found once the trim has opened
        // it; follow() returning null counts as not yet.
        if (!waitFor(() -> follow() != null && find(R.id.video_preview_view) != null)) {
            throw new AssertionError("no preview after the trim");
        }
        idle(500);
    }

    /** On the preview: opens the filter list and taps the index-th filter. */
    public void filter(int index) {
        tap(find(R.id.video_filter_layout));
        idle(100);
        // index is among the list's attached children.
        RecyclerView list = find(R.id.video_filter_recyclerView);
        tap(list.getChildAt(index).findViewById(R.id.filter_layout));
        // Drawing for 400 ms lets the renderers show the new filter before the screen is printed.
        draw(400);
        show(top().get());
    }

    /** From the preview: opens the cover screen, taps the index-th frame and 完成. */
    public void cover(int index) throws Exception {
        tap(find(R.id.video_cover_layout));
        follow();
        LinearLayout frames = find(R.id.cover_layout);
        ImageView shown = find(R.id.cover_show_img);
        // A frame can be chosen once all of them are there.
        if (!waitFor(() -> {
            ImageView frame = (ImageView) frames.getChildAt(index);
            if (frame == null || frame.getDrawable() == null) {
                return false;
            }
            tap(frame);
            return ((BitmapDrawable) frame.getDrawable()).getBitmap() == ((BitmapDrawable) shown.getDrawable()).getBitmap();
        })) {
            throw new AssertionError("no frame " + index + " to choose");
        }
        show(top().get());
        // Confirms the chosen frame and prints the preview it returns to.
        tap(find(R.id.cover_select_finish));
        idle(100);
        show(top().get());
    }

    /** On the preview: taps 完成; the video is composed and VideoActivity returns to its caller. */
    public void finish() throws Exception {
        tap(find(R.id.video_preview_finish));
        // Done when follow() finds no activity left: VideoActivity has closed and its result is in
        // resultCode and result.
        if (!waitFor(() -> follow() == null)) {
            throw new AssertionError("the flow did not return");
        }
    }

    /** Swipes across the view by dx px and lets the GL thread draw the slide. */
    public void swipe(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // A down at the view's centre and an up dx px away 200 ms later, both at y 10, with no
        // move events between.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x + dx, 10, 0));
        // The renderers then draw for 400 ms so the slide the swipe began is carried out.
        draw(400);
    }
}
