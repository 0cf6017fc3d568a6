/*
 * Checks MainMenu against the server replacement. ServerTest stores user 7, and every test here
 * also places the device at -6.2, 106.8 with a geocoder address, so a check-in has a position and
 * an address to send. Tests read the server's recorded check-ins to see what was posted, and
 * compare on-screen text, the snackbar and dialogs with expected strings. Where a test stores
 * another user first, the screen shows that later user.
 */
package ggl.android.absen.mobile.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import attendance.stub.AttendanceServer;
import ggl.android.absen.mobile.Device;
import ggl.android.absen.mobile.R;
import ggl.android.absen.mobile.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends ServerTest {
    @Before
    public void placeDevice() {
        // JUnit runs ServerTest's @Before first, so user 7 is already stored when the device is
        // placed.
        Device.place(-6.2, 106.8, "Jl. Sudirman 1, Jakarta");
    }

    private static MainMenu open() {
        MainMenu activity = Robolectric.setupActivity(MainMenu.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainMenu activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and idles the main looper, so the inline tasks' results and any dialogs are
     * in place before the assertions.
     */
    private static void click(MainMenu activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsUserAndLastAttendanceFromServer() {
        Device.storeUser(8, "Siti Aminah", "0818888888", "K-0008");
        // This check-in has only id_user and no address; the screen shows its time as the last
        // attendance.
        server.record(Collections.singletonMap("id_user", "8"), LocalDateTime.of(2026, 12, 1, 7, 45, 0));

        MainMenu activity = open();

        assertEquals("Siti Aminah", text(activity, R.id.nameUser));
        assertEquals("0818888888", text(activity, R.id.phoneUser));
        // The time is shown as "Last attendance " followed by yyyy-MM-dd HH:mm:ss, here 2026-12-01
        // 07:45:00.
        assertEquals("Last attendance 2026-12-01 07:45:00", text(activity, R.id.lastAbsen));
    }

    @Test
    public void checkInPostsPositionAndAddressAndShowsNewLastAttendance() {
        MainMenu activity = open();
        // The server keeps check-ins across the class's tests, so the count is compared with its
        // value before the click.
        int before = server.checkIns().size();

        click(activity, R.id.btAbsen);

        List<AttendanceServer.CheckIn> checkIns = server.checkIns();
        assertEquals(before + 1, checkIns.size());
        AttendanceServer.CheckIn checkIn = checkIns.get(checkIns.size() - 1);
        Map<String, String> fields = checkIn.fields;
        assertEquals("7", fields.get("id_user"));
        assertEquals("K-0007", fields.get("id_karyawan"));
        // Latitude and longitude arrive as decimal strings, "-6.2" and "106.8", from the position
        // Device.place set.
        assertEquals("-6.2", fields.get("lats"));
        assertEquals("106.8", fields.get("longs"));
        assertEquals("Jl. Sudirman 1, Jakarta", fields.get("address"));
        assertEquals("Attendance submited, thank you.",
                text(activity, com.google.android.material.R.id.snackbar_text));
        // The new last attendance matches the time the server recorded for this check-in, in the
        // same format as above.
        assertEquals("Last attendance " + checkIn.time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                text(activity, R.id.lastAbsen));
    }

    @Test
    public void startWithoutAFixUsesTheFirstOneAndReleasesTheGpsAtTheEnd() {
        LocationManager manager = (LocationManager) Device.context().getSystemService(Context.LOCATION_SERVICE);
        // Without a last known fix at start, the check-in must use the first simulated fix, -6.3,
        // 106.9.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.3);
        fix.setLongitude(106.9);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        click(controller.get(), R.id.btAbsen);
        List<AttendanceServer.CheckIn> checkIns = server.checkIns();
        assertEquals("-6.3", checkIns.get(checkIns.size() - 1).fields.get("lats"));

        // After pause, stop and destroy, no location listener is left registered with the
        // LocationManager.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void checkInErrorsShowDialogs() {
        // A user without an employee id: the server refuses the check-in.
        Device.storeUser(9, "Andi Wijaya", "0819999999", "");
        MainMenu activity = open();
        int before = server.checkIns().size();

        click(activity, R.id.btAbsen);
        // A refused check-in shows a dialog, and the server's count stays unchanged.
        assertEquals("Submit attendance failed", Device.shownDialogMessage());
        assertEquals(before, server.checkIns().size());

        // The geocoder now returns an empty list, so the check-in fails with the processing-failed
        // message.
        Device.placeWithoutAddress();
        click(activity, R.id.btAbsen);
        assertEquals(activity.getString(R.string.app_upload_processing_failed), Device.shownDialogMessage());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network gives the mobile-data message on the next click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(activity, R.id.btAbsen);
        assertEquals("Internet disable, please enable data selular", Device.shownDialogMessage());
    }

    @Test
    public void inboxIsEmpty() {
        MainMenu activity = open();

        click(activity, R.id.notifMenu);

        // This message ends with a period, unlike the one on the history screen.
        assertEquals("Inbox empty.", Device.shownDialogMessage());
    }

    @Test
    public void menuOpensHistory() {
        MainMenu activity = open();

        click(activity, R.id.settingMenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The read_json2 item starts HistoryAbsen and finishes this screen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.read_json2));

        assertEquals(HistoryAbsen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceLeaves() {
        MainMenu activity = open();

        // The first back press only toasts PREVENT_BACK; the immediate second press finishes the
        // activity.
        Device.pressBack(activity);
        assertEquals(activity.getString(R.string.PREVENT_BACK), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Device.pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
