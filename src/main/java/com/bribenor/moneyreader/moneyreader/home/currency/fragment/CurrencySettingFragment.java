/*
 * Shows a three-row currency settings menu and sends each tapped row to its action: restarting
 * through SplashActivity, opening SettingChooseCurrencyFragment for the base currency, or opening
 * AddCurrencyFragment. newInstance caches one instance. Each onCreateView installs the toolbar as
 * the activity's action bar, rebuilds the row list and binds it to ListSettingAdapter. The CHOOSE_
 * constants are list positions, so they hold only while addSettingItem adds rows in that same
 * order.
 */
package com.bribenor.moneyreader.moneyreader.home.currency.fragment;

import android.content.Intent;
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
import com.bribenor.moneyreader.moneyreader.home.setting.adapter.ListSettingAdapter;
import com.bribenor.moneyreader.moneyreader.home.setting.entity.SettingEntity;
import com.bribenor.moneyreader.moneyreader.home.setting.fragment.SettingChooseCurrencyFragment;
import com.bribenor.moneyreader.moneyreader.splash.SplashActivity;

import java.util.ArrayList;

public class CurrencySettingFragment extends Fragment {
    public static CurrencySettingFragment instance;
    public static CurrencySettingFragment newInstance(){
        if(instance==null)
            instance=new CurrencySettingFragment();
        return instance;
    }

    public ListView lv_currency_setting;
    public ListSettingAdapter currencySettingAdapter;
    public ArrayList<SettingEntity> list_currency_setting;

    /**
     * Must match the add order in addSettingItem; moving a row there without changing these sends
     * taps to the wrong action.
     */
    public final int CHOOSE_UPDATE_RATE =0;
    public final int CHOOSE_BASE_CURRENCY =1;
    public final int CHOOSE_ADD_TO_LIST_CURRENCY =2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_currency_setting,container,false);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) MainActivity.context).setSupportActionBar(toolbar);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tv_toolbar= (TextView) v.findViewById(R.id.tv_toolbar);
        Config.setFont(tv_toolbar);

        lv_currency_setting=(ListView) v.findViewById(R.id.lv_currency_setting);

        // A new list each time: the fragment instance is reused, so appending to the old list
        // would show every row again each time the view is recreated.
        list_currency_setting=new ArrayList<>();
        addSettingItem();

        currencySettingAdapter=new ListSettingAdapter(getActivity(),list_currency_setting);
        lv_currency_setting.setAdapter(currencySettingAdapter);

        lv_currency_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSettingItemClick(position);
            }
        });

        return v;
    }

    public void addSettingItem(){
        list_currency_setting.add(new SettingEntity(R.drawable.ic_update,"Update rates"));
        list_currency_setting.add(new SettingEntity(R.drawable.ic_base,"Choose base currency"));
        list_currency_setting.add(new SettingEntity(R.drawable.ic_rate,"Add to list currencies"));
    }

    /**
     * Positions outside 0 to 2 match no case and do nothing.
     */
    public void onSettingItemClick(int position){
        switch (position){
            case CHOOSE_UPDATE_RATE:
                // a later launch's start runs the rates update and comes back to the main screen
                getActivity().finish();
                startActivity(new Intent(getActivity(), SplashActivity.class));
                break;
            case CHOOSE_BASE_CURRENCY:
                SettingChooseCurrencyFragment base_currency_fragment= SettingChooseCurrencyFragment.newInstance();
                // Tells the chooser which setting it is picking for before Config.nextFragment
                // shows it.
                base_currency_fragment.setFrom("base_currency");
                Config.nextFragment(base_currency_fragment);
                break;
            case CHOOSE_ADD_TO_LIST_CURRENCY:
                // Reuses the one cached AddCurrencyFragment, whose onCreateView reloads the
                // banknote list whenever its view is built.
                AddCurrencyFragment add_currency_fragment=AddCurrencyFragment.newInstance();
                Config.nextFragment(add_currency_fragment);
                break;
        }
    }
}
