package com.jalnolor.audioeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start. Android calls the launcher activity audioeditor; here Robolectric is Android, and this
 * does the host's part: `mvn test -Dtest=StartApp`. -Dpermission=deny answers the permission request
 * with a refusal; -Dfmaudioeditor.actions=13,12 hands menu choices to the engine stand-in. It asserts
 * nothing: what the app does shows in the engine's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        launch(!"deny".equals(System.getProperty("permission")));
        idle(5000);
    }

    /**
     * Builds audioeditor, starts the permission window that it asks for and answers the request as
     * the user, hands the window's result back, creates the service that audioeditor started and
     * resumes audioeditor.
     */
    static ActivityController<audioeditor> launch(boolean allow) {
        ActivityController<audioeditor> main = Robolectric.buildActivity(audioeditor.class).create().start().resume();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause();
        permissionwindow window = Robolectric.buildActivity(permissionwindow.class, request.intent).create().start().resume().get();
        if (!window.isFinishing()) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (allow) shadowOf(window.getApplication()).grantPermissions(permissions);
            window.onRequestPermissionsResult(2, permissions,
                    new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            if (!allow) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        Intent service = shadowOf(main.get()).peekNextStartedService();
        if (service != null) Robolectric.buildService(ServiceClass.class, service).create().startCommand(0, 1);
        return main.resume();
    }

    /** Lets the app's timers and handlers run for the given time. */
    static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
