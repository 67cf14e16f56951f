// Stand-in for Facebook's Audience Network NativeAd, an ad service that is not rebuilt here: it
// serves no real ads. Loading gives one ad with its own placeholder text, so the ad rows run.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd {

    private NativeAdListener listener;

    public NativeAd(Context context) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Reports the placeholder ad as loaded on the main thread, as a real load would. */
    public void loadAd() {
        // Every load succeeds here; a real load can fail and report an error instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public String getAdvertiserName() {
        return "Sample advertiser";
    }

    public String getAdBodyText() {
        return "Placeholder ad: no real ads are served.";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /** No clicks are tracked: there is no ad service behind this stand-in. */
    public void registerViewForInteraction(View adView, MediaView mediaView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
