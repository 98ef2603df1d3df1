/*
 * Keeps one StopFragment as currentFragment and routes the activity's lifecycle, keys and menu to
 * it and to OrpheoActionBar. After a recreation, the fragment is taken back from the container
 * rather than rebuilt. Whether onPause pauses the stop depends on pauseStopOnLeave, which
 * startActivityForResult sets from each outgoing intent and onPause resets, and on whether a
 * configuration change is under way.
 */
package com.aldenor.orpheodroidui.stop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.databinding.StopBaseBinding;
import com.aldenor.orpheodroidui.menu.IMenuActivity;
import com.aldenor.orpheodroidui.navigation.IOrpheoActionBar;
import com.aldenor.orpheodroidui.navigation.OrpheoActionBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

/**
 * The launcher: loads the tour when none is current and shows one stop, given by
 * {@link StopFragment#ARG_STOP_ID} (else the tour's first stop), in the fragment StopFactory
 * builds for its view.
 */
public class StopActivity extends AppCompatActivity implements IStopActivity, IMenuActivity {

    /**
     * Boolean extra read from the intents this activity starts; false keeps the stop's audio
     * playing while the started activity is shown. A missing extra counts as true.
     */
    private static final String EXTRA_STOP_PAUSE_AUDIO = "EXTRA_STOP_PAUSE_AUDIO";

    private static final Logger LOG = LoggerFactory.getLogger(StopActivity.class);

    private StopBaseBinding binding;
    private OrpheoActionBar orpheoActionBar;
    private StopFragment currentFragment;

    /**
     * False when the last intent started asked to keep the audio playing.
     */
    private boolean pauseStopOnLeave = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orpheoActionBar = new OrpheoActionBar(this);

        Tour tour = TourMLManager.getInstance().getCurrentTour();
        if (tour == null) {
            Uri data = getIntent().getData();
            // Uses the path part of the data Uri; with no data or no path, it falls back to
            // tour.xml in the app's files directory.
            File file = (data != null && data.getPath() != null)
                    ? new File(data.getPath()) : new File(getFilesDir(), "tour.xml");
            try {
                tour = TourMLManager.getInstance().loadTour(file);
            } catch (Exception e) {
                LOG.error("Unable to load the tour " + file, e);
            }
            // Covers both a load that threw and a null result; the activity closes before any
            // layout is set.
            if (tour == null) {
                finish();
                return;
            }
        }

        binding = StopBaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Only a fresh start builds a fragment; after a recreation, the fragment manager has
        // already restored one into the container.
        if (savedInstanceState == null) {
            String stopId = getIntent().getStringExtra(StopFragment.ARG_STOP_ID);
            Stop stop = null;
            if (stopId != null) {
                stop = TourMLManager.getInstance().getStopById(tour, stopId);
            } else if (tour.getStopList() != null && !tour.getStopList().isEmpty()) {
                stop = tour.getStopList().get(0);
            }
            if (stop == null) {
                LOG.error("No stop to show for id " + stopId);
                finish();
                return;
            }

            // An EXTRA_STOP_VIEW set by StopFactory.stopActivityIntent overrides the stop's own
            // view, for example to show an audio stop as "Poi LIST".
            String view = getIntent().getStringExtra(StopFactory.EXTRA_STOP_VIEW);
            if (view == null) {
                view = stop.getView();
            }

            currentFragment = StopFactory.createFragment(stop, view);
            if (currentFragment == null) {
                LOG.error("No screen for the view " + view);
                finish();
                return;
            }

            // Passes the intent's extras (ARG_TITLE, ARG_URL, ...) on to the fragment.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Merged into the fragment's existing arguments before the transaction commits, so
                // the fragment sees them from its first lifecycle call.
                currentFragment.getArguments().putAll(extras);
            }

            getSupportFragmentManager().beginTransaction()
                    .add(binding.stopContent.getId(), currentFragment)
                    .commit();
        } else {
            // Anything other than a StopFragment in the container leaves no stop to drive, so the
            // activity closes.
            Fragment fragment = getSupportFragmentManager().findFragmentById(binding.stopContent.getId());
            if (!(fragment instanceof StopFragment)) {
                finish();
                return;
            }
            currentFragment = (StopFragment) fragment;
        }

        setRequestedOrientation(currentFragment.preferredScreenOrientation());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (currentFragment == null) {
            return;
        }

        StopFragment fragment = currentFragment;
        // Needs both a chained stop and a known next stop; otherwise the button is GONE, not just
        // invisible, and takes no space.
        boolean chained = fragment.isChainedStop() && fragment.getChainingStop() != null;
        binding.stopChainingNext.setVisibility(chained ? View.VISIBLE : View.GONE);
        binding.stopChainingNext.setOnClickListener(v -> fragment.openNextStop());
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (currentFragment == null) {
            return;
        }

        // A rotation does not leave the stop: it keeps its state through onSaveInstanceState.
        if (pauseStopOnLeave && !isChangingConfigurations()) {
            currentFragment.onPauseStop();
        } else {
            // Kept playing once, for the activity that asked for it.
            pauseStopOnLeave = true;
        }
    }

    /**
     * Every start of an activity, from this activity or its fragments, goes through here.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // A null intent, or one without the extra, keeps the default of pausing.
        pauseStopOnLeave = intent == null || intent.getBooleanExtra(EXTRA_STOP_PAUSE_AUDIO, true);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment != null && currentFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return orpheoActionBar == null || orpheoActionBar.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (orpheoActionBar != null && orpheoActionBar.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public IOrpheoActionBar getOrpheoActionBar() {
        return orpheoActionBar;
    }

    @Override
    public boolean isCurrentFragment(Fragment fragment) {
        return fragment != null && fragment == currentFragment;
    }

    @Override
    public void openStop(Tour tour, Stop stop, boolean addToBackStack, boolean animated) {
        // Ignores addToBackStack and animated: each stop opens in a new StopActivity.
        StopLauncher.openStop(this, stop, tour);
    }
}
