/*
 * Process-wide client that sends fresh-data sync records to the configured server through Retrofit
 * and stores files in OSS object storage. The two-argument getInstance builds the single instance,
 * wiring OkHttp and Retrofit from FreshDCClientConfig; the no-argument form only returns it. Every
 * server call carries a bearer token from getToken, which caches a client-credentials token until
 * just before it expires. Task and image syncs are gated by server sync options cached for an
 * hour. File uploads reuse one OSS client built from temporary STS credentials, which are renewed
 * after about 53 minutes.
 */
package com.mitator.fresh.data.collector.client;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mitator.fresh.data.collector.client.config.FreshDCClientConfig;
import com.mitator.fresh.data.collector.client.sdk.service.DCService;
import com.mitator.fresh.model.sync.client.exception.BusinessException;
import com.mitator.fresh.model.sync.client.exception.ExceptionCode;
import com.mitator.fresh.model.sync.client.service.OauthService;
import com.mitator.fresh.data.collector.client.sdk.vo.AssumeRoleResponseVM;
import com.mitator.fresh.data.collector.client.sdk.vo.ExceptionTaskVO;
import com.mitator.fresh.data.collector.client.sdk.vo.FileUploadVM;
import com.mitator.fresh.data.collector.client.sdk.vo.FreshDataSyncOptionVM;
import com.mitator.fresh.data.collector.client.sdk.vo.FreshImageSyncVM;
import com.mitator.fresh.data.collector.client.sdk.vo.FreshSyncBaseEntity;
import com.mitator.fresh.data.collector.client.sdk.vo.FreshTaskSyncVM;
import com.mitator.fresh.data.collector.client.utils.LogUtils;
import com.mitator.fresh.data.collector.client.utils.RestUtils;
import com.mitator.saas.fresh.response.GeneralResponse;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FreshDataCollectorClient {

    /**
     * Every OSS upload goes to this bucket and endpoint; only the object name varies, and the
     * server supplies it per file.
     */
    private static final String BUCKET_NAME = "example-release";
    private static final String ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static final String GRANT_TYPE = "client_credentials";
    public static final String BEARER = "Bearer ";
    public static final String BASIC = "Basic ";
    /**
     * Guards only the creation of sInstance in the two-argument getInstance.
     */
    private static final Object lock = new Object();
    private static FreshDataCollectorClient sInstance;
    private Context mContext;

    private final FreshDCClientConfig clientConfig;
    private DCService dcService;
    private OauthService oauthService;
    private OkHttpClient okHttpClient;
    private OSS ossClient;
    /**
     * Cached OAuth token; it stays null until the first getToken call.
     */
    private Token appToken = null;
    private AssumeRoleResponseVM assumeRoleResponseVM;
    /**
     * Read only after assumeRoleResponseVM is non-null, because the || short-circuits, so its
     * initial null is never unboxed.
     */
    private Long lastAssumeRoleResponseVMTimestamp;
    /**
     * Like the STS timestamp, this is read only once freshDataSyncOptionVM has been set.
     */
    private Long lastQueryFreshDataSyncOptionVMTimestamp;
    private FreshDataSyncOptionVM freshDataSyncOptionVM;

    private FreshDataCollectorClient(Context applicationContext, FreshDCClientConfig clientConfig) {
        mContext = applicationContext;
        this.clientConfig = clientConfig;
        // Both services share one Retrofit instance bound to the configured server URL, so that
        // URL must be valid when the instance is built.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(clientConfig.getServerUrl());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(getOkHttpClient(clientConfig));
        Retrofit retrofit = builder.build();
        oauthService = retrofit.create(OauthService.class);
        dcService = retrofit.create(DCService.class);
    }

    /**
     * Access token paired with an absolute expiry time in epoch milliseconds.
     */
    @Data
    public static class Token {
        private String accessToken;
        private String tokenType = "Bearer";
        private Long expiresIn;
        private Long expiredTime = System.currentTimeMillis();

        public Token(String accessToken, Long expiresIn) {
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
            // Expiry is pulled one minute early so the token is renewed before the server would
            // reject it. For example, expiresIn 7200000 gives expiredTime = now + 7140000. The sum
            // unboxes expiresIn, so it must not be null.
            this.expiredTime = System.currentTimeMillis() + (this.expiresIn - 1000 * 60L);
        }

        public Boolean isExpired() {
            return this.expiredTime < System.currentTimeMillis();
        }
    }

    /**
     * The first call's context and config decide the instance; later calls ignore their arguments
     * and return that same object.
     */
    public static FreshDataCollectorClient getInstance(Context applicationContext, FreshDCClientConfig clientConfig) {
        synchronized (lock) {
            if (sInstance == null) {
                sInstance = new FreshDataCollectorClient(applicationContext, clientConfig);
            }
        }
        return sInstance;
    }

    /**
     * Throws until the two-argument getInstance has run once.
     */
    public static FreshDataCollectorClient getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("FreshDataCollectorClient.getInstance(FreshDCClientConfig) should be called first.");
        }
        return sInstance;
    }

    private OkHttpClient getOkHttpClient(FreshDCClientConfig clientConfig) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // One timeout value serves connect, write and read, and OkHttp's automatic retry on
        // connection failure is turned off.
        builder.connectTimeout(clientConfig.getConnectTimeOutInSeconds(), TimeUnit.SECONDS).writeTimeout(clientConfig.getConnectTimeOutInSeconds(), TimeUnit.SECONDS).readTimeout(clientConfig.getConnectTimeOutInSeconds(), TimeUnit.SECONDS).retryOnConnectionFailure(false);

        this.okHttpClient = builder.build();
        return this.okHttpClient;
    }

    /**
     * Returns without sending anything when the cached sync options disable task sync.
     */
    public void syncTasks(FreshTaskSyncVM entityList) {
        FreshDataSyncOptionVM syncOption = getSyncOption(entityList);
        if (!syncOption.getSyncTask()) {
            return;
        }
        final Call<GeneralResponse<Boolean>> call = dcService.syncTasks(entityList, getToken());
        RestUtils.executeCall(call);
    }

    /**
     * Unlike the task and image methods, exceptional tasks are sent without checking the sync
     * options.
     */
    public void syncExceptionTasks(ExceptionTaskVO entity) {
        final Call<GeneralResponse<Boolean>> call = dcService.syncExceptionalTasks(entity, getToken());
        RestUtils.executeCall(call);
    }

    public void syncImages(FreshImageSyncVM entity, File file) {
        FreshDataSyncOptionVM syncOption = getSyncOption(entity);
        if (!syncOption.getSyncImage()) {
            return;
        }
        entity.setOriginalFilename(file.getName());
        // Rebuilds the OSS client when there are no STS credentials yet or they are older than
        // 3200000 ms (about 53 minutes). Between refreshes, one client serves every upload.
        if (assumeRoleResponseVM == null || System.currentTimeMillis() - lastAssumeRoleResponseVMTimestamp > 3200000L) {
            final Call<GeneralResponse<AssumeRoleResponseVM>> stsCall = dcService.getSyncSTS(entity, clientConfig.getSessionName(), getToken());
            assumeRoleResponseVM = RestUtils.executeCall(stsCall);
            lastAssumeRoleResponseVMTimestamp = System.currentTimeMillis();
            OSSCredentialProvider credentialProvider;
            // The new credentials are read straight from the response, so a refresh that yields no
            // credentials fails here before any upload.
            String accessKeyId = assumeRoleResponseVM.getCredentials().getAccessKeyId();
            String accessKeySecret = assumeRoleResponseVM.getCredentials().getAccessKeySecret();
            String token = assumeRoleResponseVM.getCredentials().getSecurityToken();
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时
            conf.setSocketTimeout(15 * 1000); // socket超时
            conf.setMaxConcurrentRequest(5); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数
            OSSLog.disableLog();

            credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, token);
            ossClient = new OSSClient(mContext, ENDPOINT, credentialProvider, conf);
        }

        // The server names the object for each upload, and the local file is then stored under
        // that name in BUCKET_NAME.
        final Call<GeneralResponse<String>> call = dcService.getSyncImagesObjname(entity, getToken());
        String objectName = RestUtils.executeCall(call);

        try {
            PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectName, file.getAbsolutePath());
            ossClient.putObject(put);
        } catch (Exception e) {
            LogUtils.print("sync img exception:" + e.getMessage());
            throw BusinessException.create(ExceptionCode.THIRDPART_SYSTEM_ERROR, e.getMessage());
        }

    }

    /**
     * Follows the same steps as syncImages but skips the sync-option check and asks the file
     * object-name endpoint. It shares the STS credentials and OSS client with syncImages, so a
     * refresh in either method serves both.
     */
    public void uploadFile(FileUploadVM entity, File file) {
        entity.setOriginalFilename(file.getName());
        if (assumeRoleResponseVM == null || System.currentTimeMillis() - lastAssumeRoleResponseVMTimestamp > 3200000L) {
            final Call<GeneralResponse<AssumeRoleResponseVM>> stsCall = dcService.getSyncSTS(entity, clientConfig.getSessionName(), getToken());
            assumeRoleResponseVM = RestUtils.executeCall(stsCall);
            lastAssumeRoleResponseVMTimestamp = System.currentTimeMillis();
            OSSCredentialProvider credentialProvider;
            String accessKeyId = assumeRoleResponseVM.getCredentials().getAccessKeyId();
            String accessKeySecret = assumeRoleResponseVM.getCredentials().getAccessKeySecret();
            String token = assumeRoleResponseVM.getCredentials().getSecurityToken();
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时
            conf.setSocketTimeout(15 * 1000); // socket超时
            conf.setMaxConcurrentRequest(5); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数
            OSSLog.disableLog();

            credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, token);
            ossClient = new OSSClient(mContext, ENDPOINT, credentialProvider, conf);
        }

        final Call<GeneralResponse<String>> call = dcService.getSyncFilesObjname(entity, getToken());
        String objectName = RestUtils.executeCall(call);

        try {
            PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectName, file.getAbsolutePath());
            ossClient.putObject(put);
        } catch (Exception e) {
            LogUtils.print("upload exception:" + e.getMessage());
            throw BusinessException.create(ExceptionCode.THIRDPART_SYSTEM_ERROR, e.getMessage());
        }
    }

    public String getToken() {
        // A new token is fetched when none is cached or its adjusted expiry has passed. The
        // returned string always carries the "Bearer " prefix.
        if (appToken == null || appToken.isExpired()) {
            appToken = doGetToken();
        }
        return BEARER + appToken.getAccessToken();
    }

    /**
     * The entity is sent only when the cache refreshes, which happens on first use or after
     * 3600000 ms (one hour). Calls within that hour get the cached options, whatever entity they
     * pass.
     */
    public FreshDataSyncOptionVM getSyncOption(FreshSyncBaseEntity entity) {
        if (this.freshDataSyncOptionVM == null || System.currentTimeMillis() - this.lastQueryFreshDataSyncOptionVMTimestamp > 1000 * 60 * 60L) {
            final Call<GeneralResponse<FreshDataSyncOptionVM>> call = dcService.getSyncOptions(entity, getToken());
            this.freshDataSyncOptionVM = RestUtils.executeCall(call);
            this.lastQueryFreshDataSyncOptionVMTimestamp = System.currentTimeMillis();
        }
        return this.freshDataSyncOptionVM;
    }

    private Token doGetToken() {
        try {
            // Client-credentials grant, authenticated with the configured app credentials in a
            // Basic header.
            final Call<ResponseBody> call = oauthService.token(GRANT_TYPE, BASIC + clientConfig.getAppAuth());
            final Response<ResponseBody> execute = call.execute();
            // Any status other than 200 is treated as a failed login.
            if (execute.code() != 200) {
                LogUtils.print("get token server failed code:" + execute.code() + ", msg:" + execute.message());
                throw BusinessException.create(ExceptionCode.INVALID_PASSWORD_ERROR, execute.message());
            }
            JSONObject json = JSONObject.parseObject(Objects.requireNonNull(execute.body()).string());
            // When the response carries an id_token, that token is used with a fixed lifetime of
            // 7200000 ms (two hours). Otherwise access_token and expires_in are used as returned.
            if (json.containsKey("id_token")) {
                return new Token(json.getString("id_token"), 1000 * 60 * 60 * 2L);
            }
            return new Token(json.getString("access_token"), json.getLong("expires_in"));
        } catch (Exception e) {
            LogUtils.print("get token server exception:" + e.getMessage());
            throw BusinessException.create(ExceptionCode.CLIENT_ERROR, e.getMessage());
        }
    }

}
