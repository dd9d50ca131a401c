package com.mitator.fresh.data.collector.client.sdk.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * 同步数据选项
 */
@Data
public class FreshDataSyncOptionVM implements Serializable {

    /**
     * 是否同步产品信息
     */
    private Boolean syncProduct;
    /**
     * 是否同步任务信息
     */
    private Boolean syncTask;
    /**
     * 是否同步图片
     */
    private Boolean syncImage;
    /**
     * 是否同步留样
     */
    private Boolean syncSample;
}
