/*
 * Hosts the two currency tabs in a pager under its own toolbar. It reads every row of the banknote
 * table and splits the rows into available and not-yet-available lists. Each list goes to its
 * shared tab fragment before the tabs are added to the pager. newInstance registers the instance
 * in Config so the purchase tab's download receiver can call refreshFragment, which rereads the
 * table and rebuilds the pager.
 */
package com.bribenor.moneyreader.moneyreader.home.setting.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.adapter.ViewPagerAdapter;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;

import java.util.ArrayList;

public class SettingAvailableCurrencyFragment extends Fragment {
    public static SettingAvailableCurrencyFragment instance;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ViewPagerAdapter adapter;
    AvailableCurrencyTabFragment availableFragment;
    MoreCurrencyTabFragment moreFragment;
    /**
     * Tab pages rebuilt by the pager read these lists from here, so both must be filled before the
     * pager creates pages.
     */
    ArrayList<CurrencyEntity> list_available_currency;
    ArrayList<CurrencyEntity> list_more_currency;
    RelativeLayout rlt_refresh;

    public static SettingAvailableCurrencyFragment newInstance() {
        if (instance == null) {
            instance = new SettingAvailableCurrencyFragment();
        }
        Config.settingAvailableCurrencyFragment = instance;
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_available_currency, container, false);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) MainActivity.context).setSupportActionBar(toolbar);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv_toolbar = (TextView) v.findViewById(R.id.tv_toolbar);
        Config.setFont(tv_toolbar);
        // Lists are loaded before initChildFragment so each tab receives filled lists.
        initListCurrency();
        rlt_refresh = (RelativeLayout) v.findViewById(R.id.rlt_refresh);
        viewPager = (ViewPager) v.findViewById(R.id.vp_available_currency);
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        initChildFragment();
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs_available);
        tabLayout.setupWithViewPager(viewPager);
        return v;
    }

    /**
     * Builds new lists on each call, so a refresh doesn't append to the old ones. Columns are read
     * by position as code, name, symbol and availability; a row whose fourth column is "1" goes to
     * the available list, and every other value sends it to the more list.
     */
    public void initListCurrency() {

        list_available_currency = new ArrayList<CurrencyEntity>();
        list_more_currency = new ArrayList<CurrencyEntity>();
        Cursor cursor = Config.rawQuerryData("SELECT * FROM banknote");
        if (cursor.moveToFirst()) {
            do {
                CurrencyEntity entity = new CurrencyEntity();
                entity.setCode(cursor.getString(0));
                entity.setName(cursor.getString(1));
                entity.setSymbol(cursor.getString(2));
                if (cursor.getString(3).equals("1")) {
                    entity.setAvailable(true);
                    list_available_currency.add(entity);
                } else {
                    entity.setAvailable(false);
                    list_more_currency.add(entity);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public void initChildFragment() {
        availableFragment = AvailableCurrencyTabFragment.newInstance();
        availableFragment.setList_available(list_available_currency);
        moreFragment = MoreCurrencyTabFragment.newInstance();
        moreFragment.setList_more(list_more_currency);
        // newInstance returns the same singletons that were just given their lists, so the pages
        // added here hold the fresh lists.
        adapter.addFragment(AvailableCurrencyTabFragment.newInstance(), "Available currencies");
        adapter.addFragment(MoreCurrencyTabFragment.newInstance(), "More Currencies");
    }

    /**
     * Reloads the lists and replaces the adapter, then sets it on the pager again so the pager
     * picks up tab fragments holding the new lists. The refresh overlay is shown and hidden within
     * this one call.
     */
    public void refreshFragment() {
        rlt_refresh.setVisibility(View.VISIBLE);
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        initListCurrency();
        initChildFragment();
        viewPager.setAdapter(adapter);
        rlt_refresh.setVisibility(View.GONE);
    }
}
