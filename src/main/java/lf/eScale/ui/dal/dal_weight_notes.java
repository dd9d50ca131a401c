/*
 * Stores weighing records in weight_notes_table and reads them back as weight_notes objects. add
 * stamps each record with the current time as a 14-digit yyyyMMddHHmmss string, and delData relies
 * on that fixed-width form to prune old rows with a plain string comparison. Most methods open and
 * close their own database through DBOpenHelper, but setbUpLoad uses the database from
 * comm_funs.getSqliteDb() and leaves it open. getList and setCursorToModel turn query results into
 * a list with one model per row.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.weight_notes;

public class dal_weight_notes {

    private String Table_Name = "weight_notes_table";

    public boolean add(weight_notes model) {
        // Overwrites any oper_time the caller set; the fixed-width digits make string order match
        // time order, e.g. hour 09 sorts before hour 13 because '0' is less than '1'.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dt = new Date();
        model.oper_time  = df.format(dt);

        DBOpenHelper helper = new DBOpenHelper(comm_funs.getContext(), Lb_Keys.eScale_DB_Name,
                    null, Lb_Keys.DATABASE_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
            // Fifteen columns and fifteen placeholders bound in the same order; numbers and byte
            // flags are passed as decimal text via String.valueOf, and the values array must stay
            // in step with the column list whenever either changes.
            db.execSQL(" insert into " + Table_Name +
                            "(item_code,item_name,sale_price,sale_weight,sale_count,sale_money," +
                            "bar_code,oper_time," +
                            "ini_weight,tare_weight,ai_sid,is_recognize_ok,is_top,bUpLoad,item_tare) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new String[]{model.item_code, model.item_name, String.valueOf(model.sale_price),
                            String.valueOf(model.sale_weight), String.valueOf(model.sale_count), String.valueOf(model.sale_money),
                            model.bar_code, model.oper_time,
                            String.valueOf(model.ini_weight), String.valueOf(model.tare_weight),
                            String.valueOf(model.ai_sid), String.valueOf(model.is_recognize_ok), String.valueOf(model.is_top),String.valueOf(model.bUpLoad),String.valueOf(model.item_tare)});

        }
        finally {
            db.close();
        }
        return true;
    }

    //清空所有数据
    public boolean clearData() {
        DBOpenHelper helper = new DBOpenHelper(comm_funs.getContext(), Lb_Keys.eScale_DB_Name,
                null, Lb_Keys.DATABASE_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.execSQL("delete from " + Table_Name);
        } finally {
            db.close();
        }

        return true;
    }

    //只保留近多少天的记录
    public boolean delData(int o_days) {
        // Builds a cutoff of now minus o_days days in the same format add uses, then deletes rows
        // stamped before it; o_days 0 removes everything older than this moment, and a negative
        // value puts the cutoff in the future.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dt = new Date();

        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(dt);
        lastDate.add(Calendar.DATE, -1*o_days);

        String sTime = df.format(lastDate.getTime());

        DBOpenHelper helper = new DBOpenHelper(comm_funs.getContext(), Lb_Keys.eScale_DB_Name,
                null, Lb_Keys.DATABASE_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            StringBuilder where = new StringBuilder();
            where.append("delete from ").append(Table_Name);
            where.append(" where oper_time<'").append(sTime).append("'");
            db.execSQL(where.toString());
        } finally {
            db.close();
        }

        return true;
    }

    public ArrayList<weight_notes> getList(int Count, String where, String orderby) {
        ArrayList<weight_notes> list = new ArrayList<weight_notes>();
        DBOpenHelper helper = new DBOpenHelper(comm_funs.getContext(),
                Lb_Keys.eScale_DB_Name, null, Lb_Keys.DATABASE_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor;

        // Zero or less means no LIMIT; a positive Count becomes the LIMIT text, e.g. 20 returns at
        // most 20 rows after ordering. where and orderby are passed as raw SQL.
        if (Count <= 0) {
            cursor = db.query(Table_Name, null, where, null, null, null, orderby);
        } else {
            cursor = db.query(Table_Name, null, where, null, null, null, orderby, String.valueOf(Count));
        }

        try {
            if (cursor != null) {
                if (cursor.getCount() >= 1) {
                    if (cursor.moveToFirst()) {
                        do {
                            weight_notes model = new weight_notes ();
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
     * Flag columns are read as int and narrowed to byte, and mID, the key that setbUpLoad matches
     * on, is read here too; every listed column must be present in the cursor.
     */
    public void setCursorToModel(Cursor cursor, weight_notes model) {
        model.mID = cursor.getInt(cursor.getColumnIndex("mID"));
        model.item_code =cursor.getString(cursor.getColumnIndex("item_code"));
        model.item_name =cursor.getString(cursor.getColumnIndex("item_name"));
        model.sale_price =cursor.getFloat(cursor.getColumnIndex("sale_price"));
        model.sale_weight =cursor.getFloat(cursor.getColumnIndex("sale_weight"));
        model.sale_count =cursor.getFloat(cursor.getColumnIndex("sale_count"));
        model.sale_money =cursor.getFloat(cursor.getColumnIndex("sale_money"));
        model.bar_code =cursor.getString(cursor.getColumnIndex("bar_code"));
        model.oper_time =cursor.getString(cursor.getColumnIndex("oper_time"));
        model.ini_weight =cursor.getFloat(cursor.getColumnIndex("ini_weight"));
        model.tare_weight =cursor.getFloat(cursor.getColumnIndex("tare_weight"));
        model.ai_sid =cursor.getString(cursor.getColumnIndex("ai_sid"));
        model.is_recognize_ok  =(byte)cursor.getInt(cursor.getColumnIndex("is_recognize_ok"));
        model.is_top  =(byte)cursor.getInt(cursor.getColumnIndex("is_top"));
        model.bUpLoad  =(byte)cursor.getInt(cursor.getColumnIndex("bUpLoad"));
        model.item_tare =cursor.getFloat(cursor.getColumnIndex("item_tare"));
    }

    /**
     * Sets the upload flag on the row whose mID equals moodID; the byte is written into the SQL as
     * decimal text while the id is bound. Any exception is reported as false, and a call that
     * matches no row still returns true.
     */
    public boolean setbUpLoad(int moodID,byte bUpLoad){
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append(Table_Name);
        sql.append(" set bUpLoad=").append(Byte.toString(bUpLoad));
        sql.append(" where mID=?");
        try{
            comm_funs.getSqliteDb().execSQL(sql.toString(),new String[]{String.valueOf(moodID)});
        }catch (Exception e){
            return false;
        }
        return true;
    }
}
