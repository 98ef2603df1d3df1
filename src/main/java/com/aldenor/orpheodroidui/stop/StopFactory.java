/*
 * Maps a stop and a view name to a StopFragment wrapping the matching screen fragment, and builds
 * StopActivity intents that carry the stop id and, optionally, a view override. A view name with
 * no case here yields null, which makes StopActivity finish.
 */
package com.aldenor.orpheodroidui.stop;

import android.app.Activity;
import android.content.Intent;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.stop.audio.StopAudioFragment;
import com.aldenor.orpheodroidui.stop.card.StopCardFragment;
import com.aldenor.orpheodroidui.stop.draganddrop.StopDragAndDropFragment;
import com.aldenor.orpheodroidui.stop.html.StopHTMLFragment;
import com.aldenor.orpheodroidui.stop.keyboard.StopKeyboardFragment;
import com.aldenor.orpheodroidui.stop.list.StopListFragment;
import com.aldenor.orpheodroidui.stop.news.StopNewsFragment;
import com.aldenor.orpheodroidui.stop.next.StopNextFragment;
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowFragment;
import com.aldenor.orpheodroidui.stop.video.StopVideoFragment;
import com.aldenor.orpheodroidui.stop.zoom.StopZoomFragment;

/**
 * Builds the intents that open a stop in {@link StopActivity}, and the fragment that shows a
 * stop for its view.
 */
public class StopFactory {

    /**
     * Read back by StopActivity.onCreate; when it is absent, the stop's own view is used.
     */
    public static final String EXTRA_STOP_VIEW = "EXTRA_STOP_VIEW";

    public static Intent stopActivityIntent(Activity activity, Stop stop) {
        Intent intent = new Intent(activity, StopActivity.class);
        // Only the id travels; StopActivity looks the stop up again in the current tour, so the
        // stop must belong to that tour.
        intent.putExtra(StopFragment.ARG_STOP_ID, stop.getId());
        return intent;
    }

    /**
     * @param view the screen to show the stop with, instead of the stop's own view
     */
    public static Intent stopActivityIntent(Activity activity, Stop stop, String view) {
        Intent intent = stopActivityIntent(activity, stop);
        // A null view still sets the extra, but StopActivity then reads null and falls back to the
        // stop's own view.
        intent.putExtra(EXTRA_STOP_VIEW, view);
        return intent;
    }

    /**
     * @return the fragment for the view, or null when no screen shows it
     */
    public static StopFragment createFragment(Stop stop, String view) {
        // Null input returns null just like an unknown view, and the caller treats both the same
        // way.
        if (stop == null || view == null) {
            return null;
        }

        // Matching is exact and case-sensitive; for example, "Poi audio" or "Poi AUDIO " falls to
        // default and yields null.
        switch (view) {
            case "Poi AUDIO":
                // Each case makes a new screen fragment and passes only the stop id.
                return StopFragment.newInstance(new StopAudioFragment(), stop.getId());
            case "Poi CARD":
                return StopFragment.newInstance(new StopCardFragment(), stop.getId());
            case "Poi HTML":
                return StopFragment.newInstance(new StopHTMLFragment(), stop.getId());
            case "Poi LIST":
                return StopFragment.newInstance(new StopListFragment(), stop.getId());
            case "Poi NEWS":
                return StopFragment.newInstance(new StopNewsFragment(), stop.getId());
            case "Poi KEYBOARD":
                return StopFragment.newInstance(new StopKeyboardFragment(), stop.getId());
            case "Poi NEXT":
                return StopFragment.newInstance(new StopNextFragment(), stop.getId());
            case "Poi SLIDESHOW":
                return StopFragment.newInstance(new StopSlideShowFragment(), stop.getId());
            case "Poi DRAGANDDROP":
                return StopFragment.newInstance(new StopDragAndDropFragment(), stop.getId());
            case "Poi ZOOM":
                return StopFragment.newInstance(new StopZoomFragment(), stop.getId());
            case "Poi VIDEO":
                return StopFragment.newInstance(new StopVideoFragment(), stop.getId());
            default:
                return null;
        }
    }
}
