/*
 * Shows a plain list of strings, one TextView per row, each set in the app font.
 */
package com.bribenor.moneyreader.moneyreader.home.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;

import java.util.ArrayList;

public class ListSettingCurrencyAdapter extends BaseAdapter {
    ArrayList<String> list_setting_currency;
    Context mContext;
    LayoutInflater mInflater;

    public ListSettingCurrencyAdapter(ArrayList<String> list_setting_currency, Context mContext) {
        this.list_setting_currency = list_setting_currency;
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list_setting_currency.size();
    }

    @Override
    public Object getItem(int position) {
        return list_setting_currency.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        View view = mInflater.inflate(R.layout.item_list_setting_currency, parent, false);
        TextView tv_item_setting_currency = (TextView) view.findViewById(R.id.tv_item_setting_currency);
        String item_currency = list_setting_currency.get(position);
        tv_item_setting_currency.setText(item_currency);
        // The font is applied to each newly inflated row, since none are reused.
        Config.setFont(tv_item_setting_currency);
        return view;
    }
}
