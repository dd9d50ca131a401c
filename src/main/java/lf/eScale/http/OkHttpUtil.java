package lf.eScale.http;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Synchronous GET for the file downloads (images, APK).
 */
public class OkHttpUtil {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(Http_App.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * The request carries the tag, which the download checks against its item; null when the
     * request fails.
     */
    public static Response getResponse(String url, String tag) {
        try {
            Request request = new Request.Builder().url(url).tag(tag).get().build();
            return client.newCall(request).execute();
        } catch (Exception e) {
            Log.e("OkHttpUtil", "getResponse: " + url + " " + e.getMessage());
            return null;
        }
    }
}
