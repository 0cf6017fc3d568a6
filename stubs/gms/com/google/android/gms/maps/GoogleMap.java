// Stand-in for Google Play services maps (not served from a public registry): it draws no map
// and only keeps what it is told.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** The map a MapView hands over: keeps the my-location switch, camera target, zoom and type. */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private boolean myLocationEnabled;
    private LatLng cameraTarget;
    private float zoom;
    private int mapType = MAP_TYPE_NORMAL;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        zoom = update.zoom;
    }

    public void setMapType(int type) {
        mapType = type;
    }
}
