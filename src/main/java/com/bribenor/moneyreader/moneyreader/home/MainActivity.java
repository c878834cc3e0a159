/*
 * Sets up the process-wide state the other screens read, then builds the three home tabs. onCreate
 * installs the uncaught-exception handler and publishes this activity and a new IabHelper through
 * static fields. It then hands Config the context and the support fragment manager and marks the
 * first run over. The options menu is inflated only while the back stack is empty. A back-stack
 * listener restores the main toolbar when the last pushed screen is popped, so the menu items and
 * the home arrow drive Config's navigation.
 */
package com.bribenor.moneyreader.moneyreader.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.common.UnCaughtException;
import com.bribenor.moneyreader.moneyreader.home.adapter.ViewPagerAdapter;
import com.bribenor.moneyreader.moneyreader.home.currency.fragment.CurrencyFragment;
import com.bribenor.moneyreader.moneyreader.home.currency.fragment.CurrencySettingFragment;
import com.bribenor.moneyreader.moneyreader.home.history.fragment.HistoryFragment;
import com.bribenor.moneyreader.moneyreader.home.setting.fragment.SettingCurrencyFragment;
import com.bribenor.moneyreader.moneyreader.home.setting.fragment.SettingFragment;
import com.bribenor.moneyreader.moneyreader.util.IabHelper;

/**
 * The main screen: the Currency, History and Setting tabs under R.id.container, into which
 * Config.nextFragment pushes the other screens.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Public and static, so it is reachable without an instance; each onCreate, including one
     * after recreation, overwrites it and mHelper with the newest activity's values.
     */
    public static Activity context;
    public static IabHelper mHelper;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Installed first in onCreate, so an exception thrown by the setup below is logged by
        // UnCaughtException instead of ending the process.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(MainActivity.this));
        context = this;
        mHelper = new IabHelper(this);
        Config.setCurrentContext(this);
        // Given to Config before the pager builds its fragments, so screens pushed through Config
        // go into this activity's fragment manager.
        Config.setFragmentManager(getSupportFragmentManager());
        // the first run is over once the main screen is reached
        Config.setFirstRun(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar.setTitle(R.string.app_name);
        // Kept in a field because pushed screens set their own toolbars, and the back-stack
        // listener must make this one the action bar again.
        setSupportActionBar(toolbar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_home);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of these calls is the page order: position 0 Currency, 1 History, 2 Setting,
        // each with its tab title.
        adapter.addFragment(CurrencyFragment.newInstance(), "Currency");
        adapter.addFragment(HistoryFragment.newInstance(), "History");
        adapter.addFragment(SettingFragment.newInstance(), "Setting");
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs_home)).setupWithViewPager(viewPager);

        // the pushed screens install their own toolbars; back on the tabs, the main one returns
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setSupportActionBar(toolbar);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While any pushed screen is on the back stack, nothing is inflated, so that screen's
        // toolbar shows no main menu items.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        // Returning true keeps the menu displayable; it is simply empty while a screen is pushed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The two menu items each push a new screen through Config; the home arrow pops the
            // top one.
            case R.id.menu_currency_setting:
                Config.nextFragment(CurrencySettingFragment.newInstance());
                return true;
            case R.id.menu_setting_currency:
                Config.nextFragment(SettingCurrencyFragment.newInstance());
                return true;
            case android.R.id.home:
                Config.backToPreviousFragment();
                return true;
        }
        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
