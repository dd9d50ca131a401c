/*
 * Fetches product codes, then the features for them, splitting long code lists into chunks of 100
 * that run concurrently and merge into one shared list. pendingCount tracks how many chunks of the
 * current call are still open. Each such chunk decrements it once when it ends, by completion or
 * by error, and the chunk that reaches zero hands the merged list to the callback. A generation
 * number lets a new fetchFeatures call orphan the chunks still in flight from the previous one.
 */
package com.mitator.scale.sync.data.client.api;

import android.content.Context;

import com.mitator.recognition.db.bean.ProductFeature;
import com.mitator.scale.sync.data.bean.request.SFLocalGetFeatureRequest;
import com.mitator.scale.sync.data.client.api.callback.GetProductFeatureCallback;
import com.mitator.scale.sync.data.client.api.callback.GetProductFeatureCodeListCallback;
import com.mitator.scale.sync.data.config.SyncExceptionLogger;
import com.mitator.scale.sync.data.util.FileLogger;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Response;

public final class ProductFeatureApi extends BaseApi {

    /**
     * Created once under instanceLock; the Context given on any later call is ignored.
     */
    private static ProductFeatureApi instance;
    private Context appContext;
    private DataSharingClient client;

    private static final Object instanceLock = new Object();

    /**
     * Set to the full chunk count before the first chunk is subscribed, so an early reply cannot
     * bring it to zero while other chunks are still unsent.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();

    /**
     * Bumped on each fetchFeatures call. Chunks from an earlier call leave the shared count and
     * list alone.
     */
    private final AtomicInteger generation = new AtomicInteger();

    /**
     * The same instance is passed to onGetProductFeatureCompleted and cleared by the next
     * fetchFeatures, so a caller that keeps it will see it emptied.
     */
    private final List<ProductFeature> features = new ArrayList<>();

    public static ProductFeatureApi getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new ProductFeatureApi(context);
            }
        }
        return instance;
    }

    private ProductFeatureApi(Context context) {
        this.appContext = context.getApplicationContext();
        this.client = DataSharingClient.getInstance();
        this.client.init(appContext);
    }

    public void changeServerUrl(String url) {
        // Clearing first drops callbacks from requests made against the old service. Disposed
        // chunks never reach onComplete, so pendingCount stays as it is until fetchFeatures resets
        // it.
        dispose();
        this.client.rebuildService(url);
    }

    public void fetchFeatureCodes(final GetProductFeatureCodeListCallback callback) {
        addDisposable(this.client.fetchFeatureCodes().subscribeWith(new DisposableObserver<Response<List<String>>>() {
            @Override
            public void onStart() {
                callback.onGetProductFeatureCodeListStart();
            }

            @Override
            public void onComplete() {
                callback.onGetProductFeatureCodeListComplete();
            }

            @Override
            public void onError(Throwable e) {
                SyncExceptionLogger.logError("sync product api get feature onerror :", e);
                callback.onGetProductFeatureCodeListFailed(e.getMessage());
                callback.onGetProductFeatureCodeListComplete();
            }

            @Override
            public void onNext(Response<List<String>> response) {
                // Retrofit gives a null body for a non-2xx response. On success the body is passed
                // on as it is, so the callback can also receive null.
                List<String> productCodeList = response.body();
                if (productCodeList == null) {
                    FileLogger.log("sync product api onNext productFeatureCodeList is null");
                } else {
                    FileLogger.log("sync product api onNext productFeatureCodeList size:" + productCodeList.size());
                }
                if (response.isSuccessful()) {
                    callback.onGetProductFeatureCodeListSucceed(productCodeList);
                } else {
                    callback.onGetProductFeatureCodeListFailed(response.message());
                }
                callback.onGetProductFeatureCodeListComplete();
            }
        }));
    }


    private void fetchFeatureChunk(int maxRequestCount, List<String> codes, final GetProductFeatureCallback callback) {
        SFLocalGetFeatureRequest request = new SFLocalGetFeatureRequest();
        request.setMaxRequestCount(maxRequestCount);
        request.setRequestProductCodeList(codes);
        // Read once, when the chunk is created. If fetchFeatures runs again before this chunk
        // answers, the numbers differ, and its reply and completion are dropped without touching
        // the new call's count or list.
        final int gen = generation.get();

        addDisposable(client.fetchFeatures(request).subscribeWith(new DisposableObserver<Response<List<ProductFeature>>>() {
            @Override
            public void onStart() {
                callback.onGetProductFeatureStart();
            }

            @Override
            public void onComplete() {
                if (gen != generation.get()) {
                    return;
                }
                // With three chunks the count goes 3, 2, 1, 0. Only the completion that reaches 0
                // delivers the list, whatever order the chunks finish in.
                if (pendingCount.decrementAndGet() == 0) {
                    callback.onGetProductFeatureCompleted(features);
                }
            }

            @Override
            public void onError(Throwable e) {
                SyncExceptionLogger.logError("sync product api get feature onError, leftCount: " + pendingCount.get() + ", exception:", e);
                callback.onGetProductFeatureError(e.getMessage());
                // Routing the error through onComplete counts a failed chunk as finished, so the
                // other chunks can still complete the batch. The delivered list then lacks that
                // chunk's features.
                onComplete();
            }

            @Override
            public void onNext(Response<List<ProductFeature>> response) {
                if (gen != generation.get()) {
                    return;
                }
                try {
                    List<ProductFeature> productFeatureList = response.body();
                    if (productFeatureList == null) {
                        FileLogger.log("sync product api onNext productFeatureList is null");
                    } else {
                        // features is not synchronized. Every chunk delivers on the main thread
                        // through observeOn, which keeps these additions serial.
                        features.addAll(productFeatureList);
                        FileLogger.log("sync product api onNext productFeatureList current size:" + productFeatureList.size() + ", all size:" + features.size() + ", left:" + pendingCount.get());
                    }
                    // An HTTP error response arrives here, not in onError. It is reported as an
                    // error, and the chunk still counts down in onComplete.
                    if (!response.isSuccessful()) {
                        callback.onGetProductFeatureError(response.message());
                    }
                } catch (Exception e) {
                    FileLogger.log("sync product api onNext exception:" + e.getMessage());
                }
            }
        }));
    }

    /**
     * 分批次获取数据
     *
     * @param maxRequestCount      最大请求数量
     * @param requestProductCodeList 产品码列表
     */
    public void fetchFeatures(int maxRequestCount, List<String> requestProductCodeList, final GetProductFeatureCallback callback) {
        // Resets shared state. Chunks still running from an earlier call are ignored once the
        // generation changes.
        generation.incrementAndGet();
        pendingCount.set(0);
        features.clear();

        // No callback fires for a null or empty list, so a caller waiting for
        // onGetProductFeatureCompleted hears nothing.
        if (requestProductCodeList == null || requestProductCodeList.isEmpty()) {
            FileLogger.log("sync product api get feature param is null:");
            return;
        }

        // Up to 100 codes go out as a single chunk built from the caller's own list.
        if (requestProductCodeList.size() <= 100) {
            pendingCount.set(1);
            fetchFeatureChunk(maxRequestCount, requestProductCodeList, callback);
            return;
        }

        // 超过100
        List<List<String>> subList = getSubList(requestProductCodeList, 100);
        int size = subList.size();
        pendingCount.set(size);
        FileLogger.log("sync product api get feature sub size:" + size);
        for (List<String> codes : subList) {
            fetchFeatureChunk(maxRequestCount, codes, callback);
        }
    }

    /**
     * 按固定大小将列表拆分为多个子列表
     */
    private static List<List<String>> getSubList(List<String> list, int subSize) {
        if (list.size() < 1) {
            return null;
        }
        List<List<String>> result = new ArrayList<>();
        int size = list.size();
        // Ceiling division: 250 codes with subSize 100 give (250+99)/100 = 3 chunks, covering
        // indexes 0–99, 100–199 and 200–249, so pendingCount becomes 3.
        int count = (size + subSize - 1) / subSize;
        for (int i = 0; i < count; i++) {
            // The chunks are views over the caller's list, not copies. Each one is turned into
            // JSON when fetchFeatureChunk builds its request inside the caller's loop.
            result.add(list.subList(i * subSize, Math.min((i + 1) * subSize, size)));
        }
        return result;
    }
}
