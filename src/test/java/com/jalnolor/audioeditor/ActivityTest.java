/*
 * Drives a launched audioeditor through Robolectric and checks what it hands the native engine.
 * App reads those records back as "fmaudioeditor." system properties, which hold the last call,
 * and as printed lines, which hold every call. JUnit makes a new instance for each test, so the
 * field initializers run App.start(true) before every test. That clears the previous test's
 * records and static flags and answers the permission step with a grant.
 */
package com.jalnolor.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * Starting with true grants storage, so the engine is created and the activity stays open.
     */
    private final ActivityController<audioeditor> controller = App.start(true);
    private final audioeditor main = controller.get();

    @Test
    public void backFollowsTheEngine() {
        // The value put in this property decides the outcome of the back press: with 0 the
        // activity neither finishes nor moves its task back, and with 2 it moves the task back.
        System.setProperty("fmaudioeditor.back", "0");
        main.onBackPressed();
        // The record is set, so the back press reached the engine before its answer was applied.
        assertEquals("", App.engine("sendBackButtonPressEvent"));
        assertFalse(main.isFinishing());
        assertFalse(shadowOf(main).isTaskMovedToBack());

        System.setProperty("fmaudioeditor.back", "2");
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void pauseStopsThePollingAndResumeStartsIt() throws InterruptedException {
        // Empties the queue of started activities so that the null check below only sees what
        // starts while paused.
        shadowOf(main).clearNextStartedActivities();
        controller.pause();
        App.idle();
        // Baseline poll count once the pause has taken effect; any later poll while paused would
        // raise it.
        int polls = App.calls("getGraphicChangedState").size();
        // Action 8 is queued while paused; after 20 idles of at least 20 ms each, the property
        // still reads "8" and the poll count is unchanged, so nothing took it.
        System.setProperty("fmaudioeditor.actions", "8");
        for (int k = 0; k < 20; k++) App.idle();
        assertEquals("8", App.engine("actions"));
        assertEquals(polls, App.calls("getGraphicChangedState").size());
        assertNull(shadowOf(main).peekNextStartedActivity());

        controller.resume();
        // After resume the same action is taken, and it starts an ACTION_VIEW activity.
        App.act(8);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(App.calls("getGraphicChangedState").size() > polls);
    }

    @Test
    public void recreatedScreenHoldsTheRenderSurface() {
        // mRenderView is static and outlives the destroyed activity, so the new activity must take
        // it into its own linLayout2.
        audioeditor again = App.restart().get();
        assertSame(again.linLayout2, audioeditor.mRenderView.getParent());
    }

    @Test
    public void renderSurfaceReachesTheEngine() {
        RenderSurface surface = audioeditor.mRenderView;
        // A one-finger press at (12, 34) is accepted and recorded with those coordinates as its
        // last two fields.
        assertTrue(surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0)));
        assertEquals("0|0|1|0|12|34", App.engine("screenTouchPoints"));

        // Eleven pointers with ids 0 to 10; with this many the surface returns false, records only
        // screenTouchPointsInfo as "1" and sends no point list.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[11];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[11];
        for (int k = 0; k < 11; k++) {
            properties[k] = new MotionEvent.PointerProperties();
            properties[k].id = k;
            coords[k] = new MotionEvent.PointerCoords();
        }
        // Cleared first so that the null check below shows the move sent no points.
        System.clearProperty("fmaudioeditor.screenTouchPoints");
        assertFalse(surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 11, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
        assertEquals("1", App.engine("screenTouchPointsInfo"));
        assertNull(App.engine("screenTouchPoints"));

        // The redraw poll backs off while nothing changes, up to 1000 ms, and speeds up on a change.
        surface.onDrawFrame(null);
        assertEquals("", App.engine("renderScreen"));
        // Worked numbers: an unchanged tick takes the delay from 10 to 11, a tick at 1000 stays at
        // 1000, and after the touch-up the next tick resets it to 10.
        surface.RedrawTimerDelay = 10;
        surface.RedrawHandler.dispatchMessage(Message.obtain());
        assertEquals(11, surface.RedrawTimerDelay);
        surface.RedrawTimerDelay = 1000;
        surface.RedrawHandler.dispatchMessage(Message.obtain());
        assertEquals(1000, surface.RedrawTimerDelay);
        surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 34, 0));
        surface.RedrawHandler.dispatchMessage(Message.obtain());
        assertEquals(10, surface.RedrawTimerDelay);

        // Creating and destroying the surface reach the engine's initRender and destoryRender.
        surface.onSurfaceCreated(null, null);
        assertEquals("", App.engine("initRender"));
        surface.surfaceDestroyed(surface.getHolder());
        assertEquals("", App.engine("destoryRender"));
    }

    @Test
    public void engineCallsGiveMemoryAndClearTheInputWait() {
        // The string has the form " - Mem* X+Y"; X is a positive megabyte count no larger than the
        // Java heap's total, and Y may be negative.
        Matcher memory = Pattern.compile(" - Mem\\* (\\d+)\\+(-?\\d+)").matcher(audioeditor.MemorySizeStr());
        assertTrue(memory.matches());
        assertTrue(Long.parseLong(memory.group(1)) <= Runtime.getRuntime().totalMemory() / 1024 / 1024);
        assertTrue(Long.parseLong(memory.group(1)) > 0);

        // The idle lets work queued on the main looper run before the flag is checked.
        audioeditor.userInputWait = true;
        audioeditor.clearUserInputWait();
        App.idle();
        assertFalse(audioeditor.userInputWait);
    }
}
