package androidx.activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.elmerel.nasu.myclockwidget.SettingsActivity;

/**
 * Shows a banner ad in the settings screen's ad container.
 */
public final class e_2 implements Runnable {
    public final SettingsActivity activity;

    /** The int selects nothing: this class has one behaviour. */
    public e_2(int which, Object activity) {
        this.activity = (SettingsActivity) activity;
    }

    @Override
    public void run() {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        activity.adContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
