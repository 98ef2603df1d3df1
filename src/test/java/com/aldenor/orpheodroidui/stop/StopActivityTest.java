/*
 * Starts the "next" stop of the next test tour through AppHost, and checks that the action bar
 * shows the stop's title and the next button names the following stop.
 */
package com.aldenor.orpheodroidui.stop;

import android.widget.Button;

import com.aldenor.orpheodroidui.AppHost;
import com.aldenor.orpheodroidui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StopActivityTest {

    @Test
    public void startShowsStopTitleAndNextStopOnButton() {
        StopActivity activity = AppHost.start(new File("src/test/resources/tours/next/tour.xml"), "next").get();

        assertEquals("Entrance", AppHost.title(activity).toString());
        Button next = activity.findViewById(R.id.stop_next_next);
        assertEquals("Great hall", next.getText().toString());
    }
}
