/*
 * Abstract product sync entry point: getInstance lazily builds one shared
 * SFProductSyncManagerImpl, and subclasses supply init, listener, upload and release operations.
 */
package com.mitator.scale.sync.product;

import android.content.Context;

import com.mitator.saas.fresh.domain.commodity.CommodityReq;
import com.mitator.scale.sync.product.listener.SFProductSyncListener;

import java.util.List;

/**
 * 产品数据同步管理类
 */
public abstract class SFProductSyncManager {
    protected Context context;
    /**
     * Single shared implementation, created on first request and guarded by lock.
     */
    private static SFProductSyncManagerImpl instance;
    private static final Object lock = new Object();

    protected SFProductSyncManager(Context context){
        this.context = context;
    }

    /**
     *  获取实例化对象
     */
    public static SFProductSyncManager getInstance(Context context){
        // Locking stops concurrent first calls from creating two instances; only the first
        // caller's context is kept, and later contexts are ignored.
        synchronized (lock){
            if(instance == null){
                instance = new SFProductSyncManagerImpl(context);
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public abstract SFProductSyncErrorCode init(SFProductSyncConfig config, SFProductSyncListener listener);

    /**
     * 释放资源
     */
    public abstract void release();

    /**
     * 设置产品同步监听器
     */
    public abstract void setProductSyncListener(SFProductSyncListener listener);

    /**
     * 上传商品信息
     */
    public abstract SFProductSyncErrorCode uploadProduct(List<CommodityReq> commodityReqs);


}
