package com.bribenor.moneyreader.moneyreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the phone and its data server, a fresh start of the app's process-wide
 * state, and the app's launches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String[] SHARED_SCREENS = {
            "home.currency.fragment.AddCurrencyFragment", "home.currency.fragment.CurrencyFragment",
            "home.currency.fragment.CurrencySettingFragment", "home.history.fragment.HistoryFragment",
            "home.setting.fragment.AvailableCurrencyTabFragment", "home.setting.fragment.MoreCurrencyTabFragment",
            "home.setting.fragment.SettingAvailableCurrencyFragment", "home.setting.fragment.SettingChooseCurrencyFragment",
            "home.setting.fragment.SettingCurrencyFragment", "home.setting.fragment.SettingFragment",
            "result.fragment.ResultFragment", "welcome.fragment.NewProfileFragment",
            "welcome.fragment.WelcomeFragment", "welcome.fragment.TutorialFragment"};

    private static final String PROXY_PORT = System.getProperty("http.proxyPort");
    private static ActivityController<MainActivity> main;

    @Before
    public void startPhone() throws Exception {
        Phone.start();
        // a new process: no screen instance and no database from an earlier test
        for (String screen : SHARED_SCREENS) {
            Field instance = Class.forName("com.bribenor.moneyreader.moneyreader." + screen).getField("instance");
            instance.set(null, null);
        }
        Config.db = null;
    }

    @After
    public void restoreServer() throws Exception {
        serverInReach();
        Files.copy(Paths.get("stubs/data/rates.json"), Phone.ratesFile(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** New rates on the data server, one minute newer than what it had. */
    protected static void serverRates(String json) throws Exception {
        Files.write(Phone.ratesFile(), json.getBytes());
        Files.setLastModifiedTime(Phone.ratesFile(), FileTime.fromMillis(System.currentTimeMillis() + 60000));
    }

    /** The data server out of reach: what the phone fetches from now on fails. */
    protected static void serverOutOfReach() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    protected static void serverInReach() {
        System.setProperty("http.proxyPort", PROXY_PORT);
    }

    /** Launches the app as the phone does and lets it run until the splash screen is gone. */
    protected static SplashActivity launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Phone.waitFor(controller.get()::isFinishing);
        return controller.pause().stop().destroy().get();
    }

    /** The screen that the activity opened, started. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A first launch, then the main screen that ends the first run. */
    protected static MainActivity mainScreen() {
        launch();
        return openMain();
    }

    /** The main screen, opened as the app opens it. */
    protected static MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.waitFor(() -> true);
        return main.get();
    }

    /** The main screen made again by the system, as after a rotation, from the state it saved. */
    protected static MainActivity recreated() {
        main.recreate();
        Phone.waitFor(() -> true);
        return main.get();
    }

    /** The database cursors that the class opened are all closed again. */
    protected static void assertNoCursorLeftOpenBy(Class<?> code) {
        List<Throwable> guards = null;
        while (guards == null) {
            try {
                guards = ShadowCloseGuard.getErrors();
            } catch (ConcurrentModificationException e) {
                // another thread closed something meanwhile: read them again
            }
        }
        List<String> open = new ArrayList<>();
        for (Throwable opened : guards) {
            // the first frame of the app's code is the one that opened the cursor
            StackTraceElement where = null;
            boolean cursor = false;
            for (StackTraceElement frame : opened.getStackTrace()) {
                cursor |= frame.getClassName().equals("android.database.CursorWindow");
                if (where == null && frame.getClassName().startsWith("com.bribenor.")) {
                    where = frame;
                }
            }
            if (cursor && where != null && where.getClassName().startsWith(code.getName())) {
                open.add(where.toString());
            }
        }
        assertEquals("cursors left open", new ArrayList<String>(), open);
    }

    protected static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    protected static String queryOne(String sql, String... args) {
        try (Cursor cursor = Config.getDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    protected static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    /** The texts of the TextViews (buttons too) under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first view under root that shows the text. */
    protected static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
