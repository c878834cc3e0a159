/*
 * Builds the Add Currency screen: it installs its own toolbar as the host activity's action bar,
 * reads every row of the banknote table into CurrencyEntity objects, sorts them by name and hands
 * them to ListAddCurrencyAdapter for a fast-scrolling list. newInstance reuses one shared
 * instance, while each onCreateView builds a fresh list, so rows don't pile up when the view is
 * recreated.
 */
package com.bribenor.moneyreader.moneyreader.home.currency.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.currency.adapter.ListAddCurrencyAdapter;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddCurrencyFragment extends Fragment{
    /**
     * Set on the first newInstance call and returned by every later one, so all callers share this
     * fragment.
     */
    public static AddCurrencyFragment instance;

    public static AddCurrencyFragment newInstance(){
        if(instance==null)
            instance=new AddCurrencyFragment();
        return  instance;
    }
    ListView lv_choose_currency;
    ListAddCurrencyAdapter adapter;
    ArrayList<CurrencyEntity> list_choose_currency;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_add_currency,container,false);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) MainActivity.context).setSupportActionBar(toolbar);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tv_toolbar= (TextView) v.findViewById(R.id.tv_toolbar);
        Config.setFont(tv_toolbar);
        tv_toolbar.setText(" Add Currency");
        lv_choose_currency=(ListView) v.findViewById(R.id.lv_add_currency);

        list_choose_currency=new ArrayList<>();
        // SELECT * is read by position, so columns 0, 1 and 2 must be code, name and symbol in the
        // table's own column order. An empty table skips the loop and leaves the list empty, and
        // the cursor is still closed.
        Cursor cursor=Config.rawQuerryData("SELECT * FROM banknote");
        if(cursor.moveToFirst()) {
            do {
                CurrencyEntity entity=new CurrencyEntity();
                entity.setCode(cursor.getString(0));
                entity.setName(cursor.getString(1));
                entity.setSymbol(cursor.getString(2));
                list_choose_currency.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Collections.sort(list_choose_currency, new Comparator<CurrencyEntity>(){
            public int compare(CurrencyEntity v1, CurrencyEntity v2) {
                // String.compareTo orders by character code, so it is case-sensitive: "Zloty"
                // sorts before "euro".
                return v1.getName().compareTo(v2.getName());
            }
        });
        adapter=new ListAddCurrencyAdapter(getActivity(),list_choose_currency);
        lv_choose_currency.setAdapter(adapter);
        lv_choose_currency.setFastScrollEnabled(true);
        return v;
    }

}
