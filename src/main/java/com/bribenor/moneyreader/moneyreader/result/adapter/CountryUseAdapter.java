/*
 * Binds a list of country codes to grid cells, each showing a country name and a circular flag
 * image. getView reuses recycled cells through the ViewHolder stored as the view tag and looks up
 * the name in the country table on every bind. It then loads the flag from a PNG named after the
 * code in Config.FLAG_DIRECTORY, falling back to a drawable when that file is absent.
 */
package com.bribenor.moneyreader.moneyreader.result.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class CountryUseAdapter extends BaseAdapter{
    Context context;
    LayoutInflater mInflater;

    ArrayList<String> list_country_use;

    /**
     * The list is stored as given, and the count and rows are read from it each time the grid
     * asks.
     */
    public CountryUseAdapter(Context context, ArrayList<String> list_country_use) {
        this.context = context;
        this.list_country_use = list_country_use;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.e("abc","["+list_country_use.size());
    }

    @Override
    public int getCount() {
        return list_country_use.size() ;
    }

    @Override
    public Object getItem(int position) {

        return list_country_use.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new cell is inflated and has its views looked up; a recycled cell gets its holder
        // back from the tag set below.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid_country_use, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img_item_country_use = (CircleImageView) convertView.findViewById(R.id.img_item_country_use);
            viewHolder.tv_item_country_use = (TextView) convertView.findViewById(R.id.tv_item_country_use);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // show country name
        String country_use = list_country_use.get(position);
        // Runs one query per bind: for code "XY" it reads the first country row whose code is 'XY'
        // and shows its first column.
        Cursor cursor = Config.rawQuerryData("SELECT name FROM country WHERE code=" + DatabaseUtils.sqlEscapeString(country_use));
        cursor.moveToFirst();
        Config.setFont(viewHolder.tv_item_country_use);
        viewHolder.tv_item_country_use.setText(cursor.getString(0));
        cursor.close();

        // set country flag
        File flag = new File(Config.FLAG_DIRECTORY + country_use + ".png");
        // For code XY the file checked is FLAG_DIRECTORY + "XY.png"; the else branch also replaces
        // any flag a recycled cell still shows.
        if (flag.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(flag.getAbsolutePath());
            viewHolder.img_item_country_use.setImageBitmap(myBitmap);
        } else {
            viewHolder.img_item_country_use.setImageResource(R.drawable.default_imageview);
        }
        return convertView;
    }

    /**
     * Caches a cell's image and text views so recycled cells skip findViewById.
     */
    public class ViewHolder {
        CircleImageView img_item_country_use;
        TextView tv_item_country_use;
    }
}
