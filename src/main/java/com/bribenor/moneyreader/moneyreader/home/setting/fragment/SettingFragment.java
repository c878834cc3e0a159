/*
 * Shows the top-level settings list of two icon-and-label entries, built as SettingEntity objects
 * and bound through ListSettingAdapter. A tap is forwarded to onSettingItemClick, which opens
 * either SettingAvailableCurrencyFragment or the shared SettingChooseCurrencyFragment tagged
 * "target_currency", handing the chosen one to Config.nextFragment.
 */
package com.bribenor.moneyreader.moneyreader.home.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.setting.adapter.ListSettingAdapter;
import com.bribenor.moneyreader.moneyreader.home.setting.entity.SettingEntity;

import java.util.ArrayList;

public class SettingFragment extends Fragment {
    public ListView lv_setting;
    public ArrayList<SettingEntity> list_setting;
    public ListSettingAdapter adapter;
    /**
     * Shared instance handed out by newInstance, created on its first call and returned unchanged
     * afterward.
     */
    public static SettingFragment instance;
    /**
     * Row positions matching the order used in addSettingItem; final ints with constant
     * initializers, so the switch accepts them as case labels.
     */
    public final int CHOOSE_AVAILABLE_CURRENCY = 0;
    public final int CHOOSE_TARGET_CURRENCY = 1;

    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        if (instance == null) {
            instance = new SettingFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);

        // initiate the listview
        lv_setting = (ListView) v.findViewById(R.id.list_setting);
        // A fresh list is built on every view creation, so the two items are not added twice when
        // the view is created again.
        list_setting = new ArrayList<>();
        addSettingItem();
        adapter = new ListSettingAdapter(getActivity(), list_setting);
        lv_setting.setAdapter(adapter);

        // set on click listener for each setting item
        lv_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSettingItemClick(position);
            }
        });
        return v;
    }

    /**
     * Order matters: the available-currencies item must be first and the target-currency item
     * second to line up with the position constants.
     */
    public void addSettingItem() {
        list_setting.add(new SettingEntity(R.drawable.ic_global, "Your available currencies"));
        list_setting.add(new SettingEntity(R.drawable.ic_list_exchange, "Target Currency"));
    }

    /**
     * Maps a list position to the next screen; the target-currency branch takes the same steps as
     * the target row in SettingCurrencyFragment, and any other position does nothing.
     */
    public void onSettingItemClick(int position) {
        switch (position) {
            case CHOOSE_AVAILABLE_CURRENCY:
                SettingAvailableCurrencyFragment available_currency_fragment = SettingAvailableCurrencyFragment.newInstance();
                Config.nextFragment(available_currency_fragment);
                break;
            case CHOOSE_TARGET_CURRENCY:
                SettingChooseCurrencyFragment target_currency_fragment = SettingChooseCurrencyFragment.newInstance();
                target_currency_fragment.setFrom("target_currency");
                Config.nextFragment(target_currency_fragment);
                break;
        }
    }
}
