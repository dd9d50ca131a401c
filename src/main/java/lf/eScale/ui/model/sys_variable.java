/*
 * Holds the scale's settings and runtime state as public static fields shared by the whole app, so
 * no instance is ever needed. Byte fields cap their values at 127. The money, unit, barcode and
 * speech helpers in comm_funs read these fields on each call, so a change takes effect on the next
 * call without a restart.
 */
package lf.eScale.ui.model;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 系统参数与运行状态。MainActivity.getsys_variable 从 parameter_table 读取参数，读不到或解析失败时
 * 保留当前值，所以这里的初值就是默认值；作为数组下标的参数取各自数组范围内的值。
 */
public class sys_variable {
    //商品服务器同步
    public static String host_url = "";
    public static byte data_link_mode = 0;          //1:定时同步
    /**
     * Because the field is a byte, the sync interval can be at most 127 minutes.
     */
    public static byte update_frequency = 10;       //同步间隔(分钟)
    public static String branch_no = "";
    public static int SQL_HOST_PORT = 1433;
    public static String SQL_DB_NAME = "";
    public static String SQL_DB_USER = "";
    public static String SQL_DB_PSW = "";
    public static String LAST_UPDATE_DTTIME = "";
    public static String branch_name = "";

    //单位与金额 (单位下标 0:公斤 1:斤)
    public static byte lab_len = 13;                //条码长度 13/18
    public static byte price_unit = 0;              //传秤单位
    /**
     * getItemDisplayUnit uses this directly as an index into R.array.display_unit, so it must stay
     * within that array or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public static byte display_price_unit = 0;      //显示单位
    public static byte oper_price_unit = 0;         //改价单位
    /**
     * getItemPrintUnit indexes the same display_unit array, so the same range rule holds.
     */
    public static byte print_price_unit = 0;        //打印单位
    /**
     * Scale passed to BigDecimal.setScale in roundMoney: 2 gives results like "15.75", and 0 gives
     * whole amounts with no point.
     */
    public static byte decimal_Count = 2;           //金额小数位
    /**
     * roundMoney maps this to HALF_UP, DOWN or UP, and any other value falls back to HALF_UP; with
     * two decimals, 2.341 becomes 2.34, 2.34 and 2.35 under modes 0, 1 and 2.
     */
    public static byte calc_decimal_mode = 0;       //金额计算模式 0:四舍五入 1:舍去 2:进位

    public static byte use_ai_flag = 0;             //0:AI开启未激活 1:已激活 2:AI关闭
    /**
     * The serial output for that case, SerialPortWrite, opens /dev/ttyS1 at 9600 baud for each
     * barcode and writes it as ASCII ending in CR LF.
     */
    public static byte start_lable_printer = 1;     //0:不打印,条码从串口输出
    public static String ai_branch_no = "";
    public static String escale_no = "";

    //改价功能
    public static byte start_chgprice_func = 0;
    public static byte start_discounts_func = 0;
    public static byte start_longchgprice_func = 0;
    public static byte start_fixMoney_func = 0;

    //标签
    public static byte lable_style = 0;             //0:60x40横 1:60x40竖 2:40x30横 3:40x30竖 5:自定义
    public static String branch_id = "";
    public static String lab_weight_fix = "20";     //计重商品条码前缀
    public static String lab_count_fix = "21";      //计件商品条码前缀
    /**
     * getlableContent accepts indexes 0 to 3 (code, money, weight, sub-code) for these three
     * fields and pads each to five digits; any other index, or a value wider than five digits,
     * gives "" and no barcode.
     */
    public static byte lab_content_index = 0;       //条码内容1 (labDataArr 下标)
    public static byte lab_content1_index = 1;      //条码内容2
    public static byte lab_content2_index = 2;      //条码内容3 (18位条码)
    public static byte lab_calcrule_index = 0;      //校验位规则 (labCalcArr 下标)
    public static int item_weight_labno = 0;
    public static int item_count_labno = 0;
    public static byte lab_add_weighing_time = 0;
    public static byte print_unit_flag = 0;
    /**
     * In labField the W field is the weight times 2000 when this is 1 and times 1000 otherwise,
     * both rounded, so 0.75 kg becomes 1500 instead of 750; goods priced by count (by_count 2)
     * ignore this and use the piece count.
     */
    public static byte print_barcode_unit = 0;      //条码重量单位 1:斤
    public static byte print_thick_index = 2;       //打印浓度 0..5
    public static byte validity_include_now = 0;
    public static byte print_validity_days0_flag = 0;

    //显示与操作
    public static byte show_itemImages_flag = 1;
    public static byte show_itemPreview_flag = 0;
    public static byte itemno_match_mode = 0;       //0:编码前缀匹配 1:精确匹配
    public static byte server_line_mode = 0;
    public static String server_line_custom = "";
    public static byte limit_bycount_item = 0;
    public static byte bycount_item_shift = 0;
    public static byte chgprice_onetime_flag = 0;
    public static byte avert_same_print = 0;
    public static byte confirm_print_model = 0;
    public static byte KeyBoard_showFlag = 0;
    public static byte hot_goods_showFlag = 1;
    public static byte hot_goods_showcount = 5;
    public static byte itemlist_show_totalSum = 0;
    public static byte start_bigprepacked_flag = 0;
    public static byte check_item_chgprice = 0;
    public static byte start_selfops_model = 0;
    public static int init_digital_tare = 0;
    public static byte use_itemlock = 0;
    public static byte use_labmanyitem = 0;
    public static String admin_audit_pswd = "";
    public static String comm_coin_symbol = "\uffe5";

    //语音
    public static byte start_speech_flag = 0;
    /**
     * speech_comm speaks only when start_speech_flag is 1; these four flags then add the name,
     * unit price, quantity and total in that order, so the defaults announce only the name and the
     * total.
     */
    public static byte start_speech_itemname = 1;
    public static byte start_speech_totalprice = 1;
    public static byte start_speech_itemprice = 0;
    public static byte start_speech_itemnumber = 0;

    //广告
    public static byte advs_start_flag = 0;
    public static byte advs_start_waittimes = 30;
    public static byte advs_alldisplay_flag = 0;
    public static byte advs_display_mode = 0;       //0:图片 1:视频
    public static byte advs_image_count = 1;
    public static byte advs_image_waittimes = 5;
    public static String advs_characters_message = "";

    //AI
    public static byte AIStartTime = 2;
    public static byte AIRecognizedTop = 2;
    public static byte ai_activate_flag = 0;
    public static String ai_activate_code = "";
    public static byte Camera_Use_Model = 0;        //0:自动 1:UVC 2:Camera1
    public static byte ai_sysc_model = 0;
    public static String str_filter_keyword = "";
    public static String str_ai_host_address = "";
    public static int i_ai_update_rate = 10;
    public static byte start_cloudsync_flag = 0;
    public static byte upload_itemprice_flag = 0;
    /**
     * AI厂家,无参数设置,由初值决定: 3 走 SFAIApi, 1 走用户编号激活。
     */
    public static int ai_factory_flag = 3;
    public static String str_last_transfer_time = "";

    //电子价签
    public static String esl_host_url = "";
    public static String esl_user_account = "";
    public static String esl_user_password = "";
    public static String esl_store_Id = "";
    public static String esl_token = "";
    public static String esl_merchant_Id = "";
    public static String esl_agency_Id = "";

    //设置界面区域展开
    public static byte item_area_show_flag = 0;
    public static byte ai_modelarea_show_flag = 0;
    public static byte esl_area_show_flag = 0;
    public static byte advs_areashow_flag = 0;

    //运行状态
    public static lf.eScale.ai_api.SFAIApi SFAiApi;
    public static lf.eScale.CameraHelper.SFCameraHelper sf_CameraHelper;
    public static lf.eScale.tcp_server.TCP_SERVER tcp_server;
    public static Lock ai_lock = new ReentrantLock();
    public static Lock show_itemlist_lock = new ReentrantLock();
    public static ArrayList<AiItem> AiItemList = new ArrayList<AiItem>();
    public static ArrayList<AiItem> AiItemShowList = new ArrayList<AiItem>();
    public static ArrayList<Goods> goodsShowItemList = new ArrayList<Goods>();
    public static String recognizedID = "";
    public static byte AiRecognizedFlag = 0;
    public static byte AiRecognizedStartFlag = 0;
    public static byte AiRecognized_Model = 0;      //0:每次识别替换列表 1:累加
    public static byte AiLoadItemFlag = 0;
    public static byte clearAiLoadItemFlag = 0;
    public static byte Ai_study_model = 0;
    public static byte Open_studyFrom_model = 0;
    public static byte Open_SetAreaFrom_model = 0;
    public static boolean Auto_Study_Model = false;
    public static boolean Auto_start_printModel = false;
    public static boolean print_recovery_paper = false;
    public static byte man_query_modle = 0;
    public static byte prepacked_model = 0;
    public static byte bigprepacked_model = 0;
    public static byte onelabel_goods_model = 0;
    public static byte print_again_flag = 0;
    public static byte select_item_flag = 0;
    public static boolean Network_Connected_Status = false;
    public static byte upload_sys_info = 0;
    /**
     * set_areacity stores "" for null, and get_area_city returns "" when cityHelper finds no match
     * for this code.
     */
    public static String str_area_city = "";        //秤运行区域编号
    public static String CJAICompanyID = "";
    /**
     * activate_code_dialog sizes itself to 80% of the display width when this is 1 and to 40%
     * otherwise.
     */
    public static byte screen_size_type = 0;        //0:横屏 1:竖屏
}
