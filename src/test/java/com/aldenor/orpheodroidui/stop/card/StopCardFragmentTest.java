/*
 * Opens stops of the card test tour through AppHost and checks the card's cartel, texts, stop
 * list, gallery and options menu. start either launches a stop by id or relaunches an intent the
 * card started, after giving it the tour data of a fresh host intent. It keeps the controller in c
 * and the activity in a. The helpers read text, colours and list rows from a, and tap selects a
 * gallery page, taps it and returns the intent that was launched.
 */
package com.aldenor.orpheodroidui.stop.card;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.aldenor.orpheodroidui.AppHost;
import com.aldenor.orpheodroidui.stop.StopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import java.io.File;

import static com.aldenor.orpheodroidui.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The card stop with its slideshow and video. */
@RunWith(RobolectricTestRunner.class)
public class StopCardFragmentTest {

    /**
     * Kept so that a test can pause the activity it started.
     */
    ActivityController<StopActivity> c;
    StopActivity a;

    /** Opens a stop, or an intent the card started; returns the screen. */
    View start(String stop, Intent i) {
        Intent host = AppHost.intent(new File("src/test/resources/tours/card/tour.xml"), stop);
        // A relaunched intent gets the host intent's data, so the new screen loads the same tour
        // file.
        a = (c = AppHost.start(i == null ? host : i.setData(host.getData()))).get();
        // The first child of stop_content is the shown screen; callers cast it to a pager or a
        // video container.
        return ((ViewGroup) v(stop_content)).getChildAt(0);
    }

    <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    int bg(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    View row(int i) {
        // getChildAt returns null past the last row, which listShowsAndOpensStops relies on.
        return ((ViewGroup) v(stop_card_list_layout)).getChildAt(i);
    }

    Intent tap(int page) {
        ViewPager pager = v(stop_audio_viewpager);
        pager.setCurrentItem(page);
        // Loop values 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP, giving one tap at (1,1)
        // on the page's first child.
        for (int up = 0; up < 2; up++) pager.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, up, 1, 1, 0));
        AppHost.idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void cartelAndTexts() {
        start("card", null);
        assertEquals("Lady in blue", text(v(stop_content), stop_card_cartel_title));
        assertEquals(View.GONE, v(stop_card_description_separator).getVisibility());
        // Title colour, scroll background and separator colour all come from the stop's card
        // settings.
        assertArrayEquals(new int[] {0xFF880E4F, 0xFFFFF3E0, 0xFF3F51B5}, new int[] {color(v(stop_content), stop_card_cartel_title),
                bg(v(stop_card_scrollview)), bg(v(stop_card_audio_transcription_separator))});
        assertTrue(shadowOf((WebView) v(stop_card_description)).getLastLoadDataWithBaseURL().data.contains(">Oil.<"));
        // The transcription is loaded as plain data, exactly as written, unlike the wrapped
        // description.
        assertEquals("She reads.", shadowOf((WebView) v(stop_card_audio_transcription)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void listShowsAndOpensStops() {
        start("card", null);
        View hall = row(0);
        // Joins the list title, the keycode, the name and the subtitle of the first row.
        assertEquals("Rooms 12 - Hall East", text(v(stop_content), stop_card_list_title) + " " + text(hall, list_item_txt_keycode)
                + text(hall, list_item_text) + " " + text(hall, list_item_txt_subtitle));
        assertArrayEquals(new int[] {0xFFFFEB3B, 0xFF1A237E}, new int[] {color(hall, list_item_text), bg(hall.findViewById(list_item_layout_banner))});
        assertNull(row(2)); // "ghost" names no stop
        row(1).performClick();
        assertEquals("garden", shadowOf(a).getNextStartedActivity().getStringExtra("ARG_STOP_ID"));
    }

    @Test
    public void galleryOpensSlideshowAndVideo() {
        start("card", null);
        // The gallery takes two fifths of the root's height, within one pixel to allow for integer
        // division.
        assertEquals(v(stop_card_root_layout).getHeight() * 2 / 5, v(stop_card_stop_audio_layout).getHeight(), 1);
        // The theme's arrows and the default bubbles hold: the stop gives neither.
        assertEquals(View.VISIBLE, v(stop_audio_arrow_letf).getVisibility() | v(stop_audio_indicator).getVisibility());
        Intent show = tap(2);
        // Fullscreen: gallery crops, slideshow fits.
        assertEquals("Poi SLIDESHOW fit true", show.getStringExtra("EXTRA_STOP_VIEW") + " "
                + show.getStringExtra("EXTRA_OVERRIDE_IMAGE_SCALING_TYPE") + " " + show.getBooleanExtra("stack", false));
        c.pause();
        assertEquals("Pause", ((ViewGroup) v(mediacontroller_timelineLayout)).getChildAt(0).getContentDescription());
        Intent video = tap(0);
        // The relaunched slideshow intent opens its pager on item 1.
        assertEquals(1, ((ViewPager) start(null, show)).getCurrentItem());
        // The relaunched video intent shows a VideoView that is already playing the clip.
        ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) start(null, video)).getChildAt(0));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(player.getVideoPath().endsWith("clip.mp4"));
    }

    @Test
    public void configurationChangeOfTheSameSizeStopsLayingOut() {
        start("card", null);
        // A configuration equal to the current one, followed by a layout pass, must not request
        // another layout.
        a.onConfigurationChanged(new Configuration(a.getResources().getConfiguration()));
        v(stop_card_root_layout).getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(v(stop_card_stop_audio_layout).isLayoutRequested());
    }

    @Test
    public void plusListsLinkedStops() {
        start("card", null);
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // The first menu item opens a dialog listing linked stops, with Garden at position 1.
        a.onOptionsItemSelected(menu.getItem(0));
        assertEquals("Garden", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(1));
    }

    @Test
    public void listColoursKeycodesAndScaling() {
        start("vase", null);
        // No card_list1_*: theme text colour, tour colour.
        assertArrayEquals(new int[] {0xFF212121, 0xFF3F51B5}, new int[] {color(row(0), list_item_text), bg(row(0))});
        // No title: keycode alone; -1 or no display flag: none.
        assertEquals("7", text(row(0), list_item_txt_keycode));
        // GONE is 8, VISIBLE 0 and INVISIBLE 4, so the AND equals GONE only when both keycodes are
        // gone.
        assertEquals(View.GONE, row(1).findViewById(list_item_txt_keycode).getVisibility() & row(2).findViewById(list_item_txt_keycode).getVisibility());
        // One fitted image: its ratio; the slideshow crops.
        View g = v(stop_card_stop_audio_layout);
        // The single image's ratio gives a height of half the width.
        assertEquals(g.getWidth() / 2, g.getHeight());
        assertEquals("crop", tap(0).getStringExtra("EXTRA_OVERRIDE_IMAGE_SCALING_TYPE"));
    }
}
