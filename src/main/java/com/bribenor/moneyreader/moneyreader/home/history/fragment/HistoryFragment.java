/*
 * Shows the history screen. onCreateView first counts the rows in the history table. With none, it
 * hides the detail layout and shows an empty message. Otherwise it reads every row into
 * HistoryEntity objects and attaches a HistoryAdapter with a LinearLayoutManager. newInstance
 * hands out one shared static instance, so repeated calls return the same fragment object.
 */
package com.bribenor.moneyreader.moneyreader.home.history.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.history.adapter.HistoryAdapter;
import com.bribenor.moneyreader.moneyreader.home.history.entity.HistoryEntity;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {
    public TextView tv_status;
    public RecyclerView rv_history;
    protected ArrayList<HistoryEntity> list_history;
    public LinearLayout ll_history_detail;
    /**
     * Set lazily by newInstance and never cleared here, so it lives for the whole process.
     */
    public static HistoryFragment instance;

    public static HistoryFragment newInstance() {
        if (instance == null)
            instance = new HistoryFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        tv_status = (TextView) v.findViewById(R.id.tv_history_status);
        ll_history_detail = (LinearLayout) v.findViewById(R.id.ll_history_detail);
        rv_history = (RecyclerView) v.findViewById(R.id.rv_history);
        Config.setFont(tv_status);
        if (isHistoryEmpty()) {
            ll_history_detail.setVisibility(View.GONE);
            tv_status.setText("Your history is empty!");
        } else {
            tv_status.setVisibility(View.GONE);
            list_history = new ArrayList<>();
            // SELECT * relies on the table's column order: time, image name, info, read as columns
            // 0, 1 and 2.
            Cursor cursor = Config.rawQuerryData("SELECT * FROM history");
            cursor.moveToFirst();
            // The if repeats moveToFirst and guards the do-while, so an empty cursor adds no
            // entity.
            if (cursor.moveToFirst()) {
                do {
                    HistoryEntity entity = new HistoryEntity();
                    entity.setTime(cursor.getString(0));
                    entity.setImageName(cursor.getString(1));
                    entity.setInfo(cursor.getString(2));
                    list_history.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // A fresh list and adapter are built on each onCreateView, so the list reflects the
            // table as it was when the view was created.
            HistoryAdapter adapter = new HistoryAdapter(getActivity(), list_history);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rv_history.setLayoutManager(mLayoutManager);
            rv_history.setItemAnimator(new DefaultItemAnimator());
            rv_history.setAdapter(adapter);
        }
        return v;
    }

    public boolean isHistoryEmpty() {
        // count(*) always yields exactly one row, so moveToFirst lands on it even for an empty
        // table.
        Cursor mcursor = Config.rawQuerryData("SELECT count(*) FROM history");
        mcursor.moveToFirst();
        int icount = mcursor.getInt(0);
        mcursor.close();
        // Returns true for a count of zero.
        return icount <= 0;
    }

}
