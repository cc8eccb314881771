// Stand-in for the ad SDK's AdView: the ad service is not rebuilt. It shows no ad and only keeps
// the last request that it was handed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest loadedRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        loadedRequest = adRequest;
    }

    /**
     * The SDK's AdView has no such getter; the tests use it.
     */
    public AdRequest getLoadedRequest() {
        return loadedRequest;
    }
}
