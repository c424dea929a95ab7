/*
 * Sets a bitmap as the device wallpaper off the main thread while showing progress animations.
 * execute takes two arguments, the Bitmap and an int screen selector. doInBackground posts an
 * endlessly repeating setting animation to the UI thread, then calls one of three WallpaperManager
 * helpers. onPostExecute stops that animation shortly afterwards and plays the done animation for
 * 1.5 seconds. The activity and both views are held weakly, so each step skips its work when its
 * target has been collected.
 */
package iso.gallery.util.tasks;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

public class SetWallpaperTask extends AsyncTask<Object, Void, Void> {
    private final WeakReference<Activity> activityWR;
    private final WeakReference<LottieAnimationView> animDoneWR;
    private final WeakReference<LottieAnimationView> animSettingWR;

    public SetWallpaperTask(Activity activity, LottieAnimationView animDone, LottieAnimationView animSetting) {
        this.activityWR = new WeakReference<>(activity);
        this.animDoneWR = new WeakReference<>(animDone);
        this.animSettingWR = new WeakReference<>(animSetting);
    }

    @Override
    protected Void doInBackground(Object... objects) {
        Activity activity = activityWR.get();
        if (activity != null) {
            // The animation touches views, so it is posted to the UI thread. A repeat count of -1
            // is Lottie's infinite repeat, and a stopTime of 0 schedules no stop.
            activity.runOnUiThread(() -> showSettingAnimation(-1, 0));
        }

        // objects[0]: bitmap, objects[1]: 1 = home, 2 = lock, 3 = home and lock
        int typeScreen = (int) objects[1];
        switch (typeScreen) {
            case 1:
                setAsWallpaperHome((Bitmap) objects[0]);
                break;
            case 2:
                setAsWallpaperLock((Bitmap) objects[0]);
                break;
            case 3:
                setAsWallpaperHomeLock((Bitmap) objects[0]);
                break;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Repeat count 0 lets the current cycle end. A stopTime of 20 passes the check for values
        // above 10, so the view is hidden 20 ms later.
        showSettingAnimation(0, 20);
        showDoneAnimation();
    }

    private void setAsWallpaperHome(Bitmap bitmap) {
        try {
            Activity activity = activityWR.get();
            if (activity != null) {
                // A null crop hint uses the whole bitmap, true allows backup, and FLAG_SYSTEM
                // targets only the home screen.
                WallpaperManager.getInstance(activity).setBitmap(
                        bitmap,
                        null,
                        true,
                        WallpaperManager.FLAG_SYSTEM
                );
            }
        } catch (Exception e) {
            // Failures are only printed, and onPostExecute still shows the done animation.
            e.printStackTrace();
        }
    }

    private void setAsWallpaperLock(Bitmap bitmap) {
        try {
            Activity activity = activityWR.get();
            if (activity != null) {
                // FLAG_LOCK targets only the lock screen.
                WallpaperManager.getInstance(activity).setBitmap(
                        bitmap,
                        null,
                        true,
                        WallpaperManager.FLAG_LOCK
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAsWallpaperHomeLock(Bitmap bitmap) {
        try {
            Activity activity = activityWR.get();
            if (activity != null) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
                // The lock screen is set first, then the home screen. Both calls share one catch,
                // so if the first call throws, the second never runs.
                wallpaperManager.setBitmap(
                        bitmap,
                        null,
                        true,
                        WallpaperManager.FLAG_LOCK
                );
                wallpaperManager.setBitmap(
                        bitmap,
                        null,
                        true,
                        WallpaperManager.FLAG_SYSTEM
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopTime above 10 ms schedules a cancel-and-hide on a Handler bound to the calling thread's
     * looper. Both callers run on the main thread.
     */
    private void showSettingAnimation(int repeatCount, int stopTime) {
        LottieAnimationView animSetting = animSettingWR.get();
        if (animSetting != null) {
            animSetting.setVisibility(View.VISIBLE);
            animSetting.playAnimation();
            animSetting.setRepeatCount(repeatCount);
            if (stopTime > 10) {
                new Handler().postDelayed(() -> {
                    animSetting.cancelAnimation();
                    animSetting.setVisibility(View.GONE);
                }, stopTime);
            }
        }
    }

    private void showDoneAnimation() {
        LottieAnimationView animDone = animDoneWR.get();
        if (animDone != null) {
            animDone.setVisibility(View.VISIBLE);
            animDone.playAnimation();
            // The done animation is cancelled and hidden 1500 ms after it starts, whatever its own
            // length.
            new Handler().postDelayed(() -> {
                animDone.cancelAnimation();
                animDone.setVisibility(View.GONE);

            }, 1500);
        }
    }
}
