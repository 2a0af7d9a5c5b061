// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): only what MainActivity calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
