/*
 * Checks that DBOpenHelper upgrades a database left at version 1 rather than recreating it. The
 * test writes the old plu_table schema and one goods row directly through the context, stamps
 * version 1 and closes it, then opens the same file through the helper at the current version.
 * columns reads each table's column names so the test can check that the expected columns were
 * added.
 */
package lf.eScale.ui.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DBOpenHelperTest {

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(1));
            }
        }
        return names;
    }

    /** A scale updated from a version-1 database keeps its goods and gains every later table and column. */
    @Test
    public void upgradeFromFirstVersionKeepsGoodsAndAddsSalesTable() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase(Lb_Keys.eScale_DB_Name, Context.MODE_PRIVATE, null);
        old.execSQL("create table plu_table(plu_code varchar(20) PRIMARY KEY NOT NULL,sub_code varchar(30),group_no varchar(10),"
                + "unit_price float default(0),plu_name varchar(60),item_rem varchar(30),imageUrl varchar(100))");
        old.execSQL("insert into plu_table(plu_code,plu_name,unit_price) values('1001','苹果',6.5)");
        // A stored version below DATABASE_VERSION makes the helper run its upgrade path when
        // opened, instead of its create path.
        old.setVersion(1);
        old.close();

        // Opening for writing here is what runs the upgrade from version 1 to DATABASE_VERSION.
        SQLiteDatabase db = new DBOpenHelper(context, Lb_Keys.eScale_DB_Name, null, Lb_Keys.DATABASE_VERSION).getWritableDatabase();

        assertEquals(Lb_Keys.DATABASE_VERSION, db.getVersion());
        assertTrue(columns(db, "plu_table").containsAll(Set.of("lasttime", "click_count", "status", "tare_weight", "in_price")));
        assertTrue(columns(db, "weight_notes_table").containsAll(Set.of("item_tare", "ai_sid", "bUpLoad", "oper_time")));
        try (Cursor c = db.rawQuery("select plu_name, click_count, status from plu_table where plu_code='1001'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("苹果", c.getString(0));
            // Columns added to a row that already existed read as 0 here; getInt gives 0 for both
            // a default of 0 and a NULL.
            assertEquals(0, c.getInt(1));
            assertEquals(0, c.getInt(2));
        }
        db.close();
    }
}
