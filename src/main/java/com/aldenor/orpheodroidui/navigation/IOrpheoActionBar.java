package com.aldenor.orpheodroidui.navigation;

import android.view.View;

import com.aldenor.orpheodroidmodel.tourml.Application;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

/**
 * The action bar as the stop screens drive it.
 */
public interface IOrpheoActionBar {

    void setTitle(String title);

    void displayBack(boolean display);

    void setOnClickBackListener(View.OnClickListener listener);

    void displayHome(boolean display);

    /**
     * Shows a "+" action listing the stops linked from the given stop, hidden when there are none.
     */
    void initMenuPlus(Application application, Tour tour, Stop stop);
}
