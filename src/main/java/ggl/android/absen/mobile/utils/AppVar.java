/*
 * Holds app-wide constants and keeps no state of its own. It builds a folder path under external
 * storage and names the shared preferences file and its keys. It also holds two base URLs and the
 * server script names for login, attendance, location, losses, activity, history and
 * registration-number requests. Every member is static, so callers read the values without
 * creating an instance.
 */
package ggl.android.absen.mobile.utils;

import android.os.Environment;

import java.io.File;

public class AppVar {
    //Application Package Name
    public static final String APPLICATION_PACKAGE_NAME = "com.android.canvasing.mobile";
    public static final String CONFIG_APP_FOLDER_CUSTOMER = "customer";

    /**
     * Joins the external storage root with the Absensi folder and the package-name folder. For
     * example, a root of /storage/emulated/0 gives
     * /storage/emulated/0/Absensi/com.android.canvasing.mobile. The folder is not created here.
     */
    public static String getFolderPath() {
        String path = File.separatorChar + "Absensi" +
                File.separatorChar + AppVar.APPLICATION_PACKAGE_NAME;

        return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
    }

    /**
     * This is the name of the shared preferences file; the constants after it are keys read and
     * written inside that file.
     */
    public static final String SHARED_PREFERENCES_NAME = "gglc";
    public static final String SHARED_PREFERENCES_OPTION_CHOICE = "selected_extract_blok";
    public static final String SHARED_PREFERENCES_RESULT_QR_CHECK = "result_qr_scan_check";
    public static final String SHARED_PREFERENCES_NOREG_ID_MULAI = "noreg_id_mulai";
    public static final String SHARED_PREFERENCES_NOREG_ID = "noreg_id";

    /**
     * JSON URLs
     */

    public static final String CONFIG_APP_URL_PUBLIC = "https://attendance.example/";
    public static final String CONFIG_APP_URL_PUBLIC_BANANA = "https://service.example/api_banana/";

    /**
     * The constants from here to the history link hold only a script file name with no host, so
     * each one has to be joined to one of the base URLs above before a request is made.
     */
    public static final String CONFIG_APP_URL_LOGIN_SERVER = "login_user.php";
    
    public static final String CONFIG_APP_URL_DOWNLOAD_ABSENSI = "get_last_absensi.php";
    public static final String CONFIG_APP_URL_UPLOAD_ABSENSI= "insert_absen.php";



    public static final String CONFIG_APP_URL_DOWNLOAD_LOCATION = "get_location_master.php";
    public static final String CONFIG_APP_URL_DOWNLOAD_LOSSES = "get_jenis_losses.php";
    public static final String CONFIG_APP_URL_DOWNLOAD_AKTIFITAS_PENGAMATAN = "get_aktifitas.php";


    public static final String CONFIG_APP_URL_DOWNLOAD_HISTORY = "get_history.php";
    public static final String CONFIG_APP_URL_MULAI_NOREG = "mulai_noreg.php";
    public static final String CONFIG_APP_URL_SELESAI_NOREG = "selesai_noreg.php";

    public static final String CONFIG_APP_URL_UPLOAD_NOREG = "insert_noreg.php";

    public static final String CONFIG_APP_URL_DELETE_NOREG = "delete_noreg.php";



    public static final String LINK_GET_HISTORY_INSPECTION = "detail_pengamatan.php";

    /**
     * tabel
     */
    public static final String SHARED_PREFERENCES_TABLE_LOCATION = "banana_table_location"; //banana_table_location
    public static final String SHARED_PREFERENCES_TABLE_LOCATION_SAME_DATA = "banana_table_location_same_data";

    public static final String SHARED_PREFERENCES_TABLE_PENGAMATAN = "banana_table_aktifitas"; //banana_table_aktifitas
    public static final String SHARED_PREFERENCES_TABLE_PENGAMATAN_SAME_DATA = "banana_table_aktifitas_same_data";
    public static final String SHARED_PREFERENCES_TABLE_JENIS_LOSSES = "banana_table_losses"; //banana_table_losses
    public static final String SHARED_PREFERENCES_TABLE_JENIS_LOSSES_SAME_DATA = "banana_table_losses_same_data";


    //BANANA_NOREG
    public static final String SHARED_PREFERENCES_TABLE_NOREG = "banana_table_noreg"; //banana_table_noreg
    public static final String SHARED_PREFERENCES_TABLE_NOREG_SAME_DATA = "banana_table_noreg_same_data";


}
