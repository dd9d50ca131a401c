package com.mitator.scale.sync.product.listener;

/**
 * 服务端请求上传日志
 */
public interface SFMqUploadFileListener {
    void onRequestUpload();
}
