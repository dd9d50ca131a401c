/*
 * Reads and writes shop rows in shop_table, mapping each row to a Shop through setCursorToModel.
 * Every method builds its own DBOpenHelper from the shared context and database name, opens a
 * database and closes it, along with any cursor, in a finally block, so no connection is held
 * between calls. add relies on Exists to skip codes already stored, and getModel and getList share
 * the same row-to-model mapping.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.Shop;

public class dal_shop {

    private String Table_Name = "shop_table";

    /**
     * Returns true when one or more rows have this shop_code; the code is bound as a selection
     * argument rather than concatenated into the SQL.
     */
    public boolean Exists(String ShopCode) {
        boolean blnResult = false;
        DBOpenHelper helper = new DBOpenHelper(comm_funs.getContext(), Lb_Keys.eScale_DB_Name,
                null, Lb_Keys.DATABASE_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, "shop_code=?", new String[]{ShopCode}, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() >= 1) {
                    blnResult = true;
                }
            }
        } finally {
            cursor.close();
            db.close();
        }
        return blnResult;
    }

    public boolean add(Shop model) {
        // Duplicate codes are skipped silently, and true is returned whether or not a row was
        // inserted, so callers cannot tell the two cases apart.
        if (!Exists(model.shop_code)) {

            DBOpenHelper helper = new DBOpenHelper(comm_funs.getContext(),
                    Lb_Keys.eScale_DB_Name, null, Lb_Keys.DATABASE_VERSION);
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                db.execSQL(" insert into shop_table(shop_code,shop_name) values(?,?)",
                        new String[]{model.shop_code, model.shop_name});
            } finally {
                db.close();
            }
        }
        return true;
    }

    /**
     * Returns null when no row matches; with several matches only the first row is mapped.
     */
    public Shop getModel(String ShopCode) {
        DBOpenHelper helper = new DBOpenHelper(comm_funs.getContext(),
                Lb_Keys.eScale_DB_Name, null, Lb_Keys.DATABASE_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Created up front so the found row can fill it; the no-match branches replace it with
        // null.
        Shop model = new Shop ();
        Cursor cursor = db.query(Table_Name, null, "shop_code=?", new String[]{ShopCode}, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() >= 1) {
                    if (cursor.moveToFirst()) {
                        setCursorToModel(cursor, model);
                    }
                } else {
                    model = null;
                }
            } else {
                model = null;
            }
        } finally {
            cursor.close();
            db.close();
        }
        return model;
    }

    /**
     * Count is not used, so every matching row comes back; where and orderby go into the query as
     * raw SQL fragments, and null for either means no filter or default order.
     */
    public ArrayList<Shop> getList(int Count, String where, String orderby) {
        ArrayList<Shop> list = new ArrayList<Shop>();
        DBOpenHelper helper = new DBOpenHelper(comm_funs.getContext(),
                Lb_Keys.eScale_DB_Name, null, Lb_Keys.DATABASE_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor;
        cursor = db.query(Table_Name, null, where, null, null, null, orderby);

        try {
            if (cursor != null) {
                if (cursor.getCount() >= 1) {

                    if (cursor.moveToFirst()) {
                        do {
                            Shop model = new Shop ();
                            setCursorToModel(cursor, model);
                            list.add(model);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } finally {
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Reads both columns by name, so the cursor must include shop_code and shop_name.
     */
    public void setCursorToModel(Cursor cursor, Shop model) {
        model.shop_code =cursor.getString(cursor.getColumnIndex("shop_code"));
        model.shop_name =cursor.getString(cursor.getColumnIndex("shop_name"));
    }
}
