/*
 * Shows converted rates: each row gives a currency's name, its rate code, its symbol with the rate
 * to two decimals, and a flag image. The flag is found through Config's common table and then the
 * country_banknote table in Config's database, so Config.init and initDatabase must have run.
 * Rates arrive as strings in CurrencyEntity and are parsed on every draw, so a rate that is not a
 * number throws while its row is being drawn.
 */
package com.bribenor.moneyreader.moneyreader.home.currency.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class ListCurrencyAdapter extends BaseAdapter {
    Cursor cursor;
    /**
     * The holder is kept as the view's tag, so a recycled row skips the findViewById calls.
     */
    public class ViewHolder {
        TextView tv_banknote_name;
        TextView tv_rate_code;
        TextView tv_rate;
        CircleImageView img_item_currency;
    }

    Context mContext;
    LayoutInflater mInflater;
    ArrayList<CurrencyEntity> arr_list_currency;

    public ListCurrencyAdapter(Context mContext, ArrayList<CurrencyEntity> list_currency){
        this.mContext = mContext;
        this.arr_list_currency = list_currency;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arr_list_currency.size();
    }

    @Override
    public Object getItem(int position) {
        return arr_list_currency.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewhoder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_list_currency,parent,false);
            viewhoder = new ViewHolder();
            viewhoder.tv_banknote_name = (TextView) convertView.findViewById(R.id.tv_banknote_name);
            viewhoder.tv_rate_code = (TextView) convertView.findViewById(R.id.tv_rate_code);
            viewhoder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
            viewhoder.img_item_currency = (CircleImageView) convertView.findViewById(R.id.img_item_currency);
            convertView.setTag(viewhoder);
        } else {
            viewhoder = (ViewHolder) convertView.getTag();
        }

        CurrencyEntity item = arr_list_currency.get(position);
        Config.setFont(viewhoder.tv_banknote_name);
        Config.setFont(viewhoder.tv_rate);
        Config.setFont(viewhoder.tv_rate_code);
        viewhoder.tv_banknote_name.setText(item.getName());
        viewhoder.tv_rate_code.setText(item.getRate_code());
        float rate_result = Float.parseFloat(item.getRate());
        // Rounds to two decimals with the device's default locale, which also sets the decimal
        // mark; e.g. symbol "$" and rate "0.8567" show as "$ 0.86".
        viewhoder.tv_rate.setText(item.getSymbol() + " " + String.format("%.02f", rate_result));
        File file_flag = null;
        // The flag follows the rate code, not the name: a non-empty common-table entry names the
        // file directly, otherwise the first country_code row for the code does, and with neither
        // the placeholder is shown.
        String flag = Config.findInListCommonCurrency(item.getRate_code());
        if (flag.equals("")) {
            Cursor cursor = Config.getDatabase().rawQuery("SELECT country_code FROM country_banknote WHERE banknote_code=?", new String[]{item.getRate_code()});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                file_flag = new File(Config.FLAG_DIRECTORY + cursor.getString(0) + ".png");
            } else {
                file_flag = null;
            }
            cursor.close();

        } else {
            file_flag = new File(Config.FLAG_DIRECTORY + flag + ".png");
        }

        // Without a flag file the placeholder is set, so a recycled view drops its previous image.
        if (file_flag != null && file_flag.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(file_flag.getAbsolutePath());
            viewhoder.img_item_currency.setImageBitmap(myBitmap);
        } else {
            viewhoder.img_item_currency.setImageResource(R.drawable.default_imageview);
        }
        return convertView;
    }


}
