// Stand-in for the Google Mobile Ads SDK (not served by any registry here): the status handed to
// OnInitializationCompleteListener. The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
