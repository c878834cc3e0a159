/*
 * Shows the currencies already usable for recognition as a name-sorted, fast-scrolling list and
 * lets the user pick one as the recognition currency. The parent settings fragment passes its list
 * in through setList_available before the page is shown. A page rebuilt by the pager has no list,
 * so it takes the parent's list instead. A tap stores the picked code in Config and redraws the
 * list so the adapter can show the new choice.
 */
package com.bribenor.moneyreader.moneyreader.home.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.common.IndexableListView;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;
import com.bribenor.moneyreader.moneyreader.home.setting.adapter.ListChooseCurrencyAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AvailableCurrencyTabFragment extends Fragment {
    /**
     * Single shared instance returned by newInstance, so the parent and every later refresh reuse
     * the same fragment object.
     */
    public static AvailableCurrencyTabFragment instance;
    IndexableListView lv_available_tab;
    ListChooseCurrencyAdapter availableAdapter;
    ArrayList<CurrencyEntity> list_available;

    public static AvailableCurrencyTabFragment newInstance() {
        if (instance == null) {
            instance = new AvailableCurrencyTabFragment();
        }
        return instance;
    }

    /**
     * Keeps the parent's list reference, so the sort in onCreateView also reorders the parent's
     * list.
     */
    public void setList_available(ArrayList<CurrencyEntity> mlist_available) {
        this.list_available = mlist_available;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_available_currency, container, false);
        lv_available_tab = (IndexableListView) v.findViewById(R.id.lv_available_tab);
        // a page that the pager restores comes back without its list: the parent holds it
        if (list_available == null) {
            list_available = ((SettingAvailableCurrencyFragment) getParentFragment()).list_available_currency;
        }
        // Sorts in place by name with String.compareTo, which is case-sensitive, so a name
        // starting with a capital letter sorts before one starting in lower case.
        Collections.sort(list_available, new Comparator<CurrencyEntity>() {
            @Override
            public int compare(CurrencyEntity v1, CurrencyEntity v2) {
                //Ascending order
                return v1.getName().compareTo(v2.getName());
            }
        });
        availableAdapter = new ListChooseCurrencyAdapter(getActivity(), list_available, "available");
        lv_available_tab.setAdapter(availableAdapter);
        lv_available_tab.setFastScrollEnabled(true);

        lv_available_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list_available directly, which matches the rows because the
                // adapter was built on this same sorted list.
                Config.setRecogCurrency(list_available.get(position).getCode());
                availableAdapter.notifyDataSetChanged();
            }
        });

        return v;
    }
}
