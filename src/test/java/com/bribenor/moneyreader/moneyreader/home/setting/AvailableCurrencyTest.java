/*
 * These Robolectric tests cover the settings screen that lists the currencies the app can
 * recognize. They drive the UI from the main screen's Settings page into its two tabs and check
 * the lists, the chosen recognition currency, purchases and package downloads. Each test starts
 * from availableCurrencies, switches tabs with tab, reads rows through names and acts on one row
 * with tap, which finds the row by currency name. Results are checked through Config values, files
 * under the package directory, the banknote table via queryOne, and toasts or dialogs caught by
 * Robolectric shadows. The purchase tests set the billing outcome on IabHelper before tapping a
 * row.
 */
package com.bribenor.moneyreader.moneyreader.home.setting;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.AppTest;
import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;
import com.bribenor.moneyreader.moneyreader.home.setting.fragment.MoreCurrencyTabFragment;
import com.bribenor.moneyreader.moneyreader.util.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AvailableCurrencyTest extends AppTest {

    /** The main screen's Settings tab, then "Your available currencies". */
    private static MainActivity availableCurrencies() {
        // Page 2 of the home pager is the Settings page, and row 0 of its list is the "Your
        // available currencies" entry, as the first test reads back after going back.
        MainActivity main = mainScreen();
        ((ViewPager) main.findViewById(R.id.vp_home)).setCurrentItem(2);
        // Each UI action here is followed by a waitFor whose condition is already true, before the
        // next view lookup.
        Phone.waitFor(() -> true);
        ((ListView) main.findViewById(R.id.list_setting)).performItemClick(null, 0, 0);
        Phone.waitFor(() -> true);
        return main;
    }

    /**
     * Switches the inner pager to the given page (0 available, 1 more) and then looks the list up
     * by id across the whole activity, so the caller must pass the list id that belongs to that
     * page.
     */
    private static ListView tab(MainActivity main, int page, int list) {
        ((ViewPager) main.findViewById(R.id.vp_available_currency)).setCurrentItem(page);
        Phone.waitFor(() -> true);
        return main.findViewById(list);
    }

    /**
     * Casts each adapter item to CurrencyEntity in adapter order, so comparing the result also
     * checks row order; an adapter holding another item type fails with a ClassCastException.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CurrencyEntity) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Taps the row of the currency, and returns the row's view. */
    private static View tap(ListView list, String name) {
        // Callers must name a currency that is in the list, since indexOf gives -1 otherwise and
        // nothing here checks for it. The row is built fresh from the adapter, not taken from the
        // screen, and later text checks read this returned view.
        int position = names(list).indexOf(name);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        return row;
    }

    @Test
    public void availableTabPicksTheRecognitionCurrency() {
        MainActivity main = availableCurrencies();
        TabLayout tabs = main.findViewById(R.id.tabs_available);
        assertEquals("Available currencies", tabs.getTabAt(0).getText().toString());
        assertEquals("More Currencies", tabs.getTabAt(1).getText().toString());
        // Tab 0 holds the currencies already usable for recognition, expected in alphabetical
        // order.
        ListView available = tab(main, 0, R.id.lv_available_tab);
        assertEquals(Arrays.asList("Euro", "US Dollar", "Vietnamese Dong"), names(available));

        // Tapping a row makes it the recognition currency; rebuilt rows then show name, code and
        // ACTIVE only on the chosen one, with empty text on the others.
        tap(available, "Euro");
        assertEquals("EUR", Config.getRecogCurrency());
        assertEquals(Arrays.asList("Euro", "EUR", "ACTIVE"), texts(available.getAdapter().getView(0, null, available)));
        assertEquals(Arrays.asList("US Dollar", "USD", ""), texts(available.getAdapter().getView(1, null, available)));

        // Both lists and the chosen currency survive recreation, and going back shows the chosen
        // currency's name as the second text of the settings row.
        main = recreated();
        assertEquals(Arrays.asList("Euro", "US Dollar", "Vietnamese Dong"), names(tab(main, 0, R.id.lv_available_tab)));
        assertEquals(9, names(tab(main, 1, R.id.lv_more_tab)).size());
        main.onBackPressed();
        Phone.waitFor(() -> true);
        ListView settings = main.findViewById(R.id.list_setting);
        assertEquals(Arrays.asList("Your available currencies", "Euro"),
                texts(settings.getAdapter().getView(0, null, settings)));
    }

    @Test
    public void buyingACurrencyNeedsPaymentThenDownloadsItsPackage() throws Exception {
        MainActivity main = availableCurrencies();
        // a package from an earlier purchase is still there
        new File(Config.CDVS_DIRECTORY + "AFN").mkdirs();
        new File(Config.CDVS_DIRECTORY + "AFN", "AFN_100_B.idx").createNewFile();
        ListView more = tab(main, 1, R.id.lv_more_tab);
        assertEquals(9, names(more).size());
        // Euro is already available, so it must not be offered among the purchasable currencies.
        assertFalse(names(more).contains("Euro"));

        // With this billing setting the tap ends in an unsuccessful purchase and no new package
        // file appears.
        IabHelper.setPaid("afn");
        tap(more, "Afghan Afghani");
        Phone.waitFor(() -> "Purchase unsuccessful!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Config.CDVS_DIRECTORY + "AFN", "AFN_100_F.idx").exists());

        IabHelper.setPaid("afn2");
        // The toast is reset so the final assertion can show that the successful path raises no
        // toast of its own.
        ShadowToast.reset();
        View row = tap(more, "Afghan Afghani");
        File index = new File(Config.CDVS_DIRECTORY + "AFN", "AFN_100_F.idx");
        // The download runs in the background, so the test waits for the front index file; by then
        // the row from the tap reads Downloading..., the archive is gone, and AFN is marked
        // available and has moved from the More tab to its alphabetical place in the Available
        // tab.
        Phone.waitFor(index::isFile);
        assertEquals("Downloading...", ((TextView) row.findViewById(R.id.tv_more_price)).getText().toString());
        assertFalse(new File(Config.CDVS_DIRECTORY + "AFN", "AFN.zip").exists());
        assertEquals("1", queryOne("SELECT available FROM banknote WHERE code='AFN'"));
        assertEquals(Arrays.asList("Afghan Afghani", "Euro", "US Dollar", "Vietnamese Dong"),
                names(tab(main, 0, R.id.lv_available_tab)));
        assertFalse(names(tab(main, 1, R.id.lv_more_tab)).contains("Afghan Afghani"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPurchaseWhoseDownloadFailsLeavesTheCurrencyUnavailable() throws Exception {
        MainActivity main = availableCurrencies();
        IabHelper.setPaid("afn2");
        // With the server unreachable, the paid purchase still goes ahead but its download fails,
        // so AFN stays unavailable and is still offered in the More tab.
        serverOutOfReach();
        tap(tab(main, 1, R.id.lv_more_tab), "Afghan Afghani");
        Phone.waitFor(() -> "Download unsuccessful!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", queryOne("SELECT available FROM banknote WHERE code='AFN'"));
        assertTrue(names(tab(main, 1, R.id.lv_more_tab)).contains("Afghan Afghani"));
    }

    @Test
    public void aFailedConsumeAsksToTryAgain() {
        availableCurrencies();
        // Calls the fragment's consume listener through the shared billing helper with a null
        // purchase, which must end in a retry dialog.
        MainActivity.mHelper.consumeAsync(null, MoreCurrencyTabFragment.instance.mConsumeFinishedListener);
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Purchase unsuccessful. Please try again!"));
    }
}
