/*
 * Hands the AndServer Register its HandlerAdapter instances, chosen by the class name passed to
 * onRegister. The map starts with a single "default" list holding one RouteMappingAdapter. Any
 * other class name gets its own mapped list, if there is one, followed by the default list.
 */
package com.mitator.datasharing.library.andserver.processor.generator;

import android.content.Context;

import com.mitator.scale.sync.data.http.RouteMappingAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdapterRegister implements OnRegister {

    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    public AdapterRegister() {
        List<HandlerAdapter> httpAdapter = new ArrayList<>();
        httpAdapter.add(new RouteMappingAdapter());
        mMap.put("default", httpAdapter);
    }

    @Override
    public void onRegister(Context context, String className, Register register) {
        // Copying the stored list means the addAll below never grows the list kept in mMap, so
        // repeated registrations stay the same.
        List<HandlerAdapter> mapping = mMap.get(className);
        if (mapping == null) {
            mapping = new ArrayList<>();
        } else {
            mapping = new ArrayList<>(mapping);
        }
        List<HandlerAdapter> common = mMap.get("default");
        // The name check keeps "default" from receiving its list twice. For example, an unmapped
        // name starts empty and ends with just the one RouteMappingAdapter.
        if (common != null && !common.isEmpty() && !"default".equals(className)) {
            mapping.addAll(common);
        }
        if (!mapping.isEmpty()) {
            for (HandlerAdapter adapter : mapping) {
                register.addAdapter(adapter);
            }
        }
    }
}
