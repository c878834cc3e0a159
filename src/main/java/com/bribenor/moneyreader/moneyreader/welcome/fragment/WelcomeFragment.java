/*
 * Shows the welcome screen's two buttons. Each button replaces the contents of welcome_container
 * with the next fragment and records that step on the back stack, so back from there returns here.
 * Both target fragments come from their newInstance factories, which this fragment's own factory
 * mirrors.
 */
package com.bribenor.moneyreader.moneyreader.welcome.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;

public class WelcomeFragment extends Fragment {
    public static WelcomeFragment instance;
    AppCompatButton btn_get_started, btn_see_how_it_work;

    /**
     * Keeps one shared fragment in a static field, so every WelcomeActivity start reuses the same
     * object.
     */
    public static WelcomeFragment newInstance() {
        if (instance == null)
            instance = new WelcomeFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome, container, false);
        btn_get_started = (AppCompatButton) v.findViewById(R.id.btn_get_started);
        btn_see_how_it_work = (AppCompatButton) v.findViewById(R.id.btn_see_how_it_work);

        Config.setFont(btn_get_started);
        Config.setFont(btn_see_how_it_work);
        btn_get_started.setText("Get Started");
        btn_see_how_it_work.setText("See How it works");

        btn_get_started.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create and load new fragment
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                FragmentTransaction ft = fragmentManager.beginTransaction();
                NewProfileFragment fragment = NewProfileFragment.newInstance();
                // Adding this step raises the back-stack count to 2, so back pops to the welcome
                // fragment rather than showing the quit prompt.
                ft.replace(R.id.welcome_container, fragment).addToBackStack(null).commit();
            }
        });

        btn_see_how_it_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create and load new fragment
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                TutorialFragment fragment = TutorialFragment.newInstance();
                // Also put on the back stack, so back from the tutorial returns to this screen.
                ft.replace(R.id.welcome_container, fragment).addToBackStack(null).commit();
            }
        });
        return v;
    }
}
