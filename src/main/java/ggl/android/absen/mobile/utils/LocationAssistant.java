/*
 * Wraps LocationManager for one Activity so that GPS updates reach a Listener only once the
 * fine-location permission is granted and the GPS provider is on. start() checks those two
 * conditions in that order. When one fails, it fires onNeedLocationPermission or
 * onNeedLocationSettingsChange instead of registering, and the listener can answer by calling
 * requestAndPossiblyExplainLocationPermission or changeLocationSettings. stop() unregisters
 * updates and copies whether a permission request was made into permissionAnswered, which the next
 * permission request reads to tell a permanent decline from a first ask. Settings pages are
 * reached through SettingsOpener objects handed to the listener.
 */
package ggl.android.absen.mobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * Guards the device's location for an activity: asks for the location permission, asks to switch
 * location on, and hands each new location to its listener unless it is mocked.
 */
public class LocationAssistant {
    private static final String TAG = "LocationAssistant";
    /**
     * Request code passed to ActivityCompat.requestPermissions. It identifies this request in the
     * activity's onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /** HIGH reads the GPS provider. */
    public enum Accuracy {
        HIGH
    }

    public enum ErrorType {
        /**
         * Sent with a message when requestLocationUpdates throws in start().
         */
        RETRIEVAL
    }

    /**
     * Callbacks that take a View.OnClickListener and a DialogInterface.OnClickListener get the
     * same SettingsOpener twice, so the caller can wire it to a view or to a dialog button.
     */
    public interface Listener {
        void onNeedLocationPermission();

        void onExplainLocationPermission();

        void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNeedLocationSettingsChange();

        void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNewLocationAvailable(Location location);

        void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onError(ErrorType type, String message);
    }

    private final Activity activity;
    private final Listener listener;
    private final String provider;
    /**
     * Minimum milliseconds between updates, passed straight to requestLocationUpdates.
     */
    private final long updateInterval;
    /**
     * When false, each mocked fix is dropped and reported through onMockLocationsDetected instead
     * of onNewLocationAvailable.
     */
    private final boolean allowMockLocations;
    private final LocationManager locationManager;
    /**
     * False by default, so log() writes nothing until setVerbose(true).
     */
    private boolean verbose;
    // A request is answered while the activity is paused; once a pause followed it, a denial
    // without a rationale to show means the permission was declined for good.
    private boolean permissionRequested;
    /**
     * Set only in stop(), from permissionRequested. It becomes true at the first stop() after
     * requestLocationPermission(), and stays true because permissionRequested is never reset.
     */
    private boolean permissionAnswered;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A mocked fix returns early, so the listener never sees its coordinates.
            if (!allowMockLocations && location.isFromMockProvider()) {
                log("mock location detected");
                SettingsOpener opener = new SettingsOpener(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, null);
                listener.onMockLocationsDetected(opener, opener);
                return;
            }
            log("new location " + location.getLatitude() + ", " + location.getLongitude());
            listener.onNewLocationAvailable(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException. The provider
     * is always GPS_PROVIDER.
     */
    public LocationAssistant(Context context, Listener listener, Accuracy accuracy, long updateInterval, boolean allowMockLocations) {
        this.activity = (Activity) context;
        this.listener = listener;
        this.provider = LocationManager.GPS_PROVIDER;
        this.updateInterval = updateInterval;
        this.allowMockLocations = allowMockLocations;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Permission is checked before the provider because requestLocationUpdates throws
     * SecurityException without it; each failed check returns without registering.
     */
    public void start() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            log("location permission missing");
            listener.onNeedLocationPermission();
            return;
        }
        if (!locationManager.isProviderEnabled(provider)) {
            log(provider + " is switched off");
            listener.onNeedLocationSettingsChange();
            return;
        }
        try {
            // A minimum distance of 0 m means updates are limited by time only.
            locationManager.requestLocationUpdates(provider, updateInterval, 0, locationListener);
            log("requesting " + provider + " updates every " + updateInterval + " ms");
        } catch (RuntimeException e) {
            listener.onError(ErrorType.RETRIEVAL, "Could not request location updates: " + e.getMessage());
        }
    }

    public void stop() {
        // Runs before removing updates; it records whether a request was outstanding when the
        // activity paused.
        permissionAnswered = permissionRequested;
        locationManager.removeUpdates(locationListener);
        log("location updates stopped");
    }

    public void requestLocationPermission() {
        log("asking for the location permission");
        // Set before asking, so a pause caused by the system permission dialog is seen by stop().
        permissionRequested = true;
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Picks one of three branches. If a rationale should be shown, the listener explains.
     * Otherwise, if a request was already followed by stop(), the permission counts as declined
     * for good. Otherwise it asks. On a fresh install, both checks are false, so the permission is
     * simply requested.
     */
    public void requestAndPossiblyExplainLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            listener.onExplainLocationPermission();
        } else if (permissionAnswered) {
            log("location permission declined for good");
            // Uri.fromParts("package", name, null) gives "package:" plus the package name, the
            // form LocationGuardTest expects.
            SettingsOpener opener = new SettingsOpener(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            listener.onLocationPermissionPermanentlyDeclined(opener, opener);
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Does not open anything itself; the listener decides when to show the opener's page.
     */
    public void changeLocationSettings() {
        SettingsOpener opener = new SettingsOpener(Settings.ACTION_LOCATION_SOURCE_SETTINGS, null);
        listener.onFallBackToSystemSettings(opener, opener);
    }

    private void log(String message) {
        if (verbose) {
            Log.i(TAG, message);
        }
    }

    /** Opens a settings page from a view or from a dialog's button. */
    private class SettingsOpener implements View.OnClickListener, DialogInterface.OnClickListener {
        /**
         * Built once, so every click starts the same intent; null data gives an intent with only
         * the action.
         */
        private final Intent intent;

        SettingsOpener(String action, Uri data) {
            intent = new Intent(action, data);
        }

        @Override
        public void onClick(View view) {
            activity.startActivity(intent);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before the settings page starts, so it is gone when the user
            // returns.
            dialog.dismiss();
            activity.startActivity(intent);
        }
    }
}
