// Stand-in for LitePal (not served here): opens the SQLite database named in assets/litepal.xml and
// creates a table for each mapped class.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.crud.TableMapping;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the database again whenever LitePalApplication's context changes, and then runs CREATE
 * TABLE IF NOT EXISTS for each mapped class.
 */
public class Connector {
    private static Context sOpenedWith;
    private static SQLiteOpenHelper sHelper;

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sOpenedWith != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            String dbName = "litepal";
            int version = 1;
            final List<String> mappings = new ArrayList<String>();
            try {
                InputStream in = context.getAssets().open("litepal.xml");
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                        if (type != XmlPullParser.START_TAG) {
                            continue;
                        }
                        if ("dbname".equals(parser.getName())) {
                            dbName = parser.getAttributeValue(null, "value");
                        } else if ("version".equals(parser.getName())) {
                            version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                        } else if ("mapping".equals(parser.getName())) {
                            mappings.add(parser.getAttributeValue(null, "class"));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read litepal.xml", e);
            }
            if (!dbName.endsWith(".db")) {
                dbName = dbName + ".db";
            }
            sHelper = new SQLiteOpenHelper(context, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // Empty here, so a higher version adds no columns, unlike LitePal, which alters
                // the tables to match the models.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            sOpenedWith = context;
            SQLiteDatabase db = sHelper.getWritableDatabase();
            for (String className : mappings) {
                try {
                    db.execSQL(TableMapping.createTableSql(Class.forName(className)));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("mapped class not found: " + className, e);
                }
            }
        }
        return sHelper.getWritableDatabase();
    }
}
