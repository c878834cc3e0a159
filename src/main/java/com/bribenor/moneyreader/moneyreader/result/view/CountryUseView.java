/*
 * Builds one detached row view showing a country's flag and name on a result screen. The
 * constructor keeps the country id, context and parent, and gets the inflater from the context.
 * initView then inflates the row, loads the flag over the network only when Config.isOnline is
 * set, and reads the name from the local country table. The caller must call initView and attach
 * the returned view itself.
 */
package com.bribenor.moneyreader.moneyreader.result.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.squareup.picasso.Picasso;

public class CountryUseView {
    Context mContext;
    String country_id;
    ViewGroup parentView;
    LayoutInflater mInflater;
    ImageView img_country_use;
    TextView tv_country_use;

    public CountryUseView(String country_id, Context context, ViewGroup parentView){
        this.country_id = country_id;
        this.mContext = context;
        this.parentView = parentView;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View initView(){
        // Passing false with the parent lets the layout params come from parentView without adding
        // the row to it; the caller decides where it goes.
        View v = mInflater.inflate(R.layout.item_result_country_use,parentView, false);
        img_country_use = (ImageView)v.findViewById(R.id.img_result_country_use);
        tv_country_use = (TextView)v.findViewById(R.id.tv_result_country_use);

        // When offline no load is started, so the image keeps whatever the layout gives it.
        if(Config.isOnline)
            Picasso.with(mContext).load(Config.BASE_URL + "flags/" + country_id + ".png").into(img_country_use);
        // quotes are doubled so the id cannot break out of the SQL literal
        String query = "SELECT name FROM country WHERE code='"+String.valueOf(country_id).replace("'", "''")+"'";
        Cursor cursor = Config.rawQuerryData(query);
        // The id is expected to match a row; getString(0) reads its first and only selected
        // column, the name.
        cursor.moveToFirst();

        Config.setFont(tv_country_use);
        tv_country_use.setText(cursor.getString(0));
        // The cursor is closed only after its value has been copied into the TextView.
        cursor.close();
        return v;
    }
}
