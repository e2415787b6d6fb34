// Stand-in for the ad SDK (com.google.android.gms.ads), which no served package provides: see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in banner: a plain view of its AdSize that fetches nothing; once an ad is "loaded", on the
 * main thread, it fills its area with a placeholder colour, so the banner area shows.
 */
public class AdView extends View {
    private static final int PLACEHOLDER_COLOR = Color.LTGRAY;

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void loadAd(AdRequest adRequest) {
        post(() -> setBackgroundColor(PLACEHOLDER_COLOR));
    }

    /**
     * Empty here; in the SDK these pause, resume and destroy the ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density));
    }
}
