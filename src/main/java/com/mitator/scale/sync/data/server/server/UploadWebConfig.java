/*
 * Sets multipart upload limits for the web server: 100 MB for all files in a request and 50 MB per
 * file. Up to 1 MB of upload data is kept in memory, and larger data goes to a directory under the
 * app cache.
 */
package com.mitator.scale.sync.data.server.server;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;

import java.io.File;

public class UploadWebConfig implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {
        delegate.setMultipart(Multipart.newBuilder()
                .allFileMaxSize(100 * 1024 * 1024) // 100MB.
                .fileMaxSize(50 * 1024 * 1024) // 50MB.
                .maxInMemorySize(1 * 1024 * 1024) // 1MB.
                .uploadTempDir(new File(context.getCacheDir(), "_server_upload_cache_"))
                .build());
    }
}
