/*
 * Builds the new-profile screen, which shows the stored profile country and offers a sorted
 * country list in a dialog. Picking a country looks up its banknote code, name and symbol into
 * downloadEntity. Done opens MainActivity directly when no currency was picked. Otherwise it
 * downloads that currency's zip through DownloadManager, and a background thread feeds a progress
 * dialog until the download ends. The completion broadcast then unpacks the package, marks the
 * banknote available and opens MainActivity. All handlers share downloadEntity, manager and
 * list_country, which onCreateView sets up.
 */
package com.bribenor.moneyreader.moneyreader.welcome.fragment;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.common.IndexableListView;
import com.bribenor.moneyreader.moneyreader.common.UnzipFile;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;
import com.bribenor.moneyreader.moneyreader.home.setting.entity.CountryEntity;
import com.bribenor.moneyreader.moneyreader.welcome.WelcomeActivity;
import com.bribenor.moneyreader.moneyreader.welcome.adapter.ListCountryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewProfileFragment extends Fragment {
    /**
     * Filled by the country dialog; Done treats a non-null code as a picked currency.
     */
    protected CurrencyEntity downloadEntity;
    protected TextView tv_country_title, tv_language_title, tv_term_of_use;
    protected Button btn_add_photo, btn_country, btn_language;
    protected EditText edt_email, edt_pass;
    public static NewProfileFragment instance;
    DownloadManager manager;
    protected Cursor cursor;
    protected ArrayList<CountryEntity> list_country;

    /**
     * Returns one shared fragment on every call; onCreateView resets downloadEntity and
     * list_country each time it runs.
     */
    public static NewProfileFragment newInstance() {
        if (instance == null)
            instance = new NewProfileFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_profile, container, false);
        // The toolbar is installed on the activity held in WelcomeActivity.context, so that
        // activity must be the host.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) WelcomeActivity.context).setSupportActionBar(toolbar);
        ((AppCompatActivity) WelcomeActivity.context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) WelcomeActivity.context).getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv_toolbar = (TextView) v.findViewById(R.id.tv_toolbar);
        tv_toolbar.setText("New Profile");
        Config.setFont(tv_toolbar);
        Button btn_done = (Button) v.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a picked currency, the download path runs instead, and onComplete opens
                // MainActivity once the package is handled.
                if (downloadEntity.getCode() != null) {
                    downloadData();
                    return;
                }
                // Finishing before the start removes the welcome activity, so back from
                // MainActivity does not come here.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });

        // manager is shared by downloadData, which enqueues, and the polling thread in
        // startDialog, which queries.
        manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadEntity = new CurrencyEntity();
        tv_country_title = (TextView) v.findViewById(R.id.tv_country_title);
        tv_language_title = (TextView) v.findViewById(R.id.tv_language_title);
        tv_term_of_use = (TextView) v.findViewById(R.id.tv_term_of_use);
        btn_add_photo = (Button) v.findViewById(R.id.btn_add_photo);
        btn_country = (Button) v.findViewById(R.id.btn_country);
        btn_language = (Button) v.findViewById(R.id.btn_language);
        edt_email = (EditText) v.findViewById(R.id.edt_email);
        edt_pass = (EditText) v.findViewById(R.id.edt_pass);

        Config.setFont(tv_country_title);
        Config.setFont(tv_language_title);
        Config.setFont(tv_term_of_use);
        Config.setFont(btn_add_photo);
        Config.setFont(btn_country);
        Config.setFont(btn_language);
        Config.setFont(edt_email);
        Config.setFont(edt_pass);

        // Labels the country button with the name stored for the saved profile country code, read
        // from the first row.
        cursor = Config.rawQuerryData("SELECT name FROM country WHERE code='" + Config.getProfileCountryCode() + "'");
        cursor.moveToFirst();
        btn_country.setText(cursor.getString(0));
        cursor.close();
        tv_country_title.setText("Home Country");
        tv_language_title.setText("Select Language");
        tv_term_of_use.setText(Html.fromHtml("By tapping Done, you are indicating that you agree to the <b>Terms of Use<b>"));
        btn_add_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap, listing list_country, which is filled later
                // in onCreateView but before any tap can arrive.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_choose_country);
                TextView tv_select_country_title = (TextView) dialog.findViewById(R.id.tv_select_country_title);
                IndexableListView lv_country = (IndexableListView) dialog.findViewById(R.id.lv_country);
                Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                Config.setFont(tv_select_country_title);
                Config.setFont(btn_cancel);
                tv_select_country_title.setText("Please Select Country");
                ListCountryAdapter adapter = new ListCountryAdapter(getActivity(), list_country);
                lv_country.setAdapter(adapter);
                lv_country.setFastScrollEnabled(true);
                lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Assigns the cursor field, not the local declared further down. The
                        // chosen country's banknote code goes into downloadEntity and becomes the
                        // target currency, and the country is saved as the profile country.
                        cursor = Config.rawQuerryData("SELECT banknote_code FROM country_banknote WHERE country_code='" + list_country.get(position).getCode() + "'");
                        cursor.moveToFirst();
                        downloadEntity.setCode(cursor.getString(0));
                        Config.setTagetCurrency(cursor.getString(0));
                        cursor.close();
                        Config.setProfileCountry(list_country.get(position).getCode());
                        btn_country.setText(list_country.get(position).getName());
                        // Name and symbol come from columns 1 and 2 of the banknote row;
                        // onComplete writes them back with available set.
                        cursor = Config.rawQuerryData("SELECT * FROM banknote WHERE code='" + downloadEntity.getCode() + "'");
                        cursor.moveToFirst();
                        downloadEntity.setName(cursor.getString(1));
                        downloadEntity.setSymbol(cursor.getString(2));
                        cursor.close();
                        dialog.dismiss();
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        btn_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each country row is passed as columns 0, 2 and 1, in that order, to CountryEntity.
        list_country = new ArrayList<>();
        Cursor cursor = Config.rawQuerryData("SELECT * FROM country");
        cursor.moveToFirst();
        // This check guards an empty table, which leaves the list empty; the earlier moveToFirst
        // result is not used.
        if (cursor.moveToFirst()) {
            do {
                list_country.add(new CountryEntity(cursor.getString(0), cursor.getString(2), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // String.compareTo is case-sensitive, so "Zambia" sorts before "algeria"; the fast-scroll
        // index follows this order.
        Collections.sort(list_country, new Comparator<CountryEntity>() {
            @Override
            public int compare(CountryEntity v1, CountryEntity v2) {
                return v1.getName().compareTo(v2.getName());
            }
        });

        return v;
    }

    /**
     * Shows a horizontal progress dialog and starts a thread that queries the download by id in a
     * loop. The loop ends when the status is successful or failed, or when no row comes back.
     */
    public void startDialog(final Long downloadId) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(downloadEntity.getName());
        progressDialog.setMessage("Download in progress ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {
                boolean downloading = true;
                while (downloading) {
                    final DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = manager.query(q);
                    // A download removed from DownloadManager yields no row, which ends the loop.
                    if (!cursor.moveToFirst()) break;
                    cursor.moveToFirst();
                    final int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    final int bytes_total = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // a failed download is over too
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }
                    // Multiplying by a long literal keeps large byte counts from overflowing int.
                    // For example, 30,000,000 × 100 exceeds the int range, while 1,536 of 4,096
                    // bytes gives 153,600 / 4,096 = 37 percent.
                    final int dl_progress = (int) ((bytes_downloaded * 100l) / bytes_total);
                    // ProgressDialog must be touched on the UI thread, so the value is posted
                    // through the host activity.
                    WelcomeActivity.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(dl_progress);
                        }
                    });
                    // Closed at the end of each pass; a pass that breaks at the empty check leaves
                    // its cursor open.
                    cursor.close();
                }
            }
        }).start();
    }

    /**
     * Prepares the code-named folder, enqueues the zip into that folder, then starts progress
     * polling and registers onComplete.
     */
    public void downloadData() {
        File idxFolder = new File("/sdcard/MoneyReader/CDVS/" + downloadEntity.getCode());
        // If the folder survives the delete, mkdirs returns false but isDirectory is true, so the
        // download still goes ahead. Only a path that cannot be made a directory stops it.
        if (idxFolder.exists()) {
            idxFolder.delete();
        }
        // a folder that still holds files can't be deleted: the package is unpacked over them
        if (!idxFolder.mkdirs() && !idxFolder.isDirectory()) {
            Log.e("createIDXFolder", "Failed to create folder");
        } else {
            // The package name is the currency code plus ".zip", under the mr_idx path of the
            // server.
            String url = Uri.parse("http://moneyreader.example:12056/mr_idx/" + downloadEntity.getCode() + ".zip").toString();
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            request.setDescription("Download in progress ...");
            request.setTitle(downloadEntity.getName());
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.addRequestHeader("Cookie", "store=default; ");
            // Stored under the public external directory MoneyReader/CDVS/<code>. onComplete reads
            // the same <code>/<code>.zip through the /sdcard path.
            request.setDestinationInExternalPublicDir("MoneyReader/CDVS/" + downloadEntity.getCode(), downloadEntity.getCode() + ".zip");
            request.setAllowedOverRoaming(false);
            // The returned id is what startDialog's query filters on.
            Long downloadId = manager.enqueue(request);

            this.startDialog(downloadId);
            // The filter matches every download-complete broadcast, and onComplete does not read
            // the download id from the intent.
            getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Runs when a download-complete broadcast arrives. It unpacks the zip into its own folder,
     * removes the zip, updates the banknote row when unpacking succeeded, and then opens
     * MainActivity either way.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            // Unregistering first means each registration handles at most one broadcast.
            ctxt.unregisterReceiver(this);
            File zipData = new File("/sdcard/MoneyReader/CDVS/" + downloadEntity.getCode() + "/" + downloadEntity.getCode() + ".zip");
            boolean unpacked = new UnzipFile(zipData.getPath(), "/sdcard/MoneyReader/CDVS/" + downloadEntity.getCode() + "/").unzip();
            // The zip is deleted whether or not unzip succeeded.
            zipData.delete();
            ContentValues data = new ContentValues();
            data.put("code", downloadEntity.getCode());
            data.put("name", downloadEntity.getName());
            data.put("symbol", downloadEntity.getSymbol());
            data.put("available", "1");
            // the currency is available only once its package is unpacked
            if (unpacked)
                Config.getDatabase().update("banknote", data, "code=?", new String[]{downloadEntity.getCode()});

            // Same exit as Done without a picked currency: the welcome activity finishes and
            // MainActivity starts.
            getActivity().finish();
            Intent mIntent = new Intent(getActivity(), MainActivity.class);
            startActivity(mIntent);
        }
    };

}
