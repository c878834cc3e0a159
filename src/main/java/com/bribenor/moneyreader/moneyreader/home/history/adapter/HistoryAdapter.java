/*
 * Binds saved recognition records to RecyclerView cards. Each entity's info string is split into
 * code, value and side, and the code is looked up in the banknote table to get a display name and
 * symbol. The captured image is loaded from the history directory with Picasso, or a default
 * drawable is shown when the file is gone. Tapping a card builds a ResultFragment from the same
 * split parts and image path and passes it to Config.nextFragment. The adapter keeps the caller's
 * list reference, so getItemCount follows that list.
 */
package com.bribenor.moneyreader.moneyreader.home.history.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.camera.entity.ImageNameEntity;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.history.entity.HistoryEntity;
import com.bribenor.moneyreader.moneyreader.result.fragment.ResultFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    Context mContext;
    /**
     * Shared with the caller, not copied; position indexes map straight into it.
     */
    ArrayList<HistoryEntity> list_history;

    public HistoryAdapter(Context context, ArrayList<HistoryEntity> listHistory) {

        this.list_history = listHistory;
        mContext = context;
    }

    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_history, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final HistoryAdapter.ViewHolder holder, int position) {
        final HistoryEntity entity = list_history.get(position);
        holder.tv_time.setText(entity.getTime());
        // info is stored as "<code>_<value>_<side>", side being B (back) or F (front)
        String[] splits = entity.getInfo().split("_");
        // The code's single quotes are doubled so it stays one SQL string literal, e.g. O'X
        // becomes 'O''X'.
        Cursor cursor = Config.rawQuerryData("SELECT name, symbol FROM banknote WHERE code='" + splits[0].replace("'", "''") + "'");
        // Relies on a banknote row existing for the code; columns 0 and 1 follow the SELECT order,
        // name then symbol.
        cursor.moveToFirst();
        String name = cursor.getString(0);
        String symbol = cursor.getString(1);
        cursor.close();
        // Symbol and value are joined by a space, e.g. symbol "$" and value "100" show "$ 100".
        holder.tv_banknote_value.setText(symbol + " " + splits[1]);
        holder.tv_banknote_name.setText(name);
        if (splits[2].equals("B")) {
            holder.tv_banknote_side.setText("Side: Back");
        } else if (splits[2].equals("F")) {
            holder.tv_banknote_side.setText("Side: Front");
        }

        // The image name is appended to the directory string as-is, with no separator added.
        final File imgFile = new File(Config.HISTORY_DIRECTORY + entity.getImageName());
        // A missing capture falls back to the default drawable instead of leaving a recycled
        // card's old image.
        if (imgFile.exists()) {
            final Uri uri = Uri.fromFile(imgFile);
            Picasso.with(mContext).load(uri).into(holder.img_history);
        } else {
            holder.img_history.setImageResource(R.drawable.default_imageview);
        }
        // The listener is set again on every bind, so a recycled card opens the record it
        // currently shows.
        holder.cv_item_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ResultFragment fragment = ResultFragment.newInstance();
                // This local entity shadows the outer HistoryEntity and is rebuilt from the same
                // three split parts.
                ImageNameEntity entity = new ImageNameEntity(splits[0], splits[1], splits[2]);
                fragment.setImageName(entity);
                // The absolute path is passed whether or not the file exists.
                fragment.setCaptured_image(imgFile.getAbsolutePath());
                Config.nextFragment(fragment);

            }
        });

    }

    @Override
    public int getItemCount() {
        return list_history.size();
    }

    /**
     * Looks up the card's views and applies the app font once per inflated item, so
     * onBindViewHolder only sets content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cv_item_history;
        private ImageView img_history;
        private TextView tv_banknote_name, tv_banknote_value, tv_banknote_side, tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            cv_item_history = (CardView) itemView.findViewById(R.id.cv_item_history);
            img_history = (ImageView) itemView.findViewById(R.id.img_history);
            tv_banknote_name = (TextView) itemView.findViewById(R.id.tv_banknote_name);
            tv_banknote_value = (TextView) itemView.findViewById(R.id.tv_banknote_value);
            tv_banknote_side = (TextView) itemView.findViewById(R.id.tv_banknote_side);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            Config.setFont(tv_banknote_name);
            Config.setFont(tv_banknote_value);
            Config.setFont(tv_banknote_side);
            Config.setFont(tv_time);
        }
    }
}
