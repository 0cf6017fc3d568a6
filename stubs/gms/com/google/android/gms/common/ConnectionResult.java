// Stand-in for Google Play services (not served from a public registry): only what the app calls.
package com.google.android.gms.common;

/** The outcome of a Play services connection attempt; the app only names the type. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
