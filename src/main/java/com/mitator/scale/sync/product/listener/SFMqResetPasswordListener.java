package com.mitator.scale.sync.product.listener;

/**
 * 服务端下发新密码
 */
public interface SFMqResetPasswordListener {
    void onResetPassword(String password);
}
