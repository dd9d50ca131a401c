package com.mitator.scale.sync.product.listener;

/**
 * MQ服务连接监听
 */
public interface SFMqServiceListener {
    /**
     * 连接成功
     */
    void onConnectSuccess();

    /**
     * 连接错误
     */
    void onConnectError(Throwable throwable);
}
