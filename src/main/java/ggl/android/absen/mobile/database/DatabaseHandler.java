/*
 * Stores user records in a local SQLite database and reads them back through the SQLiteOpenHelper
 * lifecycle. The first open of the database runs onCreate, which builds the single user table.
 * Callers then insert rows one at a time with addMst_user, read every row with getAllUser, or
 * empty the table with deleteMst_user. getAllUser returns one list that this handler owns and
 * refills on each call.
 */
package ggl.android.absen.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Android calls onCreate only when the file has no schema yet; raising this number makes
     * onUpgrade run instead, and onUpgrade leaves the existing table untouched.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "absensi.db";
    /**
     * The same instance is returned by every getAllUser call, so a list a caller kept from an
     * earlier call is cleared and refilled by the next one.
     */
    private final ArrayList<MstUser> mst_userArrayList=new ArrayList<>();

    //Table
    private static final String TABLE_MST_USER1 = "mst_user1";

    //colum
    private static final String KEY_MST_USER_ID_USER = "id_user";
    private static final String KEY_MST_USER_NAMA = "nama";
    private static final String KEY_MST_USER_USERNAME = "username";
    private static final String KEY_MST_USER_PASSWORD = "password";
    private static final String KEY_MST_USER_ROLE_ID = "role_id";
    private static final String KEY_MST_USER_LEVEL_ID = "level_id";
    private static final String KEY_MST_USER_PHONE = "phone";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_MST_USER = "CREATE TABLE " + TABLE_MST_USER1 +
                "(" + KEY_MST_USER_ID_USER +
                " INTEGER PRIMARY KEY," +
                KEY_MST_USER_NAMA + " TEXT," +
                KEY_MST_USER_USERNAME + " TEXT," +
                KEY_MST_USER_PASSWORD + " TEXT," +
                KEY_MST_USER_ROLE_ID + " TEXT," +
                KEY_MST_USER_LEVEL_ID + " TEXT," +
                KEY_MST_USER_PHONE + " TEXT" +
                ")";

        db.execSQL(CREATE_MST_USER);
    }

    public void addMst_user(MstUser user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MST_USER_ID_USER, user.getId_user());
        values.put(KEY_MST_USER_NAMA, user.getNama());
        values.put(KEY_MST_USER_USERNAME, user.getUsername());
        values.put(KEY_MST_USER_PASSWORD, user.getPassword());
        values.put(KEY_MST_USER_ROLE_ID, user.getRole_id());
        values.put(KEY_MST_USER_LEVEL_ID, user.getLevel_id());
        values.put(KEY_MST_USER_PHONE, user.getPhone());

        // Because id_user is the primary key, inserting an id that already exists fails inside
        // insert and leaves the stored row unchanged; no existing row is replaced.
        db.insert(TABLE_MST_USER1, null, values);
        db.close();
    }

    public ArrayList<MstUser> getAllUser() {
        try {
            // Clearing first stops rows from a previous call from being listed twice.
            mst_userArrayList.clear();
            SQLiteDatabase db = this.getWritableDatabase();
            final Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_MST_USER1, null);
            if (cursor.moveToFirst()) {
                do {
                    MstUser data = new MstUser();
                    // The column indexes 0 to 6 follow the column order in onCreate's CREATE
                    // TABLE, so reordering those columns requires changing these indexes too.
                    data.setId_user(cursor.getInt(0));
                    data.setNama(cursor.getString(1));
                    data.setUsername(cursor.getString(2));
                    data.setPassword(cursor.getString(3));
                    data.setRole_id(cursor.getInt(4));
                    data.setLevel_id(cursor.getInt(5));
                    data.setPhone(cursor.getString(6));
                    mst_userArrayList.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

        } catch (Exception ex) {
            Log.e("user_list", "" + ex);
        }
        return mst_userArrayList;
    }


    public void deleteMst_user() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Removes every row but keeps the table, so addMst_user can be called again right away.
        db.execSQL("DELETE FROM " + TABLE_MST_USER1);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }
}
