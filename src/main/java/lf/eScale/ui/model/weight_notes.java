/*
 * Holds one weighed sale as a plain record of public fields with read-only getters. Nothing here
 * computes or checks a value, so the money, weights and prices are whatever the caller stored.
 */
package lf.eScale.ui.model;

/**
 * 称重销售记录，字段与 weight_notes_table 的列同名；sale_sourceprice 与 b_fix_money 只在内存中使用。
 */
public class weight_notes {
    /**
     * The fields are public, so callers can write them directly; each getter below only returns
     * its field.
     */
    public int mID;
    public String item_code;
    public String item_name;
    public float sale_price;
    public float sale_sourceprice;
    public float sale_weight;
    public float sale_count;
    public float sale_money;
    public String bar_code;
    public String oper_code;
    public String oper_time;
    public float ini_weight;
    public float tare_weight;
    public float item_tare;
    public String ai_sid;
    /**
     * These three flags are single bytes rather than booleans; only b_fix_money is a boolean.
     */
    public byte is_recognize_ok;
    public byte is_top;
    public byte bUpLoad;
    public boolean b_fix_money;

    public int getmID() {
        return mID;
    }

    public String getitem_code() {
        return item_code;
    }

    public String getitem_name() {
        return item_name;
    }

    public float getsale_price() {
        return sale_price;
    }

    public float getsale_weight() {
        return sale_weight;
    }

    public float getsale_count() {
        return sale_count;
    }

    public float getsale_money() {
        return sale_money;
    }

    public String getbar_code() {
        return bar_code;
    }

    public String getoper_code() {
        return oper_code;
    }

    public String getoper_time() {
        return oper_time;
    }

    public float getini_weight() {
        return ini_weight;
    }

    public float gettare_weight() {
        return tare_weight;
    }

    public float getitem_tare() {
        return item_tare;
    }

    public String getai_sid() {
        return ai_sid;
    }

    /**
     * Returns the byte as stored, with no conversion to a boolean.
     */
    public byte getis_recognize_ok() {
        return is_recognize_ok;
    }

    public byte getis_top() {
        return is_top;
    }
}
