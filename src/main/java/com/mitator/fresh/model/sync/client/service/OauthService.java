package com.mitator.fresh.model.sync.client.service;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The client-credentials token; it answers {access_token, token_type, expires_in (ms)} or
 * {id_token}.
 */
public interface OauthService {
    @POST("oauth/token")
    Call<ResponseBody> token(@Query("grant_type") String grantType, @Header("Authorization") String appAuth);
}
