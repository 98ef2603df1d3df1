package com.aldenor.orpheodroidcontroller.persistence;

/**
 * Gives local copies of tour sources.
 */
public interface IDataPersistence {

    /**
     * Makes the source local and calls the handler, on the caller's thread, with it (or null).
     */
    void getSourceByUri(String uri, PersistenceHandler handler);
}
