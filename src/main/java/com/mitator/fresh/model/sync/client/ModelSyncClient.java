/*
 * Process-wide client for the feature sync server: getInstance(config) must run once to build the
 * Retrofit services over one OkHttp client, and after that getInstance() returns the same object.
 * Each feature call first gets a bearer token through getToken. getToken reuses the cached Token
 * until it expires and otherwise fetches a new one with a client-credentials request. The feature
 * call then hands its Retrofit call to RestUtils.executeCall to unwrap the response. The cached
 * token is instance state shared by every call.
 */
package com.mitator.fresh.model.sync.client;

import com.alibaba.fastjson.JSONObject;
import com.mitator.fresh.model.sync.client.config.ClientConfig;
import com.mitator.fresh.model.sync.client.exception.BusinessException;
import com.mitator.fresh.model.sync.client.exception.ExceptionCode;
import com.mitator.fresh.model.sync.client.model.FreshFeatureCreateReq;
import com.mitator.fresh.model.sync.client.model.FreshFeatureInfoReq;
import com.mitator.fresh.model.sync.client.model.FreshFeatureInfoResp;
import com.mitator.fresh.model.sync.client.model.FreshFeatureResp;
import com.mitator.fresh.model.sync.client.service.FreshFeatureService;
import com.mitator.fresh.model.sync.client.service.OauthService;
import com.mitator.fresh.data.collector.client.utils.RestUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ModelSyncClient {
    public static final String GRANT_TYPE = "client_credentials";
    public static final String BASIC = "Basic ";
    public static final String BEARER = "Bearer ";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ClientConfig dishClientConfig;

    private OauthService oauthService;

    private FreshFeatureService imageService;

    private OkHttpClient okHttpClient;

    private static final Object lock = new Object();

    private static ModelSyncClient sInstance;
    private Token appToken = null;

    private ModelSyncClient(ClientConfig config) {
        this.dishClientConfig = config;
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(config.getServerUrl());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(getOkHttpClient(config));
        Retrofit retrofit = builder.build();
        oauthService = retrofit.create(OauthService.class);
        imageService = retrofit.create(FreshFeatureService.class);
    }

    /**
     * Only the first call's config is used; later calls return the existing instance whatever
     * config they pass.
     */
    public static ModelSyncClient getInstance(ClientConfig config) {
        synchronized (lock) {
            if (sInstance == null) {
                sInstance = new ModelSyncClient(config);
            }
        }
        return sInstance;
    }

    /**
     * Throws instead of creating an instance, because no config is available here.
     */
    public static ModelSyncClient getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("DishClient.getInstance(DishClientConfig) should be called first.");
        }
        return sInstance;
    }


    private OkHttpClient getOkHttpClient(ClientConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The one configured value serves as the connect, write and read timeout, and OkHttp does
        // not retry failed connections.
        builder.connectTimeout(config.getConnectTimeOutInSeconds(), TimeUnit.SECONDS)
                .writeTimeout(config.getConnectTimeOutInSeconds(), TimeUnit.SECONDS)
                .readTimeout(config.getConnectTimeOutInSeconds(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(false);

        okHttpClient = builder.build();
        return okHttpClient;
    }

    public List<FreshFeatureInfoResp> getAllFeatureInfo(FreshFeatureInfoReq param) {
        String token = getToken();
        return RestUtils.executeCall(imageService.getAllFeatureInfo(toParam(param), token));
    }

    public List<FreshFeatureResp> getFeaturesByCode(FreshFeatureInfoReq param, String code) {
        String token = getToken();
        // A fresh map is built for each call, so adding code here does not affect other requests.
        Map<String, Object> map = toParam(param);
        map.put("code", code);
        return RestUtils.executeCall(imageService.getFeaturesByCode(map, token));
    }

    public Void createFeature(FreshFeatureCreateReq param) {
        String token = getToken();
        return RestUtils.executeCall(imageService.createFeature(param, token));
    }

    /**
     * Flattens the request into seven named entries for the service call; a null param throws
     * NullPointerException on the first getter.
     */
    private Map<String, Object> toParam(FreshFeatureInfoReq param) {
        Map<String, Object> map = new HashMap();
        map.put("version", param.getVersion());
        map.put("storeNo", param.getStoreNo());
        map.put("productNo", param.getProductNo());
        map.put("productVersion", param.getProductVersion());
        map.put("deviceNo", param.getDeviceNo());
        map.put("licenseNo", param.getLicenseNo());
        map.put("storeName", param.getStoreName());
        return map;
    }

    /**
     * Returns "Bearer " followed by the access token, and fetches a new token only when none is
     * cached or the cached one has passed its expiry time.
     */
    public String getToken() {
        if (appToken == null || appToken.isExpired()) {
            appToken = doGetToken();
        }

        return BEARER + appToken.getAccessToken();
    }

    private Token doGetToken() {
        try {
            Call<ResponseBody> call = null;
            if (dishClientConfig.getAppAuth() != null) {
                call = oauthService.token(GRANT_TYPE, BASIC + dishClientConfig.getAppAuth());
            }

            Response<ResponseBody> res = call.execute();
            // Any status other than exactly 200 is treated as rejected credentials.
            if (res.code() != 200) {
                throw BusinessException.create(ExceptionCode.INVALID_PASSWORD_ERROR, res.message());
            }
            String s = res.body().string();
            JSONObject json = JSONObject.parseObject(s);

            Token token = null;
            // An id_token takes precedence and gets a fixed lifetime of 2 * 60 * 60 * 1000 =
            // 7,200,000 ms (two hours); otherwise access_token is used with the server's
            // expires_in.
            if (json.containsKey("id_token")) {
                token = new Token(json.getString("id_token"), Long.valueOf(2 * 60 * 60 * 1000));
            } else {
                token = new Token(json.getString("access_token"), json.getLong("expires_in"));
            }
            return token;
        } catch (IOException e) {
            e.printStackTrace();
            throw BusinessException.create(ExceptionCode.SYSTEM_ERROR, e.getMessage());
        }
    }

    @Data
    public static class Token {
        private String accessToken;

        private String tokenType = "Bearer";

        private Long expiresIn;

        /**
         * The constructor overwrites this initial value, so it never survives construction.
         */
        private Long expiredTime = System.currentTimeMillis();

        public Token(String id_token, Long expires_in) {
            this.accessToken = id_token;
            this.expiresIn = expires_in;
            // expire one minute early so the token is refreshed before the server rejects it
            expiredTime = System.currentTimeMillis() + (expiresIn - 60 * 1000);
        }

        /**
         * For an expiresIn of 7,200,000 ms, expiredTime is the creation time plus 7,140,000 ms, so
         * this returns true from 119 minutes after creation.
         */
        public Boolean isExpired() {
            return expiredTime < System.currentTimeMillis();
        }
    }
}
