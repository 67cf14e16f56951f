// Stand-in for the ad service's load listener (see NativeAd).
package com.facebook.ads;

public interface NativeAdListener {
    /**
     * The real listener also has onError, onAdClicked and onLoggingImpression.
     */
    void onAdLoaded(NativeAd ad);
}
