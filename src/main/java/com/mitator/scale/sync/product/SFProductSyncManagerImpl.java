package com.mitator.scale.sync.product;

import android.content.Context;

import com.mitator.saas.fresh.domain.commodity.CommodityReq;
import com.mitator.saas.fresh.domain.commodity.CommodityResp;
import com.mitator.scale.sync.product.listener.SFMqProductSyncListener;
import com.mitator.scale.sync.product.listener.SFMqServiceListener;
import com.mitator.scale.sync.product.listener.SFProductSyncListener;
import com.mitator.scale.sync.product.mqtt.MqttManager;

import java.util.List;

/**
 * The older product sync facade over the same MqttManager. Its config carries no credentials, so
 * init uses the auth code, store and license numbers of the MQ service config.
 */
class SFProductSyncManagerImpl extends SFProductSyncManager {
    private final MqttManager manager;

    SFProductSyncManagerImpl(Context context) {
        super(context);
        manager = MqttManager.getInstance(context);
    }

    @Override
    public SFProductSyncErrorCode init(SFProductSyncConfig config, SFProductSyncListener listener) {
        if (config == null) {
            return SFProductSyncErrorCode.PARAM_ERROR;
        }
        setProductSyncListener(listener);
        SFMqServiceConfig serviceConfig = manager.getServiceConfig();
        serviceConfig.productSyncConfig = config;
        SFMqErrorCode code = manager.init(serviceConfig, listener == null ? null : new SFMqServiceListener() {
            @Override
            public void onConnectSuccess() {
                listener.onConnectSuccess();
            }

            @Override
            public void onConnectError(Throwable throwable) {
                listener.onConnectError(throwable);
            }
        });
        return toSyncCode(code);
    }

    @Override
    public void release() {
        manager.release();
    }

    @Override
    public void setProductSyncListener(SFProductSyncListener listener) {
        manager.setProductSyncListener(listener == null ? null : new SFMqProductSyncListener() {
            @Override
            public void onProductUploadSuccess() {
                listener.onProductUploadSuccess();
            }

            @Override
            public void onProductUploadError(Throwable throwable) {
                listener.onProductUploadError(throwable);
            }

            @Override
            public void onProductReceived(List<CommodityResp> productList) {
                listener.onProductReceived(productList);
            }

            @Override
            public void onProductReceivedError(Throwable throwable) {
                listener.onProductReceivedError(throwable);
            }
        });
    }

    @Override
    public SFProductSyncErrorCode uploadProduct(List<CommodityReq> commodityReqs) {
        return toSyncCode(manager.uploadProduct(commodityReqs));
    }

    private static SFProductSyncErrorCode toSyncCode(SFMqErrorCode code) {
        switch (code) {
            case SUCCESS:
                return SFProductSyncErrorCode.SUCCESS;
            case PARAM_ERROR:
                return SFProductSyncErrorCode.PARAM_ERROR;
            case UNINIT:
                return SFProductSyncErrorCode.UNINIT;
            default:
                return SFProductSyncErrorCode.UNKNOWN;
        }
    }
}
