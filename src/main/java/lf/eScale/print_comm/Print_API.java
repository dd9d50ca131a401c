/*
 * Renders scale labels into a bitmap and sends them to a label printer. When
 * sys_variable.start_lable_printer is 0, the single-item path writes only the barcode string to a
 * serial port instead. printLable_CustiomImage prints one goods item: it derives price, weight and
 * unit, builds the barcode through Get_BarCodeEx, and loads a layout from the label style table
 * (style 5) or from initlabStyleList. It then draws every field, rotates the bitmap and prints it.
 * printLable_goods does the same for a list of weight notes on fixed layout 99. The methods share
 * static state: the printer object, which must be set before printing, the last error text read
 * through getErrMsg, the page size fields filled by getPageSize, and the LB_WeightData fields read
 * and written while printing.
 */
package lf.eScale.print_comm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lf.eScale.R;
import lf.eScale.lable_prt.BarCodeUtils;
import lf.eScale.lable_prt.Lable_Prt_API;
import lf.eScale.ui.comm.LB_WeightData;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_CodeRule;
import lf.eScale.ui.dal.dal_attach;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_labelcode;
import lf.eScale.ui.dal.dal_labstyle;
import lf.eScale.ui.model.Attach;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.codeRuleModel;
import lf.eScale.ui.model.labStyle;
import lf.eScale.ui.model.label_code;
import lf.eScale.ui.model.sys_variable;
import lf.eScale.ui.model.weight_notes;

/**
 * Every member is static, so all callers share one printer object, one error message and one set
 * of page size fields.
 */
public class Print_API {

    /**
     * Label height set by getPageSize in template units; printLable_PageTest multiplies it by 8 in
     * place, so after a test page it holds pixels until getPageSize runs again.
     */
    public static int iHeight;
    /**
     * Size code passed to the printer by printLable_PageTest; getPageSize maps lable_style 5 to
     * code 6 and styles 6 and 7 both to code 7.
     */
    public static int iLableSize;
    /**
     * Label width, with the same units and the same in-place scaling by printLable_PageTest as
     * iHeight.
     */
    public static int iWidth;
    /**
     * Last error text. This class writes it only on failure paths, so after a successful print it
     * still holds the previous error; read it only after a method has returned a non-zero result.
     */
    public static String strMsg = "";
    //标签打印机
    public static Lable_Prt_API mLongflyLablePrt;

    public static String getErrMsg() {
        return strMsg;
    }

    public static void setErrMsg(String errMsg) {
        Print_API.strMsg = errMsg;
    }

    /**
     * 功能：自定义格式打印
     */
    public static int printLable_CustiomImage(Goods model, double weight) {

        // Prints one label for a goods item. Returns 0 when the label was printed or the barcode
        // went to the serial port, 1 for a missing layout or any exception, or the non-zero status
        // from tscPrint_begin. The strings derived below are computed once and then read by many
        // drawing cases, so they fix what every field on the label shows.
        String net_tare;
        String item_weight;
        String item_code, item_name, Item_Price, print_unit;
        // labNo picks the layout; print_unit_flag turns on the halved price and doubled weight of
        // a weighed item; count_flag marks fixed-price and counted items, for which that
        // conversion is never applied.
        int labNo = 0, print_unit_flag = 0, count_flag = 0;

        // Tare comes from the shared weight data, not from the goods record, and is formatted with
        // three decimals for the tare field.
        net_tare = String.format("%.3f", LB_WeightData.net_tare);

        // Fixed-price goods: the total is the fixed sum, the quantity prints as 1 and the scale
        // weight is ignored. The shared LB_WeightData.Item_Price is overwritten with the fixed
        // sum, so the unit price field and any later reader of that field see the sum as the unit
        // price.
        if (model.getfix_sumMoney() > 0) {
            labNo = sys_variable.item_count_labno;

            LB_WeightData.Item_Price = model.getfix_sumMoney();
            Item_Price = comm_funs.formatMoney(LB_WeightData.Item_Price);
            item_weight = "1";
            print_unit = "PCS";
            count_flag = 1;
        } else if (model.getby_count() == 2) {
            // Counted goods (by_count 2): the weight argument holds a piece count, printed rounded
            // to whole pieces, e.g. 2.6 becomes "3", while the money is computed from the
            // unrounded 2.6.
            labNo = sys_variable.item_count_labno;
            item_weight = String.valueOf(Math.round(weight));
            print_unit = "PCS";
            Item_Price = comm_funs.formatMoney(LB_WeightData.Item_Price, weight);
            count_flag = 1;
        } else {
            // Weighed goods: the goods' own tare is subtracted before formatting, e.g. 1.250 on
            // the scale with a 0.050 tare prints 1.200, and the money is computed from that net
            // value.
            labNo = sys_variable.item_weight_labno;
            weight = weight - model.gettare_weight();
            item_weight = String.format("%.3f", weight);
            Item_Price = comm_funs.formatMoney(LB_WeightData.Item_Price, weight);
            print_unit = comm_funs.getItemPrintUnit();
            // print_unit_flag can only be set on this weighed path, which is why the halving and
            // doubling never reach fixed-price or counted goods.
            if (comm_funs.get_print_unit() == 1) {
                print_unit_flag = 1;
            }
        }

        //修改Item_Price后重新获取标签内容
        String labBarCode = Get_BarCodeEx(model.getlabel_no(), model.getplu_code(), model.getsub_code(), comm_funs.strToDouble(Item_Price, 0), comm_funs.strToDouble(item_weight, 0), model.getby_count());

        // The barcode is built before this check because both outputs need it. It receives the
        // money and weight parsed back from the strings printed on the label, so the encoded
        // values match the visible text. With start_lable_printer at 0, only that barcode string
        // is written to the serial port and the call reports success without drawing anything.
        if (sys_variable.start_lable_printer == 0) {
            comm_funs.SerialPortWrite(labBarCode);
            return 0;
        }

        //1.得到打印模板
        ArrayList<labStyle> list = new ArrayList<labStyle>();
        dal_labstyle dal_styleObj = new dal_labstyle();

        // Style 5 reads its layout from the label style table, where the labType 1 row is the
        // header that gives label size and rotation. Each branch above chose a configured layout
        // number; a value of 0 or less falls back to the goods' label_no parsed as a number.
        if (sys_variable.lable_style == 5) {
            if (labNo <= 0)
                labNo = comm_funs.strToInt(model.getlabel_no(), 0);//自定义标签的标签号由条码的打印码决定，注意：与普通标签有区别
            list = dal_styleObj.getList(0, "labType=1" + " and labNo=" + labNo, "labType");
        } else {
            // Built-in layouts come back as one list. Entry 0 supplies size and rotation, and
            // every entry, the first included, then goes through the drawing switch below.
            list = initlabStyleList();
        }
        Canvas canvas;
        Paint paint;

        /**创建bitmap对象*/
        int lableWidth, lableHeight;
        byte rotate;
        try {
            // An empty header query or an empty built-in layout ends the call before any bitmap is
            // created, with the layout number appended to the error text.
            if (list.size() <= 0) {
                setErrMsg(StringUtils.getString(R.string.print_notset_labstyle) + labNo);
                list.clear();
                return 1;
            }
            // Template sizes and positions are scaled by 8 to bitmap pixels, and the printer is
            // later given the bitmap size divided by 8. For example, a 60 by 40 header gives a 480
            // by 320 pixel bitmap.
            lableWidth = list.get(0).iWidth * 8;
            lableHeight = list.get(0).iHeight * 8;
            // Rotation of the whole label. It is applied to the finished bitmap after all fields
            // are drawn; value 1 also shifts every field right by 2 units while drawing.
            rotate = list.get(0).rotate;

            Bitmap bitmap = Bitmap.createBitmap(lableWidth, lableHeight, Bitmap.Config.ARGB_8888);       //创建一个新的Bitmap
            int[] mBitmapColor = BarCodeUtils.initColors(lableWidth, lableHeight);
            // The pixel array from initColors is copied over the whole bitmap so that drawing
            // starts on the background it supplies.
            bitmap.setPixels(mBitmapColor, 0, lableWidth, 0, 0, lableWidth, lableHeight); //清空背景色

            canvas = new Canvas(bitmap);  //创建画布，即要绘制的图像层
            paint = new Paint();         //创建画笔
            paint.setColor(Color.BLACK);//设置画笔的颜色为黑色

            //加载标签内容
            if (sys_variable.lable_style == 5) {
                // For style 5 the header list is replaced by the field rows of the same layout,
                // every labType except 1; built-in layouts keep their single list.
                list.clear();
                list = dal_styleObj.getList(0, "labType<>1" + " and labNo=" + labNo, "labType");
            }

            //附加信息
            dal_attach attach_dal = new dal_attach();
            // Extra text for field types 12 to 15. The goods' extra_text_no is parsed as a number,
            // and a result of 0 falls back to the PLU code. If that is also 0, no record is loaded
            // and those fields are skipped.
            Attach obj_attach = null;
            int extra_text_no = comm_funs.strToInt(model.getextra_text_no(), 0);
            if (extra_text_no == 0) {
                //获取plu_no
                extra_text_no = comm_funs.strToInt(model.getplu_code(), 0);
            }
            if (extra_text_no > 0) {
                obj_attach = attach_dal.getModel(extra_text_no);
            }

            // Checked again because the field query is separate from the header query; a layout
            // with a header but no fields is reported the same way as a missing one.
            int labstyleCount = list.size();
            if (labstyleCount == 0) {
                setErrMsg(StringUtils.getString(R.string.print_notset_labstyle) + labNo);
                list.clear();
                return 1;
            }

            // One timestamp for the whole label, so the date field, the expiry date and the dated
            // image QR code all derive from the same instant.
            Date date = new Date();
            byte fontSize;
            int xPoint, yPoint, iWidthX, iHeightX;
            byte LabType, iAlign;
            String txtValue;
            // Each entry is drawn on its own with a shared Paint, so the strike-through, bold flag
            // and text size are reset at the top of every pass before the entry's own settings
            // apply.
            for (int i = 0; i < labstyleCount; ++i) {
                fontSize = list.get(i).fontsize;
                paint.setStrikeThruText(false);//取消删除线
                // Bit 0x10 of fontsize selects bold; no other bit of the value is read here.
                if ((fontSize & 0x10) == 16) {
                    paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体加粗
                } else {
                    paint.setTypeface(Typeface.DEFAULT); //设置字体不加粗
                }

                // With whole-label rotation 1, every field is moved right by 2 units (16 pixels)
                // before the bitmap is turned 180 degrees.
                if(rotate==1){
                    xPoint = (list.get(i).xPoint+2) * 8;
                }else{
                    xPoint = list.get(i).xPoint * 8;
                }
                yPoint = list.get(i).yPoint * 8;
                iWidthX = list.get(i).iWidth * 8;
                iHeightX = list.get(i).iHeight * 8;
                iAlign = list.get(i).iAlign;
                // The text size equals the field's pixel height, and text is drawn with its
                // baseline at yPoint plus that height, so the field's top edge is at yPoint.
                paint.setTextSize(iHeightX);//设置字体大小
                LabType = list.get(i).labType;

                switch (LabType) {
                    // Fixed captions come from the layout's txtValue; they are never truncated,
                    // only shifted for alignment.
                    case 2://固定
                        txtValue = list.get(i).txtValue;
                        if (iHeightX > 0) {
                            // Alignment estimate shared by most text fields: maxSize is how many
                            // length units fit if one unit is half the text height wide. Width 128
                            // px and height 32 px give maxSize 8. A string of length 4 leaves 4
                            // free units, so iAlign 1 shifts it right by 4*32/4 = 32 px, which
                            // centres it, and iAlign 2 shifts it by 4*32/2 = 64 px, which puts it
                            // against the right edge. Strings that do not fit keep their x.
                            int maxSize = iWidthX * 2 / iHeightX;
                            int strLen = comm_funs.length(txtValue);
                            if (strLen < maxSize) {
                                if (iAlign == 1) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                } else if (iAlign == 2) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                }
                            }
                        }
                        canvas.drawText(txtValue, xPoint, yPoint + iHeightX, paint);
                        break;
                    case 3://条码
                        // For barcodes, the entry's rotate value is the orientation passed to
                        // getBarcodeBitmap. The 90 and 270 cases swap the requested width and
                        // height, and the 90 and 180 cases first move x left by the field width.
                        byte BarcodeFormat = list.get(i).rotate;
                        int W=0, H=0;
                        switch (BarcodeFormat) {
                            case 0:
                                W = iWidthX;
                                H = iHeightX;
                                break;
                            case 1://90
                                W = iHeightX;
                                H = iWidthX;
                                xPoint = xPoint - iWidthX;
                                break;
                            case 2://180
                                W = iWidthX;
                                H = iHeightX;
                                xPoint = xPoint - iWidthX;
                                yPoint = yPoint - iHeightX;
                                break;
                            case 3://270
                                W = iHeightX;
                                H = iWidthX;
                                break;
                            default:
                                W = iWidthX;
                                H = iHeightX;
                                break;
                        }
                        Bitmap img = BarCodeUtils.getBarcodeBitmap(labBarCode, W, H, BarcodeFormat);//生成条形码图片
                        if (img != null) {
                            // Once the image exists, its actual size is used. Unrotated and
                            // 180-degree codes that would pass the right edge of the label are
                            // pulled left so they end exactly at that edge.
                            switch (BarcodeFormat) {
                                case 0:
                                    if (xPoint + img.getWidth() > bitmap.getWidth()) {
                                        xPoint = bitmap.getWidth() - img.getWidth();
                                    }
                                    break;
                                case 1://90
                                    // For 90 degrees the anchor moves down by the field height and
                                    // the image is placed so it ends there. For example, y 80,
                                    // height 32 and a 150 px tall image give 112, which is not
                                    // above 150, so the image is clamped to the top at 0.
                                    yPoint = yPoint + iHeightX;
                                    if (yPoint > img.getHeight()) {
                                        yPoint = yPoint - img.getHeight();
                                    } else {
                                        yPoint = 0;
                                    }
                                    break;
                                case 2://180
                                    if (xPoint + img.getWidth() > bitmap.getWidth()) {
                                        xPoint = bitmap.getWidth() - img.getWidth();
                                    }
                                    break;
                                case 3://270
                                    // For 270 degrees the image is placed so it ends at yPoint,
                                    // and it is clamped to 0 when it would start above the top
                                    // edge.
                                    if (yPoint > img.getHeight()) {
                                        yPoint = yPoint - img.getHeight();
                                    } else {
                                        yPoint = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            canvas.drawBitmap(img, xPoint, yPoint, null);
                            // The barcode image is recycled right after drawing because a new one
                            // is generated for each barcode entry.
                            img.recycle();
                            img = null;
                        }
                        break;
                    // Names longer than the field are cut by subStr to maxSize units; only names
                    // that fit are shifted for alignment.
                    case 4://商品名称
                        item_name = model.getplu_name();
                        if (iHeightX > 0) {
                            int maxSize = iWidthX * 2 / iHeightX;
                            int strLen = comm_funs.length(item_name);
                            if (strLen > maxSize) {
                                item_name = comm_funs.subStr(item_name, maxSize);
                            } else {
                                if (iAlign == 1) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                } else if (iAlign == 2) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                }
                            }
                        }
                        canvas.drawText(item_name, xPoint, yPoint + iHeightX, paint);
                        break;
                    case 5: //单价
                        // The unit price follows the current LB_WeightData.Item_Price, which the
                        // fixed-price branch may have replaced. With print_unit_flag set it is
                        // halved to match the doubled weight in case 7: 20.00 prints as 10.00
                        // while 1.500 prints as 3.000, so the total stays the same.
                        if (print_unit_flag != 0) {
                            item_code = String.format("%.2f", LB_WeightData.Item_Price / 2);
                        } else {
                            item_code = String.format("%.2f", LB_WeightData.Item_Price);
                        }

                        // sys_variable.print_unit_flag is separate from the local print_unit_flag:
                        // it only appends the currency text and the unit to the printed value.
                        if (sys_variable.print_unit_flag == 1) {
                            item_code = item_code + StringUtils.getString(R.string.print_coin_unit) + "/" + print_unit;
                        }
                        canvas.drawText(item_code, xPoint, yPoint + iHeightX, paint);
                        break;
                    case 6: //总金额
                        // The total is the string computed before the barcode, so the printed
                        // total and the money encoded in the barcode agree.
                        item_code = Item_Price;
                        if (sys_variable.print_unit_flag == 1) {
                            item_code = Item_Price + StringUtils.getString(R.string.print_coin_unit);
                        }
                        canvas.drawText(item_code, xPoint, yPoint + iHeightX, paint);
                        break;
                    case 7: //重量
                        if (count_flag == 0 && print_unit_flag != 0) {//计重打印
                            // The weight is doubled for the half-unit conversion. With
                            // sys_variable.print_unit_flag = 1, the next step prints the
                            // converted weight followed by the unit.
                            item_code = String.format("%.3f", 2 * comm_funs.strToDouble(item_weight, 0));
                        } else {
                            // Counted and fixed-price items print item_weight unchanged, which is
                            // the piece count or 1.
                            item_code = item_weight;
                        }
                        if (sys_variable.print_unit_flag == 1) {
                            item_code = item_code + print_unit;
                        }
                        canvas.drawText(item_code, xPoint, yPoint + iHeightX, paint);
                        break;
                    case 8: //日期
                        // A date field's txtValue holds a format code that GetDateFormat
                        // translates; an empty value gives the default pattern with hours and
                        // minutes.
                        String dateStr = GetDateFormat(list.get(i).txtValue);
                        SimpleDateFormat dt = new SimpleDateFormat(dateStr);
                        canvas.drawText(dt.format(date), xPoint, yPoint + iHeightX, paint);
                        break;
                    case 9: //保质期
                        // The expiry is drawn when the shelf life is positive, or when it is 0 and
                        // print_validity_days0_flag is 1, in which case today's date is printed.
                        if (!(model.getsell_by_days() > 0 || (model.getsell_by_days() == 0 && sys_variable.print_validity_days0_flag == 1))) {
                            break;
                        }
                        dateStr = GetDateFormat(list.get(i).txtValue);
                        SimpleDateFormat sdf = new SimpleDateFormat(dateStr);
                        String dateString = sdf.format(date);
                        //获取日期
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(date);
                        if (model.getsell_by_days() > 0) {
                            // validity_include_now counts today as the first day: packed on the
                            // 10th with 3 days, the label shows the 12th with the flag and the
                            // 13th without it.
                            if (sys_variable.validity_include_now == 1) {
                                ca.add(Calendar.DATE, model.getsell_by_days() - 1);
                            } else {
                                ca.add(Calendar.DATE, model.getsell_by_days());
                            }
                        }
                        // The shifted date is kept local, so fields drawn later in the same loop
                        // still use the current date.
                        Date valid_date = ca.getTime();
                        dateString = sdf.format(valid_date);
                        canvas.drawText(dateString, xPoint, yPoint + iHeightX, paint);
                        break;
                    case 10:
                        // The scale number here and the branch name in case 16 are global
                        // settings; an empty value draws nothing.
                        if (!TextUtils.isEmpty(sys_variable.escale_no)) {
                            canvas.drawText(sys_variable.escale_no, xPoint, yPoint + iHeightX, paint);
                        }
                        break;
                    case 11: //保质期(天)
                        // Uses the same condition as the expiry date, so the day count and the
                        // expiry date appear or disappear together.
                        if (model.getsell_by_days() > 0 || (model.getsell_by_days() == 0 && sys_variable.print_validity_days0_flag == 1))
                            canvas.drawText("" + model.getsell_by_days(), xPoint, yPoint + iHeightX, paint);
                        break;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        //附加信息
                        if (obj_attach == null) {
                            // continue skips the rest of the loop body for this entry, which has
                            // the same effect as break here because nothing follows the switch.
                            continue;
                        }
                        String attach_field_data = "";
                        // labType 12 to 15 select attach_field1 to attach_field4 of the single
                        // record loaded before the loop.
                        switch (list.get(i).labType) {
                            case 12:
                                attach_field_data = obj_attach.attach_field1;
                                break;
                            case 13:
                                attach_field_data = obj_attach.attach_field2;
                                break;
                            case 14:
                                attach_field_data = obj_attach.attach_field3;
                                break;
                            case 15:
                                attach_field_data = obj_attach.attach_field4;
                                break;
                        }
                        if (attach_field_data != null && attach_field_data.length() > 0) {
                            //限制的字符串中是否有\n符号,有的话要分行打印
                            if (attach_field_data.indexOf("\n") >= 0) {
                                // Text with line breaks is printed one piece per row, with row K
                                // at yPoint plus (K+1) heights. Empty pieces are skipped but still
                                // use up their row, so blank lines remain as gaps. Pieces are not
                                // cut to the field width.
                                String[] split_str = attach_field_data.split("\n");
                                for (int K = 0; K < split_str.length; K++) {
                                    if (split_str[K].length() <= 0)
                                        continue;
                                    // Each row starts from the field's own x, so aligning one line
                                    // does not shift the next.
                                    int rowX = xPoint;
                                    if (iHeightX > 0) {
                                        int maxSize = iWidthX * 2 / iHeightX;
                                        int strLen = comm_funs.length(split_str[K]);
                                        if (strLen < maxSize) {
                                            if (iAlign == 1) {
                                                rowX = (int) Math.round(rowX + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                            } else if (iAlign == 2) {
                                                rowX = (int) Math.round(rowX + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                            }
                                        }
                                    }
                                    canvas.drawText(split_str[K], rowX, yPoint + iHeightX * (K + 1), paint);
                                }
                            } else {
                                //每行要打印多少字符
                                int str_size = attach_field_data.length();
                                // Without line breaks the text is wrapped by characters. per_line
                                // is the field width divided by the full text height, e.g. 128/32
                                // = 4, so ten characters make 3 rows covering 0-4, 4-8 and 8-10,
                                // the last one shortened by Math.min. Row counting uses
                                // String.length, while the alignment below uses comm_funs.length.
                                int per_line = iWidthX / iHeightX;
                                int total_line = str_size / per_line;
                                if (str_size % per_line != 0) {
                                    total_line++;
                                }
                                for (int k = 0; k < total_line; k++) {
                                    int begin_pos = k * per_line;
                                    int end_pos = Math.min(attach_field_data.length(), per_line * (k + 1));
                                    int rowX = xPoint;
                                    if (iHeightX > 0) {
                                        int maxSize = iWidthX * 2 / iHeightX;
                                        int strLen = comm_funs.length(attach_field_data.substring(begin_pos, end_pos));
                                        if (strLen < maxSize) {
                                            if (iAlign == 1) {
                                                rowX = (int) Math.round(rowX + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                            } else if (iAlign == 2) {
                                                rowX = (int) Math.round(rowX + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                            }
                                        }
                                    }
                                    canvas.drawText(attach_field_data.substring(begin_pos, end_pos), rowX, yPoint + iHeightX * (k + 1), paint);
                                }
                            }
                        }
                        break;
                    case 16:
                        if (!TextUtils.isEmpty(sys_variable.branch_name)) {
                            canvas.drawText(sys_variable.branch_name, xPoint, yPoint + iHeightX, paint);
                        }
                        break;
                    case 17://二维码
                        // The QR code encodes the same string as the barcode. It is drawn at the
                        // field's top-left corner, with the field size as the requested image
                        // size.
                        Bitmap img1 = BarCodeUtils.getQRCodeBitmap(labBarCode, iWidthX, iHeightX, 0);//生成二维码图片
                        if (img1 != null) {
                            canvas.drawBitmap(img1, xPoint, yPoint, null);
                            if (img1 != null) {
                                img1.recycle();
                                img1 = null;
                            }
                        }
                        break;
                    case 18://条码编号
                        // Barcode digits are printed only when a barcode exists; Get_BarCodeEx
                        // returns an empty string when neither the code rule nor the system
                        // settings produced one.
                        if (!TextUtils.isEmpty(labBarCode)) {
                            if (iHeightX > 0) {
                                int maxSize = iWidthX * 2 / iHeightX;
                                int strLen = comm_funs.length(labBarCode);
                                if (strLen < maxSize) {
                                    if (iAlign == 1) {
                                        xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                    } else if (iAlign == 2) {
                                        xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                    }
                                }
                            }
                            canvas.drawText(labBarCode, xPoint, yPoint + iHeightX, paint);
                        }
                        break;
                    // The PLU code here and the package number in case 24 come straight from the
                    // goods record and get the same alignment estimate as the other text fields.
                    case 19://商品编号
                        if (iHeightX > 0) {
                            int maxSize = iWidthX * 2 / iHeightX;
                            int strLen = comm_funs.length(model.getplu_code());
                            if (strLen < maxSize) {
                                if (iAlign == 1) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                } else if (iAlign == 2) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                }
                            }
                        }
                        canvas.drawText(model.getplu_code(), xPoint, yPoint + iHeightX, paint);
                        break;
                    case 20: //皮重
                        // net_tare is a local string, so doubling it affects only this label;
                        // counted and fixed-price items print the tare as read.
                        if (count_flag == 0 && print_unit_flag != 0) {
                            net_tare = String.format("%.3f", 2 * comm_funs.strToDouble(net_tare, 0));
                        }
                        if (iHeightX > 0) {
                            int maxSize = iWidthX * 2 / iHeightX;
                            int strLen = comm_funs.length(net_tare);
                            if (strLen < maxSize) {
                                if (iAlign == 1) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                } else if (iAlign == 2) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                }
                            }
                        }
                        canvas.drawText(net_tare, xPoint, yPoint + iHeightX, paint);
                        break;
                    case 21://打印单位
                        // The unit label is the currency text from resources joined to print_unit
                        // with a slash, drawn whether or not print_unit_flag is set.
                        item_name = StringUtils.getString(R.string.print_coin_unit) + "/" + print_unit;
                        if (iHeightX > 0) {
                            int maxSize = iWidthX * 2 / iHeightX;
                            int strLen = comm_funs.length(item_name);
                            if (strLen < maxSize) {
                                if (iAlign == 1) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                } else if (iAlign == 2) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                }
                            }
                        }
                        canvas.drawText(item_name, xPoint, yPoint + iHeightX, paint);
                        break;
                    // Codes 22 and 23 both draw the bare print_unit text with the same alignment.
                    case 22:
                        if (iHeightX > 0) {
                            int maxSize = iWidthX * 2 / iHeightX;
                            int strLen = comm_funs.length(print_unit);
                            if (strLen < maxSize) {
                                if (iAlign == 1) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                } else if (iAlign == 2) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                }
                            }
                        }
                        canvas.drawText(print_unit, xPoint, yPoint + iHeightX, paint);
                        break;
                    case 23:
                        if (iHeightX > 0) {
                            int maxSize = iWidthX * 2 / iHeightX;
                            int strLen = comm_funs.length(print_unit);
                            if (strLen < maxSize) {
                                if (iAlign == 1) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                } else if (iAlign == 2) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                }
                            }
                        }
                        canvas.drawText(print_unit, xPoint, yPoint + iHeightX, paint);
                        break;
                    case 24://包装编号
                        if (iHeightX > 0) {
                            int maxSize = iWidthX * 2 / iHeightX;
                            int strLen = comm_funs.length(model.getsub_code());
                            if (strLen < maxSize) {
                                if (iAlign == 1) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                } else if (iAlign == 2) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                }
                            }
                        }
                        canvas.drawText(model.getsub_code(), xPoint, yPoint + iHeightX, paint);
                        break;
                    case 27://原价
                        // The original price is shown only for non-fixed-price goods whose stored
                        // unit price is above the current Item_Price, which is cast to float for
                        // the comparison. It is halved under the same rule as case 5 and drawn
                        // struck through.
                        if (model.getfix_sumMoney() <= 0 && model.getunit_price() > (float) LB_WeightData.Item_Price) {
                            if (print_unit_flag != 0) {
                                item_name = String.format("%.2f", model.getunit_price() / 2);
                            } else {
                                item_name = String.format("%.2f", model.getunit_price());
                            }
                            if (sys_variable.print_unit_flag == 1) {
                                item_name = item_name + StringUtils.getString(R.string.print_coin_unit) + "/" + print_unit;
                            }
                            // Strike-through stays on the shared Paint until the next entry
                            // begins, where the loop clears it.
                            paint.setStrikeThruText(true);
                            canvas.drawText(item_name, xPoint, yPoint + iHeightX, paint);
                        }
                        break;

                    case 28://原总价
                        if (model.getfix_sumMoney() <= 0 && model.getunit_price() > (float) LB_WeightData.Item_Price) {
                            // The original total is recomputed from the stored unit price and the
                            // printed weight or count, under the same condition as case 27.
                            item_name = comm_funs.formatMoney(model.getunit_price(), comm_funs.strToDouble(item_weight, 0));
                            if (sys_variable.print_unit_flag == 1) {
                                item_name = item_name + StringUtils.getString(R.string.print_coin_unit);
                            }
                            paint.setStrikeThruText(true);
                            canvas.drawText(item_name, xPoint, yPoint + iHeightX, paint);
                        }
                        break;
                    case 29://第二单价
                        // Second-price fields appear only when the goods record has a positive
                        // second price; the second total uses the printed weight or count.
                        if (model.getsecond_price() > 0) {
                            if (print_unit_flag != 0) {
                                item_code = String.format("%.2f", model.getsecond_price() / 2);
                            } else {
                                item_code = String.format("%.2f", model.getsecond_price());
                            }
                            if (sys_variable.print_unit_flag == 1) {
                                item_code = item_code + StringUtils.getString(R.string.print_coin_unit) + "/" + print_unit;
                            }
                            canvas.drawText(item_code, xPoint, yPoint + iHeightX, paint);
                        }
                        break;
                    case 30: //第二总价
                        if (model.getsecond_price() > 0) {
                            item_code = comm_funs.formatMoney(model.getsecond_price(), comm_funs.strToDouble(item_weight, 0));
                            if (sys_variable.print_unit_flag == 1) {
                                item_code = item_code + StringUtils.getString(R.string.print_coin_unit);
                            }
                            canvas.drawText(item_code, xPoint, yPoint + iHeightX, paint);
                        }
                        break;
                    case 31: { // 图片二维码
                        if (!TextUtils.isEmpty(model.getImageUrl())) {
                            SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
                            // The current date as yyyyMMdd is appended directly to the stored URL,
                            // so the encoded text changes from one day to the next.
                            String url = model.getImageUrl() + formatDate.format(date);
                            Bitmap bmp = BarCodeUtils.getQRCodeBitmap(url, iWidthX, iHeightX, 0);//生成二维码图片
                            if (bmp != null) {
                                canvas.drawBitmap(bmp, xPoint, yPoint, null);
                                if (bmp != null) {
                                    bmp.recycle();
                                    bmp = null;
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            //打印图象
            int lStatus = 1;
            if (bitmap != null) {
                // The bitmap is rotated only after all fields are drawn, so field positions always
                // refer to the unrotated layout; the size sent to the printer is read from the
                // rotated bitmap.
                switch (rotate) {
                    case 1:
                        bitmap = BarCodeUtils.rotateBmp(bitmap, 180);//旋转180度
                        break;
                    case 2:
                        bitmap = BarCodeUtils.rotateBmp(bitmap, 90);//旋转90度
                        break;
                    case 3:
                        bitmap = BarCodeUtils.rotateBmp(bitmap, 270);//旋转270度
                        break;
                    default:
                        break;
                }
                //设置打印纸张
                if (sys_variable.lable_style == 5) {
                    // Style 5 is sent as size code 6 with explicit dimensions, the same code
                    // getPageSize gives style 5; other styles pass their own style number.
                    mLongflyLablePrt.SetLableSize(6, bitmap.getWidth() / 8, bitmap.getHeight() / 8);
                } else {
                    mLongflyLablePrt.SetLableSize(sys_variable.lable_style, bitmap.getWidth() / 8, bitmap.getHeight() / 8);
                }
                // tscPrint_begin returns 0 when the printer can take a job. Any other value is
                // turned into text by Lable_GetErrString and becomes this method's result.
                lStatus = mLongflyLablePrt.tscPrint_begin();
                //预包装模式下忽略状态2
                if (sys_variable.prepacked_model == 1 && lStatus == 2) {
                    // In prepacked mode, status 2 is treated as ready and the label is printed
                    // anyway.
                    lStatus = 0;
                }

                if (lStatus == 0) {
                    mLongflyLablePrt.PrintImage(0, 0, bitmap);
                    mLongflyLablePrt.tscPrint_end(1);
                } else {
                    setErrMsg(mLongflyLablePrt.Lable_GetErrString(lStatus));
                }
                // The bitmap is recycled both after printing and after a printer error.
                bitmap.recycle();
                bitmap = null;
            }
            list.clear();
            return lStatus;

        } catch (Exception ex) {
            // Any exception, for example from a null printer object, is reported as 1 with the
            // exception message as the error text.
            ex.printStackTrace();
            setErrMsg(ex.getMessage());
            list.clear();
            return 1;
        }

    }

    /**
     * Builds the barcode text for a sale and records the sale figures in LB_WeightData for other
     * code to read. For by_count 2, sale_weight is stored as the count and the weight is zeroed;
     * otherwise the reverse. A code rule reached through the label code table is tried first, and
     * system settings are used when it yields nothing. The result, which may be empty, is also
     * stored in LB_WeightData.print_bar_code.
     */
    public static String Get_BarCodeEx(String lab_no, String plu_code, String sub_code, double sale_money, double sale_weight, int by_count) {
        if (by_count == 2) {
            LB_WeightData.print_sale_count = sale_weight;    //按个数打印个数
            LB_WeightData.print_sale_weight = 0;            //按个数打印重量
        } else {
            LB_WeightData.print_sale_count = 0;
            LB_WeightData.print_sale_weight = sale_weight;
        }
        LB_WeightData.print_sale_money = sale_money; //总金额
        String val = "";
        // Lookup chain: lab_no selects a label code record, whose code_no selects a code rule. An
        // empty lab_no, a missing record at either step, or a rule that produces an empty string
        // leads to the fallback below.
        if (!TextUtils.isEmpty(lab_no)) {
            dal_labelcode label_code_dal = new dal_labelcode();
            label_code item = label_code_dal.getModel(lab_no);
            if (item != null) {
                dal_CodeRule codeRuleDal = new dal_CodeRule();
                codeRuleModel rule_item = codeRuleDal.getModel(item.code_no);
                if (rule_item != null) {
                    String ruleCode = comm_funs.getlableCode(rule_item.codeRule, plu_code, sub_code, sale_money, sale_weight, by_count);
                    if (ruleCode.length() > 0) {
                        // Get_Bar_Code turns the rule output into the final barcode; an empty
                        // result also sends control to the fallback.
                        val = Lable_Prt_API.Get_Bar_Code(ruleCode);
                    }
                }
            }
        }

        //标签编码规则未生成条码时，按系统设置编码
        if (TextUtils.isEmpty(val)) {
            String prix, barCode1, barCode2, barCode3 = "", barCode4 = "";
            // The prefix depends on the sale type: counted items use lab_count_fix and all others
            // use lab_weight_fix.
            prix = sys_variable.lab_weight_fix;
            if (by_count == 2) {
                prix = sys_variable.lab_count_fix;
            }
            // With lab_add_weighing_time set to 1, a ten-character yyMMddHHmm stamp is appended
            // after the content parts; otherwise nothing is added.
            if (sys_variable.lab_add_weighing_time == 1) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
                barCode3 = sdf.format(date);
            } else {
                barCode3 = "";
            }

            // Each content part is chosen by an index setting and filled from the same sale data.
            // If any required part comes back empty, no barcode is produced and the method returns
            // an empty string.
            barCode1 = comm_funs.getlableContent(plu_code, sub_code, sale_money, sale_weight, sys_variable.lab_content_index, by_count);
            barCode2 = comm_funs.getlableContent(plu_code, sub_code, sale_money, sale_weight, sys_variable.lab_content1_index, by_count);
            // lab_len 13 joins the prefix and two parts; any other length adds a third part,
            // placed before the time stamp.
            if (sys_variable.lab_len == 13) {
                if (!TextUtils.isEmpty(barCode1) && !TextUtils.isEmpty(barCode2)) {
                    val = Lable_Prt_API.Get_Bar_Code(prix + barCode1 + barCode2 + barCode3);
                }
            } else {
                barCode4 = comm_funs.getlableContent(plu_code, sub_code, sale_money, sale_weight, sys_variable.lab_content2_index, by_count);
                if (!TextUtils.isEmpty(barCode1) && !TextUtils.isEmpty(barCode2) && !TextUtils.isEmpty(barCode4)) {
                    val = Lable_Prt_API.Get_Bar_Code(prix + barCode1 + barCode2 + barCode4 + barCode3);
                }
            }
        }

        LB_WeightData.print_bar_code = val;
        return val;
    }

    /**
     * 功能：返回标签样式列表
     */
    public static ArrayList<labStyle> initlabStyleList() {
        // Returns a new list on each call. Styles 0, 1, 2, 3, 6 and 7 have fixed layouts; style 4,
        // style 5 and any other value give an empty list, which printLable_CustiomImage reports as
        // an unset layout.
        ArrayList<labStyle> labList = new ArrayList<labStyle>();
        labList.clear();
        // Label printing sizes the bitmap from entry 0 of these lists, while printLable_PageTest
        // takes its sizes from getPageSize.
        switch (sys_variable.lable_style) {
            case 0:
                labList.add(new labStyle((byte) 1, "", (byte) 0, (byte) 0, (byte) 60, (byte) 40, (byte) 0, (byte) 3));
                labList.add(new labStyle((byte) 2, "保质日期", (byte) 0, (byte) 21, (byte) 15, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "包装日期", (byte) 0, (byte) 17, (byte) 15, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "元", (byte) 50, (byte) 29, (byte) 6, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "金额", (byte) 40, (byte) 17, (byte) 10, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "单价", (byte) 0, (byte) 12, (byte) 9, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "重量", (byte) 0, (byte) 7, (byte) 10, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 3, "", (byte) 1, (byte) 26, (byte) 33, (byte) 8, (byte) 0, (byte) 3));
                labList.add(new labStyle((byte) 4, "", (byte) 0, (byte) 1, (byte) 40, (byte) 5, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 5, "", (byte) 10, (byte) 12, (byte) 12, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 6, "", (byte) 36, (byte) 22, (byte) 15, (byte) 6, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 7, "", (byte) 11, (byte) 7, (byte) 14, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 8, "0", (byte) 18, (byte) 17, (byte) 15, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 9, "0", (byte) 18, (byte) 21, (byte) 15, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 16, "", (byte) 11, (byte) 36, (byte) 17, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 21, "", (byte) 25, (byte) 12, (byte) 8, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 22, "", (byte) 25, (byte) 7, (byte) 11, (byte) 4, (byte) 0, (byte) 2));
                break;
            case 1:
                labList.add(new labStyle((byte) 1, "", (byte) 0, (byte) 0, (byte) 60, (byte) 40, (byte) 0, (byte) 3));
                labList.add(new labStyle((byte) 2, "保质日期", (byte) 0, (byte) 22, (byte) 15, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "包装日期", (byte) 0, (byte) 17, (byte) 15, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "元", (byte) 32, (byte) 28, (byte) 6, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "金额", (byte) 0, (byte) 28, (byte) 10, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "单价", (byte) 0, (byte) 12, (byte) 9, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "重量", (byte) 0, (byte) 7, (byte) 10, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 3, "", (byte) 42, (byte) 39, (byte) 12, (byte) 33, (byte) 3, (byte) 3));
                labList.add(new labStyle((byte) 4, "", (byte) 0, (byte) 1, (byte) 40, (byte) 5, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 5, "", (byte) 10, (byte) 12, (byte) 12, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 6, "", (byte) 12, (byte) 27, (byte) 15, (byte) 6, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 7, "", (byte) 11, (byte) 7, (byte) 14, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 8, "0", (byte) 18, (byte) 17, (byte) 15, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 9, "0", (byte) 18, (byte) 22, (byte) 15, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 16, "", (byte) 4, (byte) 34, (byte) 29, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 21, "", (byte) 25, (byte) 12, (byte) 8, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 22, "", (byte) 25, (byte) 7, (byte) 11, (byte) 4, (byte) 0, (byte) 2));
                break;
            case 2:
                labList.add(new labStyle((byte) 1, "", (byte) 0, (byte) 0, (byte) 40, (byte) 30, (byte) 0, (byte) 3));
                labList.add(new labStyle((byte) 2, "重量", (byte) 0, (byte) 5, (byte) 7, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "单价", (byte) 0, (byte) 9, (byte) 7, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "金额", (byte) 0, (byte) 13, (byte) 8, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "元", (byte) 22, (byte) 13, (byte) 6, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "包装日期：", (byte) 0, (byte) 17, (byte) 10, (byte) 2, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 3, "", (byte) 0, (byte) 20, (byte) 23, (byte) 7, (byte) 0, (byte) 3));
                labList.add(new labStyle((byte) 4, "", (byte) 0, (byte) 0, (byte) 38, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 5, "", (byte) 7, (byte) 9, (byte) 10, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 6, "", (byte) 8, (byte) 13, (byte) 11, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 7, "", (byte) 7, (byte) 5, (byte) 10, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 8, "0", (byte) 11, (byte) 17, (byte) 12, (byte) 2, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 21, "", (byte) 17, (byte) 9, (byte) 8, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 22, "", (byte) 17, (byte) 5, (byte) 8, (byte) 3, (byte) 0, (byte) 2));
                break;
            case 3:
                labList.add(new labStyle((byte) 1, "", (byte) 0, (byte) 0, (byte) 40, (byte) 30, (byte) 0, (byte) 3));
                labList.add(new labStyle((byte) 2, "重量", (byte) 0, (byte) 5, (byte) 7, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "单价", (byte) 0, (byte) 9, (byte) 7, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "金额", (byte) 0, (byte) 14, (byte) 8, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "元", (byte) 20, (byte) 13, (byte) 6, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "包装日期：", (byte) 0, (byte) 20, (byte) 10, (byte) 2, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 3, "", (byte) 27, (byte) 26, (byte) 7, (byte) 23, (byte) 3, (byte) 3));
                labList.add(new labStyle((byte) 4, "", (byte) 0, (byte) 0, (byte) 38, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 5, "", (byte) 7, (byte) 9, (byte) 10, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 6, "", (byte) 8, (byte) 13, (byte) 11, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 7, "", (byte) 7, (byte) 5, (byte) 10, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 8, "0", (byte) 11, (byte) 20, (byte) 12, (byte) 2, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 16, "", (byte) 0, (byte) 24, (byte) 22, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 21, "", (byte) 17, (byte) 9, (byte) 8, (byte) 3, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 22, "", (byte) 17, (byte) 5, (byte) 8, (byte) 3, (byte) 0, (byte) 2));
                break;
            case 6:
                labList.add(new labStyle((byte) 1, "", (byte) 0, (byte) 0, (byte) 58, (byte) 37, (byte) 0, (byte) 3));
                labList.add(new labStyle((byte) 2, "总价", (byte) 32, (byte) 22, (byte) 6, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "单价", (byte) 25, (byte) 16, (byte) 7, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "重量", (byte) 1, (byte) 16, (byte) 8, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "保质期", (byte) 25, (byte) 6, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "包装日期", (byte) 1, (byte) 6, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 3, "", (byte) 2, (byte) 23, (byte) 24, (byte) 9, (byte) 0, (byte) 3));
                labList.add(new labStyle((byte) 4, "", (byte) 19, (byte) 1, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 5, "", (byte) 33, (byte) 16, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 6, "", (byte) 32, (byte) 26, (byte) 19, (byte) 6, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 7, "", (byte) 10, (byte) 16, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 8, "0", (byte) 1, (byte) 10, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 9, "0", (byte) 28, (byte) 10, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                break;
            case 7:
                labList.add(new labStyle((byte) 1, "", (byte) 0, (byte) 0, (byte) 58, (byte) 37, (byte) 0, (byte) 3));
                labList.add(new labStyle((byte) 2, "总价", (byte) 0, (byte) 27, (byte) 6, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "单价", (byte) 24, (byte) 16, (byte) 6, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "重量", (byte) 0, (byte) 16, (byte) 6, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "保质期", (byte) 24, (byte) 7, (byte) 9, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 2, "包装日期", (byte) 0, (byte) 7, (byte) 9, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 3, "", (byte) 44, (byte) 34, (byte) 10, (byte) 24, (byte) 3, (byte) 3));
                labList.add(new labStyle((byte) 4, "", (byte) 19, (byte) 1, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 5, "", (byte) 19, (byte) 20, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 6, "", (byte) 10, (byte) 26, (byte) 32, (byte) 6, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 7, "", (byte) 0, (byte) 20, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 8, "0", (byte) 0, (byte) 11, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                labList.add(new labStyle((byte) 9, "0", (byte) 23, (byte) 11, (byte) 16, (byte) 4, (byte) 0, (byte) 2));
                break;
            default:
                break;
        }
        return labList;
    }

    /**
     * 功能：打印测试页
     */
    public static int printLable_PageTest() {
        // Prints a fixed test pattern sized by getPageSize: diagonal hatching, four horizontal
        // rules of decreasing thickness, a greeting line and the current time. Returns 1 when no
        // page size can be determined, otherwise the printer status.
        int x, y = 0;
        if (getPageSize() != 0)
            return 1;
        // The shared width and height are scaled to pixels in place. getPageSize resets them at
        // the start of each call, so repeated test pages do not compound the factor.
        iWidth = iWidth * 8;
        iHeight = iHeight * 8;
        Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        int[] mBitmapColor = BarCodeUtils.initColors(iWidth, iHeight);
        bitmap.setPixels(mBitmapColor, 0, iWidth, 0, 0, iWidth, iHeight); //清空背景色

        Canvas canvas = new Canvas(bitmap);  //创建画布，即要绘制的图像层
        Paint paint = new Paint();         //创建画笔
        paint.setColor(Color.BLACK);//设置画笔的颜色为黑色

        int lStatus = 1;
        try {
            x = 0;
            // The hatching fills the area above the bottom 120 pixels, e.g. 200 px on a 320 px
            // high page.
            y = iHeight - 120;
            int Y1 = 0;
            int X1 = 0;
            int X2 = 0;

            //斜线填充区域
            for (int k = 0; k < 200; k++) {
                // Each pass draws a line ending on the top edge at X1, which advances 8 px per
                // pass. Lines start on the left edge, moving down 8 px each time, until Y1 reaches
                // the hatch bottom; after that they start on that bottom line moving right, which
                // gives parallel diagonals. 200 passes reach 1600 px along the top, well past the
                // 480 px of the widest fixed size.
                if (Y1 >= y) {
                    canvas.drawLine(X2, y, X1, 0, paint);
                    X2 += 8;
                } else {
                    canvas.drawLine(x, Y1, X1, 0, paint);
                    Y1 += 8;
                }
                X1 += 8;
            }
            // The rules start 10 px below the hatching, are spaced 12, 8 and 6 px apart, and have
            // stroke widths 10, 5, 1 and 1.
            y += 10;

            paint.setStrokeWidth(10);//设置线宽
            canvas.drawLine(x, y, iWidth, y, paint);
            y += 12;

            paint.setStrokeWidth(5);//设置线宽
            canvas.drawLine(x, y, iWidth, y, paint);
            y += 8;

            paint.setStrokeWidth(1);//设置线宽
            canvas.drawLine(x, y, iWidth, y, paint);
            y += 6;
            canvas.drawLine(x, y, iWidth, y, paint);


            //时间
            String strCode = "";
            Date date = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            strCode = sf.format(date);

            paint.setStrokeWidth(2);//设置线宽
            paint.setTextSize(30);//设置字体大小
            x = 30;
            y += 30;
            // Both text lines use size 30; the time line is drawn 30 px below the greeting, at the
            // left edge.
            canvas.drawText("欢迎您使用示例智能标签秤！", x, y, paint);

            canvas.drawText("Print Test " + strCode, 0, y + 30, paint);


            if (bitmap != null) {
                // Test pages pass only the size code, while labels pass explicit dimensions.
                mLongflyLablePrt.SetLableSize(iLableSize);
                lStatus = mLongflyLablePrt.tscPrint_begin();
                if (lStatus == 0) {
                    mLongflyLablePrt.PrintImage(0, 0, bitmap);
                    mLongflyLablePrt.tscPrint_end(1);
                } else {
                    setErrMsg(mLongflyLablePrt.Lable_GetErrString(lStatus));
                }
                bitmap.recycle();
                bitmap = null;
            }
            return lStatus;
        } catch (Exception ex) {
            ex.printStackTrace();
            setErrMsg(ex.getMessage());
            return 1;
        }
    }

    /**
     * Maps lable_style to a page size in template units and a printer size code, stored in the
     * static fields. Style 5 reads a labType 1 row from the label style table. A missing row or an
     * unknown style sets an error and returns 1, leaving the fields as they were.
     */
    public static int getPageSize() {
        if (sys_variable.lable_style == 0) {
            iWidth = 60;
            iHeight = 40;
            iLableSize = 0;
        } else if (sys_variable.lable_style == 1) {
            iWidth = 60;
            iHeight = 40;
            iLableSize = 1;
        } else if (sys_variable.lable_style == 2) {
            iWidth = 40;
            iHeight = 30;
            iLableSize = 2;
        } else if (sys_variable.lable_style == 3) {
            iWidth = 40;
            iHeight = 30;
            iLableSize = 3;
        } else if (sys_variable.lable_style == 4) {
            iWidth = 60;
            iHeight = 60;
            iLableSize = 4;
        } else if (sys_variable.lable_style == 5) {
            ArrayList<labStyle> labstyleList = new ArrayList<labStyle>();
            labstyleList.clear();
            dal_labstyle bll = new dal_labstyle();
            // No layout number is given here, so when several custom layouts exist, the first
            // header row returned decides the test page size.
            labstyleList = bll.getList(0, "labType=1", "labType");
            if (labstyleList.size() <= 0) {
                setErrMsg(StringUtils.getString(R.string.print_nolabstyle_error));
                return 1;
            }
            iWidth = labstyleList.get(0).iWidth;
            iHeight = labstyleList.get(0).iHeight;
            iLableSize = 6;
        } else if (sys_variable.lable_style == 6) {
            iWidth = 58;
            iHeight = 37;
            iLableSize = 7;
        } else if (sys_variable.lable_style == 7) {
            iWidth = 58;
            iHeight = 37;
            iLableSize = 7;
        } else {
            setErrMsg(StringUtils.getString(R.string.print_notselect_labstyle));
            return 1;
        }
        return 0;
    }

    /**
     * 功能：标签走纸
     */
    public static int printLable_Feed() {
        // The feed path depends on the printer type: types 3, 6 and 7 get a direct form feed, and
        // all others get an empty job with size code -1.
        int lStatus = mLongflyLablePrt.tscPrint_GetLablePrinterType();
        if (lStatus == 3 || lStatus == 6 || lStatus == 7) {
            lStatus = mLongflyLablePrt.tscPrint_Formfeed();
        } else {
            mLongflyLablePrt.SetLableSize(-1);
            lStatus = mLongflyLablePrt.tscPrint_begin();
            if (lStatus == 0) {
                lStatus = mLongflyLablePrt.tscPrint_end(1);
            }
        }
        // A non-zero result from either path is turned into error text and returned.
        if (lStatus != 0) {
            setErrMsg(mLongflyLablePrt.Lable_GetErrString(lStatus));
        }
        return lStatus;
    }

    /**
     * 功能：打印多件商品
     */
    public static int printLable_goods(ArrayList<weight_notes> mNewWeightlist) {

        //1.得到打印模板
        if (mNewWeightlist.size() <= 0) {
            setErrMsg(StringUtils.getString(R.string.print_no_content));
            return 1;
        }
        // Prints one summary label for several weight notes on layout 99. Per-row fields are drawn
        // one line per note, row m at yPoint plus (m+1) heights, while dates, codes and totals
        // appear once. An empty list, start_lable_printer 0 or a missing layout returns 1 with an
        // error; otherwise the printer status is returned. print_unit_flag is read once and
        // applied only to rows with sale_count 0 or less.
        int print_unit_flag = comm_funs.get_print_unit() == 1 ? 1 : 0;
        double sale_money = 0;
        // barData joins every note's barcode with carriage returns and feeds the QR code and the
        // barcode text field; sale_money sums the notes' totals for the total field.
        String barData = "";
        for (int i = 0; i < mNewWeightlist.size(); ++i) {
            sale_money += mNewWeightlist.get(i).sale_money;
            if (TextUtils.isEmpty(barData)) {
                barData = mNewWeightlist.get(i).bar_code;
            } else {
                barData += "\r" + mNewWeightlist.get(i).bar_code;
            }
        }
        // There is no serial fallback here: when start_lable_printer is 0, this call fails.
        if (sys_variable.start_lable_printer == 0) {
            setErrMsg(StringUtils.getString(R.string.print_not_support));
            return 1;
        }
        ArrayList<labStyle> list = new ArrayList<labStyle>();
        dal_labstyle dal_styleObj = new dal_labstyle();
        // Layout 99 is used for every multi-item label; its header row gives size and rotation
        // exactly as in style 5.
        list = dal_styleObj.getList(0, "labType=1" + " and labNo=" + 99, "labType");
        /**创建bitmap对象*/
        int lableWidth, lableHeight;
        byte rotate;
        try {
            if (list.size() <= 0) {
                setErrMsg(StringUtils.getString(R.string.print_nolabstyle_error));
                list.clear();
                return 1;
            }
            lableWidth = list.get(0).iWidth * 8;
            lableHeight = list.get(0).iHeight * 8;
            rotate = list.get(0).rotate;
            Bitmap bitmap = Bitmap.createBitmap(lableWidth, lableHeight, Bitmap.Config.ARGB_8888);       //创建一个新的Bitmap
            int[] mBitmapColor = BarCodeUtils.initColors(lableWidth, lableHeight);
            bitmap.setPixels(mBitmapColor, 0, lableWidth, 0, 0, lableWidth, lableHeight); //清空背景色

            Canvas canvas = new Canvas(bitmap);  //创建画布，即要绘制的图像层
            Paint paint = new Paint();         //创建画笔
            paint.setColor(Color.BLACK);//设置画笔的颜色为黑色

            //加载标签内容
            list.clear();
            // The field rows of layout 99; an empty set is reported as no content.
            list = dal_styleObj.getList(0, "labType<>1" + " and labNo=" + 99, "labType");

            int labstyleCount = list.size();
            if (labstyleCount == 0) {
                setErrMsg(StringUtils.getString(R.string.print_no_content));
                list.clear();
                return 1;
            }
            Date date = new Date();
            byte fontSize;
            int xPoint, yPoint, iWidthX, iHeightX;
            byte LabType, iAlign;
            String txtValue, item_code;
            for (int i = 0; i < labstyleCount; ++i) {
                fontSize = list.get(i).fontsize;
                if ((fontSize & 0x10) == 16) {
                    paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体加粗
                } else {
                    paint.setTypeface(Typeface.DEFAULT); //设置字体不加粗
                }
                // There is no 2-unit shift for rotation 1 here, and strike-through is never turned
                // on.
                xPoint = list.get(i).xPoint * 8;
                yPoint = list.get(i).yPoint * 8;
                iWidthX = list.get(i).iWidth * 8;
                iHeightX = list.get(i).iHeight * 8;
                iAlign = list.get(i).iAlign;
                paint.setTextSize(iHeightX);//设置字体大小
                LabType = list.get(i).labType;
                switch (LabType) {
                    case 2:     //　固定内容
                        txtValue = list.get(i).txtValue;
                        if (iHeightX > 0) {
                            int maxSize = iWidthX * 2 / iHeightX;
                            int strLen = comm_funs.length(txtValue);
                            if (strLen < maxSize) {
                                if (iAlign == 1) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                } else if (iAlign == 2) {
                                    xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                }
                            }
                        }
                        canvas.drawText(txtValue, xPoint, yPoint + iHeightX, paint);
                        break;
                    case 4://商品名称
                        for (int m = 0; m < mNewWeightlist.size(); ++m) {
                            txtValue = mNewWeightlist.get(m).item_name;  //品名
                            // Rows are stacked one field height apart with no row limit, so rows
                            // beyond the label height fall outside the bitmap.
                            int rowY = (m + 1) * iHeightX + yPoint;
                            int rowX = xPoint;
                            if (iHeightX > 0) {
                                int maxSize = iWidthX * 2 / iHeightX;
                                int strLen = comm_funs.length(txtValue);
                                if (strLen > maxSize) {
                                    txtValue = comm_funs.subStr(txtValue, maxSize);
                                } else {
                                    if (iAlign == 1) {
                                        rowX = (int) Math.round(rowX + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                    } else if (iAlign == 2) {
                                        rowX = (int) Math.round(rowX + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                    }
                                }
                            }
                            canvas.drawText(txtValue, rowX, rowY, paint);
                        }
                        break;
                    case 5:       //单价
                        for (int m = 0; m < mNewWeightlist.size(); ++m) {
                            // Halving here and the doubling in cases 7 and 20 apply only to
                            // weighed rows, those with sale_count 0 or less, following the
                            // single-item rule.
                            if (print_unit_flag != 0 && mNewWeightlist.get(m).sale_count <= 0) {
                                item_code = String.format("%.2f", mNewWeightlist.get(m).sale_price / 2);
                            } else {
                                item_code = String.format("%.2f", mNewWeightlist.get(m).sale_price);
                            }
                            canvas.drawText(item_code, xPoint, yPoint + (m + 1) * iHeightX, paint);
                        }
                        break;
                    case 6:       //总金额
                        for (int m = 0; m < mNewWeightlist.size(); ++m) {
                            item_code = String.format("%.2f", mNewWeightlist.get(m).sale_money);
                            canvas.drawText(item_code, xPoint, yPoint + (m + 1) * iHeightX, paint);
                        }
                        break;
                    case 7:      //重量
                        for (int m = 0; m < mNewWeightlist.size(); ++m) {
                            if (print_unit_flag != 0 && mNewWeightlist.get(m).sale_count <= 0) {//计重打印
                                item_code = String.format("%.3f", 2 * mNewWeightlist.get(m).sale_weight);
                            } else {
                                item_code = String.format("%.3f", mNewWeightlist.get(m).sale_weight);
                            }
                            canvas.drawText(item_code, xPoint, yPoint + (m + 1) * iHeightX, paint);
                        }
                        break;
                    case 8: //日期
                        String dateStr = GetDateFormat(list.get(i).txtValue);
                        SimpleDateFormat dt = new SimpleDateFormat(dateStr);
                        canvas.drawText(dt.format(date), xPoint, yPoint + iHeightX, paint);
                        break;
                    case 9: //保质期
                        for (int m = 0; m < mNewWeightlist.size(); ++m) {
                            // Shelf-life fields load each note's goods record by item code, and
                            // notes whose goods are not found leave their row blank. The expiry
                            // adds the full shelf life without the validity_include_now
                            // adjustment, and a zero shelf life prints nothing.
                            Goods item = new dal_goods().getModel(mNewWeightlist.get(m).item_code);
                            if (item == null)
                                continue;
                            if (item.getsell_by_days() > 0) {
                                String dateStr4 = GetDateFormat(list.get(i).txtValue);
                                SimpleDateFormat sdf = new SimpleDateFormat(dateStr4);
                                String dateString = sdf.format(date);
                                //获取日期
                                Calendar ca = Calendar.getInstance();
                                ca.setTime(date);

                                ca.add(Calendar.DATE, item.getsell_by_days());

                                Date valid_date = ca.getTime();
                                dateString = sdf.format(valid_date);
                                canvas.drawText(dateString, xPoint, yPoint + (m + 1) * iHeightX, paint);
                            }
                        }
                        break;
                    case 10:
                        if (!TextUtils.isEmpty(sys_variable.escale_no)) {
                            canvas.drawText(sys_variable.escale_no, xPoint, yPoint + iHeightX, paint);
                        }
                        break;
                    case 11: //保质期(天)
                        for (int m = 0; m < mNewWeightlist.size(); ++m) {
                            Goods item = new dal_goods().getModel(mNewWeightlist.get(m).item_code);
                            if (item == null)
                                continue;
                            if (item.getsell_by_days() > 0) {
                                canvas.drawText("" + item.getsell_by_days(), xPoint, yPoint + (m + 1) * iHeightX, paint);
                            }
                        }
                        break;
                    case 16:
                        if (!TextUtils.isEmpty(sys_variable.branch_name)) {
                            canvas.drawText(sys_variable.branch_name, xPoint, yPoint + iHeightX, paint);
                        }
                        break;
                    case 17://二维码
                        // Both the QR code and the barcode text carry all the joined barcodes; the
                        // text field is aligned once, as a single string.
                        Bitmap img1 = BarCodeUtils.getQRCodeBitmap(barData, iWidthX, iHeightX, 0);//生成二维码图片
                        if (img1 != null) {
                            canvas.drawBitmap(img1, xPoint, yPoint, null);
                            if (img1 != null) {
                                img1.recycle();
                                img1 = null;
                            }
                        }
                        break;
                    case 18://条码编号
                        if (!TextUtils.isEmpty(barData)) {
                            txtValue = barData;
                            if (iHeightX > 0) {
                                int maxSize = iWidthX * 2 / iHeightX;
                                int strLen = comm_funs.length(txtValue);
                                if (strLen < maxSize) {
                                    if (iAlign == 1) {
                                        xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 4.0));
                                    } else if (iAlign == 2) {
                                        xPoint = (int) Math.round(xPoint + (maxSize - strLen) * iHeightX * (1.0 / 2.0));
                                    }
                                }
                            }
                            canvas.drawText(txtValue, xPoint, yPoint + iHeightX, paint);
                        }
                        break;
                    case 19://商品编号
                        // Item codes are drawn with neither alignment nor truncation.
                        for (int m = 0; m < mNewWeightlist.size(); ++m) {
                            txtValue = mNewWeightlist.get(m).getitem_code();
                            canvas.drawText(txtValue, xPoint, (m + 1) * iHeightX + yPoint, paint);
                        }
                        break;
                    case 20: //皮重
                        for (int m = 0; m < mNewWeightlist.size(); ++m) {
                            if (print_unit_flag != 0 && mNewWeightlist.get(m).sale_count <= 0) {
                                item_code = String.format("%.3f", 2 * mNewWeightlist.get(m).gettare_weight());
                                canvas.drawText(item_code, xPoint, yPoint + (m + 1) * iHeightX, paint);
                            } else {
                                item_code = String.format("%.3f", mNewWeightlist.get(m).gettare_weight());
                                canvas.drawText(item_code, xPoint, yPoint + (m + 1) * iHeightX, paint);
                            }
                        }
                        break;
                    case 24://包装编号
                        for (int m = 0; m < mNewWeightlist.size(); ++m) {
                            Goods item = new dal_goods().getModel(mNewWeightlist.get(m).item_code);
                            if (item == null)
                                continue;
                            canvas.drawText(item.getsub_code(), xPoint, yPoint + (m + 1) * iHeightX, paint);
                        }
                        break;
                    case 25://合计金额
                        // Totals are drawn once rather than per row: the summed money with two
                        // decimals and the number of notes.
                        canvas.drawText(String.format("%.2f", sale_money), xPoint, yPoint + iHeightX, paint);
                        break;
                    case 26://总件数
                        canvas.drawText(String.valueOf(mNewWeightlist.size()), xPoint, yPoint + iHeightX, paint);
                        break;
                    default:
                        break;
                }
            }
            //打印图象
            int lStatus = 1;
            if (bitmap != null) {
                // Rotation and printing follow the single-item path, always with size code 6 and
                // without the prepacked-mode allowance for status 2.
                switch (rotate) {
                    case 1:
                        bitmap = BarCodeUtils.rotateBmp(bitmap, 180);//旋转180度
                        break;
                    case 2:
                        bitmap = BarCodeUtils.rotateBmp(bitmap, 90);//旋转90度
                        break;
                    case 3:
                        bitmap = BarCodeUtils.rotateBmp(bitmap, 270);//旋转270度
                        break;
                    default:
                        break;
                }
                //设置打印纸张
                mLongflyLablePrt.SetLableSize(6, bitmap.getWidth() / 8, bitmap.getHeight() / 8);
                lStatus = mLongflyLablePrt.tscPrint_begin();
                if (lStatus == 0) {
                    mLongflyLablePrt.PrintImage(0, 0, bitmap);
                    mLongflyLablePrt.tscPrint_end(1);
                } else {
                    setErrMsg(mLongflyLablePrt.Lable_GetErrString(lStatus));
                }
                bitmap.recycle();
                bitmap = null;
            }
            list.clear();
            return lStatus;
        } catch (Exception ex) {
            ex.printStackTrace();
            setErrMsg(ex.getMessage());
            list.clear();
            return 1;
        }
    }

    /**
     * 功能：标签纸张学习
     */
    public static int printLable_PaperStudy() {
        // Returns 0 without doing anything when no printer object is set, so a 0 here does not
        // show that a learning run took place.
        if (mLongflyLablePrt != null) {
            return mLongflyLablePrt.PaperStudy();
        }
        return 0;
    }

    /**
     * Turns a printer status into text, or returns an empty string when no printer object is set.
     */
    public static String GetErrString(int lStatus) {
        String errString = "";
        if (mLongflyLablePrt != null) {
            errString = mLongflyLablePrt.Lable_GetErrString(lStatus);
        }
        return errString;
    }

    /**
     * Dispatch by label style: styles 0, 1, 2, 3, 5, 6 and 7 print through
     * printLable_CustiomImage; any other style, such as 4, returns 0 without printing or writing
     * to the serial port.
     */
    public static int exec_print_comm(Goods model,double weight){
        switch (sys_variable.lable_style){
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                return printLable_CustiomImage(model,weight);
            default:
                return 0;
        }
    }

    /**
     * Passes the printer's status straight through; get_printer_errmsg turns that value into text.
     */
    public static int get_print_status(){
        return mLongflyLablePrt.tscPrint_GetPrinterStatus();
    }

    public static String get_printer_errmsg(int status) {
        return mLongflyLablePrt.Lable_GetErrString(status);
    }

    //0 yyyy-MM-dd  1 yy-MM-dd  2 yyyy-MM-dd HH  4 yyyy-MM-dd HH:mm:ss  5 yy-MM-dd HH  6 yy-MM-dd HH:mm
    //7 yy-MM-dd HH:mm:ss  8 HH:mm:ss  9 HH:mm  10 yyyy/MM/dd  11 yy/MM/dd  其它 yyyy-MM-dd HH:mm
    public static String GetDateFormat(String iIndex) {
        // The default pattern is returned for an empty code and for any code not listed, so code
        // "3" and unknown codes give the same output. Codes are compared as whole strings, so "03"
        // counts as unknown.
        String strFormat = "yyyy-MM-dd HH:mm";
        if (TextUtils.isEmpty(iIndex)) {
            return strFormat;
        }
        switch (iIndex) {
            case "0":
                strFormat = "yyyy-MM-dd";
                break;
            case "1":
                strFormat = "yy-MM-dd";
                break;
            case "2":
                strFormat = "yyyy-MM-dd HH";
                break;
            case "3":
                strFormat = "yyyy-MM-dd HH:mm";
                break;
            case "4":
                strFormat = "yyyy-MM-dd HH:mm:ss";
                break;
            case "5":
                strFormat = "yy-MM-dd HH";
                break;
            case "6":
                strFormat = "yy-MM-dd HH:mm";
                break;
            case "7":
                strFormat = "yy-MM-dd HH:mm:ss";
                break;
            case "8":
                strFormat = "HH:mm:ss";
                break;
            case "9":
                strFormat = "HH:mm";
                break;
            case "10":
                strFormat = "yyyy/MM/dd";
                break;
            case "11":
                strFormat = "yy/MM/dd";
                break;
        }
        return strFormat;
    }
}
