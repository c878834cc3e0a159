/*
 * Lets the user pick a base or target currency from every row of the banknote table, sorted by
 * name. The caller sets the tag with setFrom before the fragment is shown. The tag picks the
 * toolbar title, is passed to the adapter, and decides which Config setting a tap writes. It is
 * saved in onSaveInstanceState and read back when a recreated fragment has none.
 */
package com.bribenor.moneyreader.moneyreader.home.setting.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.common.IndexableListView;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;
import com.bribenor.moneyreader.moneyreader.home.setting.adapter.ListChooseCurrencyAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SettingChooseCurrencyFragment extends Fragment {
    /**
     * Shared instance, so the tag set by setFrom stays in place between openings until it is set
     * again.
     */
    public static SettingChooseCurrencyFragment instance;
    ListChooseCurrencyAdapter adapter;
    IndexableListView lv_choose_currency;
    ArrayList<CurrencyEntity> list_choose_currency;
    /**
     * Expected values are "target_currency" or "base_currency"; any other value keeps the layout's
     * own title, and a tap then only redraws the list.
     */
    String from;

    public static SettingChooseCurrencyFragment newInstance() {
        if (instance == null) {
            instance = new SettingChooseCurrencyFragment();
        }
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_choose_currency, container, false);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) MainActivity.context).setSupportActionBar(toolbar);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv_toolbar = (TextView) v.findViewById(R.id.tv_toolbar);
        Config.setFont(tv_toolbar);
        // a restored screen gets its tag back from the state that it saved
        if (from == null) {
            // Reads the value that onSaveInstanceState stored under the key "from".
            from = savedInstanceState.getString("from");
        }
        if (from.equals("target_currency")) {
            tv_toolbar.setText(" Target Currency");
        } else if (from.equals("base_currency")) {
            tv_toolbar.setText(" Base Currency");
        }
        lv_choose_currency = (IndexableListView) v.findViewById(R.id.lv_setting_choose_currency);
        // Rebuilt from the table each time the view is created, and unlike the tabs it includes
        // every currency whatever its availability column holds.
        list_choose_currency = new ArrayList<CurrencyEntity>();
        Cursor cursor = Config.rawQuerryData("SELECT * FROM banknote");
        if (cursor.moveToFirst()) {
            do {
                CurrencyEntity entity = new CurrencyEntity();
                entity.setCode(cursor.getString(0));
                entity.setName(cursor.getString(1));
                entity.setSymbol(cursor.getString(2));
                list_choose_currency.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // In-place sort by name, so a tapped position indexes the same row the adapter shows.
        Collections.sort(list_choose_currency, new Comparator<CurrencyEntity>() {
            @Override
            public int compare(CurrencyEntity v1, CurrencyEntity v2) {
                //Ascending order
                return v1.getName().compareTo(v2.getName());
            }
        });
        adapter = new ListChooseCurrencyAdapter(getActivity(), list_choose_currency, from);
        lv_choose_currency.setAdapter(adapter);
        lv_choose_currency.setFastScrollEnabled(true);

        lv_choose_currency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped currency's code in the setting named by the tag, then redraws
                // the list so the adapter, which was given the same tag, can mark the new choice.
                if (from.equals("target_currency")) {
                    Config.setTagetCurrency(list_choose_currency.get(position).getCode());
                } else if (from.equals("base_currency")) {
                    Config.setBaseCurrency(list_choose_currency.get(position).getCode());
                }
                adapter.notifyDataSetChanged();
            }
        });
        return v;
    }

    public void setFrom(String val) {
        this.from = val;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads when from is null.
        outState.putString("from", from);
    }
}
