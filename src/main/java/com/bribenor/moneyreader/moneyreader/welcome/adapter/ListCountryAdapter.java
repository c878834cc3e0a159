/*
 * Feeds a country list view and gives it a letter index for fast scrolling. getView inflates or
 * reuses a row, sets the name in the app font and loads the flag from Config.FLAG_DIRECTORY when
 * that file exists, otherwise a default image. For the index, getSections offers the letters A to
 * Z. getPositionForSection scans the list for the first name that starts with the section letter,
 * falling back to earlier letters. The list is shown in the order it was given.
 */
package com.bribenor.moneyreader.moneyreader.welcome.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.common.StringMatcher;
import com.bribenor.moneyreader.moneyreader.home.setting.entity.CountryEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists countries, sorted by name, with their flags, and serves as the letter index for fast
 * scrolling.
 */
public class ListCountryAdapter extends BaseAdapter implements SectionIndexer {
    Context mContext;
    LayoutInflater mInflater;
    ArrayList<CountryEntity> arr_list_country;
    /**
     * Section i is character i of this string, so getSections and getPositionForSection agree on
     * indices: 0 is A, 25 is Z.
     */
    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ListCountryAdapter(Context context, ArrayList<CountryEntity> list_country) {
        this.mContext = context;
        this.arr_list_country = list_country;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arr_list_country.size();
    }

    @Override
    public Object getItem(int position) {
        return arr_list_country.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A row is inflated only when no recycled view is passed in; otherwise the holder kept in
        // its tag saves the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_country, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_country_name = (TextView) convertView.findViewById(R.id.tv_country_name);
            viewHolder.img_country = (CircleImageView) convertView.findViewById(R.id.img_country);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CountryEntity country = arr_list_country.get(position);
        viewHolder.tv_country_name.setText(country.getName());
        Config.setFont(viewHolder.tv_country_name);
        // The flag file is named by country code, e.g. code FR looks for FLAG_DIRECTORY +
        // "FR.png".
        File flag = new File(Config.FLAG_DIRECTORY + country.getCode() + ".png");
        // The flag is decoded from file on every bind, recycled rows included.
        if (flag.exists()) {
            viewHolder.img_country.setImageBitmap(BitmapFactory.decodeFile(flag.getAbsolutePath()));
        } else {
            viewHolder.img_country.setImageResource(R.drawable.default_imageview);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // the first country of the section, or of the nearest section before it that has one
        for (int i = sectionIndex; i >= 0; i--) {
            // Each letter tried costs a full scan of the list. For section 3 (D) with no D names
            // but a C name at position 4, the D scan fails and the C scan returns 4.
            for (int j = 0; j < getCount(); j++) {
                if (StringMatcher.match(arr_list_country.get(j).getName(), String.valueOf(mSections.charAt(i))))
                    return j;
            }
        }
        // Reached only when no name starts with any letter from A up to the section, e.g. for an
        // empty list.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0, so the index reports A wherever the list is scrolled.
        return 0;
    }

    /**
     * The row's views, stored as the row's tag so a recycled row skips the lookups.
     */
    public class ViewHolder {
        TextView tv_country_name;
        CircleImageView img_country;
    }
}
