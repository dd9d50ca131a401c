/*
 * Turns synchronous Retrofit calls into either a result or a BusinessException. executeCall
 * unwraps a GeneralResponse envelope after checking both the HTTP status and the envelope's own
 * code. writeResponseBodyToDisk streams a successful download to a file and, on failure, tries to
 * read the server's error envelope to get a specific code. Failures in executeCall are logged
 * through LogUtils before they are thrown.
 */
package com.mitator.fresh.data.collector.client.utils;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mitator.fresh.model.sync.client.exception.BusinessException;
import com.mitator.fresh.model.sync.client.exception.ExceptionCode;
import com.mitator.saas.fresh.response.GeneralResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RestUtils {

    private static final boolean Debug = false;

    public static <T> T executeCall(Call<GeneralResponse<T>> call) {

        try {
            Response<GeneralResponse<T>> res = call.execute();

            // Any status outside 200 to 299 is reported as SYSTEM_ERROR with the HTTP reason
            // phrase, before the body is examined.
            if (res.raw().code() < 200 || res.raw().code()>= 300) {
                LogUtils.print("executeCall server error raw:" + res.raw());
                throw BusinessException.create(ExceptionCode.SYSTEM_ERROR, res.raw().message());
            }

            // An HTTP success can still carry a business failure; the envelope code is mapped back
            // to an ExceptionCode so that callers see the server's own error.
            if (!res.body().getCode().equals(ExceptionCode.SUCCESS.getCode())) {
                LogUtils.print("executeCall server failed code:" + res.body().getCode() + ", msg:" + res.body().getMessage());
                throw BusinessException.create(ExceptionCode.fromCode(res.body().getCode()),
                        res.body().getMessage());
            }

            return res.body().getData();
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            LogUtils.print("executeCall exception:" + Log.getStackTraceString(e));
            throw BusinessException.create(ExceptionCode.SYSTEM_ERROR, e.getMessage());
        }

    }

    public static boolean writeResponseBodyToDisk(Call<ResponseBody> call, String filePath) throws IOException {

        Response<ResponseBody> res = call.execute();
        if (res.code() >= 200 && res.code() < 300) {

            return writeResponseBodyToDisk(res.body(), filePath);

        } else {
            String errorBody = res.errorBody().string();
            GeneralResponse<String> response = null;
            // A body that is not JSON leaves response null, and the code falls through to a
            // SYSTEM_ERROR with the HTTP reason phrase.
            try {
                response = JSONObject.parseObject(errorBody, GeneralResponse.class);
            } catch (Exception e) {

            }

            if (response != null) {
                throw BusinessException.create(ExceptionCode.fromCode(response.getCode()), response.getMessage());
            }

            throw BusinessException.create(ExceptionCode.SYSTEM_ERROR, res.message());

        }

    }

    /**
     * Copies the body to filePath in 4096-byte chunks until read returns -1, replacing any
     * existing file; it returns false instead of throwing if copying or closing fails.
     */
    private static boolean writeResponseBodyToDisk(ResponseBody body, String filePath) {
        try {
            File futureStudioIconFile = new File(filePath);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                body.contentLength();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }


}
