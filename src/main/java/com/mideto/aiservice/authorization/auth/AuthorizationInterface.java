package com.mideto.aiservice.authorization.auth;

import android.content.Context;

import java.io.IOException;

/** 提供给调用者的授权管理操作接口. */
public interface AuthorizationInterface {

    /**
     * 授权接口.
     *
     * @param appKey appKey
     * @param secretKey 私钥
     * @param serviceKey 服务Key
     * @param token token
     * @param context 上下文
     * @param macId 设备号
     * @return 授权结果
     * @throws AuthResponseException 访问异常
     * @throws IOException 网络访问异常
     */
    boolean authorizationOnline(
            String appKey,
            String secretKey,
            String serviceKey,
            String token,
            Context context,
            String macId)
            throws AuthResponseException, IOException;

    /**
     * 解绑接口.
     *
     * @param appKey appKey
     * @param secretKey 私钥
     * @param serviceKey 服务Key
     * @param token token
     * @param context 上下文
     * @param macId 设备号
     * @return 解绑结果
     * @throws AuthResponseException 访问异常
     * @throws IOException 网络访问异常
     */
    boolean unBindOnline(
            String appKey,
            String secretKey,
            String serviceKey,
            String token,
            Context context,
            String macId)
            throws AuthResponseException, IOException;
}
