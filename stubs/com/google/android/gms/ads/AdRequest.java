// Stand-in for the ads SDK, which is not rebuilt here: an ad request, made by its builder.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
