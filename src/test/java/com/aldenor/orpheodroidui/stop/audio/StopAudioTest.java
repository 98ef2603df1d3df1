/*
 * Exercises the audio stop of the audio test tour through Robolectric: playback controls and state
 * across recreation, the image pager driven by timecodes, GPS and infrared triggering, and
 * clean-up when the screen is left early. Tests start the garden stop through AppHost and reach
 * StopAudioFragment as the activity's first fragment. Checks follow an idle or idleFor of the main
 * looper so that posted work has run. play also sleeps in real time, because image switching runs
 * on its own thread. Trigger entries and exits are collected in events by an observer on
 * AppHost.triggering.
 */
package com.aldenor.orpheodroidui.stop.audio;

import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.triggering.Trigger;
import com.aldenor.orpheodroidui.AppHost;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.triggering.manager.TriggerUtils;
import com.aldenor.orpheodroidui.triggering.observers.ITriggeringServiceObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.infrared.InfraredReceiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopAudioTest {

    private static final File TOUR = new File("src/test/resources/tours/audio/tour.xml");
    /**
     * JUnit makes a new instance per test, so each test starts with an empty event list.
     */
    private final List<String> events = new ArrayList<>();

    private static StopAudioFragment fragment(ActivityController<StopActivity> controller) {
        // Assumes the stop's fragment is the first one the manager holds.
        return (StopAudioFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    // seeks (unless -1), plays ms on, lets the image-switching thread look
    private static void play(StopAudioFragment fragment, int seek, long ms) throws InterruptedException {
        // A seek of -1 skips seeking, and ms moves the looper clock forward by that amount.
        if (seek >= 0) fragment.stopAudioComponent.getMediaPlayerController().seekTo(seek);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Real time for the image-switching thread to act, then an idle runs whatever it posted to
        // the main thread.
        Thread.sleep(800);
        shadowOf(getMainLooper()).idle();
    }

    private void observeTriggers() {
        AppHost.triggering.registerObserver(new ITriggeringServiceObserver() {
            // List.add on an ArrayList returns true, so the observer reports each trigger as
            // handled.
            public boolean triggerStop(Trigger t) { return events.add("in " + t.getStop().getId()); }
            public void exitTrigger(Trigger t) { events.add("out " + t.getStop().getId()); }
        });
    }

    private static void locate(double latitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        // Longitude stays fixed, so only the latitude argument moves the device between trigger
        // zones.
        location.setLongitude(2.3376);
        // The clock moves on a second before each fix is stamped, so every fix is newer than the
        // previous one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void audioPlaysAndKeepsItsState() {
        var controller = AppHost.start(TOUR, "garden");
        var audio = fragment(controller).stopAudioComponent;
        var player = audio.getMediaPlayerController();
        var controls = audio.getMediaController();
        assertTrue(player.isPlaying());
        // The first child of the controls is the play/pause button.
        controls.getChildAt(0).performClick();
        assertFalse(player.isPlaying());
        SeekBar seekBar = (SeekBar) controls.getChildAt(2);
        // fromUser is true, so this behaves like a drag of the bar and seeks the player to 2000
        // ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2000, player.getCurrentPosition());
        // The menu key hides the controls, and a tap on the root layout shows them again.
        controller.get().onKeyDown(KeyEvent.KEYCODE_MENU, null);
        assertFalse(controls.isShowing());
        controller.get().findViewById(R.id.stop_audio_root_layout).performClick();
        assertTrue(controls.isShowing());

        // After recreation the position is kept at 2000 but playback is not resumed.
        controller.recreate();
        AppHost.idle();
        audio = fragment(controller).stopAudioComponent;
        assertFalse(audio.getMediaPlayerController().isPlaying());
        assertEquals(2000, audio.getCurrentPosition());
        controller.pause();
        // Pausing releases the media player controller, leaving null.
        assertNull(audio.getMediaPlayerController());
    }

    @Test
    public void imagesAndSwipeHoldOff() throws Exception {
        var controller = AppHost.start(TOUR, "garden");
        var fragment = fragment(controller);
        // A move event on the pager counts as a user swipe. The later seek to 1500 passes east's
        // 1000 timecode, which would otherwise switch images, yet page 0 stays.
        shadowOf(fragment.mViewPager).getOnTouchListener().onTouch(fragment.mViewPager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        shadowOf(getMainLooper()).idle();
        fragment.mViewPager.setCurrentItem(0);
        play(fragment, 1500, 0);
        assertEquals(0, fragment.mViewPager.getCurrentItem());
        // the last image's source can't be read
        assertNull(fragment.imagePagerAdapter.getBitmaps().get(3));
        assertEquals(View.VISIBLE, fragment.mIndicator.getVisibility());
        assertEquals(View.VISIBLE, fragment.arrowRight.getVisibility());
        // The layout background comes from the stop's colour setting.
        assertEquals(0xFF303030, ((ColorDrawable) fragment.mLayout.getBackground()).getColor());
        assertNotNull(controller.get().<android.widget.ImageView>findViewById(R.id.stop_audio_background_imageview).getDrawable());
    }

    @Test
    public void locationAndInfraredTrigger() {
        var player = fragment(AppHost.start(TOUR, "garden")).stopAudioComponent.getMediaPlayerController();
        observeTriggers();
        // The fixes step north. Only after the second is the garden entry recorded.
        locate(48.8606);
        assertFalse(player.isPlaying());
        locate(48.8608);
        assertEquals(List.of("in garden"), events);
        locate(48.8615);
        player.start();
        // Infrared code 7 enters gate, and the player started just before ends up not playing.
        InfraredReceiver.getInstance().receive(7);
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying());
        // The exit from garden is recorded before the entry into gate.
        assertEquals(List.of("in garden", "out garden", "in gate"), events);
    }

    @Test
    public void timecodeChoiceAndDescriptionBuilding() throws Exception {
        var fragment = fragment(AppHost.start(TOUR, "garden"));
        // At 500 ms no image timecode has been reached yet, so the first page stays.
        play(fragment, 500, 0);
        assertEquals(0, fragment.mViewPager.getCurrentItem());
        // south (2000) comes before east (1000) in the list: east wins
        play(fragment, 2500, 0);
        assertEquals(2, fragment.mViewPager.getCurrentItem());
        // A description joins the title, text and credit with newlines and leaves out the parts a
        // picture lacks.
        String[] expected = {"North bed", "South bed\nTea roses\nPhoto A. B.", "East bed\nPhoto C. D."};
        for (int i = 0; i < 3; i++) {
            fragment.onPageSelected(i);
            assertEquals(expected[i], fragment.descriptionView.getText().toString());
            // The left arrow is disabled only on the first page.
            assertEquals(i != 0, fragment.arrowLeft.isEnabled());
        }
        // The fourth picture has no description, so the view is hidden, and being last it disables
        // the right arrow.
        fragment.onPageSelected(3);
        assertEquals(View.GONE, fragment.descriptionView.getVisibility());
        assertFalse(fragment.arrowRight.isEnabled());
    }

    @Test
    public void gpsTriggersRadiiAndDroppedStops() throws Exception {
        // Only two of the tour's stops become GPS triggers; the rest produce none and are dropped.
        var triggers = TriggerUtils.INSTANCE.stopsToGpsTrigger(TourMLManager.getInstance().loadTour(TOUR).getStopList(), 10, 20);
        assertEquals(2, triggers.size());
        assertEquals(40, triggers.get(0).getOuterRadius(), 0);
        assertEquals(10, triggers.get(1).getInnerRadius(), 0);
    }

    @Test
    public void leavingBeforeTheImagesLoadDropsThem() throws Exception {
        AppHost.Held held = new AppHost.Held();
        // The screen is left before its images finish loading. Nothing stays held, and
        // DownloadManager logs nothing.
        AppHost.start(AppHost.intent(TOUR, "garden"), held).pause().stop().destroy();
        assertEquals(List.of(), held.release());
        assertEquals(List.of(), ShadowLog.getLogsForTag("DownloadManager"));
    }

    @Test
    public void quittingPausesInfrared() {
        var controller = AppHost.start(TOUR, "garden");
        observeTriggers();
        // Infrared code 12 arrives twice, three seconds apart, after the activity is destroyed and
        // adds no event, so events still holds only the garden entry.
        controller.pause().stop().destroy();
        InfraredReceiver.getInstance().receive(12);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        InfraredReceiver.getInstance().receive(12);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("in garden"), events);
    }
}
