package com.bribenor.moneyreader.moneyreader.result.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.result.adapter.CountryUseAdapter;

import java.util.ArrayList;

/**
 * One page of the country pager in ResultFragment. It holds at most 8 country codes.
 */
public class GridCountryUseFragment extends Fragment {
    ArrayList<String> list_country_use;



    /**
     * Must be called before the view is created. The list lives in this field, not in the fragment
     * arguments; a restored page reads it from the state that it saved.
     */
    public void setListCountryUse(ArrayList<String> countryUse) {
      list_country_use = countryUse;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_child_grid_country_use, container, false);
        if (list_country_use == null) {
            list_country_use = savedInstanceState.getStringArrayList("country_use");
        }
        GridView grid = (GridView) v.findViewById(R.id.grid_country_use);
        CountryUseAdapter adapter = new CountryUseAdapter(getActivity(), list_country_use);
        grid.setAdapter(adapter);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("country_use", list_country_use);
    }
}
