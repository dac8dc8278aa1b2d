// Stand-in for LitePal (not served here): a model whose fields are columns of its table; save,
// update and query through SQLite, conditions being SQL with ? placeholders and their values.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * baseObjId ties an instance to its row: save updates that row if it still exists, and otherwise
 * inserts and stores the new row id there and in an id field. The static helpers take a clause
 * first, followed by its argument values.
 */
public class DataSupport {
    transient long baseObjId;

    public synchronized boolean save() {
        SQLiteDatabase db = Connector.getDatabase();
        String table = TableMapping.tableName(getClass());
        ContentValues values = TableMapping.toValues(this, false);
        if (baseObjId > 0
                && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long rowId = db.insert(table, null, values);
        if (rowId == -1) {
            return false;
        }
        baseObjId = rowId;
        Field id = TableMapping.idField(getClass());
        if (id != null) {
            try {
                TableMapping.setNumber(id, this, rowId);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /**
     * Writes the fields that differ from a newly created instance to every matching row.
     */
    public synchronized int updateAll(String... conditions) {
        ContentValues values = TableMapping.toValues(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return Connector.getDatabase().update(TableMapping.tableName(getClass()), values,
                clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return Connector.getDatabase().update(TableMapping.tableName(modelClass), values,
                clause(conditions), args(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Connector.getDatabase().delete(TableMapping.tableName(modelClass),
                clause(conditions), args(conditions));
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return DatabaseUtils.queryNumEntries(Connector.getDatabase(), TableMapping.tableName(modelClass),
                clause(conditions), args(conditions)) > 0;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery(null, null).find(modelClass);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(clause(conditions), args(conditions));
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery(null, null).order(column);
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length <= 1 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
