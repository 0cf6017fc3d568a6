package ggl.android.absen.mobile.activity;

import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import attendance.stub.AttendanceServer;
import ggl.android.absen.mobile.AppTestRunner;
import ggl.android.absen.mobile.Device;
import ggl.android.absen.mobile.R;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class MainMenuTest {
    private static AttendanceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Device.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Device.runTasksInline();
        Device.storeUser(7, "Budi Santoso", "0812345678", "K-0007");
        Device.place(-6.2, 106.8, "Jl. Sudirman 1, Jakarta");
    }

    @Test
    public void startShowsUserAndLastAttendance() {
        Map<String, String> fields = new HashMap<>();
        fields.put("id_user", "7");
        fields.put("address", "Jl. Sudirman 1, Jakarta");
        server.record(fields, LocalDateTime.of(2026, 12, 1, 7, 45, 0));

        MainMenu activity = Robolectric.setupActivity(MainMenu.class);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals("Budi Santoso", ((TextView) activity.findViewById(R.id.nameUser)).getText().toString());
        assertEquals("0812345678", ((TextView) activity.findViewById(R.id.phoneUser)).getText().toString());
        assertEquals("Last attendance 2026-12-01 07:45:00", ((TextView) activity.findViewById(R.id.lastAbsen)).getText().toString());
    }
}
