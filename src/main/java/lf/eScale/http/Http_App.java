/*
 * Wraps OkHttp for the app's HTTP calls in three styles. Generic methods (doGet, doPost,
 * doPostJson, doPostString, downLoadFile, upLoadFile) store their callback in one shared field and
 * send through execute with a client kept on the instance. Endpoint methods such as
 * Http_DoPostJson_CheckApkUpdate build a fresh client for each call and keep their own callback
 * field, so they do not overwrite the generic one. The synchronous methods return the Response, or
 * null after storing the exception text, which getErrorMsg exposes. A shared instance built with
 * 10-second timeouts comes from getInstance; instances made with the public constructor get the
 * file-transfer client the first time execute runs.
 */
package lf.eScale.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Http_App {
    /**
     * Timeout in seconds, used by settings() and by most of the per-call clients below.
     */
    public static final long DEFAULT_TIMEOUT = 10L;
    /**
     * JSON bodies are sent with this type and plain strings with STR.
     */
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public final static MediaType STR = MediaType.parse("text/plain; charset=utf-8");
    public static final String TAG = "Http_App";
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png; charset=utf-8");
    private static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
    /**
     * Each file part in upLoadFile is sent as a raw octet stream.
     */
    private static final MediaType MEDIA_TYPE_OBJECT_STREAM =
            MediaType.parse("application/octet-stream");
    private static volatile Http_App mInstance;
    /**
     * Written only by the synchronous methods when their call throws; it is never cleared, so it
     * may hold an older error.
     */
    private String str_Err_Info = null;
    /**
     * Shared by every generic method: each call replaces it, and execute reads it only when the
     * response arrives, so an earlier request that is still pending reports to the newer callback.
     */
    private ResponseCallBack callBack;
    /**
     * These callback fields are kept apart from the generic one so endpoint calls do not disturb
     * it; each is still replaced by a repeat call of its own method.
     */
    private ResponseCallBack UpLoadItemcallBack;
    private ResponseCallBack AictivatecallBack;
    private ResponseCallBack CheckUpdatecallBack;
    private ResponseCallBack CheckUpdateApkcallBack;
    /**
     * Set by the private constructor, or lazily by execute when this instance was made with the
     * public constructor.
     */
    private OkHttpClient okHttpClient;
    private Handler mHandler;
    Context mContext;

    /**
     * Reached only through HttpHolder; it gives the shared instance a main-looper Handler and the
     * 10-second client.
     */
    private Http_App() {
        this.mHandler = new Handler(Looper.getMainLooper());
        okHttpClient = settings();
    }

    /**
     * Leaves okHttpClient null, so the first execute on such an instance uses fileSettings (120 s
     * connect and write, 10 s read).
     */
    public Http_App(Context context) {
        this.mContext = context;
    }

    public void setErrorMsg(String strErrMsg) {
        str_Err_Info = strErrMsg;
    }

    public String getErrorMsg() {
        return str_Err_Info;
    }

    /**
     * The holder class is initialised on first access, so the JVM's class initialisation creates
     * the singleton once, lazily and without explicit locking.
     */
    public static Http_App getInstance() {
        return HttpHolder.okHttpManager;
    }

    private OkHttpClient settings() {
        return new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Long connect and write timeouts allow large uploads; the read timeout stays at 10 seconds.
     */
    private OkHttpClient fileSettings() {
        return new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
    }

    public void doGet(String url, ResponseCallBack callBack) {
        this.callBack = callBack;
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        execute(request);
    }

    public void doPost(String url, RequestBody requestBody, ResponseCallBack callBack) {
        this.callBack = callBack;
        // The request is tagged with the URL's hash code so the call can be identified later.
        final Request request = new Request.Builder()
                .tag(url.hashCode())
                .url(url)
                .post(requestBody)
                .build();
        execute(request);
    }


    public void doPostJson(String url, String jsonStr, ResponseCallBack callBack) {
        this.callBack = callBack;
        final Request request = new Request.Builder()
                .tag(url.hashCode())
                .url(url)
                .post(RequestBody.create(jsonStr, JSON))
                .build();
        execute(request);
    }

    public void doPostString(String url, String jsonStr, ResponseCallBack callBack) {
        this.callBack = callBack;
        final Request request = new Request.Builder()
                .tag(url.hashCode())
                .url(url)
                .post(RequestBody.create(jsonStr, STR))
                .build();
        execute(request);
    }

    /**
     * No method is set, so the request is a GET; it is tagged with the file name's hash code.
     */
    public void downLoadFile(String url, String fileName, ResponseCallBack callBack) {
        this.callBack = callBack;
        final Request request = new Request.Builder()
                .tag(fileName.hashCode())
                .url(url)
                .build();
        execute(request);
    }


    /**
     * @param name:     表单中文件字段的名称
     * @param urlStr:   表单提交的URL
     * @param fileList: 文件列表循环增加
     * @param callBack: 结果回调
     */
    public void upLoadFile(String name, String urlStr, List<String> fileList, ResponseCallBack callBack) {
        // Every path becomes a part under the same form field, named after its file; an empty list
        // makes MultipartBody.Builder.build throw, because a multipart body needs at least one
        // part.
        this.callBack = callBack;
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        for (int i = 0; i < fileList.size(); i++) {
            File file = new File(fileList.get(i));
            RequestBody fileBody = RequestBody.create(file, MEDIA_TYPE_OBJECT_STREAM);
            multipartBodyBuilder.addFormDataPart(name, file.getName(), fileBody);
        }
        RequestBody requestBody = multipartBodyBuilder.build();
        final Request request = new Request.Builder().url(urlStr).post(requestBody).build();
        execute(request);
    }


    /**
     * Callbacks run on OkHttp's dispatcher thread, not the main thread, and the response is passed
     * on unclosed, so the callback must close it.
     */
    private void execute(Request request) {
        if (okHttpClient == null) {
            okHttpClient = fileSettings();
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callBack.onFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * A new client with 15-second timeouts is built for each call, separate from the instance
     * client.
     */
    public void Http_DoPostJson_UpLoadItem(String url, String jsonStr, ResponseCallBack callBack) {
        this.UpLoadItemcallBack = callBack;
        final Request request = new Request.Builder()
                .tag(url.hashCode())
                .url(url)
                .post(RequestBody.create(jsonStr, JSON))
                .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                UpLoadItemcallBack.onFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                UpLoadItemcallBack.onSuccess(response);
            }
        });
    }

    /**
     * A blocking call that must run off the Android main thread; it returns any HTTP status,
     * including errors, and the caller must close the Response, while a thrown exception gives
     * null and sets the error message.
     */
    public Response Http_DoPostJson_getItemImages(String url, String jsonStr) {
        final Request request = new Request.Builder()
                .tag(url.hashCode())
                .url(url)
                .post(RequestBody.create(jsonStr, JSON))
                .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        Call call = okHttpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            setErrorMsg(e.getMessage());
            return null;
        }
    }

    /**
     * The token is sent as the raw Authorization header value; otherwise this behaves like
     * Http_DoPostJson_getItemImages.
     */
    public Response Http_DoPostJson_batchImportItem(String url, String json_str, String key_access_token) {
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", key_access_token)
                .post(RequestBody.create(json_str, JSON))
                .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        Call call = okHttpClient.newCall(request);
        Response response = null;

        try {
            response = call.execute();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            setErrorMsg(e.getMessage());
            return null;
        }
    }


    /**
     * A blocking GET with the same null-on-exception contract as the other synchronous methods.
     */
    public Response Http_DoGetJson_getPublicKey(String url) {
        final Request request = new Request.Builder()
                .tag(url.hashCode())
                .url(url)
                .get()
                .build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        Call call = okHttpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            setErrorMsg(e.getMessage());
            return null;
        }
    }

    /**
     * A fresh client with 20-second timeouts is used for each call.
     */
    public void Http_DoPostJson_CheckUpdate(String url, String jsonStr, ResponseCallBack callBack) {
        this.CheckUpdatecallBack = callBack;
        final Request request = new Request.Builder()
                .tag(url.hashCode())
                .url(url)
                .post(RequestBody.create(jsonStr, JSON))
                .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                CheckUpdatecallBack.onFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                CheckUpdatecallBack.onSuccess(response);
            }
        });
    }

    /**
     * Used by Http_ApkUpdate for both the update check and the system-information post; its
     * 10-second client is built per call.
     */
    public void Http_DoPostJson_CheckApkUpdate(String url, String jsonStr, ResponseCallBack callBack) {
        this.CheckUpdateApkcallBack = callBack;
        final Request request = new Request.Builder()
                .tag(url.hashCode())
                .url(url)
                .post(RequestBody.create(jsonStr, JSON))
                .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                CheckUpdateApkcallBack.onFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                CheckUpdateApkcallBack.onSuccess(response);
            }
        });
    }
    /**
     * Despite the PostJson name, the body is sent with PUT.
     */
    public void Http_DoPostJson_Aictivate(String url, String jsonStr, ResponseCallBack callBack) {
        this.AictivatecallBack = callBack;
        final Request request = new Request.Builder()
                .tag(url.hashCode())
                .url(url)
                .put(RequestBody.create(jsonStr, JSON))
                .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AictivatecallBack.onFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                AictivatecallBack.onSuccess(response);
            }
        });
    }
    /**
     * Holds the eagerly built singleton that getInstance returns.
     */
    public static class HttpHolder {
        private static Http_App okHttpManager = new Http_App();
    }

}
