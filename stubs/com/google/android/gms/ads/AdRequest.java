// Stand-in for Google Mobile Ads' AdRequest: an empty request, built by Builder.a().
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
