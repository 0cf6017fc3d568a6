/*
 * Runs the attendance check-in screen: it shows the stored user, a satellite map at the device
 * position and the last recorded attendance, and posts a check-in to a web service. Coordinates
 * come from a LocationManager GPS listener and last-known fixes, kept in the latitude and
 * longitude fields, while LocationAssistant only gates the check-in button and handles permission
 * and mock-location prompts. Pressing the button runs Absen, which geocodes the position, uploads
 * it and then re-runs downloadLastAbsen to refresh the label. Both tasks share response_data,
 * message and one progressDialog, and report errors through showCustomDialog posted on the
 * main-thread handler.
 */
package ggl.android.absen.mobile.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import ggl.android.absen.mobile.R;
import ggl.android.absen.mobile.database.DatabaseHandler;
import ggl.android.absen.mobile.database.MstUser;
import ggl.android.absen.mobile.utils.LocationAssistant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also declared as a Play services connection and result callback, but those methods only log, and
 * the map is handled by the anonymous callback given to getMapAsync.
 */
public class MainMenu  extends AppCompatActivity implements
        OnMapReadyCallback,
        LocationAssistant.Listener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback{

    private static final String LOG_TAG = MainMenu.class.getSimpleName();

    private GoogleMap googleMap;
    MapView mapFragment;
    private LocationAssistant assistant;

    private Context act;
    /**
     * Shared by both AsyncTasks and extrackUploadAbsen: response_data holds the raw server reply
     * of the latest task, message the text of the latest error dialog.
     */
    private String message, response_data;
    private String qrResultCheck;
    private LinearLayout findMenu, monitoringMenu, harvestingMenu, skimmingMenu, lossesMenu, baggingMenu;
    private LinearLayout historyMenu, shootingMenu, eradikasiMenu, editMenu, regMenu, download;
    private LinearLayout lnEradikasi, lnLosses, lnMonitoring, lnRegister, regChild, notif, setting;
    private TextView tvLocation, lastAbsen;
    private ProgressDialog progressDialog;
    /**
     * Built when the activity is constructed on the main thread, so runnables posted from
     * doInBackground run on the UI thread where dialogs may be shown.
     */
    private Handler handler = new Handler();
    private DatabaseHandler db;
    private Location networkLocation, gpsLocation;
    protected LocationManager locationManager;
    private Button btAbsen;
    private TextView namaUser, phoneUser;
    private ImageView profil;
    /**
     * Set by the first back press and cleared either by a second press or by the one-second timer
     * posted in onKeyDown.
     */
    private boolean clickedTwice = false;
    /**
     * Zero stands for no fix yet; cekCoordinate keeps retrying while latitude is exactly 0, and
     * the map camera and upload use whatever these hold at that moment.
     */
    private double latitude = 0.000000, longitude = 0.000000;
    /**
     * Written by setAddress on the background thread and read right after by Absen.doInBackground;
     * null means geocoding found nothing.
     */
    private String address = null;
    private MstUser user;
    private String msg_success;
    private Typeface typefaceSmall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.populasi_activity_main_menu_all);

        act = this;
        db = new DatabaseHandler(this);

        namaUser = findViewById(R.id.nameUser);
        phoneUser = findViewById(R.id.phoneUser);
        profil = findViewById(R.id.imgProfile);
        download = findViewById(R.id.downloadMenu);
        notif = findViewById(R.id.notifMenu);
        setting = findViewById(R.id.settingMenu);

        mapFragment = findViewById(R.id.map);
        tvLocation = findViewById(R.id.statusInfo);
        btAbsen = findViewById(R.id.btAbsen);
        lastAbsen = findViewById(R.id.lastAbsen);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.app_login_processing));
        // This dialog is shared by both tasks; Absen later makes it non-cancelable, and that
        // setting stays for every later use.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // Reports through the LocationAssistant.Listener methods below; it is started in onResume
        // and stopped in onPause.
        assistant = new LocationAssistant(MainMenu.this, this, LocationAssistant.Accuracy.HIGH, 5000, false);
        assistant.setVerbose(true);

        // A MapView must be given the activity lifecycle calls by hand; onResume is called here at
        // once so the map starts, and again from onResume.
        mapFragment.onCreate(savedInstanceState);
        mapFragment.onResume();
        // Runs before the map is ready so that latitude and longitude may already hold a
        // last-known fix when onMapReady moves the camera.
        cekCoordinate();

        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps the last user returned by the database; with an empty table a blank MstUser is
        // used, so the name and phone fields show its defaults.
        ArrayList<MstUser> users = db.getAllUser();
        user = new MstUser();
        for (MstUser storedUser : users) {
            user = storedUser;
        }

        namaUser.setText(user.getNama());
        phoneUser.setText(user.getPhone());

        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomDialog("Inbox empty.");
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(MainMenu.this, setting);
                popupMenu.getMenuInflater().inflate(R.menu.menu_main4, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only the read_json2 item does anything; every item returns true so the
                        // click counts as handled.
                        switch (menuItem.getItemId()) {

                            case R.id.read_json2:
                                gotoHistory();
                                return true;

                            default:
                                return true;

                        }

                    }
                });
                popupMenu.show();
            }
        });

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;

                // Without either location permission the map is left without the my-location layer
                // and camera move, and the permission request is started instead.
                if (ActivityCompat.checkSelfPermission(MainMenu.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainMenu.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    assistant.requestLocationPermission();
                    return;
                }
                googleMap.setMyLocationEnabled(true);

                // Centres at zoom 17 on the coordinates known right now; if no fix has arrived yet
                // this is the point (0, 0).
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });

        btAbsen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only checks that some network is connected; server reachability is found out by
                // the upload itself.
                if (isNetworkAvailable()) {
                    Absen absenTask = new Absen();
                    absenTask.execute();
                }
                else {
                    showCustomDialog("Internet disable, please enable data selular");
                }
            }
        });

        // Fills the last-attendance label as soon as the screen opens, using the user loaded
        // above.
        new downloadLastAbsen().execute();
    }

    /**
     * Finishes this activity after starting HistoryAbsen, so back from the history screen does not
     * return here.
     */
    private void gotoHistory(){
        Intent intentHistory = new Intent(this, HistoryAbsen.class);
        startActivity(intentHistory);
        finish();
    }

    private LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            try
            {
                String statusName;

                // Status codes 1 to 4 get names for the log; any other code is logged as its
                // number.
                switch(status)
                {
                    case 1:
                        statusName = "GPS_EVENT_STARTED";
                        break;
                    case 2:
                        statusName = "GPS_EVENT_STOPPED";
                        break;
                    case 3:
                        statusName = "GPS_EVENT_FIRST_FIX";
                        break;
                    case 4:
                        statusName = "GPS_EVENT_SATELLITE_STATUS";
                        break;
                    default:
                        statusName = String.valueOf(status);
                        break;
                }

                Log.i(LOG_TAG, "locationListener " + statusName);
            }
            catch (Exception e)
            {
            }
        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onProviderDisabled(String provider)
        {

        }

        @Override
        public void onLocationChanged(Location location)
        {
            try
            {
                // Each GPS update overwrites the shared coordinates that the map, retry loop and
                // upload read.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            catch (Exception e)
            {
                Log.i(LOG_TAG, "onLocationChanged " + e.toString());
            }
        }
    };

    /**
     * Registers the GPS listener (1000 ms, 1 m) and seeds the coordinates from last-known fixes,
     * and if latitude is still 0 schedules itself again a second later until one arrives.
     */
    private void cekCoordinate()
    {
        // Assigned before the permission check, so onDestroy always has a manager to unregister
        // from.
        locationManager = (LocationManager) this.getApplicationContext().getSystemService(this.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            assistant.requestLocationPermission();
            return;
        }
        locationManager.requestLocationUpdates(locationManager.GPS_PROVIDER, 1000, 1.0f, locationListener);
        networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (networkLocation != null)
        {
            latitude = networkLocation.getLatitude();
            longitude = networkLocation.getLongitude();

        }

        // Checked after the network fix, so a last-known GPS fix wins when both exist.
        if (gpsLocation != null)
        {
            latitude = gpsLocation.getLatitude();
            longitude = gpsLocation.getLongitude();

        }

        if (latitude == 0.000000){
            // No fix yet: look again a second later, when the GPS listener may have one.
            handler.postDelayed(retryCoordinate, 1000);
        }
    }

    /**
     * Kept as a field so onDestroy can remove exactly this pending callback and end the retry
     * loop.
     */
    private final Runnable retryCoordinate = new Runnable() {
        @Override
        public void run() {
            cekCoordinate();
        }
    };

    private boolean isNetworkAvailable() {
        ConnectivityManager LConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo LNetworkInfo = LConnectivityManager!= null ? LConnectivityManager.getActiveNetworkInfo() : null;
        return LNetworkInfo != null && LNetworkInfo.isConnected();
    }

    /**
     * Reads response_data as JSON: LError starts as "True" and only a non-null "error" value equal
     * to "false" in any case counts as success. For example {"error":"false"} shows the snackbar,
     * {"error":true} gives "true" and the failure dialog, and {} keeps "True" and fails too. Text
     * that is not JSON ends in the catch and shows the exception text.
     */
    public void extrackUploadAbsen() {
        String  LMsg = null,
                LError = "True";

        try {
            JSONObject LJSONObject       = new JSONObject(this.response_data);

            if (!LJSONObject.isNull("error")){
                LError  = LJSONObject.getString("error");
            }

            if (response_data.isEmpty()) {
                LMsg = "Submit attendance not respond";
                showCustomDialog(LMsg);
            } else {
                if (LError.equalsIgnoreCase("False")) {
                    showSnackbarSukses();
                } else {
                    LMsg = "Submit attendance failed";
                    showCustomDialog(LMsg);
                }
            }

        } catch (JSONException e) {
            showCustomDialog(e.toString());
        }
    }

    private void showSnackbarSukses() {
        Snackbar.make(findViewById(android.R.id.content), "Attendance submited, thank you.", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Posts the five fields as multipart form parts and returns the body on HTTP 200, "Error
     * occurred! Http Status Code: " plus the code otherwise, or the exception text on a protocol
     * or I/O error; it never returns null. Absen relies on that exact prefix to tell a non-200
     * reply from a body.
     */
    protected String uploadAbsen(String AUrl,
                                 String AId,
                                 String AIdKaryawan,
                                 String ALatitude,
                                 String ALongitude,
                                 String AAddress

    ) {
        String LResponse = "N/A";

        HttpResponse LResponses;

        HttpClient LHTTPClient  = new DefaultHttpClient();
        HttpPost LPost          = new HttpPost(AUrl);

        try {
            // Relaxes the calling thread's StrictMode policy so network calls on it do not raise;
            // the method is called from doInBackground.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            MultipartEntity LReqEntity = new MultipartEntity();
            LReqEntity.addPart("id_user",                   new StringBody(AId));
            LReqEntity.addPart("id_karyawan",               new StringBody(AIdKaryawan));
            LReqEntity.addPart("lats",                      new StringBody(ALatitude));
            LReqEntity.addPart("longs",                     new StringBody(ALongitude));
            LReqEntity.addPart("address",                   new StringBody(AAddress));

            LPost.setEntity(LReqEntity);
            LResponses = LHTTPClient.execute(LPost);

            HttpEntity LResEntity = LResponses.getEntity();

            int statusCode = LResponses.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                LResponse = EntityUtils.toString(LResEntity);
            } else {
                LResponse = "Error occurred! Http Status Code: " + statusCode;
            }

        } catch (ClientProtocolException e) {
            LResponse = e.toString();
        } catch (IOException e) {
            LResponse = e.toString();
        }

        return LResponse;
    }

    /**
     * Returns null when the request throws, and callers treat null as status -1; a non-200
     * response is returned as is for the caller to check.
     */
    public HttpResponse getDownloadData(String AURL) {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        HttpResponse LHTTPResponse = null;

        try {
            HttpClient LHTTPClient = new DefaultHttpClient();
            HttpGet LHTTPGet = new HttpGet(AURL);

            LHTTPResponse = LHTTPClient.execute(LHTTPGet);
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return LHTTPResponse;
    }

    /**
     * Takes at most one geocoder result and keeps its first address line, both storing it in the
     * address field and returning it. An I/O failure or an empty result list gives null, which
     * makes Absen skip the upload.
     */
    public String setAddress(double latitude, double longitude){
        List<Address> addressList = null;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addressList != null && !addressList.isEmpty()) {
            address = addressList.get(0).getAddressLine(0);
        } else {
            address = null;
        }

        return address;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed here and super is never called for it, so back does not close
        // this screen; the first press shows a toast, a second within a second only resets the
        // flag.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (clickedTwice)
            {
                clickedTwice = false;
                event.startTracking();
            }
            else
            {
                clickedTwice = true;
                Toast.makeText(act, getApplicationContext().getResources().getString(R.string.PREVENT_BACK), Toast.LENGTH_LONG).show();
            }

            // Each back press posts its own reset, so the flag clears one second after the latest
            // press.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    clickedTwice = false;
                }
            }, 1000);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dismisses the progress dialog first, so every error path that ends here also clears the busy
     * indicator.
     */
    public void showCustomDialog(String AMessageDialog){
        if (progressDialog!=null) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

        alertDialogBuilder
                .setMessage(AMessageDialog)
                .setCancelable(false)
                .setPositiveButton(act.getApplicationContext().getResources().getString(R.string.MSG_DLG_LABEL_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        alertDialogBuilder.create().dismiss();
                    }
                });

        alertDialogBuilder.create().show();
    }

    /**
     * Both preference helpers below work on the private "gglc" file; each commit writes
     * synchronously.
     */
    private SharedPreferences getSharedPrefereces() {
        return act.getSharedPreferences("gglc", MODE_PRIVATE);
    }

    public void setOptionImportcation(String AParamValue) {
        SharedPreferences.Editor LEdit = getSharedPrefereces().edit();

        LEdit.putString("selected_extract_blok", AParamValue);
        LEdit.commit();
    }

    public void resetQRResCheck(){
        SharedPreferences.Editor LEdit = getSharedPrefereces().edit();
        LEdit.putString("result_qr_scan_check", null);
        // clear() is applied before the puts on commit, so this removes every key in the file,
        // including selected_extract_blok, not only the scan result.
        LEdit.clear().commit();
    }

    /**
     * GETs the last attendance for the current user and writes it into the lastAbsen label;
     * network and parse errors are reported from the background thread through the handler.
     */
    private class downloadLastAbsen extends AsyncTask<String, Integer, String> {
        String LURL;

        protected void onPreExecute() {
            // Reset so that a reply or error left over from an earlier task cannot be taken for
            // this run's result.
            response_data = null;
            message = null;
            progressDialog.setMessage("Checking last attendance..");
            progressDialog.show();

            // Cancelling the progress dialog only shows a message; the task itself keeps running
            // and still updates the label when it finishes.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    String LMsg = getApplicationContext().getResources().getString(R.string.MSG_DLG_LABEL_SYNRONISASI_DATA_CANCEL);

                    showCustomDialog(LMsg);
                }
            });
        }

        @Override
        protected String doInBackground(String... arg0) {
            LURL = "https://attendance-server.example/get_last_absensi.php?"
                    + "user_id="+user.getId_user();

            int LStatusCode;
            HttpResponse LHTTPResponse = getDownloadData(LURL);

            if (LHTTPResponse != null) {
                LStatusCode = LHTTPResponse.getStatusLine().getStatusCode();
            } else {
                LStatusCode = -1;
            }

            // Covers both a null response (status -1) and any non-200 status; response_data stays
            // null, so onPostExecute will not parse anything.
            if (LStatusCode != HttpStatus.SC_OK) {
                message = act.getApplicationContext().getResources().getString(R.string.MSG_DLG_LABEL_URL_NOT_FOUND);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCustomDialog(message);
                    }
                });
            } else {
                try {
                    response_data = EntityUtils.toString(LHTTPResponse.getEntity());
                } catch (ParseException e) {
                    message = e.toString();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCustomDialog(message);
                        }
                    });
                } catch (IOException e) {
                    message = e.toString();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCustomDialog(message);
                        }
                    });
                }
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A non-null response_data means the body was read; JSON problems only set the label
            // to "-".
            if (response_data != null) {
                try {
                    JSONObject LJSONObject = new JSONObject(response_data);

                    JSONArray LJSONArray = LJSONObject.getJSONArray("absen");

                    // Each array element overwrites the label, so the last element wins; an
                    // element without last_absen shows "Last attendance null", and an empty array
                    // leaves the label unchanged.
                    for (int i = 0; i < LJSONArray.length(); i++) {
                        LJSONObject = LJSONArray.getJSONObject(i);

                        String LLastAbsen = null;
                        if (!LJSONObject.isNull("last_absen")){
                            LLastAbsen = LJSONObject.getString("last_absen");
                        }

                        lastAbsen.setText("Last attendance "+LLastAbsen);
                    }
                } catch (JSONException e) {
                    lastAbsen.setText("-");
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else if (message == null) {
                message = "Download last attendance failed";

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCustomDialog(message);
                    }
                });
            }
        }
    }

    /**
     * Uploads the current coordinates and geocoded address, then hands the reply to
     * extrackUploadAbsen and refreshes the last-attendance label.
     */
    public class Absen extends AsyncTask<String, Integer, String> {
        public Absen() {
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.app_upload_processing));
            progressDialog.show();

            // Turns off back-key cancel for the shared dialog, which also applies to
            // downloadLastAbsen runs after this one.
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    String LMsg = getApplicationContext().getResources().getString(R.string.MSG_DLG_LABEL_SYNRONISASI_DATA_CANCEL);

                    showCustomDialog(LMsg);

                }
            });
        }

        @Override
        protected String doInBackground(String... arg0) {

            String url =  "https://attendance-server.example/" + "insert_absen.php";

            // Geocoding runs here off the main thread because Geocoder may block on the network.
            setAddress(latitude, longitude);

            // Without an address nothing is sent and response_data becomes null, which
            // onPostExecute reports as a failed upload.
            if(address != null){
                response_data = uploadAbsen(url,
                        String.valueOf(user.getId_user()),
                        user.getPassword(),
                        String.valueOf(latitude),
                        String.valueOf(longitude),
                        address
                );
            }
            else{
                response_data = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String pResult) {
            super.onPostExecute(pResult);
            final String LMsgNotRespon = act.getApplicationContext().getResources().getString(R.string.app_upload_processing_failed);

            if ((response_data != null) && (response_data.length() > 0)) {
                // Matches only the non-200 text from uploadAbsen; exception text from that method
                // falls to the else branch, where JSON parsing fails and the exception is shown.
                if (response_data.startsWith("Error occurred")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCustomDialog(LMsgNotRespon);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            extrackUploadAbsen();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // Runs after every non-error reply, whether or not the server reported
                            // success, so the label shows the server's latest record.
                            new downloadLastAbsen().execute();
                        }
                    });
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCustomDialog(LMsgNotRespon);
                    }
                });
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        // Paired with stop in onPause, so location tracking runs only while the screen is in the
        // foreground.
        assistant.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        assistant.stop();
        mapFragment.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the one-second retry loop and the GPS listener so neither calls into the activity
        // after it is destroyed.
        handler.removeCallbacks(retryCoordinate);
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    /**
     * Makes the status text tap-to-request until a location arrives, and asks the assistant to
     * request, possibly with an explanation first.
     */
    @Override
    public void onNeedLocationPermission() {
        tvLocation.setText("Need\nPermission");
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assistant.requestLocationPermission();
            }
        });

        assistant.requestAndPossiblyExplainLocationPermission();
    }

    @Override
    public void onExplainLocationPermission() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permissionExplanation)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        assistant.requestLocationPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // After a refusal the user can still ask again by tapping the status text.
                        tvLocation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                assistant.requestLocationPermission();
                            }
                        });
                    }
                })
                .show();
    }
    @Override
    public void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permissionPermanentlyDeclined)
                .setPositiveButton(R.string.ok, fromDialog)
                .show();
    }

    @Override
    public void onNeedLocationSettingsChange() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.switchOnLocationShort)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        assistant.changeLocationSettings();
                    }
                })
                .show();
    }

    @Override
    public void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.switchOnLocationLong)
                .setPositiveButton(R.string.ok, fromDialog)
                .show();
    }

    /**
     * Only re-enables check-in and clears the tap handler; the uploaded coordinates come from
     * locationListener, not from this location.
     */
    @Override
    public void onNewLocationAvailable(Location location) {
        if (location == null) {
            return;
        }
        tvLocation.setOnClickListener(null);
        btAbsen.setClickable(true);
        tvLocation.setAlpha(1);
        // Fades the status text from full to half opacity over 400 ms as a visual sign that a
        // fresh location arrived.
        tvLocation.animate().alpha(0.5f).setDuration(400);
    }

    @Override
    public void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        // Check-in stays disabled until the next non-null location reaches onNewLocationAvailable.
        btAbsen.setClickable(false);
        showCustomDialog("Lokasi palsu terdeteksi, nonaktifkan untuk melakukan checkin atau hubungi IT Developer");
    }

    @Override
    public void onError(LocationAssistant.ErrorType type, String message) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(LOG_TAG, "onConnected()");
    }

    @Override
    public void onConnectionSuspended(int instanceCode) {
        Log.d(LOG_TAG, "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        Log.d(LOG_TAG, "onConnectionFailed()");
    }

    @Override
    public void onResult(@NonNull Result result) {
        Log.d(LOG_TAG, "onResult()");
    }

    /**
     * Left empty because the map is set up by the anonymous callback passed to getMapAsync in
     * onCreate.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }
}
