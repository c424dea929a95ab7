package com.viven.imagezoom;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the ImageZoomHelper library, which no registry here serves. It pinch-zooms a view
 * marked zoomable, while that view's zoom is on, for as long as two fingers stay down; the view
 * goes back to its size when they lift. Every other touch is left to the activity.
 */
public class ImageZoomHelper {

    private static final Map<View, Boolean> ZOOMABLE_VIEWS = new WeakHashMap<>();
    private final Activity activity;
    private View zoomedView;
    private float startDistance;

    public ImageZoomHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Marks the view as one that two fingers can zoom, with its zoom on.
     */
    public static void setViewZoomable(View view) {
        ZOOMABLE_VIEWS.put(view, true);
    }

    /**
     * Turns the zoom of a zoomable view on or off.
     */
    public static void setZoom(View view, boolean enabled) {
        if (ZOOMABLE_VIEWS.containsKey(view)) {
            ZOOMABLE_VIEWS.put(view, enabled);
        }
    }

    /**
     * Returns true when the event belongs to a pinch on a zoomable view, which the activity then
     * must not dispatch.
     */
    public boolean onDispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (zoomedView == null) {
            if (action != MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() != 2) {
                return false;
            }
            zoomedView = findZoomableView(event);
            if (zoomedView == null) {
                return false;
            }
            startDistance = distance(event);
            int[] location = new int[2];
            zoomedView.getLocationInWindow(location);
            zoomedView.setPivotX((event.getX(0) + event.getX(1)) / 2 - location[0]);
            zoomedView.setPivotY((event.getY(0) + event.getY(1)) / 2 - location[1]);
            // The first finger's touch went to the views: they are told it ended.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            activity.getWindow().superDispatchTouchEvent(cancel);
            cancel.recycle();
        } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2) {
            float scale = Math.max(1f, distance(event) / startDistance);
            zoomedView.setScaleX(scale);
            zoomedView.setScaleY(scale);
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            zoomedView.setScaleX(1f);
            zoomedView.setScaleY(1f);
            zoomedView = null;
        }
        return true;
    }

    private View findZoomableView(MotionEvent event) {
        Rect rect = new Rect();
        for (Map.Entry<View, Boolean> entry : ZOOMABLE_VIEWS.entrySet()) {
            View view = entry.getKey();
            if (entry.getValue() && view.getRootView() == activity.getWindow().getDecorView()
                    && view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) event.getX(0), (int) event.getY(0))) {
                return view;
            }
        }
        return null;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
