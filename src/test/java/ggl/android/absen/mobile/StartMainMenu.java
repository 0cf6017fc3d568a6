package ggl.android.absen.mobile;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import attendance.stub.AttendanceServer;
import ggl.android.absen.mobile.activity.MainMenu;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): opens MainMenu as a phone would, against the attendance server
 * replacement, and prints what the screen shows. Not one of the tests: Surefire runs it only when
 * asked for with -Dtest=StartMainMenu.
 */
@RunWith(AppTestRunner.class)
public class StartMainMenu {
    @Test
    public void start() throws Exception {
        AttendanceServer server = Device.startServer();
        try {
            Map<String, String> yesterday = new HashMap<>();
            yesterday.put("id_user", "7");
            yesterday.put("address", "Jl. Sudirman 1, Jakarta");
            // Nanoseconds are dropped so the record holds whole seconds, the precision the
            // last-attendance text shows.
            server.record(yesterday, LocalDateTime.now().minusDays(1).withNano(0));
            Device.storeUser(7, "Budi Santoso", "0812345678", "K-0007");
            Device.place(-6.2, 106.8, "Jl. Sudirman 1, Jakarta");

            // Must come before setupActivity so tasks started while the screen opens run inline.
            Device.runTasksInline();

            MainMenu activity = Robolectric.setupActivity(MainMenu.class);
            // Delivers results that the inline tasks posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Name:   " + text(activity, R.id.nameUser));
            System.out.println("Phone:  " + text(activity, R.id.phoneUser));
            System.out.println("Screen: " + text(activity, R.id.lastAbsen));
            String dialog = Device.shownDialogMessage();
            // Printed only when an alert dialog is showing.
            if (dialog != null) {
                System.out.println("Dialog: " + dialog);
            }
        } finally {
            // Stops the server even when setup or printing throws.
            server.stop();
        }
    }

    private static String text(MainMenu activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
