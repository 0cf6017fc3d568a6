package ggl.android.absen.mobile.utils;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import ggl.android.absen.mobile.AppTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class AppVarTest {
    @Test
    public void folderPathIsUnderExternalStorage() {
        String expected = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Absensi" + File.separator + "com.android.canvasing.mobile";

        assertEquals(expected, AppVar.getFolderPath());
    }
}
