// Stand-in for Facebook Audience Network's native ad: its title, text and button text, plain colour
// images, and clicks on the registered views reported to the ad SDK that made it.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {

    /** An ad image; the stand-in's images are plain colours. */
    public static class Image {
        final int color;

        public Image(int color) {
            this.color = color;
        }
    }

    private final String title;
    private final String body;
    private final String callToAction;
    private final Runnable onClick;
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String title, String body, String callToAction, Runnable onClick) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.onClick = onClick;
    }

    /**
     * Always true here; in Audience Network it stays false until loadAd succeeds.
     */
    public boolean isAdLoaded() {
        return true;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return new Image(0xFF4CAF50);
    }

    public Image getAdChoicesIcon() {
        return new Image(0xFF9E9E9E);
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null) {
            view.setImageDrawable(new ColorDrawable(image.color));
        }
    }

    /**
     * adView is ignored and no impression is logged; only clickViews get clicks, unlike Audience
     * Network.
     */
    public void registerViewForInteraction(View adView, List<View> clickViews) {
        for (View v : clickViews) {
            v.setOnClickListener(x -> onClick.run());
            registered.add(v);
        }
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
        }
        registered.clear();
    }
}
