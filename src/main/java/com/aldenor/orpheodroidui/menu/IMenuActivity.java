package com.aldenor.orpheodroidui.menu;

import androidx.fragment.app.Fragment;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.navigation.IOrpheoActionBar;

/**
 * An activity that shows stop fragments and navigates between them.
 */
public interface IMenuActivity {

    /**
     * @return true when the given fragment is the one currently shown
     */
    boolean isCurrentFragment(Fragment fragment);

    void openStop(Tour tour, Stop stop, boolean addToBackStack, boolean animated);

    IOrpheoActionBar getOrpheoActionBar();
}
