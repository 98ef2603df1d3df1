package com.aldenor.orpheodroidui.triggering.manager;

/**
 * Triggers stops by the codes the infrared receiver picks up.
 */
public interface IInfraredTriggeringManager {

    /**
     * Codes received during the next {@code ms} milliseconds trigger nothing.
     */
    void pauseInfraredTriggeringDuring(int ms);
}
