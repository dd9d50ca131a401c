/*
 * Creates and migrates the app's local SQLite database. onCreate issues the complete current
 * schema, from plu_table and its indexes to weight_notes_table, while onUpgrade brings an older
 * file forward one version step at a time. Migration goes through addTableColumn, which asks
 * checkColumnExists first so each ALTER runs only when the column name is absent. checkIndexExists
 * keeps an index from being created twice. The check helpers all read sqlite_master, close their
 * cursor in finally and yield false when the query throws, and downgrades leave the schema
 * untouched.
 */
package lf.eScale.ui.comm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Schema changes need edits in two places: a new database runs only onCreate, and an existing one
 * runs only onUpgrade. A new column must therefore go into the CREATE text and into a new upgrade
 * case.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory
            factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs only when the file has no schema yet. The "if not exists" clauses make the table
     * statements repeatable, but the three CREATE INDEX statements carry no such clause and would
     * throw if their index already existed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists plu_table(plu_code varchar(20) PRIMARY KEY NOT NULL," +
                "sub_code varchar(30),group_no varchar(10),unit_price float default(0),tare_no varchar(10),extra_text_no varchar(10)," +
                "label_no varchar(10),sell_by_days int default(0),best_before_days int default(0),fix_weight float default(0)," +
                "by_count byte default(0),open_price byte default(0),by_discount byte default(0)," +
                "plu_name varchar(60),plu_name2 varchar(60),item_rem varchar(30),second_price float default(0),price_rule varchar(10)," +
                "second_label_no varchar(10),pack_on_print byte default(0),sell_by_print byte default(0)," +
                "best_before_print byte default(0),qty_per_item byte default(0),nutrition_facts_no varchar(10),department_no varchar(10)," +
                "lasttime varchar(20),click_count int default(0),click_time datetime,bUpLoad byte default(0),status byte default(0)," +
                "tare_weight float default(0),in_price float default(0),imageUrl varchar(100))");
        db.execSQL("CREATE INDEX plu_table_plu_code_index on plu_table(plu_code)");
        db.execSQL("CREATE INDEX plu_table_sub_code_index on plu_table(sub_code)");
        db.execSQL("CREATE INDEX plu_table_item_rem_index on plu_table(item_rem)");

        db.execSQL("create table if not exists group_table(group_code varchar(10) PRIMARY KEY NOT NULL," +
                "parent_code varchar(10),group_name varchar(20),imageUrl varchar(100),group_tax float default(0))");
        db.execSQL("create table if not exists department_table(dept_code varchar(10) PRIMARY KEY NOT NULL,dept_name varchar(20))");
        db.execSQL("create table if not exists escale_table(escale_code varchar(10) PRIMARY KEY NOT NULL," +
                "escale_name varchar(20),booth_code varchar(10))");
        db.execSQL("create table if not exists shop_table(shop_code varchar(10) PRIMARY KEY NOT NULL,shop_name varchar(20))");
        db.execSQL("create table if not exists LayerStyle_table(id INTEGER PRIMARY KEY AUTOINCREMENT,StyleData varchar(1000))");
        db.execSQL("create table if not exists parameter_table(keyId varchar(30) PRIMARY KEY NOT NULL,keyValue varchar(100))");
        db.execSQL("create table if not exists attach_table(keyId INTEGER PRIMARY KEY NOT NULL," +
                "attach_field1 varchar(1000),attach_field2 varchar(1000),attach_field3 varchar(1000),attach_field4 varchar(1000))");
        db.execSQL("create table if not exists labstyle_table(mID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "labNo smallint default(0),labType byte default(0),txtValue varchar(100)," +
                "xPoint byte default(0),yPoint byte default(0),iWidth byte default(0),iHeight byte default(0)," +
                "rotate byte default(0),iAlign byte default(0),fontsize byte default(0))");
        db.execSQL("create table if not exists coderule_table(code varchar(10) PRIMARY KEY NOT NULL,codeType varchar(10),codeRule varchar(100))");
        db.execSQL("create table if not exists labcode_table(label_no varchar(10) PRIMARY KEY NOT NULL,code_no varchar(10))");
        db.execSQL("create table if not exists hotkey_table(mID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,class_no varchar(20),class_name varchar(20),item_no varchar(30),iIndex int default(0))");
        // AUTOINCREMENT on mID means SQLite never reuses an id of a deleted weighing record.
        db.execSQL("create table if not exists weight_notes_table(mID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "item_code varchar(20),item_name varchar(50),sale_price float default(0),sale_weight float default(0),sale_count float default(0)," +
                "sale_money float default(0),ini_weight float default(0),tare_weight float default(0),item_tare float default(0),bar_code varchar(20)," +
                "oper_code varchar(10),ai_sid varchar(50),is_recognize_ok byte default(0),is_top byte default(0),bUpLoad byte default(0),oper_time varchar(20))");
    }

    /**
     * Control enters at the case equal to oldVersion and runs every later case. For example,
     * oldVersion 15 adds five weight_notes_table columns, then the case 16 columns, then stops at
     * the break in case 17. newVersion is never read, and an oldVersion outside 1..17 reaches
     * default and changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 各分支依次贯穿执行，逐级补齐旧版本缺少的表和列
        switch (oldVersion) {
            case 1:
                addTableColumn(db, "plu_table", "lasttime", "varchar(20)");
            case 2:
            case 3:
                // Cases 2 and 3 share this block. The guard skips it for a database already at 3,
                // so attach_table is created here only when starting from 1 or 2.
                if (oldVersion < 3) {
                    db.execSQL("create table if not exists attach_table(keyId int PRIMARY KEY NOT NULL," +
                            "attach_field1 varchar(1000),attach_field2 varchar(1000),attach_field3 varchar(1000),attach_field4 varchar(1000))");
                }
            case 4:
            case 5:
                // Databases entering at 4 or 5 skip this. Older ones get labstyle_table with its
                // full column list, including iAlign and labNo.
                if (oldVersion < 4)
                    db.execSQL("create table if not exists labstyle_table(mID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "labNo smallint default(0),labType byte default(0),txtValue varchar(100)," +
                            "xPoint byte default(0),yPoint byte default(0),iWidth byte default(0),iHeight byte default(0)," +
                            "rotate byte default(0),iAlign byte default(0),fontsize byte default(0))");
            case 6:
                if (oldVersion < 6)
                    db.execSQL("create table if not exists coderule_table(code varchar(10) PRIMARY KEY NOT NULL,codeType varchar(10),codeRule varchar(100))");
                // Entering at 6 skips coderule_table but still creates labcode_table, because 6 <
                // 7.
                if (oldVersion < 7)
                    db.execSQL("create table if not exists labcode_table(label_no varchar(10) PRIMARY KEY NOT NULL,code_no varchar(10))");
            case 7:
                if (oldVersion < 8) {
                    addTableColumn(db, "plu_table", "click_count", "int default(0)");
                }
            case 8:
                if (oldVersion < 9) {
                    addTableColumn(db, "plu_table", "bUpLoad", "byte default(0)");
                }
            case 9:
                if (oldVersion < 10) {
                    addTableColumn(db, "plu_table", "click_time", "datetime");
                }
            case 10:
                if (oldVersion < 11) {
                    db.execSQL("create table if not exists hotkey_table(mID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,class_no varchar(20),class_name varchar(20),item_no varchar(20),iIndex int default(0))");
                }
            case 11:
                // The extra index check is needed because this CREATE INDEX has no "if not exists"
                // and would throw on a duplicate name.
                if (oldVersion < 12 && !checkIndexExists(db, "plu_table_index")) {
                    db.execSQL("CREATE INDEX plu_table_index on plu_table(plu_code,item_rem)");
                }
            case 12:
                // A labstyle_table created by the case 4/5 block already has iAlign in its CREATE
                // text, so addTableColumn finds it and issues no ALTER.
                if (oldVersion < 13) {
                    addTableColumn(db, "labstyle_table", "iAlign", "byte default(0)");
                }
            case 13:
                if (oldVersion < 14) {
                    addTableColumn(db, "labstyle_table", "labNo", "smallint default(0)");
                }
            case 14:
                if (oldVersion < 15) {
                    db.execSQL("create table if not exists weight_notes_table(mID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "item_code varchar(20),item_name varchar(50),sale_price float default(0),sale_weight float default(0),sale_count float default(0)," +
                            "sale_money float default(0),ini_weight float default(0),tare_weight float default(0),bar_code varchar(20)," +
                            "oper_code varchar(10),ai_sid varchar(50),is_recognize_ok byte default(0),is_top byte default(0),bUpLoad byte default(0),oper_time varchar(20))");
                    // When the CREATE above has just made the table, these three columns are
                    // already in its text and the calls do nothing. They only alter a
                    // weight_notes_table that existed with fewer columns.
                    addTableColumn(db, "weight_notes_table", "oper_code", "varchar(10)");
                    addTableColumn(db, "weight_notes_table", "oper_time", "varchar(20)");
                    addTableColumn(db, "weight_notes_table", "sale_weight", "float default(0)");
                }
            case 15:
                if (oldVersion < 16) {
                    addTableColumn(db, "weight_notes_table", "ini_weight", "float default(0)");
                    addTableColumn(db, "weight_notes_table", "tare_weight", "float default(0)");
                    addTableColumn(db, "weight_notes_table", "ai_sid", "varchar(50)");
                    addTableColumn(db, "weight_notes_table", "is_recognize_ok", "byte default(0)");
                    addTableColumn(db, "weight_notes_table", "is_top", "byte default(0)");
                }
            case 16:
                if (oldVersion < 17) {
                    addTableColumn(db, "weight_notes_table", "bUpLoad", "byte default(0)");
                    addTableColumn(db, "plu_table", "status", "byte default(0)");
                    addTableColumn(db, "plu_table", "tare_weight", "float default(0)");
                    addTableColumn(db, "plu_table", "in_price", "float default(0)");
                    // item_tare is not in the case 14 CREATE statement, so every upgraded
                    // weight_notes_table gets it here.
                    addTableColumn(db, "weight_notes_table", "item_tare", "float default(0)");
                }
            case 17:
                break;
            default:
        }
    }

    /**
     * Idempotent: the ALTER runs only when the check reports the column missing. The SQL is built
     * by concatenation, so the three arguments must be fixed identifiers and type text like those
     * onUpgrade passes. If the check itself fails and returns false, the ALTER can throw for an
     * existing column.
     */
    public void addTableColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        if (!checkColumnExists(db, tableName, columnName)) {
            String sql = "alter table " + tableName + " add " + columnName + " " + columnType;
            db.execSQL(sql);
        }
    }

    /**
     * Looks for columnName anywhere in the table's stored CREATE text through the %name% pattern.
     * SQLite rewrites that text on ALTER TABLE ADD COLUMN, so added columns are found too. The
     * match is on substrings and, for ASCII, ignores case, so checking "weight" on
     * weight_notes_table succeeds because of "sale_weight".
     */
    public boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {

        boolean result = false;
        Cursor c = null;
        try {
            c = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
            if (null != c && c.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }
        Log.e("DB", "checkColumnExists result=" + result);
        return result;
    }

    /**
     * True when any schema object, whether table, index, view or trigger, has exactly this name.
     */
    public boolean checkTableExists(SQLiteDatabase db, String tableName) {
        boolean result = false;
        Cursor c = null;
        try {
            c = db.rawQuery("select * from sqlite_master where name = ?", new String[]{tableName});
            if (null != c && c.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Uses the same exact-name query as checkTableExists, so a table with indexName would also
     * yield true.
     */
    public boolean checkIndexExists(SQLiteDatabase db, String indexName) {
        boolean result = false;
        Cursor c = null;
        try {
            c = db.rawQuery("select * from sqlite_master where name = ?", new String[]{indexName});
            if (null != c && c.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }
        Log.e("DB", indexName + " checkIndexExists result=" + result);
        return result;
    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws on a lower version. Opening
     * an older-versioned helper on a newer file therefore keeps the existing schema.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
