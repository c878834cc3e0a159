/*
 * These Robolectric tests cover the splash screen's start-up work on a first launch and on later
 * ones. A first launch must download and extract the app data, store the first rates and open the
 * welcome screen, or stop with a message when offline or when the download fails. Later launches
 * fetch rates from the server, replace the stored ones with new ones, keep them when the server
 * has none, is unreachable or sends bad data, and then open the main screen. Server behaviour is
 * set before each launch with serverRates, serverOutOfReach, serverInReach and goOffline, and
 * results are read from Config, the database and files under the root directory.
 */
package com.bribenor.moneyreader.moneyreader.splash;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.AppTest;
import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchDeliversTheDataAndOpensWelcome() {
        // Only create runs here, so the watcher is attached before start and records every later
        // status change; the text set during create is added first by hand.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        TextView status = controller.get().findViewById(R.id.tv_status);
        final List<String> shown = new ArrayList<>();
        shown.add(status.getText().toString());
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        SplashActivity splash = controller.start().resume().visible().get();
        Phone.waitFor(splash::isFinishing);

        // The recorded list may hold repeats or other texts, so only membership and the first and
        // last entries are checked, with the full list as the failure message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Preparing ...", "Downloading data ...",
                "Extracting data ...", "Application is starting ...")));
        assertEquals("Preparing ...", shown.get(0));
        assertEquals("Application is starting ...", shown.get(shown.size() - 1));
        // Each of these entries must exist under the root directory after the first run.
        for (String entry : new String[]{"MoneyReader.sqlite", "currency_flags", "CDVS", "History"}) {
            assertTrue(entry, new File(Config.ROOT_DIRECTORY, entry).exists());
        }
        assertEquals("3", queryOne("SELECT count(*) FROM banknote WHERE available='1' AND code IN ('USD','EUR','VND')"));
        // The added currencies are expected in exactly this order.
        assertEquals(Arrays.asList("JPY", "USD", "EUR", "CNY"), Config.getListCurrencyAdded());
        assertEquals("0.92", queryOne("SELECT rate FROM rate_exchange WHERE base_code='USD' AND rate_code='EUR'"));
        // Only the shape of the stored update time is checked: four-digit year, two-digit month
        // and day, then hours, minutes and seconds.
        assertTrue(Config.getTimeCurrencyUpdated().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        assertTrue(texts(welcome.findViewById(R.id.welcome_container)).containsAll(
                Arrays.asList("Get Started", "See How it works")));
    }

    @Test
    public void firstLaunchOfflineAsksForInternetAndCloses() {
        goOffline();
        // setup runs the whole lifecycle; offline on a first run shows a dialog, and the activity
        // stays open until OK is clicked.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView ok = withText(dialog.getWindow().getDecorView(), "OK");
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Please connect internet on the first run."));
        assertFalse(splash.isFinishing());
        ok.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchWhoseDownloadFailsClosesAndTriesAgainNextTime() throws Exception {
        serverOutOfReach();
        launch();
        // A failed first download shows a toast and leaves both flags unset, so the next launch
        // downloads again and reaches the welcome screen.
        assertEquals("Downloading data failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(Config.isDowloadedData());
        assertTrue(Config.isFirstRun());

        serverInReach();
        next(launch(), WelcomeActivity.class);
        assertTrue(Config.isDowloadedData());
    }

    @Test
    public void laterLaunchStoresChangedRatesAndOpensMain() throws Exception {
        // mainScreen completes a first run, so the launch below counts as a later one.
        mainScreen();
        // The served rates name only USD and EUR; afterwards EUR holds the new value and JPY has
        // no row, so the stored rates are replaced as a whole, not merged.
        serverRates("{\"USD\": 1, \"EUR\": 0.95}");
        next(launch(), MainActivity.class);
        assertEquals("0.95", queryOne("SELECT rate FROM rate_exchange WHERE rate_code='EUR'"));
        assertNull(queryOne("SELECT rate FROM rate_exchange WHERE rate_code='JPY'"));
    }

    @Test
    public void laterLaunchKeepsTheRatesWhenTheServerHasNoNewOnes() {
        mainScreen();
        String updated = Config.getTimeCurrencyUpdated();
        next(launch(), MainActivity.class);
        // Both the stored update time and the row count stay as they were.
        assertEquals(updated, Config.getTimeCurrencyUpdated());
        assertEquals("11", queryOne("SELECT count(*) FROM rate_exchange"));
    }

    @Test
    public void laterLaunchOfflineOpensMainOnTheStoredRates() {
        mainScreen();
        goOffline();
        next(launch(), MainActivity.class);
        // Offline, the launch still opens the main screen, shows an offline toast, clears the
        // online flag and keeps every stored rate row.
        assertEquals("You are in offline mode", ShadowToast.getTextOfLatestToast());
        assertFalse(Config.getOnline());
        assertEquals("11", queryOne("SELECT count(*) FROM rate_exchange"));
    }

    @Test
    public void anErrorFromTheRatesServerStillOpensTheNextScreen() throws Exception {
        mainScreen();
        // An unparsable answer leaves the stored rows untouched and does not stop the launch.
        serverRates("not json");
        next(launch(), MainActivity.class);
        assertEquals("11", queryOne("SELECT count(*) FROM rate_exchange"));
    }
}
