package com.mitator.scale.sync.product.listener;

import com.mitator.saas.fresh.response.ProductLossConfig;

/**
 * 防损配置监听
 */
public interface SFMqProductPreventConfigListener {
    /**
     * 配置已更新; 服务端无配置时为null
     */
    void onConfigUpdated(ProductLossConfig config);

    void onConfigFailed(String message);
}
