package com.mitator.scale.sync.product.listener;

import com.mitator.saas.fresh.domain.commodity.CommodityResp;

import java.util.List;

/**
 * 产品同步监听
 */
public interface SFProductSyncListener {
    /**
     * 连接成功
     */
    void onConnectSuccess();

    /**
     * 连接错误
     */
    void onConnectError(Throwable throwable);

    /**
     * 产品上传成功
     */
    void onProductUploadSuccess();

    /**
     * 产品上传错误
     */
    void onProductUploadError(Throwable throwable);

    /**
     * 接收到商品列表
     */
    void onProductReceived(List<CommodityResp> productList);

    /**
     * 接收错误
     */
    void onProductReceivedError(Throwable throwable);
}
