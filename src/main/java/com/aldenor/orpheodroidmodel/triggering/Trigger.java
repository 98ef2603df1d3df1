package com.aldenor.orpheodroidmodel.triggering;

import com.aldenor.orpheodroidmodel.tourml.Stop;

/**
 * Something that opens a stop: a keycode and the stop it leads to.
 */
public class Trigger {

    private int keycode;
    private Stop stop;

    public int getKeycode() {
        return keycode;
    }

    public void setKeycode(int keycode) {
        this.keycode = keycode;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }
}
