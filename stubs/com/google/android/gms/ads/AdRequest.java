// Stand-in for the ad SDK's AdRequest: the ad service is not rebuilt, so a request holds nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
