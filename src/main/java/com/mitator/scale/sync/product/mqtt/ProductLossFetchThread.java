/*
 * Fetches the store's loss-prevention product config from the SaaS client on its own thread,
 * building that client first if the manager has none. It saves the result as JSON in the manager's
 * settings config. It then passes the result to the manager's prevent-config listener, and a null
 * result is saved and passed on too. Any exception goes to onConfigFailed with its message
 * instead.
 */
package com.mitator.scale.sync.product.mqtt;

import com.mitator.recognition.util.GsonUtils;
import com.mitator.saas.fresh.response.ProductLossConfig;
import com.mitator.scale.sync.product.log.LogWriter;

class ProductLossFetchThread extends Thread {
    final MqttManager manager;
    
    ProductLossFetchThread(MqttManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void run() {
        try {
            if (manager.saasClient == null) {
                manager.initSaasClient();
            }
            // Blocking network request, which is why it runs off the MQTT callback thread.
            ProductLossConfig config = manager.saasClient.getProductConfig(manager.serviceConfig.storeNo, "prevent_loss");
            if (config == null) {
                manager.settingsConfig.getProductLossConfig().setProductLossConfig("");
            } else {
                manager.settingsConfig.getProductLossConfig().setProductLossConfig(GsonUtils.toJson(config));
            }
            // The listener may receive null when the server returned no config.
            if (manager.productPreventConfigListener != null) {
                manager.productPreventConfigListener.onConfigUpdated(config);
            } else {
                LogWriter.log("mq mgr process product loss listener is null");
            }
        } catch (Exception e) {
            LogWriter.log("mq mgr process product loss exception:" + e.getMessage());
            if (manager.productPreventConfigListener != null) {
                manager.productPreventConfigListener.onConfigFailed(e.getMessage());
            }
        }
    }
}
