/*
 * Adapts the abstract update manager to the process-wide MqttManager singleton, which the
 * constructor fetches and every method then calls. The class holds no state of its own besides
 * that reference. Connection setup, listeners, product fetches and uploads all go to MqttManager,
 * so whatever it does (threads, callbacks, return codes) is what callers of this class see. Every
 * method except getMqServiceConfig first checks that the manager reference is set.
 */
package com.mitator.scale.sync.product;

import android.content.Context;

import com.mitator.saas.fresh.domain.commodity.CommodityReq;
import com.mitator.scale.sync.product.mqtt.MqttManager;
import com.mitator.scale.sync.product.listener.SFMqProductPreventConfigListener;
import com.mitator.scale.sync.product.listener.SFMqProductSyncListener;
import com.mitator.scale.sync.product.listener.SFMqResetPasswordListener;
import com.mitator.scale.sync.product.listener.SFMqServiceListener;
import com.mitator.scale.sync.product.listener.SFMqUpdateFeaturesListener;
import com.mitator.scale.sync.product.listener.SFMqUpdateVersionListener;
import com.mitator.scale.sync.product.listener.SFMqUploadFileListener;

import java.util.List;

class SFMqUpdateManagerImpl extends SFMqUpdateManager {
    /**
     * Shared with every other holder of the singleton, so a listener set through this class
     * replaces one set anywhere else, and the last setter wins.
     */
    private MqttManager manager;
    
    public SFMqUpdateManagerImpl(Context context) {
        super(context);
        manager = MqttManager.getInstance(context);
    }

    @Override
    public SFMqServiceConfig getMqServiceConfig() {
        return manager.getServiceConfig();
    }

    @Override
    public SFMqErrorCode init(SFMqServiceConfig config, SFMqServiceListener listener) {
        // Fetches the singleton again if the reference is missing, so init can bring back a
        // working manager where the other methods would just return.
        if (manager == null) {
            manager = MqttManager.getInstance(context);
        }
        return manager.init(config, listener);
    }

    @Override
    public void release() {
        if (manager == null) {
            return;
        }
        manager.release();
    }

    @Override
    public void setMqServiceConfig(SFMqServiceConfig config) {
        if (manager == null) {
            return;
        }
        manager.setServiceConfig(config);
    }

    @Override
    public void setMqServiceListener(SFMqServiceListener listener) {
        if (manager == null) {
            return;
        }
        manager.setServiceListener(listener);
    }

    @Override
    public void setMqProductSyncListener(SFMqProductSyncListener listener) {
        if (manager == null) {
            return;
        }
        manager.setProductSyncListener(listener);
    }

    @Override
    public void setMqUploadFileListener(SFMqUploadFileListener listener) {
        if (manager == null) {
            return;
        }
        manager.setUploadFileListener(listener);
    }

    @Override
    public void fetchProduct(boolean fetchAll) {
        if (manager == null) {
            return;
        }
        manager.fetchProduct(fetchAll);
    }

    @Override
    public SFMqErrorCode uploadProduct(List<CommodityReq> commodityReqList) {
        // Returns UNINIT when there is no manager, where the void setters simply do nothing.
        if (manager == null) {
            return SFMqErrorCode.UNINIT;
        }
        return manager.uploadProduct(commodityReqList);
    }

    @Override
    public void setProductPreventConfigListener(SFMqProductPreventConfigListener l) {
        if (manager == null) {
            return;
        }
        manager.setProductPreventConfigListener(l);
    }

    @Override
    public void setResetPasswordListener(SFMqResetPasswordListener l) {
        if (manager == null) {
            return;
        }
        manager.setResetPasswordListener(l);
    }

    @Override
    public void setUpdateVersionListener(SFMqUpdateVersionListener l) {
        if (manager == null) {
            return;
        }
        manager.setUpdateVersionListener(l);
    }

    @Override
    public void setUpdateFeaturesListener(SFMqUpdateFeaturesListener l) {
        if (manager == null) {
            return;
        }
        manager.setUpdateFeaturesListener(l);
    }
}
