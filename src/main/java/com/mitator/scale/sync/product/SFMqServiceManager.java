package com.mitator.scale.sync.product;

import android.content.Context;

import com.mitator.saas.fresh.domain.commodity.CommodityReq;
import com.mitator.scale.sync.product.listener.SFMqProductPreventConfigListener;
import com.mitator.scale.sync.product.listener.SFMqProductSyncListener;
import com.mitator.scale.sync.product.listener.SFMqServiceListener;
import com.mitator.scale.sync.product.listener.SFMqUploadFileListener;

import java.util.List;

/**
 * MQ服务管理类: 商品同步(MQTT通知, 服务端拉取与上传)与防损配置
 */
public abstract class SFMqServiceManager {
    protected Context context;
    private static SFMqServiceManager instance;
    private static final Object lock = new Object();

    protected SFMqServiceManager(Context context) {
        this.context = context;
    }

    /**
     *  获取实例化对象
     */
    public static SFMqServiceManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new SFMqUpdateManagerImpl(context);
            }
        }
        return instance;
    }

    public abstract SFMqServiceConfig getMqServiceConfig();

    /**
     * 初始化并连接MQ服务
     */
    public abstract SFMqErrorCode init(SFMqServiceConfig config, SFMqServiceListener listener);

    /**
     * 释放资源
     */
    public abstract void release();

    public abstract void setMqServiceConfig(SFMqServiceConfig config);

    public abstract void setMqServiceListener(SFMqServiceListener listener);

    /**
     * 设置商品同步监听器
     */
    public abstract void setMqProductSyncListener(SFMqProductSyncListener listener);

    public abstract void setMqUploadFileListener(SFMqUploadFileListener listener);

    /**
     * 拉取商品信息
     */
    public abstract void fetchProduct(boolean fetchAll);

    /**
     * 上传商品信息
     */
    public abstract SFMqErrorCode uploadProduct(List<CommodityReq> commodityReqList);

    /**
     * 设置防损配置监听器
     */
    public abstract void setProductPreventConfigListener(SFMqProductPreventConfigListener l);
}
