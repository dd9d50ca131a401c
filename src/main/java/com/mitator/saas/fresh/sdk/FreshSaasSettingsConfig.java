/*
 * Keeps store settings in a private SharedPreferences file named fresh_saas_settings, reached
 * through a lazily created process-wide singleton. The one setting it holds is the loss-prevention
 * config string.
 */
package com.mitator.saas.fresh.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Store settings fetched from the SaaS, kept across restarts.
 */
public class FreshSaasSettingsConfig {
    private static FreshSaasSettingsConfig instance;
    private final ProductLossConfigSetting productLossConfig;

    /**
     * Using the application context keeps the singleton from holding on to whatever context is
     * passed in.
     */
    private FreshSaasSettingsConfig(Context context) {
        productLossConfig = new ProductLossConfigSetting(context.getApplicationContext().getSharedPreferences("fresh_saas_settings", Context.MODE_PRIVATE));
    }

    /**
     * synchronized stops two threads from each creating an instance; any context passed after the
     * first call is ignored.
     */
    public static synchronized FreshSaasSettingsConfig getInstance(Context context) {
        if (instance == null) {
            instance = new FreshSaasSettingsConfig(context);
        }
        return instance;
    }

    public ProductLossConfigSetting getProductLossConfig() {
        return productLossConfig;
    }

    /**
     * The loss-prevention config (ProductLossConfig) as JSON; "" when there is none.
     */
    public static class ProductLossConfigSetting {
        private final SharedPreferences prefs;

        ProductLossConfigSetting(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getProductLossConfig() {
            return prefs.getString("product_loss_config", "");
        }

        public void setProductLossConfig(String config) {
            // apply writes to disk asynchronously, yet a following get already sees the new value.
            prefs.edit().putString("product_loss_config", config).apply();
        }
    }
}
