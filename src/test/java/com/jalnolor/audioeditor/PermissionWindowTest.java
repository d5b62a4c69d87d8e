/*
 * Checks that permissionwindow and introwindow behave alike. On create, each asks for storage
 * writing with request code 2. A grant finishes it with result 1. A refusal shows a "FAILED TO
 * START" dialog and finishes it with result 0, but only after the dialog's positive button. A
 * window created while the permission is already held finishes at once with 1.
 */
package com.jalnolor.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionWindowTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final List<Class<? extends Activity>> WINDOWS = List.of(permissionwindow.class, introwindow.class);

    @Test
    public void windowsAnswerOneOnAllowAndZeroAfterRefusal() {
        for (Class<? extends Activity> window : WINDOWS) {
            Activity allowed = Robolectric.buildActivity(window).create().get();
            // The answer is handed straight to the window with code 2, the code it asks with.
            allowed.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
            assertTrue(allowed.isFinishing());
            assertEquals(1, shadowOf(allowed).getResultCode());

            Activity refused = Robolectric.buildActivity(window).create().get();
            refused.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("FAILED TO START", shadowOf(dialog).getTitle().toString());
            assertFalse(refused.isFinishing());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The finish is seen only after the main looper is idled following the click.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(refused.isFinishing());
            assertEquals(0, shadowOf(refused).getResultCode());
        }
    }

    @Test
    public void windowsAskForStorage() {
        for (Class<? extends Activity> window : WINDOWS) {
            Activity asking = Robolectric.buildActivity(window).create().get();
            assertEquals(STORAGE[0], shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(2, shadowOf(asking).getLastRequestedPermission().requestCode);
            assertFalse(asking.isFinishing());
        }
    }

    @Test
    public void heldPermissionAnswersOneAtOnce() {
        // The grant is made before creation, so the window finds it held and never asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Activity window = Robolectric.buildActivity(permissionwindow.class).create().get();
        assertNull(shadowOf(window).getLastRequestedPermission());
        assertTrue(window.isFinishing());
        assertEquals(1, shadowOf(window).getResultCode());
    }
}
