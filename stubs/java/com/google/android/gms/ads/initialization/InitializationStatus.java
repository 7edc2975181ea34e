// Stand-in for Google Mobile Ads' InitializationStatus (no members used).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
