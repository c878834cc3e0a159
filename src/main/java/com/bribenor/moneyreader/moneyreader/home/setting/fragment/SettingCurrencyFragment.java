/*
 * Shows a two-row settings list whose labels name the current base and target currencies, each
 * name looked up in the banknote table from the code Config returns. Tapping a row gets the shared
 * SettingChooseCurrencyFragment, tags it through setFrom with "base_currency" or
 * "target_currency", and hands it to Config.nextFragment. The labels are read only when the view
 * is created, so they show the codes as stored at that moment.
 */
package com.bribenor.moneyreader.moneyreader.home.setting.fragment;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.setting.adapter.ListSettingCurrencyAdapter;

import java.util.ArrayList;

public class SettingCurrencyFragment extends Fragment {
    /**
     * Single shared fragment handed out by newInstance, which creates it only while this field is
     * null and returns the same object afterward.
     */
    public static SettingCurrencyFragment instance;
    ListSettingCurrencyAdapter adapter;
    /**
     * Row positions that match the order of the two entries added to list_setting_currency. As
     * final ints with constant initializers they count as constants, which the switch in the click
     * listener needs for its case labels.
     */
    public final int CHOOSE_BASE_CURRENCY = 0;
    public final int CHOOSE_TARGET_CURRENCY = 1;
    ArrayList<String> list_setting_currency;
    ListView lv_setting_currency;

    public static SettingCurrencyFragment newInstance() {
        if (instance == null) {
            instance = new SettingCurrencyFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_currency, container, false);

        // add custom toolbar
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) MainActivity.context).setSupportActionBar(toolbar);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // set font for tv toolbar
        TextView tv_toolbar = (TextView) v.findViewById(R.id.tv_toolbar);
        Config.setFont(tv_toolbar);

        // create an adapter to show list currency: base_currency & target_currency
        lv_setting_currency = (ListView) v.findViewById(R.id.lv_setting_currency);
        list_setting_currency = new ArrayList<>();
        // Row 0 must stay the base currency and row 1 the target, or a tap opens the chooser with
        // the wrong tag.
        list_setting_currency.add("Base currency: " + getCurrencyNameFromCode(Config.getBaseCurrencyCode()));
        list_setting_currency.add("Target currency: " + getCurrencyNameFromCode(Config.getTargetCurrencyCode()));
        adapter = new ListSettingCurrencyAdapter(list_setting_currency, getActivity());
        lv_setting_currency.setAdapter(adapter);

        // apply on click listener to set base and target currency
        lv_setting_currency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 0 or 1 matches no case and does nothing.
                switch (position) {
                    case CHOOSE_BASE_CURRENCY:
                        // Both rows reuse the same chooser instance, and setFrom runs before
                        // Config.nextFragment so the tag is in place before the chooser is handed
                        // on.
                        SettingChooseCurrencyFragment base_currency_fragment = SettingChooseCurrencyFragment.newInstance();
                        base_currency_fragment.setFrom("base_currency");
                        Config.nextFragment(base_currency_fragment);
                        break;
                    case CHOOSE_TARGET_CURRENCY:
                        SettingChooseCurrencyFragment target_currency_fragment = SettingChooseCurrencyFragment.newInstance();
                        target_currency_fragment.setFrom("target_currency");
                        Config.nextFragment(target_currency_fragment);
                        break;
                }
            }
        });
        return v;
    }

    /**
     * Returns the name column of the first banknote row whose code equals the given code, which
     * sqlEscapeString quotes as an SQL string literal; the cursor is closed before the name is
     * returned.
     */
    public String getCurrencyNameFromCode(String code) {
        Cursor cursor = Config.rawQuerryData("SELECT name FROM banknote WHERE code=" + DatabaseUtils.sqlEscapeString(code));
        cursor.moveToFirst();
        String name = cursor.getString(0);
        cursor.close();
        return name;
    }
}
