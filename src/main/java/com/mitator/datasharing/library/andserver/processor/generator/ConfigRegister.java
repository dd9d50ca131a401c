/*
 * Applies a WebConfig to the AndServer Register, using the config mapped to the class name or else
 * the "default" UploadWebConfig. The config fills a fresh Delegate. The Delegate's websites are
 * then added as adapters, and its multipart setting is handed to the Register.
 */
package com.mitator.datasharing.library.andserver.processor.generator;

import android.content.Context;

import com.mitator.scale.sync.data.server.server.UploadWebConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigRegister implements OnRegister {

    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new UploadWebConfig());
    }

    @Override
    public void onRegister(Context context, String className, Register register) {
        WebConfig webConfig = mMap.get(className);
        if (webConfig == null) {
            webConfig = mMap.get("default");
        }
        if (webConfig != null) {
            // A new Delegate per call keeps websites gathered for one registration out of the
            // next.
            Delegate delegate = Delegate.newInstance();
            webConfig.onConfig(context, delegate);

            List<Website> websites = delegate.getWebsites();
            if (websites != null && !websites.isEmpty()) {
                for (Website website : websites) {
                    register.addAdapter(website);
                }
            }
            // Runs whether or not any websites were added, so multipart is applied even for a
            // config with no websites.
            register.setMultipart(delegate.getMultipart());
        }
    }
}
