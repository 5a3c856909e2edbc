/*
 * Subclasses LitePal's DataSupport so that save and saveOrUpdate catch SQLiteFullException and
 * return false instead of throwing. Both methods are synchronized on the instance, so concurrent
 * saves of one record run one at a time.
 */
package com.renrafen.lib.weatherdata.core;

import android.database.sqlite.SQLiteFullException;

import org.litepal.crud.DataSupport;

/**
 * Description:<br>
 * swallows android.database.sqlite.SQLiteFullException thrown while saving
 */
public class DataSupportPatch extends DataSupport {

    @Override
    public synchronized boolean save() {
        // Stays false when the exception is caught, so a full database looks like an ordinary
        // failed save.
        boolean isSaveOK = false;
        try {
            isSaveOK = super.save();
        } catch (SQLiteFullException e) {

        }
        return isSaveOK;
    }

    @Override
    public synchronized boolean saveOrUpdate(String... conditions) {
        boolean isSaveOK = false;
        try {
            isSaveOK = super.saveOrUpdate(conditions);
        } catch (SQLiteFullException e) {

        }
        return isSaveOK;
    }
}
