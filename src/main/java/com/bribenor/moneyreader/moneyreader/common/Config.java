/*
 * Keeps app-wide state in static fields: storage paths, the preferences file, the database handle,
 * the fragment manager and the current context, plus helpers that read or act on them. init must
 * run first: it stores the context, opens the preferences, builds the four directory paths under
 * the app's files directory and fills the currency-to-flag table. initDatabase takes its path from
 * ROOT_DIRECTORY, so it must come after init. Each preference getter and setter reads or commits a
 * single key with a fixed default. Fragment navigation needs setFragmentManager beforehand, and
 * the toast, dialog, font, connectivity and permission helpers use whichever context init or
 * setCurrentContext stored last.
 */
package com.bribenor.moneyreader.moneyreader.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.entity.CommonCurrency;
import com.bribenor.moneyreader.moneyreader.home.setting.fragment.SettingAvailableCurrencyFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Config {
    /**
     * These paths stay empty until init builds them, and each ends with a separator so a file name
     * can be appended directly, e.g. FLAG_DIRECTORY + "USA.png".
     */
    public static String ROOT_DIRECTORY = "";
    public static String CDVS_DIRECTORY = "";
    public static String FLAG_DIRECTORY = "";
    public static String HISTORY_DIRECTORY = "";

    /**
     * These constants are keys into the preferences file that init opens.
     */
    public static final String PREF_FIRST_RUN = "first_run";
    public static final String PREF_BASE_CURRENCY = "base_currency";
    public static final String PREF_TARGET_CURRENCY = "target_currency";
    public static final String PREF_TIME_UPDATE_CURRENCY = "time_update_currency";
    public static final String PREF_RECOG_CURRENCY = "recog_country";
    public static final String PREF_PROFILE_COUNTRY = "profile_country";
    public static final String PREF_DOWNLOADED_DATA = "download_data";

    /**
     * The user's chosen currency codes are stored under this key as one comma-joined string, which
     * getListCurrencyAdded, addToListCurrency and removeFromListCurrency read and rewrite.
     */
    public static final String PREF_ADD_LIST_CURRENCY = "add_list_currency";

    /**
     * Maps a currency code to a flag file base name; an empty flag makes the adapters look the
     * country up in the database instead.
     */
    public static ArrayList<CommonCurrency> listCommonCurrencies;

    /**
     * The toast, dialog, font, connectivity and permission helpers use this context; init and
     * setCurrentContext replace it.
     */
    public static Context mContext;
    public static FragmentManager fragmentManager;
    public static FragmentTransaction fragmentTransaction;
    public static SharedPreferences sharedPreferences;
    public static SQLiteDatabase db;
    /**
     * This flag changes only through setOnline; checkInternetConnect returns its result without
     * storing it here.
     */
    public static boolean isOnline = false;
    public static SettingAvailableCurrencyFragment settingAvailableCurrencyFragment;

    public static final String BASE_URL="http://203.0.113.10:8001/";

    public static void init(Context mActivity) {
        mContext = mActivity;
        sharedPreferences = mContext.getSharedPreferences("com.bribenor.moneyreader", Context.MODE_PRIVATE);
        ROOT_DIRECTORY = mActivity.getFilesDir().getPath() +  File.separator + "default" + File.separator;
        CDVS_DIRECTORY = mActivity.getFilesDir().getPath() +  File.separator + "default" + File.separator + "CDVS" + File.separator;
        FLAG_DIRECTORY = mActivity.getFilesDir().getPath() +  File.separator + "default" + File.separator + "currency_flags" + File.separator;
        HISTORY_DIRECTORY = mActivity.getFilesDir().getPath() +  File.separator + "default" + File.separator + "History" + File.separator;
        // The flag table is rebuilt on every init call.
        initListCommonCurrencies();
    }

    public static void initListCommonCurrencies(){
        // A new list on each call, so calling init again does not duplicate entries.
        listCommonCurrencies = new ArrayList<>();
        listCommonCurrencies.add(new CommonCurrency("ANG",""));
        listCommonCurrencies.add(new CommonCurrency("AUD","AUS"));
        listCommonCurrencies.add(new CommonCurrency("CHF","CHE"));
        listCommonCurrencies.add(new CommonCurrency("DKK","DNK"));
        listCommonCurrencies.add(new CommonCurrency("EUR","EUR"));
        listCommonCurrencies.add(new CommonCurrency("GBP","ENG"));
        listCommonCurrencies.add(new CommonCurrency("MAD","MAR"));
        listCommonCurrencies.add(new CommonCurrency("NOK","NOR"));
        listCommonCurrencies.add(new CommonCurrency("NZD","NZL"));
        listCommonCurrencies.add(new CommonCurrency("USD","USA"));
        listCommonCurrencies.add(new CommonCurrency("XAF",""));
        listCommonCurrencies.add(new CommonCurrency("XCD",""));
        listCommonCurrencies.add(new CommonCurrency("XOF",""));
        listCommonCurrencies.add(new CommonCurrency("XPF",""));
    }

    public static void setCurrentContext(Context mActivity){
        mContext = mActivity;
    }

    /**
     * Does a linear, case-sensitive search and returns the first match's flag, or an empty string
     * when the code is absent or has an empty flag; e.g. "AUD" gives "AUS", while "XAF" and a code
     * not in the table both give "". The list is null until init has run.
     */
    public static String findInListCommonCurrency(String code){
        String flag = "";
        for(int i = 0; i < listCommonCurrencies.size(); i++){
            if(listCommonCurrencies.get(i).getCurrencyCode().equals(code)){
                flag = listCommonCurrencies.get(i).getFlag();
                break;
            }
        }

        return flag;
    }

    public static void initDatabase(){
        // The path comes from ROOT_DIRECTORY, so this must run after init; the file is created if
        // absent, and the open handle stays in db for getDatabase and rawQuerryData callers.
        db = SQLiteDatabase.openOrCreateDatabase(new File(ROOT_DIRECTORY + "MoneyReader.sqlite"),null);
        Log.e("Config", "Database is open: " + db.isOpen());
    }

    public static FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public static void setFragmentManager(FragmentManager fragmentManager) {
        Config.fragmentManager = fragmentManager;
    }

    public static FragmentTransaction getFragmentTransaction() {
        // Starts a fresh transaction on each call and keeps it in the shared field; the caller has
        // to commit it.
        fragmentTransaction = fragmentManager.beginTransaction();
        return fragmentTransaction;
    }

    public static void nextFragment(Fragment fragment) {
        // Replaces whatever is in R.id.container and records the step on the back stack, so
        // backToPreviousFragment or the back key brings the previous fragment back.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public static void backToPreviousFragment() {
        fragmentManager.popBackStack();
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static Cursor rawQuerryData(String querry){
        // Runs the SQL text with no bound arguments; the caller owns the returned cursor and must
        // close it.
        Cursor cursor = db.rawQuery(querry, null);
        return cursor;
    }

    public static boolean checkInternetConnect(){
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = conMgr.getActiveNetworkInfo();
        // Returns true only when there is an active network that reports itself both connected and
        // available; with no active network the result is false.
        if (i == null)
            return false;
        if (!i.isConnected())
            return false;
        if (!i.isAvailable())
            return false;
        return true;
    }

    public static SQLiteDatabase getDatabase(){
        return db;
    }

    public static void showToast(String message){
        Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
    }

    public static void setOnline(boolean online){
        isOnline = online;
    }

    public static boolean getOnline(){
        return isOnline;
    }

    public static void hideKeyboard(Activity mCurrentActivity) {
        // Does nothing for a null activity; when no view has focus, getCurrentFocus returns null,
        // and the resulting exception is caught and printed rather than thrown.
        if (mCurrentActivity != null){
            try {
                InputMethodManager imm = (InputMethodManager) mCurrentActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mCurrentActivity.getCurrentFocus()
                        .getWindowToken(), 0);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

        }
    }

    public static boolean isFirstRun(){
        // Defaults to true, so a fresh install reports a first run until setFirstRun(false) has
        // been stored.
        return sharedPreferences.getBoolean(PREF_FIRST_RUN, true);
    }

    public static void setFirstRun(boolean isFirstRun){
        // commit writes synchronously on the calling thread, as do the other setters here.
        sharedPreferences.edit().putBoolean(PREF_FIRST_RUN, isFirstRun).commit();
    }

    public static String getBaseCurrencyCode(){
        // Base, target and recognition currency all fall back to USD when nothing is stored.
        return sharedPreferences.getString(PREF_BASE_CURRENCY, "USD");
    }

    public static void setBaseCurrency(String currencyCode){
        sharedPreferences.edit().putString(PREF_BASE_CURRENCY, currencyCode).commit();
    }

    public static String getTargetCurrencyCode(){
        return sharedPreferences.getString(PREF_TARGET_CURRENCY, "USD");
    }

    public static void setTagetCurrency(String currencyCode){
        sharedPreferences.edit().putString(PREF_TARGET_CURRENCY, currencyCode).commit();
    }

    public static String getRecogCurrency(){
        return sharedPreferences.getString(PREF_RECOG_CURRENCY, "USD");
    }

    public static void setRecogCurrency(String currencyCode){
        sharedPreferences.edit().putString(PREF_RECOG_CURRENCY, currencyCode).commit();
    }

    public static String getTimeCurrencyUpdated(){
        return sharedPreferences.getString(PREF_TIME_UPDATE_CURRENCY,"");
    }

    public static void setTimeCurrencyUpdated(String timeCurrencyUpdated){
        // Every "T" is replaced, not only the date-time separator; e.g. yyyy-MM-ddTHH:mm:ss is
        // stored as yyyy-MM-dd HH:mm:ss.
        String replace = timeCurrencyUpdated.replace("T"," ");
        sharedPreferences.edit().putString(PREF_TIME_UPDATE_CURRENCY, replace).commit();
    }

    public static void setFont(TextView tv){
        // Loads the typeface from assets on each call; the three overloads differ only in the type
        // of view they accept.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/core_sans_e_regular.ttf");
        tv.setTypeface(font);
    }

    public static void setFont(EditText edt){
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/core_sans_e_regular.ttf");
        edt.setTypeface(font);
    }

    public static void setFont(Button btn){
        Typeface font = Typeface.createFromAsset(mContext.getAssets(),"fonts/core_sans_e_regular.ttf");
        btn.setTypeface(font);
    }

    public static List<String> getListCurrencyAdded(){
        // Returns null when nothing was ever saved, otherwise a fixed-size list split on commas,
        // so callers copy it before changing it; an empty saved string, which
        // removeFromListCurrency can leave, gives an empty list rather than null.
        String savedString = sharedPreferences.getString(PREF_ADD_LIST_CURRENCY, null);
        List<String> list = null;
        if (savedString != null) {
            list = Arrays.asList(TextUtils.split(savedString, ","));
        }

        return list;
    }

    public static void addToListCurrency(String currencyCode){
        List<String> list = null;
        // Appends without checking for duplicates, so adding the same code twice stores it twice;
        // e.g. a saved "EUR" plus "GBP" is saved as "EUR,GBP".
        if(getListCurrencyAdded() != null){
            list = new ArrayList<>(getListCurrencyAdded());
            list.add(currencyCode);
        } else {
            list = new ArrayList<>();
            list.add(currencyCode);
        }
        sharedPreferences.edit().putString(PREF_ADD_LIST_CURRENCY, TextUtils.join(",", list)).commit();
    }

    public static void removeFromListCurrency(String currencyCode){
        List<String> list = null;
        // List.remove(Object) drops only the first equal entry, e.g. "EUR,GBP" minus "EUR" leaves
        // "GBP"; with no saved list, an empty string is stored.
        if(getListCurrencyAdded() != null){
            list = new ArrayList<>(getListCurrencyAdded());
            list.remove(currencyCode);
        } else {
            list = new ArrayList<>();
        }
        sharedPreferences.edit().putString(PREF_ADD_LIST_CURRENCY, TextUtils.join(",", list)).commit();
    }

    public static void showNotify(String message){
        // Builds a cancelable warning dialog on the stored context, with a single OK button that
        // only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Warning...");
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //profile
    public static String getProfileCountryCode(){
        // Defaults to USA when no profile country has been stored.
        return sharedPreferences.getString(PREF_PROFILE_COUNTRY, "USA");
    }

    public static void setProfileCountry(String countryCode){
        sharedPreferences.edit().putString(PREF_PROFILE_COUNTRY, countryCode).commit();
    }

    public static boolean isDowloadedData(){
        // Stays false until setDownloadedData(true) has been stored.
        return sharedPreferences.getBoolean(PREF_DOWNLOADED_DATA, false);
    }

    public static void setDownloadedData(boolean isDowloadedData){
        sharedPreferences.edit().putBoolean(PREF_DOWNLOADED_DATA, isDowloadedData).commit();
    }

    /**
     * Copies the whole source into dst through channels. Any failure, including a missing source,
     * is only logged, and the caller gets no result. Both channels are closed either way.
     */
    static public void copyFile(File src, File dst) {
        // Opening dst through FileOutputStream creates or truncates it before any byte is copied.
        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("abc",e.toString());
        }
    }

    /**
     * Whether the download with this id has finished and delivered its file.
     */
    public static boolean isDownloadSuccessful(DownloadManager manager, long downloadId) {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        // moveToFirst is false when no download has this id, which makes the result false without
        // reading the status column.
        boolean successful = cursor.moveToFirst()
                && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        cursor.close();
        return successful;
    }

    public static boolean hasPermission(String perm) {
        boolean hasPermission = false;

        // Runtime permission checks exist from API 23 (M); below that level the method returns
        // true without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }
}
