/*
 * Runs the app's start sequence and then hands off to the next screen. onCreate checks the storage
 * permission and calls loadData. On a first run, loadData may download a data package; the
 * onComplete receiver unpacks it and marks the default banknotes available. On later runs,
 * loadData opens the database after a delay. Every path then goes through
 * checkingInternetConnection and, when online, updateCurrencyData. These refresh the stored
 * exchange rates and finish this activity, opening MainActivity or, on a first run,
 * WelcomeActivity. manager and listDefaultCurrencyPackage are set in loadData before the download
 * and receiver use them.
 */
package com.bribenor.moneyreader.moneyreader.splash;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.common.UnCaughtException;
import com.bribenor.moneyreader.moneyreader.common.UnzipFile;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;
import com.bribenor.moneyreader.moneyreader.welcome.WelcomeActivity;

import java.io.File;
import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    protected TextView tv_status;
    protected TextView tv_title;
    protected DownloadManager manager ;
    protected ArrayList<CurrencyEntity> listDefaultCurrencyPackage;
    /**
     * Set true just before each downloadData call, which is where onComplete is registered.
     * onDestroy unregisters the receiver only when this is set, because unregistering a receiver
     * that was never registered throws.
     */
    protected boolean isRunDownload = false;
    /**
     * Both permissions are requested together, but only WRITE_EXTERNAL_STORAGE is checked before
     * going on.
     */
    protected String[] PERM = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Installed first, so exceptions thrown by anything below on any thread reach
        // UnCaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        // Runs before every other Config call in this class.
        Config.init(this);
        tv_title=(TextView)findViewById(R.id.tv_splash_title);
        tv_status=(TextView)findViewById(R.id.tv_status);
        Config.setFont(tv_status);
        Config.setFont(tv_title);
        tv_status.setText("Preparing ...");

        // Runtime permissions exist from API 23 on; below that the permissions are granted at
        // install and loading starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Config.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                requestPermissions(PERM,753);
            else
                loadData();
        }
        else
            loadData();
    }
    /**
     * Picks one of three paths. A first run with a connection downloads data, or skips straight to
     * the rate check when data is flagged downloaded and the root folder looks complete. A first
     * run without a connection shows a dialog whose OK closes the app. Any later run opens the
     * database after one second and checks for rates.
     */
    public void loadData(){
        if(Config.isFirstRun()){
            Log.e("SplashActivity", "First run");
            if(Config.checkInternetConnect()){
                initListCurrency();
                // manager and the list must exist before downloadData enqueues the request and the
                // receiver fills the list.
                manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                listDefaultCurrencyPackage = new ArrayList<>();
                tv_status.setText("Downloading data ...");
                if(!Config.isDowloadedData()){
                    isRunDownload = true;
                    downloadData();
                }
                else {
                    // For example, data flagged downloaded but with only 2 entries in the root
                    // folder is downloaded again.
                    boolean missingRequireFile = checkMissingRequireFile();
                    if (missingRequireFile) {
                        isRunDownload = true;
                        downloadData();
                    }
                    else
                        checkingInternetConnection();
                }
            }
            else{
                MaterialDialog mMaterialDialog = new MaterialDialog(this)
                        .setMessage("Please connect internet on the first run.")
                        .setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                mMaterialDialog.show();
            }
        }else {
            Log.e("SplashActivity", "Not First run");
            Handler handler = new Handler();
            // Posted on the main thread with a 1000 ms delay, so the database opens and the rate
            // check starts about a second after the splash is shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Config.initDatabase();
                    checkingInternetConnection();
                }
            }, 1000);
        }
    }
    public void initListCurrency(){
        Config.addToListCurrency("JPY");
        Config.addToListCurrency("USD");
        Config.addToListCurrency("EUR");
        Config.addToListCurrency("CNY");
    }
    /**
     * Takes the first banknote row for the code and reads columns 0, 1 and 2 as code, name and
     * symbol. It appends the entity to listDefaultCurrencyPackage, which loadData must already
     * have created.
     */
    public void initListDefaultCurrencyPackage(String code){
        String sql = "SELECT * FROM banknote WHERE code='"+code+"'";
        Cursor cursor = Config.rawQuerryData(sql);
        cursor.moveToFirst();
        CurrencyEntity entity = new CurrencyEntity();
        entity.setCode(cursor.getString(0));
        entity.setName(cursor.getString(1));
        entity.setSymbol(cursor.getString(2));
        cursor.close();
        listDefaultCurrencyPackage.add(entity);
    }
    /**
     * Counts only the entries directly inside Config.ROOT_DIRECTORY, files and folders alike.
     * Fewer than 3 counts as missing data: 2 entries give true, 3 give false.
     */
    public boolean checkMissingRequireFile(){
        File moneyreader = new File(Config.ROOT_DIRECTORY);
        File[] files = moneyreader.listFiles();
        Log.e("abc", "__" + files.length);
        if(files.length < 3)
            return true;
        else return false;
    }
    /**
     * Rewrites the banknote row matching the entity's code with the same code, name and symbol,
     * and sets available to "1".
     */
    public void updateAvailableBanknote(CurrencyEntity entity){
        ContentValues data = new ContentValues();
        data.put("code", entity.getCode());
        data.put("name", entity.getName());
        data.put("symbol", entity.getSymbol());
        data.put("available","1");
        Config.getDatabase().update("banknote", data, "code='" + entity.getCode() + "'",null);
    }
    /**
     * Online leads to the rate update, which opens the next screen itself. Offline skips the
     * update and opens it here at once.
     */
    public void checkingInternetConnection(){
        boolean check = Config.checkInternetConnect();
        if(check) {
            Config.setOnline(true);
            tv_status.setText("Checking new data ...");
            updateCurrencyData();
        }
        else{
            Config.setOnline(false);
            Config.showToast("You are in offline mode");
            tv_status.setText("Application is starting ...");
            // finish only schedules this activity's destruction, so the startActivity calls after
            // it still run.
            finish();
            if(!Config.isFirstRun()){
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            else{
                Intent intent = new Intent(this, WelcomeActivity.class);
                startActivity(intent);
            }

        }
    }
    /**
     * Adds one rate_exchange row per currency pair, storing the values as the strings received.
     */
    public void insertCurrency(String basecode, String ratecode,String rate){
        ContentValues contentValues = new ContentValues();
        contentValues.put("base_code",basecode);
        contentValues.put("rate_code",ratecode);
        contentValues.put("rate",rate);
        Config.getDatabase().insert("rate_exchange",null,contentValues);
    }
    public void downloadData(){
        // The file name default.zip here must match the one that setDestinationInExternalPublicDir
        // and onComplete use.
        String url = Uri.parse("http://data.example:12056/mr_idx/default.zip").toString();
        DownloadManager.Request request;
        request=new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        request.addRequestHeader("Cookie", "store=default; ");

        // Saves into the public Downloads folder; onComplete reads it back from /sdcard plus the
        // same DIRECTORY_DOWNLOADS name.
        request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS + "/", "default.zip");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setAllowedOverRoaming(false);

        manager.enqueue(request);
        Log.e("abc","Download started");
        // The receiver is registered after the enqueue and listens for the system's
        // download-complete broadcast.
        registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    /**
     * When the download succeeded, moves the zip from public storage into the app's files folder
     * and unpacks it there. It then flags the data as downloaded, marks the USD, EUR and VND
     * banknotes available, and continues to the rate check.
     */
    BroadcastReceiver onComplete=new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // without the data package the first run is not over: the next launch tries again
            if (!Config.isDownloadSuccessful(manager, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1))) {
                Config.showToast("Downloading data failed. Please try again.");
                finish();
                return;
            }
            //move the downloaded zip into the app's folder and unzip it there.
            File input= new File("/sdcard/" + Environment.DIRECTORY_DOWNLOADS, "default.zip");
            Config.copyFile(input,new File(getFilesDir().getPath()+ File.separator,"default.zip") );
            input.delete();
            tv_status.setText("Extracting data ...");
            File zipData = new File(getFilesDir().getPath()+"/default.zip");
            UnzipFile util = new UnzipFile(getFilesDir().getPath()+File.separator+"default.zip",getFilesDir().getPath()+File.separator);
            util.unzip();
            zipData.delete();
            // Set only once unzip has returned, so a run that stops earlier leaves the flag false.
            Config.setDownloadedData(true);
            //open the database and mark the default currencies as available
            Config.initDatabase();
            initListDefaultCurrencyPackage("USD");
            initListDefaultCurrencyPackage("EUR");
            initListDefaultCurrencyPackage("VND");
            for(int i = 0; i < listDefaultCurrencyPackage.size(); i++){
                updateAvailableBanknote(listDefaultCurrencyPackage.get(i));
            }

            tv_status.setText("Application is starting ...");
            //checking updated data
            checkingInternetConnection();

        }
    };

    public void updateCurrencyData(){
        // Covers a first run whose data was already downloaded and complete: loadData reaches this
        // point without calling initDatabase.
        if(Config.getDatabase() == null) {
            Config.initDatabase();
        }
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "http://data.example:12055/update";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("updateCurrencyData", "++" + response);
                        try {
                            JSONObject result = new JSONObject(response);
                            // Without last_update nothing is changed, and the code goes straight
                            // to the next screen.
                            if(result.has("last_update")) {
                                String last_updated = result.getString("last_update");
                                // the time is saved with a space in place of the T
                                if (!last_updated.replace("T", " ").equals(Config.getTimeCurrencyUpdated())) {
                                    tv_status.setText("Update currency exchange data ...");
                                    //if data from server different with the current time updated, parse result data.
                                    Config.setTimeCurrencyUpdated(last_updated);
                                    //insert rate to the database
                                    if (result.has("rate")) {
                                        String rate = result.getString("rate");
                                        JSONArray array = new JSONArray(rate);
                                        // the stored rates go only once the new ones could be read
                                        Config.getDatabase().execSQL("DELETE FROM rate_exchange");
                                        Log.e("SplashActivity", "JSONArray size:"+array.length());
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);
                                            // A key missing from an element leaves an empty string
                                            // in that column instead of skipping the row.
                                            String base_code = "";
                                            String rate_code= "";
                                            String rate_value="";
                                            if (obj.has("base_banknote_code"))
                                                base_code = obj.getString("base_banknote_code");
                                            if (obj.has("rate_banknote_code"))
                                                rate_code = obj.getString("rate_banknote_code");
                                            if (obj.has("rate"))
                                                rate_value = obj.getString("rate");
                                            insertCurrency(base_code, rate_code, rate_value);
                                        }
                                    }
                                }
                            }
                            // Reached whether or not rates were replaced.
                            Config.showToast("You are in online mode");
                            tv_status.setText("Application is starting ...");
                            finish();
                            if(!Config.isFirstRun()){
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                            else{
                                Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            // an answer that can't be read still opens the next screen, as an error does
                            e.printStackTrace();
                            finish();
                            startActivity(new Intent(SplashActivity.this, Config.isFirstRun() ? WelcomeActivity.class : MainActivity.class));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error opens the same next screen as a success without an update, with
                // the same "online" toast.
                Log.e("updateCurrencyData", "Error");
                Config.showToast("You are in online mode");
                tv_status.setText("Application is starting ...");
                finish();
                if(!Config.isFirstRun()){
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                }
            }
        });
        queue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isRunDownload)
            unregisterReceiver(onComplete);
    }

    /**
     * The empty body means the back button does nothing, so the splash cannot be left while
     * loading.
     */
    @Override
    public void onBackPressed(){

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The request code is not checked. If write permission is still missing, loadData never
        // runs and the screen keeps showing "Preparing ...".
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(Config.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            loadData();
    }
}
