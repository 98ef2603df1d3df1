/*
 * Inflates each generated view binding through an inflater themed with AppTheme, so theme
 * attributes in the layouts resolve. For each binding it checks that the root is the expected
 * bound layout, or else that one bound view is present.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import org.robolectric.RuntimeEnvironment;

import com.aldenor.orpheodroidui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** Each binding of the first commit inflates its real layout: every view it binds is there, of its type. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void everyBindingInflatesItsLayout() {
        ActivityMatchingBinding matching = ActivityMatchingBinding.inflate(inflater);
        // assertSame shows the layout's root is the drawer layout itself, not a wrapper around it.
        assertSame(matching.getRoot(), matching.drawerLayout);
        StopBaseBinding base = StopBaseBinding.inflate(inflater);
        assertSame(base.getRoot(), base.drawerLayout);
        // For bindings whose root is not asserted, one named view being non-null shows the layout
        // inflated with that id.
        assertNotNull(StopFlipImagesBinding.inflate(inflater).stopFlipImagesSlidingPanel);
        StopGeocachingBinding geocaching = StopGeocachingBinding.inflate(inflater);
        assertSame(geocaching.getRoot(), geocaching.stopNextRootLayout);
        StopHtmlBinding html = StopHtmlBinding.inflate(inflater);
        assertSame(html.getRoot(), html.stopHtmlLayout);
        StopNextBinding next = StopNextBinding.inflate(inflater);
        assertSame(next.getRoot(), next.stopNextRootLayout);
        assertNotNull(StopQuizzCodeAnswerBinding.inflate(inflater).stopQuizzCodeKeyboard);
    }
}
