// Stand-in for Google Play services maps (not served from a public registry): only what the app calls.
package com.google.android.gms.maps;

/** Told when a MapView's map is ready to use. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
