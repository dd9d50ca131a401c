/*
 * Retrofit interface for the data-provider server: each method maps to a path relative to the
 * engine's base URL and returns an RxJava Observable of the full Retrofit Response, so callers see
 * the HTTP status and headers along with the body.
 */
package com.mitator.scale.sync.data.client.engine;

import com.mitator.recognition.db.bean.ProductFeature;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DataSharingService {

    @Headers("Content-Type:application/json")
    @POST("connect")
    Observable<Response<ResponseBody>> checkConnect(@Body RequestBody params);

    /**
     * A POST with no request body; Gson parses the JSON reply into a list of code strings.
     */
    @Headers("Content-Type:application/json")
    @POST("existsFeatureCodes")
    Observable<Response<List<String>>> getFeatureCodes();

    @Headers("Content-Type:application/json")
    @POST("features")
    Observable<Response<List<ProductFeature>>> getFeatures(@Body RequestBody params);

    /**
     * Returns the raw ResponseBody, so the label content is not converted by Gson.
     */
    @Headers("Content-Type:text/plain")
    @GET("label")
    Observable<Response<ResponseBody>> getLabels();

    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("photos")
    Observable<Response<ResponseBody>> getPhotos(@Body RequestBody params);

}
