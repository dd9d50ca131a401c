package com.alibaba.sdk.android.oss.common.auth;

/**
 * Stand-in for the Aliyun OSS Android SDK's credentials.
 */
public interface OSSCredentialProvider {
}
