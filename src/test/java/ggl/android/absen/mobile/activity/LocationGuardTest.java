/*
 * Exercises LocationAssistant's branches as MainMenu runs them: missing permission with a
 * rationale, permission declined for good, GPS switched off, and a real fix followed by a mocked
 * one. Each test sets the shadowed device state before the activity is set up, then reads the
 * dialog MainMenu shows and, where there is one, follows its OK button to the started settings
 * intent. The first two tests never call Device.place, so the location permission is not granted.
 */
package ggl.android.absen.mobile.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import ggl.android.absen.mobile.Device;
import ggl.android.absen.mobile.R;
import ggl.android.absen.mobile.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LocationAssistant as MainMenu runs it: permission, location settings and mocked positions. */
public class LocationGuardTest extends ServerTest {
    /**
     * Runs everything queued on the main looper, so callbacks and dialogs posted by the activity
     * happen before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the newest alert dialog, then idles so whatever the click
     * posts runs.
     */
    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void missingPermissionIsAskedForAndExplained() {
        // A true rationale sends requestAndPossiblyExplainLocationPermission to
        // onExplainLocationPermission.
        shadowOf(Device.context().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);

        MainMenu activity = Robolectric.setupActivity(MainMenu.class);
        idle();

        // The permission is still requested, alongside the explanation dialog.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(activity.getString(R.string.permissionExplanation), Device.shownDialogMessage());
    }

    @Test
    public void permissionDeclinedForGoodLeadsToAppSettings() {
        // No rationale is set here, so the pause alone separates this case from a first ask.
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        // The permission dialog pauses the screen; it comes back still without the permission.
        controller.pause().resume();
        idle();

        assertEquals(controller.get().getString(R.string.permissionPermanentlyDeclined), Device.shownDialogMessage());
        clickOk();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is "package:" plus the app's package name, as built by Uri.fromParts in
        // LocationAssistant.
        assertEquals("package:ggl.android.absen.mobile", settings.getDataString());
    }

    @Test
    public void locationOffLeadsToSystemSettings() {
        // Device.place grants the permission and enables GPS. The lines below add a network fix
        // and switch GPS off, so the GPS provider state is the only thing that fails.
        Device.place(-6.2, 106.8, "Jl. Sudirman 1, Jakarta");
        LocationManager manager = Device.context().getSystemService(LocationManager.class);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(-6.2);
        network.setLongitude(106.8);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        MainMenu activity = Robolectric.setupActivity(MainMenu.class);
        idle();

        // The first dialog is the short prompt; its OK leads to the long one, whose OK opens the
        // location source settings.
        assertEquals(activity.getString(R.string.switchOnLocationShort), Device.shownDialogMessage());
        clickOk();
        assertEquals(activity.getString(R.string.switchOnLocationLong), Device.shownDialogMessage());
        clickOk();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void newLocationEnablesCheckInAndMockedOneDisablesIt() {
        Device.place(-6.2, 106.8, "Jl. Sudirman 1, Jakarta");
        MainMenu activity = Robolectric.setupActivity(MainMenu.class);
        idle();
        LocationManager manager = Device.context().getSystemService(LocationManager.class);
        // Set non-clickable first, so the next assertion shows the real fix made the button
        // clickable.
        activity.findViewById(R.id.btAbsen).setClickable(false);

        Location real = new Location(LocationManager.GPS_PROVIDER);
        real.setLatitude(-6.21);
        real.setLongitude(106.81);
        // simulateLocation delivers the fix to the listeners registered with the shadowed
        // LocationManager.
        shadowOf(manager).simulateLocation(real);
        idle();
        assertTrue(activity.findViewById(R.id.btAbsen).isClickable());

        Location mocked = new Location(real);
        // setMock(true) makes isFromMockProvider() return true for this copy of the real fix.
        mocked.setMock(true);
        // Past the assistant's 5000 ms update interval.
        mocked.setElapsedRealtimeNanos(real.getElapsedRealtimeNanos() + 6_000_000_000L);
        shadowOf(manager).simulateLocation(mocked);
        idle();
        assertFalse(activity.findViewById(R.id.btAbsen).isClickable());
        // Only the start of the message is compared.
        assertTrue(Device.shownDialogMessage().startsWith("Lokasi palsu terdeteksi"));
    }
}
