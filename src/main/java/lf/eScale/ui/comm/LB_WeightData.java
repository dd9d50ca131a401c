/*
 * Holds the current weighing and sale values as mutable static fields: net weight and tare, last
 * weights, item number, name and prices, printed quantities, barcode and money, and is_top and
 * is_recognize_ok flags. Every field is shared process-wide with no locking, so readers see
 * whatever a writer last stored.
 */
package lf.eScale.ui.comm;

public class LB_WeightData {
    public static double net_weight = 0;
    public static double net_tare = 0;

    public static byte is_tare = 0;

    public static double last_net_weight = 0;
    public static double last_print_net_weight = 0;

    public static byte operationType=0;
    public static double operationValue = 0;//操作数
    public static byte Is_Ok=0;
    public static double print_sale_weight = 0;//  销售数量
    public static double print_sale_count = 0;//  出售数量
    public static double print_sale_money = 0;//  应收
    public static String print_bar_code="";//条码
    public static String Item_No="";//编号
    public static String Item_Name="";//名称
    public static double Item_Price=0;//单价

    public static double Item_sourcePrice=0;//原始单价
    public static byte Is_Zero = 0;
    //AI_socket
    public static int ai_run_count = 0;//运行回合
    public static int ai_reflesh_data = 0;
    public static byte is_top = 0;//是否放在正上方
    public static byte is_recognize_ok = 0;//是否识别成功
}
