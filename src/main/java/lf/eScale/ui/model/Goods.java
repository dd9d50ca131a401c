/*
 * Describes one sellable item, with pricing, labelling, tare, shelf-life and upload fields, each
 * behind a getter and a setter named after the field. The constructor fills only code, name, image
 * URL and unit price, so every other field starts at Java's default of null or zero, or at the
 * explicit zero given for bUpLoad and status. The class holds data only and does no validation or
 * calculation.
 */
package lf.eScale.ui.model;

import net.sourceforge.jtds.jdbc.DateTime;

//商品类
public class Goods {
    private String plu_code;
    private String plu_name;
    private String imageUrl;

    private String sub_code;
    private String group_no;
    /**
     * Prices are float, while fix_sumMoney and net_weight below are double, so values moved
     * between them widen or need a cast.
     */
    private float unit_price;
    /**
     * Byte fields are signed in Java and hold -128 to 127.
     */
    private byte qty_per_item ;
    private float second_price;
    private String second_label_no;
    private String plu_name2;
    private String department_no;
    /**
     * Stored as bytes; this class gives their values no meaning of its own.
     */
    private byte by_discount;
    private byte by_count;
    private byte open_price;
    private String item_rem;
    private String label_no;
    private byte pack_on_print;
    private byte sell_by_print;
    private byte best_before_print;
    private int sell_by_days;
    private int best_before_days;
    private String extra_text_no;
    private String tare_no;
    private float tare_weight;
    private String price_rule;
    /**
     * Kept as text, and nothing here parses or checks its format.
     */
    private String lasttime;
    private float fix_weight;
    private String nutrition_facts_no;
    private double fix_sumMoney;

    private float in_price;
    private double net_weight;
    /**
     * Uses the jTDS DateTime type rather than a java.util date, so code that sets or reads it
     * needs that library.
     */
    private DateTime click_time;
    /**
     * 00 is an octal literal equal to zero, so a new item starts with bUpLoad 0, the same as the
     * field default.
     */
    private byte bUpLoad=00;
    private int click_count;
    private String AiRecognizedID;
    /**
     * Also an octal zero literal; status starts at 0.
     */
    private byte status=00;


    public byte getstatus() {
        return status;
    }

    public void setstatus(byte status) {
        this.status = status;
    }

    public float gettare_weight() {
        return tare_weight;
    }

    public void settare_weight(float tare_weight) {
        this.tare_weight = tare_weight;
    }

    public float getin_price() {
        return in_price;
    }

    public void setin_price(float in_price) {
        this.in_price = in_price;
    }

    public double getnet_weight() {
        return net_weight;
    }

    public void setnet_weight(double net_weight) {
        this.net_weight = net_weight;
    }

    /**
     * Returns the stored reference, which is null until setclick_time runs.
     */
    public DateTime getclick_time() {
        return click_time;
    }

    public void setclick_time(DateTime click_time) {
        this.click_time = click_time;
    }

    /**
     * Single-line getter and setter for the upload flag, which starts at 0.
     */
    public byte getbUpLoad() {return bUpLoad;}

    public void setbUpLoad(byte bUpLoad) {this.bUpLoad=bUpLoad;}

    /**
     * click_count starts at 0 and changes only through the setter; nothing here increments it.
     */
    public int getclick_count() {
        return click_count;
    }

    public void setclick_count(int click_count) {
        this.click_count = click_count;
    }

    public String getplu_code() {
        return plu_code;
    }

    public void setplu_code(String plu_code) {
        this.plu_code = plu_code;
    }

    public String getsub_code() {
        return sub_code;
    }

    public void setsub_code(String sub_code) {
        this.sub_code = sub_code;
    }

    public String getgroup_no() {
        return group_no;
    }

    public void setgroup_no(String group_no) {
        this.group_no = group_no;
    }

    /**
     * Returns the float price from the constructor or from the last setunit_price call.
     */
    public float getunit_price() {
        return unit_price;
    }

    public void setunit_price(float unit_price) {
        this.unit_price = unit_price;
    }

    public String gettare_no() {
        return tare_no;
    }

    public void settare_no(String tare_no) {
        this.tare_no = tare_no;
    }

    public String getextra_text_no() {
        return extra_text_no;
    }

    public void setextra_text_no(String extra_text_no) {
        this.extra_text_no = extra_text_no;
    }

    public String getlabel_no() {
        return label_no;
    }

    public void setlabel_no(String label_no) {
        this.label_no = label_no;
    }

    public int getsell_by_days() {
        return sell_by_days;
    }

    public void setsell_by_days(int sell_by_days) {
        this.sell_by_days = sell_by_days;
    }

    public int getbest_before_days() {
        return best_before_days;
    }

    public void setbest_before_days(int best_before_days) {
        this.best_before_days = best_before_days;
    }

    /**
     * fix_weight is a float like tare_weight; the class does not relate the two.
     */
    public float getfix_weight() {
        return fix_weight;
    }

    public void setfix_weight(float fix_weight) {
        this.fix_weight = fix_weight;
    }

    public byte getby_count() {
        return by_count;
    }

    public void setby_count(byte by_count) {
        this.by_count = by_count;
    }

    public byte getopen_price() {
        return open_price;
    }

    public void setopen_price(byte open_price) {this.open_price=open_price;}

    public byte getby_discount() {
        return by_discount;
    }

    public void setby_discount(byte by_discount) {
        this.by_discount = by_discount;
    }

    public String getplu_name() {
        return plu_name;
    }

    public void setplu_name(String plu_name) {
        this.plu_name = plu_name;
    }

    public String getplu_name2() {
        return plu_name2;
    }

    public void setplu_name2(String plu_name2) {
        this.plu_name2 = plu_name2;
    }

    public String getitem_rem() {
        return item_rem;
    }

    public void setitem_rem(String item_rem) {
        this.item_rem = item_rem;
    }


    public float getsecond_price() {
        return second_price;
    }

    public void setsecond_price(float second_price) {
        this.second_price = second_price;
    }

    public String getprice_rule() {
        return price_rule;
    }

    public void setprice_rule(String price_rule) {
        this.price_rule = price_rule;
    }

    public String getsecond_label_no() {
        return second_label_no;
    }

    public void setsecond_label_no(String second_label_no) {
        this.second_label_no = second_label_no;
    }

    public byte getpack_on_print() {
        return pack_on_print;
    }

    public void setpack_on_print(byte pack_on_print) {
        this.pack_on_print = pack_on_print;
    }


    public byte getsell_by_print() {
        return sell_by_print;
    }

    public void setsell_by_print(byte sell_by_print) {
        this.sell_by_print = sell_by_print;
    }


    public byte getbest_before_print() {
        return best_before_print;
    }

    public void setbest_before_print(byte best_before_print) {
        this.best_before_print = best_before_print;
    }

    public byte getqty_per_item() {
        return qty_per_item;
    }

    public void setqty_per_item(byte qty_per_item) {
        this.qty_per_item = qty_per_item;
    }

    public String getnutrition_facts_no() {
        return nutrition_facts_no;
    }

    public void setnutrition_facts_no(String nutrition_facts_no) {
        this.nutrition_facts_no = nutrition_facts_no;
    }

    public String getdepartment_no() {
        return department_no;
    }

    public void setdepartment_no(String department_no) {
        this.department_no = department_no;
    }

    /**
     * Besides code, name and price, imageUrl is the only field the constructor sets.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getlasttime() {
        return lasttime;
    }

    public void setlasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public double getfix_sumMoney() {
        return fix_sumMoney;
    }

    public void setfix_sumMoney(double fix_sumMoney) {
        this.fix_sumMoney = fix_sumMoney;
    }

    /**
     * Single-line accessors; the setter's parameter is named AiID but it writes AiRecognizedID.
     */
    public String getAiRecognizedID(){return AiRecognizedID;}
    public void setAiRecognizedID(String AiID){AiRecognizedID=AiID;}

    /**
     * Fields not listed here keep their defaults, strings null and numbers 0, so callers must set
     * label, tare and date fields before they are read.
     */
    public Goods(String plu_code, String plu_name,String imageUrl,float unit_price) {
        this.plu_code = plu_code;
        this.plu_name = plu_name;
        this.imageUrl=imageUrl;
        this.unit_price =unit_price;
    }


}
