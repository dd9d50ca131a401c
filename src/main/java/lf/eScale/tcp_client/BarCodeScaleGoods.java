package lf.eScale.tcp_client;

/**
 * One PLU record. price_type is sent as "by_count" and sell_days as "sell_by_days".
 */
public class BarCodeScaleGoods {

    public String pluCode;//商品条码
    public String sub_code;//副顺序号
    public String plu_name;//商品名称
    public double sale_price;//商品价格
    public byte price_type = 1;//计价方式 1计数  2计重
    public int sell_days = 0;//有效日期
    public String lableNo = "";//标签模板号
    public String attach_no = "";//副显内容编号
}
