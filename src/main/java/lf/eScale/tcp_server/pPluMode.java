package lf.eScale.tcp_server;

/**
 * Fixed-size PLU record. The array lengths set the field widths, so resizing one changes every
 * later offset.
 */
class pPluMode		//PLU信息结构体
{
    byte[] pluCode = new byte[13];//PLU代码
    byte[] pluName = new byte[56];//PLU名称
    byte[] temp19 = new byte[19];//备用
    int pluPrice;		//售价 0.00 4级小数点
    int pluSencodePrice;//特价
    byte[] temp6 = new byte[6];//备用
    int mID;		//商品小图ID
    int attach_no;	//附加信息ID号

    byte[] temp2 = new byte[2];//备用
    byte priceType;	//计费方式 1:计数 2:计重
    byte lableNo;	//标签类型
    short sell_days;	//保质期 （天）0 为无效
    byte[] temp304 = new byte[304];//备用
}
