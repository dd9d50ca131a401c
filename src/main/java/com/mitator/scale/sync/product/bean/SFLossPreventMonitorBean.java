package com.mitator.scale.sync.product.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 防损监控商品
 */
@Data
public class SFLossPreventMonitorBean implements Serializable {
    private String name;            // 商品名
    private int plu;
    private int status;             // 商品状态
    private int unitPriceFen;       // 单价(分)
    private String priceUnitStr;    // 显示价格类型的字符串
}
