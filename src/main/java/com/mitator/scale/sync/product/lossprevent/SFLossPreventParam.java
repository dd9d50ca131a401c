package com.mitator.scale.sync.product.lossprevent;

import java.io.Serializable;

import lombok.Data;

/**
 * 防损操作参数: 一次销售的请求编号与收银操作
 */
@Data
public class SFLossPreventParam implements Serializable {
    public enum OperationType {
        SingleDiscount,     // 单品打折
        AllDiscount,        // 整单打折
        ModifyTotalPrice,   // 改总价
        ModifyUnitPrice,    // 改单价
    }

    private String requestId;           // 识别请求编号
    private OperationType operationType;
    private double operationValue;      // 操作数
    private String scaleNo;             // 秤号
    private String appVersion;
    private String productNo;
    private String operator;            // 操作人编号
    private String operatorName;        // 操作人名称
}
