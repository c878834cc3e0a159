/*
 * Shows the tutorial layout, whose root is a single TextView, with the app font that Config
 * applies. newInstance keeps one instance in a public static field. Later calls return that same
 * fragment until the field is cleared.
 */
package com.bribenor.moneyreader.moneyreader.welcome.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;

/**
 * A short text on how the app is used.
 */
public class TutorialFragment extends Fragment {
    public static TutorialFragment instance;

    public static TutorialFragment newInstance() {
        if (instance == null)
            instance = new TutorialFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires fragment_tutorial's root view to be a TextView.
        TextView v = (TextView) inflater.inflate(R.layout.fragment_tutorial, container, false);
        Config.setFont(v);
        return v;
    }
}
