package ggl.android.absen.mobile.database;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

import ggl.android.absen.mobile.AppTestRunner;
import ggl.android.absen.mobile.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class DatabaseHandlerTest {
    @Test
    public void addsListsAndDeletesUsers() {
        Device.storeUser(7, "Budi Santoso", "0812345678", "K-0007");
        Device.storeUser(8, "Siti Aminah", "0818888888", "K-0008");
        // An id that is stored already leaves the first row as it was.
        Device.storeUser(7, "Someone Else", "0800000000", "K-0000");
        DatabaseHandler db = new DatabaseHandler(Device.context());

        ArrayList<MstUser> users = db.getAllUser();
        assertEquals(2, users.size());
        assertEquals(7, users.get(0).getId_user());
        assertEquals("Budi Santoso", users.get(0).getNama());
        assertEquals("budi santoso", users.get(0).getUsername());
        assertEquals("K-0007", users.get(0).getPassword());
        assertEquals("0812345678", users.get(0).getPhone());
        assertEquals("Siti Aminah", users.get(1).getNama());

        db.deleteMst_user();
        assertTrue(db.getAllUser().isEmpty());
    }
}
