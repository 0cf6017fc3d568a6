package ggl.android.absen.mobile;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import attendance.stub.AttendanceServer;

/** Screens run against the attendance server replacement, with user 7 stored as the login would. */
@RunWith(AppTestRunner.class)
public abstract class ServerTest {
    protected static AttendanceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Device.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // One server per test class. A test that stops it must start it again before finishing, as
        // HistoryAbsenTest does.
        server.stop();
    }

    @Before
    public void storeUser() {
        // Set before any activity starts, so its AsyncTasks run inline.
        Device.runTasksInline();
        Device.storeUser(7, "Budi Santoso", "0812345678", "K-0007");
    }
}
