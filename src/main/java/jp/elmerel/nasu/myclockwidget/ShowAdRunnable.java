/*
 * Creates a banner-sized ad view, adds it to the settings activity's ad container and starts
 * loading an ad, once for each time it is run.
 */
package jp.elmerel.nasu.myclockwidget;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Shows a banner ad in the settings screen's ad container.
 */
public final class ShowAdRunnable implements Runnable {
    public final SettingsActivity activity;

    public ShowAdRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        // Each run adds a new view to the container, so running it twice leaves two banners.
        activity.adContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
