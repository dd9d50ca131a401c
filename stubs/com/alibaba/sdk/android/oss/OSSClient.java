package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the Aliyun OSS Android SDK's client: instead of the endpoint, it keeps each object
 * in the app's files folder, as oss/{bucket}/{object name}.
 */
public class OSSClient implements OSS {
    private final File root;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        root = new File(context.getFilesDir(), "oss");
    }

    @Override
    public void putObject(PutObjectRequest request) throws IOException {
        File target = new File(new File(root, request.getBucketName()), request.getObjectKey());
        target.getParentFile().mkdirs();
        Files.copy(new File(request.getUploadFilePath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
