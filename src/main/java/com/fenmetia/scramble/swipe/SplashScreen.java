/*
 * Adds a full-screen splash layout on top of the activity's content and animates a progress bar by
 * clipping its drawable to a growing width. show starts a runnable that re-posts itself every 16
 * ms on a Handler bound to the calling thread. Until finishAfter is called, progress eases toward
 * a random target between 0.7 and 0.9; after that it moves linearly to 1 and the loop stops.
 * finishAfter and hide do nothing before show has created the handler, and they post their changes
 * to it, so all animation state is changed on that one thread.
 */
package com.fenmetia.scramble.swipe;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenmetia.scramble.swipe.ui.ClipLayout;

public class SplashScreen {

    Activity activity;
    View splashView;
    ClipLayout clipLayout;
    Drawable progressDrawable;
    Rect progressBounds;

    /**
     * startTime is recorded in show; animStartTime and animDuration are set together by
     * finishAfter, and a zero animDuration selects the idle easing branch.
     */
    long startTime;
    long animStartTime;
    long animDuration;
    Handler handler;

    static final float IDLE_INCREASE_PER_FRAME = 0.035f;
    static final float IDLE_INTERPOLATION_FACTOR = 0.1f;
    float progress;
    /**
     * Chosen once per show as 0.7 plus up to 0.2, so idle progress never passes 0.9 before
     * finishAfter.
     */
    float targetProgress; // [0,1]
    float animFrom;
    float animTo;

    Runnable progressUpdater;

    public SplashScreen(Activity a) {
        activity = a;
    }

    public void show(int layoutId) {
        // A second call while the splash is up is ignored, so the updater is never started twice.
        if (splashView != null) {
            return;
        }

        splashView = activity.getLayoutInflater().inflate(layoutId, null);
        splashView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        activity.addContentView(splashView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        clipLayout = splashView.findViewById(R.id.splash_clip);
        ImageView iv = splashView.findViewById(R.id.splash_progress_bar);
        progressDrawable = iv.getDrawable();
        startTime = SystemClock.elapsedRealtime();
        // Math.random is in [0,1), so the target lies in [0.7, 0.9).
        targetProgress = 0.7f + 0.2f * (float) Math.random();
        progress = 0f;

        handler = new Handler();
        progressUpdater = new Runnable() {
            @Override public void run() {
                // Reaching 1 returns without re-posting, which ends the frame loop.
                if (progress >= 1f) return;

                long now = SystemClock.elapsedRealtime();
                if (animDuration > 0) {
                    // Elapsed time over duration gives t; lerp clamps it, so progress stops
                    // exactly at 1 once the duration has passed.
                    float t = (float) (now - animStartTime) / (float) animDuration;
                    progress = lerp(animFrom, animTo, t);
                } else {
                    // animTo starts at 0, so on the first frame delta is 0 and the step test below
                    // pushes animTo up. Each frame then moves progress 3.5% of the gap to animTo.
                    // When a step is 0.01 or less, or progress is within 0.01 of animTo, animTo
                    // moves 10% closer to targetProgress. Example with target 0.8: animTo becomes
                    // 0.08, then progress goes to 0.0028, and animTo becomes 0.152.
                    float delta = animTo - progress;
                    float nextProgress = progress + delta * IDLE_INCREASE_PER_FRAME;
                    if (nextProgress - progress <= 0.01f || animTo - nextProgress < 0.01f) {
                        animTo += IDLE_INTERPOLATION_FACTOR * (targetProgress - animTo);
                    }
                    progress = nextProgress;
                }

                if (progressDrawable != null) {
                    Rect bounds = progressDrawable.getBounds();
                    // Bounds are copied only once the drawable has a non-zero width, which happens
                    // after layout. Later frames always scale from that full-width copy, even
                    // after setBounds has shrunk the drawable.
                    if (bounds.width() > 0 && progressBounds == null) {
                        progressBounds = new Rect(bounds);
                    }
                    if (progressBounds != null) {
                        Rect src = progressBounds;
                        // Example: saved bounds from 10 to 210 at progress 0.5 give a right edge
                        // of 110.
                        int target = (int) lerp(src.left, src.right, progress);
                        if (clipLayout != null) {
                            clipLayout.setClipRect(src.left, src.top, target, src.bottom);
                        } else {
                            progressDrawable.setBounds(src.left, src.top, target, src.bottom);
                        }
                    }
                }

                handler.postDelayed(this, 16);
            }
        };
        handler.post(progressUpdater);
    }

    /**
     * Clamps t to [0,1] before interpolating, for example lerp(0.3, 1, 0.5) is 0.65.
     */
    private static float lerp(float from, float to, float t) {
        t = Math.max(0f, Math.min(t, 1f));
        return from + (to - from) * t;
    }

    public void finishAfter(final float seconds) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override public void run() {
                animStartTime = SystemClock.elapsedRealtime();
                animFrom = progress;
                animTo = 1f;
                // Seconds become whole milliseconds, so 1.5 gives 1500. Setting a non-zero
                // duration moves the updater from idle easing to the timed branch.
                animDuration = (int) (seconds * 1000f);
            }
        });
    }

    public void hide() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override public void run() {
                // Removing the pending callback stops the loop even if progress never reached 1.
                handler.removeCallbacks(progressUpdater);
                if (splashView != null) {
                    ViewGroup vg = (ViewGroup) splashView.getParent();
                    vg.removeView(splashView);
                    splashView = null;
                    progressDrawable = null;
                }
            }
        });
    }
}
