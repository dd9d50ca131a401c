package lf.eScale.ui.comm;

/**
 * Holds field layouts of records. The inner classes are not static, so each instance needs an
 * enclosing COM_ORD_DATA.
 */
public class COM_ORD_DATA {
	class com_ord_19a
	{
		
		/**
		 * Text fields are fixed-size byte buffers of 20 bytes each; longer text does not fit.
		 */
		byte  lableName[]=new byte[20];   /*标签模板名称:电脑发送，称保存*/
		int   lableNo;                    //标签顺序
		byte  lblBotFile[]=new byte[20];  /*标签底稿文件名：电脑发送，称保存*/
		byte  lblDisgnFile[]=new byte[20];/*标签设计文件名：电脑发送，称保存*/
		byte  lblDatFile[]=new byte[20];   /*标签数据文件名：电脑发送，称保存*/
		int   lableWidth;                  /*标签宽度(点)*/
		int   lableHeight;                 /*标签高度(点)*/ 
		byte  strRev1[]=new byte[20];                 /*保留位*/ 
		byte  strRev2[]=new byte[20];                 /*保留位*/
		int   reserve1;                    //保留位
		int   reserve2;                    //保留位
	}
	class com_ord_19b
	{
		 byte  strCtrType[]=new byte[20];      // 控件类型,供秤使用
		 int   X;                              // 水平位置
		 int   Y;                              // 垂直位置
		 int   width;                          // 宽度
		 int   height;                         // 高度
		 /**
		  * Content gets 30 bytes, the only buffer here wider than 20.
		  */
		 byte  strCtrData[]=new byte[30];      // 内容
	    int   Flag4To5;                       // 标志4to5:供电脑使用 1 是 0 否
	    byte  strUnit1[]=new byte[20];        // 单位(数据)
	    byte  strUnit2[]=new byte[20];        // 单位(文字)
	    int   dateType;                       // 时间格式1、2、----
	    int   dotNum;                         // 小数点位数
	    int   roll;                           // 更新滚动：电脑使用，秤不使用
	    int   print;                          // 暂停打印：电脑使用，秤不使用
	    int   codeType;                       // 码制:供电脑编程序使用，秤不使用
	    int   fontType;                       // 字体类型:供秤使用，电脑不使用
	    int   fontSize;                       // 字体大小:供秤使用，电脑不使用
	    byte  strRev1[]=new byte[20];                 // 保留
	    byte  strRev2[]=new byte[20];                 // 保留
	    byte  strRev3[]=new byte[20];                 // 保留
	    byte  strRev4[]=new byte[20];                 // 保留
	    int   reserve1;                      // 保留
	    int   reserve2;                      // 保留
	    int   reserve3;                      // 保留
	    int   reserve4;                      // 保留
	    int   timeType;                      // 时间格式
	}
	class com_ord_105
	{
		 
	}
}
