/*
 * Hosts the welcome flow. On creation it installs a default handler for uncaught exceptions,
 * stores itself in a static field that the fragments use, and shows the welcome fragment as a
 * back-stack entry. Back presses pop fragments until only that first entry is left, and then a
 * dialog asks before finishing.
 */
package com.bribenor.moneyreader.moneyreader.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.UnCaughtException;
import com.bribenor.moneyreader.moneyreader.welcome.fragment.WelcomeFragment;

import me.drakeet.materialdialog.MaterialDialog;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before any fragment view exists; NewProfileFragment uses it for the
     * toolbar and UI-thread posts.
     */
    public static Activity context;
    FragmentManager fragmentManager;
    MaterialDialog mMaterialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(WelcomeActivity.this));
        context = this;
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        WelcomeFragment fragment = WelcomeFragment.newInstance();
        // The root fragment is put on the back stack too, so the count is 1 while it shows.
        ft.replace(R.id.welcome_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means popping would empty the container, so the user is asked to quit
        // instead.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            mMaterialDialog = new MaterialDialog(WelcomeActivity.this)
                    .setMessage("Do you want to quit this app?")
                    .setPositiveButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setNegativeButton("Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });
            mMaterialDialog.show();
        } else
            fragmentManager.popBackStack();
    }
}
