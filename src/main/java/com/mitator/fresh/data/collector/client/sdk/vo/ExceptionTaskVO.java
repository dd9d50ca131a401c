/*
 * Serializable record of one exception tied to a POS receipt, carrying the item, its quantities
 * and prices, the operator, the transaction time and a list of detail entries. Device and store
 * identity come from FreshSyncBaseEntity.
 */
package com.mitator.fresh.data.collector.client.sdk.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ExceptionTaskVO extends FreshSyncBaseEntity implements Serializable {
    /**
     * 后台用装置组
     */
    public String group;
    /**
     * 通信方式
     */
    public String commType;
    /**
     * 异常请求编号
     */
    private String requestId;
    /**
     * pos 编号
     */
    private String posNo;
    /**
     * 小票流水号
     */
    private String serialNumber;
    /**
     * 商品码信息
     */
    private String plu;
    /**
     * 商品名称
     */
    private String name;
    /**
     * 件数
     */
    private Long amount;
    /**
     * 重量
     */
    private Long weight;
    /**
     * 售价
     */
    private Long price;
    /**
     * 原价
     */
    private Long originalPrice;
    /**
     * 单（重）价单位
     */
    private String priceUnit;
    /**
     * 异常任务详情
     */
    private List<ExceptionTaskDetailVO> taskDetailVOList;
    /**
     * 操作员编号
     */
    private String operator;
    /**
     * 操作员名称
     */
    private String operatorName;
    /**
     * 交易时间
     */
    private Long recordTime;
}
