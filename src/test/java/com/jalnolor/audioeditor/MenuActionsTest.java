/*
 * Exercises the menu by handing numeric action codes to App.act, then checks the intents the
 * activity starts, its dialogs, media store rows and the engine's records. The music list uses
 * codes 1003 and 1005, open uses 2, save-as 3, the ringtone, notification and alarm codes are 4 to
 * 6, share is 7, website and contact are 8 and 9, and the search box uses 10 and 11. The saveAs
 * helper gives the later tests a named file in the save folder to act on.
 */
package com.jalnolor.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {
    private final audioeditor main = App.start(true).get();

    @Test
    public void musicListSendsTheMp3Rows() {
        // Routes the app's media store queries to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.COMPOSER,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED});
        // The .wav row is dropped and c.MP3 is kept, so mp3 is matched without regard to case;
        // d.mp3 has nothing but its path.
        rows.addRow(new Object[] {"/m/a.mp3", "a.mp3", "Song A", "Artist", "Writer", "Album", "1999", "5000", "1700000000"});
        rows.addRow(new Object[] {"/m/b.wav", "b.wav", "Song B", null, null, null, "2001", "7000", "60"});
        rows.addRow(new Object[] {"/m/c.MP3", "c.MP3", null, null, null, null, "99", "0", null});
        rows.addRow(new Object[] {"/m/d.mp3", null, null, null, null, null, null, null, ""});
        MediaStoreProvider.cursor = rows;
        App.act(1003);
        // Worked numbers: the count is 3 and a missing title falls back to the display name
        // (c.MP3). Year "99" gives an empty field. A duration of 0 or null becomes 1. DATE_ADDED
        // 1700000000 is divided by 60 to give 28333333, and "" or null gives 0. The last field is
        // the action code less 1000, so 1003 gives 3.
        assertEquals("3|/m/a.mp3,/m/c.MP3,/m/d.mp3|Song A,c.MP3,|Artist,,|Writer,,|Album,,|1999,,|5000,1,1|28333333,0,0|3",
                App.engine("sendAudioFileList"));

        MediaStoreProvider.cursor = null;
        App.act(1005);
        // With no cursor every list is "null", the count is 0 and the last field is 5, from 1005.
        assertEquals("0|null|null|null|null|null|null|null|null|5", App.engine("sendAudioFileList"));
    }

    @Test
    public void openCopiesThePickedFileAndOpensIt() throws Exception {
        // The picked file's bytes are copied to curMp3File in the files folder, and the engine
        // opens that copy with action 2.
        App.act(2);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("audio/mpeg", pick.intent.getType());
        File picked = File.createTempFile("picked", ".mp3");
        Files.writeString(picked.toPath(), "ID3 audio");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File copy = new File(main.getFilesDir(), "curMp3File");
        assertEquals(copy.getPath() + "|2", App.engine("openAudioFileMp3"));
        assertEquals("ID3 audio", Files.readString(copy.toPath()));

        // Cleared so that the null after the cancelled pick shows nothing was opened.
        System.clearProperty("fmaudioeditor.openAudioFileMp3");
        App.act(2);
        pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(App.engine("openAudioFileMp3"));
    }

    /** Answers the save dialog with the name, or cancels it when the name is null. */
    private void saveAs(String name) {
        App.act(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save file Name", shadowOf(dialog).getTitle().toString());
        if (name == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText) shadowOf(dialog).getView()).setText(name);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The idle lets the button's work run before the caller checks the engine.
        App.idle();
    }

    @Test
    public void saveAsOpensTheNamedFile() {
        // ".mp3" is appended only when the name lacks it, and "Song.MP3" shows the match ignores
        // case.
        saveAs("song");
        assertEquals(audioeditor.JalnoLorSaveFolderName + "/song.mp3|3", App.engine("openAudioFileMp3"));
        saveAs("Song.MP3");
        assertEquals(audioeditor.JalnoLorSaveFolderName + "/Song.MP3|3", App.engine("openAudioFileMp3"));

        System.clearProperty("fmaudioeditor.openAudioFileMp3");
        saveAs(null);
        assertNull(App.engine("openAudioFileMp3"));
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid and package, which the tone actions check.
     */
    private void writeSettings(int mode) {
        shadowOf(main.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), mode);
    }

    @Test
    public void savedFileBecomesRingtoneNotificationOrAlarm() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        saveAs("tone");
        File saved = new File(audioeditor.JalnoLorSaveFolderName, "tone.mp3");
        System.clearProperty("fmaudioeditor.openAudioFileMp3");

        // Without the write-settings grant the grant screen is asked for.
        writeSettings(AppOpsManager.MODE_IGNORED);
        // Without the grant the action opens the write-settings screen for this package and opens
        // nothing.
        App.act(4);
        Intent grant = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + main.getPackageName(), grant.getDataString());
        assertNull(App.engine("openAudioFileMp3"));

        // With the grant but no file on disk yet, the action neither inserts a row nor opens
        // anything.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        App.act(4);
        assertNull(App.engine("openAudioFileMp3"));
        assertTrue(MediaStoreProvider.inserted.isEmpty());

        Files.writeString(saved.toPath(), "ID3 audio");
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        // Actions 4, 5 and 6 each insert one row with only their own flag true. They set the
        // matching default, whose uri ends in the insert id k + 1, and the engine opens the saved
        // path with that action's code.
        for (int k = 0; k < 3; k++) {
            App.act(4 + k);
            ContentValues row = MediaStoreProvider.inserted.get(k);
            assertEquals(saved.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
            for (int flag = 0; flag < 3; flag++) assertEquals(flags[flag], flag == k, row.getAsBoolean(flags[flag]));
            Uri tone = RingtoneManager.getActualDefaultRingtoneUri(main, types[k]);
            assertEquals(String.valueOf(k + 1), tone.getLastPathSegment());
            assertEquals(saved.getPath() + "|" + (4 + k), App.engine("openAudioFileMp3"));
        }
    }

    @Test
    public void shareSendsTheSavedFile() {
        saveAs("shared");
        App.act(7);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(new File(audioeditor.JalnoLorSaveFolderName, "shared.mp3")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void websiteAndContactAreViewed() {
        // Both codes go in one batch, and the activity for 9 (contact) is started before the one
        // for 8 (website), hence the read order.
        App.act(8, 9);
        Intent contact = shadowOf(main).getNextStartedActivity();
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://soundstudio.example", website.getDataString());
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("http://soundstudio.example/contact1908", contact.getDataString());
    }

    @Test
    public void searchBoxSendsItsTextAndHidesOnEnter() {
        EditText box = audioeditor.MyEditTextView;
        App.act(10);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setText("rain");
        // The record holds the text and its length, 4 for "rain".
        assertEquals("rain|4|10", App.engine("EnterTextBoxTextChanged"));

        ShadowInputMethodManager keyboard = shadowOf(main.getSystemService(android.view.inputmethod.InputMethodManager.class));
        // Clicking the box raises the soft keyboard, and the DONE editor action hides it again.
        box.performClick();
        assertTrue(keyboard.isSoftInputVisible());
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(keyboard.isSoftInputVisible());

        App.act(11);
        assertEquals(View.INVISIBLE, box.getVisibility());
    }
}
