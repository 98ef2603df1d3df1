package com.aldenor.orpheodroidui;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

/**
 * The application: holds the debug flag and routes audio to the loudspeaker on demand.
 */
public class OrpheoApplication extends Application {

    public static boolean isDebugModeEnabled = false;

    private boolean forceSpeaker = false;

    /**
     * Routes the audio to the loudspeaker, or back to the normal output when it already is.
     */
    public void toggleForceSpeaker() {
        forceSpeaker = !forceSpeaker;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(forceSpeaker ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(forceSpeaker);
    }
}
