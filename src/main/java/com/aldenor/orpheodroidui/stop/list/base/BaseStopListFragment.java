/*
 * Shows the stops returned by buildStopList for the current stop as an animated RecyclerView,
 * styled from stop properties first and theme properties as fallback. onCreateView finds the
 * views; onViewCreated wires the adapter, layout manager and decoration supplied by subclasses,
 * loads the background, then calls updateList. updateList records the current stop in a back
 * stack, resolves item colors and keycode options, optionally sorts, and hands everything to the
 * adapter. The action bar back button pops that stack to show earlier stops, and item clicks open
 * the chosen stop and log an analytics event.
 */
package com.aldenor.orpheodroidui.stop.list.base;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.IMenuActivity;
import com.aldenor.orpheodroidui.navigation.IOrpheoActionBar;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.StopLauncher;
import com.aldenor.orpheodroidui.stop.list.ListAdapter;
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base stops list
 */
@SuppressWarnings("unchecked")
public abstract class BaseStopListFragment extends StopFragment {

    /**
     * Stop property key read in updateList; item text is centered only when its value equals
     * "true", ignoring case.
     */
    protected static final String PROPERTY_ITEM_CENTER_TEXT = "list_item_center_text";

    protected RecyclerView listView;
    protected RelativeLayout mLayout;
    protected ImageView mBackground;
    protected ListAdapter listAdapter;

    /**
     * Stops shown by this fragment, in the order the user reached them; the last entry is the stop
     * on screen. updateList adds a stop only if absent, so the list has no duplicates.
     */
    private List<Stop> backStackStops = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.stop_list, container, false);

        mLayout = root.findViewById(R.id.list_layout);
        mBackground = root.findViewById(R.id.list_background_imageview);
        listView = root.findViewById(R.id.list_listview);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before updateList runs, because updateList calls
        // listAdapter.initWith.
        listAdapter = buildAdapter();
        listAdapter.setOnItemClickListener(this::onListItemClicked);
        listView.setLayoutManager(buildLayoutManager());
        listView.addItemDecoration(buildMarginItemDecoration());
        listView.setAdapter(listAdapter);

        // background image
        Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, "list_bg_image");
        if (asset != null) {
            DownloadManager.getInstance().downloadAsset(getActivity(), asset, dataPersistence, new DownloadAssetHandler() {
                @Override
                public void onDownloadedAsset(DownloadAsset downloadAsset) {
                    // Only the first source of the asset is used. The callback's thread is not
                    // guaranteed, so the view update is posted to the UI thread, and skipped if
                    // the fragment is no longer attached.
                    Source s = downloadAsset.getAsset().getSourceList().get(0);
                    if (s != null && s.getUri() != null && getActivity() != null) {
                        getActivity().runOnUiThread(() -> updateBackgroundImage(s.getUri()));
                    }
                }
            });
        } else if (ThemeManager.getInstance().getAssetUri("theme_list_bg_image") != null) {
            updateBackgroundImage(ThemeManager.getInstance().getAssetUri("theme_list_bg_image"));
        }

        // background color
        Integer backgroundColor = TourMLManager.getInstance().getColorProperty(mStop, "list_bg_color");
        // Precedence is the stop's list_bg_color, then the theme color, then white.
        if (backgroundColor == null) {
            backgroundColor = ThemeManager.getInstance().getColor("theme_list_bg_color", Color.WHITE);
        }
        mBackground.setBackgroundColor(backgroundColor);

        // update list
        if (mTour != null && mStop != null) {
            updateList();
        }
    }

    @Override
    public void refresh() {
        updateActionBar();

        if (isAdded()
                && getResources().getBoolean(R.bool.menu_force_fragments_redraw_layout)
                && mLayout != null) {
            // A zero delay still defers requestLayout to a later pass of the main message loop,
            // after refresh returns; whether this runs at all depends on a resource flag.
            mLayout.postDelayed(() -> mLayout.requestLayout(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // analytics
        if (getActivity() != null) {
            Bundle param = new Bundle();
            param.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_list));
            param.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, param);
        }

        updateActionBar();
    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();

        if (getMenuActivityCallback() != null && getMenuActivityCallback().isCurrentFragment(this)) {
            IOrpheoActionBar actionBar = getMenuActivityCallback().getOrpheoActionBar();

            // More than one entry means the user moved into child stops within this fragment.
            // Example: stack [A, B, C]; back sets mStop to B and removes C, leaving [A, B];
            // updateList then finds B already present and lists B's stops.
            if (backStackStops.size() > 1) {
                actionBar.displayBack(true);
                actionBar.setOnClickBackListener(v -> {
                    // back to previous stop
                    mStop = backStackStops.get(backStackStops.size() - 2);
                    backStackStops.remove(backStackStops.get(backStackStops.size() - 1));
                    updateDataMenuFragment();
                    updateList();
                });
            } else if (getActivity() != null && !getActivity().isTaskRoot()) {
                actionBar.displayBack(true);
                actionBar.setOnClickBackListener(v -> getActivity().finish());
            } else {
                actionBar.displayBack(false);
            }
        }
    }

    public void updateList() {

        // Resource colors are defaults. Text color is taken from the first set key among the
        // stop's list_item_text_color and list_text_color, then the theme keys. For the
        // background, the stop's list_item_bg_color overrides either theme key.
        int bg_color = getResources().getColor(R.color.list_item_bg);
        int text_color = getResources().getColor(R.color.list_item_text);

        // Navigating through the back button reuses a stop already in the stack, so it is not
        // appended again.
        if (!backStackStops.contains(mStop)) {
            backStackStops.add(mStop);
        }

        // text color
        if (TourMLManager.getInstance().getColorProperty(mStop, "list_item_text_color") != null)
            text_color = TourMLManager.getInstance().getColorProperty(mStop, "list_item_text_color");
        else if (TourMLManager.getInstance().getColorProperty(mStop, "list_text_color") != null)
            text_color = TourMLManager.getInstance().getColorProperty(mStop, "list_text_color");
        else if (ThemeManager.getInstance().getProperty("theme_list_item_text_color") != null)
            text_color = ThemeManager.getInstance().getProperty("theme_list_item_text_color");
        else if (ThemeManager.getInstance().getProperty("theme_listitem_text_color") != null)
            text_color = ThemeManager.getInstance().getProperty("theme_listitem_text_color");

        // background color
        if (ThemeManager.getInstance().getProperty("theme_listitem_bg_color") != null)
            bg_color = ThemeManager.getInstance().getProperty("theme_listitem_bg_color");
        else if (ThemeManager.getInstance().getProperty("theme_list_item_bg_color") != null)
            bg_color = ThemeManager.getInstance().getProperty("theme_list_item_bg_color");

        // background color
        if (TourMLManager.getInstance().getColorProperty(mStop, "list_item_bg_color") != null)
            bg_color = TourMLManager.getInstance().getColorProperty(mStop, "list_item_bg_color");

        // builds, fill and display the list
        boolean displayCode = false;
        // Both options default to false. Entries with a null name or value are skipped, a later
        // duplicate key overrides an earlier one, and parseBoolean gives true only for "true"
        // ignoring case.
        boolean orderByCode = false;
        PropertySet set;
        if ((set = mStop.getPropertySet()) != null) {
            if (set.getList() != null) {
                for (Property prop : set.getList()) {
                    if (prop.getName() == null || prop.getProperty() == null)
                        continue;
                    if (prop.getName().equalsIgnoreCase("list_display_keycode")) {
                        displayCode = Boolean.parseBoolean(prop.getProperty());
                    } else if (prop.getName().equalsIgnoreCase("list_sort_by_keycode")) {
                        orderByCode = Boolean.parseBoolean(prop.getProperty());
                    }
                }
            }
        }

        // Subclasses may override buildStopList to supply a different set of stops.
        List<Stop> stops = buildStopList();
        if (orderByCode) {
            // orderStopByCode sorts the list in place and returns the same instance.
            stops = orderStopByCode(stops);
        }

        // clean far all animations
        listView.clearAnimation();

        // slide the listview from right to left
        AnimationSet animationSet = new AnimationSet(true);

        // Moves each item from one parent width to the right to its final position, so rows slide
        // in from the right edge.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        animation.setDuration(300);

        animationSet.addAnimation(animation);

        // A delay of 0.5 starts each row half an animation later than the previous one, so rows
        // begin 150 ms apart.
        LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.5f);
        listView.setLayoutAnimation(controller);

        boolean centerText = "true".equalsIgnoreCase(TourMLManager.getInstance().getProperty(mStop, PROPERTY_ITEM_CENTER_TEXT));
        listAdapter.initWith(stops, displayCode, centerText, bg_color, text_color, getThumbnailFormat(mStop));

        // update actionbar
        updateActionBar();
    }

    /**
     * Reads the adapter, so this is valid only after onViewCreated has built it.
     */
    public List<Stop> getStops() {
        return listAdapter.getStops();
    }

    protected List<Stop> buildStopList() {
        return TourMLManager.getInstance().getNextStops(mTour, mStop);
    }

    protected void openStop(Stop stop) {
        if (stop != null && getActivity() != null) {
            // Inside a menu activity the stop opens in place; otherwise StopLauncher opens it.
            if (getActivity() instanceof IMenuActivity) {
                ((IMenuActivity) getActivity()).openStop(mTour, stop, false, false);
            } else {
                StopLauncher.openStop(getActivity(), stop, mTour);
            }

            // analytics
            Bundle param = new Bundle();
            // The event is logged after either route of opening, using mTour, so a tour is
            // expected here.
            param.putString(getResources().getString(R.string.analytics_parameter_tour_locale), mTour.getLang());
            param.putString(getResources().getString(R.string.analytics_parameter_poi_title), stop.getGATitle());
            param.putString(getResources().getString(R.string.analytics_parameter_poi_opened_from), getResources().getString(R.string.analytics_screen_list));
            FirebaseAnalytics.getInstance(getActivity()).logEvent(getResources().getString(R.string.analytics_event_select_poi), param);
        }
    }

    protected void updateBackgroundImage(String uri) {
        // Without data persistence no image is loaded, and the view keeps only its background
        // color.
        if (dataPersistence == null) return;
        AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, uri, mBackground);
    }

    protected List<Stop> orderStopByCode(List<Stop> stops) {
        Collections.sort(stops, new Comparator<Stop>() {
            @Override
            public int compare(Stop o1, Stop o2) {

                // Stops without a keycode get -1 and sort first; codes "12", none and "3" end up
                // ordered none, 3, 12. The ternary comparison avoids the overflow that subtracting
                // two ints could cause.
                int keycode1 = getCode(o1);
                int keycode2 = getCode(o2);
                return keycode1 == keycode2 ? 0 : keycode1 < keycode2 ? -1 : 1;
            }

            private Integer getCode(Stop stop) {
                // Looks the code up under keycode, poi_keycode and poi_code; a non-numeric value
                // makes parseInt throw NumberFormatException, which aborts the sort.
                String code = TourMLManager.getInstance().getProperty(stop, Arrays.asList("keycode", "poi_keycode", "poi_code"));
                return (code != null) ? Integer.parseInt(code) : -1;
            }
        });

        return stops;
    }

    @Override
    public int preferredScreenOrientation() {
        // Lets the list rotate with the sensor while respecting the user's rotation lock.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    /**
     * The list has no playback or pending work, so pause, resume and clear do nothing.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void clear() {
    }

    protected ListThumbnailFormat getThumbnailFormat(Stop stop) {
        // Stop properties take precedence over the theme key, and LeftAlign is used when none is
        // set.
        String format = TourMLManager.getInstance().getProperty(stop, Arrays.asList(
                "list_thumbnail_type",
                "list_item_thumbnail_type"
        ));

        if (format == null) {
            format = ThemeManager.getInstance().getPropertyString(
                    "theme_list_thumbnail_type"
            );
        }

        // Default value
        if (format == null) {
            return ListThumbnailFormat.LeftAlign;
        }

        // valueOf needs the exact enum constant name; any other text throws
        // IllegalArgumentException.
        return ListThumbnailFormat.valueOf(format);
    }

    /**
     * Hook for subclasses; by default a click opens the tapped stop.
     */
    protected void onListItemClicked(Stop stop) {
        openStop(stop);
    }

    /**
     * The three builders are called once each in onViewCreated, before the list is first filled.
     */
    protected abstract ListAdapter buildAdapter();

    protected abstract RecyclerView.LayoutManager buildLayoutManager();

    protected abstract RecyclerView.ItemDecoration buildMarginItemDecoration();
}
