/*
 * These Robolectric tests cover the History page of the main screen and the result screen it
 * opens. history seeds the history table with rows whose info reads code_value_side before the
 * main screen opens, so the list reads them on load. card binds a fresh view holder for one
 * position to read what that row shows. open clicks a card and returns the ResultFragment placed
 * in the container, and tests then check the exchange line, the countries pager and the
 * related-notes list, going back between openings. Two tests build an adapter or a country row
 * directly to check image loading online and offline.
 */
package com.bribenor.moneyreader.moneyreader.result;

import android.content.ContentValues;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.AppTest;
import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.camera.entity.ImageNameEntity;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.history.adapter.HistoryAdapter;
import com.bribenor.moneyreader.moneyreader.result.adapter.CountryUseAdapter;
import com.bribenor.moneyreader.moneyreader.result.adapter.RelatedBanknoteAdapter;
import com.bribenor.moneyreader.moneyreader.result.fragment.ResultFragment;
import com.bribenor.moneyreader.moneyreader.result.view.CountryUseView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryResultTest extends AppTest {

    /** The main screen on History, after the camera read the banknotes (info code_value_side). */
    private static MainActivity history(String... infos) throws Exception {
        // Every row gets the same time, so rows differ only by info; the tests expect them back in
        // insertion order, position 0 being the first one passed.
        for (String info : infos) {
            ContentValues row = new ContentValues();
            row.put("time", "2026-12-01 10:00:00");
            // The image name is the info plus .jpg, matching the captured file a card looks for in
            // the history directory.
            row.put("image_name", info + ".jpg");
            row.put("info", info);
            Config.getDatabase().insert("history", null, row);
        }
        // Rows must be in the table before the main screen opens; page 1 of the home pager is
        // History.
        MainActivity main = openMain();
        ((ViewPager) main.findViewById(R.id.vp_home)).setCurrentItem(1);
        Phone.waitFor(() -> true);
        return main;
    }

    /** The card of one history row, as the list would show it. */
    private static View card(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.rv_history);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound apart from the list's own layout, with view type 0, so
        // any position can be read whether or not it is on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static ResultFragment open(MainActivity main, int position) {
        card(main, position).performClick();
        Phone.waitFor(() -> true);
        // Returns whatever fragment now sits in the container, cast to ResultFragment; if the
        // click opened nothing this is null.
        return (ResultFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheReadBanknotesAndOpensTheirResult() throws Exception {
        launch();
        Files.createDirectories(Paths.get(Config.HISTORY_DIRECTORY));
        // Only the dollar note gets a captured file, a single byte.
        Files.write(Paths.get(Config.HISTORY_DIRECTORY, "USD_20_F.jpg"), new byte[]{1});
        MainActivity main = history("USD_20_F", "EUR_10_B");
        // With rows present the empty-status text is hidden; each card reads name, symbol with
        // value, the side letter spelled out, and the time.
        assertEquals(View.GONE, main.findViewById(R.id.tv_history_status).getVisibility());
        assertEquals(Arrays.asList("US Dollar", "$ 20", "Side: Front", "2026-12-01 10:00:00"), texts(card(main, 0)));
        View euro = card(main, 1);
        assertEquals(Arrays.asList("Euro", "€ 10", "Side: Back", "2026-12-01 10:00:00"), texts(euro));
        // no captured file for the euro note
        assertEquals(R.drawable.default_imageview,
                shadowOf(((ImageView) euro.findViewById(R.id.img_history)).getDrawable()).getCreatedFromResId());
        assertNoCursorLeftOpenBy(HistoryAdapter.class);

        ResultFragment result = open(main, 0);
        assertEquals("20 US Dollar", ((CollapsingToolbarLayout) result.getView().findViewById(R.id.collapsing_toolbar)).getTitle());
        // Back removes the result fragment and leaves the container empty.
        main.onBackPressed();
        Phone.waitFor(() -> true);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void emptyHistorySaysSo() throws Exception {
        launch();
        // No rows are inserted, so the status text says the history is empty and the detail area
        // is gone.
        MainActivity main = history();
        assertEquals("Your history is empty!", text(main.findViewById(R.id.vp_home), R.id.tv_history_status));
        assertEquals(View.GONE, main.findViewById(R.id.ll_history_detail).getVisibility());
    }

    @Test
    public void resultShowsTheNoteItsExchangeCountriesAndRelatedNotes() throws Exception {
        launch();
        // The target currency is set before the result opens, so its exchange line converts into
        // JPY.
        Config.setTagetCurrency("JPY");
        MainActivity main = history("EUR_10_B", "USD_20_F");
        // Position 0 is the first inserted row, the back side of the 10 EUR note.
        View v = open(main, 0).getView();
        assertEquals("€ 10", text(v, R.id.tv_value));
        assertEquals("EUR - Euro", text(v, R.id.tv_banknote_name));
        assertEquals("Side: Back", text(v, R.id.tv_side));
        // the cross rate: JPY's rate over EUR's, both per USD
        assertEquals("10 EUR = " + String.format("%.03f", 150.5f / 0.92f * 10f) + " JPY", text(v, R.id.tv_target_exchange));
        assertEquals("Countries also use EUR:", text(v, R.id.tv_title_country_use));
        // The pager holds one page per country listed for the currency: two for EUR and one for
        // USD here.
        assertEquals(2, ((ViewPager) v.findViewById(R.id.vp_coutry_use)).getAdapter().getCount());
        assertEquals("No information yet.", text(v, R.id.tv_information));
        // the other values and sides of EUR, not the note itself
        assertEquals(Arrays.asList("€ 5", "€ 10"), texts(v.findViewById(R.id.list_related)));

        main.onBackPressed();
        Phone.waitFor(() -> true);
        v = open(main, 1).getView();
        assertEquals("Side: Front", text(v, R.id.tv_side));
        // For USD the cross rate is JPY's rate alone: 20 × 150.5 = 3010, printed with three
        // decimals.
        assertEquals("20 USD = 3010.000 JPY", text(v, R.id.tv_target_exchange));
        assertEquals(1, ((ViewPager) v.findViewById(R.id.vp_coutry_use)).getAdapter().getCount());
        assertEquals(Arrays.asList("$ 1", "$ 1", "$ 5", "$ 20"), texts(v.findViewById(R.id.list_related)));
        // Both result adapters must have closed their cursors once their views were built.
        assertNoCursorLeftOpenBy(CountryUseAdapter.class);
        assertNoCursorLeftOpenBy(RelatedBanknoteAdapter.class);

        // After recreation the container again holds the last opened result, the 20 USD front
        // side.
        main = recreated();
        v = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("$ 20", text(v, R.id.tv_value));
        assertEquals("Side: Front", text(v, R.id.tv_side));
    }

    @Test
    public void anOfflineRelatedRowDropsThePictureOfTheNoteBefore() {
        MainActivity main = mainScreen();
        // Two related notes; the first row is loaded while online, and the wait ends once its
        // picture has replaced the default image.
        RelatedBanknoteAdapter adapter = new RelatedBanknoteAdapter(new ArrayList<>(Arrays.asList(
                new ImageNameEntity("EUR", "5", "F"), new ImageNameEntity("EUR", "10", "F"))), main);
        View row = adapter.getView(0, null, new FrameLayout(main));
        ImageView image = row.findViewById(R.id.img_related_banknote);
        Phone.waitFor(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.default_imageview);
        // Offline, the same row is rebound for the second note, and its image view must go back to
        // the default image instead of keeping the first note's picture.
        Config.setOnline(false);
        adapter.getView(1, row, new FrameLayout(main));
        assertEquals(R.drawable.default_imageview, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutRatesTheResultHidesTheExchange() throws Exception {
        // Rates are served as unparsable text before launch, so the result has no rate and hides
        // both the exchange text and the line_currency view.
        serverRates("not json");
        launch();
        View v = open(history("USD_1_F"), 0).getView();
        assertEquals(View.GONE, v.findViewById(R.id.tv_target_exchange).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.line_currency).getVisibility());
    }

    @Test
    public void countryRowShowsTheNameAndTheFlagFromTheFlagServer() {
        MainActivity main = mainScreen();
        // The row turns the JPN code into its display name at once, while the flag arrives later,
        // hence the wait for a drawable.
        View row = new CountryUseView("JPN", main, new FrameLayout(main)).initView();
        assertEquals("Japan", text(row, R.id.tv_result_country_use));
        ImageView flag = row.findViewById(R.id.img_result_country_use);
        Phone.waitFor(() -> flag.getDrawable() != null);
    }
}
