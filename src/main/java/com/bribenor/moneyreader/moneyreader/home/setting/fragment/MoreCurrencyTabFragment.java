/*
 * Lists currencies that aren't available yet, sorted by name, and runs the buy-then-download path
 * for one of them. A tap starts an in-app purchase through the shared helper in MainActivity. On
 * success the inventory is queried and the purchase is consumed, and only then is the currency's
 * package downloaded with DownloadManager. The completion receiver copies the archive into the
 * currency folder, unpacks it, marks the row available in the banknote table and asks the parent
 * settings fragment to rebuild both tabs. itemSKU, downloadEntity, tv_download_status and
 * downloadId carry state between these steps and hold only the most recent tap.
 */
package com.bribenor.moneyreader.moneyreader.home.setting.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.common.IndexableListView;
import com.bribenor.moneyreader.moneyreader.common.UnzipFile;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;
import com.bribenor.moneyreader.moneyreader.home.setting.adapter.ListChooseCurrencyAdapter;
import com.bribenor.moneyreader.moneyreader.util.IabHelper;
import com.bribenor.moneyreader.moneyreader.util.IabResult;
import com.bribenor.moneyreader.moneyreader.util.Inventory;
import com.bribenor.moneyreader.moneyreader.util.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MoreCurrencyTabFragment extends Fragment {
    /**
     * Single shared instance returned by newInstance and reused by the parent on each rebuild.
     */
    public static MoreCurrencyTabFragment instance;
    IndexableListView lv_more_tab;
    ListChooseCurrencyAdapter moreAdapter;
    ArrayList<CurrencyEntity> list_more_currency;
    /**
     * Currency picked by the last tap; every step after the purchase reads its code, name and
     * symbol from here.
     */
    CurrencyEntity downloadEntity;
    DownloadManager manager;
    TextView tv_download_status;
    /**
     * Product id of the purchase in flight, compared with the finished purchase and used to look
     * that purchase up in the inventory.
     */
    String itemSKU = "";
    /**
     * Id returned by enqueue, used to tell this fragment's completion broadcast apart from other
     * downloads.
     */
    long downloadId;

    private static final String TAG = "Money Reader";

    public static MoreCurrencyTabFragment newInstance() {
        if (instance == null) {
            instance = new MoreCurrencyTabFragment();
        }
        return instance;
    }

    public void setList_more(ArrayList<CurrencyEntity> mlist_more) {
        this.list_more_currency = mlist_more;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_more_currency, container, false);
        lv_more_tab = (IndexableListView) v.findViewById(R.id.lv_more_tab);
        // a page that the pager restores comes back without its list: the parent holds it
        if (list_more_currency == null) {
            list_more_currency = ((SettingAvailableCurrencyFragment) getParentFragment()).list_more_currency;
        }
        // In-place sort by name, so list positions match the rows the adapter shows.
        Collections.sort(list_more_currency, new Comparator<CurrencyEntity>() {
            @Override
            public int compare(CurrencyEntity v1, CurrencyEntity v2) {
                //Ascending order
                return v1.getName().compareTo(v2.getName());
            }
        });
        moreAdapter = new ListChooseCurrencyAdapter(getActivity(), list_more_currency, "purchase");

        lv_more_tab.setAdapter(moreAdapter);
        lv_more_tab.setFastScrollEnabled(true);
        // Kept in a field because the completion receiver later uses it to check the download's
        // status.
        manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        lv_more_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The product id is the lowercase currency code, so "EUR" gives "eur"; only the
                // code "afn" gets "2" appended, giving "afn2".
                itemSKU = list_more_currency.get(position).getCode().toLowerCase();
                if (itemSKU.equals("afn")) {
                    itemSKU += "2";
                }
                // 10001 is passed as the request code, and mPurchaseFinishedListener receives the
                // outcome of the purchase flow.
                MainActivity.mHelper.launchPurchaseFlow(getActivity(), itemSKU, 10001, mPurchaseFinishedListener, "moneyreader");
                // The entity and the row's price label are read only by later steps after a
                // successful purchase; the label is reused to show the download status text.
                downloadEntity = list_more_currency.get(position);
                tv_download_status = (TextView) view.findViewById(R.id.tv_more_price);

            }
        });
        return v;
    }

    /**
     * Prepares the folder Config.CDVS_DIRECTORY plus the code, then queues the package download
     * and registers onComplete. If the folder can neither be created nor already exists as a
     * directory, it logs the failure and returns without downloading.
     */
    private void downloadData() {
        File idxFolder = new File(Config.CDVS_DIRECTORY + downloadEntity.getCode());
        if (idxFolder.exists()) {
            idxFolder.delete();
        }
        // a folder that still holds files can't be deleted: the package is unpacked over them
        if (!idxFolder.mkdirs() && !idxFolder.isDirectory()) {
            Log.e("createIDXFolder", "Failed to create folder");
            return;
        }

        // The package file is named after the currency code plus ".zip", and the same name is used
        // for the copy saved in the public Downloads folder.
        String url = Uri.parse("http://files.example:12056/mr_idx/" +
                downloadEntity.getCode() + ".zip").toString();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Download is processing");
        request.setTitle(downloadEntity.getName());
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.addRequestHeader("Cookie", "store=default; ");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + "/", downloadEntity.getCode() + ".zip"); //file name and folder name
        request.setAllowedOverRoaming(false);
        // enqueue returns at once; the receiver registered next gets the completion broadcast that
        // carries this id.
        downloadId = manager.enqueue(request);
        getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Receives every download-complete broadcast while registered and ignores those for other
     * download ids.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            // only this fragment's download counts, and only a delivered package makes the
            // currency available
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            // Unregisters itself once its own download ends, whether or not the download
            // succeeded.
            ctxt.unregisterReceiver(this);
            if (!Config.isDownloadSuccessful(manager, downloadId)) {
                Config.showToast("Download unsuccessful!");
                return;
            }
            // Move the downloaded archive into the currency folder and unpack it
            File file = new File("/sdcard/" + Environment.DIRECTORY_DOWNLOADS + File.separator + downloadEntity.getCode() + ".zip");
            File copyToFile = new File(Config.CDVS_DIRECTORY + downloadEntity.getCode(), downloadEntity.getCode() + ".zip");
            Config.copyFile(file, copyToFile);
            file.delete();
            String zipData = Config.CDVS_DIRECTORY + downloadEntity.getCode() + "/" + downloadEntity.getCode() + ".zip";
            File zipFile = new File(zipData);

            // Unpacks into the currency folder itself; the copied archive is deleted afterwards,
            // leaving only the unpacked files.
            UnzipFile util = new UnzipFile(
                    Config.CDVS_DIRECTORY + downloadEntity.getCode() + "/" + downloadEntity.getCode() + ".zip",
                    Config.CDVS_DIRECTORY + downloadEntity.getCode() + File.separator);

            util.unzip();
            zipFile.delete();

            //Change values into banknote table
            ContentValues newValues = new ContentValues();
            newValues.put("code", downloadEntity.getCode());
            newValues.put("name", downloadEntity.getName());
            newValues.put("symbol", downloadEntity.getSymbol());
            // "1" in the available column is what moves this currency to the available tab,
            // because the parent splits the table's rows on that value.
            newValues.put("available", "1");

            Config.getDatabase().update("banknote", newValues, "code=?", new String[]{downloadEntity.getCode()});
            // The parent rereads the table and rebuilds both tabs, so the bought currency leaves
            // this list.
            Config.settingAvailableCurrencyFragment.refreshFragment();

        }
    };


    /**
     * A failed purchase only shows a toast; a successful one continues only if its SKU matches the
     * tap that started it.
     */
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {
                        Config.showToast("Purchase unsuccessful!");
                    } else if (purchase.getSku().equals(itemSKU)) {
                        consumeItem();
                    }
                }
            };

    /**
     * Consumption starts with an inventory query because the purchase to consume is taken from the
     * returned inventory by itemSKU.
     */
    public void consumeItem() {
        MainActivity.mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    /**
     * The download starts only after the purchase is consumed; a failed consume shows a notice and
     * downloads nothing.
     */
    public IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {

                        Log.e(TAG, "mConsumeFinishedListener success");
                        if (tv_download_status != null) {
                            tv_download_status.setText("Downloading...");
                        }
                        downloadData();

                    } else {
                        Config.showNotify("Purchase unsuccessful. Please try again!");
                        Log.e(TAG, "mConsumeFinishedListener fail");

                    }
                }
            };


    // Listener that's called when we finish querying the items we own
    public IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        // A failed query only logs, so neither the consume nor the download happens.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()) {
                Log.e(TAG, "mReceivedInventoryListener fail");
            } else {
                Log.e(TAG, "mReceivedInventoryListener success");
                Purchase purchasePackage = inventory.getPurchase(itemSKU);
                // consumeAsync reports back through mConsumeFinishedListener when it finishes.
                MainActivity.mHelper.consumeAsync(purchasePackage, mConsumeFinishedListener);


            }
        }
    };

}
