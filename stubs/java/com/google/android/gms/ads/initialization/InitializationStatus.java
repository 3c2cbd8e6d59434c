// Stand-in for Google Mobile Ads' InitializationStatus (no ad SDK here). The stand-in starts no
// mediation adapters, so the status carries nothing to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
