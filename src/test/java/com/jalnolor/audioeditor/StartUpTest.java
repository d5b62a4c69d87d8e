/*
 * Checks what audioeditor does when it starts. It hands the engine its folders and version, loads
 * raw data and screen images, and asks the permission window with code 1. After an allowed start
 * it lays out its screen, and after a refusal it finishes. It empties the image cache when the
 * stored version differs. Tests that need only creation call App.fresh and build the activity
 * themselves, so the permission step is left unanswered.
 */
package com.jalnolor.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();
    /**
     * The image cache folder whose version.txt decides whether it is emptied.
     */
    private final File cache = new File(files, "imagecache");

    @Test
    public void startUpHandsTheEngineItsDataAndAsksForPermission() {
        App.fresh();
        Activity main = Robolectric.buildActivity(audioeditor.class).create().get();

        // The fields are the cache folder, the imgsettings folder, version 2.3.0, a cache-changed
        // flag (1 here) and the SDK level.
        assertEquals(cache + "/|" + files + "/imgsettings/|2.3.0|1|" + Build.VERSION.SDK_INT,
                App.engine("setInternalCacheFolderAndVersion"));
        // Two raw loads, ids 1 then 2, and three 32x32 screen images in order 3, 2, 1.
        List<String> raw = App.calls("loadRawDataToMemory");
        assertEquals(2, raw.size());
        assertTrue(raw.get(0), raw.get(0).endsWith("|1|aa_backimage"));
        assertTrue(raw.get(1), raw.get(1).endsWith("|2|aa_hind"));
        assertEquals(Arrays.asList("32x32|3", "32x32|2", "32x32|1"), App.calls("loadScreenImageToMemory"));

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(permissionwindow.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1, request.requestCode);
    }

    @Test
    public void allowedStartLaysOutTheMainScreen() {
        audioeditor main = App.start(true).get();

        // The root's first child is the ad view; the second holds both the render surface and the
        // search box, which starts invisible.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        ViewGroup surfaces = (ViewGroup) root.getChildAt(1);
        assertSame(surfaces, audioeditor.mRenderView.getParent());
        EditText search = audioeditor.MyEditTextView;
        assertSame(surfaces, search.getParent());
        assertEquals(View.INVISIBLE, search.getVisibility());

        Intent service = shadowOf(main).peekNextStartedService();
        assertEquals(ServiceClass.class.getName(), service.getComponent().getClassName());
        // The engine is created once and given the screen width and height, and a SoundStudio
        // folder exists on external storage.
        assertEquals(1, App.calls("createEngine").size());
        assertEquals(audioeditor.ScreenSizeWidth + "|" + audioeditor.ScreenSizeHeight, App.engine("initilizeNativeProgram"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SoundStudio").isDirectory());
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusedStartFinishes() {
        audioeditor main = App.start(false).get();

        assertTrue(main.isFinishing());
        // No createEngine record, so a refused start never creates the engine.
        assertEquals(null, App.engine("createEngine"));
    }

    /** Starts audioeditor in a fresh process and gives what it told the engine of its folders and version. */
    private static String startTellsEngine() {
        // Each call clears the once-per-process flags first, so every start runs the version check
        // again.
        App.fresh();
        Robolectric.buildActivity(audioeditor.class).create();
        return App.engine("setInternalCacheFolderAndVersion");
    }

    @Test
    public void cacheIsEmptiedWhenTheVersionDiffers() throws Exception {
        File version = new File(cache, "version.txt");
        File old = new File(cache, "old.bin");

        // No version file yet: the engine is told the cache changed, and the version is written.
        assertTrue(startTellsEngine().endsWith("|2.3.0|1|" + Build.VERSION.SDK_INT));
        assertEquals("2.3.0", Files.readString(version.toPath()));

        // The same version keeps the cache.
        Files.writeString(old.toPath(), "cached");
        assertTrue(startTellsEngine().endsWith("|2.3.0|0|" + Build.VERSION.SDK_INT));
        assertTrue(old.exists());

        // Another version empties it.
        Files.writeString(version.toPath(), "2.2.9");
        assertTrue(startTellsEngine().endsWith("|2.3.0|1|" + Build.VERSION.SDK_INT));
        // The stale file is gone and the current version is written back.
        assertFalse(old.exists());
        assertEquals("2.3.0", Files.readString(version.toPath()));
    }
}
