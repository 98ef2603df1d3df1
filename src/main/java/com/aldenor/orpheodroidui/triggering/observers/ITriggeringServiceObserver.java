package com.aldenor.orpheodroidui.triggering.observers;

import com.aldenor.orpheodroidmodel.triggering.Trigger;

/**
 * Told by the {@link com.aldenor.orpheodroidui.triggering.service.TriggeringService} when a stop
 * is triggered or left.
 */
public interface ITriggeringServiceObserver {

    /**
     * @return true when this observer took the trigger: the observers after it are not told
     */
    boolean triggerStop(Trigger trigger);

    void exitTrigger(Trigger trigger);
}
