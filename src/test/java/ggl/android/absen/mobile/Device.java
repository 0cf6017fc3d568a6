package ggl.android.absen.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import attendance.stub.AttendanceServer;
import ggl.android.absen.mobile.database.DatabaseHandler;
import ggl.android.absen.mobile.database.MstUser;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a test run sets on the phone through Robolectric's shadows: the stored user, the location
 * permission, a position and the address that the device's geocoder gives for it.
 */
public final class Device {
    private Device() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the attendance server replacement on 127.0.0.1:443. */
    public static AttendanceServer startServer() throws Exception {
        // Without the stub.server.password system property, getProperty returns null and this
        // throws NullPointerException before any server starts.
        char[] password = System.getProperty("stub.server.password").toCharArray();
        // Port 443 and the keystore path, relative to the working directory, are fixed here.
        return new AttendanceServer(443, "target/stub-server.p12", password);
    }

    /** AsyncTasks run their background part where they are executed; results wait for the looper. */
    public static void runTasksInline() {
        // Runnable::run executes each background part synchronously on the thread that calls
        // execute().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Stores the user row as the larger program's login would. */
    public static void storeUser(int id, String name, String phone, String password) {
        MstUser user = new MstUser();
        user.setId_user(id);
        user.setNama(name);
        // Locale.ROOT keeps lowercasing independent of the device locale: "Budi Santoso" becomes
        // "budi santoso".
        user.setUsername(name.toLowerCase(Locale.ROOT));
        user.setPassword(password);
        user.setPhone(phone);
        new DatabaseHandler(context()).addMst_user(user);
    }

    /** Grants the location permission and gives the device a GPS position and its address. */
    public static void place(double latitude, double longitude, String address) {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // LocationAssistant.start() stops at the settings request unless GPS is enabled.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Static: holds for every Geocoder until the next place() or placeWithoutAddress().
        DeviceGeocoder.addressLine = address;
    }

    /** One press of the back key, down and up. */
    public static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The message of the newest alert dialog still on screen, progress dialogs aside. */
    public static String shownDialogMessage() {
        String message = null;
        // Later matches overwrite earlier ones, so the last showing alert in the list wins. The
        // result is null when none is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                // A dialog without a message yields the text "null", not null.
                message = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        return message;
    }

    /** The device's geocoder finds no address for its position. */
    public static void placeWithoutAddress() {
        DeviceGeocoder.addressLine = null;
    }

    /** The device's geocoding: every Geocoder answers with the address that place() set. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static String addressLine;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks isPresent() goes on to geocode.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (addressLine == null) {
                // No address is an empty list, never null.
                return Collections.emptyList();
            }
            // maxResults is ignored. The answer holds at most one address, with a single line at
            // index 0.
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, addressLine);
            return Collections.singletonList(address);
        }
    }
}
