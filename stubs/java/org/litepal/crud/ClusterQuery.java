// Stand-in for LitePal (not served here): a query built from where/order and run by find.
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a where clause, its arguments and an order column; find reads the rows they select into
 * new model instances.
 */
public class ClusterQuery {
    private final String mWhere;
    private final String[] mArgs;
    private String mOrderBy;

    ClusterQuery(String where, String[] args) {
        mWhere = where;
        mArgs = args;
    }

    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        ArrayList<T> result = new ArrayList<T>();
        Cursor cursor = Connector.getDatabase().query(TableMapping.tableName(modelClass), null,
                mWhere, mArgs, null, null, mOrderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(TableMapping.fromCursor(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
