/*
 * Binds related banknotes, each an ImageNameEntity with code, value and side, to rows holding an
 * image and a caption. getView reuses recycled rows through the ViewHolder kept in the view tag
 * and fetches the image over the network only while Config.isOnline is set. The caption is built
 * from the banknote symbol, queried by code on every bind.
 */
package com.bribenor.moneyreader.moneyreader.result.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.camera.entity.ImageNameEntity;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RelatedBanknoteAdapter extends BaseAdapter {
    ArrayList<ImageNameEntity> list_related;
    LayoutInflater mInflater;
    Context mContext;

    /**
     * The list is stored as given; getCount, getItem and getView all read it directly.
     */
    public RelatedBanknoteAdapter(ArrayList<ImageNameEntity> list_related, Context context) {
        this.list_related = list_related;
        this.mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list_related.size();
    }

    @Override
    public Object getItem(int position) {
        return list_related.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelatedBanknoteAdapter.ViewHolder viewHolder;
        // A new row is inflated and its views found once; a recycled row gets them back from the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_related_banknote, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img_related_banknote = (ImageView) convertView.findViewById(R.id.img_related_banknote);
            viewHolder.tv_related_banknote = (TextView) convertView.findViewById(R.id.tv_related_banknote);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // instance of banknote to get value, side, code
        ImageNameEntity entity = list_related.get(position);

        // The image is requested only while Config.isOnline is true; offline, the placeholder
        // replaces what a recycled row showed. The file name is code/code_value_side_1.jpg, for
        // example "ABC/ABC_10_B_1.jpg" for code ABC, value 10, side B.
        if (Config.isOnline) {
            Picasso.with(mContext).load("http://banknotes.example:12056/banknote_img/" + entity.getCode()+ "/" + entity.getCode() + "_" + entity.getValue() + "_" + entity.getSide() + "_1.jpg").into(viewHolder.img_related_banknote);
        } else {
            viewHolder.img_related_banknote.setImageResource(R.drawable.default_imageview);
        }
        // Takes the symbol column of the first banknote row matching the entry's code, quoted by
        // sqlEscapeString; the cursor is closed before the caption is set.
        Cursor cursor = Config.rawQuerryData("SELECT symbol FROM banknote WHERE code=" + DatabaseUtils.sqlEscapeString(entity.getCode()));
        cursor.moveToFirst();
        String symbol = cursor.getString(0);
        cursor.close();

        Config.setFont(viewHolder.tv_related_banknote);
        // The caption is symbol, a space, then value, so symbol "$" and value "10" give "$ 10".
        viewHolder.tv_related_banknote.setText(symbol + " " + entity.getValue());
        return convertView;
    }

    /**
     * Holds the row's image and caption views so getView skips findViewById on recycled rows.
     */
    public class ViewHolder {
        ImageView img_related_banknote;
        TextView tv_related_banknote;
    }
}
