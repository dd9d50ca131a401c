package com.alibaba.sdk.android.oss.common.auth;

/**
 * Stand-in for the Aliyun OSS Android SDK's temporary (STS) credentials.
 */
public class OSSStsTokenCredentialProvider implements OSSCredentialProvider {
    public OSSStsTokenCredentialProvider(String accessKeyId, String accessKeySecret, String securityToken) {
    }
}
