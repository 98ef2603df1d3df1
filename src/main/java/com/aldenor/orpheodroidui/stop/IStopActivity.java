package com.aldenor.orpheodroidui.stop;

import com.aldenor.orpheodroidui.navigation.IOrpheoActionBar;

/**
 * An activity hosting a {@link StopFragment}.
 */
public interface IStopActivity {

    IOrpheoActionBar getOrpheoActionBar();
}
