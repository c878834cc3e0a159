/*
 * Phone stand-in: what the phone and its network give the app under Robolectric. start() runs the
 * data server replacement (stubs/data_server.py) once for the JVM, on the port of the JVM's proxy
 * setting, and makes /sdcard the phone's external storage; waitFor() lets the phone run until a
 * condition holds.
 */
package phone;

import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    public static final File SDCARD = new File("/sdcard");
    private static Process server;
    private static Path rates;

    private Phone() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            rates = Files.createTempFile("rates", ".json");
            Files.copy(Paths.get("stubs/data/rates.json"), rates, StandardCopyOption.REPLACE_EXISTING);
            server = new ProcessBuilder("python3", "stubs/data_server.py",
                    System.getProperty("http.proxyPort"), rates.toString())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // the server's first line says that it listens
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        }
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
    }

    /** The rates file that the data server answers /update from. */
    public static Path ratesFile() {
        return rates;
    }

    /** Runs the main looper, and lets the phone's other threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the phone did not get there in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
