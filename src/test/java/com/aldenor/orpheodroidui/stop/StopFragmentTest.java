/*
 * Runs StopActivity through AppHost on the stop and chain test tours. The tests cover titles built
 * from keycodes, up navigation that finishes the activity, and chaining that records visits, posts
 * an unlock notification and forwards to other stops. They also cover the chained next button and
 * what the activity passes to its stop fragment: orientation, keys and pause. Probe's calls is
 * static, so it keeps what each Probe appends across activity recreation.
 */
package com.aldenor.orpheodroidui.stop;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.html.StopHTMLFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.aldenor.orpheodroidui.AppHost.*;
import static com.aldenor.orpheodroidui.scenarios.ScenarioManager.isVisited;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopFragmentTest {

    static final File PLAIN = new File("src/test/resources/tours/stop/tour.xml");
    static final File CHAIN = new File("src/test/resources/tours/chain/tour.xml");
    static final String ARG = StopFragment.ARG_STOP_ID;

    /** An HTML stop that records what StopActivity hands it. */
    public static class Probe extends StopHTMLFragment {
        static final StringBuilder calls = new StringBuilder();
        @Override public int preferredScreenOrientation() { return 0; }
        /**
         * Appends the raw key code, so KEYCODE_5 is recorded as 12.
         */
        @Override public boolean onKeyDown(int keyCode, KeyEvent event) { calls.append("key ").append(keyCode); return true; }
        @Override public void pause() { calls.append(", pause"); }
    }

    @Test
    public void titleShowsKeycodeAndBackLeaves() {
        StopActivity hall = start(PLAIN, "hall").get();
        // The stop's keycode 12 goes before its name.
        assertEquals("12 - Hall", title(hall).toString());
        assertEquals(4, hall.getSupportActionBar().getDisplayOptions() & 4); // DISPLAY_HOME_AS_UP
        shadowOf(hall).clickMenuItem(android.R.id.home);
        assertTrue(hall.isFinishing());
        // A stop with a keycode is titled "7" by its keycode alone.
        assertEquals("7", title(start(PLAIN, "code").get()).toString());
        assertEquals("Room", title(start(PLAIN, "room").get()).toString());
    }

    @Test
    public void chainingRecordsVisitsPushesBubbleAndOpensLastVisited() {
        StopActivity garden = start(CHAIN, "garden").get();
        // garden finishes at once and is recorded as visited.
        assertTrue(garden.isFinishing() && isVisited(garden, "chain-tour", "garden"));
        Notification bubble = shadowOf(garden.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(R.drawable.unlocked, bubble.getSmallIcon().getResId());
        assertEquals("New stop unlocked", bubble.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(bubble.contentIntent).getSavedIntent();
        // Tapping the notification reopens the Garden stop.
        assertEquals("Garden", title(Robolectric.buildActivity(StopActivity.class, tap).setup().get()).toString());

        StopActivity intro = start(CHAIN, "intro").get();
        assertTrue(isVisited(intro, "chain-tour", "intro"));
        // intro forwards to garden, the stop last visited above.
        assertEquals("garden", shadowOf(intro).getNextStartedActivity().getStringExtra(ARG));
        StopActivity bag = start(CHAIN, "bag").get();
        assertFalse(bag.isFinishing() || isVisited(bag, "chain-tour", "bag"));
        // EXTRA_NOT_VISITED stops the visit from being recorded.
        StopActivity hall = start(intent(CHAIN, "hall").putExtra("EXTRA_NOT_VISITED", true)).get();
        assertFalse(isVisited(hall, "chain-tour", "hall"));
        assertEquals(1, shadowOf(hall.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void chainedStopNextOpensReferencedStop() {
        StopActivity hall = start(CHAIN, "hall").get();
        View next = hall.findViewById(R.id.stop_chaining_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertTrue(hall.isFinishing());
        assertEquals("garden", shadowOf(hall).getNextStartedActivity().getStringExtra(ARG));
        StopActivity s = start(CHAIN, "hall").get();
        // An intent carrying "stack" is started without finishing the current stop.
        fragment(s).startActivity(new Intent(s, StopActivity.class).putExtra("stack", true));
        assertFalse(s.isFinishing());
        for (String id : new String[]{"lost", "show"}) {
            StopActivity a = start(CHAIN, id).get();
            // The id is the assertion message, so a failure names the stop.
            assertEquals(id, View.GONE, a.findViewById(R.id.stop_chaining_next).getVisibility());
        }
    }

    @Test
    public void activityAsksOrientationPassesKeysAndPausesStop() {
        ActivityController<StopActivity> c = start(PLAIN, "hall");
        assertEquals(13, c.get().getRequestedOrientation()); // FULL_USER
        c.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.stop_content, StopFragment.newInstance(new Probe(), "hall")).commitNow();
        // Recreating restores the Probe fragment, so the new activity takes its orientation and
        // key handling from it.
        c.recreate();
        StopActivity a = c.get();
        assertEquals(0, a.getRequestedOrientation());
        // The activity passes the key to the Probe, which consumes it.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_5, null));
        fragment(a).startActivity(new Intent(a, StopActivity.class).putExtra("EXTRA_STOP_PAUSE_AUDIO", false));
        // Pausing after a start that has EXTRA_STOP_PAUSE_AUDIO false does not pause the stop.
        c.pause().resume();
        fragment(a).startActivity(new Intent(a, StopActivity.class));
        // This pause, after a plain start, is the only one recorded.
        c.pause();
        assertEquals("key 12, pause", Probe.calls.toString());
    }

    private static StopFragment fragment(StopActivity a) {
        return (StopFragment) a.getSupportFragmentManager().findFragmentById(R.id.stop_content);
    }
}
