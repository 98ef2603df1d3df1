/*
 * Turns infrared codes into stop triggers. onCode records the arrival time and posts to the main
 * thread. There the code is matched against each stop's keycode property in the current tour, and
 * a new Trigger for the first match goes to the observers. pauseInfraredTriggeringDuring sets a
 * deadline in uptime milliseconds; codes received before it are dropped.
 */
package com.aldenor.orpheodroidui.triggering.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.triggering.Trigger;
import com.aldenor.orpheodroidui.triggering.observers.ITriggeringServiceObserver;

import java.util.List;

/**
 * Triggers the current tour's stop whose {@code keycode} is the code received, on the main
 * thread, unless paused.
 */
public class InfraredTriggeringManager implements IInfraredTriggeringManager {

    private final List<ITriggeringServiceObserver> observers;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Uptime deadline; it starts at 0, so nothing is paused at first.
     */
    private long pausedUntil;

    public InfraredTriggeringManager(List<ITriggeringServiceObserver> observers) {
        this.observers = observers;
    }

    @Override
    public void pauseInfraredTriggeringDuring(int ms) {
        pausedUntil = SystemClock.uptimeMillis() + ms;
    }

    /**
     * Called with each code the receiver picks up, on any thread.
     */
    public void onCode(int code) {
        // Taken before posting, so the pause is judged at arrival time. For example, a 2000 ms
        // pause set at uptime 1000 drops a code at 2500 and lets one at 3000 through.
        long received = SystemClock.uptimeMillis();
        main.post(() -> {
            Tour tour = TourMLManager.getInstance().getCurrentTour();
            if (received < pausedUntil || tour == null) return;
            for (Stop stop : tour.getStopList()) {
                Integer keycode = TourMLManager.getInstance().getIntProperty(stop, "keycode");
                if (keycode != null && keycode == code) {
                    Trigger trigger = new Trigger();
                    trigger.setKeycode(code);
                    trigger.setStop(stop);
                    for (ITriggeringServiceObserver observer : observers) {
                        if (observer.triggerStop(trigger)) break;
                    }
                    return;
                }
            }
        });
    }
}
