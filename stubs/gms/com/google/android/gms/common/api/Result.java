// Stand-in for Google Play services (not served from a public registry): only what the app calls.
package com.google.android.gms.common.api;

/** The result of a Play services call. */
public interface Result {
}
