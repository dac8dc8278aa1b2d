/*
 * LitePal model holding a table name and two int flags for sync state and pending update, both
 * starting at 0. Extending DataSupport lets instances be saved and queried through LitePal.
 */
package com.valrivik.domain;

import org.litepal.crud.DataSupport;

public class SynchronizeData extends DataSupport{
    private int isSynchronize;
    private String tableName = "";
    private int id;
    private int hasUpdate;

    public int getIsSynchronize() {
        return isSynchronize;
    }

    public void setIsSynchronize(int isSynchronize) {
        this.isSynchronize = isSynchronize;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(int hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}
