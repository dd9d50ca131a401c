/*
 * Adds the image's original name to the base sync entity, with Lombok accessors.
 */
package com.mitator.fresh.data.collector.client.sdk.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 图片同步信息
 */
@Data
public class FreshImageSyncVM extends FreshSyncBaseEntity implements Serializable {
    private String originalFilename;
}
