/*
 * Builds the server's route table: six mappings, each pairing a set of paths and allowed methods
 * with a handler, stored in a LinkedHashMap that keeps registration order. A single
 * ProductFeatureService is created here, given to every handler as host and returned from getHost,
 * so the handlers share its lazily fetched cache manager. Every route lists its path both with and
 * without a trailing slash, so both forms reach the same handler.
 */
package com.mitator.scale.sync.data.http;

import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RouteMappingAdapter extends MappingAdapter {

    /**
     * Shared host for all handlers. ProductPhotosHandler casts its host to this type, so it must
     * stay a ProductFeatureService.
     */
    private ProductFeatureService featureService;
    private Map<Mapping, RequestHandler> mappings;

    public RouteMappingAdapter() {
        this.featureService = new ProductFeatureService();
        this.mappings = new LinkedHashMap<>();
        Mapping mapping0 = new Mapping();
        Path path0 = new Path();
        path0.addRule("/connect");
        path0.addRule("/connect/");
        mapping0.setPath(path0);
        Method method0 = new Method();
        method0.addRule("POST");
        method0.addRule("GET");
        mapping0.setMethod(method0);
        Addition addition0 = new Addition();
        MappingHandler handler0 = new ConnectHandler(this.featureService, mapping0, addition0, (CrossOrigin)null);
        this.mappings.put(mapping0, handler0);

        Mapping mapping1 = new Mapping();
        Path path1 = new Path();
        path1.addRule("/existsFeatureCodes/");
        path1.addRule("/existsFeatureCodes");
        mapping1.setPath(path1);
        Method method1 = new Method();
        method1.addRule("POST");
        mapping1.setMethod(method1);
        Addition addition1 = new Addition();
        // existsFeatureCodes accepts POST only and gets the same shared host as every other route.
        MappingHandler handler1 = new ContextResponseHandler(this.featureService, mapping1, addition1, (CrossOrigin)null);
        this.mappings.put(mapping1, handler1);
        Mapping mapping2 = new Mapping();
        Path path2 = new Path();
        path2.addRule("/features");
        path2.addRule("/features/");
        mapping2.setPath(path2);
        Method method2 = new Method();
        method2.addRule("POST");
        mapping2.setMethod(method2);
        Addition addition2 = new Addition();
        MappingHandler handler2 = new ContextRequestHandler(this.featureService, mapping2, addition2, (CrossOrigin)null);
        this.mappings.put(mapping2, handler2);
        Mapping mapping3 = new Mapping();
        Path path3 = new Path();
        path3.addRule("/label");
        path3.addRule("/label/");
        mapping3.setPath(path3);
        Method method3 = new Method();
        method3.addRule("POST");
        // The label route needs both methods: LabelHandler branches on them, with GET fetching
        // this device's label file and POST delivering label content to it.
        method3.addRule("GET");
        mapping3.setMethod(method3);
        Addition addition3 = new Addition();
        MappingHandler handler3 = new LabelHandler(this.featureService, mapping3, addition3, (CrossOrigin)null);
        this.mappings.put(mapping3, handler3);

        Mapping mapping4 = new Mapping();
        Path path4 = new Path();
        path4.addRule("/photos");
        path4.addRule("/photos/");
        mapping4.setPath(path4);
        Method method4 = new Method();
        method4.addRule("POST");
        // Photos accepts POST only, and its handler reads the caller's known codes from the
        // request body.
        mapping4.setMethod(method4);
        Addition addition4 = new Addition();
        MappingHandler handler4 = new ProductPhotosHandler(this.featureService, mapping4, addition4, (CrossOrigin)null);
        this.mappings.put(mapping4, handler4);

        Mapping mapping5 = new Mapping();
        Path path5 = new Path();
        path5.addRule("/go");
        path5.addRule("/go/");
        // The bare root path also maps to GoHandler, so a GET on the server root returns its fixed
        // reply.
        path5.addRule("/");
        mapping5.setPath(path5);
        Method method5 = new Method();
        method5.addRule("GET");
        mapping5.setMethod(method5);
        Addition addition5 = new Addition();
        MappingHandler handler5 = new GoHandler(this.featureService, mapping5, addition5, (CrossOrigin)null);
        this.mappings.put(mapping5, handler5);
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return this.mappings;
    }

    @Override
    protected Object getHost() {
        return this.featureService;
    }
}
