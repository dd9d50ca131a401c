/*
 * Builds the Retrofit service used to talk to a data-provider server over HTTP. createApiService
 * assembles an OkHttp client with body logging, an error-checking interceptor, a shared disk cache
 * and SSL settings, then checks the URL and creates the DataSharingService proxy, which
 * getApiService returns afterwards. Subclasses supply the connect timeout and parseErrorResponse,
 * which the interceptor calls for every non-2xx response to decide whether to pass it on or fail
 * the call. getApiService returns null until createApiService has succeeded; recreate throws away
 * the old service and builds one for a new URL.
 */
package com.mitator.scale.sync.data.client.engine;

import android.content.Context;

import com.mitator.scale.sync.data.client.bean.BaseErrorResponse;
import com.mitator.scale.sync.data.config.SyncExceptionLogger;
import com.mitator.scale.sync.data.exception.NetworkException;
import com.mitator.scale.sync.data.util.FileLogger;
import com.mitator.scale.sync.data.util.SslUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class DataSharingBaseRetrofitApiEngine<T> {

    /**
     * Static, so the Retrofit last built by any instance replaces it, while each instance keeps
     * its own apiService.
     */
    private static Retrofit retrofit;
    /**
     * One Cache per cache directory, shared by every client built here.
     */
    private static Cache sharedCache;
    private T apiService;
    protected Context appContext;

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, the size limit of the shared OkHttp cache.
     */
    public static final int CACHE_SIZE = 100 * 1024 * 1024;

    private String baseUrl;

    protected LogCallbackListener logCallbackListener;

    protected DataSharingBaseRetrofitApiEngine(Context context){
        appContext = context.getApplicationContext();
    }

    /**
     * 子类必须实现该方法：获取服务连接超时时间（秒）
     * */
    public abstract int getConnectTimeoutSeconds();

    /**
     * 获取API服务对象
     * @param url 数据提供者服务URL
     */
    @SuppressWarnings("unchecked")
    public T createApiService(String url) throws RuntimeException {

        //定义HTTP日志拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        // The listener is read on every log line, so one set after
                        // createApiService still receives messages; with none set, lines are
                        // dropped.
                        if(logCallbackListener!=null){
                            logCallbackListener.onHttpLogCallback(message);
                        }
                    }
                }
        );
        // BODY logs the headers and full bodies of requests and responses.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        //错误响应拦截器
        ErrorResponseInterceptor errorResponseInterceptor = new ErrorResponseInterceptor();

        //离线缓存目录
        if(sharedCache == null){
            // Created on the first call only; later calls and other instances reuse it, so one
            // cache directory is never opened by two Cache objects.
            File cacheFile = new File(appContext.getCacheDir(), "OkHttpCacheSyncProduct");
            sharedCache = new Cache(cacheFile, CACHE_SIZE);
        }
        Cache cache = sharedCache;

        //创建okHttpBuilder
        OkHttpClient.Builder okBuilder = new OkHttpClient
                .Builder()
                .connectTimeout(getConnectTimeoutSeconds(), TimeUnit.SECONDS)
                .writeTimeout(60,TimeUnit.SECONDS)
                .readTimeout(60,TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(errorResponseInterceptor)
                .cache(cache);

        //添加SSL信任证书
        SslUtils.SslSettings sslSettings = SslUtils.createSslSettings();
        okBuilder.sslSocketFactory(sslSettings.socketFactory, sslSettings.trustManager);

        //OkHttpClient
        OkHttpClient client = okBuilder.build();

        baseUrl = url;
        // Checked after the client is built; an unparsable URL is logged and becomes a
        // RuntimeException, while baseUrl has already taken the bad value.
        if(HttpUrl.parse(baseUrl) == null){
            FileLogger.log("DataSharingBaseRetrofitApiEngine createApiService errorURL:"+baseUrl);
            throw new RuntimeException("IP设置有误："+ baseUrl);
        }


        // Retrofit also rejects a base URL whose path does not end in "/", throwing
        // IllegalArgumentException.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // The proxy is always a DataSharingService, cast unchecked to T; the concrete engine uses
        // T = DataSharingService.
        apiService = (T)retrofit.create(DataSharingService.class);


        return apiService;
    }

    public T getApiService() {
        return apiService;
    }

    /**
     * Both fields are cleared first, so if the new URL is rejected, getApiService returns null
     * rather than the old service.
     */
    public T recreate(String serverUrl){
        retrofit = null;
        apiService = null;
        return createApiService(serverUrl);
    }

    public void setLogCallbackListener(LogCallbackListener logCallbackListener) {
        this.logCallbackListener = logCallbackListener;
    }

    /**
     * *
     * 释放服务
     */
    public abstract void release();

    /**
     * *
     * 创建并返回API服务
     * */
    public abstract T onCreateApiService(Retrofit retrofit);


    /**
     * *
     * 错误响应信息拦截器
     * */
    private class ErrorResponseInterceptor implements Interceptor{

        @Override
        public Response intercept(Chain chain) throws IOException {

            // Responses with a 2xx status pass through untouched.
            Response response = chain.proceed(chain.request());
            if(response.isSuccessful()){
                return response;
            }

            // The body can be read only once, so its bytes are kept to log, parse and put back
            // into the rebuilt response; the text uses the platform default charset.
            byte[] errorRes = response.body().bytes();
            String errorBody = new String(errorRes);
            // Any exception here, including the NetworkException thrown for an unhandled error, is
            // logged and rethrown as one NetworkException carrying the cause's message and the raw
            // body.
            try{
                //远程错误信息待处理
                BaseErrorResponse baseErrorResponse = parseErrorResponse(errorBody);
                //远程错误信息前端可以直接处理
                if(!baseErrorResponse.isHandled()){
                    throw new NetworkException(baseErrorResponse.toString());
                }
            }catch (Exception e){
                SyncExceptionLogger.logError("sync engine intercept exception:",e);
                throw new NetworkException("【ExceptionMessage】"+
                        e.getMessage() +
                        "\n\n【ResponseMessage】"+
                        errorBody);
            }
            // Reached only when the subclass marks the error handled; the consumed body is
            // replaced by a copy of the saved bytes with no content type.
            return response.newBuilder()
                    .body(ResponseBody.create(null, errorRes))
                    .build();
        }
    }


    /**
     * Must return an error object for the body or throw; an object left unhandled makes the call
     * fail as well.
     */
    protected abstract BaseErrorResponse parseErrorResponse(String response) throws NetworkException;
}
