/*
 * These Robolectric tests cover the welcome flow after a first launch: the welcome, new-profile
 * and tutorial fragments, the quit dialog, the country picker and the Done button. welcome runs a
 * launch through to WelcomeActivity, tap clicks the view in the container showing a given text,
 * openCountries opens the picker dialog and pick clicks a country by name. Choosing a country sets
 * the target currency and the profile country. Done with a country downloads that currency's
 * package behind a progress dialog before the main screen opens, and Done without one opens it at
 * once. progressPolling tells whether any thread is still running code of NewProfileFragment.
 */
package com.bribenor.moneyreader.moneyreader.welcome;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.AppTest;
import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.common.IndexableListView;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.setting.entity.CountryEntity;
import com.bribenor.moneyreader.moneyreader.welcome.fragment.NewProfileFragment;
import com.bribenor.moneyreader.moneyreader.welcome.fragment.TutorialFragment;
import com.bribenor.moneyreader.moneyreader.welcome.fragment.WelcomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WelcomeTest extends AppTest {

    private static WelcomeActivity welcome() {
        return next(launch(), WelcomeActivity.class);
    }

    private static void tap(WelcomeActivity welcome, String text) {
        // Searches only inside the welcome container, so the text must belong to the fragment
        // shown there.
        withText(welcome.findViewById(R.id.welcome_container), text).performClick();
        Phone.waitFor(() -> true);
    }

    private static Object shown(WelcomeActivity welcome) {
        // Returns the fragment now in the container, whose type the tests compare after each
        // navigation.
        return welcome.getSupportFragmentManager().findFragmentById(R.id.welcome_container);
    }

    private static Dialog openCountries(WelcomeActivity welcome) {
        welcome.findViewById(R.id.btn_country).performClick();
        // The dialog is taken as the latest one Robolectric recorded after the click.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the first row whose name matches exactly; a name not in the list fails the test with
     * an AssertionError instead of clicking nothing.
     */
    private static void pick(Dialog dialog, String country) {
        IndexableListView list = dialog.findViewById(R.id.lv_country);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CountryEntity) list.getAdapter().getItem(i)).getName().equals(country)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(country + " is not in the list");
    }

    @Test
    public void welcomeOpensNewProfileAndTutorialAndAsksBeforeQuitting() {
        WelcomeActivity welcome = welcome();
        // Each fragment opened from the welcome fragment returns to it on back, and back on the
        // welcome fragment itself asks before quitting.
        tap(welcome, "Get Started");
        assertTrue(shown(welcome) instanceof NewProfileFragment);
        welcome.onBackPressed();
        Phone.waitFor(() -> true);
        assertTrue(shown(welcome) instanceof WelcomeFragment);
        tap(welcome, "See How it works");
        assertTrue(shown(welcome) instanceof TutorialFragment);
        welcome.onBackPressed();
        Phone.waitFor(() -> true);
        assertTrue(shown(welcome) instanceof WelcomeFragment);

        welcome.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(texts(quit.getWindow().getDecorView()).contains("Do you want to quit this app?"));
        // Cancel keeps the activity running; a second back followed by OK finishes it.
        withText(quit.getWindow().getDecorView(), "Cancel").performClick();
        assertFalse(welcome.isFinishing());
        welcome.onBackPressed();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void choosingACountrySetsTheTargetCurrencyAndTheProfileCountry() {
        WelcomeActivity welcome = welcome();
        tap(welcome, "Get Started");
        TextView country = welcome.findViewById(R.id.btn_country);
        assertEquals("New Profile", ((TextView) welcome.findViewById(R.id.tv_toolbar)).getText().toString());
        // Before any pick the profile shows United States, matching the USD and USA defaults
        // checked in the cancel test.
        assertEquals("United States", country.getText().toString());

        Dialog dialog = openCountries(welcome);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Please Select Country"));
        IndexableListView list = dialog.findViewById(R.id.lv_country);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((CountryEntity) adapter.getItem(i)).getName());
        }
        // Every country row in the database is listed, sorted by name.
        assertEquals("21", queryOne("SELECT count(*) FROM country"));
        assertEquals(21, names.size());
        assertEquals(sorted(names), names);
        // fast scroll: "J" goes to Japan, "X" (no country) to the last letter before it that has one
        SectionIndexer index = (SectionIndexer) adapter;
        assertEquals(names.indexOf("Japan"), index.getPositionForSection("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('J')));
        assertEquals(names.indexOf("Vietnam"), index.getPositionForSection("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('X')));
        View row = adapter.getView(names.indexOf("Japan"), null, list);
        assertEquals("Japan", ((TextView) row.findViewById(R.id.tv_country_name)).getText().toString());

        // Picking closes the dialog, writes JPY and JPN to Config and puts the name on the button.
        pick(dialog, "Japan");
        assertFalse(dialog.isShowing());
        assertEquals("JPY", Config.getTargetCurrencyCode());
        assertEquals("JPN", Config.getProfileCountryCode());
        assertEquals("Japan", country.getText().toString());
    }

    @Test
    public void cancelInTheCountryDialogChangesNothing() {
        WelcomeActivity welcome = welcome();
        tap(welcome, "Get Started");
        Dialog dialog = openCountries(welcome);
        // Cancel closes the dialog and leaves the currency, country and button text at their
        // defaults.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("USD", Config.getTargetCurrencyCode());
        assertEquals("USA", Config.getProfileCountryCode());
        assertEquals("United States", ((TextView) welcome.findViewById(R.id.btn_country)).getText().toString());
    }

    @Test
    public void doneWithACountryDownloadsItsPackageAndOpensMain() throws Exception {
        // a package from an earlier download is still there
        File folder = new File("/sdcard/MoneyReader/CDVS/JPY");
        folder.mkdirs();
        new File(folder, "JPY_1000_B.idx").createNewFile();
        WelcomeActivity welcome = welcome();
        tap(welcome, "Get Started");
        pick(openCountries(welcome), "Japan");
        // Done with a country shows a progress dialog while the package downloads, and the
        // activity finishes afterwards.
        welcome.findViewById(R.id.btn_done).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Phone.waitFor(welcome::isFinishing);

        // The new front index file is present, the archive has been removed and JPY is marked
        // available.
        assertTrue(new File(folder, "JPY_1000_F.idx").isFile());
        assertFalse(new File(folder, "JPY.zip").exists());
        assertEquals("1", queryOne("SELECT available FROM banknote WHERE code='JPY'"));
        next(welcome, MainActivity.class);
    }

    @Test
    public void doneWithNoCountryOpensMain() {
        WelcomeActivity welcome = welcome();
        tap(welcome, "Get Started");
        // With no country chosen, Done finishes the activity at once and clears the first-run
        // flag.
        welcome.findViewById(R.id.btn_done).performClick();
        assertTrue(welcome.isFinishing());
        next(welcome, MainActivity.class);
        assertFalse(Config.isFirstRun());
    }

    @Test
    public void doneWhenTheDownloadFailsLeavesTheCurrencyUnavailable() throws Exception {
        WelcomeActivity welcome = welcome();
        tap(welcome, "Get Started");
        pick(openCountries(welcome), "Japan");
        // The server goes out of reach only after the pick, so only the package download fails.
        serverOutOfReach();
        welcome.findViewById(R.id.btn_done).performClick();
        // the thread of the progress dialog stops once the download has failed
        for (int i = 0; i < 100 && progressPolling(); i++) {
            Thread.sleep(50);
        }
        assertFalse(progressPolling());
        Phone.waitFor(welcome::isFinishing);
        // Even after the failure the activity finishes and the main screen opens, with JPY still
        // unavailable.
        assertEquals("0", queryOne("SELECT available FROM banknote WHERE code='JPY'"));
        next(welcome, MainActivity.class);
    }

    private static boolean progressPolling() {
        // Scans the stack of every live thread for a frame whose class name starts with
        // NewProfileFragment's name, which also matches its nested and anonymous classes since
        // their names begin with the outer name followed by $.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(NewProfileFragment.class.getName()));
    }
}
