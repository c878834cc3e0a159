/*
 * Runs Robolectric tests of the main screen on top of AppTest's fresh process state and stub
 * server. Each test reaches MainActivity, usually through mainScreen, and drives it with menu
 * clicks, tab changes, list taps and back presses. It waits through Phone after each step.
 * Assertions read rows rendered by the adapters through texts, check Config and the rate_exchange
 * table, and check that adapters closed their cursors. The helpers find the fragment pushed into
 * R.id.container and render list rows as the list would.
 */
package com.bribenor.moneyreader.moneyreader.home;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.AppTest;
import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.currency.adapter.ListAddCurrencyAdapter;
import com.bribenor.moneyreader.moneyreader.home.currency.adapter.ListCurrencyAdapter;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;
import com.bribenor.moneyreader.moneyreader.home.currency.fragment.AddCurrencyFragment;
import com.bribenor.moneyreader.moneyreader.home.currency.fragment.CurrencyFragment;
import com.bribenor.moneyreader.moneyreader.home.currency.fragment.CurrencySettingFragment;
import com.bribenor.moneyreader.moneyreader.home.history.fragment.HistoryFragment;
import com.bribenor.moneyreader.moneyreader.home.setting.adapter.ListChooseCurrencyAdapter;
import com.bribenor.moneyreader.moneyreader.home.setting.adapter.ListSettingAdapter;
import com.bribenor.moneyreader.moneyreader.home.setting.fragment.SettingChooseCurrencyFragment;
import com.bribenor.moneyreader.moneyreader.home.setting.fragment.SettingCurrencyFragment;
import com.bribenor.moneyreader.moneyreader.home.setting.fragment.SettingFragment;
import com.bribenor.moneyreader.moneyreader.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Null while only the tabs show; otherwise the fragment on top of the container.
     */
    private static Fragment pushed(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Clicks the item as a menu tap would, which reaches MainActivity.onOptionsItemSelected, then
     * waits through Phone before the result is read.
     */
    private static void menu(MainActivity main, int item) {
        shadowOf(main).clickMenuItem(item);
        Phone.waitFor(() -> true);
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        Phone.waitFor(() -> true);
    }

    /**
     * Renders each row with a fresh view and taps the first whose texts include the exact string;
     * the test fails if no row does.
     */
    private static void tap(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                // The clicked view is passed as null and the id as 0, so the screens' click
                // handling must work from the position alone.
                list.performItemClick(null, i, 0);
                Phone.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    /** Each row's texts, rendered in list order as the list would. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        // getView with a null convertView inflates every row anew, so no recycled state carries
        // from one row to the next.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static ListView list(MainActivity main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void mainScreenShowsTheTabsAndTheMenuScreens() {
        MainActivity main = mainScreen();
        TabLayout tabs = main.findViewById(R.id.tabs_home);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Currency", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());
        assertEquals("Setting", tabs.getTabAt(2).getText().toString());
        ViewPager pager = main.findViewById(R.id.vp_home);
        Class<?>[] screens = {CurrencyFragment.class, HistoryFragment.class, SettingFragment.class};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            Phone.waitFor(() -> true);
            // instantiateItem gives back the fragment the pager already holds for position i, so
            // the check is on the page actually shown.
            Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(screens[i].isInstance(tab));
            assertTrue(tab.getView().isShown());
        }

        menu(main, R.id.menu_currency_setting);
        assertTrue(pushed(main) instanceof CurrencySettingFragment);
        // A pushed screen brings its own toolbar, and MainActivity inflates no menu while the back
        // stack has an entry, so it shows no items.
        assertEquals(0, ((Toolbar) pushed(main).getView().findViewById(R.id.toolbar)).getMenu().size());
        back(main);
        assertNull(pushed(main));
        menu(main, R.id.menu_setting_currency);
        assertTrue(pushed(main) instanceof SettingCurrencyFragment);
        menu(main, android.R.id.home);
        assertNull(pushed(main));
        // back on the tabs, the main toolbar is the action bar again, with the menu
        assertEquals(2, ((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu().size());
    }

    @Test
    public void ratesOfTheAddedCurrenciesAgainstUsdAndTheAmount() {
        MainActivity main = mainScreen();
        ListView rates = list(main, R.id.lv_currency);
        assertEquals(Arrays.asList(
                Arrays.asList("US Dollar", "USD", "$ 1.00"), Arrays.asList("Euro", "EUR", "€ 0.92"),
                Arrays.asList("Japanese Yen", "JPY", "¥ 150.50"), Arrays.asList("Chinese Yuan", "CNY", "元 7.20")),
                rows(rates));
        assertEquals("US Dollar", ((TextView) main.findViewById(R.id.tv_base_banknote_name)).getText().toString());

        EditText amount = main.findViewById(R.id.edt_base_value);
        // An empty amount changes nothing: JPY stays at 150.50.
        amount.setText("");
        main.findViewById(R.id.btn_base_submit).performClick();
        assertEquals("¥ 150.50", rows(rates).get(2).get(2));
        // Amount 2 doubles each rate: 1.00 becomes 2.00 and 150.50 becomes 301.00.
        amount.setText("2");
        main.findViewById(R.id.btn_base_submit).performClick();
        assertEquals("$ 2.00", rows(rates).get(0).get(2));
        assertEquals("¥ 301.00", rows(rates).get(2).get(2));
        // the amount multiplies the rate itself, however often it is submitted
        main.findViewById(R.id.btn_base_submit).performClick();
        assertEquals("¥ 301.00", rows(rates).get(2).get(2));
        // A lone dot leaves the rows as they were, still 301.00.
        amount.setText(".");
        main.findViewById(R.id.btn_base_submit).performClick();
        assertEquals("¥ 301.00", rows(rates).get(2).get(2));
        assertNoCursorLeftOpenBy(ListCurrencyAdapter.class);
    }

    @Test
    public void ratesAgainstAnotherBaseAreDividedByTheBaseRate() {
        launch();
        // Set after the first run and before the main screen is built, so the screen reads EUR as
        // base.
        Config.setBaseCurrency("EUR");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Euro", ((TextView) main.findViewById(R.id.tv_base_banknote_name)).getText().toString());
        assertEquals("EUR", ((TextView) main.findViewById(R.id.tv_base_rate_code)).getText().toString());
        List<List<String>> rows = rows(list(main, R.id.lv_currency));
        // Taking the euro's 0.92 from the USD list: 1 / 0.92 = 1.087, shown as 1.09, and 150.50 /
        // 0.92 = 163.587, shown as 163.59.
        assertEquals("$ 1.09", rows.get(0).get(2));
        assertEquals("€ 1.00", rows.get(1).get(2));
        assertEquals("¥ 163.59", rows.get(2).get(2));
    }

    @Test
    public void withoutRatesTheScreenAsksForInternetAndSubmitIsOff() throws Exception {
        // Written before the launch, so the splash screen fetches this body.
        serverRates("not json");
        launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView none = main.findViewById(R.id.tv_no_rate_exchange);
        assertEquals("Please enable internet connection to get rate exchange data!", none.getText().toString());
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lv_currency).getVisibility());
        assertFalse(main.findViewById(R.id.btn_base_submit).isEnabled());
    }

    @Test
    public void currencySettingsMenuOpensItsScreensAndUpdatesTheRates() throws Exception {
        MainActivity main = mainScreen();
        menu(main, R.id.menu_currency_setting);
        ListView menu = list(main, R.id.lv_currency_setting);
        assertEquals(Arrays.asList(Arrays.asList("Update rates", ""),
                Arrays.asList("Choose base currency", "US Dollar"), Arrays.asList("Add to list currencies", "")),
                rows(menu));
        tap(menu, "Choose base currency");
        assertTrue(pushed(main) instanceof SettingChooseCurrencyFragment);
        // The leading space is part of the expected toolbar title.
        assertEquals(" Base Currency", ((TextView) pushed(main).getView().findViewById(R.id.tv_toolbar)).getText().toString());
        back(main);
        tap(list(main, R.id.lv_currency_setting), "Add to list currencies");
        assertTrue(pushed(main) instanceof AddCurrencyFragment);
        back(main);

        // serverRates marks the file one minute newer, so the restart fetches it and JPY becomes
        // 140.
        serverRates("{\"USD\": 1, \"JPY\": 140}");
        tap(list(main, R.id.lv_currency_setting), "Update rates");
        // Update rates finishes the main screen and opens the splash screen, which opens the main
        // screen again once it is done.
        assertTrue(main.isFinishing());
        SplashActivity splash = next(main, SplashActivity.class);
        Phone.waitFor(splash::isFinishing);
        next(splash, MainActivity.class);
        // The stored rate is compared as text, exactly "140".
        assertEquals("140", queryOne("SELECT rate FROM rate_exchange WHERE rate_code='JPY'"));
    }

    @Test
    public void addCurrencyChecksAddsAndRemovesCodesUnderLetterHeaders() {
        MainActivity main = mainScreen();
        menu(main, R.id.menu_currency_setting);
        tap(list(main, R.id.lv_currency_setting), "Add to list currencies");
        ListView list = list(main, R.id.lv_add_currency);
        List<String> names = new ArrayList<>();
        List<String> checked = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            CurrencyEntity currency = (CurrencyEntity) list.getAdapter().getItem(i);
            names.add(currency.getName());
            if (((CheckBox) row.findViewById(R.id.cb_add_currency)).isChecked()) {
                checked.add(currency.getCode());
            }
            TextView header = row.findViewById(R.id.tv_start_text);
            headers.add(header.getVisibility() == View.VISIBLE ? header.getText().toString() : "");
        }
        assertEquals(sorted(names), names);
        assertEquals(12, names.size());
        assertEquals(Arrays.asList("CNY", "EUR", "JPY", "USD"), sorted(checked));
        // An empty header means the row shares its first letter with the row above, as for the
        // second A and the second S rows.
        assertEquals(Arrays.asList("A", "", "B", "C", "E", "J", "S", "", "T", "U", "V", "W"), headers);

        View pound = list.getAdapter().getView(names.indexOf("British Pound"), null, list);
        pound.findViewById(R.id.cb_add_currency).performClick();
        // Checking appends GBP after the stored order JPY, USD, EUR, CNY, which differs from the
        // display order.
        assertEquals(Arrays.asList("JPY", "USD", "EUR", "CNY", "GBP"), Config.getListCurrencyAdded());
        // drawn again, as after scrolling away and back
        pound = list.getAdapter().getView(names.indexOf("British Pound"), pound, list);
        assertTrue(((CheckBox) pound.findViewById(R.id.cb_add_currency)).isChecked());
        assertNoCursorLeftOpenBy(ListAddCurrencyAdapter.class);
        View euro = list.getAdapter().getView(names.indexOf("Euro"), null, list);
        // The row's button removes an added currency and unchecks it; the remaining codes keep
        // their order.
        euro.findViewById(R.id.btn_add_currency).performClick();
        assertFalse(((CheckBox) euro.findViewById(R.id.cb_add_currency)).isChecked());
        assertEquals(Arrays.asList("JPY", "USD", "CNY", "GBP"), Config.getListCurrencyAdded());

        // After newInstance, CurrencyFragment.list_currency holds one rate per added code: EUR is
        // gone and GBP is in.
        CurrencyFragment.newInstance();
        List<String> shown = new ArrayList<>();
        for (CurrencyEntity rate : CurrencyFragment.list_currency) {
            shown.add(rate.getRate_code());
        }
        assertEquals(Arrays.asList("CNY", "GBP", "JPY", "USD"), sorted(shown));
    }

    @Test
    public void chooserSavesTheBaseOrTheTargetAndMovesItsLabel() {
        MainActivity main = mainScreen();
        menu(main, R.id.menu_setting_currency);
        ListView settings = list(main, R.id.lv_setting_currency);
        assertEquals(Arrays.asList(Arrays.asList("Base currency: US Dollar"), Arrays.asList("Target currency: US Dollar")),
                rows(settings));

        tap(settings, "Target currency: US Dollar");
        ListView chooser = list(main, R.id.lv_setting_choose_currency);
        // The third text marks the current choice: TARGET, BASE CURRENCY, or empty.
        assertTrue(rows(chooser).contains(Arrays.asList("US Dollar", "USD", "TARGET")));
        tap(chooser, "Japanese Yen");
        assertEquals("JPY", Config.getTargetCurrencyCode());
        assertEquals("USD", Config.getBaseCurrencyCode());
        assertTrue(rows(chooser).contains(Arrays.asList("Japanese Yen", "JPY", "TARGET")));
        assertTrue(rows(chooser).contains(Arrays.asList("US Dollar", "USD", "")));
        SectionIndexer index = (SectionIndexer) chooser.getAdapter();
        // This indexer's sections start with '#', so J is section 10; the first name on J sits at
        // position 5.
        assertEquals(5, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('J')));
        // Section 0, '#', maps to the top of the list.
        assertEquals(0, index.getPositionForSection(0));
        back(main);

        tap(list(main, R.id.lv_setting_currency), "Base currency: US Dollar");
        chooser = list(main, R.id.lv_setting_choose_currency);
        tap(chooser, "Euro");
        assertEquals("EUR", Config.getBaseCurrencyCode());
        assertEquals("JPY", Config.getTargetCurrencyCode());
        assertTrue(rows(chooser).contains(Arrays.asList("Euro", "EUR", "BASE CURRENCY")));
        assertNoCursorLeftOpenBy(ListChooseCurrencyAdapter.class);

        // After recreation, the pushed chooser and its base label come back from the saved state.
        main = recreated();
        assertEquals(" Base Currency", ((TextView) pushed(main).getView().findViewById(R.id.tv_toolbar)).getText().toString());
        assertTrue(rows(list(main, R.id.lv_setting_choose_currency)).contains(Arrays.asList("Euro", "EUR", "BASE CURRENCY")));
    }

    @Test
    public void settingsTabShowsTheRecognitionAndTargetCurrencies() {
        MainActivity main = mainScreen();
        ((ViewPager) main.findViewById(R.id.vp_home)).setCurrentItem(2);
        Phone.waitFor(() -> true);
        ListView settings = list(main, R.id.list_setting);
        assertEquals(Arrays.asList(Arrays.asList("Your available currencies", "US Dollar"),
                Arrays.asList("Target Currency", "US Dollar")), rows(settings));
        assertNoCursorLeftOpenBy(ListSettingAdapter.class);
        tap(settings, "Target Currency");
        assertTrue(pushed(main) instanceof SettingChooseCurrencyFragment);
        assertEquals(" Target Currency", ((TextView) pushed(main).getView().findViewById(R.id.tv_toolbar)).getText().toString());
    }
}
