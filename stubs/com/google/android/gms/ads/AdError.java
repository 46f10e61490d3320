// Stand-in for the ads SDK, which is not rebuilt here: an ad error.
package com.google.android.gms.ads;

public class AdError {
}
