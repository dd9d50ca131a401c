/*
 * Concrete engine for the data-provider API: one instance per process, a 30-second connect
 * timeout, and a parseErrorResponse that reads error bodies as JSON OkHttpErrorResponse objects.
 * Because the parsed error is never marked handled, the base interceptor turns every non-2xx
 * response into a NetworkException.
 */
package com.mitator.scale.sync.data.client.engine;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.mitator.scale.sync.data.client.bean.BaseErrorResponse;
import com.mitator.scale.sync.data.client.bean.OkHttpErrorResponse;
import com.mitator.scale.sync.data.config.SyncExceptionLogger;
import com.mitator.scale.sync.data.exception.NetworkException;

import retrofit2.Retrofit;

public class OkHttpDataSharingEngine extends DataSharingBaseRetrofitApiEngine<DataSharingService> {

    private static OkHttpDataSharingEngine instance;
    private static final Object instanceLock = new Object();

    private OkHttpDataSharingEngine(Context context) {
        super(context);
    }

    /**
     * The context is used only on the first call; later calls return the same engine whatever they
     * pass.
     */
    public static OkHttpDataSharingEngine getInstance(Context context){
        synchronized (instanceLock){
            if(instance==null){
                instance = new OkHttpDataSharingEngine(context);
            }
        }
        return instance;
    }


    @Override
    public int getConnectTimeoutSeconds() {
        return 30;
    }

    @Override
    public void release() {
        //此处可以添加相关资源释放代码
    }

    @Override
    public DataSharingService onCreateApiService(Retrofit retrofit) {
        return retrofit.create(DataSharingService.class);
    }


    @Override
    protected BaseErrorResponse parseErrorResponse(String body) throws NetworkException {
        try{
            // Malformed JSON throws inside the try, is logged, and ends at the NetworkException
            // below with the raw body.
            OkHttpErrorResponse errorResponse = GsonUtils.fromJson(body, OkHttpErrorResponse.class);
            SyncExceptionLogger.logError("sync engine processErrorResponse:" + body);
            boolean handled = false;
            if(errorResponse!=null){
                // Forced to false, so handled is always false and only the isEmpty check decides
                // the outcome.
                errorResponse.setHandled(false);
                handled = errorResponse.isHandled();
            }
            // A non-empty error is returned to the interceptor, which then throws because it is
            // unhandled; a null or empty one falls through to the throw below.
            if(handled || (errorResponse!=null && !errorResponse.isEmpty())){
                return errorResponse;
            }
        }catch (Exception e){
            SyncExceptionLogger.logError("sync engine processErrorResponse exception:",e);
        }
        throw new NetworkException(body);
    }
}
