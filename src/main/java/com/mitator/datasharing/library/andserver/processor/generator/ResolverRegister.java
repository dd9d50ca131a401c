/*
 * Sets the AndServer Register's exception resolver, taking the one mapped to the class name or,
 * failing that, the "default" ServerExceptionResolver.
 */
package com.mitator.datasharing.library.andserver.processor.generator;

import android.content.Context;

import com.mitator.scale.sync.data.server.server.ServerExceptionResolver;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.Map;

public final class ResolverRegister implements OnRegister {

    private Map<String, ExceptionResolver> mMap = new HashMap<>();

    public ResolverRegister() {
        mMap.put("default", new ServerExceptionResolver());
    }

    @Override
    public void onRegister(Context context, String className, Register register) {
        ExceptionResolver resolver = mMap.get(className);
        if (resolver == null) {
            resolver = mMap.get("default");
        }
        // The constructor always maps "default", so resolver is non-null here unless mMap is
        // changed.
        if (resolver != null) {
            register.setResolver(resolver);
        }
    }
}
