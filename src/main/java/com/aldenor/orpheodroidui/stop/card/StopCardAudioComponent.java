package com.aldenor.orpheodroidui.stop.card;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent;

/**
 * The card's audio component: it plays the stop's audio as the audio stop's does. The card then
 * moves the controller out of the audio layout, under its gallery, and keeps it shown.
 */
public class StopCardAudioComponent extends StopAudioComponent {

    public StopCardAudioComponent(IDataPersistence persistence) {
        super(persistence);
    }
}
