package com.aldenor.orpheodroidcontroller.persistence;

import com.aldenor.orpheodroidmodel.SourceDB;

/**
 * Receives a source made local, or null when it could not be had.
 */
public abstract class PersistenceHandler {

    public abstract void onSuccessLoadSource(SourceDB sourceDB);
}
