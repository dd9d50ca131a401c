/*
 * Adds the file's original name to the base sync entity, with Lombok accessors.
 */
package com.mitator.fresh.data.collector.client.sdk.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 文件上传信息
 */
@Data
public class FileUploadVM extends FreshSyncBaseEntity implements Serializable {
    private String originalFilename;
}
