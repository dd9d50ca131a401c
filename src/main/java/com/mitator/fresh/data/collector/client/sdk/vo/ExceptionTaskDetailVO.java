/*
 * Detail record of an exception task: a type name plus content, with ExceptionType listing the
 * known type names.
 */
package com.mitator.fresh.data.collector.client.sdk.vo;

import lombok.Data;

import java.io.Serializable;

@Data
public class ExceptionTaskDetailVO implements Serializable {

    /**
     * Held as a String, not the enum, so any type name is accepted.
     */
    private String exceptionType;

    private String content;


    public enum  ExceptionType implements Serializable {
        //拍照标记
        mark,
        //去皮
        peel,
        //调价
        price_adjustment,
        //打折
        discount,
        //重点商品
        key_products
    }

}
