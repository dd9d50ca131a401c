package com.mitator.scale.sync.product.listener;

/**
 * 服务端通知更新学习数据
 */
public interface SFMqUpdateFeaturesListener {
    void onUpdateFeatures(String message);
}
