/*
 * Lets the user pick a start and an end date and then downloads and lists that user's attendance
 * history for the range. Pressing the history button saves both date strings to the "gglc"
 * preferences, and DownloadHistory reads them back there rather than from the fields, so the save
 * must come first. The task's background step fills the shared response_data and message fields.
 * Its UI step parses the JSON "history" array into history_list, which ListViewAdapter renders in
 * the list view. One progressDialog is shown per request and closed either by showCustomDialog on
 * any error path or after parsing.
 */
package ggl.android.absen.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

import ggl.android.absen.mobile.R;
import ggl.android.absen.mobile.database.DatabaseHandler;
import ggl.android.absen.mobile.database.HistoryAtt;
import ggl.android.absen.mobile.database.MstUser;
import ggl.android.absen.mobile.utils.LocationAssistant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAbsen extends AppCompatActivity  {

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10L;
    private static final long MIN_TIME_BW_UPDATES = 60000L;
    private static final String TAG = "HistoryAbsen";
    private MstUser user;
    private double latitude = 0, longitude = 0;
    /**
     * Set by the first back press and cleared by a second press or by a timer one second later, so
     * two presses must fall inside that window.
     */
    private boolean clickedTwice = false;
    private LinearLayout download,notif,setting;
    protected LocationManager locationManager;
    private Location location, location1, location2;
    private DatabaseHandler db;
    private EditText mulai, sampai;
    private ProgressDialog progressDialog;
    private TextView namaUser, phoneUser;
    /**
     * response_data holds the raw response body from doInBackground; onPostExecute treats null as
     * no usable answer.
     */
    private String msg_success, response_data;
    private LocationAssistant assistant;
    private Button viewHistory;
    Calendar cDate;
    /**
     * cYear, cMonth and cDay hold today's date from onCreate and seed both pickers. sYear, sMonth
     * and sDay hold whichever date was picked last, with a zero-based month as Calendar and
     * DatePicker report it.
     */
    int cYear, cMonth, cDay, sYear, sMonth, sDay;
    /**
     * Created with the activity on the main thread, so runnables posted from doInBackground run on
     * the UI thread where dialogs can be shown.
     */
    private Handler handler =new Handler();
    /**
     * Error text written on the background thread and read by posted runnables. onPostExecute
     * checks it for null to tell whether an error dialog was already queued.
     */
    private String message;
    private Context act;
    private MultiAutoCompleteTextView lokasi;
    private int activity_id;
    private Spinner spinnerActivity;
    /**
     * The same list instance is handed to every ListViewAdapter, so clearing it in onPreExecute
     * also empties what the list view shows.
     */
    private ArrayList<HistoryAtt> history_list =new ArrayList<>();
    private ArrayList<String> lokasi_list_data =new ArrayList<>();
    private List<LatLng> mPolygonPoints =new ArrayList<>();
    private List<String> listFilterNearbyGF = new ArrayList<>();
    private List<String> listStringPengamatan = new ArrayList<>();
    private ListViewAdapter cAdapter;
    private ListView listviewHistory;
    private Typeface typefaceSmall;
    private ProgressBar progressBar;
    private WebView webView;
    private ImageView profil;

    /**
     * Passed to showDialog and matched in onCreateDialog to choose which listener the picker
     * reports to.
     */
    final int Start_Date_Dialog_ID = 0;
    final int End_Date_Dialog_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity_layout);
        act=HistoryAbsen.this;
        db = new DatabaseHandler(this);
        namaUser = findViewById(R.id.nameUser);
        phoneUser = findViewById(R.id.phoneUser);
        profil =findViewById(R.id.imgProfile);
        download =findViewById(R.id.downloadMenu);
        notif =findViewById(R.id.notifMenu);
        setting =findViewById(R.id.settingMenu);
        mulai = findViewById(R.id.mulai);
        sampai = findViewById(R.id.sampai);
        viewHistory =findViewById(R.id.viewHistory);
        listviewHistory =findViewById(R.id.listHistory);
        // A single dialog reused by every download: back cancels it, a touch outside does not.
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.app_login_processing));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // the last stored user is the active one
        ArrayList<MstUser>users=db.getAllUser();
        // The default object means that with no stored users, getNama and getPhone are called on
        // an empty MstUser instead of on null.
        user = new MstUser();
        for (MstUser us : users){
            user=us;
        }
        namaUser.setText(user.getNama());
        phoneUser.setText(user.getPhone());

        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog("Inbox empty");
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchored to the settings view. Only the read_json1 item does anything, returning
                // to MainMenu; any other item is consumed without action.
                PopupMenu popup = new PopupMenu(HistoryAbsen.this, setting);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_main4, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.read_json1:
                                gotoMainMenu();
                                return true;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        // The button stays disabled until an end date is picked in updateEndDateDisplay. A start
        // date alone does not enable it.
        viewHistory.setEnabled(false);
        mulai.setClickable(true);
        // Not focusable, so no keyboard opens and the text is only set through the picker.
        mulai.setFocusable(false);
        mulai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(Start_Date_Dialog_ID);
            }
        });


        sampai.setClickable(true);
        sampai.setFocusable(false);
        sampai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(End_Date_Dialog_ID);
            }
        });

        // Today's date is captured once here; the pickers open on it the first time they are
        // shown.
        cDate = Calendar.getInstance();
        cDay = cDate.get(Calendar.DAY_OF_MONTH);
        cMonth = cDate.get(Calendar.MONTH);
        cYear = cDate.get(Calendar.YEAR);
        sDay = cDay;
        sMonth = cMonth;
        sYear = cYear;

        viewHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, nothing is saved to preferences and no request is made.
                if (isNetworkAvailable()){
                    String getmulai = mulai.getText().toString();
                    String getsampai = sampai.getText().toString();
                    // If no start date was picked, the empty text of mulai is saved and sent as
                    // the start of the range.
                    saveAppDatatanggal(getmulai,getsampai);
                    new DownloadHistory().execute();
                } else {
                    showCustomDialog("Internet not available");
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case Start_Date_Dialog_ID:
                return new DatePickerDialog(this, onStartDateSet, cYear, cMonth, cDay);
            case End_Date_Dialog_ID:
                return new DatePickerDialog(this, onEndDateSet, cYear, cMonth, cDay);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener onStartDateSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int sYear, int sMonth, int sDay) {
            System.out.println("Mulai");
            HistoryAbsen.this.sYear = sYear;
            HistoryAbsen.this.sMonth = sMonth;
            HistoryAbsen.this.sDay = sDay;
            updateStartDateDisplay(HistoryAbsen.this.sDay, HistoryAbsen.this.sMonth, HistoryAbsen.this.sYear);
        }
    };

    private DatePickerDialog.OnDateSetListener onEndDateSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int sYear, int sMonth, int sDay) {
            System.out.println("Sampai");
            HistoryAbsen.this.sYear = sYear;
            HistoryAbsen.this.sMonth = sMonth;
            HistoryAbsen.this.sDay = sDay;
            updateEndDateDisplay(HistoryAbsen.this.sDay, HistoryAbsen.this.sMonth, HistoryAbsen.this.sYear);
        }
    };

    // writes the date as year-month-day, month being zero-padded
    private void updateStartDateDisplay(int cDays,int cMonths,int cYears) {
        String date = "";
        // DatePicker months run from 0 to 11, so one is added before formatting.
        int cMonth = cMonths + 1;
        if (cYears < 10) {
            date += "0"+cYears+"-";
        } else {
            date += cYears+"-";
        }
        if (cMonth < 10) {
            date += 0+""+cMonth+"-";
        } else {
            date += cMonth+"-";
        }
        date += cDays;
        mulai.setText(date);
    }

    /**
     * Same format as updateStartDateDisplay, but it writes the end date and enables the history
     * button.
     */
    private void updateEndDateDisplay(int cDays,int cMonths,int cYears) {
        String date = "";
        int cMonth = cMonths + 1;
        if (cYears < 10) {
            date += "0"+cYears+"-";
        } else {
            date += cYears+"-";
        }
        if (cMonth < 10) {
            date += 0+""+cMonth+"-";
        } else {
            date += cMonth+"-";
        }
        date += cDays;
        sampai.setText(date);
        viewHistory.setEnabled(true);
    }

    /**
     * Values are stored under tanggal1 and tanggal2. apply updates the in-memory preferences at
     * once, so the task reading the same file right after sees both values.
     */
    public void saveAppDatatanggal(String tanggalMulai, String tanggalSampai) {
        SharedPreferences appData = getSharedPreferences("gglc", MODE_PRIVATE);
        SharedPreferences.Editor edit = appData.edit();
        edit.putString("tanggal1", tanggalMulai);
        edit.putString("tanggal2", tanggalSampai);
        edit.apply();
    }

    private void gotoMainMenu(){
        Intent intent =new Intent(HistoryAbsen.this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns false when the service is unavailable, when there is no active network, or when the
     * active one is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((this.clickedTwice)) {
                clickedTwice = false;
                event.startTracking();
            } else {
                this.clickedTwice = true;
                Toast.makeText(act, getApplicationContext().getResources().getString(R.string.PREVENT_BACK),
                        Toast.LENGTH_LONG).show();
            }
            // Posted on every back press, so each press clears the flag one second later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    clickedTwice = false;
                }
            }, 1000);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public HttpResponse getDownloadData(String url) {
        // Relaxes the calling thread's StrictMode policy so the network call below is allowed on
        // it. Here it runs inside doInBackground.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Stays null if execute throws. Callers read null as a failure, since the status code then
        // stays -1.
        HttpResponse response = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            response = httpclient.execute(new HttpGet(url));
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public void showCustomDialog(String msg_response) {
        // Closing the progress dialog here means every error path that shows a message also ends
        // the spinner.
        if (progressDialog!=null)progressDialog.dismiss();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder.setMessage(msg_response).setCancelable(false)
                .setPositiveButton(act.getApplicationContext().getResources()
                        .getString(R.string.MSG_DLG_LABEL_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialogBuilder.create().dismiss();
                    }
                });
        alertDialogBuilder.create().show();
    }

    /**
     * Runs the download in four steps: onPreExecute resets state on the UI thread, doInBackground
     * fetches the body, and onPostExecute parses it and fills the list. Errors reach the user as
     * dialogs posted to the handler.
     */
    private class DownloadHistory extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Each request starts from an empty list and no old answer.
            history_list.clear();
            response_data = null;
            message = null;
            if (cAdapter != null) cAdapter.notifyDataSetChanged();
            progressDialog.setMessage("Sinkronisasi Nomor Register");
            progressDialog.show();
            // Cancelling only shows a message. The task keeps running, and onPostExecute still
            // fills the list if a body arrives.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    String canceledmsg = getApplicationContext().getResources()
                            .getString(R.string.MSG_DLG_LABEL_SYNRONISASI_DATA_CANCEL);
                    showCustomDialog(canceledmsg);
                }
            });
        }

        protected String doInBackground(String... params) {
            SharedPreferences appData = getSharedPreferences("gglc", MODE_PRIVATE);
            // If a key is missing, the literal text "null" is sent as that date.
            String tanggal1 = appData.getString("tanggal1", "null");
            String tanggal2 = appData.getString("tanggal2", "null");
            String url = "https://portal.example/get_history.php?user_id=" + user.getId_user() + "&mulai=" + tanggal1 + "&selesai=" + tanggal2;
            HttpResponse httpResponse=getDownloadData(url);
            // -1 stands for no response, so a null response and a non-200 status take the same
            // error branch.
            int responseCode = -1;
            if (httpResponse != null) {
                responseCode = httpResponse.getStatusLine().getStatusCode();
            }
            if (responseCode != HttpStatus.SC_OK) {
                message = act.getApplicationContext().getResources().getString(R.string.MSG_DLG_LABEL_URL_NOT_FOUND);
                // Dialogs cannot be shown from the background thread, so they are posted to the
                // UI-thread handler.
                handler.post(new Runnable() {
                    public void run() {
                        showCustomDialog(message);
                    }
                });
            } else {
                try {
                    // On a read failure response_data stays null and message is set, so
                    // onPostExecute shows no second dialog.
                    response_data = EntityUtils.toString(httpResponse.getEntity());
                } catch (ParseException e) {
                    message = e.toString();
                    handler.post(new Runnable() {
                        public void run() {
                            showCustomDialog(message);
                        }
                    });
                } catch (IOException e) {
                    message = e.toString();
                    handler.post(new Runnable() {
                        public void run() {
                            showCustomDialog(message);
                        }
                    });
                }
            }
            // The result is unused; every outcome reaches onPostExecute through the shared fields.
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Parses only when a body was read. An empty "history" array leaves the list empty and
            // just dismisses the progress dialog.
            if (response_data != null) {
                try {
                    int x;
                    JSONObject jsonResponse = new JSONObject(response_data);
                    JSONArray jsonArray = jsonResponse.getJSONArray("history");
                    for (x = 0; x < jsonArray.length(); x++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(x);
                        // isNull is true both for missing keys and JSON null, so either becomes a
                        // Java null. The adapter later shows that as the text "null".
                        String attendees = (jsonObj.isNull("nama_karyawan")) ? null : jsonObj.getString("nama_karyawan");
                        String no_index = (jsonObj.isNull("no_index")) ? null : jsonObj.getString("no_index");
                        String tanggal = (jsonObj.isNull("tanggal")) ? null : jsonObj.getString("tanggal");
                        String jam = (jsonObj.isNull("jam")) ? null : jsonObj.getString("jam");
                        String lokasi = (jsonObj.isNull("lokasi")) ? null : jsonObj.getString("lokasi");

                        HistoryAtt historyAtt = new HistoryAtt();
                        historyAtt.setAttendees(attendees);
                        historyAtt.setIndex(no_index);
                        historyAtt.setDate(tanggal);
                        historyAtt.setTime(jam);
                        historyAtt.setLocation(lokasi);
                        history_list.add(historyAtt);
                        // A new adapter is built and attached on each pass over the same growing
                        // list, so after the loop the view shows every parsed item.
                        cAdapter = new ListViewAdapter(HistoryAbsen.this, R.layout.list_item_noreg_create, history_list);
                        listviewHistory.setAdapter(cAdapter);
                        cAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    showCustomDialog(e.toString());
                }
                // Needed on the success path, where no dialog call closes the spinner.
                if (progressDialog != null) progressDialog.dismiss();
            } else if (message == null) {
                // Reached when the request failed without a dialog from doInBackground.
                message = "Sinkronisasi Gagal";
                handler.post(new Runnable() {
                    public void run() {
                        showCustomDialog(message);
                    }
                });
            }
        }
    }


    /**
     * Adapter over the shared history_list.
     */
    public class ListViewAdapter extends ArrayAdapter<HistoryAtt> {
        /**
         * The row layout id inflated for each item and the activity whose inflater is used.
         */
        int layoutResourceId;
        Activity activity;
        /**
         * The initial empty list is replaced by the constructor argument, which is the activity's
         * shared history_list.
         */
        ArrayList<HistoryAtt> data = new ArrayList<HistoryAtt>();
        HistoryAtt historyAtt;

        public ListViewAdapter(Activity activity, int layoutResourceId, ArrayList<HistoryAtt> data) {
            super(activity, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.activity = activity;
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Inflates a row only when there is no recycled view to reuse. The views it finds are
         * cached in a HistoryHolder stored as the row's tag, so recycled rows skip the lookups.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View listItem = convertView;
            HistoryHolder holder;
            if (listItem == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                listItem = inflater.inflate(layoutResourceId, parent, false);
                holder = new HistoryHolder();
                holder.list_attendees = listItem.findViewById(R.id.attendees_row);
                holder.list_date =listItem.findViewById(R.id.date_row);
                holder.list_time = listItem.findViewById(R.id.time_row);
                holder.list_location = listItem.findViewById(R.id.location_row);
                holder.list_LN = listItem.findViewById(R.id.list_ln);
                listItem.setTag(holder);
            } else {
                holder = (HistoryHolder) listItem.getTag();
            }

            // historyAtt is an adapter field overwritten on each call and holds only the item of
            // the latest row bound.
            historyAtt = data.get(position);
            // Shows the attendee name followed by the index in parentheses, for example a name
            // with index 12 shows as that name, a space and "(12)".
            holder.list_attendees.setText(historyAtt.getAttendees() + " (" + historyAtt.getIndex() + ")");
            holder.list_date.setText(String.valueOf(historyAtt.getDate()));
            holder.list_time.setText(String.valueOf(historyAtt.getTime()));
            holder.list_location.setText(String.valueOf(historyAtt.getLocation()));
            // Every row gets the same background regardless of its data.
            holder.list_LN.setBackgroundResource(R.drawable.roundedactiveborderroundedblue);
            return listItem;
        }

        /**
         * Caches a row's views so each rebinding avoids findViewById calls.
         */
        class HistoryHolder {
            TextView list_attendees, list_date, list_time, list_location;
            LinearLayout list_LN;
        }
    }


}
