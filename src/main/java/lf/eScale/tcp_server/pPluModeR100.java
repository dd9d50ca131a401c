/*
 * Groups one PLU record: fixed-length code and name byte arrays, price, label number, shelf-life
 * days, pricing type and attach ID.
 */
package lf.eScale.tcp_server;

class pPluModeR100		//PLU信息结构体
{
    byte[] pluCode = new byte[13];//PLU代码
    byte[] pluName = new byte[28];//PLU名称
    byte[] temp9 = new byte[9];//备用
    int pluPrice;		//售价
    int mID;		//商品小图ID
    byte lableNo;
    byte[] temp3 = new byte[3];
    short sell_days;
    byte priceType;

    int attach_no = 0x00;

}
