/*
 * Drives the hosting activity's support action bar for stop screens, and falls back to the
 * activity title when there is no bar. initMenuPlus records the tour and the linked stops, then
 * invalidates the options menu so that onCreateOptionsMenu, forwarded from the activity, adds the
 * "+" item. Selecting that item through onOptionsItemSelected opens a dialog of those stops, and
 * picking one launches a new stop activity. The home/up item calls the stored back listener, or
 * finishes the activity when there is none.
 */
package com.aldenor.orpheodroidui.navigation;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Application;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.stop.StopLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link IOrpheoActionBar} over the support action bar of an activity. The activity forwards
 * {@link #onCreateOptionsMenu(Menu)} and {@link #onOptionsItemSelected(MenuItem)} to it.
 */
public class OrpheoActionBar implements IOrpheoActionBar {

    /**
     * Checked after android.R.id.home in onOptionsItemSelected, so it must differ from that id or
     * the "+" item would act as back.
     */
    private static final int MENU_PLUS_ID = 0x0f0f01;

    private final AppCompatActivity activity;
    private View.OnClickListener onClickBackListener;
    private Tour plusTour;
    /**
     * Empty until initMenuPlus runs, so no "+" shows before then; onCreateOptionsMenu also checks
     * for null.
     */
    private List<Stop> plusStops = new ArrayList<>();

    public OrpheoActionBar(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setTitle(String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }

    @Override
    public void displayBack(boolean display) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(display);
        }
    }

    @Override
    public void setOnClickBackListener(View.OnClickListener listener) {
        onClickBackListener = listener;
    }

    @Override
    public void displayHome(boolean display) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(display);
        }
    }

    @Override
    public void initMenuPlus(Application application, Tour tour, Stop stop) {
        plusTour = tour;
        plusStops = TourMLManager.getInstance().getNextStops(tour, stop);
        // Rebuilds the menu so that onCreateOptionsMenu adds or drops the "+" item for the new
        // list.
        activity.invalidateOptionsMenu();
    }

    /**
     * Adds the "+" action when the current stop links to other stops.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (plusStops != null && !plusStops.isEmpty()) {
            menu.add(Menu.NONE, MENU_PLUS_ID, Menu.NONE, "+")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * Handles home/up (the back listener, else finishing the activity) and the "+" action.
     *
     * @return true when the item was handled
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (onClickBackListener != null) {
                // The decor view is passed as the clicked view, since a menu item has no view of
                // its own.
                onClickBackListener.onClick(activity.getWindow().getDecorView());
            } else {
                activity.finish();
            }
            return true;
        }
        if (item.getItemId() == MENU_PLUS_ID) {
            showPlusStops();
            return true;
        }
        return false;
    }

    private void showPlusStops() {
        // Copies the list and the tour now, so a later initMenuPlus can't change what a pick in
        // the open dialog opens; for example, index 2 always opens the third stop listed.
        final List<Stop> stops = new ArrayList<>(plusStops);
        final Tour tour = plusTour;
        String[] titles = new String[stops.size()];
        for (int i = 0; i < stops.size(); i++) {
            String title = stops.get(i).getTitle();
            titles[i] = title != null ? title : "";
        }

        new AlertDialog.Builder(activity)
                .setItems(titles, (dialog, which) -> StopLauncher.openStop(activity, stops.get(which), tour))
                .show();
    }
}
