package com.mitator.fresh.data.collector.client.sdk.service;

import com.mitator.fresh.data.collector.client.sdk.vo.AssumeRoleResponseVM;
import com.mitator.fresh.data.collector.client.sdk.vo.ExceptionTaskVO;
import com.mitator.fresh.data.collector.client.sdk.vo.FileUploadVM;
import com.mitator.fresh.data.collector.client.sdk.vo.FreshDataSyncOptionVM;
import com.mitator.fresh.data.collector.client.sdk.vo.FreshImageSyncVM;
import com.mitator.fresh.data.collector.client.sdk.vo.FreshSyncBaseEntity;
import com.mitator.fresh.data.collector.client.sdk.vo.FreshTaskSyncVM;
import com.mitator.saas.fresh.response.GeneralResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The data collector's REST interface; token is "Bearer " and the token.
 */
public interface DCService {
    @POST("api/collector/tasks")
    Call<GeneralResponse<Boolean>> syncTasks(@Body FreshTaskSyncVM tasks, @Header("Authorization") String token);

    /**
     * A sale's loss-prevention exception.
     */
    @POST("api/collector/exception-tasks")
    Call<GeneralResponse<Boolean>> syncExceptionalTasks(@Body ExceptionTaskVO task, @Header("Authorization") String token);

    /**
     * Temporary OSS credentials for the device.
     */
    @POST("api/collector/sts")
    Call<GeneralResponse<AssumeRoleResponseVM>> getSyncSTS(@Body FreshSyncBaseEntity entity, @Query("sessionName") String sessionName,
                                                           @Header("Authorization") String token);

    /**
     * The OSS object name for an image.
     */
    @POST("api/collector/images/object-name")
    Call<GeneralResponse<String>> getSyncImagesObjname(@Body FreshImageSyncVM entity, @Header("Authorization") String token);

    /**
     * The OSS object name for a file.
     */
    @POST("api/collector/files/object-name")
    Call<GeneralResponse<String>> getSyncFilesObjname(@Body FileUploadVM entity, @Header("Authorization") String token);

    /**
     * What the server takes from the device.
     */
    @POST("api/collector/options")
    Call<GeneralResponse<FreshDataSyncOptionVM>> getSyncOptions(@Body FreshSyncBaseEntity entity, @Header("Authorization") String token);
}
