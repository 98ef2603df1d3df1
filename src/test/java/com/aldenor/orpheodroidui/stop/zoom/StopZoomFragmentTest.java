/*
 * Robolectric tests, with native graphics, of the zoom stop in tours/zoom/tour.xml. start opens a
 * stop and settles. settle advances the main looper in 50 ms steps, drawing the whole window each
 * time, so the panel slide, zoom animations and background tile fetches all complete. tileColour
 * then samples a pixel of the drawn window to tell which tile level is shown. The tests check the
 * fitted and zoomed scale and scroll, the panel colours and the description HTML. They also check
 * ZoomConfig's defaults when it is parsed from JSON alone.
 */
package com.aldenor.orpheodroidui.stop.zoom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.AppHost;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.map.tileview.MyTileView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The zoom stop on tours/zoom: a 1024 x 768 image, tile levels 0, 1, 2 red, green, blue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopZoomFragmentTest {

    private StopActivity activity;

    @Test
    public void zipIsUnpackedAndItsTilesShowFittedToWidth() {
        start("harbour");
        // Checks for one tile from the stop's archive, unpacked under the app's external files
        // directory.
        assertTrue(new File(activity.getExternalFilesDir(null), "zips/zoom/tiles/2-3-2.jpg").isFile());
        // The colour is read from the sliding layout's parent, not from the layout itself.
        assertEquals(0xFF222222, background(R.id.stop_zoom_sliding_layout, true));
        // Fitted to width, the 1024 px wide image fills the view. A 320 px wide view gives a scale
        // of 320 / 1024 = 0.3125.
        assertEquals(tiles().getWidth() / 1024f, tiles().getScale(), 1e-4);
        // Green shows the middle level is drawn at the fitted scale.
        assertEquals(Color.GREEN, tileColour());
    }

    @Test
    public void tappingAVignetteDescribesItsPointAndZoomsOntoIt() {
        start("harbour");
        RecyclerView points = activity.findViewById(R.id.stop_zoom_recycler_points);
        assertEquals(3, points.getAdapter().getItemCount());
        assertTrue(description().contains("The harbour at dawn."));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.stop_zoom_sliding_layout);
        ImageView icon = activity.findViewById(R.id.stop_zoom_sliding_content_img_expand);
        panel.setPanelState(PanelState.COLLAPSED);
        // Lets the collapse finish so the icon rotation below is final.
        settle();
        assertEquals(0f, icon.getRotation(), 0);

        // The second vignette's point sits at content (512, 256).
        points.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        assertEquals(180f, icon.getRotation(), 0);
        assertTrue(description().contains("The boats."));
        // Zooming on the point makes 512 content pixels span the view width. A 1080 px view gives
        // a scale of 2.109, scrollX 1080 - 540 = 540 (x = 512 centred) and scrollY 540 (y = 256 at
        // the top).
        float scale = tiles().getWidth() / 512f;
        assertEquals(scale, tiles().getScale(), 1e-4);
        assertEquals(Math.round(512 * scale - tiles().getWidth() / 2f), tiles().getScrollX());
        assertEquals(Math.round(256 * scale), tiles().getScrollY());
        // At this scale only the largest level, blue, reaches it.
        assertEquals(Color.BLUE, tileColour());
        assertEquals(0xFFFFEEAA, background(R.id.stop_zoom_sliding_content, false));
        // On expansion the icon is tinted black with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
    }

    @Test
    public void offsetsWidenTheScrollRangeAndTheListenerHearsTheScale() {
        start("harbour");
        MyTileView tiles = tiles();
        float fit = tiles.getScale();
        float[] heard = new float[2];
        tiles.registerForScaleChanged((newScale, oldScale) -> {
            heard[0] = newScale;
            heard[1] = oldScale;
        });
        tiles.setScale(0.5f);
        // The listener gets the new scale first and the old, fitted one second. From here on the
        // content measures 512 x 384 at scale 0.5.
        assertArrayEquals(new float[]{0.5f, fit}, heard, 1e-4f);

        // The bottom offset starts at half the view height less 48.
        assertEquals(tiles.getHeight() / 2 - 48, tiles.getOffsetBottom());
        tiles.setOffsetLeft(40);
        tiles.setOffsetTop(30);
        tiles.setOffsetRight(20);
        // Scrolling far past the start stops at minus the left and top offsets.
        tiles.scrollTo(-1000, -1000);
        assertEquals(-40, tiles.getScrollX());
        assertEquals(-30, tiles.getScrollY());
        // The far end is the scaled size less the view size plus the right or bottom offset. For
        // example, 512 - width + 20 horizontally; vertically the overflow is floored at 0 before
        // the offset is added.
        tiles.scrollTo(10000, 10000);
        assertEquals(512 - tiles.getWidth() + 20, tiles.getScrollX());
        assertEquals(Math.max(0, 384 - tiles.getHeight()) + tiles.getOffsetBottom(), tiles.getScrollY());
    }

    @Test
    public void invalidConfigGivesTheDefaults() {
        start("bad");
        assertEquals("Broken config", AppHost.title(activity).toString());
        // The bad config gives no points, the default colours below and a scale of 0.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.stop_zoom_recycler_points)).getAdapter().getItemCount());
        assertEquals(Color.BLACK, background(R.id.stop_zoom_sliding_layout, true));
        assertEquals(Color.WHITE, background(R.id.stop_zoom_sliding_content, false));
        assertEquals(0f, tiles().getScale(), 0);
    }

    @Test
    public void eachConfigKeyHasADefault() throws Exception {
        // Only maxZoom and one point's id are given; every other key falls back to its default.
        ZoomConfig config = ZoomConfig.fromJson(new JSONObject("{\"maxZoom\": 3, \"points\": [{\"id\": 4}]}"));
        assertEquals(3f, config.getMaxZoom(), 0);
        assertFalse(config.getDisplayDescription());
        assertEquals(new Point(0, 0), config.getImageSize());
        assertEquals("", config.getDescription());
        assertEquals(Color.BLACK, config.getBgColor());
        assertEquals(Color.WHITE, config.getDescriptionBgColor());
        ZoomPoint point = config.getPoints().get(0);
        assertEquals(4, point.getId());
        // A point with no x gets -1.
        assertEquals(-1, point.getX());
        assertEquals("", point.getHtml());
        assertTrue(point.getArea().isEmpty());
    }

    @Test
    public void tilesComeFromTheSmallestLevelReachingTheScale() {
        start("harbour");
        // At 0.5 the green level still reaches the scale, and at 0.51 only blue does. So the green
        // level's scale lies in [0.5, 0.51).
        tiles().setScale(0.5f);
        settle();
        assertEquals(Color.GREEN, tileColour());
        tiles().setScale(0.51f);
        settle();
        assertEquals(Color.BLUE, tileColour());
    }

    @Test
    public void anImageUnderOneTileGetsItsLevel() {
        // This stop's image needs no more than one tile, so the smallest, red level is shown.
        start("small");
        assertEquals(Color.RED, tileColour());
    }

    @Test
    public void pointScaleStaysBetweenFitTopAndMaxZoom() {
        start("harbour");
        RecyclerView points = activity.findViewById(R.id.stop_zoom_recycler_points);
        points.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        // The third point zooms to a scale equal to the screen density.
        assertEquals(activity.getResources().getDisplayMetrics().density, tiles().getScale(), 1e-4);
        // A scale of 0 is raised back to the fitted width scale.
        tiles().setScale(0);
        assertEquals(tiles().getWidth() / 1024f, tiles().getScale(), 1e-4);
    }

    private void start(String stop) {
        activity = AppHost.start(new File("src/test/resources/tours/zoom/tour.xml"), stop).get();
        // Settles at once so every test starts after the opening slide and first tile fetch.
        settle();
    }

    /** Past the 2 s slide, and the tiles fetched; the panel slides as it is drawn. */
    private void settle() {
        // 60 steps of 50 ms cover 3 s of looper time.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            draw();
        }
        // Runs whatever the final draw queued.
        AppHost.idle();
    }

    private Bitmap draw() {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view is not laid out yet and has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private MyTileView tiles() {
        return activity.findViewById(R.id.stop_zoom_tileview);
    }

    private int background(int id, boolean parent) {
        View view = activity.findViewById(id);
        // With parent true the colour comes from the view's parent; either background must be a
        // ColorDrawable.
        return ((ColorDrawable) (parent ? (View) view.getParent() : view).getBackground()).getColor();
    }

    private String description() {
        // Reads the HTML last passed to loadDataWithBaseURL on the description WebView.
        return shadowOf((WebView) activity.findViewById(R.id.stop_zoom_text_description)).getLastLoadDataWithBaseURL().data;
    }

    /** The colour near the tile view's top left, each channel shown as 0 or 255 (the panel dims it). */
    private int tileColour() {
        Bitmap bitmap = draw();
        int[] at = new int[2];
        tiles().getLocationInWindow(at);
        // Samples 10 px in from the tile view's top-left corner, in window coordinates.
        int pixel = bitmap.getPixel(at[0] + 10, at[1] + 10);
        // Any non-zero channel counts as full, so a pixel dimmed to (0, 90, 0) still gives
        // Color.GREEN.
        return Color.rgb(Color.red(pixel) > 0 ? 255 : 0, Color.green(pixel) > 0 ? 255 : 0, Color.blue(pixel) > 0 ? 255 : 0);
    }
}
