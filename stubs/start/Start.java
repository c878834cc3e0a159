/*
 * The start command (see README): launches the app on the phone stand-in, with the data server
 * replacement, and follows it as a user would, printing what each screen shows: a first launch to
 * the Welcome screen, New Profile and Done to the main screen, then a later launch.
 */
import android.app.Activity;
import android.view.View;

import com.bribenor.moneyreader.moneyreader.AppTest;
import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.home.MainActivity;
import com.bribenor.moneyreader.moneyreader.splash.SplashActivity;
import com.bribenor.moneyreader.moneyreader.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import phone.Phone;

import static org.robolectric.Shadows.shadowOf;

public class Start extends AppTest {

    private static void show(String screen, View root) {
        System.out.println("== " + screen + ": " + String.join(" | ", texts(root)));
    }

    private static void show(String screen, Activity activity) {
        show(screen, activity.getWindow().getDecorView());
    }

    @Test
    public void run() {
        SplashActivity splash = launch();
        show("Splash (first launch)", splash);
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        show("Welcome", welcome);
        welcome.findViewById(R.id.btn_get_started).performClick();
        Phone.waitFor(() -> true);
        show("New Profile", welcome);
        welcome.findViewById(R.id.btn_done).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup();
        Phone.waitFor(() -> true);
        show("Main", main.get());
        // the user leaves the app
        main.get().finish();
        main.pause().stop().destroy();

        splash = launch();
        show("Splash (later launch)", splash);
        MainActivity later = next(splash, MainActivity.class);
        Phone.waitFor(() -> true);
        show("Main", later);
    }
}
