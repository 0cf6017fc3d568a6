/*
 * Holds one user record as three ints and four Strings, each exposed through a plain getter and
 * setter that stores the value as given.
 */
package ggl.android.absen.mobile.database;

/**
 * One row of the local user table (mst_user1), as DatabaseHandler stores and reads it.
 */
public class MstUser {
    /**
     * Int fields default to 0 when never set; for example, Device.storeUser never sets role_id or
     * level_id, so those rows keep 0.
     */
    private int id_user;
    private String nama;
    private String username;
    /**
     * Kept as passed. In the tests, the value stored here ("K-0007") is the one later expected as
     * the check-in's id_karyawan field.
     */
    private String password;
    private int role_id;
    private int level_id;
    private String phone;

    public int getId_user() {
        return id_user;
    }

    public void setId_user(int id_user) {
        this.id_user = id_user;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public int getLevel_id() {
        return level_id;
    }

    public void setLevel_id(int level_id) {
        this.level_id = level_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
