/*
 * Phone stand-in: the user granting the permissions that an activity asks for. The answer comes
 * back to the activity's onRequestPermissionsResult on the main thread, as on the phone.
 */
package phone;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@Implements(Activity.class)
public class PhoneActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void requestPermissions(final String[] permissions, final int requestCode) {
        super.requestPermissions(permissions, requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        final int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.onRequestPermissionsResult(requestCode, permissions, results);
            }
        });
    }
}
