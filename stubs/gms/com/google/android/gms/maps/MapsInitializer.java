// Stand-in for Google Play services maps (not served from a public registry): only what the app calls.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/** Nothing to set up for the stand-in map. */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
