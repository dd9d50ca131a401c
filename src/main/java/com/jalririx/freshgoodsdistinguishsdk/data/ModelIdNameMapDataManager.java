/*
 * Keeps the local model-id/name mapping table in step with the server. initModelIdNameMapData runs
 * getModelIdNmaeMapDataFromServer on a new thread and waits for it to finish. When the server's
 * version number differs from the client's, it clears the database table, inserts the fetched list
 * through AIDBUse, and returns the version now in effect. The private ModelIdNameMapServerData and
 * ResponseData classes are Gson targets for the server's JSON reply. Every failure reaches the
 * caller as ModelIdNameMapException.
 */
package com.jalririx.freshgoodsdistinguishsdk.data;

import android.content.Context;

import com.google.gson.Gson;
import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.bean.ModelIdNameMapData;
import com.jalririx.freshgoodsdistinguishsdk.db.AIDBUse;
import com.jalririx.freshgoodsdistinguishsdk.exception.ModelIdNameMapException;
import com.jalririx.freshgoodsdistinguishsdk.network.UrlManager;
import com.jalririx.freshgoodsutil.network.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Single-constant enum used as a process-wide singleton; it keeps no state of its own, so calls
 * share nothing but the database.
 */
public enum ModelIdNameMapDataManager {
    INSTANCE;

    // 异步线程获取最新ModelIdNameMap数据，比较远程数据和用户当前使用的数据
    public String initModelIdNameMapData(Context context, String clientModelIdNameMapVersionNo,
                                        String clientModelMd5) throws ModelIdNameMapException {
        String modelIdNameMapVersionNo;
        try {
            // The one-element array lets the lambda hand its result back, since a lambda can only
            // capture effectively final locals; the slot stays null if the fetch throws.
            ModelIdNameMapServerData[] modelIdNameMapServerDataList = new ModelIdNameMapServerData[1];
            Thread thread = new Thread(() -> {
                try {
                    modelIdNameMapServerDataList[0] =
                            getModelIdNmaeMapDataFromServer(clientModelIdNameMapVersionNo,
                                    clientModelMd5);
                } catch (Exception e){
                    CLog.e("getModelIdNmaeMapDataFromServer Exception:" + e.toString());
                }
            });
            thread.start();
            // join blocks the caller until the fetch ends, so the method is synchronous despite
            // the thread; an interrupt while waiting lands in the InterruptedException handler.
            thread.join();

            // The result defaults to the client's own version and is kept when the server reports
            // the same one. A null client version always forces a replace, which then requires a
            // non-null list.
            modelIdNameMapVersionNo = clientModelIdNameMapVersionNo;
            if (clientModelIdNameMapVersionNo == null ||
                    !clientModelIdNameMapVersionNo.equals(modelIdNameMapServerDataList[0].getVersionNo())) {
                List<ModelIdNameMapData> newList = modelIdNameMapServerDataList[0].getModelIdNameMapList();
                if (newList == null) {
                    throw new ModelIdNameMapException("ModelIdNameMap list is null");
                }
                // The table is cleared before the insert so it holds only the new list; the null
                // check above keeps a missing list from wiping the table.
                clearLocalDBData(context);
                saveDataToLocalDB(context, newList);
                modelIdNameMapVersionNo = modelIdNameMapServerDataList[0].getVersionNo();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so code further up the stack can still
            // see the interrupt.
            Thread.currentThread().interrupt();
            throw new ModelIdNameMapException(e.toString());
        } catch (Exception e) {
            throw new ModelIdNameMapException(e.toString());
        }
        return modelIdNameMapVersionNo;
    }

    // 从服务端获取ModelIdNameMap列表
    private ModelIdNameMapServerData getModelIdNmaeMapDataFromServer(String versionNo,
                                                                     String modelMd5) throws IOException {
        // 从服务器获取最新版本号、ModelIdNameMap列表
        ModelIdNameMapServerData modelIdNameMapServerData = new ModelIdNameMapServerData();
        // Pre-filled with the caller's version so that a non-200 reply looks to
        // initModelIdNameMapData like an unchanged version, and no table update follows.
        modelIdNameMapServerData.setVersionNo(versionNo);
        Map<String, String> params = new HashMap<>();
        params.put("versionNo", versionNo);
        params.put("modelMd5", modelMd5);

        Response response = HttpUtils.doGet(UrlManager.getModelIdNameMap(),
                params);
        int code = response.code();
        if (code != 200) {
            CLog.e("getModelIdNmaeMapDataFromServer failed  response code:" + code);
            response.close();
            return modelIdNameMapServerData;
        }

        // Reading the body as a string consumes and closes it in OkHttp, so this path needs no
        // explicit close. A reply without a data object throws here, and the calling thread only
        // logs it.
        ResponseData responseData = new Gson().fromJson(
                response.body().string(), ResponseData.class);
        modelIdNameMapServerData.setModelIdNameMapList(responseData.getData().getModelIdNameMapList());
        modelIdNameMapServerData.setVersionNo(responseData.getData().getVersionNo());
        return modelIdNameMapServerData;
    }


    // 同步新数据到数据库
    private void saveDataToLocalDB(Context context, List<ModelIdNameMapData> list) {
        AIDBUse.getInstance(context).addAllModelIdNameMap(list);
    }

    // 清除本地ModelIdNameMap数据
    private void clearLocalDBData(Context context) {
        AIDBUse.getInstance(context).clearModelIdNameMap();
    }

    // 服务端接口返回的数据封装
    private class ModelIdNameMapServerData {
        private String versionNo;
        private List<ModelIdNameMapData> modelIdNameMapList;

        public String getVersionNo() {
            return versionNo;
        }

        public void setVersionNo(String versionNo) {
            this.versionNo = versionNo;
        }

        public List<ModelIdNameMapData> getModelIdNameMapList() {
            return modelIdNameMapList;
        }

        public void setModelIdNameMapList(List<ModelIdNameMapData> modelIdNameMapList) {
            this.modelIdNameMapList = modelIdNameMapList;
        }
    }

    // 服务端接口返回结构
    private class ResponseData {
        /**
         * This file reads only data from the envelope; whether the call succeeded is judged by the
         * HTTP status alone.
         */
        private int code;
        private String msg;
        private ModelIdNameMapServerData data;
        private boolean success;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public ModelIdNameMapServerData getData() {
            return data;
        }

        public void setData(ModelIdNameMapServerData data) {
            this.data = data;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
