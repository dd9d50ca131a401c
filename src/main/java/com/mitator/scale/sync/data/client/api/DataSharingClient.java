/*
 * Process-wide access point to the remote feature service. init must run before any fetch or
 * rebuild, because engine and service stay null until then. rebuildService replaces the service
 * that the next fetch uses. Each fetch returns an Observable that makes its call and unsubscribes
 * on the IO scheduler, then delivers results on the Android main thread.
 */
package com.mitator.scale.sync.data.client.api;

import android.content.Context;

import com.mitator.recognition.db.bean.ProductFeature;
import com.mitator.recognition.util.GsonUtils;
import com.mitator.scale.sync.data.bean.request.SFLocalGetFeatureRequest;
import com.mitator.scale.sync.data.client.engine.DataSharingService;
import com.mitator.scale.sync.data.client.engine.OkHttpDataSharingEngine;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

class DataSharingClient {

    public static DataSharingClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class defers building the instance until getInstance first touches it, and class
     * loading makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static DataSharingClient INSTANCE = new DataSharingClient();
    }

    private Context appContext;
    private DataSharingService service;
    private OkHttpDataSharingEngine engine;

    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        this.engine = OkHttpDataSharingEngine.getInstance(appContext);
        this.service = engine.getApiService();
    }

    private DataSharingClient() {
    }

    public void rebuildService(String url) {
        this.service = engine.recreate(url);
    }

    public Observable<Response<List<String>>> fetchFeatureCodes() {
        return service.getFeatureCodes().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<List<ProductFeature>>> fetchFeatures(SFLocalGetFeatureRequest request) {
        // The whole request object, count and code list, is turned into JSON and sent as the
        // request body.
        String productCodes = GsonUtils.toJson(request);
        RequestBody body = RequestBody.create(MediaType.parse("charset=utf-8"), productCodes);
        return service.getFeatures(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
