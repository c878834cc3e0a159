/*
 * Shows the result page for one recognized banknote, described by an ImageNameEntity of code,
 * value and side plus the file path of the captured photo. onCreateView takes both from the
 * setters or, after a restore, from saved state, then runs a fixed sequence. The name and symbol
 * lookups come first because the toolbar and value text use them, followed by the exchange line,
 * paged grids of countries sharing the code, a fixed information block and a horizontal list of
 * other images for the code. Every init method finds its views through the shared root view v.
 */
package com.bribenor.moneyreader.moneyreader.result.fragment;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.camera.entity.ImageNameEntity;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.home.adapter.ViewPagerAdapter;
import com.bribenor.moneyreader.moneyreader.result.adapter.RelatedBanknoteAdapter;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class ResultFragment extends Fragment {

    /**
     * Root of the inflated layout; it is assigned before any init method runs, since each of them
     * calls v.findViewById.
     */
    View v;
    ImageView img_banknote;
    ImageView img_captured;
    CollapsingToolbarLayout collapsingToolbarLayout;
    TextView tv_value;
    TextView tv_banknote_name;
    TextView tv_target_exchange;
    TextView tv_title_country_use;
    TextView tv_title_information;
    TextView tv_information;
    TextView tv_title_related;
    TextView tv_side;
    HListView list_related;

    ImageNameEntity imageName;
    String captured_image;

    /**
     * Shared by getBanknoteName and getBanknoteSymbol; the other methods open local cursors.
     */
    Cursor cursor;

    /**
     * Empty until the lookups in onCreateView fill them; the toolbar title and value text read
     * them afterward.
     */
    String banknoteName = "";
    String banknoteSymbol = "";

    ViewPager vp_country_use;
    CircleIndicator indicator;

    boolean isCountryUseExpanded = false;
    public static ResultFragment instance;


    /**
     * Creates the fragment on the first call only. setImageName and setCaptured_image must be
     * called before the view is created, because onCreateView reads both; a restored fragment
     * reads them from the state that it saved.
     */
    public static ResultFragment newInstance() {
        if (instance == null) {
            instance = new ResultFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_result, container, false);
        // A null imageName means setImageName was not called on this object, as when the system
        // recreates the fragment, so the fields are rebuilt from the keys written in
        // onSaveInstanceState.
        if (imageName == null) {
            imageName = new ImageNameEntity(savedInstanceState.getString("code"),
                    savedInstanceState.getString("value"), savedInstanceState.getString("side"));
            captured_image = savedInstanceState.getString("captured_image");
        }
        // These two lookups must run before initCollapsedToolbar and initbanknote, which read
        // banknoteName and banknoteSymbol.
        getBanknoteName();
        getBanknoteSymbol();
        initCollapsedToolbar();
        initbanknote();
        initTargetExchange();
        initCountryUse();
        initInformation();
        initRelated();

        return v;
    }

    /**
     * Stores the name column of the first banknote row whose code matches imageName's code, then
     * closes the cursor.
     */
    public void getBanknoteName() {
        cursor = Config.rawQuerryData("SELECT name FROM banknote WHERE code=" + DatabaseUtils.sqlEscapeString(imageName.getCode()));
        cursor.moveToFirst();
        banknoteName = cursor.getString(0);
        cursor.close();
    }

    /**
     * Same query as getBanknoteName, taking the symbol column instead.
     */
    public void getBanknoteSymbol() {
        cursor = Config.rawQuerryData("SELECT symbol FROM banknote WHERE code=" + DatabaseUtils.sqlEscapeString(imageName.getCode()));
        cursor.moveToFirst();
        banknoteSymbol = cursor.getString(0);
        cursor.close();
    }

    public void initCollapsedToolbar() {
        AppBarLayout appBarLayout = (AppBarLayout) v.findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout = (CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar);
        // The title is the value followed by the banknote name; the transparent expanded title
        // colour keeps it unseen while the bar is expanded, so it shows only once the bar
        // collapses.
        collapsingToolbarLayout.setTitle(imageName.getValue() + " " + banknoteName);
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));


        // add custom toolbar
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) MainActivity.context).setSupportActionBar(toolbar);
        ((AppCompatActivity) MainActivity.context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        img_banknote = (ImageView) v.findViewById(R.id.image);

        // With Config.isOnline false no request is made and img_banknote keeps what the layout
        // gives it; the file name follows the same code/code_value_side_1.jpg pattern as the
        // related list.
        if (Config.isOnline) {
            Picasso.with(getActivity()).load("http://banknotes.example:12056/banknote_img/" + imageName.getCode() + "/" + imageName.getCode() + "_" + imageName.getValue() + "_" + imageName.getSide() + "_1.jpg").into(img_banknote);
        }
    }

    public void initbanknote() {
        tv_value = (TextView) v.findViewById(R.id.tv_value);
        Config.setFont(tv_value);
        tv_value.setText(banknoteSymbol + " " + imageName.getValue());

        tv_banknote_name = (TextView) v.findViewById(R.id.tv_banknote_name);
        Config.setFont(tv_banknote_name);
        // Code ABC gives "ABC - " followed by the banknote name.
        tv_banknote_name.setText(imageName.getCode() + " - " + banknoteName);

        tv_side = (TextView) v.findViewById(R.id.tv_side);
        Config.setFont(tv_side);
        // Only side "F" reads as Front; any other side value is shown as Back.
        if (imageName.getSide().equals("F")) {
            tv_side.setText("Side: Front");
        } else {
            tv_side.setText("Side: Back");
        }

        // show the captured image
        img_captured = (ImageView) v.findViewById(R.id.img_captured);
        // captured_image holds a file path, which Picasso receives as a file Uri.
        File file_captured = new File(captured_image);
        Uri uri = Uri.fromFile(file_captured);
        Picasso.with(getActivity()).load(uri).into(img_captured);
    }

    /**
     * Hides the exchange line and its line_currency divider when Config's update time is empty;
     * otherwise reads the target code's rate and the banknote code's rate from rate_exchange and
     * shows the converted amount to three decimals.
     */
    public void initTargetExchange() {
        tv_target_exchange = (TextView) v.findViewById(R.id.tv_target_exchange);
        Config.setFont(tv_target_exchange);

        // convert to USD, get USD first then get target currency code
        if (!Config.getTimeCurrencyUpdated().equals("")) {
            Cursor cursor = Config.rawQuerryData("SELECT rate FROM rate_exchange WHERE rate_code=" + DatabaseUtils.sqlEscapeString(Config.getTargetCurrencyCode()));
            Cursor baseCursor = Config.rawQuerryData("SELECT rate FROM rate_exchange WHERE rate_code=" + DatabaseUtils.sqlEscapeString(imageName.getCode()));
            cursor.moveToFirst();
            String rate = cursor.getString(0);
            baseCursor.moveToFirst();
            String baseRate = baseCursor.getString(0);
            cursor.close();
            baseCursor.close();
            Log.e("abc", ".." + rate);
            // For USD the target rate is applied directly: with target code TGT, rate 20 and value
            // "10" give "10 USD = 200.000 TGT".
            if (imageName.getCode().equals("USD")) {
                tv_target_exchange.setText(imageName.getValue() + " " + imageName.getCode() + " = " + String.format("%.03f", (Float.parseFloat(rate) * Float.parseFloat(imageName.getValue()))) + " " + Config.getTargetCurrencyCode());
            } else {
                // Other codes divide the target rate by the banknote code's rate first, which
                // matches the USD branch when the stored USD rate is 1: rate 20, base rate 4 and
                // value 10 give 5.0, then 50.000.
                String usd_rate = String.valueOf(Float.parseFloat(rate) / Float.parseFloat(baseRate));
                tv_target_exchange.setText(imageName.getValue() + " " + imageName.getCode() + " = " + String.format("%.03f", (Float.parseFloat(usd_rate) * Float.parseFloat(imageName.getValue()))) + " " + Config.getTargetCurrencyCode());
            }
        } else {
            tv_target_exchange.setVisibility(View.GONE);
            View v1 = v.findViewById(R.id.line_currency);
            v1.setVisibility(View.GONE);
        }
    }

    public void initCountryUse() {
        tv_title_country_use = (TextView) v.findViewById(R.id.tv_title_country_use);
        vp_country_use = (ViewPager) v.findViewById(R.id.vp_coutry_use);
        indicator = (CircleIndicator) v.findViewById(R.id.indicator);
        tv_title_country_use.setText("Countries also use " + imageName.getCode() + ":");
        Config.setFont(tv_title_country_use);

        // split the countries into pages of 8 for the view pager
        ArrayList<GridCountryUseFragment> list_fragment = new ArrayList<>();
        // Holds the codes for the page being filled; a new list starts after every eighth code.
        ArrayList<String> list_country_use;
        Cursor cursor = Config.rawQuerryData("SELECT country_code FROM country_banknote WHERE banknote_code=" + DatabaseUtils.sqlEscapeString(imageName.getCode()));
        // No matching rows means no pages, so the pager gets an adapter with no fragments.
        if (cursor.moveToFirst()) {
            Log.e("abc", "++" + cursor.getCount());
            int countryCount = 0;
            list_country_use = new ArrayList<>();
            do {
                list_country_use.add(cursor.getString(0));
                // With 19 codes this yields pages of 8, 8 and 3; with 16 codes it yields exactly
                // two pages, since the leftover list is then empty.
                if (list_country_use.size() == 8) {
                    GridCountryUseFragment grid = new GridCountryUseFragment();
                    grid.setListCountryUse(list_country_use);
                    list_fragment.add(grid);
                    list_country_use = new ArrayList<>();
                }
                countryCount++;
                Log.e("abc","''" + countryCount);
            } while (cursor.moveToNext());

            // Adds the final partial page when codes remain after the last full one.
            if (list_country_use.size() > 0) {
                GridCountryUseFragment grid = new GridCountryUseFragment();
                grid.setListCountryUse(list_country_use);
                list_fragment.add(grid);
            }
        }
        cursor.close();


        Log.e("abc",",," + list_fragment.size());
        // The child fragment manager holds the pages because they sit inside this fragment; page
        // titles are their indexes as strings, "0", "1" and so on.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        for(int i = 0 ; i < list_fragment.size() ; i++) {
            viewPagerAdapter.addFragment(list_fragment.get(i), i + "");
        }
        vp_country_use.setAdapter(viewPagerAdapter);
        indicator.setViewPager(vp_country_use);

    }


    /**
     * Fills the information section with fixed text only; nothing is read from the database.
     */
    public void initInformation() {
        tv_title_information = (TextView) v.findViewById(R.id.tv_title_information);
        tv_information = (TextView) v.findViewById(R.id.tv_information);

        Config.setFont(tv_title_information);
        Config.setFont(tv_information);

        tv_title_information.setText("Information:");
        tv_information.setText("No information yet.");
    }

    public void initRelated() {
        tv_title_related = (TextView) v.findViewById(R.id.tv_title_related);
        list_related = (HListView) v.findViewById(R.id.list_related);

        Config.setFont(tv_title_related);
        tv_title_related.setText("Related banknote:");

        ArrayList<ImageNameEntity> arrlist_related = new ArrayList<>();
        // The LIKE pattern is the code followed by %, so it matches every code that begins with
        // this one, e.g. "ABC" matches both "ABC" and "ABCD".
        Cursor cursor = Config.rawQuerryData("SELECT image_name FROM banknote_image WHERE code LIKE " + DatabaseUtils.sqlEscapeString(imageName.getCode() + "%"));
        if (cursor.moveToFirst()) {
            do {
                // Names split on "_" into code, value, side and further parts, e.g. "ABC_10_B_1"
                // gives ABC, 10 and B; only the first three are used.
                String[] image_name_arr = cursor.getString(0).split("_");
                // An image is skipped only when code, value and side all equal the current
                // banknote's, so the other side of the same note is kept, and duplicate rows each
                // become their own entry.
                if (!image_name_arr[0].equals(imageName.getCode()) || !image_name_arr[1].equals(imageName.getValue()) || !image_name_arr[2].equals(imageName.getSide())) {
                    ImageNameEntity related_name = new ImageNameEntity(image_name_arr[0], image_name_arr[1], image_name_arr[2]);
                    arrlist_related.add(related_name);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.e("abc","++" + arrlist_related.size());
        RelatedBanknoteAdapter adapter = new RelatedBanknoteAdapter(arrlist_related, getActivity());
        list_related.setAdapter(adapter);

    }

    public ImageNameEntity getImageName() {
        return imageName;
    }

    public void setImageName(ImageNameEntity imageName) {
        this.imageName = imageName;
    }

    public void setCaptured_image(String captured_image) {
        this.captured_image = captured_image;
    }

    /**
     * Writes the keys that onCreateView reads back when imageName is null; the value is stored as
     * a string, as ImageNameEntity returns it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("code", imageName.getCode());
        outState.putString("value", imageName.getValue());
        outState.putString("side", imageName.getSide());
        outState.putString("captured_image", captured_image);
    }
}
