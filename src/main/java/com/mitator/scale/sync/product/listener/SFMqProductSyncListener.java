package com.mitator.scale.sync.product.listener;

import com.mitator.saas.fresh.domain.commodity.CommodityResp;

import java.util.List;

/**
 * 商品同步监听
 */
public interface SFMqProductSyncListener {
    /**
     * 商品上传成功
     */
    void onProductUploadSuccess();

    /**
     * 商品上传错误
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
