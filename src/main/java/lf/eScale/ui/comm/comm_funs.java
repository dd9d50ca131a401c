package lf.eScale.ui.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import lf.eScale.R;
import lf.eScale.citymanage.cityHelper;
import lf.eScale.citymanage.cityModel;
import lf.eScale.http.PubInfo;
import lf.eScale.ui.activity.audit_pswd_dialog;
import lf.eScale.ui.activity.show_input_number_dialog;
import lf.eScale.ui.activity.show_input_text_dialog;
import lf.eScale.ui.activity.user_input_dialog;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;
import lf_android_serialport_api.LFSerialPort;

/**
 * 公共函数：数据库与上下文、数值转换与金额计算、单位、条码内容、提示框与输入框、设备信息。
 */
public class comm_funs {
    //主界面定时任务的执行次数
    public static int time_task_run_count = 0;
    public static int time_task_run_count_DownImages = 0;

    //关闭标签打印时条码输出的串口
    private static final String BARCODE_SERIAL_PORT = "/dev/ttyS1";

    public static Context getContext() {
        return Lb_Keys.mContext;
    }

    /**
     * 共用的可写数据库，第一次使用时打开，不关闭。
     */
    public static synchronized SQLiteDatabase getSqliteDb() {
        if (Lb_Keys.SQLiteDb == null || !Lb_Keys.SQLiteDb.isOpen()) {
            Lb_Keys.SQLiteDb = new DBOpenHelper(getContext(), Lb_Keys.eScale_DB_Name, null,
                    Lb_Keys.DATABASE_VERSION).getWritableDatabase();
        }
        return Lb_Keys.SQLiteDb;
    }

    //////////////////////////// 数值转换 (空串或格式错误时返回默认值) ////////////////////////////
    public static byte strTobyte(String str, byte def) {
        try {
            return Byte.parseByte(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int strToInt(String str, int def) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double strToDouble(String str, double def) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float strToFloat(String str, float def) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    //是否全为数字
    public static boolean checkIsNum(String str) {
        return str != null && str.matches("\\d+");
    }

    //////////////////////////// 金额 ////////////////////////////

    /**
     * 金额按 decimal_Count 位小数取整，方式由 calc_decimal_mode 决定：0 四舍五入，1 舍去，2 进位。
     * 返回不带货币符号的数字，如 "15.75"。
     */
    public static String formatMoney(double money) {
        return roundMoney(BigDecimal.valueOf(money));
    }

    //单价 * 数量
    public static String formatMoney(double price, double count) {
        return roundMoney(BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(count)));
    }

    private static String roundMoney(BigDecimal money) {
        RoundingMode mode = RoundingMode.HALF_UP;
        if (sys_variable.calc_decimal_mode == 1)
            mode = RoundingMode.DOWN;
        else if (sys_variable.calc_decimal_mode == 2)
            mode = RoundingMode.UP;
        return money.setScale(sys_variable.decimal_Count, mode).toPlainString();
    }

    //////////////////////////// 单位 (下标 1 为斤) ////////////////////////////
    public static int get_transfer_unit() {
        return sys_variable.price_unit;
    }

    public static int get_display_unit() {
        return sys_variable.display_price_unit;
    }

    public static int get_oper_unit() {
        return sys_variable.oper_price_unit;
    }

    public static int get_print_unit() {
        return sys_variable.print_price_unit;
    }

    public static String getItemDisplayUnit() {
        return getContext().getResources().getStringArray(R.array.display_unit)[sys_variable.display_price_unit];
    }

    public static String getItemPrintUnit() {
        return getContext().getResources().getStringArray(R.array.display_unit)[sys_variable.print_price_unit];
    }

    //////////////////////////// 条码内容 ////////////////////////////

    /**
     * 按系统设置生成的条码中的一段 (5 位)，index 为 labDataArr 下标：0 商品编码，1 金额 (分)，
     * 2 重量 (克；print_barcode_unit 为 1 时按斤计，计件商品为件数)，3 副编码。
     * 内容不是数字或超过 5 位时返回 ""，这时不生成条码。
     */
    public static String getlableContent(String plu_code, String sub_code, double sale_money, double sale_weight, byte index, int by_count) {
        if (index < 0 || index > 3)
            return "";
        return labField("CMWS".charAt(index), 5, plu_code, sub_code, sale_money, sale_weight, by_count);
    }

    /**
     * 按 PC 下传的编码规则生成条码 (不含校验位)。规则如 "7=20CCCCCMMMMM"：'=' 之前的部分不参与编码；
     * 数字照写，同一字母连续几位就是该段的位数：C 商品编码，S 副编码，M 金额 (分)，W 重量 (克/件数)，
     * 段内右对齐补 0。有不认识的字符或某段放不下时返回 ""，改按系统设置编码。
     */
    public static String getlableCode(String codeRule, String plu_code, String sub_code, double sale_money, double sale_weight, int by_count) {
        if (TextUtils.isEmpty(codeRule))
            return "";
        String rule = codeRule.substring(codeRule.indexOf('=') + 1).trim().toUpperCase();
        StringBuilder code = new StringBuilder();
        int i = 0;
        while (i < rule.length()) {
            char c = rule.charAt(i);
            int end = i + 1;
            if (Character.isDigit(c)) {
                code.append(c);
            } else {
                while (end < rule.length() && rule.charAt(end) == c)
                    end++;
                String field = labField(c, end - i, plu_code, sub_code, sale_money, sale_weight, by_count);
                if (field.isEmpty())
                    return "";
                code.append(field);
            }
            i = end;
        }
        return code.toString();
    }

    private static String labField(char kind, int width, String plu_code, String sub_code, double sale_money, double sale_weight, int by_count) {
        String value;
        switch (kind) {
            case 'C':
                value = plu_code == null ? "" : plu_code.trim();
                break;
            case 'S':
                value = sub_code == null ? "" : sub_code.trim();
                break;
            case 'M':
                value = String.valueOf(Math.round(sale_money * 100));
                break;
            case 'W':
                if (by_count == 2)
                    value = String.valueOf(Math.round(sale_weight));
                else if (sys_variable.print_barcode_unit == 1)
                    value = String.valueOf(Math.round(sale_weight * 2000));
                else
                    value = String.valueOf(Math.round(sale_weight * 1000));
                break;
            default:
                return "";
        }
        if (!checkIsNum(value) || value.length() > width)
            return "";
        StringBuilder field = new StringBuilder();
        for (int k = value.length(); k < width; k++)
            field.append('0');
        return field.append(value).toString();
    }

    /**
     * 关闭标签打印时，把条码从串口输出。成功返回 0。
     */
    public static int SerialPortWrite(String barCode) {
        try {
            LFSerialPort port = new LFSerialPort(new File(BARCODE_SERIAL_PORT), 9600, 0);
            try {
                OutputStream out = port.getOutputStream();
                out.write((barCode + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } finally {
                port.close();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    //////////////////////////// 文字宽度 (中文等占 2，ASCII 占 1) ////////////////////////////
    public static int length(String str) {
        int len = 0;
        for (int i = 0; i < str.length(); i++)
            len += str.charAt(i) < 0x80 ? 1 : 2;
        return len;
    }

    //截取宽度不超过 maxLen 的前部
    public static String subStr(String str, int maxLen) {
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += str.charAt(i) < 0x80 ? 1 : 2;
            if (len > maxLen)
                return str.substring(0, i);
        }
        return str;
    }

    //////////////////////////// 通讯数据 (小端字节序) ////////////////////////////

    //GBK 字符串，到第一个 0 为止
    public static String ByteToStr(byte[] data) {
        int len = 0;
        while (len < data.length && data[len] != 0)
            len++;
        return new String(data, 0, len, Charset.forName("GBK"));
    }

    //UTF-16LE 字符串，到第一个 0 字符为止
    public static String UnicodeByteToStr(byte[] data) {
        int len = 0;
        while (len + 1 < data.length && (data[len] != 0 || data[len + 1] != 0))
            len += 2;
        return new String(data, 0, len, StandardCharsets.UTF_16LE);
    }

    //UTF-16LE 多段文字，去掉其中的 0 字符
    public static String UnicodeByteToStrArr(byte[] data) {
        return new String(data, 0, data.length & ~1, StandardCharsets.UTF_16LE).replace("\u0000", "");
    }

    public static int byte4ToInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    public static int byte2ToUnsignedShort(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
    }

    //高位在前
    public static int bCombyte2ToUnsignedShort(byte[] data, int offset) {
        return (data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff);
    }

    //////////////////////////// 商品 ////////////////////////////

    //商品图片路径，没有图片时返回 ""
    public static String getItemImageUrl(String plu_code) {
        File file = new File(PubInfo.Get_Images_Dir(), plu_code + ".jpg");
        return file.exists() ? file.getPath() : "";
    }

    public static Bitmap getItemBitmap(String plu_code) {
        String path = getItemImageUrl(plu_code);
        return path.isEmpty() ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * 下载的商品图片宽度大于 400 时缩小后重新保存。
     */
    public static void compressBitmapFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 400)
            return;
        options.inJustDecodeBounds = false;
        options.inSampleSize = (options.outWidth + 399) / 400;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * 低价商品：单价低于成本价 (second_price，PC 下传的 cost_price)。
     */
    public static boolean checkGoodsIsLowPrice(Goods goods) {
        return goods.getsecond_price() > 0 && goods.getunit_price() < goods.getsecond_price();
    }

    /**
     * 按语音设置播报商品名、单价、重量或件数、总价。count 是打印前的称重值或件数。
     */
    public static void speech_comm(Context context, Goods goods, double count) {
        if (sys_variable.start_speech_flag != 1)
            return;
        String total;
        String number;
        if (goods.getfix_sumMoney() > 0) {
            total = formatMoney(goods.getfix_sumMoney());
            number = "1件";
        } else if (goods.getby_count() == 2) {
            total = formatMoney(LB_WeightData.Item_Price, count);
            number = Math.round(count) + "件";
        } else {
            double weight = count - goods.gettare_weight();
            total = formatMoney(LB_WeightData.Item_Price, weight);
            number = String.format("%.3f", weight) + "公斤";
        }
        StringBuilder text = new StringBuilder();
        if (sys_variable.start_speech_itemname == 1)
            text.append(goods.getplu_name()).append("，");
        if (sys_variable.start_speech_itemprice == 1)
            text.append("单价").append(String.format("%.2f", LB_WeightData.Item_Price)).append("元，");
        if (sys_variable.start_speech_itemnumber == 1)
            text.append(number).append("，");
        if (sys_variable.start_speech_totalprice == 1)
            text.append("总价").append(total).append("元");
        SpeechUtils.getInstance(context).speakText(text.toString());
    }

    //////////////////////////// 秤运行区域 ////////////////////////////

    //记下秤返回的区域编号
    public static void set_areacity(String area_code) {
        sys_variable.str_area_city = area_code == null ? "" : area_code;
    }

    //区域名称 (省 或 省 市)，未知时返回 ""
    public static String get_area_city() {
        cityModel model = cityHelper.getCityModelByCode(sys_variable.str_area_city);
        if (model == null)
            return "";
        return model.no_city == 1 ? model.prov_name : model.prov_name + " " + model.city_name;
    }

    //////////////////////////// 提示框与输入框 ////////////////////////////

    /**
     * 提示信息。工作线程也会调用，所以交给主线程显示。
     */
    public static void showMsgBox(Context context, String msg) {
        showMsgBox(context, msg, Toast.LENGTH_LONG);
    }

    public static void showMsgBox(final Context context, final String msg, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }

    //隐藏导航栏
    public static void hideNavKey(Activity activity) {
        fullScreenImmersive(activity.getWindow().getDecorView());
    }

    public static void fullScreenImmersive(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 数字键盘输入框 (user_input_dialog)，type 见该类；等到关闭才返回，确定时把输入追加到 value。
     */
    public static boolean show_user_input_dialog(Activity activity, int type, StringBuffer value) {
        user_input_dialog dialog = new user_input_dialog(activity, type);
        boolean result = dialog.showDialog();
        if (result)
            value.append(dialog.edtInputNum.getText().toString());
        return result;
    }

    public static boolean show_user_audit_dialog(Activity activity, int type, StringBuffer value) {
        audit_pswd_dialog dialog = new audit_pswd_dialog(activity, type);
        boolean result = dialog.showDialog();
        if (result) value.append(dialog.edtInputNum.getText().toString());
        return result;
    }

    /**
     * 改价输入框：确定时 value 依次得到输入值和改价方式 (0 临时单价,1 折扣,2 永久单价,3 一口价)。
     */
    public static boolean show_user_chgPrice_dialog(Activity activity, ArrayList<String> value) {
        user_input_dialog dialog = new user_input_dialog(activity, 1);
        boolean result = dialog.showDialog();
        if (result) {
            value.add(dialog.edtInputNum.getText().toString());
            value.add(String.valueOf(dialog.chg_temp_price_mode));
        }
        return result;
    }

    //input_type 1 只能输入整数
    public static boolean show_input_number_dialog(Activity activity, String hint, String now_value, int input_type, StringBuffer value) {
        show_input_number_dialog dialog = new show_input_number_dialog(activity, hint, now_value, input_type);
        boolean result = dialog.showDialog();
        if (result)
            value.append(dialog.edtInputNum.getText().toString());
        return result;
    }

    public static boolean show_input_text_dialog(Activity activity, String hint, String now_value, StringBuffer value) {
        show_input_text_dialog dialog = new show_input_text_dialog(activity, hint, now_value);
        boolean result = dialog.showDialog();
        if (result)
            value.append(dialog.edtInputValue.getText().toString());
        return result;
    }

    /**
     * 单选框：选中后关闭，并以 (key, 下标, 选项文字) 回调。
     */
    public static void show_single_choice_dialog(Activity activity, String title, final String[] items, int checked,
                                                 final String key, final Lb_Keys.OnSingleChoiceListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.CallBack(key, which, items[which]);
                    }
                }).create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        fullScreenImmersive(dialog.getWindow().getDecorView());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    //////////////////////////// 版本与设备 ////////////////////////////
    public static String getVersionName() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getSerialNumber() {
        String serial = Build.SERIAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                // 没有读取序列号的权限时用 Build.SERIAL
            }
        }
        return serial;
    }

    public static int get_dbVersion() {
        return Lb_Keys.DATABASE_VERSION;
    }

    /**
     * 称重模块版本号：秤 SDK 读版本 (Order_ReadVer) 时写入版本文件，未知时从文件读取。
     */
    public static String get_eScaleWeightVerNo() {
        if (TextUtils.isEmpty(Lb_Keys.eScale_Weight_VerNo)) {
            String ver = PubInfo.Get_Version(1);
            if (ver != null)
                Lb_Keys.eScale_Weight_VerNo = ver.trim();
        }
        return Lb_Keys.eScale_Weight_VerNo;
    }

    public static void set_eScaleWeightVerNo(String verNo) {
        Lb_Keys.eScale_Weight_VerNo = verNo;
    }

    public static String getAiBranchNo() {
        return sys_variable.ai_branch_no;
    }

    public static String get_activation_code() {
        return sys_variable.ai_activate_code;
    }
}
