package com.mitator.scale.sync.product.listener;

/**
 * 服务端通知更新版本
 */
public interface SFMqUpdateVersionListener {
    void onUpdateVersion(String message);
}
