// Stand-in for the ad service's ad-choices badge (see NativeAd): a small text label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout adLayout) {
        super(context);
        // Ignores nativeAd and adLayout; the real view shows an ad-choices icon.
        setText("Ad");
    }
}
