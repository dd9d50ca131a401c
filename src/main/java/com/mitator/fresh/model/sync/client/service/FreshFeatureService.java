package com.mitator.fresh.model.sync.client.service;

import com.mitator.fresh.model.sync.client.model.FreshFeatureCreateReq;
import com.mitator.fresh.model.sync.client.model.FreshFeatureInfoResp;
import com.mitator.fresh.model.sync.client.model.FreshFeatureResp;
import com.mitator.saas.fresh.response.GeneralResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The cloud feature service. The query holds version, storeNo, productNo, productVersion,
 * deviceNo, licenseNo and storeName; token is "Bearer " and the token.
 */
public interface FreshFeatureService {
    /**
     * How many features the cloud holds for each product code.
     */
    @GET("api/features/info")
    Call<GeneralResponse<List<FreshFeatureInfoResp>>> getAllFeatureInfo(@QueryMap Map<String, Object> query, @Header("Authorization") String token);

    /**
     * The features of the product code in the query, each a big-endian float32 run in base64.
     */
    @GET("api/features")
    Call<GeneralResponse<List<FreshFeatureResp>>> getFeaturesByCode(@QueryMap Map<String, Object> query, @Header("Authorization") String token);

    @POST("api/features")
    Call<GeneralResponse<Void>> createFeature(@Body FreshFeatureCreateReq req, @Header("Authorization") String token);
}
