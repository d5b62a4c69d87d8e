/*
 * Checks the playback notification against the engine's play and pause requests. The tests also
 * send the notification's buttons back to the engine as notificationTouch and turn audio focus
 * changes into the same pause and play touches. shown() inflates the notification's RemoteViews
 * and reads which of the two buttons is visible.
 */
package com.jalnolor.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final audioeditor main = App.start(true).get();
    /**
     * The shadow of the application's AudioManager, which holds the last focus request and the
     * last one abandoned.
     */
    private final ShadowAudioManager audio = shadowOf(main.getApplicationContext().getSystemService(AudioManager.class));

    /** The buttons that the playback notification shows: "play", "pause" or "play pause". */
    private String shown() {
        Notification notification = shadowOf(audioeditor.manager).getNotification(0);
        // Applying the remote views into a FrameLayout gives real views whose visibility can be
        // read.
        View view = notification.contentView.apply(main, new FrameLayout(main));
        boolean play = view.findViewById(R.id.imgplay).getVisibility() == View.VISIBLE;
        boolean pause = view.findViewById(R.id.imgpause).getVisibility() == View.VISIBLE;
        return ((play ? "play " : "") + (pause ? "pause" : "")).trim();
    }

    @Test
    public void playbackNotificationFollowsTheEngine() {
        // Action 13 shows only pause and requests full focus; action 12 shows only play and
        // abandons focus; action 14 removes every notification.
        App.act(13);
        assertEquals("pause", shown());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);

        App.act(12);
        assertEquals("play", shown());
        assertNotNull(audio.getLastAbandonedAudioFocusRequest());

        App.act(14);
        assertTrue(shadowOf(audioeditor.manager).getAllNotifications().isEmpty());

        // The second notification goes to mNotifyManager on a channel that must already exist
        // there.
        main.ShowNotification2(0);
        Notification second = shadowOf(audioeditor.mNotifyManager).getNotification(0);
        assertNotNull(audioeditor.mNotifyManager.getNotificationChannel(second.getChannelId()));
    }

    private static Intent button(int id) {
        // The broadcast's action string and ButtonId extra identify which notification button was
        // pressed.
        return new Intent("JalnoLorFxPlayerIntentAction").putExtra("ButtonId", id);
    }

    private void press(int id) {
        // Sent through the application so every registered receiver gets it; the idle delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(button(id));
        App.idle();
    }

    @Test
    public void notificationButtonsReachTheEngine() {
        App.act(13);
        // Button 2 pauses and leaves play shown, and button 1 resumes and leaves pause shown.
        // Buttons 3 and 4 are recorded too, with pause still shown after 4.
        press(2);
        assertEquals("2", App.engine("notificationTouch"));
        assertEquals("play", shown());
        press(1);
        assertEquals("1", App.engine("notificationTouch"));
        assertEquals("pause", shown());
        press(3);
        assertEquals("3", App.engine("notificationTouch"));
        press(4);
        assertEquals("4", App.engine("notificationTouch"));
        assertEquals("pause", shown());
        // The service's receiver, registered after the activity's, resets the flags that the activity sets.
        assertEquals(0, ServiceClass.PlayPressHandledInMain);
        assertEquals(0, ServiceClass.PausePressHandledInMain);

        // Called alone, the activity's receiver leaves its flag at 1: button 1 sets the play flag
        // and button 2 the pause flag.
        main.bReceiver.onReceive(main, button(1));
        assertEquals(1, ServiceClass.PlayPressHandledInMain);
        main.bReceiver.onReceive(main, button(2));
        assertEquals(1, ServiceClass.PausePressHandledInMain);
    }

    @Test
    public void audioFocusPausesAndResumesTheEngine() {
        App.act(13);
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        for (int loss : new int[] {AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}) {
            // Gain is given first in each round so every kind of loss starts from playing: gain
            // records 1 and shows pause, and each loss records 2 and shows play.
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            assertEquals("1", App.engine("notificationTouch"));
            assertEquals("pause", shown());
            focus.onAudioFocusChange(loss);
            assertEquals("2", App.engine("notificationTouch"));
            assertEquals("play", shown());
        }
    }
}
