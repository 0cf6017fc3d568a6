// Stand-in for Google Play services maps (not served from a public registry): only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes camera moves for GoogleMap.moveCamera. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
