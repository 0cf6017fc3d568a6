/*
 * Drives the attendance history screen against the server replacement, with user 7 stored by
 * ServerTest before each test. The server is seeded once per class with three check-ins: two of
 * user 7's on different days and one of another user's in between. A range query therefore shows
 * whether the screen filters by user as well as by date. Each helper idles the main looper after
 * acting, so results, dialogs and list updates are in place before the assertions.
 */
package ggl.android.absen.mobile.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import ggl.android.absen.mobile.Device;
import ggl.android.absen.mobile.R;
import ggl.android.absen.mobile.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryAbsenTest extends ServerTest {
    @BeforeClass
    public static void seedServer() {
        // LocalDateTime months are 1-based, so 12 is December, while the pickers below use 11 for
        // the same month.
        checkIn("7", LocalDateTime.of(2026, 12, 1, 7, 45, 0), "Jl. Sudirman 1, Jakarta");
        checkIn("8", LocalDateTime.of(2026, 12, 1, 7, 50, 0), "Jl. Thamrin 2, Jakarta");
        checkIn("7", LocalDateTime.of(2026, 12, 5, 8, 5, 9), "Jl. Gatot Subroto 3, Jakarta");
    }

    /**
     * Records a check-in with only id_user and address, at an explicit time instead of the current
     * one.
     */
    private static void checkIn(String user, LocalDateTime time, String address) {
        Map<String, String> fields = new HashMap<>();
        fields.put("id_user", user);
        fields.put("address", address);
        server.record(fields, time);
    }

    private static HistoryAbsen open() {
        HistoryAbsen activity = Robolectric.setupActivity(HistoryAbsen.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The month is 0-based as in DatePicker, so pick(activity, R.id.mulai, 2026, 11, 1) selects 1
     * December 2026. The positive button confirms the date.
     */
    private static void pick(HistoryAbsen activity, int field, int year, int month, int day) {
        click(activity.findViewById(field));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Builds the row view fresh from the adapter, with no view to reuse, and reads the text of one
     * of its TextViews.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheUsersCheckInsOfEachRange() {
        HistoryAbsen activity = open();
        View viewHistory = activity.findViewById(R.id.viewHistory);
        ListView list = activity.findViewById(R.id.listHistory);

        pick(activity, R.id.mulai, 2026, 11, 1);
        // View stays disabled while only one end of the range is picked.
        assertFalse(viewHistory.isEnabled());
        pick(activity, R.id.sampai, 2026, 11, 2);
        assertTrue(viewHistory.isEnabled());
        // The picked date shows the month as 11 + 1 and the day unpadded, unlike the zero-padded
        // row date asserted below.
        assertEquals("2026-12-1", ((TextView) activity.findViewById(R.id.mulai)).getText().toString());
        click(viewHistory);

        // The 1 to 2 December range holds user 7's 07:45 check-in and the other user's 07:50 one,
        // but only one row is listed.
        assertEquals(1, list.getAdapter().getCount());
        // The bracketed value is the one Device.storeUser stored as the password.
        assertEquals("Budi Santoso (K-0007)", row(list, 0, R.id.attendees_row));
        assertEquals("2026-12-01", row(list, 0, R.id.date_row));
        assertEquals("07:45:00", row(list, 0, R.id.time_row));
        assertEquals("Jl. Sudirman 1, Jakarta", row(list, 0, R.id.location_row));

        // A second range lists only its own rows.
        pick(activity, R.id.mulai, 2026, 11, 3);
        // The 3 to 31 December range holds only the 5 December check-in.
        pick(activity, R.id.sampai, 2026, 11, 31);
        click(viewHistory);

        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("2026-12-05", row(list, 0, R.id.date_row));
        assertEquals("Jl. Gatot Subroto 3, Jakarta", row(list, 0, R.id.location_row));
    }

    @Test
    public void historyFailuresShowDialogs() throws Exception {
        HistoryAbsen activity = open();
        View viewHistory = activity.findViewById(R.id.viewHistory);
        ListView list = activity.findViewById(R.id.listHistory);

        // No start date picked: the server can't read the range.
        pick(activity, R.id.sampai, 2026, 11, 31);
        click(viewHistory);
        // Expected text comes from the app's string resources, so changing that string does not
        // break the test.
        assertEquals(activity.getString(R.string.MSG_DLG_LABEL_URL_NOT_FOUND), Device.shownDialogMessage());

        // The server goes away after a good answer: the old rows are not listed again.
        pick(activity, R.id.mulai, 2026, 11, 1);
        click(viewHistory);
        // 1 to 31 December holds both of user 7's check-ins, so the list has 2 rows.
        assertEquals(2, list.getAdapter().getCount());
        server.stop();
        // The finally block restarts and reseeds the shared server even if the click throws, so
        // later tests in the class see the same data.
        try {
            click(viewHistory);
        } finally {
            startServer();
            seedServer();
        }
        // The failed request leaves the list empty instead of keeping the two earlier rows.
        assertEquals(0, list.getAdapter().getCount());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen report no connection on the next click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(activity.findViewById(R.id.viewHistory));
        assertEquals("Internet not available", Device.shownDialogMessage());
    }

    @Test
    public void inboxIsEmpty() {
        HistoryAbsen activity = open();

        click(activity.findViewById(R.id.notifMenu));

        assertEquals("Inbox empty", Device.shownDialogMessage());
    }

    @Test
    public void menuGoesBackToMainMenu() {
        HistoryAbsen activity = open();

        click(activity.findViewById(R.id.settingMenu));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the read_json1 item instead of tapping the
        // item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.read_json1));

        // The menu item starts MainMenu and finishes this screen.
        assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceLeaves() {
        HistoryAbsen activity = open();

        // The first back press only shows the PREVENT_BACK toast; the immediate second press
        // finishes the screen.
        Device.pressBack(activity);
        assertEquals(activity.getString(R.string.PREVENT_BACK), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Device.pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
