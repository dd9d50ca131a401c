/*
 * Drives a label printer through one Lable_Prt instance and keeps the geometry of the currently
 * selected label in instance fields. SetLableSize copies one of seven fixed presets, or a custom
 * size read from the labStyle table, into those fields. tscPrint_begin then checks the printer
 * type and status and opens a new label with that width, height and direction. Callers place text,
 * barcodes and images, then finish with tscPrint_end, which prints the requested copies.
 * Lable_GetErrString turns the integer codes into localized messages, and two static helpers
 * append a barcode check digit and weigh string length.
 */
package lf.eScale.lable_prt;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.example.sdk_lable_printer.BarcodeType;
import com.example.sdk_lable_printer.Font_Type;
import com.example.sdk_lable_printer.Lable_Prt;

import java.util.ArrayList;

import lf.eScale.R;
import lf.eScale.ui.dal.dal_labstyle;
import lf.eScale.ui.model.labStyle;
import lf.eScale.ui.model.sys_variable;

public class Lable_Prt_API
{
    /**
     * The SDK printer object is created once here and shared by every method; no label is opened
     * until tscPrint_begin runs.
     */
    public Lable_Prt_API(Context cnt0)
    {
        Lable_Print=new Lable_Prt(cnt0);
    }
    /* 40x60gap3r0 */
    class Lable_Para_40x60
    {
        /**
         * Each Lable_Para class is a fixed preset of nine values: size, coordinate offsets, gap,
         * bar widths, bar height and print direction. SetLableSize copies all nine into the outer
         * fields; flag 4 selects this 40 by 60 preset.
         */
        private int LABLE_XSIZE=40;
        private int LABLE_YSIZE=60;
        private int LABLE_XDIFF=0;
        private int LABLE_YDIFF=0;
        private int LABEL_GAP=3;
        private int BAR_Narrow=2;
        private int BAR_Wide=4;
        private int BAR_Height=48;
        private int LABEL_Direction=0;
    }
    /* 35x40gap3r1 */
    class Lable_Para_35x45
    {
        /**
         * Selected by flag 3; it sets a 35 by 40 label printed in direction 1.
         */
        private int LABLE_XSIZE=35;
        private int LABLE_YSIZE=40;
        private int LABLE_XDIFF=0;
        private int LABLE_YDIFF=0;
        private int LABEL_GAP=3;
        private int BAR_Narrow=2;
        private int BAR_Wide=4;
        private int BAR_Height=48;
        private int LABEL_Direction=1;
    }
    /* 50x30gap3r1 */
    class Lable_Para_50x30
    {
        /**
         * Selected by flag 1; unlike the presets with zero offsets, it carries offsets of 5 and
         * 10.
         */
        private int LABLE_XSIZE=50;
        private int LABLE_YSIZE=30;
        private int LABLE_XDIFF=5;
        private int LABLE_YDIFF=10;
        private int LABEL_GAP=3;
        private int BAR_Narrow=2;
        private int BAR_Wide=4;
        private int BAR_Height=48;
        private int LABEL_Direction=1;
    }
    /* 58x37gap3r0 */
    class Lable_Para_58x37 {
        /**
         * Selected by flag 7; its width of 58 still gets the shorter 48 bar height.
         */
        private int LABLE_XSIZE=58;
        private int LABLE_YSIZE=37;
        private int LABLE_XDIFF=10;
        private int LABLE_YDIFF=10;
        private int LABEL_GAP=3;
        private int BAR_Narrow=2;
        private int BAR_Wide=4;
        private int BAR_Height=48;
        private int LABEL_Direction=0;
    }
    /* 60x40gap3r1 */
    class Lable_Para_60x40
    {
        /**
         * Selected by flag 0; the outer fields start with these same values.
         */
        private int LABLE_XSIZE=60;
        private int LABLE_YSIZE=40;
        private int LABLE_XDIFF=10;
        private int LABLE_YDIFF=10;
        private int LABEL_GAP=3;
        private int BAR_Narrow=2;
        private int BAR_Wide=4;
        private int BAR_Height=72;
        private int LABEL_Direction=1;
    }
    /* 60x60gap3r0 */
    class Lable_Para_60x60
    {
        /**
         * Selected by flag 5; a square label in direction 0 with 72-high bars.
         */
        private int LABLE_XSIZE=60;
        private int LABLE_YSIZE=60;
        private int LABLE_XDIFF=10;
        private int LABLE_YDIFF=10;
        private int LABEL_GAP=3;
        private int BAR_Narrow=2;
        private int BAR_Wide=4;
        private int BAR_Height=72;
        private int LABEL_Direction=0;
    }
    /* 40x30gap3r1 */
    class Lable_Para_40x30
    {
        /**
         * Selected by flag 2; the only preset with bar height 43.
         */
        private int LABLE_XSIZE=40;
        private int LABLE_YSIZE=30;
        private int LABLE_XDIFF=0;
        private int LABLE_YDIFF=0;
        private int LABEL_GAP=3;
        private int BAR_Narrow=2;
        private int BAR_Wide=4;
        private int BAR_Height=43;
        private int LABEL_Direction=1;
    }
    private Context mContext;

    /**
     * Every print method forwards to this handle and returns its integer result unchanged.
     */
    Lable_Prt Lable_Print;
    private Lable_Para_40x60 L_Para_40x60=new Lable_Para_40x60();
    private Lable_Para_35x45 L_Para_35x45=new Lable_Para_35x45();
    private Lable_Para_50x30 L_Para_50x30=new Lable_Para_50x30();
    private Lable_Para_60x40 L_Para_60x40=new Lable_Para_60x40();
    private Lable_Para_60x60 L_Para_60x60=new Lable_Para_60x60();
    private Lable_Para_40x30 L_Para_40x30=new Lable_Para_40x30();
    private Lable_Para_58x37 L_Para_58x37=new Lable_Para_58x37();

    /**
     * Last flag passed to SetLableSize; tscPrint_begin reads it to switch to direction 0 on
     * printer type 2 when the custom size (6) is active.
     */
    public int LABLE_SIZE_FLG=1;
    /**
     * Current label geometry, overwritten by SetLableSize and read by tscPrint_begin. The initial
     * values equal the 60x40 preset, so a label begun before any SetLableSize call is 60 by 40
     * with direction 1.
     */
    public int LABLE_XSIZE=60;
    public int LABLE_YSIZE=40;
    public int LABLE_XDIFF=10;
    public int LABLE_YDIFF=10;
    //TSC换成其它的按实际情况调整下面的值
    private int LABEL_GAP=3;
    /**
     * Direction handed to PrintNewLable unless the printer type overrides it in tscPrint_begin.
     */
    private int LABEL_Direction=1;
    private int BAR_Narrow=2;
    private int BAR_Wide=4;
    /**
     * Default height for tscPrint_BarCode when the caller passes zero or less.
     */
    private int BAR_Height=72;

    //自定义单位的默认值
    private int LABLE_XDIFF_DEF=0;
    /**
     * Used for the custom size (flag 6), whose stored style supplies only width, height and
     * rotation.
     */
    private int LABLE_YDIFF_DEF=0;
    private int LABEL_GAP_DEF=3;
    private int BAR_Narrow_DEF=2;
    private int BAR_Wide_DEF=4;
    /**
     * Custom-size bar height: 72 when the width is 60 or more, otherwise 48.
     */
    private int BAR_Height_DEF_72=72;
    private int BAR_Height_DEF_48=48;

    final int[] iRet= {0};

    /* 开始新标签：检查打印机类型和状态后按当前尺寸新建标签
     * @return 错误码 */
    public int tscPrint_begin()
    {
        final int[] iRet= {0};
        // Starts from the configured direction; the type branches below may replace it.
        int print_dec=LABEL_Direction;

        // A type above zero means a printer answered; zero or a negative value is returned as is
        // and no label is opened.
        iRet[0]=Lable_Print.GetLablePrinterType();
        if(iRet[0]>0)
        {
            // Type 1 always prints direction 1, type 3 always 0, and type 2 switches to 0 only for
            // custom size 6; any other positive type keeps LABEL_Direction. Example: the 60x40
            // preset (direction 1) on a type 3 printer opens with 0.
            if(iRet[0]==1) print_dec=1;//不能反打；
            else if(iRet[0]==2)
            {
                if(LABLE_SIZE_FLG==6) print_dec=0;//反打
            }else if(iRet[0]==3)
            {
                print_dec=0;//反打
            }

            // Skipping the status read also skips its retry pauses of up to about 900 ms.
            if(sys_variable.prepacked_model==1)
            {
                iRet[0]=0;//预包装不查询状态；依赖打印回调接口报错
            }else {
                iRet[0]=tscPrint_GetPrinterStatus();
            }
            // A non-zero status is returned instead of opening the label, so it can be passed to
            // Lable_GetErrString's positive-code table.
            if(iRet[0]==0) iRet[0]=Lable_Print.PrintNewLable(LABLE_XSIZE,LABLE_YSIZE,print_dec);
        }
        // Holds either the non-positive type, the non-zero status, or PrintNewLable's result.
        return iRet[0];
    }

    /* 设置打印浓度 */
    public int SetDark(int iDark)
    {
        // Passes the darkness level straight to the SDK and returns its code.
        return Lable_Print.SetDark(iDark);
    }

    /* 打印标签 */
    public int tscPrint_end(int iCopies)
    {
        // Call after tscPrint_begin and the drawing calls; the copy count is forwarded with the
        // first argument fixed at 1.
        return Lable_Print.PrintLable(1,iCopies);
    }

    /* 打印文本
     * @param content 要打印的文本内容
     * @param x X坐标 单位为标签尺寸的1/8
     * @param y Y坐标
     * @param xsize ysize 区域大小 防止字体太大写不下*/
    public int tscPrint_Text(String content,int x,int y, int xsize, int ysize)
    {
        // Every text method uses Font_24 and forwards the caller's box size; rotation is 0 here.
        return Lable_Print.PrintText(x,y, Font_Type.Font_24,0,xsize,ysize,0,content);
    }

    /* 打印旋转文本
     * @param content 要打印的文本内容
     * @param x X坐标 单位为标签尺寸的1/8
     * @param y Y坐标
     * @param rota    旋转*/
    public int tscPrint_Text_Rotation(String content, int x, int y, int rota, int xsize, int ysize)
    {
        return Lable_Print.PrintText(x,y, Font_Type.Font_24,rota,xsize,ysize,0,content);
    }

    /* 打印文本
     * @param content 要打印的文本内容
     * @param x X坐标 单位为标签尺寸的1/8
     * @param y Y坐标
     * @param font    未使用，固定为Font_24*/
    public int tscPrint_Text(String content,int x,int y,String font, int xsize, int ysize)
    {
        // The font string is ignored, so this prints exactly like the overload without it.
        return Lable_Print.PrintText(x,y, Font_Type.Font_24,0,xsize,ysize,0,content);
    }

    /* 打印反白文本
     * @param content 要打印的文本内容
     * @param x X坐标 单位为标签尺寸的1/8
     * @param y Y坐标*/
    public int tscPrint_Text_Reverse(String content,int x,int y,int xsize, int ysize)
    {
        // Same arguments as tscPrint_Text, but sent to PrintText_Reverse.
        return Lable_Print.PrintText_Reverse(x,y, Font_Type.Font_24,0,xsize,ysize,0,content);
    }

    /* 打印条码
     * @param data 条码对应的数据
     * @param x 条码X坐标
     * @param y 条码Y坐标
     * @param height 条码高度，<=0时使用默认高度
     * @return 错误码 */
    public int tscPrint_BarCode(BarcodeType eType, String data, int x, int y, int height, int res)
    {
        // Zero or negative height falls back to the current label's BAR_Height, e.g. 72 after
        // SetLableSize(0) and 48 after SetLableSize(1).
        if(height<=0)
        {
            height=BAR_Height;
        }
        // res is passed through untouched; the argument before it is fixed at 1.
        return Lable_Print.PrintBarcode(x, y, eType, height, 1, res, data);
    }

    /* 打印图片
     * @param x
     * @param y
     * @param image_bmp
     * @return */
    public int PrintImage(int x, int y, Bitmap image_bmp)
    {
        return Lable_Print.PrintImage(x, y, image_bmp);
    }
    /* 纸张学习
     * @return*/
    public int PaperStudy()
    {
        return Lable_Print.Paper_PaperStudy();
    }
    /* 回原点 */
    public int tscPrint_Formfeed()
    {
        return Lable_Print.Formfeed();
    }

    /* 获取打印机Type */
    public int tscPrint_GetLablePrinterType()
    {
        // The same query tscPrint_begin makes first, usable without starting a label.
        return Lable_Print.GetLablePrinterType();
    }
    /* 获取条码（末尾追加校验位）
     * @param ss1 生码原始数据
     * @return 返回生码结果*/
    public static String Get_Bar_Code(String ss1)
    {
        // Input is expected to be all digits: each character adds its offset from '0', zero-based
        // even indices into even and odd indices into odd.
        int odd=0,even=0;
        for(int i=0;i<ss1.length();i++){
            if(i%2==0){
                even+=ss1.charAt(i)-'0';//增加数，即转换为整数
            }else{
                odd+=ss1.charAt(i)-'0';
            }
        }

        // sys_variable.lab_calcrule_index picks the weighting: 0 triples the odd-index sum, any
        // other value triples the even-index sum.
        if(sys_variable.lab_calcrule_index==0)
        {
            odd=odd*3;
        }else
        {
            even=even*3;
        }
        int result=even+odd;//计算和
        // The check digit brings the weighted sum up to a multiple of ten, or is 0 when it already
        // is one. Example "1234" with rule 0: even=1+3=4, odd=(2+4)*3=18, sum 22, digit 8, result
        // "12348"; with rule 1 the sum is 12+6=18 and the result "12342". An empty string yields
        // "0".
        int diffRt=result%10;
        if(diffRt!=0){
            diffRt=(10-diffRt);
        }
        ss1=ss1+diffRt;
        return ss1;
    }
    /* 打印错误提示
     * @param err
     * @return */
    public String Lable_GetErrString(int err)
    {
        int iIndex=0;
        String message;
        // Both tables are rebuilt from string resources on each call. okinfo serves codes zero and
        // below (12 entries), errinfo serves positive codes (13 entries), and each ends with the
        // generic other-error text.
        String[] okinfo={StringUtils.getString(R.string.comm_succeed),
                StringUtils.getString(R.string.print_content_isnull),
                StringUtils.getString(R.string.print_no_permission),
                StringUtils.getString(R.string.print_no_device),
                StringUtils.getString(R.string.print_link_device_error),
                StringUtils.getString(R.string.print_senddata_error),
                StringUtils.getString(R.string.print_senddata_except),
                StringUtils.getString(R.string.print_code_except),
                StringUtils.getString(R.string.print_recedata_except),
                StringUtils.getString(R.string.print_device_notsupport),
                StringUtils.getString(R.string.print_data_except),
                StringUtils.getString(R.string.print_other_error)
        };
        String[] errinfo={StringUtils.getString(R.string.comm_succeed),
                StringUtils.getString(R.string.print_nopaper_error),
                StringUtils.getString(R.string.print_paper_except),
                StringUtils.getString(R.string.print_device_open),
                StringUtils.getString(R.string.print_device_hot),
                StringUtils.getString(R.string.print_device_fixexcept),
                StringUtils.getString(R.string.print_device_isbusy),
                StringUtils.getString(R.string.print_device_otherstatus),
                StringUtils.getString(R.string.print_readstatus_overtime),
                StringUtils.getString(R.string.print_senddata_haserror),
                StringUtils.getString(R.string.print_printbuffer_isfull),
                StringUtils.getString(R.string.print_checkpaper_error),
                StringUtils.getString(R.string.print_other_error)
        };
        if(err>0){
            iIndex=Math.abs(err);
            // Out-of-range codes clamp to the last entry, and the reported errcode is the clamped
            // index, not the original: err=40 gives errinfo[12] with "errcode=12".
            if(iIndex<0 || iIndex>=errinfo.length) iIndex=errinfo.length-1;
            message=errinfo[iIndex]+" errcode="+iIndex;
        }else{
            iIndex=Math.abs(err);
            // Negative codes use their magnitude, e.g. err=-3 gives okinfo[3], and 0 gives the
            // success text. The <0 test catches Integer.MIN_VALUE, whose Math.abs stays negative,
            // mapping it to okinfo[11].
            if(iIndex<0 || iIndex>=okinfo.length) iIndex=okinfo.length-1;
            message=okinfo[iIndex]+" errcode="+iIndex;
        }
        return  message;
    }
    /* 获取打印机状态 */
    public int tscPrint_GetPrinterStatus()
    {
        final int[] iRet= {0};
        // Results 6, 8 and 9 (errinfo's busy, read-timeout and send-error texts) are treated as
        // transient: they are logged and followed by a 300 ms pause, while any other value returns
        // at once. If all three reads are transient the last one is returned after about 900 ms,
        // since a pause also follows the third read.
        for(int i=0;i<3;i++)//偶尔有失败的情况，防止失败，多轮几次，否则数据丢失；
        {
            try{
                iRet[0]=Lable_Print.getLabelPrinterStatus();
                if(iRet[0]!=6 && iRet[0]!=9 && iRet[0]!=8)
                {
                    break;
                }else
                {
                    Log.i("print status=",""+iRet[0]);
                    Thread.sleep(300);//防止打印机状态还没读取到就继续打印
                }
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        return iRet[0];
    }

    /* 计算字符串长度：中文字符按2计，其它字符按1计
     * @param config 要计算的字符串
     * @return 长度 */
    public static int Get_String_Len(String config)
    {
        int length = 0;
        for(int i=0;i<config.length();i++)
        {
            if(config.substring(i,i+1).matches("[\u0391-\uffe5]"))  /* 如果是中文 */
            {
                length=length+2;
            }else
                length=length+1;
        }
        return length;
    }

    /* 设置标签尺寸
     * @param flg 60*40(10/10)*/
    public int SetLableSize(int flg)
    {
        // Flags: -1 sets only a 10 by 10 size, 0 is 60x40, 1 is 50x30, 2 is 40x30, 3 is 35x40, 4
        // is 40x60, 5 is 60x60, 7 is 58x37, and 6 loads the stored custom size. Any other flag is
        // stored but changes no geometry. Returns 1 only when flag 6 finds no stored style, else
        // 0.
        int iRet=0;
        // Stored before any branch runs, so it changes even when flag 6 fails and the geometry
        // keeps its previous values.
        LABLE_SIZE_FLG=flg;
        if(flg==-1)
        {
            // Offsets, gap, bar settings and direction stay as the last preset left them.
            LABLE_XSIZE=10;
            LABLE_YSIZE=10;
        }
        else if(flg==0)
        {
            LABLE_XSIZE=L_Para_60x40.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_60x40.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_60x40.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_60x40.LABLE_YDIFF;
            LABEL_GAP=L_Para_60x40.LABEL_GAP;
            BAR_Narrow=L_Para_60x40.BAR_Narrow;
            BAR_Wide=L_Para_60x40.BAR_Wide;
            BAR_Height=L_Para_60x40.BAR_Height;
            LABEL_Direction=L_Para_60x40.LABEL_Direction;
        }
        else if(flg==1)
        {
            LABLE_XSIZE=L_Para_50x30.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_50x30.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_50x30.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_50x30.LABLE_YDIFF;
            LABEL_GAP=L_Para_50x30.LABEL_GAP;
            BAR_Narrow=L_Para_50x30.BAR_Narrow;
            BAR_Wide=L_Para_50x30.BAR_Wide;
            BAR_Height=L_Para_50x30.BAR_Height;
            LABEL_Direction=L_Para_50x30.LABEL_Direction;
        }
        else if(flg==2)
        {
            LABLE_XSIZE=L_Para_40x30.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_40x30.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_40x30.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_40x30.LABLE_YDIFF;
            LABEL_GAP=L_Para_40x30.LABEL_GAP;
            BAR_Narrow=L_Para_40x30.BAR_Narrow;
            BAR_Wide=L_Para_40x30.BAR_Wide;
            BAR_Height=L_Para_40x30.BAR_Height;
            LABEL_Direction=L_Para_40x30.LABEL_Direction;
        }
        else if(flg==3)
        {
            LABLE_XSIZE=L_Para_35x45.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_35x45.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_35x45.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_35x45.LABLE_YDIFF;
            LABEL_GAP=L_Para_35x45.LABEL_GAP;
            BAR_Narrow=L_Para_35x45.BAR_Narrow;
            BAR_Wide=L_Para_35x45.BAR_Wide;
            BAR_Height=L_Para_35x45.BAR_Height;
            LABEL_Direction=L_Para_35x45.LABEL_Direction;
        }
        else if(flg==4)
        {
            LABLE_XSIZE=L_Para_40x60.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_40x60.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_40x60.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_40x60.LABLE_YDIFF;
            LABEL_GAP=L_Para_40x60.LABEL_GAP;
            BAR_Narrow=L_Para_40x60.BAR_Narrow;
            BAR_Wide=L_Para_40x60.BAR_Wide;
            BAR_Height=L_Para_40x60.BAR_Height;
            LABEL_Direction=L_Para_40x60.LABEL_Direction;
        }
        else if(flg==5)
        {
            LABLE_XSIZE=L_Para_60x60.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_60x60.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_60x60.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_60x60.LABLE_YDIFF;
            LABEL_GAP=L_Para_60x60.LABEL_GAP;
            BAR_Narrow=L_Para_60x60.BAR_Narrow;
            BAR_Wide=L_Para_60x60.BAR_Wide;
            BAR_Height=L_Para_60x60.BAR_Height;
            LABEL_Direction=L_Para_60x60.LABEL_Direction;
        }else if(flg==6)
        {
            ArrayList<labStyle> list_lab=new ArrayList<labStyle>();
            dal_labstyle lab_get=new dal_labstyle();
            // Uses the first labStyle row that dal_labstyle.getList returns for the condition
            // "labType=1"; the list created above is replaced by this result.
            list_lab= lab_get.getList(0,"labType=1","labType");
            iRet=0;
            if(list_lab.size()>0)
            {
                // Size and rotation come from the stored style, while offsets, gap and bar widths
                // reset to the custom defaults.
                LABLE_XSIZE=list_lab.get(0).iWidth;
                LABLE_YSIZE=list_lab.get(0).iHeight;
                LABEL_Direction=list_lab.get(0).rotate;
                //自定义单位为默认值
                LABEL_GAP=LABEL_GAP_DEF;;
                LABLE_XDIFF=LABLE_XDIFF_DEF;
                LABLE_YDIFF=LABLE_YDIFF_DEF;
                BAR_Narrow=BAR_Narrow_DEF;
                BAR_Wide=BAR_Wide_DEF;
                // e.g. a stored width of 60 gives bar height 72, a width of 50 gives 48.
                if(LABLE_XSIZE>=60)
                {
                    BAR_Height=BAR_Height_DEF_72;
                }else
                {
                    BAR_Height=BAR_Height_DEF_48;
                }
            }else{
                // With no stored style nothing but the flag has changed, and 1 is returned.
                iRet=1;
            }
        }else if (flg==7)
        {
            LABLE_XSIZE=L_Para_58x37.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_58x37.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_58x37.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_58x37.LABLE_YDIFF;
            LABEL_GAP=L_Para_58x37.LABEL_GAP;
            BAR_Narrow=L_Para_58x37.BAR_Narrow;
            BAR_Wide=L_Para_58x37.BAR_Wide;
            BAR_Height=L_Para_58x37.BAR_Height;
            LABEL_Direction=L_Para_58x37.LABEL_Direction;
        }
        return iRet;
    }
    /**
     * Same flags as SetLableSize(int), except that -1 uses the given xsize and ysize, and flag 6
     * prefers them over the stored size when both are positive. Returns 1 only when flag 6 finds
     * no stored style.
     */
    public int SetLableSize(int flg,int xsize,int ysize)
    {
        int iRet=0;
        LABLE_SIZE_FLG=flg;
        if(flg==-1)
        {
            LABLE_XSIZE=xsize;
            LABLE_YSIZE=ysize;
        }
        else if(flg==0)
        {
            LABLE_XSIZE=L_Para_60x40.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_60x40.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_60x40.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_60x40.LABLE_YDIFF;
            LABEL_GAP=L_Para_60x40.LABEL_GAP;
            BAR_Narrow=L_Para_60x40.BAR_Narrow;
            BAR_Wide=L_Para_60x40.BAR_Wide;
            BAR_Height=L_Para_60x40.BAR_Height;
            LABEL_Direction=L_Para_60x40.LABEL_Direction;
        }
        else if(flg==1)
        {
            LABLE_XSIZE=L_Para_50x30.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_50x30.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_50x30.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_50x30.LABLE_YDIFF;
            LABEL_GAP=L_Para_50x30.LABEL_GAP;
            BAR_Narrow=L_Para_50x30.BAR_Narrow;
            BAR_Wide=L_Para_50x30.BAR_Wide;
            BAR_Height=L_Para_50x30.BAR_Height;
            LABEL_Direction=L_Para_50x30.LABEL_Direction;
        }
        else if(flg==2)
        {
            LABLE_XSIZE=L_Para_40x30.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_40x30.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_40x30.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_40x30.LABLE_YDIFF;
            LABEL_GAP=L_Para_40x30.LABEL_GAP;
            BAR_Narrow=L_Para_40x30.BAR_Narrow;
            BAR_Wide=L_Para_40x30.BAR_Wide;
            BAR_Height=L_Para_40x30.BAR_Height;
            LABEL_Direction=L_Para_40x30.LABEL_Direction;
        }
        else if(flg==3)
        {
            LABLE_XSIZE=L_Para_35x45.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_35x45.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_35x45.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_35x45.LABLE_YDIFF;
            LABEL_GAP=L_Para_35x45.LABEL_GAP;
            BAR_Narrow=L_Para_35x45.BAR_Narrow;
            BAR_Wide=L_Para_35x45.BAR_Wide;
            BAR_Height=L_Para_35x45.BAR_Height;
            LABEL_Direction=L_Para_35x45.LABEL_Direction;
        }
        else if(flg==4)
        {
            LABLE_XSIZE=L_Para_40x60.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_40x60.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_40x60.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_40x60.LABLE_YDIFF;
            LABEL_GAP=L_Para_40x60.LABEL_GAP;
            BAR_Narrow=L_Para_40x60.BAR_Narrow;
            BAR_Wide=L_Para_40x60.BAR_Wide;
            BAR_Height=L_Para_40x60.BAR_Height;
            LABEL_Direction=L_Para_40x60.LABEL_Direction;
        }
        else if(flg==5)
        {
            LABLE_XSIZE=L_Para_60x60.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_60x60.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_60x60.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_60x60.LABLE_YDIFF;
            LABEL_GAP=L_Para_60x60.LABEL_GAP;
            BAR_Narrow=L_Para_60x60.BAR_Narrow;
            BAR_Wide=L_Para_60x60.BAR_Wide;
            BAR_Height=L_Para_60x60.BAR_Height;
            LABEL_Direction=L_Para_60x60.LABEL_Direction;
        }else if(flg==6)
        {
            ArrayList<labStyle> list_lab=new ArrayList<labStyle>();
            dal_labstyle lab_get=new dal_labstyle();
            list_lab= lab_get.getList(0,"labType=1","labType");
            iRet=0;
            if(list_lab.size()>0)
            {
                // Given sizes replace only width and height; rotation still comes from the stored
                // row, so the style must exist: flag 6 with 70 by 50 and no row returns 1.
                if(xsize>0 && ysize>0)//已指定尺寸时用指定尺寸
                {
                    LABLE_XSIZE=xsize;
                    LABLE_YSIZE=ysize;
                }else
                {
                    LABLE_XSIZE=list_lab.get(0).iWidth;
                    LABLE_YSIZE=list_lab.get(0).iHeight;
                }
                LABEL_Direction=list_lab.get(0).rotate;
                //自定义单位为默认值
                LABEL_GAP=LABEL_GAP_DEF;;
                LABLE_XDIFF=LABLE_XDIFF_DEF;
                LABLE_YDIFF=LABLE_YDIFF_DEF;
                BAR_Narrow=BAR_Narrow_DEF;
                BAR_Wide=BAR_Wide_DEF;
                // Bar height follows the final width, so a given xsize of 60 picks 72 even when
                // the stored width is smaller.
                if(LABLE_XSIZE>=60)
                {
                    BAR_Height=BAR_Height_DEF_72;
                }else
                {
                    BAR_Height=BAR_Height_DEF_48;
                }
            }else{
                iRet=1;
            }
        }else if (flg==7)
        {
            LABLE_XSIZE=L_Para_58x37.LABLE_XSIZE;
            LABLE_YSIZE=L_Para_58x37.LABLE_YSIZE;
            LABLE_XDIFF=L_Para_58x37.LABLE_XDIFF;
            LABLE_YDIFF=L_Para_58x37.LABLE_YDIFF;
            LABEL_GAP=L_Para_58x37.LABEL_GAP;
            BAR_Narrow=L_Para_58x37.BAR_Narrow;
            BAR_Wide=L_Para_58x37.BAR_Wide;
            BAR_Height=L_Para_58x37.BAR_Height;
            LABEL_Direction=L_Para_58x37.LABEL_Direction;
            return iRet;
        }
        return iRet;
    }
}
