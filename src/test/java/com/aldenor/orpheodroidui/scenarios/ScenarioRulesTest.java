/*
 * Checks ScenarioManager's visit records and TourMLManager's property lookups against the chain
 * and stop test tours. Visits are recorded per tour id and read back through the application
 * context. The property checks show which name wins when several are given, how colours and
 * integers are parsed, and the order of next stops.
 */
package com.aldenor.orpheodroidui.scenarios;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.aldenor.orpheodroidui.scenarios.ScenarioManager.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScenarioRulesTest {

    /**
     * The TourMLManager singleton is shared by both tests.
     */
    final TourMLManager m = TourMLManager.getInstance();

    @Test
    public void visitsAreKeptPerTourAndTheIntroIsNeverLastVisited() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Tour chain = m.loadTour(new File("src/test/resources/tours/chain/tour.xml"));
        Tour plain = m.loadTour(new File("src/test/resources/tours/stop/tour.xml"));
        visitStop(c, chain, m.getStopById(chain, "hall"));
        visitStop(c, chain, m.getStopById(chain, "intro"));
        visitStop(c, plain, m.getStopById(plain, "room"));
        // Visits are kept per tour id, so hall, visited in the chain tour, is not visited in the
        // stop tour.
        assertTrue(isVisited(c, "chain-tour", "intro"));
        assertFalse(isVisited(c, "stop-tour", "hall"));
        // intro was visited after hall, yet hall stays the last visited stop of the chain tour.
        assertEquals("hall", getLastVisitedStopId(c, "chain-tour"));
        assertEquals("room", getLastVisitedStopId(c, "stop-tour"));
        assertFalse(hasMapMarker(chain, m.getStopById(chain, "lost")));
    }

    @Test
    public void propertyLookupsAndNextStops() throws Exception {
        Tour tour = m.loadTour(new File("src/test/resources/tours/stop/tour.xml"));
        Stop hall = m.getStopById(tour, "hall"), code = m.getStopById(tour, "code"), room = m.getStopById(tour, "room");
        assertEquals("7", m.getProperty(code, asList("keycode", "poi_keycode")));
        // hall has keycode 12, yet the result is "true": with several names, the one listed first
        // wins when both are present.
        assertEquals("true", m.getProperty(hall, asList("poi_display_keycode", "keycode")));
        assertEquals((Integer) 12, m.getIntProperty(hall, "keycode"));
        // hall has a keycode of 12 but isProperty is false, so isProperty tests more than whether
        // the property is present.
        assertTrue(m.isProperty(room, "hide") && !m.isProperty(hall, "keycode"));
        assertEquals((Integer) 0xFF0000FF, m.getColorProperty(code, "poi_next_bg_color"));
        assertEquals((Integer) 0x80FFFFFF, m.getColorProperty(code, "poi_next_fg_color"));
        // An absent colour property gives null, not a default colour.
        assertNull(m.getColorProperty(code, "poi_next_button_bg_color"));
        assertEquals((Integer) 0xFFFF0000, m.getColorProperty(tour, "tour_color"));
        // Next stops come back in tour order.
        assertEquals(asList(code, room), m.getNextStops(tour, hall));
    }
}
