/*
 * Robolectric tests of the stop list screen. Each test starts a StopActivity through AppHost on a
 * tour XML and a stop id. It then reads rows as the RecyclerView's attached child views and drives
 * the screen with open, which taps a row, and back, which sends the home item. Both helpers idle
 * afterwards so the next read sees the settled screen. row(i) is the i-th attached child, which
 * matches adapter position i only while every row is on screen; the h1200dp qualifier gives a tall
 * screen for that.
 */
package com.aldenor.orpheodroidui.stop.list;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.AppHost;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StopListFragmentTest {

    /**
     * Replaced on each start, so a test that calls start twice asserts on the second activity
     * only.
     */
    private StopActivity activity;

    private void start(String tour, String stop) {
        // The path is relative to the working directory, so the tests expect to run from the
        // module root.
        activity = AppHost.start(new File("src/test/resources/tours/list/" + tour + ".xml"), stop).get();
    }

    @Test
    public void showsLinkedStopsSortedByKeycode() {
        start("tour", "list");
        assertEquals("Museum", AppHost.title(activity).toString());
        // Numeric order, the stop without keycode first; the link to a missing stop is skipped.
        assertEquals(Arrays.asList("Garden, Outside", "3 - Rooms", "12 - Hall, East wing", "30 - Empty wing"), rows());
        // getGravity also carries vertical bits, so the mask keeps the horizontal part only;
        // row(1) is "3 - Rooms".
        assertEquals(Gravity.CENTER_HORIZONTAL, Gravity.HORIZONTAL_GRAVITY_MASK
                & ((TextView) row(1).findViewById(R.id.list_item_text)).getGravity());
        assertNotNull(((ImageView) activity.findViewById(R.id.list_background_imageview)).getDrawable());
    }

    @Test
    public void tapOpensStopAndSubListsStackUntilBack() {
        start("tour", "list");
        // Row 2 is "12 - Hall"; tapping it starts another activity carrying the stop id "hall"
        // instead of changing this screen.
        row(2).performClick();
        assertEquals("hall", shadowOf(activity).getNextStartedActivity().getStringExtra(StopFragment.ARG_STOP_ID));

        // Row 1, "Rooms", is itself a list, so it opens in this activity and starts nothing, as
        // the null next-started activity shows.
        open(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Rooms", AppHost.title(activity).toString());
        assertEquals(Arrays.asList("Cellar", "Attic"), rows());
        // Back pops the sub-list and restores the root list with its four rows.
        back();
        assertEquals("Museum", AppHost.title(activity).toString());
        assertEquals(4, rows().size());

        // A list with no linked stops shows no rows.
        open(3);
        assertTrue(rows().isEmpty());
        back();

        // Not the task root: back leaves.
        shadowOf(activity).setIsTaskRoot(false);
        ((StopFragment) activity.getSupportFragmentManager().getFragments().get(0)).refresh();
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coloursFromStopThenThemeThenResources() {
        start("tour", "list");
        // Arguments are the first row's text colour, the first row's background, then the list
        // background's colour.
        assertColours(0xFFFFEB3B, 0xFF1A237E, 0xFF795548);
        open(1);
        // Inside the "Rooms" sub-list the text and row colours change while the list background
        // stays 0xFF795548.
        assertColours(0xFF212121, 0xFFFFF8E1, 0xFF795548);
        start("plain", "plain");
        assertColours(0xFFFFFFFF, 0xFF37474F, 0xFFFFFFFF);
    }

    @Test
    public void thumbnailFormatFromStopThenThemeElseLeftAlign() {
        start("tour", "list");
        // No thumbnail: the left-aligned row.
        assertNull(row(0).findViewById(R.id.list_item_layout_banner));
        // Row 2 ("12 - Hall") shows its vignette 180 px tall with the gradient hidden.
        assertEquals(180, row(2).findViewById(R.id.list_item_vignette).getLayoutParams().height);
        assertEquals(View.GONE, row(2).findViewById(R.id.list_item_view_gradient).getVisibility());
        open(1);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
        assertEquals(-2, row(1).findViewById(R.id.list_item_vignette).getLayoutParams().height);
        start("plain", "plain");
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.list_item_vignette).getVisibility());
        assertNotNull(row(0).findViewById(R.id.list_item_layout));
    }

    private void assertColours(int text, int item, int background) {
        assertEquals(text, ((TextView) row(0).findViewById(R.id.list_item_text)).getCurrentTextColor());
        // Both casts throw ClassCastException if a background is anything but a plain
        // ColorDrawable.
        assertEquals(item, ((ColorDrawable) row(0).getBackground()).getColor());
        assertEquals(background, ((ColorDrawable) activity.findViewById(R.id.list_background_imageview).getBackground()).getColor());
    }

    private void open(int position) {
        row(position).performClick();
        // Lets the fragment change and the list layout finish before rows are read.
        AppHost.idle();
    }

    private void back() {
        // Simulates the action bar's up button, which has the platform id android.R.id.home.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHost.idle();
    }

    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.list_listview)).getChildAt(position);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.list_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String sub = text(row, R.id.list_item_txt_subtitle);
            // The keycode view's text carries its own separator. The root list shows keycode "12 -
            // " + text "Hall" + ", East wing" as "12 - Hall, East wing". A stop with no keycode
            // has an empty keycode text and gives "Garden, Outside".
            rows.add(text(row, R.id.list_item_txt_keycode) + text(row, R.id.list_item_text) + (sub.isEmpty() ? "" : ", " + sub));
        }
        return rows;
    }

    private static String text(View row, int id) {
        // Throws NullPointerException if the row layout has no view with this id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
