/*
 * Shows exchange rates for the currencies the user has added, relative to a chosen base currency,
 * and multiplies them by an amount typed in the header. newInstance must run before onCreateView:
 * it rebuilds the static listAddedCurrency and list_currency from Config and the
 * rate_exchange/banknote join. onCreateView then rebases those rates and binds them to the static
 * adapter. Submit hides the keyboard and calls onChangeBaseValue, which rewrites each entity's
 * scaled rate and refreshes the adapter.
 */
package com.bribenor.moneyreader.moneyreader.home.currency.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.currency.adapter.ListCurrencyAdapter;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class CurrencyFragment extends Fragment {
    /**
     * Static and handed to the adapter; replaced by a new list on each newInstance call, then
     * rebased in place by onCreateView.
     */
    public static ArrayList<CurrencyEntity> list_currency;
    public static ArrayList<String> listAddedCurrency;
    ListView lv_currency;
    TextView tv_time_updated;
    TextView tv_base_code_tittle, tv_base_banknote_name;
    TextView tv_base_rate_code;
    CircleImageView img_base_currency;
    EditText edt_base_value;
    AppCompatButton btn_base_submit;

    View v;
    Cursor cursor;

    public static ListCurrencyAdapter adapter;
    public static CurrencyFragment instance;

    /**
     * The instance is created once, but both static lists are rebuilt on every call, so calling it
     * again picks up newly added currencies and fresh rates.
     */
    public static CurrencyFragment newInstance() {
        if (instance == null)
            instance = new CurrencyFragment();

        if(Config.getListCurrencyAdded()!=null) {
            // Copies Config's list; a null list becomes an empty one, so contains() below never
            // meets null.
            listAddedCurrency = new ArrayList<>(Config.getListCurrencyAdded());
        } else {
            listAddedCurrency = new ArrayList<>();
        }
        /*select all added currency*/
        list_currency = new ArrayList<>();

        /*Get list currency when having rate exchange*/
        if (!Config.getTimeCurrencyUpdated().equals("")) {
            Cursor cc = Config.rawQuerryData("SELECT rate_exchange.base_code, rate_exchange.rate_code, rate_exchange.rate, banknote.name, banknote.symbol FROM rate_exchange INNER JOIN banknote on rate_exchange.rate_code = banknote.code");
            cc.moveToFirst();
            if(cc.moveToFirst())
                do {

                    // Columns follow the SELECT order: 0 base_code, 1 rate_code, 2 rate, 3 name, 4
                    // symbol. Only rows whose rate_code is in the added list are kept.
                    if(listAddedCurrency.contains(cc.getString(1))){
                        CurrencyEntity entity = new CurrencyEntity();
                        entity.setBase_code(cc.getString(0));
                        entity.setRate_code(cc.getString(1));
                        entity.setRate(cc.getString(2));
                        entity.setName(cc.getString(3));
                        entity.setSymbol(cc.getString(4));
                        list_currency.add(entity);
                    }

                } while (cc.moveToNext());
            cc.close();
        }

        return instance;
    }

    TextView tv_no_rate_exchange;
    @Override
    public void onResume() {
        // Null until initBaseCurrency has run in onCreateView. Only the text goes back to 1; the
        // scaled rates already shown are not recomputed here.
        if(edt_base_value!=null)
            edt_base_value.setText("1");

        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_currency,container,false);
        tv_time_updated=(TextView)v.findViewById(R.id.tv_time_updated);
        tv_time_updated.setText(Config.getTimeCurrencyUpdated());
        // Must follow the inflate above, since initBaseCurrency reads the field v, and must
        // precede the no-rates branch, which disables the btn_base_submit it assigns.
        initBaseCurrency();
        Config.setFont(tv_time_updated);

        lv_currency=(ListView)v.findViewById(R.id.lv_currency);
        tv_no_rate_exchange=(TextView)v.findViewById(R.id.tv_no_rate_exchange);

        if(Config.getTimeCurrencyUpdated().equals("")){
            lv_currency.setVisibility(View.GONE);
            tv_no_rate_exchange.setVisibility(View.VISIBLE);
            tv_no_rate_exchange.setText("Please enable internet connection to get rate exchange data!");
            btn_base_submit.setEnabled(false);
        }else {
            /* stored rates are relative to USD; convert them to the chosen base currency */
            if (!Config.getBaseCurrencyCode().equals("USD")) {
                Cursor cursor = Config.rawQuerryData("SELECT rate FROM rate_exchange WHERE rate_code='" + Config.getBaseCurrencyCode() + "'");

                cursor.moveToFirst();
                // A rate_exchange row for the base code must exist, since getString on an empty
                // cursor throws. For example, with EUR as base and a stored EUR rate of 0.9, a JPY
                // row stored as 150 becomes 150 / 0.9 ≈ 166.67 JPY per EUR.
                float baseRate = Float.parseFloat(cursor.getString(0));
                cursor.close();

                for (int i = 0; i < list_currency.size(); i++) {
                    CurrencyEntity entity = list_currency.get(i);
                    // Each rate is re-read from the table rather than from the entity, so the
                    // division always starts from the stored value and never compounds on a rate
                    // already divided.
                    Cursor mCursor = Config.rawQuerryData("SELECT rate FROM rate_exchange WHERE rate_code='" + entity.getRate_code() + "'");
                    mCursor.moveToFirst();
                    float rate = Float.parseFloat(mCursor.getString(0));
                    mCursor.close();
                    list_currency.get(i).setRate(String.valueOf(rate / baseRate));
                }
            }

            adapter = new ListCurrencyAdapter(getActivity(), list_currency);
            lv_currency.setAdapter(adapter);
        }
        return v;
    }

    public void initBaseCurrency(){
        tv_base_code_tittle = (TextView) v.findViewById(R.id.tv_base_code_title);
        tv_base_banknote_name = (TextView) v.findViewById(R.id.tv_base_banknote_name);
        tv_base_rate_code = (TextView) v.findViewById(R.id.tv_base_rate_code);
        edt_base_value = (EditText) v.findViewById(R.id.edt_base_value);
        btn_base_submit = (AppCompatButton) v.findViewById(R.id.btn_base_submit);
        img_base_currency = (CircleImageView) v.findViewById(R.id.img_base_currency);

        Config.setFont(tv_base_banknote_name);
        Config.setFont(tv_base_code_tittle);
        Config.setFont(tv_base_rate_code);
        tv_base_rate_code.setText(Config.getBaseCurrencyCode());
        tv_base_code_tittle.setText("Base currency");
        // The base code must have a banknote row, since reading column 0 of an empty cursor
        // throws.
        cursor = Config.rawQuerryData("SELECT name FROM banknote WHERE code='" + Config.getBaseCurrencyCode() + "'");
        cursor.moveToFirst();
        String baseBanknoteName = cursor.getString(0);
        cursor.close();
        tv_base_banknote_name.setText(baseBanknoteName);
        edt_base_value.setText("1");
        edt_base_value.setHint("Value");
        btn_base_submit.setText("Submit");

        File flag=null;
        // An empty result means the code is not in the common list, so the country code comes from
        // country_banknote; otherwise the returned value is the flag's file name.
        String isInListCommon= Config.findInListCommonCurrency(Config.getBaseCurrencyCode());
        if(isInListCommon.equals("")){
            cursor=Config.rawQuerryData("SELECT country_code FROM country_banknote WHERE banknote_code='"+Config.getBaseCurrencyCode()+"'");
            cursor.moveToFirst();
            // When several countries share the banknote, the first row's country is used; with no
            // row, flag stays null and the image keeps whatever the layout set.
            if(cursor.getCount()>0)
                flag=new File(Config.FLAG_DIRECTORY+cursor.getString(0)+".png");
            cursor.close();
        }else {
            flag=new File(Config.FLAG_DIRECTORY +isInListCommon+".png");
        }

        if(flag!=null) {
            if (flag.exists()) {
                Log.e("exists",flag.getAbsolutePath());
                Bitmap myBitmap = BitmapFactory.decodeFile(flag.getAbsolutePath());
                img_base_currency.setImageBitmap(myBitmap);
            } else {
                Log.e("not exists",flag.getAbsolutePath());
                img_base_currency.setImageResource(R.drawable.default_imageview);
            }
        }
        btn_base_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.hideKeyboard(getActivity());
                onChangeBaseValue();
            }
        });
    }

    /**
     * Multiplies each unscaled rate by the entered amount and shows the product; for example,
     * 166.67 × 2 = 333.34, and a second Submit of 2 shows 333.34 again. Empty input, or text that
     * does not parse as a float, changes nothing.
     */
    public void onChangeBaseValue(){
        String value=edt_base_value.getText().toString();
        if(value!=null && !value.isEmpty()){
            float base_value;
            try {
                base_value=Float.parseFloat(value);
            } catch (NumberFormatException e) {
                return;
            }
            // Entities are changed in place; the adapter was built on list_currency in
            // onCreateView, so notifyDataSetChanged below redraws from the new values.
            for(int i=0;i<list_currency.size();i++){
                CurrencyEntity entity=list_currency.get(i);
                Float rate=Float.parseFloat(entity.getUnscaled_rate());

                list_currency.get(i).setScaled_rate(String.valueOf(rate*base_value));
            }
            adapter.notifyDataSetChanged();
        }
    }
}
