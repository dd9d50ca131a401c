package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.IOException;

/**
 * Stand-in for the Aliyun OSS Android SDK (not served by any registry): the object store the
 * data collector uploads to. Only the members the project calls.
 */
public interface OSS {
    void putObject(PutObjectRequest request) throws IOException;
}
