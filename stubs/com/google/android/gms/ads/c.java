// Stand-in for the AdMob ad request (not served here): an empty request made by its builder c.a.
package com.google.android.gms.ads;

public final class c {
    private c() {}

    public static final class a {
        /** Builds the request. */
        public c a() {
            return new c();
        }
    }
}
