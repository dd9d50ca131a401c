/*
 * Declares the SaaS endpoints for Retrofit, which builds an implementation whose methods each
 * return an unexecuted Call, so nothing goes over the network until the caller runs execute or
 * enqueue. The paths are relative and resolve against the Retrofit base URL. Most answers arrive
 * inside GeneralResponse, whose code the caller checks before using data. Only token and
 * getProductConfig return the raw body, which the caller must parse itself.
 */
package com.mitator.saas.fresh.sdk;

import com.mitator.saas.fresh.domain.ProductVersion;
import com.mitator.saas.fresh.domain.commodity.CommodityReq;
import com.mitator.saas.fresh.domain.commodity.CommodityResp;
import com.mitator.saas.fresh.domain.modelupdate.LatestVersionDTO;
import com.mitator.saas.fresh.domain.modelupdate.ModelUpgradeRecordVO;
import com.mitator.saas.fresh.response.GeneralResponse;
import com.mitator.saas.fresh.response.LicenseNoBean;
import com.mitator.saas.fresh.vm.AndroidDeviceVM;
import com.mitator.saas.fresh.vm.AppUpdatedRecordVM;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The SaaS REST interface. Every call but token carries "Bearer " and the token in Authorization.
 */
public interface FreshSaasService {

    /**
     * Answers {access_token, token_type, expires_in (ms)}.
     */
    @POST("oauth/token")
    Call<ResponseBody> token(@Query("grant_type") String grantType, @Header("Authorization") String appAuth);

    /**
     * Answers the licence file's content.
     */
    @POST("api/license/activate")
    Call<GeneralResponse<String>> activate(@Body AndroidDeviceVM vm, @Header("Authorization") String token);

    /**
     * Takes the same device body as activate and likewise answers a string in data.
     */
    @POST("api/license/trial")
    Call<GeneralResponse<String>> trial(@Body AndroidDeviceVM vm, @Header("Authorization") String token);

    /**
     * With Void data, success or failure shows only in the envelope's code and message.
     */
    @POST("api/license/deactivate")
    Call<GeneralResponse<Void>> deactivate(@Body AndroidDeviceVM vm, @Header("Authorization") String token);

    /**
     * Posts the same device body as activate; the answer's data is a Long.
     */
    @POST("api/license/check")
    Call<GeneralResponse<Long>> check(@Body AndroidDeviceVM vm, @Header("Authorization") String token);

    /**
     * Retrofit URL-encodes deviceNo before placing it in the path.
     */
    @GET("api/license/{deviceNo}")
    Call<GeneralResponse<LicenseNoBean>> getLicenseNo(@Path("deviceNo") String deviceNo, @Header("Authorization") String token);

    /**
     * The current version travels as three separate numbers, and Retrofit leaves out any query
     * parameter whose value is null.
     */
    @GET("api/program/latest")
    Call<GeneralResponse<ProductVersion>> getLatestVersion(@Query("majorVersion") Integer majorVersion, @Query("minorVersion") Integer minorVersion,
                                                           @Query("buildNumber") Integer buildNumber, @Query("deviceNo") String deviceNo,
                                                           @Query("productNo") String productNo, @Header("Authorization") String token);

    /**
     * versionNo is a number placed in the path; the answer's data is a string.
     */
    @GET("api/program/{versionNo}/url")
    Call<GeneralResponse<String>> getDownloadProgramUrl(@Path("versionNo") Long versionNo, @Header("Authorization") String token);

    @POST("api/program/history")
    Call<GeneralResponse<Void>> createUpdateHistory(@Body AppUpdatedRecordVM vm, @Header("Authorization") String token);

    /**
     * The raw RequestBody lets the caller pick the content type. The argument order differs from
     * the other calls, but Retrofit binds each argument by its annotation, not by its position.
     */
    @POST("api/store/options")
    Call<GeneralResponse<Void>> uploadProductsConfig(@Header("Authorization") String token, @Body RequestBody config);

    /**
     * Answers a GeneralResponse whose data is the option's JSON.
     */
    @GET("api/store/{storeNo}/options/{optionType}")
    Call<ResponseBody> getProductConfig(@Path("storeNo") String storeNo, @Path("optionType") String optionType, @Header("Authorization") String token);

    /**
     * Takes the three values that ModelVersionVO holds, as query parameters.
     */
    @GET("api/model/latest")
    Call<GeneralResponse<LatestVersionDTO>> getLatestModelVersion(@Query("deviceNo") String deviceNo, @Query("version") String version,
                                                                  @Query("platform") String platform, @Header("Authorization") String token);

    @POST("api/model/history")
    Call<GeneralResponse<Void>> addModelUpgradeRecord(@Body ModelUpgradeRecordVO vo, @Header("Authorization") String token);

    /**
     * Uploads the whole list in a single request body.
     */
    @POST("api/commodity")
    Call<GeneralResponse<Void>> uploadProduct(@Body List<CommodityReq> products, @Header("Authorization") String token);

    /**
     * Both MQTT calls put licenseNo in the path and answer a string in data.
     */
    @GET("api/mqtt/{licenseNo}/password")
    Call<GeneralResponse<String>> getMQTTPassword(@Path("licenseNo") String licenseNo, @Header("Authorization") String token);

    @GET("api/mqtt/{licenseNo}/token")
    Call<GeneralResponse<String>> getMqttToken(@Path("licenseNo") String licenseNo, @Header("Authorization") String token);

    /**
     * The store's products changed since currentVersion (ms; 0 for all).
     */
    @GET("api/commodity/{storeNo}")
    Call<GeneralResponse<List<CommodityResp>>> fetchProduct(@Path("storeNo") String storeNo, @Query("currentVersion") long currentVersion,
                                                             @Header("Authorization") String token);

    /**
     * selling is an int query value and version a string; Retrofit URL-encodes both path values.
     */
    @PUT("api/commodity/{storeNo}/{code}/selling")
    Call<GeneralResponse<Void>> setProductSelling(@Path("storeNo") String storeNo, @Path("code") String productCode,
                                                  @Query("version") String version, @Query("selling") int selling,
                                                  @Header("Authorization") String token);

    /**
     * The stocktaking, damage and transaction calls take a prebuilt RequestBody, so the caller
     * serializes the record and sets its media type.
     */
    @POST("api/edge/stocktaking")
    Call<GeneralResponse<Void>> stocktaking(@Body RequestBody body, @Header("Authorization") String token);

    @POST("api/edge/damage")
    Call<GeneralResponse<Void>> damage(@Body RequestBody body, @Header("Authorization") String token);

    @POST("api/edge/transaction")
    Call<GeneralResponse<Void>> transaction(@Body RequestBody body, @Header("Authorization") String token);
}
