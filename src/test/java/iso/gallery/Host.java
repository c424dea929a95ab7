package iso.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import iso.gallery.view.MainActivity;
import mediastore.MediaStoreStandIn;

/**
 * Runs the app in Robolectric as a phone's launcher and its user do: the media store stand-in
 * filled from a folder, MainActivity started from the launcher intent, and the permissions granted.
 */
public class Host {

    private static File media;

    /**
     * Media made once per run with ffmpeg: images in two subfolders of Pictures and one of DCIM,
     * and a two-second video, with the newest first in the order they are listed here.
     */
    public static synchronized File media() throws IOException, InterruptedException {
        if (media == null) {
            media = Files.createTempDirectory("media").toFile();
            String[][] files = {
                    {"DCIM/Camera/camera.jpg", "testsrc=s=320x240"},
                    {"Pictures/Trips/beach.jpg", "smptebars=s=320x240"},
                    {"Pictures/Pets/cat.png", "rgbtestsrc=s=240x320"},
                    {"Pictures/Trips/hill.jpg", "testsrc2=s=320x240"},
                    {"clip.mp4", "testsrc=s=160x120:r=10:d=2"},
            };
            long now = System.currentTimeMillis();
            for (int i = 0; i < files.length; i++) {
                File file = new File(media, files[i][0]);
                file.getParentFile().mkdirs();
                String[] frames = file.getName().endsWith(".mp4")
                        ? new String[]{"-c:v", "mpeg4", "-pix_fmt", "yuv420p"} : new String[]{"-frames:v", "1"};
                String[] command = {"ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", files[i][1]};
                command = concat(concat(command, frames), new String[]{file.getPath()});
                if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
                    throw new IOException("ffmpeg failed on " + file);
                }
                file.setLastModified(now - i * 60_000L);
            }
        }
        return media;
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * Starts the app on the media of the folder, with the permissions it asks for granted, and
     * waits for its grids to fill.
     */
    public static MainActivity start(File folder) throws IOException {
        // Robolectric's native graphics runtime aborts the JVM ("JniConstants: Class not found") when
        // its first call comes from a background thread, as Glide's decoders are: make it here.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        MediaStoreStandIn.install(folder);
        // The loading tasks run where they are started, so the grids fill in a fixed order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        grantPermissions(activity);
        idle();
        return activity;
    }

    /**
     * The user allows what the activity last asked for.
     */
    public static void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Runs what the main looper has due within the next frame, layout passes included.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Runs the main looper until the condition holds, while Glide and the player work on their own
     * threads; fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * Two fingers on the view, across its diagonal about its centre, their distance going through
     * the given spans 300 ms apart, then lifted unless told to stay down.
     */
    public static void pinch(View view, float... spans) {
        pinch(view, true, spans);
    }

    public static void pinch(View view, boolean lift, float... spans) {
        // A second apart from any earlier touch, so that it is not taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long downTime = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(downTime, downTime, MotionEvent.ACTION_DOWN, 1, x, y, spans[0]));
        view.dispatchTouchEvent(touch(downTime, downTime, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, spans[0]));
        long time = downTime;
        for (float span : spans) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            time = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(touch(downTime, time, MotionEvent.ACTION_MOVE, 2, x, y, span));
        }
        float last = spans[spans.length - 1];
        if (!lift) {
            return;
        }
        view.dispatchTouchEvent(touch(downTime, time, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, last));
        view.dispatchTouchEvent(touch(downTime, time, MotionEvent.ACTION_UP, 1, x, y, last));
        idle();
    }

    static MotionEvent touch(long downTime, long time, int action, int pointers, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        float half = (float) (span / (2 * Math.sqrt(2)));
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - half : x + half;
            coords[i].y = i == 0 ? y - half : y + half;
        }
        return MotionEvent.obtain(downTime, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
