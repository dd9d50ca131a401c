package com.mitator.scale.sync.product;

/**
 * 商品同步配置
 */
public class SFProductSyncConfig {
    // 开启商品同步服务
    public boolean open;
    // 连接后立即全量更新商品
    public boolean updateProductOnConnect;

    @Override
    public String toString() {
        return "SFProductSyncConfig{open=" + open + ", updateProductOnConnect=" + updateProductOnConnect + '}';
    }
}
